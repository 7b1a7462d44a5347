/*
 * Reads this app's own version name and code from the package manager, and ends the app after
 * reporting the exit to UcSdk.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /**
     * Unlike getVersionCode, this leaves NameNotFoundException to the caller.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reports the exit to UC, closes the activity and ends the process.
     */
    public static void exitApp(Activity activity) {
        UcSdk.exitApp();
        // finish is called before killProcess; once the process is killed, nothing after it in
        // this method or on the looper runs.
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
