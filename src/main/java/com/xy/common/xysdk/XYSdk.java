/*
 * Static entry point the host game calls from its Application and main Activity lifecycle. init
 * loads or fetches a device identifier, records app ids, counts started activities to keep a
 * foreground/background flag, and blocks until a background sdkConfig request fills config, which
 * then decides which helper SDKs start. onCreate and the permission callback lead to
 * startLoginFlow, which checks the network, fetches settings, starts the one-minute reporting
 * timer and the five-minute play-time handler, and moves stored accounts into AccountStore.
 * onResume, onPause and onDestroy keep the float ball, the timer, handler messages and
 * per-activity receivers in step. All shared state is held in static fields.
 */
package com.xy.common.xysdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.JLibrary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.logging.LogUtils;
import com.xy.common.xysdk.callback.UpdateCallback;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.ActivityControlReceiver;
import com.xy.common.xysdk.ui.FloatBall;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.update.UpdateChecker;
import com.xy.common.xysdk.util.AppInfo;
import com.xy.common.xysdk.util.BaiduSdk;
import com.xy.common.xysdk.util.DeviceUtils;
import com.xy.common.xysdk.util.DimenUtils;
import com.xy.common.xysdk.util.GdtHelper;
import com.xy.common.xysdk.util.KuaishouSdk;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.OaidFetcher;
import com.xy.common.xysdk.util.OaidStore;
import com.xy.common.xysdk.util.PackageUtils;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.common.xysdk.util.ToutiaoSdk;
import com.xy.common.xysdk.util.UcSdk;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.ys.floatingitem.FloatBallState;
import com.ys.floatingitem.FloatPermission;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XYSdk {
    public static XY2Settings settings;
    public static XY2Config config;
    public static XYUserInfo userInfo;
    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 272;
    public static String gameId;
    public static String gameType;
    /**
     * Holds "1" while no activity of the app is started and "0" otherwise; the lifecycle callbacks
     * registered in init set it, and each timer tick sends it.
     */
    private static String backgroundFlag = "0";
    private static boolean isShow = false;
    private static Timer timer;
    public static final int FLAG_SCANQCODE = 20109;
    /**
     * Receivers registered in onCreate, keyed by Activity.toString() so onDestroy can find and
     * unregister the one for the same activity.
     */
    private static final Map<String, BroadcastReceiver> activityReceivers = new HashMap<>();
    /**
     * Set by onResume and cleared by startLoginFlow after it starts the play-time loop.
     */
    private static boolean isLogin = false;
    /**
     * Created once, with the application context, in startLoginFlow; its single repeating message
     * 0 drives the play-time check.
     */
    private static LoginHandler sHandler = null;


    public static boolean isPCLogin = false;
    public static boolean isOtherLogin = false;
    public static boolean isFirstOtherLogin = true;
    /**
     * Number of activities between onStart and onStop; moving it between 0 and 1 flips
     * backgroundFlag.
     */
    private static int startedActivities = 0;
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x1001;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x1002;
    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 0x1006;
    /**
     * One-shot latch: init waits on it, and sdkConfig counts it down; later countDown calls on the
     * spent latch do nothing.
     */
    private static CountDownLatch downLatch = new CountDownLatch(1);

    /**
     * Keeps the callback on the XYPayCenter singleton, where the payment and update code reads it.
     */
    public static void setUpateCallBack(UpdateCallback callBack) {
        XYPayCenter.instance().xyUpdateCallback = callBack;
    }

    /**
     * 初始化
     *
     * @param application 游戏的Application实例
     * @param gameId      在游戏平台注册的游戏ID
     * @param debug       Bugly初始化的boolean参数
     */
    public static void init(Application application, String gameId, Boolean debug) {


        try {
            // A stored identifier is reused; the fetcher runs only when none is stored and the API
            // level is 28 or higher, and its callback saves the result for later launches.
            StringUtils.oaid = OaidStore.getOaid(application.getApplicationContext());
            if(TextUtils.isEmpty(StringUtils.oaid) && Build.VERSION.SDK_INT >= 28)
            {
                JLibrary.InitEntry(application);
                OaidFetcher oaidFetcher = new OaidFetcher(new OaidFetcher.OaidCallback() {
                    @Override
                    public void onOaidReceived(String s) {
                        StringUtils.oaid = s;
                        LogUtil.log("===oaid" + s);
                        OaidStore.saveOaid(application, s);
                    }
                });
                oaidFetcher.fetch(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills gameId, gameType (empty here) and the app ids before the config request below
        // reads StringUtils.appid and aid.
        init(application, gameId, "");
        Soul.bonfire(false);
        if (debug) {
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
            CrashReport.setAppChannel(application, StringUtils.appid + "-" + StringUtils.aid);
            CrashReport.setAppPackage(application, application.getPackageName());
            CrashReport.setAppVersion(application, "" + DeviceUtils.getVersionCode(application));
        }
        // The stopped/started count gives the app-wide foreground state: with two activities,
        // stopping one leaves the count at 1 and the flag stays "0"; only stopping the last sets
        // "1".
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities == 0) {
                    backgroundFlag = "0";
                }
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities == 0) {
                    backgroundFlag = "1";
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        // The config request is synchronous, so it runs on its own thread; Android rejects network
        // calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sdkConfig(application);
            }
        }).start();

        try {
            // Blocks the caller until sdkConfig finishes or fails, because its finally block
            // always counts the latch down.
            downLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // config stays null when the request failed, and then none of the helper SDKs below start;
        // each one also needs both of its own fields present.
        if (config != null) {
            if (isGDT()) {
                GdtHelper.init(application, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec);
            }
            if (config.isTappid() && config.isTappname()) {
                ToutiaoSdk.init(application, config.tappid, StringUtils.appid + StringUtils.aid);
            }
            if (config.isUCAppid() && config.isUCAppname()) {
                UcSdk.init(application, config.ucappid, config.ucappname);
                UcSdk.launchApp();
            }

            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                LogUtils.error("上报百度 init");
                // Long.parseLong throws NumberFormatException if baiduappid is not a decimal
                // number, and init does not catch it.
                BaiduSdk.init(application, Long.valueOf(Long.parseLong(config.baiduappid)), config.baiduappname);
            }
        }

    }

    /**
     * 初始化
     *
     * @param application 游戏的Application实例
     * @param gameId      在游戏平台注册的游戏ID
     * @param gameType    游戏类型
     */
    public static void init(Application application, String gameId, String gameType) {
        XYSdk.gameId = gameId;
        XYSdk.gameType = gameType;

        // A NameNotFoundException is only printed, so the StringUtils fields set before the
        // failure keep their new values and the rest keep their old ones.
        try {
            StringUtils.appVersionName = DeviceUtils.getVersionName(application);
            StringUtils.appid = AppInfo.getAppId(application);
            StringUtils.aid = AppInfo.getAid(application);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppInfo.init(application);
    }


    public static void exit(Activity activity) {
        DeviceUtils.exitApp(activity);
    }

    /**
     * 初始化游戏，会在游戏的 MainActivity onCreate 里调用，默认会在init后调用。
     * 会发出REQUEST_READ_PHONE_STATE权限获取请求，通过权限检测后会自动进入登录界面。
     *
     * @param act MainActivity的实例
     */
    public static void onCreate(Activity act) {
        // Kept in StringUtils so other code can reach the game activity.
        StringUtils.gameActivity = act;

        if (Build.VERSION.SDK_INT >= 23) {
            int permission = act.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // With the permission missing, the login flow waits until onRequestPermissionsResult,
            // which starts it for this request code whether or not the user granted it.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                act.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                startLoginFlow(act);
            }
        } else {
            startLoginFlow(act);
        }

        GdtHelper.onCreate(act);

        ActivityControlReceiver receiver = new ActivityControlReceiver(act);

        // From API 33 (TIRAMISU) a runtime receiver must state whether it is exported; here it is
        // not, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(receiver, new IntentFilter("activity_control"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(receiver, new IntentFilter("activity_control"));
        }

        activityReceivers.put(act.toString(), receiver);
    }


    /**
     * Runs once the phone-state permission step is over; needs config, settings and the network
     * checks in the order below.
     */
    private static void startLoginFlow(Activity act) {
        if (config != null) {
            if (config.isKappid() && config.isKappname()) {
                KuaishouSdk.init(act, config.kappid, config.kappname);
            }
            if (config != null && config.isBaiduAppid() && config.isBaiduAppname()) {
                BaiduAction.setPrivacyStatus(1);
            }
        }
        XYLoginCenter.instance().init(act);
        ensureNetwork(act);
        timer(act);

        // Created only once, so later calls reuse the handler bound to the first application
        // context.
        if (sHandler == null) {
            sHandler = new LoginHandler(act.getApplicationContext());
        }
        // Starts the play-time loop when onResume ran earlier, for example before the permission
        // dialog closed; hasMessages keeps a second loop from starting.
        if (isLogin && !sHandler.hasMessages(0)) {
            sHandler.sendEmptyMessage(0);
            isLogin = false;
        }

        // Moves accounts from the old preference list into AccountStore, then empties the list so
        // the move happens only once.
        ArrayList<XYAccount> accountList = PreferenceUtils.getAccountList(act);
        if (accountList != null && accountList.size() > 0) {
            for (XYAccount account : accountList) {
                new AccountStore(act).saveAccount(new AccountEntry(account.account, account.password, System.currentTimeMillis(), "", "", "0"));
            }
        }
        PreferenceUtils.setAccountList(act, new ArrayList<>());

        //一键登录
        Soul.loopGet(StringUtils.AESencryption(act, new StringBuilder().append("&isonekeyusername=1"), "https://api.gamesdk.example/sdkv2/account/getRegAccount"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                                                           }
                        , act) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> result = response.body();
                        // The encrypted result is used only when the response reports success; its
                        // data and key fields go to AESdecrypt.
                        if (response.body().isSuccess()) {
                            String json = StringUtils.AESdecrypt(result.result.data, result.result.key);
                            XY2BindPhone oneKeyAccount = new Gson().fromJson(json, XY2BindPhone.class);
                            // An answer with an empty username or password is ignored; otherwise
                            // the pair is kept in StringUtils and saved as an account only when
                            // AccountStore holds none, so existing accounts are never joined by
                            // it.
                            if (TextUtils.isEmpty(oneKeyAccount.onekeyusername) || TextUtils.isEmpty(oneKeyAccount.onekeypassword)) {
                            } else {
                                StringUtils.onekeyusername = oneKeyAccount.onekeyusername;
                                StringUtils.onekeypassword = oneKeyAccount.onekeypassword;
                                List<AccountEntry> accounts = new AccountStore(act).getAccounts();
                                if (accounts == null || accounts.size() <= 0) {
                                    new AccountStore(act).saveAccount(new AccountEntry(oneKeyAccount.onekeyusername, oneKeyAccount.onekeypassword, System.currentTimeMillis(), "", "", "0"));
                                }
                            }
                        }
                        // Counted down in both onSuccess and onError, so code waiting on
                        // initCountDownLatch is released whatever the request returns.
                        XYLoginCenter.instance().initCountDownLatch.countDown();
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                        XYLoginCenter.instance().initCountDownLatch.countDown();
                    }
                });
    }


    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.log("onRequestPermissionsResult");

        // The grant result is not checked here, so a denied permission still starts the login
        // flow.
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            startLoginFlow(act);
        }
        if (isGDT() && 4353 == requestCode) {
            GdtHelper.onRequestPermissionsResult(act, requestCode, permissions, grantResults);
        }
        // Passed on for every request code when both fields are set in config.
        if (config != null && config.isBaiduAppid() && config.isBaiduAppname()) {
            LogUtil.log("baidu onRequestPermissionsResult");
            BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 网络检测, 若无网络，则创建窗口
     */
    private static void ensureNetwork(Activity activity) {
        // While offline the settings fetch and the config refresh do not start; they run only
        // after a later call finds the network up.
        if (!StringUtils.isNetworkConnected(activity)) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

            // show() comes before setContentView because an AlertDialog installs its own layout
            // when first shown, which would replace a content view set earlier.
            alertDialog.show();
            alertDialog.setCancelable(false);
            alertDialog.setContentView(ResourceUtils.getResId(activity, "layout", "xyyou_dialog_select"));
            TextView content = (TextView) alertDialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "xyyou_tv_content_dialog"));
            TextView confirm = (TextView) alertDialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "xyyou_tv_ok_dialog"));
            TextView cancel = (TextView) alertDialog.getWindow().findViewById(ResourceUtils.getResId(activity, "id", "xyyou_tv_cancel_dialog"));
            // The confirm view is labelled as exit and the cancel view as reconnect, so the click
            // handlers below follow those labels rather than the view ids.
            confirm.setText("退出");
            cancel.setText("重连");
            ViewStyleUtils.setTextStyle(cancel, XYTheme.buttonSize, XYTheme.buttonColor);
            cancel.setBackground(ViewStyleUtils.createSizedDrawable(activity, cancel, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
            content.setText("网络断开，请打开网络");
            // Reconnect closes the dialog and checks again, opening a new dialog if the network is
            // still down.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    ensureNetwork(activity);
                }
            });
            // Exit finishes the activity and ends the process with System.exit(0).
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    activity.finish();
                    System.exit(0);
                }
            });
        } else {
            // Runs sdkConfig again on a new thread so config is refreshed; init's latch is already
            // spent, so nothing waits for this second run.
            fetchSdkSettings(activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sdkConfig(activity.getApplication());
                }
            }).start();

        }
    }

    public static void onResume(Activity act) {
        KuaishouSdk.onResume(act);
        // Lets startLoginFlow start the play-time loop if sHandler does not exist yet.
        isLogin = true;
        if (sHandler != null && !sHandler.hasMessages(0)) {
            sHandler.sendEmptyMessage(0);
        }

        // new Handler() binds to the calling thread's looper, the main thread in onResume; the 500
        // ms delay then rebuilds the float ball when the user is logged in and ball_show is "1".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isLogined) {
                    try {
                        // If settings is still null, the exception is caught and printed, and no
                        // ball is shown.
                        if (settings.ball_show != null && TextUtils.equals(settings.ball_show, "1")) {
                            FloatBall.release();
                            FloatBall.create(act);
                            FloatBall.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, 500);
        // Set by getFloatBallPermsion and cleared here, so only the resume after the settings
        // screen goes to the agreement or notice path.
        if (pendingPermissionPrompt) {
            pendingPermissionPrompt = false;
            showUserArengt(act);
        }
        if (isGDT()) {
            GdtHelper.onResume(act);
        }
    }

    public static void onPause(Activity act) {
        KuaishouSdk.onPause(act);
        // Snaps the visible ball to the right edge 50 dp in from the screen width: on a 1080 px
        // wide screen at density 3, x = 1080 − 150 = 930.
        if (FloatBallState.isShowing && null != FloatBall.getView()) {
            if (FloatBallState.isDragging) {
                // A ball caught mid-drag is also moved 25 dp down from its current y.
                FloatBall.moveTo(act, FloatBallState.getScreenWidth(act) - DimenUtils.dpToPx(act, 50f), FloatBall.getView().getViewY() + DimenUtils.dpToPx(act, 25f));
            } else {
                // Without a drag, a position the user chose (customX) wins over the right edge; y
                // stays unchanged.
                if (FloatBallState.hasCustomX) {
                    FloatBall.moveTo(act, FloatBallState.customX, FloatBall.getView().getViewY());
                } else {

                    FloatBall.moveTo(act, FloatBallState.getScreenWidth(act) - DimenUtils.dpToPx(act, 50f), FloatBall.getView().getViewY());
                }
            }
        }
        // Cleared on every pause so a drag cut short by the pause does not carry over.
        FloatBallState.isDragging = false;
    }

    public static void onDestroy(Activity act) {
        // The timer is cancelled but not set to null; timer() cancels it again harmlessly before
        // making a new one.
        if (timer != null) {
            timer.cancel();
        }
        ToastUtils.dismissLoading();

        // Any exception, such as no receiver stored for this activity, is printed, so onDestroy
        // keeps going.
        try {
            String key = act.toString();
            act.unregisterReceiver(activityReceivers.get(key));
            activityReceivers.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the pending message stops the five-minute loop, because each message is what
        // schedules the next.
        if (sHandler != null) {
            sHandler.removeMessages(0);
        }
        XYLoginCenter.instance().onDestroy(act);
    }

    public static boolean hasPermissionOnActivityResult(Context context) {
        return FloatPermission.isGranted(context);
    }

    /* 申请显示悬浮窗权限 */
    public static void requestAlertWindowPermission(Activity act) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // getFloatBallPermsion may itself open an app-details screen and set
                // pendingPermissionPrompt before the overlay-permission screen below is opened.
                getFloatBallPermsion(act);
                // The screen's result comes back to the activity with request code
                // REQUEST_ALERT_WINDOW_PERMISSION; any exception instead shows a toast telling the
                // user where to turn the permission on.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + act.getPackageName()));
                act.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(act, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 手动查询更新
     */
    public static void checkUpdate(Activity act, String title) {
        // Uses gameId and gameType stored by init, so it needs init to have run first.
        new UpdateChecker(act, false).check(gameId, gameType);
    }

    public static void getFloatBall(Activity act) {
        FloatBall.release();
        FloatBall.create(act);
        FloatBall.show();
    }

    private static void sdkConfig(Application application) {
        // Query built from fields set earlier; with init this runs after the three-argument init,
        // so appid and aid are already filled.
        StringBuilder values = new StringBuilder();
        try {

            values.append("&bd_vid=" + StringUtils.bdVid);
            values.append("&design_id=" + StringUtils.desginId);
            values.append("&aid=" + StringUtils.aid);
            values.append("&appid=" + StringUtils.appid);
            values.append("&version=" + "13.24");
            values.append("&model=" + android.os.Build.MODEL);
            values.append("&package=" + PackageUtils.getPackageName(application));
            values.append("&packageVersion=" + PackageUtils.getPackageVersion(application));
            values.append("&gameid=" + gameId);
            values.append("&etype=android");
            values.append("&oaid=" + StringUtils.oaid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String req = StringUtils.AESencryption(values.toString(), "https://api.gamesdk.example/sdkv2/sdkinit/sdkConfig");
            // Blocking call, so it must stay off the main thread, as both callers ensure.
            okhttp3.Response response = Soul.loopGet(req).execute();
            JSONObject res = new JSONObject(response.body().string()).optJSONObject("result");
            // Fields "o" and "t" of "result" are passed to AESdecrypt as its two arguments and the
            // plain JSON becomes config; on any exception the failure is printed and config keeps
            // whatever was last assigned.
            config = new Gson().fromJson(StringUtils.AESdecrypt(res.optString("o"), res.optString("t")), XY2Config.class);
            if (config.isGDTAppid() && config.isGDTAppname()) {
                XYPayCenter.instance().setGDT(config.gdtappid, config.gdtappname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so init's wait ends even when the request, parsing or decryption throws.
            downLatch.countDown();
        }


    }

    public static void initShowWindow() {
        // When trigger is set, public_show must also be set, or equals throws; each flag below is
        // only ever set to true here, never cleared.
        if (settings.trigger != null) {
            if (settings.public_show.equals("1") && settings.trigger.size() > 0) {
                for (int i = 0; i < settings.trigger.size(); i++) {
                    // Maps trigger codes to places a window is shown: ["2", "3"] turns on the
                    // login and float-ball flags; other codes are ignored.
                    switch (settings.trigger.get(i)) {
                        case "1":
                            StringUtils.isPayShowWindow = true;
                            break;
                        case "2":
                            StringUtils.isLoginShowWindow = true;
                            break;
                        case "3":
                            StringUtils.isFloatBallShowWindow = true;
                            break;
                    }
                }
            }
        }
    }

    private static void fetchSdkSettings(Context context) {
        // The StringBuilder passed here is empty, so no extra values are added to the request.
        Soul.loopGet(StringUtils.AESencryption(context, new StringBuilder(), "https://api.gamesdk.example/sdkv2/sdkinit/sdkSettings"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                                                           }
                        , context) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> result = response.body();
                        if (response.body().isSuccess()) {
                            String settingsJson = StringUtils.AESdecrypt(result.result.data, result.result.key);
                            // On success the theme named in settings is loaded and the trigger
                            // flags are set; on a failed response or an error the "default" theme
                            // is loaded instead.
                            settings = new Gson().fromJson(settingsJson, XY2Settings.class);
                            XYLoginCenter.instance().loadTheme(context, settings.XYTheme);
                            initShowWindow();
                        } else {
                            XYLoginCenter.instance().loadTheme(context, "default");
                        }
                        // Reached on every path, and it casts context to Activity, so callers must
                        // pass an Activity (ensureNetwork does).
                        XYPayCenter.instance().initConfig((Activity) context, gameId);
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                        XYLoginCenter.instance().loadTheme(context, "default");
                        XYPayCenter.instance().initConfig((Activity) context, gameId);
                    }
                });
    }

    public static void showUserArengt(Activity act) {
        // The agreement screen is shown only when agreementSet is "2" and
        // PreferenceUtils.getUserAgreem returns 0; otherwise the flow goes to the notice.
        if (settings != null && settings.agreementSet != null && settings.agreementSet.equals("2") && PreferenceUtils.getUserAgreem(act) == 0) {
            XYLoginCenter.instance().userAgreement(act);
        } else {
            showNotice(act);
        }
    }

    private static boolean isNoticed = false;

    /**
     * Works as a two-step toggle: the first call with notice_show "1" shows the notice and sets
     * isNoticed; the next call skips the notice, logs in if isUserAgreem is set, and resets
     * isNoticed.
     */
    public static synchronized void showNotice(Activity activity) {
        if (isNoticed) {
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().xyLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
            isNoticed = false;
            return;
        }
        if (settings != null && settings.notice_show != null && settings.notice_show.equals("1")) {
            XYLoginCenter.instance().getNotice(activity);
            isNoticed = true;
        } else {
            // Login starts only when StringUtils.isUserAgreem is set, and clearing it stops the
            // next call from starting a second login.
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().xyLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
        }
    }


    public static void timer(Context context) {
        // Records the start time and replaces any earlier timer, so only one reporting task runs
        // at a time.
        StringUtils.startTime = StringUtils.getintTime();
        if (timer != null) {
            timer.cancel();
        }
        // Daemon timer, so its thread does not keep the JVM alive.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                // Sends the user id when one is known and an empty string otherwise, together with
                // the current foreground flag.
                if (userInfo == null) {
                    StringUtils.openisclick(context, "2", "", backgroundFlag, "");
                } else {
                    if (userInfo.id == null) {
                        StringUtils.openisclick(context, "2", "", backgroundFlag, "");
                    } else {
                        StringUtils.openisclick(context, "2", userInfo.id, backgroundFlag, "");
                    }
                }
            }
        };
        // First report 100 ms after scheduling, then one every 60,000 ms (one minute).
        timer.schedule(task, 100, 60000);
    }

    private static boolean pendingPermissionPrompt = false;

    /**
     * Runs the play-time check on the thread whose looper it was created on, and holds its context
     * only weakly.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<Context> contextWeakReference;

        LoginHandler(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null once the context has been collected; it is passed to checkPlayTime as it
            // is.
            Context context = contextWeakReference.get();
            XYLoginCenter.instance().checkPlayTime(context);
            // Reschedules itself 300,000 ms (five minutes) later, so one message keeps the loop
            // alive until removeMessages(0).
            sendEmptyMessageDelayed(0, 5 * 60 * 1000);
        }
    }

    public static void getFloatBallPermsion(Activity activity) {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is lowercased before matching, so any letter case of the one listed
        // name matches; every other device does nothing here.
        switch (manufacturer.toLowerCase()) {
            case "meizu":

                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(activity)) {
                        // Makes the next onResume call showUserArengt once the user comes back
                        // from the settings screen.
                        pendingPermissionPrompt = true;
                        Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, 400);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * True only when XYPayCenter holds both a non-empty gdtId and a non-empty gdtSec, which
     * sdkConfig sets through setGDT.
     */
    public static boolean isGDT() {
        return !TextUtils.isEmpty(XYPayCenter.instance().gdtId) && !TextUtils.isEmpty(XYPayCenter.instance().gdtSec);
    }
}
