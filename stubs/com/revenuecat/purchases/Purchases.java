/*
 * Stand-in for RevenueCat Purchases (billing service that cannot be had here). Written from the
 * app's calls only. It has no network and no store behind it, and it answers UNPAID: no "Premium"
 * entitlement, purchases fail through MakePurchaseListener.onError, and restores find nothing.
 * Only a test may change that, through setPaidForTest(true). Callbacks run at once on the caller's
 * thread.
 */
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchases {

    private static final String TAG = "PurchasesStandIn";

    // The one package offered: the app's monthly subscription at a stand-in price.
    private static final String MONTHLY_SKU = "classplanner2.premiumfeatures.monthly1";
    private static final String PRICE = "$1.99";
    private static final long PRICE_MICROS = 1990000L;
    private static final String CURRENCY = "USD";

    private static Purchases sharedInstance;
    private static volatile boolean debugLogsEnabled = false;
    private static volatile boolean paidForTest = false;

    private volatile String appUserID;

    private Purchases() {
        appUserID = newAnonymousID();
    }

    /**
     * Test hook: true makes getPurchaserInfo, restorePurchases and purchasePackage answer with an
     * active "Premium" entitlement. Nothing in the app calls it; tests reset it with false.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static synchronized Purchases configure(Context context, String apiKey) {
        // Neither the context nor apiKey is ever read here, whereas RevenueCat uses the key to
        // reach its backend; every call replaces the shared instance with one that has a new
        // anonymous user ID.
        sharedInstance = new Purchases();
        debug("configured, app user " + sharedInstance.appUserID);
        return sharedInstance;
    }

    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases.configure must be called before getSharedInstance");
        }
        return sharedInstance;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    /**
     * Answers true: the stand-in store lets the purchase and restore paths run, and those then
     * report no payment and no entitlement.
     */
    public static void canMakePayments(Context context, List<BillingFeature> features, Callback<Boolean> callback) {
        callback.onReceived(Boolean.TRUE);
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void logIn(String newAppUserID) {
        appUserID = newAppUserID;
        debug("logged in as " + newAppUserID);
    }

    public void logOut() {
        appUserID = newAnonymousID();
        debug("logged out, app user " + appUserID);
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        SkuDetails product;
        try {
            JSONObject json = new JSONObject();
            json.put("productId", MONTHLY_SKU);
            json.put("type", "subs");
            json.put("price", PRICE);
            json.put("price_amount_micros", PRICE_MICROS);
            json.put("price_currency_code", CURRENCY);
            json.put("subscriptionPeriod", "P1M");
            json.put("title", "Premium features (monthly)");
            json.put("description", "Stand-in product");
            product = new SkuDetails(json.toString());
        } catch (JSONException e) {
            listener.onError(new PurchasesError("StoreProblemError", e.toString()));
            return;
        }
        Offering current = new Offering(Collections.singletonList(new Package(product)));
        listener.onReceived(new Offerings(current));
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        listener.onReceived(new PurchaserInfo(paidForTest));
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        listener.onReceived(new PurchaserInfo(paidForTest));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        if (!paidForTest || packageToPurchase == null) {
            debug("purchase refused");
            listener.onError(new PurchasesError("PurchaseNotAllowedError",
                    "The stand-in store takes no payments"), false);
            return;
        }
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "stand-in-order");
            json.put("packageName", activity.getPackageName());
            json.put("productId", packageToPurchase.getProduct().getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", "stand-in-token");
            json.put("autoRenewing", true);
            json.put("acknowledged", true);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            listener.onError(new PurchasesError("StoreProblemError", e.toString()), false);
            return;
        }
        listener.onCompleted(purchase, new PurchaserInfo(true));
    }

    private static String newAnonymousID() {
        return "$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "");
    }

    private static void debug(String message) {
        if (debugLogsEnabled) {
            Log.d(TAG, message);
        }
    }
}
