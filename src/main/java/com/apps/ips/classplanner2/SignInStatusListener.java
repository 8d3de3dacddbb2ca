/*
 * Applies a fetched purchaser record for the sign-out task, with the same rules as the other
 * purchaser listeners. An active Premium entitlement sets the logged-in flag and seeds a missing
 * class visibility preference, and no entitlement clears the flag.
 */
package com.apps.ips.classplanner2;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SignInStatusListener implements ReceivePurchaserInfoListener {

    public final SettingsSignIn.SignOutTask owner;

    public SignInStatusListener(SettingsSignIn.SignOutTask owner) {
        this.owner = owner;
    }

    /**
     * Errors are ignored, so the logged-in flag keeps its previous value when the fetch fails.
     */
    @Override
    public void onError(PurchasesError error) {

    }

    @Override
    public void onReceived(PurchaserInfo info) {
        GlobalVar globalVariable = (GlobalVar) owner.outer.getApplicationContext();
        if (info.getEntitlements().get("Premium") != null) {
            // An inactive entitlement changes nothing here.
            if (info.getEntitlements().get("Premium").isActive()) {
                globalVariable.setLoggedIn(true);
                if (!owner.outer.prefs.contains("classVisibility")) {
                    String classVisibility = "true,true,true,true,true,true,true,true,true,true,false,false,false,false,false,false,false,false,false,false";
                    owner.outer.editor.putString("classVisibility", classVisibility);
                    owner.outer.editor.commit();
                }
            }
        } else {
            globalVariable.setLoggedIn(false);
        }
    }
}
