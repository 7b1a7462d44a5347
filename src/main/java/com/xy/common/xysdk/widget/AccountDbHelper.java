/*
 * Creates the SQLite file xyyou_account.db at schema version 1, with a single account table whose
 * rows hold a saved login's phone, names, time, uid, tokens and type.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind AccountStore: one table "account" of saved logins.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(Context context) {
        super(context, "xyyou_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique column is declared, so the table itself allows duplicate rows.
        db.execSQL("CREATE TABLE account (phone TEXT, name TEXT, time INTEGER, uid TEXT, token TEXT,"
                + " type TEXT, fullName TEXT, autoToken TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
