/*
 * Stand-in for RevenueCat BillingFeature (billing service that cannot be had here). Only the
 * constant the app passes to Purchases.canMakePayments.
 */
package com.revenuecat.purchases;

public enum BillingFeature {
    SUBSCRIPTIONS
}
