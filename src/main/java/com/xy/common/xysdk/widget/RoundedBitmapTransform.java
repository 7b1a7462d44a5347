/*
 * Rounds the corners of an image as a Glide bitmap transformation. The constructor converts the
 * radius from dp to pixels once. transform hands each bitmap to roundCorners, which paints it
 * through a shader into an ARGB_8888 bitmap of the same size, taken from Glide's pool when one is
 * available. updateDiskCacheKey adds the radius to the cache key. The result keeps the source
 * bitmap's size, whatever outWidth and outHeight Glide passes.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角变换
 *
 */

public class RoundedBitmapTransform extends BitmapTransformation {

    /**
     * This instance's radius in pixels.
     */
    private float radius;

    /**
     *
     * @param context
     * @param dp 圆角 半径
     */
    public RoundedBitmapTransform(final Context context, final int dp) {
        // Uses the system display density, not the given context's. For example, density 3.0 and 8
        // dp give a radius of 24 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }


    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    /**
     * updateDiskCacheKey()不写这个方法会报错. The key names the class and the radius, so results of
     * other radii or transformations are cached apart.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, a radius of 24 adds the class name followed by "24.0".
        messageDigest.update((getClass().getName() + radius).getBytes(CHARSET));
    }



    /**
     * 把图片变成圆角
     *
     * @param pool    位图池
     * @param bitmap  需要修改的图片
     * @return 圆角图片
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The output matches the source size exactly, so the round rectangle below covers the
        // whole bitmap.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint mPaint = new Paint();
        // With CLAMP and a rectangle the same size as the bitmap, each pixel is drawn at its own
        // position, so only the corners are cut.
        mPaint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        mPaint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // The same radius on both axes gives circular corners, not elliptical ones.
        canvas.drawRoundRect(rectF, radius, radius, mPaint);
        return result;
    }

}
