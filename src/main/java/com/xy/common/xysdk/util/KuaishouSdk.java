/*
 * Reports conversion and activity lifecycle events through the com.kwai.monitor library. init sets
 * a static flag and runs the library setup. Every other method returns early until init has run,
 * and prints any exception instead of throwing.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

import com.xy.logging.LogUtils;

public class KuaishouSdk {
	
	/**
	 * Gates every method other than init, and init sets it before the library setup runs.
	 */
	private static boolean initialized = false;
	
	public static void init(Activity context, String appId, String channelId) {
		LogUtils.error("kuaishou init aid="+appId + "    appname=" + channelId);
		initialized = true;
		try {
			// The builder chain gets, in order, the activity, appId, channelId, StringUtils.appid
			// and StringUtils.aid joined with no separator, and a false flag. It also gets a
			// callback that reads StringUtils.oaid each time it is invoked, so it returns that
			// field's value at call time rather than at init.
			com.kwai.monitor.f.c.a(com.kwai.monitor.f.d.a_2.a(context)
					.a(appId)
					.b(channelId)
					.c(StringUtils.appid + StringUtils.aid)
					.a(false)
					.a(new com.kwai.monitor.f.b(){
						@Override
						public String a() {
							return StringUtils.oaid;
						}
					})
					.a());
			com.kwai.monitor.f.c.a();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void reportPayment() {
		if (!initialized) return;
		LogUtils.error("上报kuaishou支付数据 ");
		try {
			// Passes a fixed 1.0 whatever the real order amount is.
			com.kwai.monitor.f.c.a(1.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void reportRegister() {
		if (!initialized) return;
		LogUtils.error("上报kuaishou注册数据 ");
		try {
			com.kwai.monitor.f.c.b();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both lifecycle hooks pass the activity straight to the library and do nothing before init.
	 */
	public static void onResume(Activity context) {
		if (!initialized) return;
		LogUtils.error("kuaishou resume");
		try {
			com.kwai.monitor.f.c.a(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void onPause(Activity context) {
    	if (!initialized) return;
    	LogUtils.error("kuaishou pause");
    	try {
			com.kwai.monitor.f.c.b(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
