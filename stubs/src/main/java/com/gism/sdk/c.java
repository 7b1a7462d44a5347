// Stand-in for UC's Gism SDK (obfuscated names as UcSdk calls them): the reporting entry; records
// each call in calls and logs it; no network.
package com.gism.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {

    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private static void record(String call) {
        calls.add(call);
        Log.d("Gism", call);
    }

    public static void a(a_2 config) {
        record("init:" + config.appKey + "," + config.appName + "," + config.channel);
    }

    public static void a(b.Event event) {
        record(event.toString());
    }

    public static void b() {
        record("launchApp");
    }

    public static void a() {
        record("exitApp");
    }
}
