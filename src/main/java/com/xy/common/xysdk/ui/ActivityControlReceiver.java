/*
 * Listens for one broadcast action and closes or tidies up the activity it was built with. Each
 * instance acts only on its own activity, and every registered instance reacts to the same
 * broadcast. The decision is made by type: an SDK screen closes itself, while any other host only
 * dismisses the loading popup.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xy.common.xysdk.util.ToastUtils;

/**
 * Receives "activity_control". A "close_all" value finishes the SDK screen it belongs to; the
 * game's own activity is never finished, only the SDK's loading popup is dismissed.
 */
public class ActivityControlReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ActivityControlReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the presence of the extra is checked, not its value; other actions and intents
        // without the extra are ignored.
        if (!"activity_control".equals(intent.getAction()) || !intent.hasExtra(BaseControlActivity.CONTROL_CLOSE_ALL)) {
            return;
        }
        // Any BaseControlActivity subclass finishes, for example XYChangeAccountActivity; other
        // activities only lose the loading popup.
        if (activity instanceof BaseControlActivity) {
            activity.finish();
        } else {
            ToastUtils.dismissLoading();
        }
    }
}
