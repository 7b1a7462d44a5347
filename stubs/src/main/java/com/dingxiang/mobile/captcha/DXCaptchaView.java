// Stand-in for the Dingxiang captcha view: once loaded, a click passes the challenge with a fresh
// "dx_" token.
package com.dingxiang.mobile.captcha;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class DXCaptchaView extends WebView {

    public DXCaptchaView(Context context) {
        super(context);
    }

    public void init(String appId) {
    }

    public void initConfig(Map<String, Object> config) {
    }

    /**
     * Loads no challenge: every click succeeds with a random dx_ token, while the real view
     * verifies the user.
     */
    public void startToLoad(final DXCaptchaListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                StringBuilder token = new StringBuilder("dx_");
                for (byte b : bytes) {
                    token.append(String.format("%02x", b));
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token.toString());
                listener.handleEvent(DXCaptchaView.this, DXCaptchaEvent.DXCAPTCHA_SUCCESS, map);
            }
        });
    }
}
