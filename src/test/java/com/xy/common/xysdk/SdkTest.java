/*
 * Gives every Robolectric test a freshly started PlatformServer and resets the SDK's static login,
 * settings and window flags before each test, then stops the server afterwards. The helpers let
 * tests wait for replies that arrive off the main thread, read the latest tip or dialog, and find
 * views by resource name. waitFor ties these together: it keeps draining the main looper, so work
 * posted from other threads runs before each check.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.server.PlatformServer;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Base of the tests: a fresh platform server stand-in and reset SDK statics for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Replaced in every startServer and stopped in stopServer, so no test sees another test's
     * server state.
     */
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
        // These fields are static, so without this reset the values left by an earlier test in the
        // same run would carry over.
        XYSdk.userInfo = null;
        XYSdk.settings = null;
        XYSdk.config = null;
        XYLoginCenter.callback = null;
        XYLoginCenter.instance().autoLoginEnabled = true;
        // A latch with count zero makes await return at once, so init counts as finished unless a
        // test installs a count-1 latch.
        XYLoginCenter.instance().initCountDownLatch = new CountDownLatch(0);
        StringUtils.isLogined = false;
        StringUtils.loginCallBack = null;
        StringUtils.loginType = 0;
        StringUtils.init();
        StringUtils.isLoginShowWindow = StringUtils.isPayShowWindow = StringUtils.isFloatBallShowWindow = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (server replies arrive on OkHttp threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is measured from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, including callbacks posted from
            // background threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // This is checked after the condition, so a condition that turns true right at the
            // deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The text of the latest tip (ToastHelper shows its tips as toasts). */
    protected static String lastTip() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown or the toast has no custom view.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView tip = toast.getView().findViewById(id("tv_tip_dialog"));
        // A tip comes in one of two layouts, so a second view id is tried when the first is
        // absent.
        if (tip == null) {
            tip = toast.getView().findViewById(id("xyyou_tv_tip_toast"));
        }
        return tip == null ? null : tip.getText().toString();
    }

    /** The latest SDK select dialog (xyyou_dialog_select), or null. */
    protected static Dialog lastDialog() {
        // ShadowDialog keeps the latest dialog of any type, so a CaptchaDialog also comes back
        // here.
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog) {
        // Throws if the dialog has no view with this id.
        return ((TextView) dialog.findViewById(id("xyyou_tv_content_dialog"))).getText().toString();
    }

    protected static void click(Dialog dialog, String idName) {
        dialog.findViewById(id(idName)).performClick();
    }

    protected static int id(String name) {
        // Finds the id by its resource name, so tests name views as the layouts do.
        return ResourceUtils.getResId(RuntimeEnvironment.getApplication(), "id", name);
    }

    protected static <T extends View> T view(Activity activity, String name) {
        // The cast to T is unchecked, so a wrong view type fails only where the caller uses it.
        return activity.findViewById(id(name));
    }
}
