// Stand-in for the Dingxiang captcha SDK's listener.
package com.dingxiang.mobile.captcha;

import android.webkit.WebView;

import java.util.Map;

public interface DXCaptchaListener {

    void handleEvent(WebView webView, DXCaptchaEvent event, Map<String, String> map);
}
