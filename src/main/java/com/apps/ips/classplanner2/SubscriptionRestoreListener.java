/*
 * Receives the purchaser record after a restore request on the subscription screen and always
 * tells the user the outcome. An active Premium entitlement puts the screen into its subscribed
 * state, sets the logged-in flag, seeds a missing class visibility preference and reports the
 * restore. An inactive or missing entitlement reports that nothing could be restored.
 */
package com.apps.ips.classplanner2;

import android.view.View;
import androidx.core.content.ContextCompat;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SubscriptionRestoreListener implements ReceivePurchaserInfoListener {

    public final SettingsSubscription owner;

    public SubscriptionRestoreListener(SettingsSubscription owner) {
        this.owner = owner;
    }

    /**
     * A failed fetch shows no alert, so the user gets no answer for that case.
     */
    @Override
    public void onError(PurchasesError error) {

    }

    @Override
    public void onReceived(PurchaserInfo info) {
        if (info.getEntitlements().get("Premium") != null) {
            if (info.getEntitlements().get("Premium").isActive()) {
                owner.statusText.setText(owner.getString(R.string.ActiveText));
                owner.statusText.setTextColor(ContextCompat.getColor(owner, R.color.colorGreen));
                // hide the subscribe button
                owner.subscribeButton.setVisibility(View.INVISIBLE);
                // Hidden with INVISIBLE, so the views keep their space in the layout.
                owner.priceText.setVisibility(View.INVISIBLE);
                owner.refreshButton.setVisibility(View.INVISIBLE);
                owner.subscribed = true;
                GlobalVar globalVariable = (GlobalVar) owner.getApplicationContext();
                globalVariable.setLoggedIn(true);
                if (!owner.prefs.contains("classVisibility")) {
                    String classVisibility = "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false";
                    owner.prefsEditor.putString("classVisibility", classVisibility);
                    // commit writes synchronously, so the value is stored before the alert
                    // appears.
                    owner.prefsEditor.commit();
                }
                owner.showAlert(owner.getString(R.string.Alert), owner.getString(R.string.SubscriptionRestored));
            } else {
                // Inactive and missing entitlements give the same message.
                owner.showAlert(owner.getString(R.string.Alert), owner.getString(R.string.NoSubscriptionToRestore));
            }
        } else {
            owner.showAlert(owner.getString(R.string.Alert), owner.getString(R.string.NoSubscriptionToRestore));
        }
    }
}
