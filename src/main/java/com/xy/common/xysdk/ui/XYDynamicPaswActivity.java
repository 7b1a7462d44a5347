/*
 * Shows a dynamic-code verification screen for the account in the shared XYSdk.userInfo and
 * submits the entered code to finish a secure login. The "get code" button opens an external token
 * app when it is installed and otherwise hands off to XYLoginCenter's download flow, whose
 * permission result lands in onRequestPermissionsResult. onCreate binds views, then initDatas
 * styles them and calls setListeners. A submit sends the account fields and code as one encrypted
 * request. The decrypted reply updates the shared userInfo and then either finishes the login
 * through StringUtils.loginCallBack or opens another verification step through showCode.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ImageAssets;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.callback.CodeCallback;
import com.xy.common.xysdk.download.ApkDownloader;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.model.TokenResult;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AppLauncher;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

public class XYDynamicPaswActivity extends BaseControlActivity {

	private ImageView backImage, closeImage;
	private TextView accountText, titleText,promptText;
	private Button confirmButton, getCodeButton;
	private XY_CodeView codeView;
	private RelativeLayout bgRelativeLayout;
	private LinearLayout bgLinearLayout;

	/**
	 * Holds the text read from codeView on the latest submit; each press of the confirm button
	 * overwrites it.
	 */
	private String code;
	/**
	 * APK下载
	 */
	private ApkDownloader downloader;


	/**
	 * Set to this activity in onCreate so the anonymous listeners and network callbacks can pass a
	 * Context to toasts and helpers.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view below are looked up by resource name at runtime, so each name
		// must exist in that layout with the cast type, or the cast fails.
		setContentView(ResourceUtils.getResId(this, "layout","activity_dynamic_pasw"));
		context = this;

		bgLinearLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_xydynamic_bg"));
		bgRelativeLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_xydynamic_bg"));
		promptText=(TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_prompt"));
		codeView = (XY_CodeView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_verification_codeview"));
		titleText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_tv_title"));
		accountText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "tv_account"));
		getCodeButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xyyou_bt_get_pasw"));
		confirmButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "bt_ok"));
		backImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "iv_query_back"));
		closeImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_iv_close"));

		// Must run after the views are bound, because initDatas styles every field above and then
		// wires the listeners.
		initDatas();
	}

	@Override
	public void initDatas() {
		ViewStyleUtils.setSizeAndBackground(this, bgLinearLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
		bgRelativeLayout.setBackground(ViewStyleUtils.createRoundedDrawable(this, bgRelativeLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
		getCodeButton.setBackground(ViewStyleUtils.createSizedDrawable(this, getCodeButton, 60, 20, 1, XYTheme.mainColor, XYTheme.transparent, 2f, 2f, 2f, 2f));
		ViewStyleUtils.setTextStyle(getCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
		titleText.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_dynamic_code")));
		backImage.setImageBitmap(ImageAssets.getBitmap(this, "xyyou2_gray_back.png"));
		backImage.setVisibility(View.VISIBLE);
		// Only the back arrow is shown as an exit on this screen; the close icon is hidden.
		closeImage.setVisibility(View.GONE);
		ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
		ViewStyleUtils.setTextStyle(promptText, XYTheme.buttonSize, XYTheme.supportColor);
		ViewStyleUtils.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
		confirmButton.setBackground(ViewStyleUtils.createRoundedDrawable(this, confirmButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
		ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);

		if (XYSdk.userInfo != null) {
			accountText.setText("当前帐号：" + XYSdk.userInfo.account);
		}

		setListeners();
	}

	@Override
	public void setListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving by the back arrow reports failure to the shared login callback before
				// the activity closes, so whoever started the login still gets a result.
				StringUtils.loginCallBack.onFail();

				finish();
			}
		});
		//确认按钮
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCode();
			}
		});
		//获取验证码
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMobileToken();
			}
		});
	}

	//启动手机令牌
	public void openMobileToken() {
		// Checks for the token app by package name; if it is missing, nothing is launched or
		// logged and the download path is used instead.
		boolean appIsInstalled = AppLauncher.getInstance().isAppInstalled(context, "com.xy.mobiletoken");
		if (appIsInstalled) {
			AppLauncher.getInstance().launchApp(XYDynamicPaswActivity.this, "com.xy.mobiletoken");
			//埋点
			StringUtils.openisclick(context, "1", XYSdk.userInfo.id, "CodeClick", "1");
		} else {
			XYLoginCenter.instance().getVDownload(XYDynamicPaswActivity.this);

		}
	}

	/**
	 * 确认按钮
	 */
	public void submitCode() {
		// The code is read as-is; no length or empty check happens here before it is sent.
		code = codeView.getCodeText();
		StringBuilder builder = new StringBuilder();
		builder.append("account=" + XYSdk.userInfo.account);
		builder.append("&uid=" + XYSdk.userInfo.id);
		builder.append("&password=" + XYSdk.userInfo.token);
		builder.append("&code=" + code);
		builder.append("&bd_vid=" + StringUtils.bdVid);
		builder.append("&design_id=" + StringUtils.desginId);
		builder.append("&verifyId=" + XYSdk.userInfo.verifyId);
		// Parameters are joined in a fixed key=value& order and handed, together with the
		// endpoint, to AESencryption, whose result is what Soul.loopGet requests.
		String encode = StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv2/account/secureLogin");
		Soul.loopGet(encode).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
				new TypeToken<XYCommonResp<EncryptedResult>>() {
				}, XYDynamicPaswActivity.this) {
			@Override
			public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
				XYCommonResp<EncryptedResult> resp = response.body();
				if (response.body().isSuccess()) {
					// The reply carries both the ciphertext and its key; the decrypted text is
					// JSON parsed into a TokenResult.
					String decrypt = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
					Gson gson = new Gson();
					TokenResult tokenResult = gson.fromJson(decrypt, TokenResult.class);
					//保存安全验证登录返回的token
					XYSdk.userInfo.token = tokenResult.token;
					// The new token and status are written into the shared userInfo before
					// branching, so any later request made through userInfo carries the token from
					// this reply.
					XYSdk.userInfo.status = tokenResult.status;
					ToastHelper.showTipWithIcon(context, response.body().msg, 3);
					// Status "0" completes the login. Any other status must be a decimal integer
					// string, because it is parsed with Integer.valueOf and passed to showCode
					// along with the new verifyId.
					if (!tokenResult.status.equals("0")) {
						XYSdk.userInfo.verifyId = tokenResult.verifyId;
						// Both CodeCallback methods are empty, so this screen does nothing more
						// once showCode takes over.
						showCode(Integer.valueOf(tokenResult.status).intValue(), 0, tokenResult.verifyId, new CodeCallback() {

							@Override
							public void onResult(String code) {
							}

							@Override
							public void onFail() {

							}
						});
					} else {
						finish();
						// finish() is called before the callback fires, and the callback always
						// receives "0" on this branch.
						StringUtils.loginCallBack.onResult(tokenResult.status);
					}
					// The callback's onFinish is called explicitly only when isSuccess is true,
					// after either status branch.
					onFinish();
				} else {
					// On a failed reply, the message is toasted with icon type 2 and the screen
					// stays open for another attempt.
					ToastHelper.showTipWithIcon(context, response.body().msg, 2);
				}
			}

		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Runs for any permission result and rechecks permissionsREAD itself, ignoring
		// grantResults. The downloader is created once, and start() is called on every grant.
		if (!StringUtils.lacksPermissions(this, StringUtils.permissionsREAD)) {
			if (downloader == null) {
				downloader = new ApkDownloader(this, StringUtils.downloadUrl, "示例超V通", "", StringUtils.fileMd5);
			}
			downloader.start();
		} else {
			ToastHelper.showTipWithIcon(context, "授权失败", 2);
		}
	}
}
