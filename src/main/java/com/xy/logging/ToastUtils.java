/*
 * Shows a DToast at the bottom centre, 200 px up, filling the "tv_content" view found by name in
 * the app's own package.
 */
package com.xy.logging;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dovar.dtoast.DToast;
import com.dovar.dtoast.inner.IToast;

/**
 * Toast工具类
 *
 */
public class ToastUtils {
    /**
     * 显示toast提示
     * @param context 上下文
     * @param msg 提示文字
     */
    public static void showToast(Context context, String msg) {
        // A null context or message returns silently, with no toast.
        if (context == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        IToast toast = DToast.make(context);
        TextView textView = toast.getView().findViewById(context.getResources().getIdentifier("tv_content", "id", context.getPackageName()));
        // If the toast layout has no "tv_content" view, the toast is still shown, without the
        // message.
        if (textView != null) {
            textView.setText(msg);
        }

        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200).show();
    }
}
