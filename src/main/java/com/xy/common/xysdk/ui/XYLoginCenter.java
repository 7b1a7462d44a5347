/*
 * Runs the SDK's login flow from one shared instance. userAgreement leads to the notice, and
 * xyLogin waits on initCountDownLatch before opening the automatic or the manual login screen.
 * completeLogin hands the user to the game's callback, fetches the account status and reports new
 * accounts. logout clears the session and then either opens the account list or starts xyLogin
 * again. Every prompt goes through showSelectDialog, which records each dialog per activity so
 * that onDestroy can dismiss whatever is still showing, and the static callback and StringUtils
 * flags are state shared with the screens opened here.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.callback.LoginCallback;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.model.AntiAddictionInfo;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.BaiduSdk;
import com.xy.common.xysdk.util.KuaishouSdk;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ThemeLoader;
import com.xy.common.xysdk.util.ToutiaoSdk;
import com.xy.common.xysdk.util.UcSdk;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Login flow of the SDK: agreement, notice, login screens, completion, logout, and the dialogs
 * shown along the way.
 */
public class XYLoginCenter {

    private static XYLoginCenter instance;

    /** The game's login listener. */
    public static LoginCallback callback;
    /** True until a login completes; afterwards xyLogin opens the manual login screen. */
    public boolean autoLoginEnabled = true;
    /** Released by the one-key account request; xyLogin waits for it. */
    public CountDownLatch initCountDownLatch = new CountDownLatch(1);

