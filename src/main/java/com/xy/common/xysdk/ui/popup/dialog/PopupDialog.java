/*
 * Wraps a short Toast that shows a custom view, and its setters return this so calls can be
 * chained as PopupBuilder does. The view is also kept so callers can reach its children through
 * getContentView.
 */
package com.xy.common.xysdk.ui.popup.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A short-lived popup: a Toast showing a custom view.
 */
public class PopupDialog {

    private final Toast toast;
    private View contentView;

    public PopupDialog(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public PopupDialog setView(View view) {
        contentView = view;
        toast.setView(view);
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public PopupDialog setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public void show() {
        toast.show();
    }
}
