// Stand-in for ByteDance AppLog's game events: recorded in AppLog.calls.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("onEventRegister:" + method + "," + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        // Drops type, name, id and num, which the real helper reports.
        AppLog.record("onEventPurchase:" + channel + "," + currency + "," + amount + "," + success);
    }
}
