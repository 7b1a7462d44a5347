/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode, giving and taking Base64 without line
 * breaks. Both public methods build their cipher through the same private helper, so text
 * encrypted with one key and iv pair decrypts only with that same pair. Any exception is caught
 * and turned into null.
 */
package com.xy.common.xysdk.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding; key = first 16 bytes of SHA-256(key), IV = MD5(iv); Base64 (NO_WRAP) text.
 */
public class CipherUtil {

    /**
     * null on failure.
     */
    public static String encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * null on failure.
     */
    public static String decrypt(String text, String key, String iv) {
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // SHA-256 gives 32 bytes and copyOf keeps the first 16, so the cipher always runs AES-128
        // whatever the key string's length.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        // MD5 always yields exactly 16 bytes, the AES block size that a CBC IV must have, so any
        // iv string fits.
        byte[] ivBytes = MessageDigest.getInstance("MD5").digest(iv.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

}
