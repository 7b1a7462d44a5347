/*
 * Covers what the SDK reports outward. exit finishes the activity, kills the process and notifies
 * one channel. The play-time check after login ends the game only for a minor. The channel helpers
 * record nothing until initialised, then log registration, payment, role and lifecycle events.
 * Tips, toasts, debug logging and the rounded-corner transform are checked as well. initSdk,
 * autoLogin and verify chain a full init, login and real-name verification against the test
 * server, and the channel classes expose static calls lists of strings for the assertions.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.action.BaiduAction;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bytedance.applog.AppLog;
import com.google.gson.Gson;
import com.qq.gdt.action.GDTAction;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.util.BaiduSdk;
import com.xy.common.xysdk.util.GdtHelper;
import com.xy.common.xysdk.util.KuaishouSdk;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.common.xysdk.util.ToutiaoSdk;
import com.xy.common.xysdk.util.UcSdk;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.widget.RoundedBitmapTransform;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.xy.logging.LogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class ReportsTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity game = Robolectric.setupActivity(Activity.class);

    /** XYSdk.init as the game's Application calls it (config preset: init waits for sdkConfig only once per JVM). */
    private void initSdk() {
        // setGDT receives the app id and name from this same config before init runs.
        XYSdk.config = new Gson().fromJson(new Gson().toJson(server.config), XY2Config.class);
        XYPayCenter.instance().setGDT(XYSdk.config.gdtappid, XYSdk.config.gdtappname);
        XYSdk.init(app, "1", false);
    }

    /** The SDK's auto login of the newest saved account; returns once the login completed. */
    private void autoLogin() throws Exception {
        Robolectric.setupActivity(XYAutoLoginActivity.class);
        // userInfo being set marks the login reply; two more seconds let the follow-up posts
        // finish before isLogined is checked.
        waitFor(() -> XYSdk.userInfo != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(StringUtils.isLogined);
    }

    /** Real-name verification from the float ball's menu entry. */
    private void verify(String idNumber) throws Exception {
        StringUtils.isFromManger = true;
        Activity screen = Robolectric.setupActivity(XYRealNameActivity.class);
        ((EditText) view(screen, "et_name")).setText("张三");
        ((EditText) view(screen, "et_card")).setText(idNumber);
        view(screen, "bt_ok").performClick();
        // The screen finishes itself once the verification is accepted.
        waitFor(screen::isFinishing);
    }

    @Test
    public void exitFinishesKillsAndTellsUc() {
        initSdk();
        // Cleared so only the calls made by exit are counted.
        com.gism.sdk.c.calls.clear();
        XYSdk.exit(game);
        assertTrue(game.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Arrays.asList("exitApp"), com.gism.sdk.c.calls);
    }

    @Test
    public void playTimeLoopStopsAMinorPastTheLimitOnly() throws Exception {
        XYLoginCenter.instance().init(game);
        StringUtils.gameActivity = game;
        server.addAccount("player1", "pw123456");
        new AccountStore(app).saveAccount(new AccountEntry("player1", "pw123456", 1L, "", "", "0"));
        autoLogin();
        // The two ID numbers differ in their birth-date digits, 19900101 and 20150101: the first
        // gives an adult, the second a minor.
        verify("110101199001011234");
        // Dialog count before the check, so the test can show that the adult check adds none.
        int shown = ShadowDialog.getShownDialogs().size();
        XYLoginCenter.instance().checkPlayTime(game);
        // Waits until the play-time request has reached the server before verifying again as a
        // minor.
        waitFor(() -> server.paths.contains("/sdkv2/profile/playTime"));
        verify("110101201501011234");
        assertEquals("an adult gets nothing", shown, ShadowDialog.getShownDialogs().size());
        XYLoginCenter.instance().checkPlayTime(game);
        // The second check, now for a minor, shows the limit dialog; closing it finishes the game.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        assertEquals("根据防沉迷规定，未成年人的游戏时间受到限制。", dialogText(lastDialog()));
        click(lastDialog(), "xyyou_tv_cancel_dialog");
        assertTrue(game.isFinishing());
    }

    @Test
    public void channelsGetTheRegistrationAndReportsOnlyOnceInitialised() throws Exception {
        for (Class<?> c : new Class<?>[]{UcSdk.class, KuaishouSdk.class, ToutiaoSdk.class, BaiduSdk.class, GdtHelper.class}) {
            // The private flags are reset by reflection because an earlier test in the same JVM
            // may have initialised these helpers.
            ReflectionHelpers.setStaticField(c, "initialized", false);
        }
        List<List<String>> calls = Arrays.asList(AppLog.calls, com.kwai.monitor.f.c.calls, com.gism.sdk.c.calls,
                BaiduAction.calls, GDTAction.calls);
        // Emptied so only this test's calls are counted.
        calls.forEach(List::clear);
        Runnable reports = () -> {
            UcSdk.reportPayment("6.00");
            UcSdk.createRole("r1");
            KuaishouSdk.reportPayment();
            ToutiaoSdk.reportPayment();
            BaiduSdk.reportPayment("6.00");
            XYSdk.onResume(game);
            XYSdk.onPause(game);
        };
        reports.run();
        // Before init, none of the five lists records anything.
        assertEquals("[[], [], [], [], []]", calls.toString());

        initSdk();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        XYSdk.onCreate(game);
        // onCreate saves the one-key account on the device; logging it in then fires the
        // registration events checked below.
        waitFor(() -> !new AccountStore(app).getAccounts().isEmpty()); // the one-key account
        autoLogin();
        assertTrue(AppLog.calls.contains("onEventRegister:wechat,true"));
        assertTrue(com.kwai.monitor.f.c.calls.contains("register"));
        assertTrue(com.gism.sdk.c.calls.contains("register:true,mobile"));
        assertTrue(BaiduAction.calls.contains("logAction:REGISTER"));
        reports.run();
        // The second run of the reports, after init, now reaches every channel; for example "6.00"
        // is recorded as 6.0 in the pay entry.
        assertTrue(com.gism.sdk.c.calls.containsAll(Arrays.asList("pay:true,6.0", "custom:createRole,uid=r1")));
        assertTrue(com.kwai.monitor.f.c.calls.containsAll(Arrays.asList("pay:1.0", "resume", "pause")));
        assertTrue(AppLog.calls.contains("onEventPurchase:支付宝,人民币,1,true"));
        assertTrue(BaiduAction.calls.contains("logAction:PURCHASE:{\"purchase_money\":\"6.00\"}"));
        assertTrue(GDTAction.calls.contains("logAction:RESUME"));
        // Releases what onCreate started, so later tests begin without it.
        XYSdk.onDestroy(game);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tipsToastsLogsAndRoundedCorners() throws Exception {
        String[] icons = {"xyyou2_exclamation_point.png", "xyyou2_error.png", "xyyou2_correct.png"};
        for (int i = 0; i < 3; i++) {
            // Icon types 1 to 3 map to the exclamation, error and correct images in that order,
            // compared pixel for pixel with the asset bitmaps.
            ToastHelper.showTipWithIcon(game, "tip" + (i + 1), i + 1);
            assertEquals("tip" + (i + 1), lastTip());
            ImageView icon = ShadowToast.getLatestToast().getView().findViewById(id("img_tip_dialog"));
            assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(ImageAssets.getBitmap(game, icons[i])));
        }
        XYUserInfo user = new XYUserInfo();
        user.uname = "player1";
        // notifyLoginSuccess tips the user name followed by the welcome text.
        XYLoginCenter.instance().notifyLoginSuccess(game, user);
        assertEquals("player1，欢迎登录！", lastTip());
        ToastUtils.show(game, "网络异常");
        assertEquals("网络异常", ((TextView) ShadowToast.getLatestToast().getView().findViewById(id("tv_content"))).getText());
        // Both toast helpers inflate a view with tv_content, so their text is read the same way.
        com.xy.logging.ToastUtils.showToast(game, "已复制");
        assertEquals("已复制", ((TextView) ShadowToast.getLatestToast().getView().findViewById(id("tv_content"))).getText());

        // error is silent while debugEnabled is false, so exactly one of the two lines reaches the
        // log; the flag is reset so later tests stay quiet.
        LogUtils.error("silent");
        LogUtils.debugEnabled = true;
        LogUtils.error("heard");
        LogUtils.debugEnabled = false;
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("silent") || l.msg.equals("heard")).count());

        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // A local subclass reaches the protected transform; BitmapPoolAdapter hands out new
        // bitmaps, and the output keeps the source's 40 by 30 size despite the 100 by 100 target.
        class Round extends RoundedBitmapTransform {
            Round(int dp) {
                super(game, dp);
            }

            Bitmap apply(Bitmap b) {
                return transform(new BitmapPoolAdapter(), b, 100, 100);
            }
        }
        Round eight = new Round(8);
        Round square = new Round(0); // made after: eight keeps its own radius
        Bitmap round = eight.apply(source);
        assertEquals(40, round.getWidth());
        assertEquals(30, round.getHeight());
        // With radius 8 the corner pixel becomes transparent and the centre stays red; radius 0
        // keeps the corner red.
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
        assertEquals(Color.RED, round.getPixel(20, 15));
        assertEquals(Color.RED, square.apply(source).getPixel(0, 0));
        // Each transform writes its radius into its disk cache key, so the two digests must
        // differ.
        MessageDigest eightKey = MessageDigest.getInstance("SHA-256");
        MessageDigest squareKey = MessageDigest.getInstance("SHA-256");
        eight.updateDiskCacheKey(eightKey);
        square.updateDiskCacheKey(squareKey);
        assertFalse(Arrays.equals(eightKey.digest(), squareKey.digest())); // cached apart
    }
}
