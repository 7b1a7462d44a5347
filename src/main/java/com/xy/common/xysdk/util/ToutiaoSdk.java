/*
 * Sends registration and purchase events through the bytedance AppLog library after init has
 * configured it with an app id and channel. Both report methods return early until init has run
 * and print any exception.
 */
package com.xy.common.xysdk.util;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.xy.logging.LogUtils;

public class ToutiaoSdk {
	
	private static boolean initialized = false;
	private static String userUniqueId = "";

	public static void init(Application app, String appId, String channelId) {
		LogUtils.error("toutiao init aid="+appId + "    appname=" + channelId);
		initialized = true;
		// InitConfig takes appId then channelId. AppLog logging is switched off before AppLog.init
		// is called.
		InitConfig config = new InitConfig(appId, channelId);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(false);

		AppLog.init(app, config);
	}
	
	public static void reportPayment() {
		if (!initialized) return;
		LogUtils.error("上报toutiao支付数据 ");
		try {
			// Every argument is a fixed literal, so each report is the same whatever the real
			// order was.
			GameReportHelper.onEventPurchase("元宝", "元宝", "1", 1, "支付宝", "人民币", true, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void reportRegister(String userId) {
		if (!initialized) return;
		LogUtils.error("toutiao register");
		try {
			// The user ID is set before the register event so that the event is logged under it.
			// The method label and success flag are fixed.
			AppLog.setUserUniqueID(userId);
			GameReportHelper.onEventRegister("wechat",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
