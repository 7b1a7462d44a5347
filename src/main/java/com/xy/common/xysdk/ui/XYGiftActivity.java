/*
 * Shows a gift bag dialog with two tabs: gifts not yet claimed, loaded first, and gifts already
 * claimed. Each tab fires an encrypted request. The decrypted list is kept in a field and bound to
 * the shared ListView only if the tab is still current when the reply arrives. The list adapters
 * report taps back through LoginCallbackManager as Messages: what 0 asks to claim a gift, and what
 * 1 asks to copy a claimed code. Mobile-only gifts first need a status request showing a bound
 * phone. A claim that returns status 0 switches the view to the claimed tab.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.ImageAssets;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.model.EncryptedResult;
import com.xy.common.xysdk.data.Adapter.GiftBagAdapter;
import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.GiftReceiveListBean;
import com.xy.common.xysdk.data.ReceiveGiftBean;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.LoginCallbackManager;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.toast.ToastHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements MessageListener so that Messages posted through the LoginCallbackManager singleton
 * arrive in handleMessage.
 */
public class XYGiftActivity extends BaseControlActivity implements LoginCallbackManager.MessageListener {

    private Context context;
    /**
     * Tab marker read by both list callbacks: 0 is unclaimed and 1 is claimed. It defaults to 0,
     * so the first load from setListeners is displayed.
     */
    private int currentTab;
    private View leftLine, rightLine;
    private ImageView closeImage;
    private TextView promptText;
    private Button leftTabButton, rightTabButton;
    private ListView giftListView;
    private RelativeLayout bgRelativeLayout;
    private LinearLayout bgLinearLayout;
    /**
     * 未领取页集合,（初始化）
     */
    private List<GiftBean.Gift> gifts = new ArrayList<>();
    /**
     * 已领取列表
     */
    private List<GiftReceiveListBean.Gift> receiveGifts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "layout", "xyyou_activity_xygift"));
        // Registers this activity with the singleton before any adapter exists, so taps in either
        // list are routed to handleMessage.
        LoginCallbackManager.getInstance().setListener(this);
        context = this;
        leftTabButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xy_lefttitle_head"));
        rightTabButton = (Button) findViewById(ResourceUtils.getResId(this, "id", "xy_righttitle_head"));
        bgLinearLayout = (LinearLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_lly_xygift_bg"));
        bgRelativeLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "id", "xyyou_rl_xygift_bg"));
        closeImage = (ImageView) findViewById(ResourceUtils.getResId(this, "id", "xy_iv_close"));
        promptText = (TextView) findViewById(ResourceUtils.getResId(this, "id", "xyyou_gift_prompt"));
        leftLine = findViewById(ResourceUtils.getResId(this, "id", "xy_leftline_head"));
        rightLine = findViewById(ResourceUtils.getResId(this, "id", "xy_rightline_head"));
        giftListView = (ListView) findViewById(ResourceUtils.getResId(this, "id", "xy_lv_list"));

        initDatas();
    }

    @Override
    public void initDatas() {
        ViewStyleUtils.setSizeAndBackground(this, bgLinearLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        bgRelativeLayout.setBackground(ViewStyleUtils.createRoundedDrawable(this, bgRelativeLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(promptText, XYTheme.giftSize, XYTheme.supportColor);
        // This initial styling, with the left tab and left line highlighted in mainColor, matches
        // what selectTab(0) applies.
        ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.primaryColor);
        leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        rightLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
        closeImage.setImageBitmap(ImageAssets.getBitmap(this, "xyyou2_new_cloes.png"));
        setListeners();
    }

    @Override
    public void setListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing only finishes the activity; unlike the dynamic-code screen, no login
                // callback is invoked.
                finish();
            }
        });
        leftTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        rightTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        //默认加载未领取页
        loadGiftList();
    }

    /**
     * tab 0 selects unclaimed and tab 1 selects claimed; any other value does nothing. The list
     * request is asynchronous, so the tab styling below changes before the new list arrives.
     */
    protected void selectTab(int tab) {
        switch (tab) {
            // 切换至未领取页
            case 0:
                // currentTab is set before the request starts, so the response's currentTab check
                // sees the tab the user chose.
                currentTab = 0;
                loadGiftList();
                promptText.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_gift_prompt_left")));
                leftLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.primaryColor);
                rightLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
                break;
            //切换至已领取页
            case 1:
                currentTab = 1;
                //加载适配器
                loadReceiveList();
                promptText.setText(getString(ResourceUtils.getResId(this, "string", "xyyou_gift_prompt_right")));
                ViewStyleUtils.setTextStyle(leftTabButton, XYTheme.loginTipSize, XYTheme.primaryColor);
                ViewStyleUtils.setTextStyle(rightTabButton, XYTheme.loginTipSize, XYTheme.mainColor);
                leftLine.setBackgroundColor(Color.parseColor(XYTheme.supportColor));
                rightLine.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
                break;
            default:
                break;
        }
    }

    //加载未领取列表
    public void loadGiftList() {
        StringBuilder builder = new StringBuilder();
        // Query parameters are token, uid, gid, bd_vid and design_id, in that order, encrypted
        // with the endpoint by AESencryption.
        builder.append("token=" + XYSdk.userInfo.token);
        builder.append("&uid=" + XYSdk.userInfo.id);
        builder.append("&gid=" + XYSdk.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        String encode = StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv2/cdk/getGiftList");
        Soul.loopGet(encode).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYGiftActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> commonBean = response.body();
                if (response.body().isSuccess()) {
                    String decrypt = StringUtils.AESdecrypt(commonBean.result.data, commonBean.result.key);
                    Gson gson = new Gson();
                    GiftBean giftBean = gson.fromJson(decrypt, GiftBean.class);
                    //移动端独有礼包
                    List<GiftBean.Gift> mobileGifts = new ArrayList<>();
                    if (giftBean.giftList != null) {
                        // The field is replaced by the parsed list, and each gift gets the "领取"
                        // label and theme button colors before display.
                        gifts = giftBean.giftList;
                        for (int i = 0; i < gifts.size(); i++) {
                            GiftBean.Gift gift = gifts.get(i);
                            gift.isRedemption = "领取";
                            gift.btTextColor = XYTheme.buttonColor;
                            gift.btBackColor = XYTheme.mainColor;
                            // Only gifts with isMobileCdk == 1 are collected; every other value
                            // counts as an ordinary gift.
                            if (gift.isMobileCdk == 1) {
                                mobileGifts.add(gift);
                            }
                        }
                        // mobileGifts is built from gifts, so this check passes. The effect is to move
                        // mobile-only gifts to the end.
                        if (gifts.containsAll(mobileGifts)) {
                            gifts.removeAll(mobileGifts);
                            gifts.addAll(mobileGifts);
                        }
                        // Worked example: [A, B(mobile), C, D(mobile)] becomes [A, C, B, D] after
                        // the move, then [D, B, C, A] after reversing. Mobile-only gifts therefore
                        // end up first, in reverse server order.
                        Collections.reverse(gifts);
                    } else {
                        // A successful reply with no giftList shows the server message and empties
                        // the list.
                        ToastHelper.showTipWithIcon(XYGiftActivity.this, response.body().msg, 2);
                        gifts.clear();
                    }
                } else {
                    // On a failed reply, the list is cleared before the toast, so the adapter set
                    // below shows an empty list.
                    gifts.clear();
                    ToastHelper.showTipWithIcon(XYGiftActivity.this, response.body().msg, 2);
                }
                // The adapter is rebuilt after every response, including failures, so an old list
                // is replaced by an empty one rather than left on screen. A reply that arrives
                // after a switch to the claimed tab is not shown.
                if (currentTab == 0) {
                    // The adapter is built with mode 0 over the current gifts list.
                    GiftBagAdapter bagAdapter = new GiftBagAdapter(XYGiftActivity.this, gifts, 0);
                    giftListView.setAdapter(bagAdapter);
                }
            }

        });
    }

    /**
     * 领取礼包
     */
    public void receiveGift(final GiftBean.Gift gift) {
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdk.userInfo.token);
        builder.append("&uid=" + XYSdk.userInfo.id);
        builder.append("&gid=" + XYSdk.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        // giftId is always sent, and sid is appended only when the gift has one.
        builder.append("&giftId=" + gift.giftId);
        if (gift.sid != null) {
            builder.append("&sid=" + gift.sid);
        }
        String encode = StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv2/cdk/receiveGift");
        Soul.loopGet(encode).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYGiftActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> commonBean = response.body();
                if (response.body().isSuccess()) {
                    String decrypt = StringUtils.AESdecrypt(commonBean.result.data, commonBean.result.key);
                    Gson gson = new Gson();
                    ReceiveGiftBean receiveGiftBean = gson.fromJson(decrypt, ReceiveGiftBean.class);
                    // Only status 0 switches to the claimed tab, which reloads that list from the
                    // server. Any other status leaves the unclaimed list unchanged.
                    if (receiveGiftBean.status == 0){
                        selectTab(1);
                    }
                    if(gift.isMobileCdk == 1){
                        // StringUtils.tips is cleared for any successful reply about a mobile-only
                        // gift, whatever the status value.
                        StringUtils.tips = false;
                    }
                    // The server message is toasted with icon type 3 on every successful reply,
                    // including a non-zero status.
                    ToastHelper.showTipWithIcon(XYGiftActivity.this, response.body().msg, 3);
                } else {
                    ToastHelper.showTipWithIcon(XYGiftActivity.this, response.body().msg, 2);
                }
            }
        });
    }

    //加载已领取列表
    public void loadReceiveList() {
        StringBuilder builder = new StringBuilder();
        builder.append("token=" + XYSdk.userInfo.token);
        builder.append("&uid=" + XYSdk.userInfo.id);
        builder.append("&gid=" + XYSdk.gameId);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        String encode = StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv2/cdk/giftReceiveList");
        Soul.loopGet(encode).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYGiftActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> commonBean = response.body();
                if (response.body().isSuccess()) {
                    String decrypt = StringUtils.AESdecrypt(commonBean.result.data, commonBean.result.key);
                    Gson gson = new Gson();
                    GiftReceiveListBean receiveListBean = gson.fromJson(decrypt, GiftReceiveListBean.class);
                    if (receiveListBean.giftList != null) {
                        // The field takes the parsed list, and each entry gets the "复制" label and
                        // theme colors used for the copy action.
                        receiveGifts = receiveListBean.giftList;
                        for (int i = 0; i < receiveGifts.size(); i++) {
                            GiftReceiveListBean.Gift gift = receiveGifts.get(i);
                            gift.isRedemption = "复制";
                            gift.btTextColor = XYTheme.buttonColor;
                            gift.btBackColor = XYTheme.mainColor;
                            // Logs every claimed gift through LogUtil.
                            LogUtil.log(gift.toString());
                        }
                    } else {
                        // Unlike the unclaimed tab, a successful reply with no list clears
                        // silently, without a toast.
                        receiveGifts.clear();
                    }
                } else {
                    receiveGifts.clear();
                    ToastHelper.showTipWithIcon(XYGiftActivity.this, response.body().msg, 2);
                }
                // Mode 1 sets up the adapter for the claimed list, while that tab is selected.
                if (currentTab == 1) {
                    // The adapter is built with mode 1 over receiveGifts.
                    GiftReceiveAdapter receiveAdapter = new GiftReceiveAdapter(XYGiftActivity.this, receiveGifts, 1);
                    giftListView.setAdapter(receiveAdapter);
                }
            }
        });
    }


    @Override
    public void handleMessage(Message msg) {
        // what 0 carries an unclaimed gift under the key "gift", and what 1 carries a claimed gift
        // under the key "bundle"; other values are ignored.
        switch (msg.what) {
            case 0:
                //获取适配器传来的Gift对象
                Bundle bundle = msg.getData();
                // The cast requires the adapter to put a GiftBean.Gift in the bundle; the gift is
                // then claimed directly or after the phone check.
                GiftBean.Gift gift = (GiftBean.Gift) bundle.getSerializable("gift");
                //判断是否手机专属礼包
                if(gift.isMobileCdk != 1){
                    //不是
                    receiveGift(gift);
                }else {
                    //是
                    StringBuilder builder = new StringBuilder();
                    // This status request sends only bd_vid, design_id, token and uid; gid is not
                    // included.
                    builder.append("bd_vid="+StringUtils.bdVid);
                    builder.append("&design_id="+StringUtils.desginId);
                    builder.append("&token="+XYSdk.userInfo.token);
                    builder.append("&uid="+ XYSdk.userInfo.id);
                    // 移动端专属礼包校验
                    String encode = StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv2/profile/getUserStatus");
                    // Uses the stored context field rather than the activity reference used by the
                    // other requests.
                    Soul.loopGet(encode).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                    }, context) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                            XYCommonResp<EncryptedResult> statusResp = response.body();
                            // A failed status reply shows nothing here and does not claim the
                            // gift.
                            if (response.body().isSuccess()) {
                                String decrypt = StringUtils.AESdecrypt(statusResp.result.data, statusResp.result.key);
                                Gson gson = new Gson();
                                XY2AccountManagement userStatusBean = gson.fromJson(decrypt, XY2AccountManagement.class);
                                //判断是否绑定手机
                                if (TextUtils.equals(userStatusBean.bindPhone,"")||TextUtils.equals(userStatusBean.bindPhone,null)) {
                                    ToastHelper.showTipWithIcon(context, "绑定手机后才能领取本礼包哦~", 1);
                                }else {
                                    // A bound phone lets the claim proceed, using the gift
                                    // captured from the Message.
                                    receiveGift(gift);
                                }
                            }
                        }
                    });
                }
                break;
            case 1:
                Bundle copyBundle = msg.getData();
                GiftReceiveListBean.Gift receivedGift = (GiftReceiveListBean.Gift) copyBundle.getSerializable("bundle");
                // Copies the claimed gift's code through StringUtils.copyText and then confirms
                // with a type 3 toast.
                StringUtils.copyText(receivedGift.giftCode, context);
                ToastHelper.showTipWithIcon(XYGiftActivity.this, "礼包码已复制", 3);
                break;
            default:
                break;
        }
    }
}
