/*
 * Base activity for the SDK's screens. It hides the system bars, keeps a non-cancelable loading
 * dialog, and holds a receiver for "activity_control" broadcasts while alive. showCode picks a
 * step from a server-given status: a captcha dialog, a user-status check, or an SMS step.
 * codeverify and sendMobileCode send encrypted requests and call showCode again whenever the
 * decrypted status is not "0", so captcha and request alternate until the server answers "0".
 * Callbacks pass through static StringUtils fields, so the most recently stored callback receives
 * the captcha result and the user-status outcome.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dingxiang.mobile.captcha.DXCaptchaEvent;
import com.dingxiang.mobile.captcha.DXCaptchaListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.callback.CodeCallback;
import com.xy.common.xysdk.callback.VerifyCallback;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.dialog.CaptchaDialog;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Map;

/**
 * Activity基类
 */


public class BaseControlActivity extends Activity {
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each registration has
     * exactly one matching unregister.
     */
    private ActivityControlReceiver controlReceiver;
    /**
     * Extra key for "activity_control" broadcasts; checkUserStatus sends it with the value 5.
     */
    public static final String CONTROL_CLOSE_ALL = "close_all";
    /**
     * Created in onCreate. A call to showLoadingDialog or dismissLoading before then meets null,
     * and both methods' catch blocks swallow the resulting exception.
     */
    protected AlertDialog loadingDialog;
    /**
     * Static, so all activities share one value. Every onCreate resets it, leaving it at 26 or 35
     * for whichever activity was created most recently.
     */
    public static float cvEditWidth = 35;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky immersive mode: the navigation bar stays hidden, and a swipe only reveals it for
        // a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        controlReceiver = new ActivityControlReceiver(this);
        loadingDialog = new AlertDialog.Builder(this).setCancelable(false).create();

        IntentFilter intentFilter = new IntentFilter("activity_control");
        registerReceiver(controlReceiver,intentFilter);

        //忘记密码编辑框间距与其他不同
        if (this instanceof XYForgetPWActivity){
            cvEditWidth = 26;
        }else {
            cvEditWidth = 35;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both loading indicators are closed before the receiver is unregistered, so no dialog
        // outlives the destroyed window.
        ToastUtils.dismissLoading();
        dismissLoading();
        unregisterReceiver(controlReceiver);
    }

    public void initDatas(){

    }



    public void setListeners(){

    }

    /**
     * Replaced by a new dialog on every status-1 call; the success handler dismisses whichever
     * dialog the field holds at that moment.
     */
    CaptchaDialog captchaDialog;
    /**
     * Stores the caller in the static StringUtils.loginCallBack, which checkUserStatus later
     * reports to. The wrapper forwards only the value "0". Any other value is dropped, such as the
     * raw token a type-6 captcha returns.
     */
    public void showCode(int status, int type,String verifyId,final VerifyCallback loginCallBack) {
        StringUtils.loginCallBack = loginCallBack;
        showCode(status, type,verifyId,new CodeCallback() {
            @Override
            public void onResult(String value) {
                if (value.equals("0")){
                    StringUtils.loginCallBack.onResult(value);
                }
            }
            @Override
            public void onFail() {
                StringUtils.loginCallBack.onFail();
            }

        });
    }

    /**
     * Sent as "isregister" by codeverify, and reset to "" once a successful verification response
     * arrives.
     */
    private String isRegister = "";//判断是否注册登录
    /**
     * Same as the overload above, but first records isRegister so the next codeverify request
     * carries it.
     */
    public void showCode(int status,String isRegister,int type,String verifyId, final VerifyCallback loginCallBack) {
        this.isRegister = isRegister;
        StringUtils.loginCallBack = loginCallBack;
        showCode(status, type,verifyId,new CodeCallback() {
            @Override
            public void onResult(String value) {
                if (value.equals("0")){
                    StringUtils.loginCallBack.onResult(value);
                }
            }
            @Override
            public void onFail() {
                StringUtils.loginCallBack.onFail();
            }

        });
    }



    /**
     * 展示相应class对话框
     * @param status 为0.则不显示
     *               为1，则弹出盾象验证个人信息界面，
     *               为2、3，则进入实名认证界面
     *               4.发送验证短信
     *
     */

