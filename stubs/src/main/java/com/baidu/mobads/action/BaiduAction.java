// Stand-in for Baidu's conversion SDK: records each call in calls and logs it; no network.
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduAction {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static void record(String call) {
        calls.add(call);
        Log.d("BaiduAction", call);
    }

    /**
     * Only the call is recorded here, while Baidu's SDK starts reporting to its service at this
     * point.
     */
    public static void init(Context context, long appId, String token) {
        record("init:" + appId);
    }

    public static void setPrintLog(boolean on) {
        record("setPrintLog:" + on);
    }

    public static void setActivateInterval(Context context, int days) {
        record("setActivateInterval:" + days);
    }

    public static void setPrivacyStatus(int status) {
        record("setPrivacyStatus:" + status);
    }

    public static void logAction(String type) {
        record("logAction:" + type);
    }

    public static void logAction(String type, JSONObject data) {
        record("logAction:" + type + ":" + data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult:" + requestCode);
    }
}
