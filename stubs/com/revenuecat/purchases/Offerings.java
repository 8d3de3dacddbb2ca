/*
 * Stand-in for RevenueCat Offerings (billing service that cannot be had here).
 */
package com.revenuecat.purchases;

public class Offerings {

    private final Offering current;

    Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
