/*
 * Holds the channel ids and names from sdkConfig as nullable strings, plus the token app's
 * download fields. Each isX method reports only whether its own field has content; it never checks
 * that the value is well formed. The id and name flags are separate, so a caller that needs both
 * must test both, for example isTappid() and isTappname().
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

/**
 * Channel ids from sdkConfig; each isX() is true when that value is non-empty.
 */
public class XY2Config {
    public String tappid;
    public String tappname;
    public String ucappid;
    public String ucappname;
    public String baiduappid;
    public String baiduappname;
    public String kappid;
    public String kappname;
    public String gdtappid;
    public String gdtappname;
    public String dingxiangappid;
    /** Download address and MD5 of the mobile token app. */
    public String tokenappurl;
    /**
     * Has no isX check; a caller must test this field and tokenappurl for null or empty text
     * itself.
     */
    public String tokenappmd5;

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing field and an empty one both give
     * false, while " " counts as set.
     */
    public boolean isTappid() {
        return !TextUtils.isEmpty(tappid);
    }

    public boolean isTappname() {
        return !TextUtils.isEmpty(tappname);
    }

    public boolean isUCAppid() {
        return !TextUtils.isEmpty(ucappid);
    }

    public boolean isUCAppname() {
        return !TextUtils.isEmpty(ucappname);
    }

    public boolean isBaiduAppid() {
        return !TextUtils.isEmpty(baiduappid);
    }

    public boolean isBaiduAppname() {
        return !TextUtils.isEmpty(baiduappname);
    }

    public boolean isKappid() {
        return !TextUtils.isEmpty(kappid);
    }

    public boolean isKappname() {
        return !TextUtils.isEmpty(kappname);
    }

    public boolean isGDTAppid() {
        return !TextUtils.isEmpty(gdtappid);
    }

    public boolean isGDTAppname() {
        return !TextUtils.isEmpty(gdtappname);
    }

    /**
     * dingxiangappid has no matching name field or name check, unlike the other channels.
     */
    public boolean isdingxiangappid() {
        return !TextUtils.isEmpty(dingxiangappid);
    }
}
