/*
 * Applies a fetched purchaser record after an account restore. An active Premium entitlement marks
 * the app as logged in and seeds the class visibility preference if it was never set, while a
 * record without that entitlement marks it logged out.
 */
package com.apps.ips.classplanner2;

import android.util.Log;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class SignInPremiumListener implements ReceivePurchaserInfoListener {

    public final SettingsSignIn.AccountRestoreTask owner;

    public SignInPremiumListener(SettingsSignIn.AccountRestoreTask owner) {
        this.owner = owner;
    }

    @Override
    public void onError(PurchasesError error) {

    }

    @Override
    public void onReceived(PurchaserInfo info) {
        GlobalVar globalVariable = (GlobalVar) owner.outer.getApplicationContext();
        if (info.getEntitlements().get("Premium") != null) {
            // Logged at error level whenever the entitlement exists, active or not.
            Log.e("CC2", "premium not null");
            // An inactive entitlement changes neither the logged-in flag nor the preferences.
            if (info.getEntitlements().get("Premium").isActive()) {
                globalVariable.setLoggedIn(true);
                if (!owner.outer.prefs.contains("classVisibility")) {
                    // Ten true flags followed by ten false ones; the key check keeps any
                    // visibility the user already saved.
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
