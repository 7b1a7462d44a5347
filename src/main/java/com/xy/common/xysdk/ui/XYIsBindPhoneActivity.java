/*
 * Runs the screen that binds a phone number to the account, or swaps an already bound number for a
 * new one. It is a small state machine over three panels in one layout, switched by showStep using
 * step ids 20, 1, 2 and 3 and a back stack. With no old number the path is: type a number, send a
 * type 4 code (step 1), then submitBindMobile, which refreshes account status and closes. With an
 * old number the path is: send a type 5 code to it, verifyOldPhoneCode, enter a new number (step
 * 2), send another code, then changeMobile, which shows the success page (step 3). Each request
 * joins its values into a query string, encrypts it with StringUtils.AESencryption, runs it
 * through Soul.loopGet, decrypts the result and writes shared flags into static StringUtils fields
 * and XYSdk.userInfo. A 60-second CountDownTimer locks the resend button, and that button's label
 * also acts as the gate for requesting new codes.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.xy.common.xysdk.callback.CodeCallback;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;

/**
 * One activity instance hosts every step. The fields below are views looked up by resource name in
 * onCreate, plus the flow state shared by the click handlers and the network callbacks.
 */
public class XYIsBindPhoneActivity extends BaseControlActivity {
    /**
     * Holds the activity itself and is set first in onCreate. Toasts, keyboard hiding and request
     * callbacks use it as their Context, so it is null until onCreate runs.
     */
    private Context context;

    private RelativeLayout payQueryTitleLayout;
    private TextView titleText;
    private ImageView closeImage;
    private ImageView backImage;
    private View dividerView;
    private LinearLayout titleLayout;
    private LinearLayout bgLayout;

    /**
     * Panel for typing a phone number. It serves the first bind (step 20 when no number is bound)
     * and the replacement number (step 2).
     */
    private LinearLayout inputMobileLayout;
    private TextView explainText;
    private ImageView accountPhoneImage;
    private RelativeLayout phoneInputLayout;
    private EditText phoneEdit;
    private Button submitPhoneButton;

    /**
     * Panel for typing the six-digit SMS code, shown at step 1.
     */
    private LinearLayout inputCodeLayout;
    private TextView codeSentText;
    private TextView codePhoneText;
    private XY_CodeView codeView;
    private Button sendCodeButton;
    private Button completeButton;

    /**
     * Panel showing the current bound number with its action button. It appears at step 20 when a
     * number is bound and is reused as the success page at step 3.
     */
    private LinearLayout inBindPhoneLayout;
    private TextView instructionsText;
    private ImageView bindPhoneImage;
    private TextView inBindPhoneText;
    private TextView updateSuccessText;
    private TextView bindSuccessText;
    private Button inBindPhoneButton;

    /**
     * Intent extra "code". The value "1" marks the after-payment flow: it changes the title and
     * explanation, and lets close or a finished bind call XYLoginCenter.showWindow when
     * StringUtils.isPayShowWindow is set.
     */
    private String sourceCode;
    /**
     * Number the next code is sent to, and the mobile sent with bind and change requests. It
     * starts as the old number from the intent and is replaced by the trimmed input on each
     * submit.
     */
    private String phone;

    /**
     * Back stack of step ids, seeded with 20 in onCreate. showStep pushes on forward moves, and
     * the back handlers pop the top and show the entry beneath; a size of 1 means back closes the
     * screen. Example: after verifying the old phone the stack is [20, 1, 2], and one back shows
     * step 1.
     */
    private ArrayList<Integer> stepStack = new ArrayList<>();

    /**
     * Id returned when a code is sent, later replaced by the one verifyOldPhoneCode returns. It is
     * sent as verifyId in the bind, change and verify requests.
     */
    private String verifyId;
    /**
     * Intent extra "bindPhone". Null or empty means no number is bound, which routes submit to
     * code type 4 and complete to submitBindMobile instead of the old-phone check.
     */
    private String oldPhone;
    /**
     * Computed from StringUtils.bindPhone, not from the intent extra. It only picks which panel
     * onCreate shows first.
     */
    private Boolean isBoundPhone = false;
    /**
     * Code type of the latest sendVerifyCode call (4 bind, 5 change). The resend button reuses it
     * and it is passed to showCode; it stays 0 until a code is requested.
     */
    private int lastCodeType = 0;

