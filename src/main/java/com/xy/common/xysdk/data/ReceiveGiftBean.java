/*
 * Holds one int status field and has no behaviour.
 */
package com.xy.common.xysdk.data;

/**
 * Reply of receiveGift: status 0 when the claim went through.
 */
public class ReceiveGiftBean {
    public int status;
}
