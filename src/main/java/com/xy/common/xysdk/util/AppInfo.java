/*
 * Reads the game's platform ids from the application's manifest meta-data through PackageManager,
 * with each getter asking getMetaData for its own key. A failed package lookup reaches the caller
 * as NameNotFoundException.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's platform ids, from the application meta-data XY_APPID and XY_AID.
 */
public class AppInfo {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "XY_APPID");
    }

    public static String getAid(Context context) throws PackageManager.NameNotFoundException {
        return getMetaData(context, "XY_AID");
    }

    /**
     * A missing key gives "". A number in the manifest comes back as its text.
     */
    private static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        // A missing meta-data block is treated like a missing key. Example: android:value="123" is
        // read back as an Integer and returned as "123".
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

}
