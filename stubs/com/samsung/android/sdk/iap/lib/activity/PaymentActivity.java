/*
 * Stand-in for the Samsung IAP PaymentActivity (billing service that cannot be had here). It
 * takes no payment: it closes at once with RESULT_CANCELED. The app starts it without waiting for
 * a result and its PaymentListener has no method, so nothing else is reported.
 */
package com.samsung.android.sdk.iap.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SamsungIapStandIn", "payment refused for " + getIntent().getStringExtra("ItemId"));
        setResult(RESULT_CANCELED);
        finish();
    }
}
