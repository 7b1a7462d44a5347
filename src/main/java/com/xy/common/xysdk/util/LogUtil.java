/*
 * Writes debug and info messages to logcat under the single tag XYSdk.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "XYSdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

}
