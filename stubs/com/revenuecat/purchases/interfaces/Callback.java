/*
 * Stand-in for RevenueCat's Callback interface (billing service that cannot be had here).
 */
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T result);
}
