/*
 * A singleton holding what the game hands over: the update listener that UpdateChecker reads and
 * the key pair from setGDT. It also holds the step that starts the login chain.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.callback.UpdateCallback;
import com.xy.common.xysdk.util.StringUtils;

/**
 * Holds the update callback and the GDT keys, and starts the login chain once the settings are known.
 */
public class XYPayCenter {

    private static XYPayCenter instance;

    public UpdateCallback xyUpdateCallback;
    public String gdtId;
    public String gdtSec;

    public static synchronized XYPayCenter instance() {
        if (instance == null) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    public void setGDT(String id, String secret) {
        gdtId = id;
        gdtSec = secret;
    }

    /**
     * Runs after sdkSettings answered (or failed): agreement, then notice, then login.
     */
    public void initConfig(Activity activity, String gameId) {
        // StringUtils.isUserAgreem is raised first, and then XYSdk.showUserArengt runs on the
        // given activity.
        StringUtils.isUserAgreem = true;
        XYSdk.showUserArengt(activity);
    }
}
