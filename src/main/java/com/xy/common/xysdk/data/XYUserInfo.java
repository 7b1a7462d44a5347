/*
 * Every field is a string, including flags such as isnew and status, so compare them as text;
 * unset fields stay null.
 */
package com.xy.common.xysdk.data;

/**
 * The logged-in user, parsed from the login replies; account, password and type are filled in by
 * the client.
 */
public class XYUserInfo {
    public String id;
    public String token;
    public String verifyId;
    public String status;
    public String account;
    public String password;
    public String type;
    public String autotoken;
    public String uname;
    public String from;
    /** "1" when this login registered the account. */
    public String isnew;
}
