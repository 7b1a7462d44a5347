/*
 * Shows a real-name verification form (name and ID number), styles it from XYTheme values, and
 * sends the entries to the server. It then routes the outcome through the static flags kept in
 * StringUtils. onCreate binds every view, then initDatas styles them and calls setListeners, so
 * the form only responds after both have run. The close button and the server reply each branch on
 * StringUtils.antiAddictionType and related flags. Those branches finish this screen, notify
 * StringUtils.loginCallBack, complete the login or open a switch-account dialog. A successful
 * reply is AES-decrypted into AntiAddictionInfo, whose status is copied into XYSdk.userInfo.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ImageAssets;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.model.AntiAddictionInfo;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.SpannableHelper;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 实名认证
 */

public class XYRealNameActivity extends BaseControlActivity {

    private LinearLayout bgLayout;
    private RelativeLayout rlRealBg;
    private TextView titleView;
    private ImageView backView, closeView;
    private TextView promptView;
    private TextView nameLabel, cardLabel;
    private EditText nameInput, cardInput;
    private Button okButton;
    private RelativeLayout nameLayout, cardLayout, titleLayout;

    /**
     * Hold the last submitted entries. verifyInput sets them, requestVerify sends them, and the
     * success handler copies them into StringUtils when isFromManger is set.
     */
    private String realName;
    private String idCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every id are resolved by name at run time through ResourceUtils, so each
        // string here must match a resource name in the layout.
        setContentView(ResourceUtils.getResId(this, "layout", "activity_real_name"));

        bgLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_realname_bg"));
        rlRealBg = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_real_bg"));
        titleView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        backView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        closeView = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        promptView = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_title_prompt"));
        nameLabel = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_name"));
        cardLabel = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_card"));
        nameLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_name"));
        cardLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "rl_card"));
        nameInput = (EditText) findViewById(ResourceUtils.getResId(this, "id", "et_name"));
        cardInput = (EditText) findViewById(ResourceUtils.getResId(this, "id", "et_card"));
        titleLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_payquery_title"));
        okButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "bt_ok"));

        // initDatas dereferences every view field, so it must run only after all the lookups
        // above.
        initDatas();
    }

    /**
     * Styles every view from XYTheme sizes and colours, then wires the listeners and finally fills
     * the prompt text.
     */
    @Override
    public void initDatas() {
        //最底层背景
        ViewStyleUtils.setSizeAndBackground(this, bgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        // 中间背景
        rlRealBg.setBackground(ViewStyleUtils.createRoundedDrawable(this, rlRealBg, XYTheme.UIWidth, XYTheme.UIHeight,
                XYTheme.backgroundColor, XYTheme.UIRadius));
        // 标题栏
        titleLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, titleLayout, XYTheme.UIWidth, XYTheme.titleHeight,
                XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0, 0));
        // 关闭按钮
        closeView.setImageBitmap(ImageAssets.getBitmap(this, "xyyou2_new_cloes.png"));
        ViewStyleUtils.setTextStyle(promptView, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setBackground(this, nameLayout, "xyyou2_inputbox_bg.png");
        ViewStyleUtils.setBackground(this, cardLayout, "xyyou2_inputbox_bg.png");
        ViewStyleUtils.setTextStyle(nameLabel, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(nameInput, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(cardLabel, XYTheme.accountSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(cardInput, XYTheme.buttonSize, XYTheme.primaryColor);
        // Color.parseColor throws IllegalArgumentException if XYTheme.secondaryColor is not a
        // parseable colour string.
        nameInput.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));
        cardInput.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));
        // 标题
        ViewStyleUtils.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        //确认按钮
        okButton.setBackground(ViewStyleUtils.createRoundedDrawable(this, okButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);


        titleView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_user_real")));

        // The back arrow is hidden and only the close icon is shown, so leaving by touch goes
        // through the close listener.
        backView.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        setListeners();
        // In the payment flow the prompt is plain text. Otherwise the range passed covers the last
        // four characters of the agreement string, so in a 12-character string positions 8 to 12
        // are highlighted and open the service page.
        if (StringUtils.isPayAction) {
            promptView.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_agreement_dialog_pay")));
        } else {
            String str = getString(ResourceUtils.getResId(this, "string", "xyyou_agreement_realname"));
            SpannableHelper.setClickableText(this, promptView, str, true, XYTheme.highLevelColor, str.length() - 4,
                    str.length(), 0, false, 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(XYRealNameActivity.this, XYServiceActivity.class));
                        }
                    });
        }
    }

    @Override
    public void setListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2 and 3 share one path. Login type 1 with unsmz_limit_login 1 closes
                // the screen, first completing the login if none is recorded yet. Login type 7
                // logs a close click and also finishes the stored payActivity. Any other login
                // type asks to switch account instead of closing.
                if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2) {
                    if (StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1) {
                        if (!StringUtils.isLogined) {
                            completeLogin();
                            StringUtils.isOpenisclick = false;
                        }
                        finish();
                    } else if (StringUtils.antiAddictionLoginType == 7) {
                        StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdk.userInfo.id,
                                "pay_realname_close_click", "1");
                        StringUtils.payActivity.finish();
                        finish();
                    } else {
                        showSwitchAccountDialog();
                    }
                } else {
                    // Both fields have the keyboard hidden before the screen finishes, since
                    // either may hold focus.
                    KeyboardUtils.hideKeyboard(nameInput, XYRealNameActivity.this);
                    KeyboardUtils.hideKeyboard(cardInput, XYRealNameActivity.this);

                    // With no loginCallBack there is nobody to notify, so the screen just closes
                    // and StringUtils.init() is not called.
                    if (StringUtils.loginCallBack == null) {
                        finish();
                        return;
                    }
                    // When pay_smz is "2" and a payment is in progress, the close is logged,
                    // isPayAction is cleared and onFail is reported. All other cases report by
                    // user status: "3" outside the manager gives onResult("0"), "2" gives onFail,
                    // and any other status reports nothing.
                    if (TextUtils.equals(XYSdk.settings.pay_smz, "2")) {
                        if (StringUtils.isPayAction) {
                            StringUtils.openisclick(XYRealNameActivity.this, "1", XYSdk.userInfo.id, "pay_realname_close_click", "1");
                            StringUtils.isPayAction = false;
                            StringUtils.loginCallBack.onFail();
                        } else {
                            if (TextUtils.equals(XYSdk.userInfo.status, "3") && !StringUtils.isFromManger) {
                                StringUtils.loginCallBack.onResult("0");
                            } else if (TextUtils.equals(XYSdk.userInfo.status, "2")) {
                                StringUtils.loginCallBack.onFail();
                            }
                        }
                    } else {
                        if (TextUtils.equals(XYSdk.userInfo.status, "3") && !StringUtils.isFromManger) {
                            StringUtils.loginCallBack.onResult("0");
                        } else if (TextUtils.equals(XYSdk.userInfo.status, "2")) {
                            StringUtils.loginCallBack.onFail();
                        }
                    }
                    // Every path that passes the null check above reaches StringUtils.init()
                    // before the screen finishes, whichever callback fired.
                    StringUtils.init();
                    finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyInput();
            }
        });
    }

    /**
     * show() is called before setContentView because AlertDialog installs its own content when
     * first shown; setting the layout afterwards keeps the custom view in place.
     */
    public void showSwitchAccountDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(ResourceUtils.getResId(XYRealNameActivity.this, "layout", "xyyou_dialog_select"));
        TextView contentText = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(XYRealNameActivity.this, "id", "xyyou_tv_content_dialog"));
        TextView okText = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(XYRealNameActivity.this, "id", "xyyou_tv_ok_dialog"));
        TextView cancelText = (TextView) dialog.getWindow().findViewById(ResourceUtils.getResId(XYRealNameActivity.this, "id", "xyyou_tv_cancel_dialog"));

        // The labels are crossed with the ids. The view with the ok id reads "取消" and only
        // dismisses the dialog. The view with the cancel id reads "确定", is styled as the main
        // button, and performs the logout.
        okText.setText("取消");
        cancelText.setText("确定");
        ViewStyleUtils.setTextStyle(cancelText, XYTheme.buttonSize, XYTheme.buttonColor);
        cancelText.setBackground(ViewStyleUtils.createSizedDrawable(this, cancelText, 0, 0,
                XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        contentText.setText("确定切换其他账号？");

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sets loginType to 1 and dismisses the dialog before logging out and
                // finishing. It then clears isOpenisclick and finishes payActivity when one is
                // stored.
                StringUtils.loginType = 1;
                dialog.dismiss();
                XYLoginCenter.instance().logout(XYRealNameActivity.this);
                XYRealNameActivity.this.finish();
                if (StringUtils.isOpenisclick) {
                    StringUtils.isOpenisclick = false;
                }
                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 验证输入数据
     */
    private void verifyInput() {
        realName = nameInput.getText().toString();
        idCard = cardInput.getText().toString();

        if (TextUtils.isEmpty(realName)) {
            ToastHelper.showTipWithIcon(this, "请输入正确的姓名", 2);
        } else if (TextUtils.isEmpty(idCard)) {
            ToastHelper.showTipWithIcon(this, "请输入正确的身份证号码", 2);
        } else if (idCard.length() < 15 || idCard.length() > 18) {
            ToastHelper.showTipWithIcon(this, "请输入正确的身份证号码", 2);
        } else {
            requestVerify();
        }
    }

    /**
     * 请求实名认证
     */
    private void requestVerify() {
        // The plain parameter string and the endpoint go to StringUtils.AESencryption, and its
        // return value is the URL actually requested.
        StringBuilder params = new StringBuilder();
        params.append("account=" + XYSdk.userInfo.account);
        params.append("&uid=" + XYSdk.userInfo.id);
        params.append("&token=" + XYSdk.userInfo.token);
        params.append("&name=" + realName);
        params.append("&idNumber=" + idCard);
        String requestUrl = StringUtils.AESencryption(this, params, "https://api.sdkvendor.example/sdkv2/profile/userVerified");

        // The anonymous TypeToken subclass keeps the generic type XYCommonResp<EncryptedResult>,
        // so the callback can parse the JSON body into it.
        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYRealNameActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                // On success the payload is decrypted with the key sent alongside it and parsed by
                // Gson. The new status and unsmz_limit_login are stored before the type branches,
                // so later close-button checks see the fresh limit.
                if (response.body().isSuccess()) {
                    if (StringUtils.isOpenisclick) {
                        StringUtils.isOpenisclick = false;
                    }
                    String dataResult = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    AntiAddictionInfo info = new Gson().fromJson(dataResult, AntiAddictionInfo.class);

                    XYSdk.userInfo.status = info.status;

                    StringUtils.unsmz_limit_login = info.unsmzLimitLogin;
                    // Type 2 broadcasts close_all 3 to the other SDK screens. If timeLimit or
                    // periodLimit equals 1 it shows the anti-addiction dialog on gameActivity;
                    // otherwise it completes the login. Either way this screen then finishes.
                    if (StringUtils.antiAddictionType == 2) {
                        Intent closeIntent = new Intent("activity_control");
                        closeIntent.putExtra("close_all", 3);
                        sendBroadcast(closeIntent);
                        if (info.timeLimit == 1 || info.periodLimit == 1) {
                            XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, info.tip, 2, info.timeLimit, info.periodLimit, info.unsmzLimitLogin);
                        } else {
                            completeLogin();
                        }
                        finish();
                    } else if (StringUtils.antiAddictionType == 1) {
                        if (info.timeLimit == 1 || info.periodLimit == 1) {
                            XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, info.tip, 1, info.timeLimit, info.periodLimit, info.unsmzLimitLogin);
                        }
                        finish();
                    } else if (StringUtils.antiAddictionType == 3) {
                        XYRealNameActivity.this.finish();
                        PayRealNameManager.getInstance().onRealNameVerified(info, StringUtils.payActivity);
                    } else {
                        // For any other type, only status "0" shows the server message. It then
                        // either stores the entries for the manager screen or resets StringUtils
                        // and reports onResult("0"). Any other status closes the screen without a
                        // callback.
                        if (info.status.equals("0")) {
                            ToastHelper.showTipWithIcon(XYRealNameActivity.this, response.body().msg, 3);
                            if (StringUtils.isFromManger) {
                                StringUtils.isbang = "1";
                                StringUtils.realcard = idCard;
                                StringUtils.realname = realName;
                                StringUtils.init();
                            } else {
                                StringUtils.init();
                                StringUtils.loginCallBack.onResult("0");
                            }
                        }
                        finish();
                    }
                } else {
                    // A failed reply shows the server message and leaves the form open, so the
                    // user can correct the entries and retry.
                    ToastHelper.showTipWithIcon(XYRealNameActivity.this, response.body().msg, 2);
                }
            }

        });
    }

    /**
     * 实名制处理完成登录
     */
    private void completeLogin() {
        // The login callback fires only when one is registered. The toast shows uname when it is
        // non-empty and falls back to account.
        if (XYLoginCenter.callback != null) {
            XYLoginCenter.callback.onLoginSuccess(XYSdk.userInfo);
        }

        //登录成功显示登录Toast
        String showName = XYSdk.userInfo.account;
        if (!TextUtils.isEmpty(XYSdk.userInfo.uname)) {
            showName = XYSdk.userInfo.uname;
        }
        // An exception from the toast is printed and ignored, so the remaining login steps still
        // run.
        try {
            ToastHelper.showSuccessToast(StringUtils.gameActivity, showName + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance().getPayUser(this, XYSdk.userInfo.id, XYSdk.userInfo.from);
        XYLoginCenter.instance().autoLoginEnabled = false;
        // The close button tests isLogined before calling completeLogin, so setting it here keeps
        // the login from being completed twice.
        StringUtils.isLogined = true;
        Intent controlIntent = new Intent("activity_control");
        controlIntent.putExtra("close_all", 2);
        sendBroadcast(controlIntent);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().showWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(this, XYSdk.userInfo);
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes both the down and up back events, so neither reaches the
        // activity and the screen stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
