/*
 * Stand-in for the Samsung IAP CheckPackageActivity (billing service that cannot be had here).
 * The app opens it only when PackageChecker.checkPackage is not 0, which the stand-in never
 * answers; if opened, it closes at once with RESULT_CANCELED.
 */
package com.samsung.android.sdk.iap.lib.activity;

import android.app.Activity;
import android.os.Bundle;

public class CheckPackageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
