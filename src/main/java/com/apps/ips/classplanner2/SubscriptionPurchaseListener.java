package com.apps.ips.classplanner2;

import android.util.Log;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;

/**
 * Applies a completed purchase to the subscription screen and the logged-in flag. Nothing changes
 * unless "Premium" is present and active.
 */
public class SubscriptionPurchaseListener implements MakePurchaseListener {

    public final SettingsSubscription.SubscribeHandler.PurchaseHandler owner;

    public SubscriptionPurchaseListener(SettingsSubscription.SubscribeHandler.PurchaseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Purchase purchase, PurchaserInfo info) {
        if (info.getEntitlements().get("Premium") != null) {
            if (info.getEntitlements().get("Premium").isActive()) {
                owner.middle.outer.statusText.setText(owner.middle.outer.getString(R.string.ActiveText));
                owner.middle.outer.statusText.setTextColor(ContextCompat.getColor(owner.middle.outer, R.color.colorGreen));
                // hide the subscribe button
                owner.middle.outer.subscribeButton.setVisibility(View.INVISIBLE);
                owner.middle.outer.priceText.setVisibility(View.INVISIBLE);
                owner.middle.outer.refreshButton.setVisibility(View.INVISIBLE);
                owner.middle.outer.subscribed = true;
                GlobalVar globalVariable = (GlobalVar) owner.middle.outer.getApplicationContext();
                globalVariable.setLoggedIn(true);
                // The default visibility is twenty flags with the first ten true. It is written
                // only if none is stored.
                if (!owner.middle.outer.prefs.contains("classVisibility")) {
                    String classVisibility = "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false";
                    owner.middle.outer.prefsEditor.putString("classVisibility", classVisibility);
                    owner.middle.outer.prefsEditor.commit();
                }
            }
        }
    }

    @Override
    public void onError(PurchasesError error, boolean userCancelled) {
        // A cancellation by the user also lands here and is only logged.
        Log.e("TAPRO33", error.toString());
    }
}
