// Stand-in for the fluctuation library's logger: debug lines to android.util.Log.
package com.ys.fluctuation.log;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
