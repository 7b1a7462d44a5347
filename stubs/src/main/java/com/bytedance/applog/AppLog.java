// Stand-in for ByteDance AppLog: records each call (also GameReportHelper's) in calls and logs it; no network.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    static void record(String call) {
        calls.add(call);
        Log.d("AppLog", call);
    }

    public static void setEnableLog(boolean on) {
        record("setEnableLog:" + on);
    }

    /**
     * Only recorded here, while the real AppLog starts reporting events at this point.
     */
    public static void init(Context context, InitConfig config) {
        record("init:" + config.appId + "," + config.channel);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID:" + id);
    }
}
