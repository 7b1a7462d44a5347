/*
 * Sends purchase and registration conversion events to the Baidu action SDK. init configures the
 * SDK and sets a flag, and both report methods do nothing until init has run, printing any
 * exception instead of throwing.
 */
package com.xy.common.xysdk.util;

import android.app.Application;

import com.baidu.mobads.action.BaiduAction;

import org.json.JSONObject;

public class BaiduSdk {
	
	private static boolean initialized = false;
	
	public static void init(Application context, long appId, String token) {
		initialized = true;
		LogUtil.info("baidu init");
		BaiduAction.init(context, appId, token);
		BaiduAction.setPrintLog(false);
		BaiduAction.setActivateInterval(context, 1);
	}
	
	public static void reportPayment(String amount) {
		if (!initialized) return;
		try {
			JSONObject jsonObject = new JSONObject();
			// The amount goes under purchase_money exactly as the string given, with no parsing.
			jsonObject.put("purchase_money", amount);
			BaiduAction.logAction("PURCHASE", jsonObject);  //支付行为上报
			LogUtil.info("baidu pay");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void reportRegister() {
		if (!initialized) return;
		try {
			BaiduAction.logAction("REGISTER");
			LogUtil.info("baidu createRole");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