    /**
     * Locks the resend button for 60 seconds and updates its label once per second. The finished
     * label "重发验证码" is what the submit and send handlers compare against, so the timer state
     * doubles as the rate limit on requesting codes.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick; only onFinish enables it again.
            sendCodeButton.setEnabled(false);
            //设置字体颜色
            if (millisUntilFinished / 1000 < 10) {
                // Under 10 seconds the count has one digit, so index 2 is the first character
                // after "秒". Example: 9 s gives "9秒后重发", and the span covers "后重发".
                SpannableStringBuilder spannableString = new SpannableStringBuilder((millisUntilFinished / 1000) + "秒后重发");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendCodeButton.setText(spannableString);
            } else {
                SpannableStringBuilder spannableString = new SpannableStringBuilder((millisUntilFinished / 1000) + "秒后重发");
                // Two digits shift the text by one, so the span starts at 3. Example: 59 s gives
                // "59秒后重发", again coloring "后重发"; the number and "秒" keep the button's own color.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.secondaryColor)), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendCodeButton.setText(spannableString);
            }
        }

        @Override
        public void onFinish() {
            // showStep also calls this directly to reset the label without waiting, which reopens
            // the submit gate that checks for this exact text.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重发验证码");

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any listener or request can read it.
        this.context = this;
        // Step 20 is the entry screen. Seeding it means the stack is never empty, which showStep
        // relies on when it reads the top entry.
        stepStack.add(20);

        // Keeps the navigation bar hidden while the screen is shown.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The layout and all view ids are resolved by name at runtime through ResourceUtils, so
        // renaming a resource breaks the lookup without a compile error.
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_isbind_phone"));

        payQueryTitleLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_payquery_title"));
        titleText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
        closeImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));
        dividerView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_view"));
        backImage = findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
        // The divider under the title is never shown on this screen.
        dividerView.setVisibility(View.GONE);

        titleLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_ll_tile"));
        bgLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_isbindphone_bg_shape"));

        titleLayout.setVisibility(View.VISIBLE);

        inputMobileLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_input_mobile"));
        explainText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_explain"));
        accountPhoneImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_account_phone"));
        phoneInputLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_gray_input_shape_phone"));
        phoneEdit = findViewById(ResourceUtils.getResId(this, "id", "xyyou_edit_input_mobile"));
        submitPhoneButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_input_mobile"));

        inputCodeLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inputcode"));
        codeSentText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_verification_code_sent"));
        codePhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_code_phone"));
        codeView = findViewById(ResourceUtils.getResId(this, "id", "xyyou_verificationcodeview"));
        sendCodeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_send_code"));
        completeButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_complete"));

        inBindPhoneLayout = findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_inbind_phone"));
        instructionsText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_instructions"));
        bindPhoneImage = findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_account_bindphone"));
        inBindPhoneText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_inbind_phone"));
        updateSuccessText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_update_successfully"));
        inBindPhoneButton = findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_inbind_phone"));
        bindSuccessText = findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_bindphone_successfully"));

        //设置样式
        ViewStyleUtils.setSizeAndBackground(XYIsBindPhoneActivity.this, bgLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        ViewStyleUtils.setBackground(this, phoneInputLayout, "xyyou2_inputbox_bg.png");

        backImage.setImageBitmap(ImageAssets.getBitmap(XYIsBindPhoneActivity.this, "xyyou2_gray_back.png"));
        closeImage.setImageBitmap(ImageAssets.getBitmap(XYIsBindPhoneActivity.this, "xyyou2_new_cloes.png"));
        accountPhoneImage.setImageBitmap(ImageAssets.getBitmap(this, "xyyou2_account_bindphone.png"));
        bindPhoneImage.setImageBitmap(ImageAssets.getBitmap(this, "xyyou2_account_bindphone.png"));

        // Each panel is sized to the UI height minus the title height and rounded only on its
        // bottom corners. The title layout gets the matching top corners, so the title plus the
        // visible panel form one rounded card.
        inputMobileLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, inputMobileLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight,
                XYTheme.backgroundColor, 0.0F, 0.0F, XYTheme.UIRadius, XYTheme.UIRadius));
        inputCodeLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, inputCodeLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight,
                XYTheme.backgroundColor, 0.0F, 0.0F, XYTheme.UIRadius, XYTheme.UIRadius));
        inBindPhoneLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, inBindPhoneLayout, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight,
                XYTheme.backgroundColor, 0.0F, 0.0F, XYTheme.UIRadius, XYTheme.UIRadius));
        titleLayout.setBackground(ViewStyleUtils.createSizedDrawable(this, titleLayout, XYTheme.UIWidth, XYTheme.titleHeight,
                XYTheme.titleColor, XYTheme.UIRadius, XYTheme.UIRadius, 0.0F, 0.0F));

        // The three primary buttons share the main theme color, size and radius.
        submitPhoneButton.setBackground(ViewStyleUtils.createRoundedDrawable(this, submitPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(submitPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);

        completeButton.setBackground(ViewStyleUtils.createRoundedDrawable(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);

        inBindPhoneButton.setBackground(ViewStyleUtils.createRoundedDrawable(this, inBindPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(inBindPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);

        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(explainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(phoneEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        phoneEdit.setHintTextColor(Color.parseColor(XYTheme.secondaryColor));
        ViewStyleUtils.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(instructionsText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(inBindPhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(updateSuccessText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(bindSuccessText, XYTheme.buttonSize, XYTheme.supportColor);

        Intent intent = getIntent();
        oldPhone = intent.getStringExtra("bindPhone");
        sourceCode = intent.getStringExtra("code");
        // phone starts as the old number, so the bound panel's button can send a code to it before
        // anything is typed.
        phone = oldPhone;
        // Null and empty both count as unbound.
        isBoundPhone = (StringUtils.bindPhone == null || StringUtils.bindPhone.equals("")) ? false : true;
        /*未绑定手机*/

