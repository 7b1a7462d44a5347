/*
 * Drives each security check that can follow a login reply. The argument given to login picks the
 * reply's status, and the test checks which path opens: a captcha dialog, the real-name screen, an
 * advisory dialog or the dynamic-code screen. The other two tests walk through those screens. They
 * cancel, fail the local input checks, offer the token app's download or launch it, and finally
 * log in. The static click guard and the menu flag are set by hand between steps, so each click
 * and each screen acts as a fresh one.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.ui.BaseControlActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYDynamicPaswActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.dialog.CaptchaDialog;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The security checks after a login reply, the dynamic-code and real-name screens. */
public class SecurityTest extends LoginBase {

    @Test
    public void securityStatusOfTheLoginReplyPicksTheCheck() throws Exception {
        // Status "1" shows a captcha, and clicking the captcha view inside the dialog's content
        // passes it.
        login("1");
        waitFor(() -> lastDialog() instanceof CaptchaDialog);
        ((ViewGroup) lastDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        loggedIn();
        // Passing the captcha goes through the security endpoint before the login completes.
        assertTrue(server.paths.contains("/sdkv2/account/security"));
        assertEquals("u1", user.account);

        login("2");
        next(XYRealNameActivity.class);
        // Status "2" opens the real-name screen, and the game gets no user until that screen is
        // done.
        assertNull(user);

        login("3");
        selectDialog();
        assertEquals("根据国家相关规定，建议您完成实名认证。", dialogText(lastDialog()));
        click(lastDialog(), "xyyou_tv_ok_dialog"); // 跳过: go on
        // The ok button skips the advice, and the login goes on.
        loggedIn();

        login("4");
        next(XYDynamicPaswActivity.class);

        // With two rounds, the captcha dialog must be passed twice before the login completes.
        server.captchaRounds = 2; // the reply to the first captcha asks for a second one
        ReflectionHelpers.setStaticField(BaseControlActivity.class, "lastClickTime", 0L); // not a double tap
        login("1");
        for (int round = 0; round < 2; round++) {
            // isShowing is also required because the first round's dialog is still the latest one
            // after it is dismissed.
            waitFor(() -> lastDialog() instanceof CaptchaDialog && lastDialog().isShowing());
            ((ViewGroup) lastDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
            // Reset again so the second round's click is not swallowed as a repeat of the first.
            ReflectionHelpers.setStaticField(BaseControlActivity.class, "lastClickTime", 0L);
        }
        loggedIn();
    }

    @Test
    public void dynamicCodeScreen() throws Exception {
        login("4");
        XYDynamicPaswActivity screen = open(XYDynamicPaswActivity.class);
        // Cancelling returns to the switch-account screen and closes this one.
        view(screen, "iv_query_back").performClick(); // back cancels
        next(XYChangeAccountActivity.class);
        assertTrue(screen.isFinishing());

        login("4");
        screen = open(XYDynamicPaswActivity.class);
        view(screen, "xyyou_bt_get_pasw").performClick(); // no token app: offer its download
        selectDialog();
        click(lastDialog(), "xyyou_tv_cancel_dialog");
        // Choosing the download first asks for permissions, and Robolectric answers nothing by
        // itself, so the grant and the result are delivered by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Without this, next(null) would pick up the permission screen instead of the installer.
        shadowOf(app).clearNextStartedActivities(); // the system's permission screen
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        Intent install = next(null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets an APK file of exactly the size the server served.
        assertEquals(server.downloads.get("token.apk").length, new File(install.getData().getPath()).length());

        ComponentName token = new ComponentName("com.xy.mobiletoken", "com.xy.mobiletoken.Main");
        // A launcher activity for the token package makes the app count as installed, so the same
        // button now launches it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(token);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(token, launcher);
        view(screen, "xyyou_bt_get_pasw").performClick(); // installed: open it
        assertEquals(token, next(null).getComponent());

        type(screen, "xyyou_verification_codeview", "12345");
        view(screen, "bt_ok").performClick();
        // A wrong code only shows the tip, and the screen stays open for another try.
        waitFor(() -> "动态密码错误".equals(lastTip()));
        assertFalse(screen.isFinishing());
        // The server's current code for the account logs in and closes the screen.
        type(screen, "xyyou_verification_codeview", server.dynamicCode("u1"));
        view(screen, "bt_ok").performClick();
        loggedIn();
        assertTrue(screen.isFinishing());
    }

    /**
     * Fills both fields and presses ok; callers read the result from lastTip or from the next
     * screen.
     */
    static void verify(Activity screen, String name, String card) {
        ((EditText) view(screen, "et_name")).setText(name);
        ((EditText) view(screen, "et_card")).setText(card);
        view(screen, "bt_ok").performClick();
    }

    @Test
    public void realNameScreen() throws Exception {
        login("2");
        XYRealNameActivity screen = open(XYRealNameActivity.class);
        view(screen, "xyyou_iv_close").performClick(); // status 2: closing cancels the login
        next(XYChangeAccountActivity.class);

        login("3");
        selectDialog();
        click(lastDialog(), "xyyou_tv_cancel_dialog"); // 去认证
        screen = open(XYRealNameActivity.class);
        view(screen, "xyyou_iv_close").performClick(); // status 3: closing goes on with the login
        loggedIn();

        login("2");
        screen = open(XYRealNameActivity.class);
        // Each row holds a name, an ID card number and the expected tip; the last card has only 14
        // digits.
        String[][] bad = {{"", "110101199001011234", "请输入正确的姓名"}, {"张三", "", "请输入正确的身份证号码"},
                {"张三", "11010119900101", "请输入正确的身份证号码"}};
        for (String[] b : bad) {
            verify(screen, b[0], b[1]);
            assertEquals(b[2], lastTip());
        }
        // All three rows were rejected on the device, so no verification request reached the
        // server.
        assertFalse(server.paths.contains("/sdkv2/profile/userVerified"));
        TextView prompt = view(screen, "tv_title_prompt");
        Spanned text = (Spanned) prompt.getText();
        // The first clickable span in the prompt is the customer-service link.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("联系客服", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(prompt);
        next(XYServiceActivity.class);
        verify(screen, "张三", "110101199001011234");
        loggedIn();

        // When the screen is opened from the menu, closing it only finishes the screen and starts
        // nothing else.
        StringUtils.isFromManger = true; // opened from the float-ball menu
        screen = Robolectric.setupActivity(XYRealNameActivity.class);
        view(screen, "xyyou_iv_close").performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        StringUtils.isFromManger = true;
        XYRealNameActivity menuScreen = Robolectric.setupActivity(XYRealNameActivity.class);
        verify(menuScreen, "李四", "11010119900307123X");
        // The verification reply arrives off the main thread, so the test waits for the screen to
        // finish on success.
        waitFor(menuScreen::isFinishing);
        // A successful check stores the name and card in StringUtils.
        assertEquals("李四", StringUtils.realname);
        assertEquals("11010119900307123X", StringUtils.realcard);

        login("2"); // real name now bound: getUserStatus says isbang "1", the login goes straight on
        loggedIn();
        assertEquals("2", user.status);
    }
}
