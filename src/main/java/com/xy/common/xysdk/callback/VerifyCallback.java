/*
 * Same shape as CodeCallback, used for the outcome of a login's security verification.
 */
package com.xy.common.xysdk.callback;

/**
 * Told how a login's security verification ended: onResult("0") passed, onFail cancelled or failed.
 */
public interface VerifyCallback {
    void onResult(String value);

    void onFail();
}
