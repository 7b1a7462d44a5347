/*
 * Turns a resource type and name, such as "id" and a view's name, into its numeric id through
 * getIdentifier in the app's own package.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * Resources are looked up by name in the app's package (there is no R class).
 */
public class ResourceUtils {

    /**
     * 0 when there is no such resource.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}
