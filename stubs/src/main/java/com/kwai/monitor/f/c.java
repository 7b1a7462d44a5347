// Stand-in for Kuaishou's monitor SDK (obfuscated names as KuaishouSdk calls them): the reporting
// entry; records each call in calls and logs it; no network.
package com.kwai.monitor.f;

import android.content.Context;
import android.util.Log;

import com.kwai.monitor.f.d.a_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static void record(String call) {
        calls.add(call);
        Log.d("Kuaishou", call);
    }

    // init with a config
    public static void a(a_2 config) {
        record("init:" + config.appId + "," + config.appName + "," + config.channel
                + ",oaid=" + (config.oaidProvider == null ? null : config.oaidProvider.a()));
    }

    // app start after init
    public static void a() {
        record("start");
    }

    public static void a(double amount) {
        record("pay:" + amount);
    }

    public static void b() {
        record("register");
    }

    public static void a(Context context) {
        record("resume");
    }

    public static void b(Context context) {
        record("pause");
    }
}
