/*
 * Runs an automatic sign-in with the most recently used saved account while showing a themed
 * "logging in" screen. onCreate binds the views, and applyTheme styles them, picks the newest
 * AccountEntry and starts either a password or a mobile-token request. A successful response is
 * decrypted into the shared XYSdk.userInfo. If the server asks for verification, that check runs
 * first. saveAccountAndEnter then stores the account, reports success at once and finishes the
 * login through handler message 0 two seconds later. The switch button cancels that pending
 * message so the login cannot complete after the user leaves.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.callback.VerifyCallback;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 自动登录
 */

public class XYAutoLoginActivity extends BaseControlActivity {

    private View bgView;
    private RelativeLayout mainLayout;
    private TextView accountText;
    private TextView loggingText;
    private TextView switchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "activity_xyauto_login"));
        // bindViews must run before applyTheme, because applyTheme reads the view fields and also
        // starts the login request.
        bindViews();
        applyTheme();
        bindSwitchButton();
    }

    /**
     * Empty on purpose in effect: the back key is ignored, so the switch button is the only way
     * out of the screen while the login runs.
     */
    @Override
    public void onBackPressed() {
    }

    private void bindSwitchButton() {
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                try {
                    // captchaDialog is inherited and may still be open from a verification step
                    // started by showCode.
                    if (captchaDialog != null && captchaDialog.isShowing()) {
                        captchaDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drops the delayed completeLogin posted by saveAccountAndEnter, so a login that
                // already succeeded is not completed after switching accounts.
                handler.removeMessages(0);
                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                dismissLoading();
                finish();
            }
        });
    }

    private void applyTheme() {
        // 背景
        ViewStyleUtils.setSizeAndBackground(this, bgView,
                XYTheme.bigdialogbackgroundColorWidth,
                XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");
        // 主体
        mainLayout.setBackground(ViewStyleUtils.createRoundedDrawable(this, mainLayout,
                XYTheme.UIWidth,
                XYTheme.UIHeight,
                XYTheme.backgroundColor,
                XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(accountText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loggingText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchButton, XYTheme.buttonSize, XYTheme.secondaryColor);

        // With no saved accounts nothing is shown or requested, and the screen stays idle until
        // the switch button is pressed.
        AccountStore store = new AccountStore(this);
        List<AccountEntry> accountEntries = store.getAccounts();
        if (accountEntries != null && accountEntries.size() > 0) {
            // 按登录时间倒序排序
            Collections.sort(accountEntries, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareByTime((AccountEntry) o, (AccountEntry) t1);
                }

                public int compareByTime(AccountEntry o, AccountEntry t1) {
                    // Returns -1 when o is newer, so the list is ordered newest first and index 0
                    // is the last account used.
                    return o.getTime() > t1.getTime() ? -1 : 1;
                }
            });
            AccountEntry entry = accountEntries.get(0);
            String userAccout;
            // 手机号账号显示脱敏号码
            if (TextUtils.isEmpty(entry.getType()) || TextUtils.equals(entry.getType(), "0")) {
                userAccout = "亲爱的玩家 " + entry.getPhone();
            } else {
                userAccout = "亲爱的玩家 " + StringUtils.getPhone(entry.getPhone());
            }

            SpannableStringBuilder style = new SpannableStringBuilder(userAccout);
            // The prefix "亲爱的玩家 " is five characters plus a space, so offset 6 colours only the
            // account or phone part. For example, with a six-character account the span covers 6
            // to 12.
            style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)),
                    6, userAccout.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            accountText.setText(style);

            if (TextUtils.isEmpty(entry.getType()) || TextUtils.equals(entry.getType(), "0")) {
                // The stored entry's name value is passed as the password argument.
                loginByAccount(entry.getPhone(), entry.getName());
            } else {
                loginByMobile(entry.getPhone(), entry.getAutoToken());
            }
        }
    }

    private void bindViews() {
        bgView = findViewById(ResourceUtils.getResId(this, "id",
                "xy_view_bg_autologin"));
        mainLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id",
                "xy_rl_mainui_autologin"));
        accountText = (TextView) findViewById(ResourceUtils.getResId(this, "id",
                "xy_tv_account_autologin"));
        loggingText = (TextView) findViewById(ResourceUtils.getResId(this, "id",
                "xy_tv_logining_autologin"));
        switchButton = (TextView) findViewById(ResourceUtils.getResId(this, "id",
                "xy_btn_switch_autologin"));
    }

    /**
     * 密码自动登录
     */
    private void loginByAccount(final String account, final String password) {
        showLoadingDialog();
        // If encoding throws, an empty password is sent.
        String pwdUrl = "";
        try {
            pwdUrl = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Parameters are built with a leading "&" and handed to AESencryption with the endpoint,
        // and loopGet requests whatever string it returns.
        Soul.loopGet(StringUtils.AESencryption(XYAutoLoginActivity.this,
                new StringBuilder().append("&account=" + account)
                        .append("&password=" + pwdUrl)
                        .append("&bd_vid=" + StringUtils.bdVid)
                        .append("&design_id=" + StringUtils.desginId),
                "https://www.sdk-host.example/sdkv2/account/login"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYAutoLoginActivity.this) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> xyCommonResp = response.body();
                if (response.body().isSuccess()) {
                    // The payload is encrypted, and the response carries the key needed to decrypt
                    // it.
                    String decrypt = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                    XYSdk.userInfo = new Gson().fromJson(decrypt, XYUserInfo.class);
                    // account, password and type come from the request values, not the server
                    // JSON, so saveAccountAndEnter can store exactly what was used to sign in.
                    XYSdk.userInfo.account = account;
                    XYSdk.userInfo.password = password;
                    XYSdk.userInfo.type = "0";
                    // 需要安全验证
                    if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                        // status is parsed as an integer here, so any value other than "0" is
                        // expected to be numeric. The verification result ticket is not used;
                        // success alone leads to saving.
                        showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId, new VerifyCallback() {
                            @Override
                            public void onResult(String ticket) {
                                saveAccountAndEnter();
                            }

                            @Override
                            public void onFail() {
                                // 取消验证，跳转到切换账号页
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }
                        });
                        return;
                    }
                    saveAccountAndEnter();
                } else {
                    // On rejection the user lands on the login screen with the account prefilled.
                    // Code 2 is used here, while the mobile path uses code 1.
                    ToastHelper.showTipWithIcon(XYAutoLoginActivity.this, response.body().msg, 2);
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class)
                            .putExtra("code", 2)
                            .putExtra("isset", true)
                            .putExtra("showAccout", account));
                    finish();
                }
            }
        });

    }

    /**
     * 手机自动登录
     */
    private void loginByMobile(final String mobile, String autoToken) {
        // Without both a phone number and a saved token, the method returns before any loading
        // dialog is shown and no request is made, leaving the screen waiting.
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        if (TextUtils.isEmpty(autoToken)) {
            return;
        }
        showLoadingDialog();
        Soul.loopGet(StringUtils.AESencryption(XYAutoLoginActivity.this,
                new StringBuilder().append("&mobile=" + mobile)
                        .append("&token=" + autoToken)
                        .append("&code=")
                        .append("&bd_vid=" + StringUtils.bdVid)
                        .append("&design_id=" + StringUtils.desginId),
                "https://www.sdk-host.example/sdkv2/account/autoMobileLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>
                (new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYAutoLoginActivity.this) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> xyCommonResp = response.body();
                if (response.body().isSuccess()) {
                    String decrypt = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                    XYSdk.userInfo = new Gson().fromJson(decrypt, XYUserInfo.class);
                    XYSdk.userInfo.account = mobile;
                    // password is not set here, so it keeps whatever the decrypted JSON supplied,
                    // possibly null. That value is what saveAccountAndEnter stores.
                    XYSdk.userInfo.type = "1";
                    // 需要安全验证
                    if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                        showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId, new VerifyCallback() {
                            @Override
                            public void onResult(String ticket) {
                                saveAccountAndEnter();
                            }

                            @Override
                            public void onFail() {
                                // Cancelling verification sends the user to account switching
                                // rather than retrying.
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }
                        });
                        return;
                    }
                    saveAccountAndEnter();
                } else {
                    ToastHelper.showTipWithIcon(XYAutoLoginActivity.this, response.body().msg, 2);
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class)
                            .putExtra("code", 1)
                            .putExtra("isset", true)
                            .putExtra("showAccout", mobile));
                    finish();
                }
            }
        });

    }

    private void saveAccountAndEnter() {
        AccountStore store = new AccountStore(XYAutoLoginActivity.this);
        // The current time becomes the entry's login time, so this account sorts first on the next
        // automatic login.
        AccountEntry entry = new AccountEntry(XYSdk.userInfo.account, XYSdk.userInfo.password,
                System.currentTimeMillis(),
                XYSdk.userInfo.id,
                XYSdk.userInfo.token, XYSdk.userInfo.type);
        // The new autotoken replaces the stored one and is what loginByMobile sends next time.
        entry.setAutoToken(XYSdk.userInfo.autotoken);
        store.saveAccount(entry);
        // Success is notified immediately. completeLogin follows 2000 ms later through handler
        // message 0, which gives the screen time to show before it closes.
        handler.sendEmptyMessageDelayed(0, 2000);
        XYLoginCenter.instance().notifyLoginSuccess(XYAutoLoginActivity.this, XYSdk.userInfo);
    }

    // 延时完成登录流程
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            XYLoginCenter.instance().completeLogin(XYAutoLoginActivity.this, XYSdk.userInfo);
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
