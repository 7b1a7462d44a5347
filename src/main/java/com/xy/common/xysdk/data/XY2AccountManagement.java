/*
 * Plain holder of six string fields. Flags such as isbang are text, so compare them with "1", not
 * as numbers.
 */
package com.xy.common.xysdk.data;

/**
 * User status from getUserStatus: isbang "1" when real-name verified, bindPhone the bound number.
 */
public class XY2AccountManagement {
    public String isbang;
    public String bindPhone;
    public String pwdPhone;
    public String ismodify;
    public String isetpass;
    public String islogin;
}
