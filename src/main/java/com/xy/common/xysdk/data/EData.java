/*
 * Plain holder of two public string fields, with no behaviour.
 */
package com.xy.common.xysdk.data;

/**
 * Encrypted envelope of AccountApi replies: o the data, t the key.
 */
public class EData {
    public String o;
    public String t;
}
