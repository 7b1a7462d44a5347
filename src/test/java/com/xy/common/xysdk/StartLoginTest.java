/*
 * Runs the start of a game against the server: init with its config and channel SDKs, the network
 * check, the settings, the agreement and notice dialogs, and the login screens that follow. A
 * plain Activity plays the game. startGame calls XYSdk.onCreate on it and answers its permission
 * request. After that the SDK opens screens from another thread, and next waits for each one and
 * sets it up. Each login ends in loggedIn, which checks the user handed to the game against the
 * token saved in the account store.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.ui.FloatBall;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.util.OaidStore;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Init, the start of the game (network, settings, agreement, notice) and the login screens. */
public class StartLoginTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the SDK saves accounts to; tests fill it before the start and read it afterwards.
     */
    private final AccountStore store = new AccountStore(app);
    /**
     * Filled through XYLoginCenter.callback, with one entry for each login delivered to the game.
     */
    private final List<XYUserInfo> users = new ArrayList<>();
    /**
     * Stays null in tests that never start a game, so stopGame skips them.
     */
    private Activity game;

    @After
    public void stopGame() {
        if (game != null) {
            XYSdk.onDestroy(game); // stops the report timer
        }
    }

    @Test
    public void initGetsTheConfigStartsTheChannelsAndStoresANewOaid() throws Exception {
        Field latch = XYSdk.class.getDeclaredField("downLatch"); // one init per process: a fresh one
        latch.setAccessible(true);
        latch.set(null, new CountDownLatch(1));
        // Emptied so the assertions below prove that init fetched and stored a new id.
        StringUtils.oaid = "";
        // The channel SDKs record every call in static lists; clearing them leaves only this
        // init's calls.
        AppLog.calls.clear();
        com.gism.sdk.c.calls.clear();
        BaiduAction.calls.clear();
        GDTAction.calls.clear();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            XYSdk.init(app, "1001", true);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler); // Bugly's would exit the JVM
        }
        assertEquals("100001", XYSdk.config.tappid);
        // AppLog records init as "init:" + app id + "," + channel, so "init:100001," means id
        // 100001 with an empty channel.
        assertTrue(AppLog.calls.contains("init:100001,"));
        assertTrue(com.gism.sdk.c.calls.contains("launchApp"));
        assertTrue(BaiduAction.calls.contains("init:300001"));
        assertTrue(GDTAction.calls.contains("init:500001"));
        assertFalse(StringUtils.oaid.isEmpty());
        // The id that init received is also what OaidStore returns, so the id was saved.
        assertEquals(StringUtils.oaid, OaidStore.getOaid(app));
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void offlineRetriesThenRefusingTheAgreementExits() throws Exception {
        // An account in the older preference list, used to check that it moves into the store at
        // start.
        XYAccount old = new XYAccount();
        old.account = "old1";
        old.password = "pw1";
        PreferenceUtils.setAccountList(app, new ArrayList<>(Collections.singletonList(old)));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        // With no active network, the SDK shows its offline dialog instead of fetching settings.
        network.setActiveNetworkInfo(null);
        XYLoginCenter.instance().initCountDownLatch = new CountDownLatch(1);
        startGame();
        Dialog offline = lastDialog();
        assertEquals("网络断开，请打开网络", dialogText(offline));
        click(offline, "xyyou_tv_cancel_dialog"); // 重连, still offline: asked again
        // Each retry while offline shows a new dialog instead of reusing the old one.
        assertNotSame(offline, lastDialog());
        network.setActiveNetworkInfo(online);
        // Cleared so the assertion below proves that the fetched settings set the theme again.
        XYTheme.mainColor = null;
        click(lastDialog(), "xyyou_tv_cancel_dialog");
        waitFor(() -> XYSdk.settings != null && XYLoginCenter.instance().initCountDownLatch.getCount() == 0);
        assertNotNull(XYTheme.mainColor); // the settings' theme
        assertTrue(dialogText(lastDialog()).contains("用户协议"));
        click(lastDialog(), "xyyou_tv_ok_dialog"); // 拒绝
        // Refusing finishes the game's activity and kills the process, which ShadowProcess
        // records.
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(PreferenceUtils.getAccountList(app).isEmpty());
        List<AccountEntry> saved = store.getAccounts(); // the old account moved; the one-key one is not added
        assertEquals(1, saved.size());
        // getName holds the second constructor argument, the password, so "pw1" shows the old
        // account was moved.
        assertEquals("pw1", saved.get(0).getName());
        assertEquals(1, server.accountNames().size());
    }

    @Test
    public void agreeingAndClosingTheNoticeAutoLogsInWithTheOneKeyAccount() throws Exception {
        XYLoginCenter.instance().initCountDownLatch = new CountDownLatch(1);
        startGame();
        waitFor(() -> XYSdk.settings != null && XYLoginCenter.instance().initCountDownLatch.getCount() == 0);
        click(lastDialog(), "xyyou_tv_cancel_dialog"); // 同意
        assertEquals(1, PreferenceUtils.getUserAgreem(app));
        // The notice dialog shows the text from the server's settings.
        assertEquals(server.settings.get("notice"), dialogText(lastDialog()));
        click(lastDialog(), "xyyou_tv_cancel_dialog"); // 关闭
        assertTrue(next() instanceof XYAutoLoginActivity);
        AccountEntry oneKey = store.getAccounts().get(0);
        // The one-key account is the first entry, and its getName equals the server's password for
        // it; getPhone holds the account name.
        assertEquals(server.password(oneKey.getPhone()), oneKey.getName());
        waitFor(() -> !server.reports.isEmpty());
        // Once the login completes, the first report the server receives has type "2".
        assertEquals("2", server.reports.get(0).get("type"));
    }

    @Test
    public void autoLoginWithAWrongPasswordOpensTheLoginScreenWhichLogsIn() throws Exception {
        server.addAccount("player1", "pw123456");
        // Saved with a password the server rejects.
        store.saveAccount(new AccountEntry("player1", "old", 1L, "", "", "0"));
        assertTrue(startToLogin() instanceof XYAutoLoginActivity);
        waitFor(() -> "账号或密码错误".equals(lastTip()));
        Activity login = next();
        assertTrue(login instanceof XYLoginThemeActivity);
        // The login screen opens already filled with the saved account.
        assertEquals("player1", this.<EditText>view(login, "xyyou_et_account_login").getText().toString());
        this.<EditText>view(login, "xyyou_et_password_login").setText("pw123456");
        view(login, "xyyou_bt_login").performClick();
        assertTrue(next() instanceof XYAutoLoginActivity);
        loggedIn("player1");
    }

    @Test
    public void autoLoginByPhoneWithTheSavedToken() throws Exception {
        AccountEntry entry = new AccountEntry("13800001111", "", 1L, "", "", "1");
        // An entry of type "1" is a phone entry, and it logs in with its saved token instead of a
        // password.
        entry.setAutoToken(server.addPhone("13800001111"));
        store.saveAccount(entry);
        Activity auto = startToLogin();
        // The phone number is masked: "13800001111" keeps its first three and last four digits,
        // giving "138****1111".
        assertEquals("亲爱的玩家 138****1111", this.<TextView>view(auto, "xy_tv_account_autologin").getText().toString());
        loggedIn("13800001111");
    }

    @Test
    public void aScreenClosedDuringItsRequestDismissesItsLoadingDialog() {
        server.addAccount("player1", "pw123456");
        store.saveAccount(new AccountEntry("player1", "pw123456", 1L, "", "", "0"));
        XYLoginCenter.instance().loadTheme(app, null);
        // While the reply waits on this lock, only the screen's own teardown can dismiss its
        // loading dialog.
        synchronized (server) { // the login reply waits
            ActivityController<XYAutoLoginActivity> auto = Robolectric.buildActivity(XYAutoLoginActivity.class).setup();
            Dialog loading = lastDialog();
            assertTrue(loading.isShowing());
            auto.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void loginScreenSendsACodeAndLogsInByPhone() throws Exception {
        XYLoginCenter.instance().autoLoginEnabled = false; // as after a login: xyLogin opens the login screen
        Activity login = startToLogin();
        view(login, "xyyou_bt_login").performClick();
        // Pressing login with an empty phone field only shows the tip.
        assertEquals("请输入手机号", lastTip());
        this.<EditText>view(login, "xyyou_et_account_login").setText("13900002222");
        view(login, "xyyou_tv_getcode_login").performClick();
        // The code is sent through the server, and the test reads it back from there to type it
        // in.
        waitFor(() -> server.smsCode("13900002222") != null);
        this.<EditText>view(login, "xyyou_et_password_login").setText(server.smsCode("13900002222"));
        view(login, "xyyou_bt_login").performClick();
        // The phone login reply arrives on another thread, and the next screen starts only after
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("1", store.getAccounts().get(0).getType());
        assertTrue(next() instanceof XYAutoLoginActivity);
        loggedIn("13900002222");
        assertTrue(server.paths.contains("/sdkv2/account/autoMobileLogin"));
    }

    @Test
    public void switchAccountScreenDeletesLogsInAndOpensTheLoginScreen() throws Exception {
        server.addAccount("alice", "pa");
        store.saveAccount(new AccountEntry("alice", "pa", 1L, "", "", "0"));
        store.saveAccount(new AccountEntry("bob", "pb", 2L, "", "", "0"));
        // The save times are 1, 2 and 3, and the list shows the newest first, so position 0 is the
        // entry saved at 3.
        store.saveAccount(new AccountEntry("carol", "pc", 3L, "", "", "0"));
        XYLoginCenter.instance().loadTheme(app, null); // the settings' theme, loaded at start
        StringUtils.isLoginShowWindow = false; // left by other tests' settings
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XYLoginCenter.callback = users::add;
        XYSdk.getFloatBall(game); // the ball's menu: 切换账号
        // A down event followed by an up event counts as a tap on the ball, which opens its menu.
        FloatBall.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        FloatBall.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Activity change = next();
        ListView list = view(change, "xyyou_lv_account_change");
        assertEquals("carol", list.getItemAtPosition(0));
        // A long press only asks for confirmation, so nothing is deleted yet.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(3, store.getAccounts().size());
        click(lastDialog(), "xyyou_tv_cancel_dialog"); // 删除
        assertEquals(2, store.getAccounts().size());
        // After the delete, the list holds the entries saved at 2 and 1, so position 1 is the
        // oldest one, the only one the server knows.
        shadowOf(list).performItemClick(1); // alice, the older one
        assertTrue(next() instanceof XYAutoLoginActivity);
        loggedIn("alice");
        Activity again = Robolectric.buildActivity(XYChangeAccountActivity.class).setup().get();
        // The other-account button opens the login screen instead of logging in.
        view(again, "xyyou_bt_other_change").performClick();
        assertEquals(XYLoginThemeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The game's activity after XYSdk.onCreate and the permission answer, its login listener set. */
    private void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XYLoginCenter.callback = users::add;
        XYSdk.onCreate(game);
        // onCreate first asks for permissions through the system screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Robolectric never answers the request, so an empty answer is delivered by hand to let
        // the start go on.
        XYSdk.onRequestPermissionsResult(game, XYSdk.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE, new String[0], new int[0]);
    }

    /** Starts the game with the agreement and notice off; returns the login screen the SDK opens. */
    private Activity startToLogin() throws Exception {
        // Turning both off sends the start straight to the login screen.
        server.settings.put("agreementSet", "0");
        server.settings.put("notice_show", "0");
        startGame();
        return next();
    }

    /** Sets up the screen the SDK started last (xyLogin opens it from another thread). */
    private Activity next() throws Exception {
        // The screen is started from another thread, so the test waits until Robolectric has
        // recorded the start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the next call sees the screen started
        // after this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the same intent, so its extras reach the screen.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The login reply, then XYAutoLoginActivity's 2 s delay: the game gets the user, saved with the new token. */
    private void loggedIn(String account) throws Exception {
        waitFor(() -> XYSdk.userInfo != null);
        // Runs the screen's delayed step, 2 s later, that hands the user to the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(account, users.get(0).account);
        // The entry saved for this account must hold the token just given to the game; get throws
        // if no entry matches.
        assertEquals(users.get(0).token, store.getAccounts().stream().filter(e -> e.getPhone().equals(account)).findFirst().get().getToken());
    }
}
