/*
 * Stand-in for RevenueCat PurchasesError (billing service that cannot be had here). The app only
 * logs it through toString().
 */
package com.revenuecat.purchases;

public class PurchasesError {

    /**
     * The code here is a plain string such as "StoreProblemError", whereas RevenueCat's
     * PurchasesError carries a PurchasesErrorCode enum value.
     */
    private final String code;
    private final String message;

    PurchasesError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PurchasesError(code=" + code + ", message=" + message + ")";
    }
}
