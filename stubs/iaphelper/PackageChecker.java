/*
 * Stand-in for the Samsung IAP package check (billing service that cannot be had here). The
 * stand-in store is always present, so it answers 0 (no dialog needed) and the app binds the
 * stand-in service instead of opening CheckPackageActivity.
 */
package iaphelper;

import android.content.Context;

public class PackageChecker {

    public static int checkPackage(Context context) {
        return 0;
    }
}
