/*
 * Two-way result listener: onResult gets a value on success, and onFail takes no argument.
 */
package com.xy.common.xysdk.callback;

/**
 * Result of a verification step (captcha, SMS code): onResult with its value, or onFail.
 */
public interface CodeCallback {
    void onResult(String value);

    void onFail();
}
