/*
 * Stores login accounts in the SQLite table "account" through AccountDbHelper, one row per phone.
 * saveAccount looks for a row with the entry's phone, builds the column values, then updates that
 * row or inserts a new one. getAccounts reads every row back into AccountEntry objects, decrypting
 * names that were stored encrypted. Each method opens the database and closes it itself, and
 * prints and swallows errors, so callers see a skipped save, a count of 0 or a null list instead
 * of an exception.
 */
package com.xy.common.xysdk.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.util.CipherUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountStore {

    /**
     * Source of the database handle that every method opens and then closes again.
     */
    private AccountDbHelper dbHelper;

    /**
     * Passed as the key to every CipherUtil call, on both the save and the read path.
     */
    private String secretKey = "YOUR_ACCOUNT_CIPHER_KEY";
    /**
     * Written by each saveAccount call before it is read, so no value carries over between calls.
     */
    private String currentPhone;

    public AccountStore(Context context) {
        this.dbHelper = new AccountDbHelper(context);
    }


    /**
     * Passes true, so an existing row with the same phone is updated rather than left as it is.
     */
    public void saveAccount(AccountEntry entry) {
       saveAccount(entry,true);
    }

    /**
     * 保存账号到数据库
     */
    public void saveAccount(AccountEntry entry, boolean overwriteExisting) {
        try {
            SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();

            // This is reset on each call. After the loop it holds the matching stored phone, or
            // null when no row matches, and the row's encrypted name and its time.
            currentPhone = null;
            String storedName = null;
            long storedTime = 0;
            // If several rows share the phone, the loop below ends holding the last one the cursor
            // returns.
            Cursor cursor = mDatabase.query("account", new String[]{"phone", "name", "time"},
                    "phone= ?", new String[]{entry.getPhone()}, null, null, null);

            while (cursor.moveToNext()) {
                currentPhone = cursor.getString(cursor.getColumnIndex("phone"));
                storedName = cursor.getString(cursor.getColumnIndex("name"));
                storedTime = cursor.getLong(cursor.getColumnIndex("time"));
            }

            cursor.close();
            ContentValues values = new ContentValues();


            values.put("phone", entry.getPhone());

            // The name is stored only when the incoming fullName is "1", encrypted with the
            // entry's time as text. getAccounts decrypts with the row's stored time, so the two
            // must stay paired: a stored name that is kept is encrypted again with the new time.
            // A null fullName throws here, and the catch below then skips the whole save.
            if (entry.getFullName().equals("1")) {
                if (!TextUtils.isEmpty(entry.getName())) {
                    values.put("name", CipherUtil.encrypt(entry.getName(),
                            secretKey, entry.getTime() + ""));
                }
            }
            // Worked example: stored time 1000 and new time 2000, so the old name is decrypted
            // with "1000" and encrypted again with "2000".
            if (!values.containsKey("name") && storedName != null) {
                values.put("name", CipherUtil.encrypt(CipherUtil.decrypt(storedName,
                        secretKey, storedTime + ""), secretKey, entry.getTime() + ""));
            }

            values.put("time", entry.getTime());
            values.put("uid", entry.getUid());
            values.put("token", entry.getToken());
            values.put("type", entry.getType());
            // Every row written here is marked "2", even one with no name, and getAccounts
            // decrypts the name only for rows marked "2".
            values.put("fullName", "2");
            values.put("autoToken", entry.getAutoToken());

            // With overwriteExisting false, an existing phone makes the call return before any
            // write, and the values built above are dropped.
            if (!overwriteExisting && !TextUtils.isEmpty(currentPhone)){
                mDatabase.close();
                return;
            }

            // The update is keyed on the matched phone, which equals the entry's phone because of
            // the query above.
            if (!TextUtils.isEmpty(currentPhone)) {
                mDatabase.update("account", values, "phone=?",
                        new String[]{currentPhone});
            } else {
                mDatabase.insert("account", null, values);
            }

            mDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 删除账号
     */
    public int deleteAccount(String phone) {
        // Stays 0 when the delete throws or no row matches.
        int count = 0;
        try {
            SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
            // Appending "" turns a null phone into the text "null", so the call matches that text
            // instead of throwing.
            count = mDatabase.delete("account", "phone=?", new String[]{phone + ""});
            mDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * 查询所有账号
     */
    public List<AccountEntry> getAccounts() {
        // Stays null if opening or querying fails; a failure partway through the loop returns the
        // entries read so far.
        List<AccountEntry> list = null;
        SQLiteDatabase mDatabase = null;
        Cursor cursor = null;
        try {
            mDatabase = dbHelper.getWritableDatabase();

            cursor = mDatabase.query("account", null, null, null, null, null, null);

            list = new ArrayList<AccountEntry>();
            while (cursor.moveToNext()) {
                AccountEntry entry = new AccountEntry();
                entry.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                entry.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                entry.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                entry.setToken(cursor.getString(cursor.getColumnIndex("token")));
                entry.setType(cursor.getString(cursor.getColumnIndex("type")));
                // A null or empty fullName is treated as "1", so that row's name is used as
                // stored, without decrypting.
                if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("fullName")))){
                    entry.setFullName("1");
                }else {
                    entry.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
                }
                String name = cursor.getString(cursor.getColumnIndex("name"));

                if (entry.getFullName().equals("2")){
                    entry.setName(CipherUtil.decrypt(name,
                            secretKey, entry.getTime() + ""));
                }else {
                    entry.setName(name);
                }

                // Every returned entry carries "1", so passing it back to saveAccount encrypts its
                // now-plain name again.
                entry.setFullName("1");
                entry.setAutoToken(cursor.getString(cursor.getColumnIndex("autoToken")));
                // Inserting at index 0 returns the rows in the reverse of cursor order.
                list.add(0,entry);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor and the database are always released.
            if (cursor != null) {
                cursor.close();
            }
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
        return list;
    }

}
