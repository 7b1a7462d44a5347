/*
 * Generic reply wrapper; each request chooses the type of result.
 */
package com.xy.common.xysdk.data;

/**
 * Reply envelope of every server request: code 200 means success, msg is the text to show.
 */
public class XYCommonResp<T> {
    public int code;
    public String msg;
    public T result;

    /**
     * Only exactly 200 counts, so 0 or 201 return false whatever result holds.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
