// Stand-in for DToast: an android.widget.Toast showing the xyyou_toast layout (TextView tv_content).
package com.dovar.dtoast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dovar.dtoast.inner.IToast;

public class DToast {

    /**
     * Unlike DToast, where callers set the view, this stub inflates xyyou_toast itself into a
     * system Toast.
     */
    public static IToast make(Context context) {
        final Toast toast = new Toast(context);
        int layout = context.getResources().getIdentifier("xyyou_toast", "layout", context.getPackageName());
        toast.setView(LayoutInflater.from(context).inflate(layout, null));
        toast.setDuration(Toast.LENGTH_SHORT);
        return new IToast() {
            @Override
            public View getView() {
                return toast.getView();
            }

            @Override
            public IToast setGravity(int gravity, int xOffset, int yOffset) {
                toast.setGravity(gravity, xOffset, yOffset);
                return this;
            }

            @Override
            public void show() {
                toast.show();
            }
        };
    }
}
