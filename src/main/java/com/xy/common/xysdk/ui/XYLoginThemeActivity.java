/*
 * Lets the user log in on one screen, either by phone and verification code or by account and
 * password, and switches between the two by rewriting the same two input fields. Account mode only
 * stores the typed credentials locally. Phone mode first sends the code to the server, then stores
 * the id, token and autotoken from the reply. Either way the new entry is saved through
 * AccountStore, and the screen finishes into XYAutoLoginActivity, which does the actual sign-in.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.callback.CodeCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * Manual login. Extras: "code" 1 phone / 2 account, "isset" with "showAccout" prefills the first
 * field. Both modes save an account entry and hand over to XYAutoLoginActivity.
 */
public class XYLoginThemeActivity extends BaseControlActivity {

    private TextView titleText, getCodeText, switchText;
    private EditText accountInput, secretInput;
    private Button loginButton;
    /** 1 phone + code, 2 account + password. */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_login"));
        LinearLayout mainLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_login_main"));
        titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title_login"));
        accountInput = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xyyou_et_account_login"));
        secretInput = (EditText) findViewById(ResourceUtils.getResId(this, "id", "xyyou_et_password_login"));
        getCodeText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_getcode_login"));
        loginButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_login"));
        switchText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_switch_login"));

        mainLayout.setBackground(ViewStyleUtils.createRoundedDrawable(this, mainLayout, 0, 0, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(getCodeText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(loginButton, XYTheme.buttonSize, XYTheme.buttonColor);
        loginButton.setBackground(ViewStyleUtils.createRoundedDrawable(this, loginButton, 0, 0, XYTheme.mainColor, XYTheme.buttonRadius));

        // A missing "code" extra starts the screen in phone mode.
        mode = getIntent().getIntExtra("code", 1);
        applyMode();
        // The prefilled value goes into accountInput whichever mode is active, and the second
        // field stays empty.
        if (getIntent().getBooleanExtra("isset", false)) {
            accountInput.setText(getIntent().getStringExtra("showAccout"));
        }
        setListeners();
    }

    /**
     * Back is swallowed, so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sets every mode-dependent part of the screen from the single mode field, and any mode other
     * than 1 is shown as account mode. The secret is cleared on each switch, so a typed password
     * is not carried over as a code, or a code as a password.
     */
    private void applyMode() {
        boolean phone = mode == 1;
        titleText.setText(phone ? "手机号登录" : "账号登录");
        accountInput.setHint(phone ? "请输入手机号" : "请输入账号");
        // Phone mode uses the phone keypad. Account mode uses plain text for the first field and
        // the password variation to mask the secret.
        accountInput.setInputType(phone ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
        secretInput.setText("");
        secretInput.setHint(phone ? "请输入验证码" : "请输入密码");
        secretInput.setInputType(phone ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        getCodeText.setVisibility(phone ? View.VISIBLE : View.GONE);
        switchText.setText(phone ? "账号密码登录" : "手机号登录");
    }

    @Override
    public void setListeners() {
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 - mode swaps the two values: 1 becomes 2, and 2 becomes 1.
                mode = 3 - mode;
                applyMode();
            }
        });
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, and the trimmed number goes to sendMobileCode as
                // typed. Both callbacks are empty, so success or failure leaves the screen as it
                // is.
                String mobile = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastHelper.showTipWithIcon(XYLoginThemeActivity.this, "请输入手机号", 1);
                    return;
                }
                sendMobileCode("", mobile, 1, "", "", "", "", new CodeCallback() {
                    @Override
                    public void onResult(String value) {
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String account = accountInput.getText().toString().trim();
        String secret = secretInput.getText().toString().trim();
        // Checks run in order: the first field, then the secret, each with its own tip for the
        // current mode, and nothing is saved or sent until both are filled. Example: "abc" and
        // "123" in mode 2 are saved as account and password, while in any other mode they go to
        // mobileLogin as number and code.
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showTipWithIcon(this, mode == 1 ? "请输入手机号" : "请输入账号", 1);
        } else if (TextUtils.isEmpty(secret)) {
            ToastHelper.showTipWithIcon(this, mode == 1 ? "请输入验证码" : "请输入密码", 1);
        } else if (mode == 2) {
            // XYAutoLoginActivity logs in with the newest entry.
            new AccountStore(this).saveAccount(new AccountEntry(account, secret, System.currentTimeMillis(), "", "", "0"));
            // This entry has an empty id and token and type "0", whereas mobileLogin saves type
            // "1" with the id and token from the server.
            enterAutoLogin();
        } else {
            mobileLogin(account, secret);
        }
    }

    /**
     * Code login; the reply's autotoken is saved in a phone entry that XYAutoLoginActivity uses.
     */
    private void mobileLogin(final String mobile, String code) {
        // The loading dialog covers the request and is closed first thing in onSuccess, before the
        // reply is checked.
        showLoadingDialog();
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder()
                        .append("&mobile=" + mobile)
                        .append("&code=" + code)
                        .append("&bd_vid=" + StringUtils.bdVid)
                        .append("&design_id=" + StringUtils.desginId),
                "https://www.gamesdk.example/sdkv2/account/mobileLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedResult> resp = response.body();
                        // On success the decrypted reply becomes XYUserInfo. The stored entry
                        // keeps the mobile number as its account, no password, and the id, token
                        // and autotoken from the reply. On failure the server's msg is shown, and
                        // the user stays here to try again.
                        if (resp.isSuccess()) {
                            XYUserInfo info = new Gson().fromJson(StringUtils.AESdecrypt(resp.result.data, resp.result.key), XYUserInfo.class);
                            AccountEntry entry = new AccountEntry(mobile, "", System.currentTimeMillis(), info.id, info.token, "1");
                            entry.setAutoToken(info.autotoken);
                            new AccountStore(XYLoginThemeActivity.this).saveAccount(entry);
                            enterAutoLogin();
                        } else {
                            ToastHelper.showTipWithIcon(XYLoginThemeActivity.this, resp.msg, 2);
                        }
                    }
                });
    }

    private void enterAutoLogin() {
        // finish() removes this screen, so it is not underneath the auto-login screen.
        startActivity(new Intent(this, XYAutoLoginActivity.class));
        finish();
    }
}
