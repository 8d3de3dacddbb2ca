/*
 * Stand-in for RevenueCat EntitlementInfos (billing service that cannot be had here). get(id)
 * answers null for an entitlement the user does not have, as the app expects.
 */
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

public class EntitlementInfos {

    private final Map<String, EntitlementInfo> all = new HashMap<String, EntitlementInfo>();

    EntitlementInfos(boolean premiumActive) {
        if (premiumActive) {
            all.put("Premium", new EntitlementInfo(true));
        }
    }

    public EntitlementInfo get(String identifier) {
        return all.get(identifier);
    }
}
