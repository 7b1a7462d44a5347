/*
 * Wraps the captcha view in a dialog with no title, sized 300 by 200 dp. setCaptchaListener must
 * be called before loadCaptcha. loadCaptcha initialises the view with the app id and config, then
 * starts loading with whichever listener is held at that moment, so a listener set afterwards is
 * not heard.
 */
package com.xy.common.xysdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import com.dingxiang.mobile.captcha.DXCaptchaListener;
import com.dingxiang.mobile.captcha.DXCaptchaView;
import com.xy.common.xysdk.util.DimenUtils;

import java.util.Map;

/**
 * A dialog holding the captcha view; the listener hears the captcha's result.
 */
public class CaptchaDialog extends Dialog {

    private final DXCaptchaView captchaView;
    private DXCaptchaListener listener;

    public CaptchaDialog(Activity activity) {
        super(activity);
        // The title feature must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        captchaView = new DXCaptchaView(activity);
        setContentView(captchaView, new ViewGroup.LayoutParams(DimenUtils.dpToPx(activity, 300),
                DimenUtils.dpToPx(activity, 200)));
    }

    public void setCaptchaListener(DXCaptchaListener listener) {
        this.listener = listener;
    }

    public void loadCaptcha(String appId, Map<String, Object> config) {
        captchaView.init(appId);
        captchaView.initConfig(config);
        captchaView.startToLoad(listener);
    }
}
