/*
 * Plain pair of account and password strings, with no behaviour.
 */
package com.xy.common.xysdk.data;

public class XYAccount {
    public String account;
    public String password;
}
