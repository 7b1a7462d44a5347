/*
 * Drives the bind-phone, gift and customer-service activities under Robolectric against the server
 * and login helpers inherited from LoginBase. After each step it checks tips, visible panels,
 * server state and the static StringUtils fields. Tests log in first where the screen needs an
 * account and wait on asynchronous replies with waitFor before asserting; time limits are passed
 * by idling the main looper.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.common.xysdk.data.Adapter.GiftReceiveAdapter;
import com.xy.common.xysdk.data.GiftBean;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYGiftActivity;
import com.xy.common.xysdk.ui.XYIsBindPhoneActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.dialog.CaptchaDialog;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bind-phone, gift and customer-service screens. */
public class AccountScreensTest extends LoginBase {

    static String text(Activity a, String idName) {
        // Reads a view's current text by resource name, for titles and buttons whose labels change
        // with state.
        return ((TextView) view(a, idName)).getText().toString();
    }

    static boolean shown(Activity a, String idName) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return view(a, idName).getVisibility() == View.VISIBLE;
    }

    /** A press of the back key. */
    static void back(Activity a) {
        // Both events are dispatched because the activity's back handling completes on key up,
        // after a matching key down.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the bind-phone screen as the float-ball menu does. */
    XYIsBindPhoneActivity bindScreen() {
        // Passes the currently bound phone as the bindPhone extra; the test expects the input
        // panel when no phone is bound and the change-phone panel once one is.
        Intent intent = new Intent(app, XYIsBindPhoneActivity.class).putExtra("bindPhone", StringUtils.bindPhone);
        // setup runs create, start and resume, so the views are ready for clicks.
        return Robolectric.buildActivity(XYIsBindPhoneActivity.class, intent).setup().get();
    }

    /** Enters a phone number and submits it. */
    static void submitPhone(Activity a, String phone) {
        ((EditText) view(a, "xyyou_edit_input_mobile")).setText(phone);
        view(a, "xyyou_bt_input_mobile").performClick();
    }

    /** Enters a code on the code panel and submits it. */
    static void submitCode(Activity a, String code) {
        type(a, "xyyou_verificationcodeview", code);
        view(a, "xyyou_bt_complete").performClick();
    }

    @Test
    public void bindAndChangePhone() throws Exception {
        // islogin is set to null first so waitFor can tell when the status fetched at login has
        // written a fresh value.
        StringUtils.islogin = null;
        login("0");
        loggedIn();
        waitFor(() -> StringUtils.islogin != null); // the account status fetched at login: no phone
        String old = "13800000001";
        XYIsBindPhoneActivity s = bindScreen();
        // An empty number and a ten-digit number are both refused with a tip before any code is
        // sent.
        submitPhone(s, "");
        assertEquals("请输入手机号", lastTip());
        submitPhone(s, "1380000000");
        assertEquals("手机号格式错误", lastTip());
        submitPhone(s, old);
        waitFor(() -> shown(s, "xyyou_lly_inputcode"));
        // The send-code button stays disabled while its countdown runs after a code goes out.
        assertFalse(view(s, "xyyou_bt_send_code").isEnabled());
        back(s);
        assertTrue(shown(s, "xyyou_lly_input_mobile"));
        // Going back and submitting the same number again within the minute is refused with a
        // rate-limit tip instead of sending a second code.
        submitPhone(s, old);
        assertEquals("操作频繁，请一分钟后再试", lastTip());
        // Idling 60 seconds lets the countdown run out, after which the button shows its resend
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重发验证码", text(s, "xyyou_bt_send_code"));
        submitPhone(s, old);
        waitFor(() -> shown(s, "xyyou_lly_inputcode"));
        // A five-digit code is rejected with a tip; the right code comes from server.smsCode for
        // the same number.
        submitCode(s, "12345");
        assertEquals("短信验证码错误", lastTip());
        submitCode(s, server.smsCode(old));
        // A successful bind closes the screen and records the phone both on the server and in
        // StringUtils.bindPhone.
        waitFor(s::isFinishing);
        assertEquals(old, server.boundPhone("u1"));
        assertEquals(old, StringUtils.bindPhone);

        XYIsBindPhoneActivity c = bindScreen();
        // The bound number is shown masked in the same way as StringUtils.getPhone.
        assertEquals("138****0001", text(c, "xyyou_tv_inbind_phone"));
        // The loop runs the old-phone check twice; before the second pass it backs out of the
        // new-phone and code panels to show that back steps one panel at a time.
        for (int i = 0; i < 2; i++) {
            if (i == 1) { // back steps through the panels
                back(c);
                assertEquals("输入短信验证码", text(c, "xyyou_tv_title"));
                back(c);
                assertTrue(shown(c, "xyyou_lly_inbind_phone"));
            }
            view(c, "xyyou_bt_inbind_phone").performClick(); // a code to the old phone
            waitFor(() -> shown(c, "xyyou_lly_inputcode"));
            submitCode(c, server.smsCode(old));
            // Passing the code sent to the old phone opens the new-phone panel.
            waitFor(() -> "设置新手机".equals(text(c, "xyyou_tv_title")));
        }
        submitPhone(c, old);
        // The old number is refused as the new one.
        assertEquals("新手机不能与老手机相同", lastTip());
        submitPhone(c, "13900000002");
        waitFor(() -> shown(c, "xyyou_lly_inputcode"));
        submitCode(c, server.smsCode("13900000002"));
        waitFor(() -> "绑定手机更新成功".equals(text(c, "xyyou_tv_title")));
        assertEquals("13900000002", server.boundPhone("u1"));
        // After the update, back neither changes panels nor closes the screen.
        back(c);
        assertEquals("绑定手机更新成功", text(c, "xyyou_tv_title"));
        assertFalse(c.isFinishing());
    }

    @Test
    public void afterPaymentBindThatAsksForACaptchaStaysOpenForIt() throws Exception {
        login("0");
        loggedIn();
        // isPayShowWindow and the code extra put the screen in its after-payment mode, and
        // bindStatus "1" makes the server's bind reply ask for a captcha.
        StringUtils.isPayShowWindow = true;
        server.bindStatus = "1";
        Intent intent = new Intent(app, XYIsBindPhoneActivity.class).putExtra("code", "1");
        XYIsBindPhoneActivity s = Robolectric.buildActivity(XYIsBindPhoneActivity.class, intent).setup().get();
        submitPhone(s, "13800000003");
        waitFor(() -> shown(s, "xyyou_lly_inputcode"));
        submitCode(s, server.smsCode("13800000003"));
        waitFor(() -> lastDialog() instanceof CaptchaDialog);
        // The screen must stay open while the captcha dialog shows, instead of closing as it does
        // after a plain bind.
        assertFalse(s.isFinishing());
    }

    /** The row view of a list position. */
    static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter on each call, so clicks go to that new view's
        // buttons and not to rows on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void gifts() throws Exception {
        login("0");
        loggedIn();
        XYGiftActivity s = Robolectric.setupActivity(XYGiftActivity.class);
        ListView list = view(s, "xy_lv_list");
        // The adapter is set only once the gift list reply arrives.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("手机专属礼包", ((GiftBean.Gift) list.getAdapter().getItem(0)).giftName);
        row(list, 1).findViewById(id("xyyou_bt_gift")).performClick(); // claim 新手礼包
        // Claiming swaps in a GiftReceiveAdapter listing claimed gifts; its first row is the new
        // claim, with a 12-character code.
        waitFor(() -> list.getAdapter() instanceof GiftReceiveAdapter);
        View claimed = row(list, 0);
        String code = ((TextView) claimed.findViewById(id("xyyou_tv_gift_content"))).getText().toString();
        assertEquals("新手礼包", ((TextView) claimed.findViewById(id("xyyou_tv_gift_name"))).getText().toString());
        assertEquals(12, code.length());
        // The same button on a claimed row copies the code, so the clipboard must then hold
        // exactly that code.
        claimed.findViewById(id("xyyou_bt_gift")).performClick(); // 复制
        waitFor(() -> "礼包码已复制".equals(lastTip()));
        assertEquals(code, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        // The title head switches back to the unclaimed list, which is now one gift shorter.
        view(s, "xy_lefttitle_head").performClick();
        waitFor(() -> !(list.getAdapter() instanceof GiftReceiveAdapter));
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).findViewById(id("xyyou_bt_gift")).performClick(); // mobile-only, no phone bound
        waitFor(() -> "绑定手机后才能领取本礼包哦~".equals(lastTip()));
    }

    @Test
    public void customerService() throws Exception {
        XYServiceActivity s = Robolectric.setupActivity(XYServiceActivity.class);
        WebView web = view(s, "xyyou_wv_webview");
        // The service page URL carries the uid; before this test sets userInfo, it ends with
        // uid=1.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/kfsys?type=h5&uid=1"));
        List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> page = chosen::add;
        Uri photo = Uri.parse("content://media/external/images/1");
        // Each file-chooser request starts a picker activity; the picked result is handed back
        // through receiveResult and must reach the page's callback.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        // A cancelled pick must still call back, with null, so the page's pending chooser is
        // answered.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(2, chosen.size());
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));
        assertNull(chosen.get(1));
        // With no page history, the back icon closes the screen.
        view(s, "iv_serverquery_back").performClick();
        assertTrue(s.isFinishing());

        // A user id set before the screen opens replaces the uid in the loaded URL.
        XYSdk.userInfo = new XYUserInfo();
        XYSdk.userInfo.id = "10001";
        XYServiceActivity second = Robolectric.setupActivity(XYServiceActivity.class);
        web = view(second, "xyyou_wv_webview");
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/kfsys?type=h5&uid=10001"));
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl() + "&page=2"); // a link on the page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the uptime of a device in use
        back(second); // one press steps back in the page
        // With two history entries, one back press calls goBack once and keeps the screen open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(second.isFinishing());
    }
}
