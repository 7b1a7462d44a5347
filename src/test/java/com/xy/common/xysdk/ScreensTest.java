/*
 * Opens each SDK screen once, with the default theme and a logged-in user u1 saved on the device.
 * It checks only that one view known to each layout was inflated. The table pairs every activity
 * class with one view id name, and a missing view fails with that id as the message.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.entity.AccountEntry;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYDynamicPaswActivity;
import com.xy.common.xysdk.ui.XYGiftActivity;
import com.xy.common.xysdk.ui.XYIsBindPhoneActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.widget.AccountStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends SdkTest {

    @Test
    public void everyScreenOpensWithTheDefaultTheme() {
        // The theme and a saved account come first, so screens that read the theme or list
        // accounts have data to show.
        XYLoginCenter.instance().loadTheme(RuntimeEnvironment.getApplication(), null);
        new AccountStore(RuntimeEnvironment.getApplication()).saveAccount(new AccountEntry("u1", "p1", 1L, "", "", "0"));
        XYUserInfo user = new XYUserInfo();
        user.id = "1";
        user.token = "t";
        user.account = "u1";
        // A current user with id, token and account for the screens that act on the logged-in
        // user.
        XYSdk.userInfo = user;
        Object[][] screens = {
                {XYAutoLoginActivity.class, "xy_tv_account_autologin"},
                {XYLoginThemeActivity.class, "xyyou_bt_login"},
                {XYChangeAccountActivity.class, "xyyou_lv_account_change"},
                {XYDynamicPaswActivity.class, "xyyou_verification_codeview"},
                {XYGiftActivity.class, "xy_lv_list"},
                {XYIsBindPhoneActivity.class, "xyyou_edit_input_mobile"},
                {XYRealNameActivity.class, "et_card"},
                {XYServiceActivity.class, "xyyou_wv_webview"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.setupActivity((Class<Activity>) screen[0]);
            // The id name is the failure message, so a missing view names its screen's entry.
            assertNotNull(screen[1].toString(), view(activity, (String) screen[1]));
        }
    }
}
