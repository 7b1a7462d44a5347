/*
 * Exercises XYSdk's lifecycle hooks on a plain Activity used as the game. The float ball appears
 * on resume only after login and with ball_show "1". Its menu opens each SDK screen, it snaps to
 * the right edge on pause, and on destroy it is removed along with the timer, the loop message and
 * the receiver. Other tests cover overlay-permission routing, the update check against the
 * server's version, and the login window text. Server settings are copied through Gson, so a test
 * can change them without touching the server.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.FloatBall;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYGiftActivity;
import com.xy.common.xysdk.ui.XYIsBindPhoneActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.util.DimenUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.floatingitem.FloatBallState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LifecycleTest extends SdkTest {
    /**
     * JUnit creates one instance per test method, so every test gets its own activity.
     */
    private final Activity game = Robolectric.setupActivity(Activity.class);

    @Before
    public void loadTheme() {
        // Binds XYLoginCenter to this test's activity before each test.
        XYLoginCenter.instance().init(game);
    }

    /**
     * idleFor advances the main looper's clock as well as running due messages, so posts delayed
     * within the span execute.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // to the ball.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private XY2Settings serverSettings() {
        // A Gson round trip turns the server's settings into a typed XY2Settings that is a
        // separate object.
        return new Gson().fromJson(new Gson().toJson(server.settings), XY2Settings.class);
    }

    @Test
    public void floatBallFollowsLoginMenuDragAndDestroy() throws Exception {
        // Granted beforehand so that onCreate need not ask for it before fetching settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        XYSdk.onCreate(game);
        waitFor(() -> XYSdk.settings != null);
        XYSdk.onResume(game);
        idle(500);
        assertNull("not before login", FloatBall.getView());
        // Login is marked only through the static flag; with ball_show "0" the ball still stays
        // hidden, and only "1" attaches it.
        StringUtils.isLogined = true;
        XYSdk.settings.ball_show = "0";
        XYSdk.onResume(game);
        idle(500);
        assertNull(FloatBall.getView());
        XYSdk.settings.ball_show = "1";
        XYSdk.onResume(game);
        idle(500);
        assertTrue(FloatBall.getView().isAttachedToWindow());

        StringUtils.bindPhone = "13800001234";
        // Menu items in order 0 to 4; each pass taps the ball to open the menu dialog, clicks item
        // i, and expects screens[i] to be started.
        Class<?>[] screens = {XYGiftActivity.class, XYIsBindPhoneActivity.class, XYRealNameActivity.class,
                XYServiceActivity.class, XYChangeAccountActivity.class};
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < screens.length; i++) {
            // Down and up at the same point count as a tap, not a drag.
            touch(FloatBall.getView(), MotionEvent.ACTION_DOWN, 300, 120);
            touch(FloatBall.getView(), MotionEvent.ACTION_UP, 300, 120);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            started.add(shadowOf(game).getNextStartedActivity());
            assertEquals(screens[i].getName(), started.get(i).getComponent().getClassName());
        }
        // The bind-phone screen receives the stored phone as an extra.
        assertEquals("13800001234", started.get(1).getStringExtra("bindPhone"));
        // The last item, change account, has set isFromManger, cleared isLogined and removed the
        // ball.
        assertTrue(StringUtils.isFromManger);
        assertFalse("switching account logs out", StringUtils.isLogined);
        assertNull(FloatBall.getView());

        // The ball is created again because the account switch removed it.
        XYSdk.getFloatBall(game);
        FloatBall.BallView ball = FloatBall.getView();
        touch(ball, MotionEvent.ACTION_DOWN, 300, 120);
        // Drags the ball 200 px left and 100 px down.
        touch(ball, MotionEvent.ACTION_MOVE, 100, 220);
        touch(ball, MotionEvent.ACTION_UP, 100, 220);
        int y = ball.getViewY();
        XYSdk.onPause(game);
        // On pause the ball snaps to the right edge. For example, on a 1080 px wide screen at
        // density 1, leftMargin becomes 1080 − 50 = 1030 and the ball also drops 25 dp below where
        // it was dragged.
        assertEquals(FloatBallState.getScreenWidth(game) - DimenUtils.dpToPx(game, 50f), ((FrameLayout.LayoutParams) ball.getLayoutParams()).leftMargin);
        assertEquals(y + DimenUtils.dpToPx(game, 25f), ball.getViewY());

        // The private statics are read by reflection so the test can check what onDestroy
        // releases.
        Timer timer = ReflectionHelpers.getStaticField(XYSdk.class, "timer");
        Handler loop = ReflectionHelpers.getStaticField(XYSdk.class, "sHandler");
        Intent control = new Intent("activity_control");
        // Before destroy, a what=0 message is pending and an "activity_control" receiver is
        // registered.
        assertTrue(loop.hasMessages(0));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(control).isEmpty());
        XYSdk.onDestroy(game);
        assertFalse(ball.isAttachedToWindow());
        assertNull(FloatBall.getView());
        // java.util.Timer throws IllegalStateException when scheduling on a cancelled timer, which
        // proves onDestroy cancelled it.
        assertThrows("report timer cancelled", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
        assertFalse("5-minute loop stopped", loop.hasMessages(0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(control).isEmpty());
    }

    @Test
    public void overlayPermissionAndMeizuSettings() {
        // Without overlay permission the request opens the overlay settings for a result with code
        // 272; hasPermissionOnActivityResult then follows canDrawOverlays.
        XYSdk.requestAlertWindowPermission(game);
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(272, request.requestCode);
        assertFalse(XYSdk.hasPermissionOnActivityResult(game));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(XYSdk.hasPermissionOnActivityResult(game));

        ShadowSettings.setCanDrawOverlays(false);
        // With the manufacturer "meizu", getFloatBallPermsion opens the app-details settings
        // instead, with request code 400.
        ShadowBuild.setManufacturer("meizu");
        XYSdk.getFloatBallPermsion(game);
        request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, request.intent.getAction());
        assertEquals(400, request.requestCode);
        // Once settings exist, onResume shows a dialog whose text contains the user-agreement
        // phrase.
        XYSdk.settings = serverSettings();
        XYSdk.onResume(game);
        assertTrue(dialogText(lastDialog()).contains("用户协议"));
        // Cleared by reflection so that a prompt left pending here does not show in a later test.
        ReflectionHelpers.setStaticField(XYSdk.class, "pendingPermissionPrompt", false);
    }

    @Test
    public void checkUpdateOffersTheDownloadOrTellsNoneIsNewer() throws Exception {
        List<Boolean> told = new ArrayList<>();
        // The callback list records each result: true when an update is offered, false when none
        // is newer.
        XYSdk.setUpateCallBack(told::add);
        XYSdk.checkUpdate(game, "更新");
        waitFor(() -> told.size() == 1);
        assertTrue(told.get(0));
        // Accepting downloads the package; the install intent's file must hold exactly the bytes
        // the server served as game.apk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(Arrays.equals(server.downloads.get("game.apk"),
                Files.readAllBytes(new File(install.getData().getPath()).toPath())));

        // With the server's version code at 0, the second check finds nothing newer, reports false
        // and shows the "latest version" tip.
        server.updateVersionCode = 0;
        XYSdk.checkUpdate(game, "更新");
        waitFor(() -> told.size() == 2);
        assertFalse(told.get(1));
        assertEquals("已是最新版本", lastTip());
    }

    @Test
    public void loginShowsTheWindowText() {
        // The game activity and settings are set, and initShowWindow is called, before
        // completeLogin; the dialog it leaves must show the server's "window" text.
        StringUtils.gameActivity = game;
        XYSdk.settings = serverSettings();
        XYSdk.initShowWindow();
        XYUserInfo user = new XYUserInfo();
        user.id = "1";
        user.token = "t";
        XYSdk.userInfo = user;
        XYLoginCenter.instance().completeLogin(game, user);
        assertEquals(server.settings.get("window"), dialogText(lastDialog()));
    }
}
