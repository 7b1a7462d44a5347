/*
 * Plain holder of six public string fields, with no behaviour or validation.
 */
package com.xy.common.xysdk.data;

public class XY2BindPhone {
    public String onekeyusername;
    public String onekeypassword;
    public String access_token;
    public String verifyId;
    public String status;
    public String islogin;
}
