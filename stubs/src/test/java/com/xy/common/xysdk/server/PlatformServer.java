// Stand-in for the platform's HTTP server (tests only): a JDK HttpServer on a free loopback port that
// speaks the SDK's encrypted GET protocol and keeps accounts, codes, phones and gifts in memory.
package com.xy.common.xysdk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer implements HttpHandler {

    /** A gift of the catalogue; the field names are GiftBean.Gift's. */
    public static class Gift {
        public String giftId;
        public String sid;
        public int isMobileCdk;
        public String giftName;
        public String giftContent;

        public Gift(String giftId, String sid, int isMobileCdk, String giftName, String giftContent) {
            this.giftId = giftId;
            this.sid = sid;
            this.isMobileCdk = isMobileCdk;
            this.giftName = giftName;
            this.giftContent = giftContent;
        }
    }

    private static class Account {
        String name, password, uid, phone, autotoken, verifyId, changeId, from;
        String security = "0";
        boolean fresh, verified, minor;
        int captchas;
        final Map<String, String> claims = new LinkedHashMap<>(); // giftId -> code
    }

    private static final String HOST = "https://www.gamesdk.example";
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> USER_ENDPOINTS = Arrays.asList("security", "secureLogin", "getUserStatus",
            "bindMobile", "verifyCode", "changeMobile", "userVerified", "playTime", "getGiftList", "receiveGift",
            "giftReceiveList");

    /** sdkConfig reply (XY2Config fields); tests may change any value. */
    public final Map<String, String> config = new LinkedHashMap<>();
    /** sdkSettings reply (XY2Settings fields); tests may change any value. */
    public final Map<String, Object> settings = new LinkedHashMap<>();
    /** Gift catalogue of getGiftList. */
    public final List<Gift> gifts = Collections.synchronizedList(new ArrayList<Gift>());
    /** Files under /download/, by name. */
    public final Map<String, byte[]> downloads = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Recorded report/openisclick requests: type, uid, key, value. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Paths of every request, in order. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /** checkUpdate reply: the latest version; the APK is downloads "game.apk". */
    public volatile int updateVersionCode = 2;
    public volatile String updateVersionName = "1.1";
    public volatile String updateDesc = "修复已知问题";
    /** Limits (1 = applies) given to a verified minor by userVerified and playTime. */
    public volatile int minorTimeLimit = 1;
    public volatile int minorPeriodLimit = 1;
    /** Captchas in a row that security check "1" asks for (the reply to each but the last has status "1"). */
    public volatile int captchaRounds = 1;
    /** Status of a bindMobile reply ("1": the bind asks for a captcha). */
    public volatile String bindStatus = "0";

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> phones = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> dynamicCodes = new HashMap<>();
    private final Set<String> usedCaptcha = new HashSet<>();
    private int nextUid = 10001;
    private HttpServer http;
    private String host;

    /** Starts a server on a free port of 127.0.0.1 and points the Soul stand-in at it. */
    public static PlatformServer start() throws IOException {
        PlatformServer s = new PlatformServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s);
        s.http.start();
        s.host = "http://127.0.0.1:" + s.http.getAddress().getPort();
        System.setProperty("soul.host", s.host);
        return s;
    }

    private PlatformServer() {
        byte[] token = new byte[2048];
        byte[] game = new byte[4096];
        for (int i = 0; i < game.length; i++) {
            game[i] = (byte) (i * 7);
            token[i % token.length] = (byte) (i * 13);
        }
        downloads.put("token.apk", token);
        downloads.put("game.apk", game);
        config.put("tappid", "100001");
        config.put("tappname", "xy_toutiao");
        config.put("ucappid", "200001");
        config.put("ucappname", "xy_uc");
        config.put("baiduappid", "300001");
        config.put("baiduappname", "xy_baidu");
        config.put("kappid", "400001");
        config.put("kappname", "xy_kuaishou");
        config.put("gdtappid", "500001");
        config.put("gdtappname", "xy_gdt");
        config.put("dingxiangappid", "dx_app_0001");
        config.put("tokenappurl", HOST + "/download/token.apk");
        config.put("tokenappmd5", md5(token));
        settings.put("ball_show", "1");
        settings.put("trigger", new ArrayList<>(Arrays.asList("2")));
        settings.put("public_show", "1");
        settings.put("XYTheme", "default");
        settings.put("agreementSet", "2");
        settings.put("notice_show", "1");
        settings.put("pay_smz", "1");
        settings.put("notice", "欢迎来到游戏，祝您游戏愉快！");
        settings.put("window", "关注官方公众号，领取更多福利。");
        gifts.add(new Gift("1", "1", 0, "新手礼包", "金币x100"));
        gifts.add(new Gift("2", "1", 1, "手机专属礼包", "钻石x50"));
    }

    public void stop() {
        http.stop(0);
        if (host.equals(System.getProperty("soul.host"))) {
            System.clearProperty("soul.host");
        }
    }

    // ---- test access ----

    /** Creates an account with a password (as if registered earlier); returns its uid. */
    public synchronized String addAccount(String name, String password) {
        Account a = newAccount(name, password, "0");
        a.fresh = false;
        return a.uid;
    }

    /** Creates a phone account (as if it logged in by code earlier); returns its auto-login token. */
    public synchronized String addPhone(String phone) {
        Account a = newAccount(phone, null, "1");
        a.fresh = false;
        a.phone = phone;
        a.autotoken = random(32);
        phones.put(phone, a);
        return a.autotoken;
    }

    public synchronized List<String> accountNames() {
        return new ArrayList<>(accounts.keySet());
    }

    public synchronized String password(String name) {
        Account a = accounts.get(name);
        return a == null ? null : a.password;
    }

    /** The phone bound to an account ("" when none, null when no such account). */
    public synchronized String boundPhone(String name) {
        Account a = accounts.get(name);
        return a == null ? null : a.phone == null ? "" : a.phone;
    }

    /** Security check of the account's logins: "0" none, "1" captcha, "2"/"3" real name, "4" dynamic code. */
    public synchronized void setSecurity(String name, String status) {
        accounts.get(name).security = status;
    }

    /** The last SMS code sent to a phone (null when none is pending). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The code the token app would show for the account now. */
    public synchronized String dynamicCode(String name) {
        String code = dynamicCodes.get(name);
        if (code == null) {
            code = digits(6);
            dynamicCodes.put(name, code);
        }
        return code;
    }

    // ---- protocol ----

    public static String encrypt(String text, String key) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
    }

    public static String decrypt(String base64, String key) {
        return new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(base64), key), StandardCharsets.UTF_8);
    }

    private static byte[] aes(int mode, byte[] in, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(in);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        paths.add(path);
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/download/")) {
                body = downloads.get(path.substring("/download/".length()));
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                Map<String, String> query = split(ex.getRequestURI().getRawQuery(), true);
                Map<String, String> p;
                try {
                    p = split(decrypt(query.get("o"), query.get("t")), false);
                } catch (RuntimeException e) {
                    p = null;
                }
                Object reply = p == null ? fail(400, "参数错误") : reply(path.substring(path.lastIndexOf('/') + 1), p);
                if (reply == null) {
                    status = 404;
                    reply = fail(404, "未知接口");
                }
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Splits a&b=c pairs on the first '='; the query's values and the params' password are URL-decoded once. */
    private static Map<String, String> split(String s, boolean query) {
        Map<String, String> m = new HashMap<>();
        if (s == null) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) {
                continue;
            }
            String k = pair.substring(0, i);
            String v = pair.substring(i + 1);
            if ((query && !k.equals("t")) || (!query && k.equals("password"))) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                }
            }
            m.put(k, v);
        }
        return m;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        String key = random(16);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", encrypt(GSON.toJson(data), key));
        result.put("key", key);
        Map<String, Object> m = fail(200, msg);
        m.put("result", result);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private synchronized Object reply(String endpoint, Map<String, String> p) {
        Account a;
        String mobile = p.get("mobile");
        switch (endpoint) {
            case "sdkConfig": {
                String key = random(16);
                Map<String, Object> m = fail(200, "ok");
                m.put("result", obj("o", encrypt(GSON.toJson(config), key), "t", key));
                return m;
            }
            case "sdkSettings":
                return ok("ok", settings);
            case "getRegAccount": {
                String name;
                do {
                    name = "xy" + digits(8);
                } while (accounts.containsKey(name));
                a = newAccount(name, random(8), "0");
                return ok("ok", obj("onekeyusername", a.name, "onekeypassword", a.password));
            }
            case "login":
                a = accounts.get(p.get("account"));
                if (a == null) {
                    return fail(400, "账号不存在");
                }
                if (a.password == null || !a.password.equals(p.get("password"))) {
                    return fail(400, "账号或密码错误");
                }
                return ok("登录成功", login(a, true));
            case "autoMobileLogin":
                a = phones.get(mobile);
                if (a == null || a.autotoken == null || !a.autotoken.equals(p.get("token"))) {
                    return fail(400, "登录已过期，请重新登录");
                }
                return ok("登录成功", login(a, true));
            case "mobileLogin":
                if (!takeSms(mobile, p.get("code"))) {
                    return fail(400, "验证码错误");
                }
                a = phones.get(mobile);
                if (a == null) {
                    a = newAccount(mobile, null, "1");
                    a.phone = mobile;
                    phones.put(mobile, a);
                }
                // the SDK only keeps this reply's autotoken and logs in again by autoMobileLogin,
                // so the account stays new until that login
                return ok("登录成功", login(a, false));
            case "sendMobileCode":
                if (mobile == null || !mobile.matches("\\d{11}")) {
                    return fail(400, "手机号格式错误");
                }
                smsCodes.put(mobile, digits(6));
                return ok("验证码已发送", obj("status", "0", "verifyId", random(16)));
            case "openisclick":
                reports.add(pick(p, "type", "uid", "key", "value"));
                return fail(200, "ok");
            case "checkUpdate":
                return ok("ok", obj("versionCode", updateVersionCode, "versionName", updateVersionName,
                        "url", HOST + "/download/game.apk", "md5", md5(downloads.get("game.apk")), "desc", updateDesc));
        }
        if (!USER_ENDPOINTS.contains(endpoint)) {
            return null;
        }
        // the rest needs a logged-in user (secureLogin sends the token as password)
        a = tokens.get(endpoint.equals("secureLogin") ? p.get("password") : p.get("token"));
        if (a == null || !a.uid.equals(p.get("uid"))) {
            return fail(401, "登录已失效，请重新登录");
        }
        switch (endpoint) {
            case "security": {
                String captcha = p.get("verifyToken");
                if (captcha == null || !captcha.startsWith("dx_") || !usedCaptcha.add(captcha)) {
                    return fail(400, "验证失败");
                }
                if (a.verifyId == null || !a.verifyId.equals(p.get("verifyId"))) {
                    return fail(400, "验证已过期");
                }
                if (++a.captchas < captchaRounds) {
                    return ok("请再次验证", obj("access_token", newToken(a), "verifyId", a.verifyId, "status", "1"));
                }
                a.captchas = 0;
                a.verifyId = random(16);
                return ok("验证成功", obj("access_token", newToken(a), "verifyId", a.verifyId, "status", "0"));
            }
            case "secureLogin":
                if (a.verifyId == null || !a.verifyId.equals(p.get("verifyId"))) {
                    return fail(400, "验证已过期");
                }
                if (!dynamicCode(a.name).equals(p.get("code"))) {
                    return fail(400, "动态密码错误");
                }
                dynamicCodes.remove(a.name);
                a.verifyId = random(16);
                return ok("验证成功", obj("token", newToken(a), "status", "0", "verifyId", a.verifyId));
            case "getUserStatus": {
                String phone = a.phone == null ? "" : a.phone;
                return ok("ok", obj("isbang", a.verified ? "1" : "0", "bindPhone", phone, "pwdPhone", phone,
                        "ismodify", "0", "isetpass", a.password == null ? "0" : "1", "islogin", phone.isEmpty() ? "0" : "1"));
            }
            case "bindMobile":
                if (a.phone != null) {
                    return fail(400, "账号已绑定手机");
                }
                if (phones.containsKey(mobile)) {
                    return fail(400, "该手机号已绑定其他账号");
                }
                if (!takeSms(mobile, p.get("code"))) {
                    return fail(400, "短信验证码错误");
                }
                a.phone = mobile;
                phones.put(mobile, a);
                return ok("绑定成功", obj("status", bindStatus, "islogin", "1"));
            case "verifyCode":
                if (a.phone == null || !a.phone.equals(mobile) || !takeSms(mobile, p.get("verifyToken"))) {
                    return fail(400, "短信验证码错误");
                }
                a.changeId = random(16);
                return ok("验证成功", obj("status", "0", "verifyId", a.changeId));
            case "changeMobile":
                if (a.changeId == null) {
                    return fail(400, "请先验证原手机");
                }
                if (phones.containsKey(mobile)) {
                    return fail(400, "该手机号已绑定其他账号");
                }
                if (!takeSms(mobile, p.get("code"))) {
                    return fail(400, "短信验证码错误");
                }
                phones.remove(a.phone);
                a.phone = mobile;
                a.changeId = null;
                phones.put(mobile, a);
                return ok("换绑成功", obj("status", "0", "islogin", "1"));
            case "userVerified": {
                String name = p.get("name");
                LocalDate birth = birthDate(p.get("idNumber"));
                if (name == null || name.trim().isEmpty()) {
                    return fail(400, "请输入正确的姓名");
                }
                if (birth == null) {
                    return fail(400, "请输入正确的身份证号码");
                }
                a.verified = true;
                a.minor = Period.between(birth, LocalDate.now()).getYears() < 18;
                return ok("实名认证成功", antiAddiction(a));
            }
            case "playTime":
                return ok("ok", antiAddiction(a));
            case "getGiftList": {
                List<Gift> list = new ArrayList<>();
                for (Gift g : new ArrayList<>(gifts)) {
                    if (!a.claims.containsKey(g.giftId)) {
                        list.add(g);
                    }
                }
                return ok("ok", obj("giftList", list));
            }
            case "receiveGift": {
                Gift g = gift(p.get("giftId"));
                if (g == null) {
                    return fail(400, "礼包不存在");
                }
                if (a.claims.containsKey(g.giftId)) {
                    return ok("您已领取过该礼包", obj("status", 1));
                }
                if (g.isMobileCdk == 1 && a.phone == null) {
                    return ok("绑定手机后才能领取本礼包哦~", obj("status", 2));
                }
                a.claims.put(g.giftId, random(12).toUpperCase());
                return ok("领取成功", obj("status", 0));
            }
            case "giftReceiveList": {
                List<JsonObject> list = new ArrayList<>();
                for (Map.Entry<String, String> e : a.claims.entrySet()) {
                    Gift g = gift(e.getKey());
                    if (g != null) {
                        JsonObject o = GSON.toJsonTree(g).getAsJsonObject();
                        o.addProperty("giftCode", e.getValue());
                        list.add(o);
                    }
                }
                return ok("ok", obj("giftList", list));
            }
            default:
                return null;
        }
    }

    private static Map<String, String> pick(Map<String, String> p, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, p.get(k));
        }
        return m;
    }

    private Account newAccount(String name, String password, String from) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.from = from;
        a.uid = String.valueOf(nextUid++);
        a.fresh = true;
        accounts.put(name, a);
        return a;
    }

    private String newToken(Account a) {
        String token = random(32);
        tokens.put(token, a);
        return token;
    }

    /** XYUserInfo of a login; the status is the account's security check (the SDK asks getUserStatus whether the real name is bound). */
    private Map<String, Object> login(Account a, boolean done) {
        String status = a.security;
        if (a.autotoken == null) {
            a.autotoken = random(32);
        }
        a.verifyId = random(16);
        Map<String, Object> m = obj("id", a.uid, "token", newToken(a), "status", status, "verifyId", a.verifyId,
                "autotoken", a.autotoken, "uname", a.name, "isnew", a.fresh ? "1" : "0", "from", a.from);
        a.fresh = a.fresh && !done;
        return m;
    }

    private Map<String, Object> antiAddiction(Account a) {
        if (!a.verified) {
            return obj("status", "2", "unsmzLimitLogin", 1, "timeLimit", 0, "periodLimit", 0, "tip", "您还未实名认证，请先完成实名认证。");
        }
        int time = a.minor ? minorTimeLimit : 0;
        int period = a.minor ? minorPeriodLimit : 0;
        String tip = time == 1 || period == 1 ? "根据防沉迷规定，未成年人的游戏时间受到限制。" : "";
        return obj("status", "0", "unsmzLimitLogin", 0, "timeLimit", time, "periodLimit", period, "tip", tip);
    }

    /** Birth date of a 15- or 18-character ID number, or null when it is not one. */
    private static LocalDate birthDate(String id) {
        try {
            if (id != null && id.matches("\\d{17}[\\dXx]")) {
                return past(LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                        Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14))));
            }
            if (id != null && id.matches("\\d{15}")) {
                return past(LocalDate.of(1900 + Integer.parseInt(id.substring(6, 8)),
                        Integer.parseInt(id.substring(8, 10)), Integer.parseInt(id.substring(10, 12))));
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private static LocalDate past(LocalDate d) {
        return d.isAfter(LocalDate.now()) ? null : d;
    }

    private Gift gift(String id) {
        synchronized (gifts) {
            for (Gift g : gifts) {
                if (g.giftId.equals(id)) {
                    return g;
                }
            }
        }
        return null;
    }

    private boolean takeSms(String mobile, String code) {
        if (mobile == null || code == null || code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static String random(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
