/*
 * Holds the SDK's process-wide static state, which the screens read and write directly: app and
 * channel ids, the current activities, login and pay flags, anti-addiction data and account
 * status. AESencryption draws a fresh random 16-character key, encrypts the query string with
 * AES/ECB and puts both key and ciphertext into the URL. openisclick builds on it to send reports
 * through Soul, and AESdecrypt reverses such a payload when given the same key. The rest are small
 * helpers for time, phone masking, clipboard, network state and permissions.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.callback.CodeCallback;
import com.xy.common.xysdk.callback.VerifyCallback;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared state of the SDK screens, and the request encryption of the platform protocol.
 */
public class StringUtils {

    // app and channel
    public static String appid = "";
    public static String aid = "";
    public static String oaid = "";
    public static String appVersionName = "";
    public static String bdVid = "";
    public static String desginId = "";

    // screens and flows
    public static Activity gameActivity;
    public static Activity payActivity;
    public static VerifyCallback loginCallBack;
    public static CodeCallback codeCallback;
    public static boolean isLogined = false;
    public static boolean isUserAgreem = false;
    public static boolean isFromManger = false;
    public static boolean isPayAction = false;
    public static boolean isOpenisclick = false;
    public static boolean isLoginShowWindow = false;
    public static boolean isPayShowWindow = false;
    public static boolean isFloatBallShowWindow = false;
    public static boolean tips = false;
    public static int loginType = 0;
    public static int startTime = 0;

    // anti-addiction
    public static int antiAddictionType = 0;
    public static int antiAddictionLoginType = 0;
    public static int unsmz_limit_login = 0;
    public static String realname = "";
    public static String realcard = "";

    // account status
    public static String onekeyusername = "";
    public static String onekeypassword = "";
    public static boolean isbindPhone = false;
    public static String bindPhone = "";
    public static String pwdPhone = "";
    public static String ismodify = "";
    public static String isetpass = "";
    public static String isbang = "";
    public static String islogin = "";

    // token app download
    public static String downloadUrl = "";
    public static String fileMd5 = "";
    /**
     * The two storage permissions in the array form lacksPermissions takes; it reports true if
     * either one is not granted.
     */
    public static final String[] permissionsREAD = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The 62 letters and digits the random key is drawn from; each takes one byte in UTF-8, so a
     * 16-character key is exactly 16 bytes, which means AES-128.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Created once and shared by every call, rather than built again for each request.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Resets the marks of the real-name flow. The login callback and the real name are kept.
     */
    public static void init() {
        isFromManger = false;
        isPayAction = false;
        antiAddictionType = 0;
    }

    /**
     * url?t=key&o=urlencode(base64(AES/ECB(params, key)))&etype=android, key a fresh 16-char string.
     */
    public static String AESencryption(String params, String url) {
        try {
            StringBuilder key = new StringBuilder();
            // Sixteen draws, each uniform over the 62 characters.
            for (int i = 0; i < 16; i++) {
                key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
            }
            // ECB takes no IV, so the key alone, sent in the t parameter, is all that AESdecrypt
            // needs to reverse the o parameter.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes("UTF-8"), "AES"));
            String o = Base64.encodeToString(cipher.doFinal(params.getBytes("UTF-8")), Base64.NO_WRAP);
            // Base64 text may contain +, / and =, which URLEncoder escapes (+ becomes %2B) so that
            // o stays one query value; the key needs no escaping because it holds only letters and
            // digits.
            return url + "?t=" + key + "&o=" + URLEncoder.encode(o, "UTF-8") + "&etype=android";
        } catch (Exception e) {
            // Failures here are rethrown unchecked, unlike AESdecrypt, which returns null.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the app, channel, game and device ids to the params, then encrypts them.
     */
    public static String AESencryption(Context context, StringBuilder params, String url) {
        // Each pair starts with &, so params must already hold a first name=value pair, as
        // openisclick's does; the caller's StringBuilder itself is extended with these five pairs.
        params.append("&appid=" + appid)
                .append("&aid=" + aid)
                .append("&gameid=" + XYSdk.gameId)
                .append("&oaid=" + oaid)
                .append("&etype=android");
        // After these appends, the encrypted payload carries etype=android as well as the plain
        // URL.
        return AESencryption(params.toString(), url);
    }

    /**
     * Inverse of AESencryption's payload: base64 text, AES/ECB with the key's UTF-8 bytes. null on failure.
     */
    public static String AESdecrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long or init throws and null is returned;
            // keys made by AESencryption are always 16.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports a click or state to the server; the reply is ignored.
     */
    public static void openisclick(Context context, String type, String uid, String key, String value) {
        StringBuilder params = new StringBuilder()
                .append("type=" + type)
                .append("&uid=" + uid)
                .append("&key=" + key)
                .append("&value=" + value);
        // The report's fields travel only inside the encrypted o value; only the key and etype can
        // be read in the URL.
        Soul.loopGet(AESencryption(context, params, "https://www.gamesdk.example/sdkv2/report/openisclick"))
                .execute(new JsonCallback<Object>(new TypeToken<Object>() {
                }));
    }

    /**
     * Epoch seconds.
     */
    public static int getintTime() {
        // Milliseconds are divided by 1000 before the cast; the int wraps to negative once the
        // seconds exceed Integer.MAX_VALUE.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * 13812345678 -> 138****5678; other lengths are returned as given.
     */
    public static String getPhone(String phone) {
        // null and any length other than 11 are returned unchanged, so null in gives null out.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // substring(0, 3) keeps the first three digits and substring(7) the last four, masking the
        // middle four: 13900000002 gives 139****0002.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static void copyText(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the clipboard with the given text under the fixed label "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * true when at least one of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // Returns at the first permission that is not granted; an empty array gives false.
        for (String permission : permissions) {
            // checkSelfPermission is a Context method from API 23, so this needs that API level on
            // the device.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Options of the captcha view.
     */
    public static Map<String, Object> getConfig() {
        Map<String, Object> config = new HashMap<>();
        // A new map is built on every call, so a caller can add options without affecting other
        // callers.
        config.put("language", "zh");
        return config;
    }

}
