// Stand-in for the floating-item library's overlay permission check.
package com.ys.floatingitem;

import android.content.Context;
import android.provider.Settings;

public class FloatPermission {

    public static boolean isGranted(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
