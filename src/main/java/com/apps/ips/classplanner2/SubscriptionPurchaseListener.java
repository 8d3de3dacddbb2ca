/*
 * Receives the result of a subscription purchase started from the subscription screen. An active
 * Premium entitlement switches the screen to its subscribed state, sets the app-wide logged-in
 * flag and seeds the class visibility preference when absent. Any other result leaves the screen
 * unchanged, and errors are only logged.
 */
package com.apps.ips.classplanner2;

import android.util.Log;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;

public class SubscriptionPurchaseListener implements MakePurchaseListener {

    public final SettingsSubscription owner;

    public SubscriptionPurchaseListener(SettingsSubscription owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Purchase purchase, PurchaserInfo info) {
        if (info.getEntitlements().get("Premium") != null) {
            // A completed purchase whose entitlement is missing or inactive updates nothing.
            if (info.getEntitlements().get("Premium").isActive()) {
                owner.statusText.setText(owner.getString(R.string.ActiveText));
                owner.statusText.setTextColor(ContextCompat.getColor(owner, R.color.colorGreen));
                // hide the subscribe button
                owner.subscribeButton.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the price text and refresh button in the layout, so the other
                // views do not shift.
                owner.priceText.setVisibility(View.INVISIBLE);
                owner.refreshButton.setVisibility(View.INVISIBLE);
                owner.subscribed = true;
                // The application object is cast to GlobalVar, so the manifest must name that
                // class as the application.
                GlobalVar globalVariable = (GlobalVar) owner.getApplicationContext();
                globalVariable.setLoggedIn(true);
                if (!owner.prefs.contains("classVisibility")) {
                    // Ten visible flags then ten hidden ones, written only if the user has no
                    // saved visibility.
                    String classVisibility = "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false";
                    owner.prefsEditor.putString("classVisibility", classVisibility);
                    owner.prefsEditor.commit();
                }
            }
        }
    }

    @Override
    public void onError(PurchasesError error, boolean userCancelled) {
        // User cancellation arrives here as well and is logged the same way; the flag is not
        // checked.
        Log.e("TAPRO33", error.toString());
    }
}
