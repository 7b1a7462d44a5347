/*
 * Stores a list of XYAccount as Gson JSON under one key and an int agreement mark under another,
 * both in the private preferences file xyyou_sdk. Every access opens the file again through prefs.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYAccount;

import java.util.ArrayList;

/**
 * The old account list (Gson JSON) and the user agreement mark.
 */
public class PreferenceUtils {

    private static final String PREFS = "xyyou_sdk";
    private static final String KEY_ACCOUNTS = "account_list";
    private static final String KEY_AGREEM = "user_agreem";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An empty list when none was saved.
     */
    public static ArrayList<XYAccount> getAccountList(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNTS, "");
        // Gson yields null for the empty default, which the next line replaces with an empty list,
        // so callers never get null.
        ArrayList<XYAccount> list = new Gson().fromJson(json, new TypeToken<ArrayList<XYAccount>>() {
        }.getType());
        return list == null ? new ArrayList<XYAccount>() : list;
    }

    public static void setAccountList(Context context, ArrayList<XYAccount> list) {
        // The whole list is rewritten on each call, so adding one account means reading the full
        // list, changing it and saving it all.
        prefs(context).edit().putString(KEY_ACCOUNTS, new Gson().toJson(list)).apply();
    }

    /**
     * 0 = not agreed.
     */
    public static int getUserAgreem(Context context) {
        return prefs(context).getInt(KEY_AGREEM, 0);
    }

    public static void setUserAgreem(Context context, int value) {
        prefs(context).edit().putInt(KEY_AGREEM, value).apply();
    }

}
