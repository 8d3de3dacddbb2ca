/*
 * Stand-in for RevenueCat EntitlementInfo (billing service that cannot be had here).
 */
package com.revenuecat.purchases;

public class EntitlementInfo {

    private final boolean active;

    EntitlementInfo(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
