/*
 * Singleton step in the pay flow, called once a real-name check returns its AntiAddictionInfo. It
 * reads only the two play-time limits. When either is set it shows the anti-addiction dialog on
 * the game activity held in StringUtils and closes the pay screen.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.model.AntiAddictionInfo;
import com.xy.common.xysdk.util.StringUtils;

/**
 * Continues the pay flow after a real-name check (antiAddictionType 3).
 */
public class PayRealNameManager {

    private static PayRealNameManager instance;

    /**
     * Created lazily; synchronized so that two threads calling at once cannot create two
     * instances.
     */
    public static synchronized PayRealNameManager getInstance() {
        if (instance == null) {
            instance = new PayRealNameManager();
        }
        return instance;
    }

    /**
     * A play-time limit shows the anti-addiction dialog on the game and closes the pay screen;
     * otherwise the payment goes on.
     */
    public void onRealNameVerified(AntiAddictionInfo info, Activity payActivity) {
        // Either limit alone is enough; unsmzLimitLogin is passed to the dialog but never triggers
        // it.
        if (info.timeLimit == 1 || info.periodLimit == 1) {
            // The dialog is anchored to the game activity, because the pay screen is finished
            // right after.
            XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, info.tip, 3, info.timeLimit, info.periodLimit, info.unsmzLimitLogin);
            // A null payActivity is allowed; then only the dialog appears.
            if (payActivity != null) {
                payActivity.finish();
            }
        }
    }
}
