/*
 * Returns this app's package name and version name; unlike DeviceUtils.getVersionName, the version
 * lookup turns NameNotFoundException into an empty string instead of throwing.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's version name, "" when it cannot be read.
     */
    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

}
