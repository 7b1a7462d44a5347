/*
 * Forwards app start, resume and permission results to the GDTAction reporting library. init must
 * run first: every other method checks a static flag that only init sets, and returns without
 * reporting until then.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Application;

import com.qq.gdt.action.GDTAction;

/**
 * GDT (Tencent ads) reports. Does nothing until init.
 */
public class GdtHelper {

    private static boolean initialized = false;

    public static void init(Application app, String id, String secret) {
        GDTAction.init(app, id, secret);
        // The flag is set only after GDTAction.init returns, so if init throws, the other calls
        // stay no-ops.
        initialized = true;
        LogUtil.info("gdt init");
    }

    public static void onCreate(Activity activity) {
        if (!initialized) return;
        GDTAction.logAction("START_APP");
    }

    public static void onResume(Activity activity) {
        if (!initialized) return;
        GDTAction.logAction("RESUME");
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!initialized) return;
        GDTAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
