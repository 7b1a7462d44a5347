/*
 * Reports app launch, exit, role creation, payment and registration through the com.gism.sdk
 * library. init sets a static flag and runs the library setup, and launchApp, exitApp, createRole
 * and reportPayment return early until then. createRole also drops a role id that repeats the
 * previous one, using lastRoleId and a five-second timer that clears it.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.xy.logging.LogUtils;

public class UcSdk {

	private static boolean initialized = false;
	/**
	 * Holds the last role id sent by createRole. It is cleared to an empty string by a repeated
	 * call or by the timer set up by any call.
	 */
	private static String lastRoleId = "";
	
	public static void init(Application app, String appKey, String cpId) {
		LogUtils.error("UC init");
		initialized = true;
        try {
			// The builder gets the application, appKey, cpId, and StringUtils.appid and
			// StringUtils.aid joined by a hyphen.
			com.gism.sdk.c.a(com.gism.sdk.a_2.a(app)
                    .a(appKey)
					.b(cpId)
					.c(StringUtils.appid + "-" + StringUtils.aid)
					.a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void launchApp() {
		if (!initialized) return;
		try {
			LogUtils.error("上报uc launchApp");
			com.gism.sdk.c.b();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void exitApp() {
		if (!initialized) return;
		try {
			LogUtils.error("上报uc exitApp");
			com.gism.sdk.c.a();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void createRole(String roleId) {
		if (!initialized) return;
		try {
			LogUtils.error("上报uc创角数据 = " + roleId);
			// the same role id reported twice in a row is skipped
			if (!TextUtils.equals(lastRoleId, roleId)) {
				com.gism.sdk.c.a(com.gism.sdk.b.c().a("createRole").a("uid", roleId).c());
				lastRoleId = roleId;
			} else {
				lastRoleId = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// new Handler() binds to the calling thread's Looper, so createRole must run on a thread
		// that has one, such as the main thread. Each call schedules its own reset, so an earlier
		// call's timer can clear the id before five seconds have passed since the latest call.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lastRoleId = "";
			}
		}, 5 * 1000);
	}
	
	public static void reportPayment(String price) {
		if (!initialized) return;
		LogUtils.error("上报uc支付数据 " + price);
		try {
			// A null or non-numeric price makes parseFloat throw; the catch prints it and nothing
			// is reported.
			com.gism.sdk.c.a(com.gism.sdk.b.b()
					.a(true)
					.a(Float.parseFloat(price))
					.c());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void register() {
		register("mobile");
	}
	
	public static void register(String channel) {
		LogUtils.error("上报uc appUCRegister");
		try {
			com.gism.sdk.c.a(com.gism.sdk.b.a()
					.a(true)
					.a(channel)
					.c());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
