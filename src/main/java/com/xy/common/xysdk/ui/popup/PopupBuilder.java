/*
 * Static helpers for the SDK's popups. They build toast-style PopupDialogs, either bare or filled
 * with the xyyou_toast layout. They also manage one loading dialog that can't be cancelled and is
 * tracked in a static field so any caller can close it.
 */
package com.xy.common.xysdk.ui.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.xy.common.xysdk.ui.popup.dialog.PopupDialog;
import com.xy.common.xysdk.util.ResourceUtils;

public class PopupBuilder {

    /** The loading dialog on screen, if any. */
    private static Dialog loadingDialog;

    public static PopupDialog from(Context context) {
        return new PopupDialog(context);
    }

    /** A popup whose content is the xyyou_toast layout (a TextView tv_content). */
    public static PopupDialog create(Context context) {
        View view = View.inflate(context, ResourceUtils.getResId(context, "layout", "xyyou_toast"), null);
        return from(context).setView(view);
    }

    public static void showLoading(Activity activity) {
        // Any loading dialog already showing is closed first, so at most one is tracked. If
        // building or showing the new one throws, the error is logged and loadingDialog stays
        // null.
        dismissLoading();
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceUtils.getResId(activity, "layout", "xyyou_dialog"));
            dialog.setCancelable(false);
            dialog.show();
            loadingDialog = dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Safe when nothing is showing or the dialog's window is already gone. */
    public static void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared in every case, even when dismiss threw.
        loadingDialog = null;
    }
}
