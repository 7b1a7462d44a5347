/*
 * String-only settings holder. Flags and trigger codes are compared as text, and nothing is parsed
 * or defaulted here.
 */
package com.xy.common.xysdk.data;

import java.util.List;

/**
 * Settings from sdkSettings. "1" switches a *_show flag on; trigger lists where the window text
 * shows ("1" pay, "2" login, "3" float ball).
 */
public class XY2Settings {
    public String ball_show;
    /**
     * Being a list, one setting can name several places, for example ["1","3"] for pay and float
     * ball.
     */
    public List<String> trigger;
    public String public_show;
    /** Theme name, the asset directory ThemeLoader reads. */
    public String XYTheme;
    public String agreementSet;
    public String notice_show;
    public String pay_smz;
    /** Notice text. */
    public String notice;
    /** Login/pay/ball window text. */
    public String window;
}
