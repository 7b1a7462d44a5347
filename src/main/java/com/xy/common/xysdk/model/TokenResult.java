/*
 * Plain holder of three strings; status is text, so compare it with "0".
 */
package com.xy.common.xysdk.model;

/**
 * Reply of secureLogin: the new token, the security status ("0" done) and the next verifyId.
 */
public class TokenResult {
    public String token;
    public String status;
    public String verifyId;
}
