/*
 * Writes debug and error logs only while debugEnabled is true, tagging each line with the calling
 * class, method and line number, with the optional tag in front.
 */
package com.xy.logging;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具类
 *
 * 日志输出格式：[ tag:类名.函数名(L:行号)：日志信息 ]
 */
public class LogUtils {
    public static boolean debugEnabled = false;
    public static String tag = "";

    private static String getCallerTag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String clsName = caller.getClassName();
        String className = clsName.substring(clsName.lastIndexOf(".") + 1);
        String s = String.format("%s.%s(L:%d)", className, caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(tag)) {
            s = tag + ":" + s;
        }
        return s;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(getCallerTag(), msg);
        }
    }

    public static void error(String msg) {
        if (debugEnabled) {
            Log.e(getCallerTag(), msg);
        }
    }
}
