/*
 * Shows short messages in a PopupDialog built by PopupBuilder, placed by gravity and x/y offsets,
 * and forwards loading-indicator calls to PopupBuilder. A null context or null message shows
 * nothing.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.xy.common.xysdk.ui.popup.PopupBuilder;
import com.xy.common.xysdk.ui.popup.dialog.PopupDialog;

public class ToastUtils {
	
	public static void show(Context context, String message, int gravity, int offsetX, int offsetY) {
		if (context == null) {
			return;
		}
		if (message == null) {
			return;
		}
		
		PopupDialog mPopupDialog = PopupBuilder.create(context);
		// The tv_content id is resolved by name at run time through ResourceUtils.getResId. If the
		// popup content has no such view, the popup still shows, but without the message.
		TextView mContentTv = (TextView) mPopupDialog.getContentView().findViewById(ResourceUtils.getResId(context, "id", "tv_content"));
		if (mContentTv != null) {
			mContentTv.setText(message);
		}
		mPopupDialog.setGravity(gravity, offsetX, offsetY).show();
	}
	
	public static void show(Context context, String message) {
		// Default placement is centred at the bottom with a y offset of 100.
		show(context, message, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
	}
	
	public static void showNetworkError(Context context) {
		show(context, "网络异常，请检查网络连接");
	}
	
	public static void showLoading(Activity context) {
		PopupBuilder.showLoading(context);
	}
	
	public static void dismissLoading() {
		PopupBuilder.dismissLoading();
	}
	
}