    /** Dialogs shown per activity, dismissed by onDestroy. */
    private final Map<Activity, List<Dialog>> dialogs = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls still share one instance, and with it one latch
     * and one dialog map.
     */
    public static synchronized XYLoginCenter instance() {
        if (instance == null) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    public void init(Activity act) {
        ThemeLoader.loadTheme(act, null);
    }

    public void loadTheme(Context context, String name) {
        ThemeLoader.loadTheme(context, name);
    }

    /**
     * Agree stores the agreement flag before passing on to the notice, and refuse exits the game.
     * The dialog can't be cancelled, so the user must press one of the two buttons.
     */
    public void userAgreement(final Activity act) {
        showSelectDialog(act, "欢迎来到游戏！请阅读并同意《用户协议》和《隐私政策》，同意后开始游戏。", "同意", new Runnable() {
            @Override
            public void run() {
                PreferenceUtils.setUserAgreem(act, 1);
                XYSdk.showNotice(act);
            }
        }, "拒绝", new Runnable() {
            @Override
            public void run() {
                XYSdk.exit(act);
            }
        });
    }

    public void getNotice(final Activity act) {
        // The notice text comes from XYSdk.settings, and its only button closes the dialog and
        // hands control back to XYSdk.showNotice.
        showSelectDialog(act, XYSdk.settings.notice, "关闭", new Runnable() {
            @Override
            public void run() {
                XYSdk.showNotice(act);
            }
        }, null, null);
    }

    /**
     * Waits off the main thread for the one-key request, then opens auto login when accounts are
     * saved (and no login has completed yet), else the manual login screen.
     */
    public void xyLogin(final Activity act, LoginCallback loginCallback) {
        // A null listener keeps the one set before, so logout can restart login without the game
        // passing its listener again.
        if (loginCallback != null) {
            callback = loginCallback;
        }
        // The wait runs on a new thread so the main thread is not blocked while the one-key
        // request is pending, and nothing opens until that request counts the latch down. A
        // CountDownLatch can't be reset, so once it is released every later call, including the
        // one from logout, passes straight through.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initCountDownLatch.await();
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged, and the login screen still opens.
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<AccountEntry> accounts = new AccountStore(act).getAccounts();
                        // Example: with two saved accounts and no login yet, XYAutoLoginActivity
                        // opens. After completeLogin sets autoLoginEnabled to false, the same two
                        // accounts open XYLoginThemeActivity. A null or empty list always opens
                        // the manual screen.
                        boolean auto = autoLoginEnabled && accounts != null && accounts.size() > 0;
                        act.startActivity(new Intent(act, auto ? XYAutoLoginActivity.class : XYLoginThemeActivity.class));
                    }
                });
            }
        }).start();
    }

    public void notifyLoginSuccess(Activity act, XYUserInfo userInfo) {
        // An empty or null uname falls back to account, so uname "" with account "abc" shows
        // "abc，欢迎登录！". A failing toast is only logged and never stops the caller.
        String showName = TextUtils.isEmpty(userInfo.uname) ? userInfo.account : userInfo.uname;
        try {
            ToastHelper.showSuccessToast(act, showName + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The steps of XYRealNameActivity.completeLogin, without the toast.
     */
    public void completeLogin(Activity act, XYUserInfo userInfo) {
        // The game hears of the login first, and the steps after it run whether or not a listener
        // is set.
        if (callback != null) {
            callback.onLoginSuccess(userInfo);
        }
        // getPayUser returns at once, and its status fields are filled in later when the reply
        // arrives.
        getPayUser(act, userInfo.id, userInfo.from);
        // From here on xyLogin opens the manual screen, and StringUtils.isLogined lets
        // checkPlayTime send its request.
        autoLoginEnabled = false;
        StringUtils.isLogined = true;
        // Sent as a broadcast with the action activity_control and close_all set to 2, for any
        // receiver registered for that action.
        Intent controlIntent = new Intent("activity_control");
        controlIntent.putExtra("close_all", 2);
        act.sendBroadcast(controlIntent);
        if (StringUtils.isLoginShowWindow) {
            // The window notice is shown on StringUtils.gameActivity rather than on act.
            showWindow(StringUtils.gameActivity, "2");
        }
        loginMultiple(act, userInfo);
    }

    /**
     * Fetches the account status that the bind-phone and real-name screens read.
     */
    public void getPayUser(Activity act, String uid, String from) {
        // The parameter text and the endpoint are handed to StringUtils.AESencryption, and its
        // result is what Soul.loopGet requests.
        StringBuilder params = new StringBuilder()
                .append("&bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdk.userInfo.token)
                .append("&uid=" + uid)
                .append("&from=" + from);
        Soul.loopGet(StringUtils.AESencryption(act, params, "https://www.gamesdk.example/sdkv2/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, act) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> resp = response.body();
                        // Only a successful reply changes the static status fields, and a failed
                        // one leaves their earlier values. The data is decrypted with the key
                        // carried in the same reply and parsed by Gson into XY2AccountManagement.
                        if (resp.isSuccess()) {
                            XY2AccountManagement status = new Gson().fromJson(
                                    StringUtils.AESdecrypt(resp.result.data, resp.result.key), XY2AccountManagement.class);
                            StringUtils.bindPhone = status.bindPhone;
                            StringUtils.pwdPhone = status.pwdPhone;
                            StringUtils.ismodify = status.ismodify;
                            StringUtils.isetpass = status.isetpass;
                            StringUtils.isbang = status.isbang;
                            StringUtils.islogin = status.islogin;
                        }
                    }
                });
    }

    /**
     * Reports a newly registered account to the attribution SDKs.
     */
    public void loginMultiple(Activity act, XYUserInfo userInfo) {
        // Only an isnew of exactly "1" counts. "0", any other text or null returns without
        // reporting anything.
        if (!"1".equals(userInfo.isnew)) {
            return;
        }
        ToutiaoSdk.reportRegister(userInfo.id);
        KuaishouSdk.reportRegister();
        UcSdk.register();
        BaiduSdk.reportRegister();
    }

    public void getDynamic(Activity act) {
        act.startActivity(new Intent(act, XYDynamicPaswActivity.class));
    }

    public void getRealName(Activity act) {
        act.startActivity(new Intent(act, XYRealNameActivity.class));
    }

    /**
     * Real name advised (status 3): verify now, or go on with the login.
     */
    public void agreementDialog(final Activity act) {
        // Verify opens the real-name screen. Skip reports "0" to StringUtils.loginCallBack when
        // one is set, and does nothing otherwise.
        showSelectDialog(act, "根据国家相关规定，建议您完成实名认证。", "去认证", new Runnable() {
            @Override
            public void run() {
                getRealName(act);
            }
        }, "跳过", new Runnable() {
            @Override
            public void run() {
                if (StringUtils.loginCallBack != null) {
                    StringUtils.loginCallBack.onResult("0");
                }
            }
        });
    }

    /**
     * Offers the token app; confirming asks for storage permissions, and the permission result of
     * XYDynamicPaswActivity starts the download.
     */
    public void getVDownload(final Activity act) {
        // Cancel passes a null action, so it only closes the dialog.
        showSelectDialog(act, "您还未安装示例超V通，是否下载安装？", "下载", new Runnable() {
            @Override
            public void run() {
                // The address and checksum are stored before asking for permission because the
                // download starts later, from the permission result, and reads them from
                // StringUtils.
                StringUtils.downloadUrl = XYSdk.config.tokenappurl;
                StringUtils.fileMd5 = XYSdk.config.tokenappmd5;
                act.requestPermissions(StringUtils.permissionsREAD, XYSdk.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }, "取消", null);
    }

    public void showWindow(Activity act, String trigger) {
        // Shows XYSdk.settings.window with a single button that only closes it.
        showSelectDialog(act, XYSdk.settings.window, "知道了", null, null, null);
    }

    /**
     * Shows the tip; when a play-time limit applies its only button exits the game.
     */
    public void showAntiAddictionDialog(final Activity act, String tip, int type, int timeLimit, int periodLimit, int unsmzLimitLogin) {
        // Example: timeLimit 0 and periodLimit 1 give the exit button. Both at 0 give a plain
        // acknowledge button, and play goes on.
        if (timeLimit == 1 || periodLimit == 1) {
            showSelectDialog(act, tip, "退出游戏", new Runnable() {
                @Override
                public void run() {
                    XYSdk.exit(act);
                }
            }, null, null);
        } else {
            showSelectDialog(act, tip, "知道了", null, null, null);
        }
    }

    /**
     * Every 5 minutes: asks for the play-time limits while a user is logged in. context may be
     * null; the dialog goes on the game activity.
     */
    public void checkPlayTime(Context context) {
        if (XYSdk.userInfo == null || !StringUtils.isLogined) {
            return;
        }
        // Falls back to StringUtils.gameActivity when called without a context. With neither
        // available there is nothing to build the request from, so the check is skipped.
        Context ctx = context != null ? context : StringUtils.gameActivity;
        if (ctx == null) {
            return;
        }
        StringBuilder params = new StringBuilder()
                .append("&uid=" + XYSdk.userInfo.id)
                .append("&token=" + XYSdk.userInfo.token);
        Soul.loopGet(StringUtils.AESencryption(ctx, params, "https://www.gamesdk.example/sdkv2/profile/playTime"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, null) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> resp = response.body();
                        if (resp.isSuccess()) {
                            AntiAddictionInfo info = new Gson().fromJson(
                                    StringUtils.AESdecrypt(resp.result.data, resp.result.key), AntiAddictionInfo.class);
                            // Only a reached limit shows anything, and only while a game activity
                            // is known. A reply with both limits at 0 stays silent.
                            if ((info.timeLimit == 1 || info.periodLimit == 1) && StringUtils.gameActivity != null) {
                                showAntiAddictionDialog(StringUtils.gameActivity, info.tip, 0, info.timeLimit, info.periodLimit, info.unsmzLimitLogin);
                            }
                        }
                    }
                });
    }

    /**
     * Ends the session; a switch (loginType 1) opens the account list, otherwise login starts again.
     */
    public void logout(Activity act) {
        // Session state is cleared before either screen opens, so checkPlayTime stops at its first
        // test from here on.
        XYSdk.userInfo = null;
        StringUtils.isLogined = false;
        FloatBall.release();
        if (StringUtils.loginType == 1) {
            // Reset so that the next logout restarts login, unless loginType has been set to 1
            // again.
            StringUtils.loginType = 0;
            act.startActivity(new Intent(act, XYChangeAccountActivity.class));
        } else {
            // Passing null keeps the game's listener. The latch is already released, so the thread
            // in xyLogin does not wait, and the screen opened is the manual one once a login has
            // completed.
            xyLogin(act, null);
        }
    }

    public void onDestroy(Activity act) {
        FloatBall.release();
        // The list is taken out of the map before dismissing. Each dismiss listener set by
        // remember then finds no entry and leaves the list being looped over unchanged.
        List<Dialog> list = dialogs.remove(act);
        if (list != null) {
            for (Dialog dialog : list) {
                dialog.dismiss();
            }
        }
    }

    /**
     * xyyou_dialog_select on act: the cancel-id view is the main (coloured) button, the ok-id view
     * the other one, hidden when otherText is null. A button dismisses, then runs its action.
     */
    AlertDialog showSelectDialog(Activity act, String content, String mainText, Runnable onMain, String otherText, Runnable onOther) {
        final AlertDialog dialog = new AlertDialog.Builder(act).create();
        // With cancelling turned off, the buttons are the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // The layout is set after show() because AlertDialog fills its window with its own content
        // when it is shown. The views are then looked up through the window.
        dialog.setContentView(ResourceUtils.getResId(act, "layout", "xyyou_dialog_select"));
        TextView contentText = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(act, "id", "xyyou_tv_content_dialog"));
        TextView otherButton = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(act, "id", "xyyou_tv_ok_dialog"));
        TextView mainButton = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(act, "id", "xyyou_tv_cancel_dialog"));
        contentText.setText(content);
        mainButton.setText(mainText);
        ViewStyleUtils.setTextStyle(mainButton, XYTheme.buttonSize, XYTheme.buttonColor);
        mainButton.setBackground(ViewStyleUtils.createSizedDrawable(act, mainButton, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        mainButton.setOnClickListener(dismissThen(dialog, onMain));
        // A null otherText removes the second button from the layout (GONE), which leaves a
        // one-button dialog.
        if (otherText == null) {
            otherButton.setVisibility(View.GONE);
        } else {
            otherButton.setText(otherText);
            otherButton.setOnClickListener(dismissThen(dialog, onOther));
        }
        remember(act, dialog);
        return dialog;
    }

    /** Keeps dialog for onDestroy(act) until it is dismissed. */
    void remember(final Activity act, final Dialog dialog) {
        // An activity's list is created when its first dialog is remembered.
        List<Dialog> list = dialogs.get(act);
        if (list == null) {
            list = new ArrayList<>();
            dialogs.put(act, list);
        }
        list.add(dialog);
        // This replaces any dismiss listener set on the dialog earlier, since a dialog keeps only
        // one. The entry for act is dropped once its last dialog closes, so the map holds no empty
        // lists, and after onDestroy has taken the list, shown is null and nothing changes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                List<Dialog> shown = dialogs.get(act);
                if (shown != null && shown.remove(dialog) && shown.isEmpty()) {
                    dialogs.remove(act);
                }
            }
        });
    }

    private static View.OnClickListener dismissThen(final Dialog dialog, final Runnable action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog has already left the per-activity list by the
                // time the action runs, even if the action opens another dialog or exits.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        };
    }
}
