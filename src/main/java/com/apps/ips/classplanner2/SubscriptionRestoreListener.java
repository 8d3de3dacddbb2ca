package com.apps.ips.classplanner2;

import android.view.View;
import androidx.core.content.ContextCompat;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

/**
 * Handles a restore result. An active "Premium" entitlement updates the screen and flag as a
 * purchase does. Otherwise the user is told there is nothing to restore.
 */
public class SubscriptionRestoreListener implements ReceivePurchaserInfoListener {

    public final SettingsSubscription.RestoreHandler.RestoreCallback owner;

    public SubscriptionRestoreListener(SettingsSubscription.RestoreHandler.RestoreCallback owner) {
        this.owner = owner;
    }

    /**
     * Errors show no alert and change nothing.
     */
    @Override
    public void onError(PurchasesError error) {

    }

    @Override
    public void onReceived(PurchaserInfo info) {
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
                // Keeps any stored visibility. The default has twenty entries with the first ten
                // true.
                if (!owner.middle.outer.prefs.contains("classVisibility")) {
                    String classVisibility = "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false";
                    owner.middle.outer.prefsEditor.putString("classVisibility", classVisibility);
                    owner.middle.outer.prefsEditor.commit();
                }
                // The alert comes only after the screen and prefs are updated.
                owner.middle.outer.showAlert(owner.middle.outer.getString(R.string.Alert), owner.middle.outer.getString(R.string.SubscriptionRestored));
            } else {
                // An inactive entitlement gets the same message as a missing one, and the
                // logged-in flag is left unchanged.
                owner.middle.outer.showAlert(owner.middle.outer.getString(R.string.Alert), owner.middle.outer.getString(R.string.NoSubscriptionToRestore));
            }
        } else {
            owner.middle.outer.showAlert(owner.middle.outer.getString(R.string.Alert), owner.middle.outer.getString(R.string.NoSubscriptionToRestore));
        }
    }
}
