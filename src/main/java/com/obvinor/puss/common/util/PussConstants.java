package com.obvinor.puss.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App-wide values known only at run time.
 */
public class PussConstants {
    /**
     * Sent as "pname" with the API requests and as "version" to the update check, so it names the
     * package and its version, e.g. "com.obvinor.puss_1.0.0". Set by initPname.
     */
    public static String PACKAGE_NAME = "";

    /**
     * Call before the first request; until then PACKAGE_NAME is empty. A missing version name or
     * an unknown package leaves just the package name.
     */
    public static void initPname(Context context) {
        String packageName = context.getPackageName();
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            PACKAGE_NAME = versionName == null ? packageName : packageName + "_" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PACKAGE_NAME = packageName;
        }
    }
}
