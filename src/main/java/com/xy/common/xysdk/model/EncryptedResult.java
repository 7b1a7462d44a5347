/*
 * Plain two-string holder with no behaviour; it does not decrypt anything itself.
 */
package com.xy.common.xysdk.model;

/**
 * Encrypted reply payload: data is the Base64 AES text, key the key that opens it.
 */
public class EncryptedResult {
    public String data;
    public String key;
}
