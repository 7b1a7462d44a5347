/*
 * Loads images from the app's assets through ViewStyleUtils.loadBitmap, prefixing each path with
 * assetDir.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.xy.common.xysdk.util.ViewStyleUtils;

public class ImageAssets {
    /**
     * Folder prefix joined straight onto every asset path, so it must keep its trailing slash:
     * "logo.png" becomes "default/logo.png".
     */
    public static String assetDir = "default/";

    public static Bitmap getBitmap(Context context, String assetPath) {
        return ViewStyleUtils.loadBitmap(context, assetDir + assetPath);
    }

    public static Drawable getDrawable(Context context, String assetPath) {
        return new BitmapDrawable(context.getResources(), ViewStyleUtils.loadBitmap(context, assetDir + assetPath));
    }
}
