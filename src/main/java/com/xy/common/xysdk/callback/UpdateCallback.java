/*
 * Single-method listener that receives only whether an update exists.
 */
package com.xy.common.xysdk.callback;

/**
 * Told the result of an update check: hasNew is true when a newer version exists.
 */
public interface UpdateCallback {
    void onUpdate(boolean hasNew);
}
