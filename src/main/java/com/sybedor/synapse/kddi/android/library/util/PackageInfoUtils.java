/*
 * Package-manager helpers: isInstalled reports whether an app package is present on the device,
 * and getVersionCode returns a fixed number.
 */
package com.sybedor.synapse.kddi.android.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageInfoUtils {

    private PackageInfoUtils() {

    }


    public static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        // A null context, a null or empty name, or a null PackageManager yields false without any
        // lookup. A NameNotFoundException from getApplicationInfo also leaves the result false.
        if (context != null && !StringUtils.isNullOrEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                try {
                    pm.getApplicationInfo(packageName, 0);
                    installed = true;
                }
                catch (final PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        }
        return installed;
    }

    public static int getVersionCode() {
        return 16;
    }
}
