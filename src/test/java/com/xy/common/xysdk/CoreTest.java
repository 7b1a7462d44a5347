/*
 * Checks several SDK utilities in isolation, with no server involved: the account store's
 * encrypted storage keyed by phone, theme loading from the default asset, the password-strength
 * label binding, edit-field colours, and the request encryption round trip. The encryption test
 * checks against PlatformServer's own decrypt and encrypt. Each test builds its own objects on the
 * shared Robolectric application. The tests are linked only through the static XYTheme fields that
 * ThemeLoader.loadTheme fills.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.server.PlatformServer;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ThemeLoader;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountDbHelper;
import com.xy.common.xysdk.widget.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * AccountStore and AccountDbHelper both open their database through this one application, so
     * the raw cursor query below sees what the store wrote.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accountStoreKeepsNamesEncryptedAndOverwritesByPhone() {
        AccountStore store = new AccountStore(app);
        store.saveAccount(new AccountEntry("13800000000", "secret1", 1000L, "7", "tok", "0"));
        // Second save with the same phone; the row count of 1 that follows shows saveAccount
        // replaces the earlier row rather than adding one.
        store.saveAccount(new AccountEntry("13800000000", "secret2", 2000L, "7", "tok2", "0"));
        Cursor cursor = new AccountDbHelper(app).getReadableDatabase().query("account", null, null, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The raw "name" column must differ from the plaintext while getAccounts returns
        // "secret2", so the store transforms the name on save and reverses it on read.
        assertNotEquals("secret2", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
        List<AccountEntry> accounts = store.getAccounts();
        assertEquals("secret2", accounts.get(0).getName());
        assertEquals("tok2", accounts.get(0).getToken());
        store.saveAccount(new AccountEntry("13800000000", "", 3000L, "7", "tok3", "1")); // no name: the stored one stays
        assertEquals("secret2", store.getAccounts().get(0).getName());
        // deleteAccount returns the number of rows removed, 1 here because repeated saves only
        // ever kept one row.
        assertEquals(1, store.deleteAccount("13800000000"));
        assertTrue(store.getAccounts().isEmpty());
    }

    @Test
    public void themeLoaderFillsTheThemeFromTheDefaultAsset() {
        // Clearing both fields first makes the assertions prove that loadTheme set them, not an
        // earlier test.
        XYTheme.mainColor = null;
        XYTheme.littledialogbackgroundColorHeight = 0;
        // A null second argument makes loadTheme read the default asset.
        ThemeLoader.loadTheme(app, null);
        assertTrue(XYTheme.mainColor.startsWith("#"));
        assertTrue(XYTheme.littledialogbackgroundColorHeight > 0);
    }

    @Test
    public void passwordStrengthLabels() {
        ThemeLoader.loadTheme(app, null);
        EditText password = new EditText(app);
        TextView label = new TextView(app);
        ViewStyleUtils.bindPasswordStrength(app, password, new View(app), new View(app), new View(app), label);
        // Digits only give the low label, letters with digits medium, and an added symbol high;
        // the label is read right after setText, so the binding updates it as the text changes.
        String[][] cases = {{"123456", "低"}, {"abc123", "中"}, {"abc12!", "高"}};
        for (String[] c : cases) {
            password.setText(c[0]);
            // The password is the assertion message, so a failure names the failing case.
            assertEquals(c[0], c[1], label.getText().toString());
        }
    }

    @Test
    public void textStyleColoursAnEditFieldsTextAndHint() {
        EditText field = new EditText(app);
        // Arguments are size 14, text colour, then hint colour; both colours are compared as the
        // ints Color.parseColor yields.
        ViewStyleUtils.setTextStyle(field, 14, "#112233", "#445566");
        assertEquals(Color.parseColor("#112233"), field.getCurrentTextColor());
        assertEquals(Color.parseColor("#445566"), field.getCurrentHintTextColor());
    }

    @Test
    public void encryptedRequestDecodesBackToItsParameters() throws Exception {
        // AESencryption returns a full GET URL: the base, then t= carrying the key, o= carrying
        // the URL-encoded ciphertext of the parameters, then etype=android.
        String url = StringUtils.AESencryption("&account=a&password=b", "https://h.example/sdkv2/account/login");
        assertTrue(url.startsWith("https://h.example/sdkv2/account/login?t="));
        assertTrue(url.endsWith("&etype=android"));
        // The key is the text between "?t=" and "&o="; it must be 16 characters.
        String key = url.substring(url.indexOf("?t=") + 3, url.indexOf("&o="));
        // The ciphertext travels as a query value, so it is URL-decoded before
        // PlatformServer.decrypt reads it.
        String o = URLDecoder.decode(url.substring(url.indexOf("&o=") + 3, url.indexOf("&etype=")), "UTF-8");
        assertEquals(16, key.length());
        assertEquals("&account=a&password=b", PlatformServer.decrypt(o, key));
        // Reverse direction: text encrypted by PlatformServer with the same key comes back
        // unchanged through AESdecrypt.
        assertEquals("{\"x\":1}", StringUtils.AESdecrypt(PlatformServer.encrypt("{\"x\":1}", key), key));
    }
}
