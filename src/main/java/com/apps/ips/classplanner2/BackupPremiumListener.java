/*
 * Applies a fetched purchaser record during the Dropbox logout task. An active Premium entitlement
 * sets the app-wide logged-in flag and seeds the class visibility preference, and a missing
 * entitlement clears the flag.
 */
package com.apps.ips.classplanner2;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class BackupPremiumListener implements ReceivePurchaserInfoListener {

    public final SettingsBackup.DropboxLogoutTask owner;

    public BackupPremiumListener(SettingsBackup.DropboxLogoutTask owner) {
        this.owner = owner;
    }

    @Override
    public void onError(PurchasesError error) {

    }

    @Override
    public void onReceived(PurchaserInfo info) {
        GlobalVar globalVariable = (GlobalVar) owner.outer.getApplicationContext();
        // An entitlement that exists but is inactive falls through both branches and leaves the
        // flag as it was.
        if (info.getEntitlements().get("Premium") != null) {
            if (info.getEntitlements().get("Premium").isActive()) {
                globalVariable.setLoggedIn(true);
                if (!owner.outer.prefs.contains("classVisibility")) {
                    // Twenty comma-separated flags, the first ten true; written only when the key
                    // is absent, so a saved choice is never replaced.
                    String classVisibility = "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false";
                    owner.outer.prefsEditor.putString("classVisibility", classVisibility);
                    owner.outer.prefsEditor.commit();
                }
            }
        } else {
            globalVariable.setLoggedIn(false);
        }
    }
}
