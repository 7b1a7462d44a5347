// Stand-in for the Soul HTTP client: GET requests through OkHttp, hosts redirected by the soul.host property.
package com.ys.soul;

import android.util.Log;

public class Soul {

    static boolean log;

    public static GetRequest loopGet(String url) {
        return new GetRequest(rewrite(url));
    }

    public static void bonfire(boolean on) {
        log = on;
    }

    static void log(String msg) {
        if (log) {
            Log.d("Soul", msg);
        }
    }

    // soul.host (e.g. http://127.0.0.1:8080) replaces scheme, host and port; path and query stay.
    static String rewrite(String url) {
        String host = System.getProperty("soul.host");
        int start = url.indexOf("://");
        if (host == null || host.isEmpty() || start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return host.replaceAll("/+$", "") + url.substring(end);
    }
}