    public void showCode(int status,int type,String verifyId, final CodeCallback codeCallback) {
        // Kept in a static field so the captcha listener and the type-6 path report to the most
        // recently stored callback. type 6 means the captcha token goes straight back to the
        // caller; any other type sends the token to codeverify for a server check.
        StringUtils.codeCallback = codeCallback;

        switch (status) {
            //盾象验证
            case 1:
                // A second status-1 call within one second returns without showing a dialog or
                // calling any callback.
                if (isFastClick()){
                    return;
                }
                captchaDialog = new CaptchaDialog(BaseControlActivity.this);
                captchaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

                captchaDialog.setCaptchaListener(new DXCaptchaListener() {
                    @Override
                    public void handleEvent(WebView webView, DXCaptchaEvent dxCaptchaEvent, Map<String, String> map) {

                        switch (dxCaptchaEvent) {
                            case DXCAPTCHA_SUCCESS:
                                String token = map.get("token");
                                // For type 6 the token goes to StringUtils.codeCallback, the
                                // static copy, not the codeCallback parameter.
                                if (type != 6) {
                                    codeverify(type, token,verifyId, codeCallback);
                                }else {
                                    StringUtils.codeCallback.onResult(token);
                                }

                                // The dialog closes only on success. After a failure it stays open
                                // and the failure is reported.
                                captchaDialog.dismiss();
                                break;
                            case DXCAPTCHA_FAIL:
                                StringUtils.codeCallback.onFail();
                                break;
                            default:
                                break;
                        }
                    }
                });
                // A missing config stops here, after the dialog has been built but before it is
                // shown.
                if (XYSdk.config == null){
                    ToastHelper.showTipWithIcon(BaseControlActivity.this,"参数不正确", 2);
                    return;
                }else if (XYSdk.config.isdingxiangappid()) {
                    captchaDialog.loadCaptcha(XYSdk.config.dingxiangappid, StringUtils.getConfig());
                } else {
                    ToastHelper.showTipWithIcon(BaseControlActivity.this,"参数不正确哦", 2);
                }
                try {
                    if (!captchaDialog.isShowing()) {
                        captchaDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //实名认证
            case 2:
                // Statuses 2 and 3 share checkUserStatus, which uses the status to choose between
                // the real-name screen (2) and the agreement dialog (3).
                checkUserStatus(status);
                break;
            case 3:
                checkUserStatus(status);
                break;
            //短信验证
            case 4:
                // The SMS step is handed to XYLoginCenter; codeCallback is stored above but not
                // called here.
                XYLoginCenter.instance().getDynamic(this);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the one-second window is shared across all activities.
     */
    private static long lastClickTime;

    /**
     * Every call moves lastClickTime forward, even a call that returns true. Example: calls at
     * t=0, 600 and 1700 ms give false, true, false. The first call ever measures from 0 and so
     * gets false. A difference of exactly 0 ms also gives false, because the lower bound is
     * strict.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        return false;

    }


    /**
     * 使用系统的dialog进行展示
     */
    protected void showLoadingDialog() {
        // An open dialog is dismissed first so each call shows it fresh. setContentView runs after
        // show() because an AlertDialog installs its own layout when first shown, which would
        // replace a view set earlier. The layout is looked up by name through ResourceUtils.
        try {

                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                loadingDialog.show();
                loadingDialog.setContentView(ResourceUtils.getResId(BaseControlActivity.this, "layout", "xyyou_dialog"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭系统对话框
     */
    public void dismissLoading() {
        // Public so XYJsonCallback can close it when a request fails; exceptions, including a null
        // dialog, are only printed.
        try {
            loadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * 盾象验证提交服务器验证
     */
    public void codeverify(int status,String token,String verifyId, final CodeCallback codeCallback){

        // Builds a plain query string from the verify id, captcha token, the current user's id and
        // token, the step type (status) and isRegister. StringUtils.AESencryption turns that
        // string and the endpoint into the request URL fetched below. XYSdk.userInfo must be set
        // before this call.
        String url = "https://www.xy.com/sdkv2/account/security";
        String requestUrl = StringUtils.AESencryption(BaseControlActivity.this,
                new StringBuilder("verifyId=" + verifyId +"&"
                + "verifyToken=" + token +"&"
                + "uid=" + XYSdk.userInfo.id +"&"
                + "token=" + XYSdk.userInfo.token +"&"
                + "type=" + status + "&"
                + "isregister=" + isRegister),url
        );
        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>(){}, this){

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> verifyResp = response.body();
                // The response carries an encrypted payload: result.data is decrypted with
                // result.key, and the JSON is parsed as XY2BindPhone.
                if (response.body().isSuccess()){
                    //解码为字符串
                    String json = StringUtils.AESdecrypt(verifyResp.result.data, verifyResp.result.key);
                    LogUtil.log("====code");
                    //转成类
                    Gson gson = new Gson();
                    XY2BindPhone bindPhone = gson.fromJson(json, XY2BindPhone.class);

                    // The new access token, verify id and status overwrite the global user info
                    // before the status is checked, so later requests use them.
                    XYSdk.userInfo.token = bindPhone.access_token;
                    XYSdk.userInfo.verifyId = bindPhone.verifyId;//设置验证标识
                    XYSdk.userInfo.status = bindPhone.status;
                    isRegister = "";
                    //如果状态变为 0 则证明验证通过，直接调用接口，否则展示盾象验证
                    if (TextUtils.equals("0",bindPhone.status)){
                        ToastHelper.showTipWithIcon(BaseControlActivity.this,response.body().msg, 3);
                        codeCallback.onResult(bindPhone.status);
                    }else {

                        // The follow-up check reports to the caller's codeCallback, so the
                        // caller learns its result.
                        showCode(Integer.valueOf(bindPhone.status),status,verifyId, new CodeCallback() {
                            @Override
                            public void onResult(String value) {
                                codeCallback.onResult(value);
                            }

                            @Override
                            public void onFail() {
                                codeCallback.onFail();
                            }

                        });
                    }


                }else {
                    // A failed response only shows the server message; codeCallback is not called
                    // on this path.
                    ToastHelper.showTipWithIcon(BaseControlActivity.this,response.body().msg, 2);
                }
            }

        });
    }

    /**
     * Returns silently when no user is logged in. Reports to StringUtils.loginCallBack, so one of
     * the VerifyCallback overloads of showCode must have set it first.
     */
    private void checkUserStatus(final int status){
        if (XYSdk.userInfo == null){
            return;
        }
        String url = "https://www.xy.com/sdkv2/profile/getUserStatus";
        String requestUrl = StringUtils.AESencryption(BaseControlActivity.this,
                new StringBuilder("bd_vid=" +StringUtils.bdVid +"&"
                + "design_id=" + StringUtils.desginId +"&"
                + "token=" + XYSdk.userInfo.token +"&"
                + "uid=" + XYSdk.userInfo.id) ,url
        );
        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>(){}, this){
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> encryptedData = response.body();
                // A non-success response does nothing here, with no toast and no callback.
                if (response.body().isSuccess()){
                    //解码为字符串
                    String json = StringUtils.AESdecrypt(encryptedData.result.data, encryptedData.result.key);
                    LogUtil.log("====etuserstatus"+json);
                    //转成类
                    Gson gson = new Gson();
                    XY2AccountManagement accountManagement = gson.fromJson(json, XY2AccountManagement.class);

                    // isbang "1" counts as already verified: the login callback gets "0" and an
                    // "activity_control" broadcast goes out with close_all set to 5. Otherwise
                    // antiAddictionType becomes 4 and the screen chosen by status opens.
                    if (TextUtils.equals("1",accountManagement.isbang)){
                        StringUtils.loginCallBack.onResult("0");
                        Intent intent = new Intent("activity_control");
                        intent.putExtra(CONTROL_CLOSE_ALL,5);
                        sendBroadcast(intent);
                    }else {
                        StringUtils.antiAddictionType = 4;
                        if (status == 2){
                            XYLoginCenter.instance().getRealName(BaseControlActivity.this);
                        }else {
                            XYLoginCenter.instance().agreementDialog(BaseControlActivity.this);
                        }
                    }

                }
            }
        });
    }


    /**
     * 发送验证码接口
     * @param account 用户名
     * @param mobile 手机号
     * @param type 验证码类型
     * @param verifyId 验证码id
     * @param verifyToken 验证码token
     * @param uid 用户id
     * @param token 登录唯一性验证
     * @param callback 回调方法
     */
    protected void sendMobileCode(final String account, final String mobile, final int type,
                                final String verifyId, final String verifyToken, final String uid,
                                final String token, final CodeCallback callback){
        // Sends the fields as an encrypted query string, as in codeverify. On status "0" the
        // callback gets the verifyId this call was given, not the one the server returned.
        String url = "https://www.xy.com/sdkv2/account/sendMobileCode";
        String requestUrl = StringUtils.AESencryption(BaseControlActivity.this,
                new StringBuilder("account=" + account +"&"
                        + "mobile=" + mobile +"&"
                        + "verifyToken=" + verifyToken +"&"
                        + "uid=" + uid +"&"
                        + "token=" + token +"&"
                        + "verifyId=" + verifyId +"&"
                        + "type=" + type)
                ,url
        );

        Soul.loopGet(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>(){}, this) {


            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> encryptedData = response.body();
                if (response.body().isSuccess()){
                    //解码为字符串
                    String json = StringUtils.AESdecrypt(encryptedData.result.data, encryptedData.result.key);


                    //转成类
                    Gson gson = new Gson();
                    final XY2BindPhone bindPhone = gson.fromJson(json, XY2BindPhone.class);

                    //如果状态变为 0 则证明验证通过，直接调用接口，否则展示盾象验证
                    if (TextUtils.equals("0",bindPhone.status)){
                        ToastHelper.showTipWithIcon(BaseControlActivity.this,response.body().msg, 3);
                        callback.onResult(verifyId);

                    }else {
                        // A non-"0" status opens the step for that status with type 6, so a
                        // captcha returns its token directly. The request is then retried with the
                        // server's verifyId and that token. Example: the first call has an empty
                        // verifyToken, and the server returns status "1" with verifyId V. The
                        // captcha yields T, sendMobileCode runs again with V and T, and the server
                        // answers "0", so callback.onResult(V) fires.
                        showCode(Integer.parseInt(bindPhone.status), 6, bindPhone.verifyId, new CodeCallback() {
                            @Override
                            public void onResult(String value) {
                                sendMobileCode(account,mobile,type,bindPhone.verifyId,value,uid,token,callback);
                            }

                            @Override
                            public void onFail() {
                                callback.onFail();
                            }
                        });
                    }


                }else {
                    // Server errors only show the message; the callback is not told.
                    ToastHelper.showTipWithIcon(BaseControlActivity.this,response.body().msg, 2);
                }
            }
        });

    }
}
