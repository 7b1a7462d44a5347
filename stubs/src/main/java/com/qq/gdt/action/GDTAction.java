// Stand-in for Tencent GDT's action SDK: records each call in calls and logs it; no network.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static void record(String call) {
        calls.add(call);
        Log.d("GDTAction", call);
    }

    public static void init(Context context, String id, String secret) {
        record("init:" + id);
    }

    public static void logAction(String type) {
        record("logAction:" + type);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult:" + requestCode);
    }
}
