/*
 * Stand-in for RevenueCat PurchaserInfo (billing service that cannot be had here). Holds the
 * "Premium" entitlement only when the stand-in Purchases reports a paid user (test hook only).
 */
package com.revenuecat.purchases;

public class PurchaserInfo {

    private final EntitlementInfos entitlements;

    PurchaserInfo(boolean premiumActive) {
        entitlements = new EntitlementInfos(premiumActive);
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
