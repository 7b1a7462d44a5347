/*
 * Reads and writes the OAID as one string in the private preferences file xyyou_oaid. saveOaid
 * uses apply, so the disk write finishes in the background while a later getOaid already sees the
 * new value.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/**
 * The device's OAID, kept so that later launches need not fetch it again.
 */
public class OaidStore {

    private static final String PREFS = "xyyou_oaid";
    private static final String KEY = "oaid";

    /**
     * "" when none was saved.
     */
    public static String getOaid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void saveOaid(Context context, String oaid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, oaid).apply();
    }

}