        if (!isBoundPhone) {
            closeImage.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
            inputMobileLayout.setVisibility(View.VISIBLE);
            // Only the unbound start screen changes its wording for the after-payment source.
            if(TextUtils.equals(sourceCode,"1")){
                titleText.setText("充值成功请升级账号");
                explainText.setText("请绑定手机，以防账号遗失，确保资金安全。");
            }else{
                titleText.setText("绑定手机");
                explainText.setText("绑定手机不怕忘记密码，给账号多一道保护。");
            }
        } else {
            /*已绑定手机*/
            backImage.setVisibility(View.GONE);
            inputMobileLayout.setVisibility(View.GONE);
            closeImage.setVisibility(View.VISIBLE);
            titleText.setText("手机换绑");
            // Shown through StringUtils.getPhone. The panel's button sends a type 5 code to this
            // number.
            inBindPhoneText.setText(StringUtils.getPhone(oldPhone));
            inBindPhoneLayout.setVisibility(View.VISIBLE);
            // The hint is set here although the input panel is hidden; the user sees it later at
            // step 2 when typing the replacement number.
            SpannableString ss = new SpannableString("请输入新手机号");
            phoneEdit.setHint(ss);

            // islogin "1" selects the wording that mentions login.
            if (TextUtils.equals(StringUtils.islogin, "1")) {
                bindSuccessText.setText("当前手机可用于登录和密保。");
            } else {
                bindSuccessText.setText("当前手机号可用于密保。");
            }
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same unwind as onBackPressed: pop the current step and show the one beneath with
                // isBack, so it is not pushed again. With only step 20 left the screen closes.
                if (stepStack != null && stepStack.size() > 1) {
                    int i = stepStack.get(stepStack.size() - 2);
                    LogUtil.log("way : " + i);
                    stepStack.remove(stepStack.size() - 1);
                    KeyboardUtils.hideKeyboard(XYIsBindPhoneActivity.this);
                    showStep(i, true);
                } else {
                    finish();
                }

            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay over the next
                // screen.
                KeyboardUtils.hideKeyboard(phoneEdit, context);
                // In the after-payment flow, closing also calls showWindow on
                // StringUtils.gameActivity when isPayShowWindow is set; this screen is finished
                // first.
                if(TextUtils.equals(sourceCode,"1")){
                    finish();
                    if(StringUtils.isPayShowWindow){
                        XYLoginCenter.instance().showWindow(StringUtils.gameActivity, "2");
                    }
                }else {
                    finish();
                }
            }
        });

        submitPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces don't count toward the length check.
                phone = phoneEdit.getText().toString().trim();
                if ("".equals(phone) || phone == null) {
                    ToastHelper.showTipWithIcon(context, "请输入手机号", 1);
                } else if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    ToastHelper.showTipWithIcon(context, "手机号格式错误", 2);
                } else if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    // With no old number this is a first bind (type 4). Otherwise the typed number
                    // is the replacement, must differ from the old one, and uses type 5.
                    if (TextUtils.equals(oldPhone, null) || TextUtils.equals(oldPhone, "")) {
                        sendVerifyCode(4);
                    } else {
                        if (phone.equals(oldPhone)) {
                            ToastHelper.showTipWithIcon(context, "新手机不能与老手机相同", 2);
                        } else {
                            sendVerifyCode(5);
                        }
                    }
                } else {
                    ToastHelper.showTipWithIcon(context, "操作频繁，请一分钟后再试", 1);
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the typed digits and refocuses the first box, then restarts the 60-second
                // lock and resends with the same type as the last request.
                codeView.clearCode();
                codeView.setFocus(0);
                countDownTimer.cancel();
                countDownTimer.start();
                sendVerifyCode(lastCodeType);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("====", "isphone" + isBoundPhone);
                // Only a full six-digit entry is sent; anything shorter gets the code error toast
                // without a request.
                if (codeView.getCodeText().length() == 6) {
                    // The step is recognized by the explanation text, which only step 2 sets. With
                    // that text the code belongs to the new number, and changeMobile completes the
                    // swap. Without it, no old number means a first bind, and an old number means
                    // the code verifies the old phone.
                    if (explainText.getText().toString().equals("短信验证通过后，即自动绑定成功。")) {
                        changeMobile(5);
                    } else if (TextUtils.equals(oldPhone, null) || TextUtils.equals(oldPhone, "")) {
                        submitBindMobile(4);
                    } else {
                        verifyOldPhoneCode(5);
                    }
                } else {
                    ToastHelper.showTipWithIcon(context, "短信验证码错误", 2);
                }
            }
        });

        inBindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reads "好的" only on the step 3 success page, where the button closes
                // the screen. Elsewhere it sends a type 5 code to phone, under the same countdown
                // gate as submit.
                if (inBindPhoneButton.getText().toString().equals("好的")) {
                    finish();
                } else {
                    if (sendCodeButton.getText().toString().equals("重发验证码")) {
                        sendVerifyCode(5);
                    } else
                        ToastHelper.showTipWithIcon(context, "操作频繁，请一分钟后再试", 1);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // While the stack holds more than step 20, back moves one step without recording it;
        // otherwise default handling closes the activity.
        if (stepStack != null && stepStack.size() > 1) {
            int i = stepStack.get(stepStack.size() - 2);
            LogUtil.log("way : " + i);
            stepStack.remove(stepStack.size() - 1);
            KeyboardUtils.hideKeyboard(XYIsBindPhoneActivity.this);
            showStep(i, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A forward step change, the same as showStep(step, false).
     */
    protected void goToStep(int step) {
        showStep(step, false);
    }

    /*切换页面，非返回时记录步骤*/
    protected void showStep(int step, boolean isBack) {
        // A forward move pushes step only when it is not already on top, so repeated calls such
        // as goToStep(3) add one entry. A back move leaves the stack alone because the
        // caller has already popped it.
        if (!isBack) {
            // Reads the top entry, so the stack needs at least one element; the seed 20 guarantees
            // that.
            int i = stepStack.get(stepStack.size() - 1);
            LogUtil.log("config : " + step + "    i : " + i);
            if (i != step) {
                LogUtil.log("add : " + step);
                stepStack.add(step);
            }
        } else {
            LogUtil.log("isBack : " + step);
        }

        // Both input panels are hidden first and each case shows what it needs. The bound-number
        // panel is not reset here, so each step hides or shows it itself.
        inputMobileLayout.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.GONE);

        switch (step) {

            case 20:
                // Returning to step 20 restores the first panel, chosen by whether an old number
                // came in the intent.
                if (!TextUtils.equals(oldPhone, null) && !TextUtils.equals(oldPhone, "")) {
                    /*已绑定手机*/
                    inputMobileLayout.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                    titleText.setText("手机换绑");
                    inBindPhoneLayout.setVisibility(View.VISIBLE);
                    inBindPhoneText.setText(StringUtils.getPhone(oldPhone));
                } else {
                    /*未绑定手机*/
                    titleText.setText("绑定手机");
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    inputMobileLayout.setVisibility(View.VISIBLE);
                }
                // Clears any typed code and dismisses the code input on return to the start.
                codeView.clearCode();
                codeView.dismissInput();
                break;

            case 2:
                // Both branches show the new-number panel and set the step 2 explanation text that
                // completeButton tests. A forward arrival also stops the countdown and calls
                // onFinish, so the resend label is restored and submit can request a code for the
                // new number at once.
                if (!isBack) {
                    inputMobileLayout.setVisibility(View.VISIBLE);
                    titleText.setText("设置新手机");
                    explainText.setText("短信验证通过后，即自动绑定成功。");
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    codeView.clearCode();
                    inputCodeLayout.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                } else {
                    inputMobileLayout.setVisibility(View.VISIBLE);
                    titleText.setText("设置新手机");
                    explainText.setText("短信验证通过后，即自动绑定成功。");
                    codeView.clearCode();
                    inputCodeLayout.setVisibility(View.GONE);
                    closeImage.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.GONE);
                }
                break;

            case 1:
                // Step 1 is the code-entry panel.
                titleText.setText("输入短信验证码");
                // A forward arrival means a code was just sent: show the number it went to, focus
                // the first box and start the 60-second lock.
                if (!isBack) {
                    codeView.clearCode();
                    codePhoneText.setText(StringUtils.getPhone(phone));
                    inBindPhoneLayout.setVisibility(View.GONE);
                    codeView.setFocus(0);
                    countDownTimer.cancel();
                    countDownTimer.start();
                } else {
                    // Coming back from step 2 resets the screen to the old-phone check. It stops
                    // the timer, shows the old number, restores the bound panel's send label and
                    // puts back the original explanation text, so completeButton routes to
                    // verifyOldPhoneCode again.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    codeView.clearCode();
                    codePhoneText.setText(StringUtils.getPhone(oldPhone));
                    codeView.dismissInput();
                    updateSuccessText.setVisibility(View.GONE);
                    inBindPhoneLayout.setVisibility(View.GONE);
                    inBindPhoneButton.setText("发送验证码");
                    instructionsText.setVisibility(View.VISIBLE);
                    explainText.setText("绑定手机不怕忘记密码，给账号多一道保护。");
                }
                // The code step offers only back; close is hidden.
                closeImage.setVisibility(View.GONE);
                backImage.setVisibility(View.VISIBLE);
                inputCodeLayout.setVisibility(View.VISIBLE);
                break;
            // Step 3 is the success page. It reuses the bound-number panel with the new number and
            // a button that closes.
            case 3:
                titleText.setText("绑定手机更新成功");
                inBindPhoneText.setText(StringUtils.getPhone(phone));
                inBindPhoneButton.setText("好的");
                inBindPhoneLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.GONE);
                instructionsText.setVisibility(View.GONE);
                updateSuccessText.setVisibility(View.VISIBLE);
                bindSuccessText.setVisibility(View.GONE);
                // For user type "1" the text changes only when islogin is "1"; otherwise the view
                // keeps whatever text it already held.
                if (TextUtils.equals(XYSdk.userInfo.type, "1")) {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        updateSuccessText.setText("可使用该手机号登录本账号。");
                    }

                } else {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        updateSuccessText.setText("当前手机可用于登录和密保。");
                    } else {
                        updateSuccessText.setText("当前手机号可用于密保。");
                    }
                }

                break;
        }
    }

    /*更新成功页面屏蔽返回键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The success page is recognized by its title. Consuming the back key there stops the
        // stack unwinding, so the user leaves only through "好的" or close.
        if (titleText.getText().toString().equals("绑定手机更新成功")) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /*type 换绑--5    绑定--4*/
    public void sendVerifyCode(final int type) {

        // Recorded before the request, so resend and showCode use this type even if sending fails.
        lastCodeType = type;

        // Passes the account, current phone, type, two empty strings, uid and token to
        // sendMobileCode.
        sendMobileCode(XYSdk.userInfo.account, phone, type, "", "", XYSdk.userInfo.id, XYSdk.userInfo.token, new CodeCallback() {
            @Override
            public void onResult(String vid) {
                // The returned id is kept on XYSdk.userInfo and locally; later requests here send
                // the local copy.
                XYSdk.userInfo.verifyId = vid;
                verifyId = vid;
                // Moving to step 1 starts the countdown.
                goToStep(1);
            }

            // On failure nothing changes and the screen stays on its current step.
            @Override
            public void onFail() {

            }
        });
    }

    /*绑定手机*/
    public void submitBindMobile(final int type) {
        // Sends the typed code with verifyId, type and the number to bind to the bind endpoint.
        showLoadingDialog();
        StringBuilder params = new StringBuilder();
        // The values are joined as a query string and passed with the endpoint to
        // StringUtils.AESencryption, whose result is the URL that Soul.loopGet requests.
        params.append("verifyId=" + verifyId)
                .append("&code=" + codeView.getCodeText())
                .append("&uid=" + XYSdk.userInfo.id)
                .append("&token=" + XYSdk.userInfo.token)
                .append("&type=" + type)
                .append("&mobile=" + phone)
                .append("&account=" + XYSdk.userInfo.account);
        String url = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv2/profile/bindMobile");

        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                // The loading dialog is dismissed before the result is checked, for success and
                // error alike.
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    // The result carries encrypted data and its key. StringUtils.AESdecrypt turns
                    // them into JSON, which is parsed into XY2BindPhone.
                    String content = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    final XY2BindPhone bindResult = new Gson().fromJson(content, XY2BindPhone.class);

                    // Status "0" is a completed bind: step 2 is pushed, then refreshUserStatus(2)
                    // reloads the account flags and closes the screen on success. Any other status
                    // must be an integer string for Integer.valueOf and is passed to showCode.
                    if (TextUtils.equals(bindResult.status, "0")) {
                        goToStep(2);
                        refreshUserStatus(2);
                        StringUtils.islogin = bindResult.islogin;
                        // islogin decides whether the number is recorded as the login phone.
                        // equals is called on it, so it must be non-null here.
                        if (bindResult.islogin.equals("1")) {
                            StringUtils.bindPhone = phone;
                            ToastHelper.showTipWithIcon(context, "绑定成功，该手机可用于登录或找回密码。", 3);
                        } else {
                            StringUtils.bindPhone = "";
                            ToastHelper.showTipWithIcon(context, "绑定成功，该手机可用于找回密码。", 3);
                        }
                        StringUtils.isbindPhone = true;
                    } else {
                        // The status, code type and verifyId go to showCode. Its onResult applies
                        // the same updates as the direct success path.
                        showCode(Integer.valueOf(bindResult.status), lastCodeType, verifyId, new CodeCallback() {
                            @Override
                            public void onResult(String str) {
                                goToStep(2);
                                refreshUserStatus(2);
                                StringUtils.isbindPhone = true;
                                StringUtils.islogin = bindResult.islogin;
                                if (TextUtils.equals(bindResult.islogin, "1")) {
                                    StringUtils.bindPhone = phone;
                                    ToastHelper.showTipWithIcon(context, "绑定成功，该手机可用于登录或找回密码。", 3);
                                } else {
                                    StringUtils.bindPhone = "";
                                    ToastHelper.showTipWithIcon(context, "绑定成功，该手机可用于找回密码。", 3);
                                }
                                // On this path the after-payment reopen happens inside the
                                // callback.
                                if(TextUtils.equals(sourceCode,"1") && StringUtils.isPayShowWindow){
                                    XYLoginCenter.instance().showWindow(XYIsBindPhoneActivity.this, "2");
                                    finish();
                                }

                            }

                            @Override
                            public void onFail() {
                                // Shows the bind response's message, captured from the enclosing
                                // response.
                                ToastHelper.showTipWithIcon(context, response.body().msg, 2);
                            }
                        });
                    }
                    // In the after-payment flow a bind that went through reopens the window and
                    // closes this screen; one that needs a check does so once showCode succeeds.
                    if(TextUtils.equals(bindResult.status, "0") && TextUtils.equals(sourceCode,"1") && StringUtils.isPayShowWindow){
                        XYLoginCenter.instance().showWindow(XYIsBindPhoneActivity.this, "2");
                        finish();
                    }

                } else
                    ToastHelper.showTipWithIcon(context, response.body().msg, 2);
            }
        });

    }

    /*手机换绑*/
    public void changeMobile(final int type) {
        // Same request shape as submitBindMobile, sent to the change endpoint with the code typed
        // for the new number.
        showLoadingDialog();
        StringBuilder params = new StringBuilder();
        params.append("verifyId=" + verifyId)
                .append("&code=" + codeView.getCodeText())
                .append("&uid=" + XYSdk.userInfo.id)
                .append("&token=" + XYSdk.userInfo.token)
                .append("&type=" + type)
                .append("&mobile=" + phone)
                .append("&account=" + XYSdk.userInfo.account);
        String url = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv2/profile/changeMobile");

        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    String content = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    final XY2BindPhone bindResult = new Gson().fromJson(content, XY2BindPhone.class);

                    // Status "0" means the swap took effect: the success page is shown and the
                    // account flags are reloaded. refreshUserStatus(3) leaves the screen open,
                    // while type 4 closes it once the status arrives.
                    if (TextUtils.equals(bindResult.status, "0")) {
                        goToStep(3);
                        refreshUserStatus(3);
                        StringUtils.islogin = bindResult.islogin;

                        // For user type "1", islogin decides the outcome. "1" records the new
                        // number as bindPhone; otherwise bindPhone is cleared and the type 4
                        // refresh closes the screen.
                        if (TextUtils.equals(XYSdk.userInfo.type, "1")) {
                            if (TextUtils.equals(bindResult.islogin, "1")) {
                                StringUtils.bindPhone = phone;
                                // Calling goToStep(3) again does not grow the stack because
                                // step 3 is already on top. Each refreshUserStatus call still
                                // sends its own request.
                                goToStep(3);
                                refreshUserStatus(3);
                            } else {
                                StringUtils.bindPhone = "";
                                refreshUserStatus(4);
                            }
                        } else {
                            // Other user types always keep the success page. The order of refresh
                            // and step change does not matter, because the refresh result arrives
                            // later.
                            refreshUserStatus(3);
                            goToStep(3);
                            if (TextUtils.equals(bindResult.islogin, "1")) {
                                StringUtils.bindPhone = phone;
                            } else {
                                StringUtils.bindPhone = "";
                            }
                        }

                        StringUtils.isbindPhone = true;

                        // The server's message is shown as the success toast.
                        ToastHelper.showTipWithIcon(context, response.body().msg, 3);

                    } else {
                        // A non-zero status goes through showCode first, and its onResult repeats
                        // the branch above.
                        showCode(Integer.valueOf(bindResult.status), lastCodeType, verifyId, new CodeCallback() {
                            @Override
                            public void onResult(String str) {
                                StringUtils.islogin = bindResult.islogin;
                                if (TextUtils.equals(XYSdk.userInfo.type, "1")) {
                                    if (TextUtils.equals(bindResult.islogin, "1")) {
                                        StringUtils.bindPhone = phone;
                                        goToStep(3);
                                        refreshUserStatus(3);
                                    } else {
                                        StringUtils.bindPhone = "";
                                        refreshUserStatus(4);
                                    }
                                } else {
                                    refreshUserStatus(3);
                                    goToStep(3);
                                    if (TextUtils.equals(bindResult.islogin, "1")) {
                                        StringUtils.bindPhone = phone;
                                    } else {
                                        StringUtils.bindPhone = "";
                                    }
                                }
                                StringUtils.isbindPhone = true;
                                ToastHelper.showTipWithIcon(context, response.body().msg, 3);
                            }

                            @Override
                            public void onFail() {
                                // Shows the change response's message.
                                ToastHelper.showTipWithIcon(context, response.body().msg, 2);
                            }
                        });
                    }
                } else
                    ToastHelper.showTipWithIcon(context, response.body().msg, 2);
            }
        });

    }

    /*校验老手机验证码*/
    public void verifyOldPhoneCode(final int type) {
        // Checks the code sent to the old number. The typed code is sent as verifyToken, and the
        // mobile is StringUtils.bindPhone.
        showLoadingDialog();
        StringBuilder params = new StringBuilder();
        params.append("verifyId=" + verifyId)
                .append("&verifyToken=" + codeView.getCodeText())
                .append("&uid=" + XYSdk.userInfo.id)
                .append("&token=" + XYSdk.userInfo.token)
                .append("&type=" + type)
                .append("&mobile=" + StringUtils.bindPhone);
        String url = StringUtils.AESencryption(context, params, "https://www.sdkhost.example/sdkv2/profile/verifyCode");

        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    String content = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    XY2BindPhone verifyResult = new Gson().fromJson(content, XY2BindPhone.class);
                    // The returned verifyId replaces the one from sending the code, and
                    // changeMobile later sends it.
                    verifyId = verifyResult.verifyId;
                    // Step 2 opens the new-number panel. Its explanation text makes the next
                    // complete go to changeMobile.
                    goToStep(2);
                    ToastHelper.showTipWithIcon(context, response.body().msg, 3);
                } else
                    ToastHelper.showTipWithIcon(context, response.body().msg, 2);
            }
        });

    }

    /*刷新账号状态*/
    private void refreshUserStatus(final int type) {
        // Reloads account flags after a bind or change. No loading dialog is shown, and a
        // non-success response changes nothing.
        StringBuilder params = new StringBuilder();
        params.append("bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdk.userInfo.token)
                .append("&uid=" + XYSdk.userInfo.id);

        String url = StringUtils.AESencryption(this, params, "https://www.sdkhost.example/sdkv2/profile/getUserStatus");

        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    String content = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                    XY2AccountManagement manageStatus = new Gson().fromJson(content, XY2AccountManagement.class);
                    // Types 2 and 4 close the screen, while 3 keeps the success page. finish only
                    // schedules the close, so the fields below are still written.
                    if (type == 2 || type == 4)
                        finish();
                    // The server's values overwrite the static flags set locally by the bind and
                    // change handlers.
                    StringUtils.bindPhone = manageStatus.bindPhone;
                    StringUtils.pwdPhone = manageStatus.pwdPhone;
                    StringUtils.ismodify = manageStatus.ismodify;
                    StringUtils.isetpass = manageStatus.isetpass;
                    StringUtils.isbang = manageStatus.isbang;
                    StringUtils.islogin = manageStatus.islogin;

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer does not update the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
