/*
 * Stand-in for RevenueCat Package (billing service that cannot be had here). The product is the
 * real billing-client SkuDetails, built by the stand-in Purchases with a stand-in price.
 */
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Package {

    private final SkuDetails product;

    Package(SkuDetails product) {
        this.product = product;
    }

    public SkuDetails getProduct() {
        return product;
    }
}
