/*
 * Single-method listener that the SDK calls with the user after a login; GameActivity sets one.
 */
package com.xy.common.xysdk.callback;

import com.xy.common.xysdk.data.XYUserInfo;

/**
 * The game's login listener: told the user once a login completes.
 */
public interface LoginCallback {
    void onLoginSuccess(XYUserInfo userInfo);
}
