/*
 * Shared setup for the login tests. Before each test, config and settings are copied from the
 * server, the theme is loaded, and account u1 with p1 is registered on the server and saved on the
 * device. The login callback is pointed at the static user field. Subclasses call login with a
 * security status, wait with loggedIn, and follow the screens the SDK starts with next and open.
 * selectDialog and type help drive dialogs and code boxes.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Tests that log in the server's account u1 (saved on the device) through XYAutoLoginActivity. */
public abstract class LoginBase extends SdkTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so the callback lambda and the static loggedIn share it; login resets it to null.
     */
    static XYUserInfo user;

    @Before
    public void account() {
        Gson gson = new Gson();
        // Gson round trips give the SDK typed copies, separate from the server's own objects.
        XYSdk.config = gson.fromJson(gson.toJson(server.config), XY2Config.class);
        XYSdk.settings = gson.fromJson(gson.toJson(server.settings), XY2Settings.class);
        XYLoginCenter.instance().loadTheme(app, null);
        server.addAccount("u1", "p1");
        // Saved with the same credentials so XYAutoLoginActivity finds u1 on the device.
        new AccountStore(app).saveAccount(new AccountEntry("u1", "p1", 1L, "", "", "0"));
        XYLoginCenter.callback = u -> user = u;
    }

    /** The account-status statics these flows fill; SdkTest does not reset them. */
    @After
    public void clearAccountStatus() {
        // The chained assignment sets all five fields to the empty string.
        StringUtils.bindPhone = StringUtils.isbang = StringUtils.islogin = StringUtils.realname = StringUtils.realcard = "";
    }

    /** Auto login of u1 with the given security status. */
    void login(String status) {
        // The status is set before the screen starts, so the login that follows sees it.
        server.setSecurity("u1", status);
        user = null;
        // Cleared so that next() only returns screens started by this login.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.setupActivity(XYAutoLoginActivity.class);
    }

    /** Runs the main looper (with time passing) until the login completes. */
    static void loggedIn() throws Exception {
        waitFor(() -> {
            // The looper idles inside the wait, so the work posted after the server's reply runs
            // and the callback can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return user != null;
        });
    }

    /** The next started activity, checked to be of class c. */
    Intent next(Class<?> c) throws Exception {
        // A one-element array lets the lambda store the intent it found.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        // A null class skips the check and returns whatever was started.
        if (c != null) {
            assertEquals(c.getName(), i[0].getComponent().getClassName());
        }
        return i[0];
    }

    <T extends Activity> T open(Class<T> c) throws Exception {
        // Built from the intent the SDK started, so its extras reach the new activity.
        return Robolectric.buildActivity(c, next(c)).setup().get();
    }

    /** Waits for an SDK select dialog (xyyou_dialog_select) to show. */
    static void selectDialog() throws Exception {
        // Both conditions must hold: the latest dialog is showing and carries that layout's
        // content view, which tells it apart from other dialogs.
        waitFor(() -> lastDialog().isShowing() && lastDialog().findViewById(id("xyyou_tv_content_dialog")) != null);
    }

    /** Types a code into an XY_CodeView, one digit per box. */
    static void type(Activity a, String idName, String code) {
        ViewGroup boxes = view(a, idName);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
