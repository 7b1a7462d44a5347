// Stand-in for the floating-item library's float ball state: shared flags and the screen width.
package com.ys.floatingitem;

import android.content.Context;

public class FloatBallState {

    public static boolean isShowing;
    public static boolean isDragging;
    public static boolean hasCustomX;
    public static int customX;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
