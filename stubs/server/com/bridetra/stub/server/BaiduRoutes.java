/*
 * Stand-in for the platform server that 002's BDGameSDK calls (sdkapi.example/call.ashx and its
 * user-action host): init opens an encrypted session, the login calls sign in registered accounts,
 * and the cashier calls make orders that stay unpaid (billing answers unpaid). Accounts, sessions,
 * orders, verify codes and bound phones are kept in memory, shared through the system properties so
 * that every class loader of the test JVM sees the same ones.
 */
package com.bridetra.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BaiduRoutes {

    private static final String STATE = "stub.baidu.state";
    private static final SecureRandom random = new SecureRandom();

    private BaiduRoutes() {
    }

    static void register(PlatformServer server) {
        server.route("sdkapi.example", "/call.ashx", BaiduRoutes::call);
        server.route("useraction.sdkapi.example", "/call.ashx", BaiduRoutes::call);
    }

    /** An account that the player registered on the platform. */
    public static void addAccount(String name, String password) {
        map(state(), "accounts").put(name, password);
    }

    /** Every access token given so far stops counting, as when the platform ends the sessions. */
    public static void expireTokens() {
        map(state(), "tokens").clear();
    }

    /** The verify code last sent to the phone (what its text message carries), or null. */
    public static String sentCode(String phone) {
        return BaiduRoutes.<String>map(state(), "codes").get(phone);
    }

    /** The state shared by all class loaders; -Dstub.baidu.account=NAME:PASSWORD registers an account too. */
    @SuppressWarnings("unchecked")
    static synchronized Map<String, Object> state() {
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get(STATE);
        if (state == null) {
            state = new HashMap<String, Object>();
            state.put("accounts", new HashMap<String, String>());
            state.put("sessions", new HashMap<String, byte[]>());
            state.put("tokens", new HashMap<String, String>());
            state.put("signs", new HashMap<String, String>());
            state.put("orders", new HashMap<String, String>());
            state.put("codes", new HashMap<String, String>());
            state.put("phones", new HashMap<String, String>());
            System.getProperties().put(STATE, state);
        }
        String seed = System.getProperty("stub.baidu.account");
        if (seed != null && seed.indexOf(':') > 0) {
            map(state, "accounts").put(seed.substring(0, seed.indexOf(':')), seed.substring(seed.indexOf(':') + 1));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Map<String, Object> state, String name) {
        return (Map<String, V>) state.get(name);
    }

    private static synchronized KeyPair keys() throws Exception {
        Map<String, Object> state = state();
        if (state.get("rsa") == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            state.put("rsa", generator.genKeyPair());
        }
        return (KeyPair) state.get("rsa");
    }

    private static PlatformServer.Reply call(PlatformServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.bodyText());
        int act = body.optInt("Act");
        byte[] key = null;
        String sessionId = body.optString("SessionId", null);
        if (sessionId != null) {
            key = BaiduRoutes.<byte[]>map(state(), "sessions").get(sessionId);
        }
        Object raw = body.opt("Content");
        JSONObject content;
        if (raw instanceof String) {
            if (key == null) {
                return reply(1001, "session expired", new JSONObject(), null);
            }
            content = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode((String) raw)), "UTF-8"));
        } else {
            content = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject();
        }
        if (act == 1) {
            return init(content);
        }
        JSONObject answer = new JSONObject();
        int code = answer(act, content, answer);
        return reply(code, code == 0 ? "ok" : answer.optString("msg", "failed"), answer, key);
    }

    private static PlatformServer.Reply reply(int code, String msg, JSONObject content, byte[] key) throws Exception {
        JSONObject out = new JSONObject();
        out.put("ResultCode", code);
        out.put("ResultMsg", msg);
        out.put("Content", key == null ? content
                : Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, content.toString().getBytes("UTF-8"))));
        return PlatformServer.Reply.json(out.toString());
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /** A session key that the client sealed with the public key gets a session; otherwise the key to seal with. */
    private static PlatformServer.Reply init(JSONObject content) throws Exception {
        KeyPair keys = keys();
        byte[] sessionKey = null;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            sessionKey = rsa.doFinal(Base64.getDecoder().decode(content.optString("Sign")));
        } catch (Exception sealedWithAnotherKey) {
            sessionKey = null;
        }
        if (sessionKey == null || sessionKey.length != 16) {
            JSONObject answer = new JSONObject();
            answer.put("PubKey", ((RSAPublicKey) keys.getPublic()).getModulus().toString(16));
            return reply(1002, "new public key", answer, null);
        }
        String sessionId = new BigInteger(128, random).toString(16);
        while (sessionId.length() < 32) {
            sessionId = "0" + sessionId;
        }
        BaiduRoutes.<byte[]>map(state(), "sessions").put(sessionId, sessionKey);
        JSONObject answer = new JSONObject();
        answer.put("SessionId", sessionId);
        answer.put("SdkConfig", new JSONObject()
                .put("sdk_baidu", new JSONObject().put("appid", "1").put("appkey", "stub").put("tpl", "bdgame"))
                .put("sdk_bridetra", new JSONObject().put("Open", "1")));
        answer.put("ConfigureVersion", new JSONObject().put("BasicConfigVer", "1").put("ErrorDescVer", "1")
                .put("PayConfigVer", "1"));
        answer.put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return reply(0, "ok", answer, sessionKey);
    }

    private static String newToken() {
        return new BigInteger(96, random).toString(16);
    }

    /** A login of the account: its session, with a new access token and auto-login sign. */
    private static int login(String name, JSONObject answer) throws Exception {
        Map<String, Object> state = state();
        String token = newToken();
        String sign = newToken();
        map(state, "tokens").put(token, name);
        map(state, "signs").put(sign, name);
        String uid = String.valueOf(Math.abs(name.hashCode()));
        answer.put("Uid", uid).put("UserName", name).put("DisplayName", name).put("HasPhoneNum", map(state, "phones").containsKey(name) ? "1" : "0")
                .put("AccessToken", token).put("Baidu_AccessToken", newToken()).put("IsGuest", "0")
                .put("BaiduOauthID", uid).put("AccountID", uid).put("AutoLoginSign", sign)
                .put("AccountIDType", 1).put("HasEmail_91", "0");
        return 0;
    }

    private static int fail(JSONObject answer, int code, String msg) throws Exception {
        answer.put("msg", msg);
        return code;
    }

    private static int answer(int act, JSONObject content, JSONObject answer) throws Exception {
        Map<String, Object> state = state();
        Map<String, String> accounts = map(state, "accounts");
        Map<String, String> tokens = map(state, "tokens");
        Map<String, String> orders = map(state, "orders");
        String token = content.optString("AccessToken", null);
        switch (act) {
            case 44:
            case 49: {
                String name = content.optString("UserName");
                String password = accounts.get(name);
                if (password == null || !password.equals(content.optString("Password"))) {
                    return fail(answer, 10, "用户名或密码错误");
                }
                return login(name, answer);
            }
            case 46: {
                String name = BaiduRoutes.<String>map(state, "signs").get(content.optString("AutoLoginSign"));
                return name == null ? fail(answer, 36005, "登录已失效") : login(name, answer);
            }
            case 51: {
                String name = tokens.get(content.optString("Bridetra_AccessToken"));
                return name == null ? fail(answer, 36005, "登录已失效") : login(name, answer);
            }
            case 9:
            case 15:
                return tokens.containsKey(token) ? 0 : fail(answer, 36005, "登录已失效");
            case 14:
                answer.put("ErrorDescList", new JSONObject());
                return 0;
            case 23:
                answer.put("GetPassword_UserBaidu", "http://passport.example/getpass")
                        .put("GetPassword_UserBridetra", "http://passport.example/getpass")
                        .put("GetPassword_User91", "http://passport.example/getpass")
                        .put("GetPassword_Pay91", "http://pay.example/getpass")
                        .put("BaiduServicePhone", "4000000000").put("AnnounceTimeInterval", "60")
                        .put("Task_IsOpen", "0");
                return 0;
            case 26:
                answer.put("Activities", new JSONArray());
                return 0;
            case 40:
                return 0;
            default:
                break;
        }
        if ((act == 10 || act == 11 || act == 13 || act >= 300) && !tokens.containsKey(token == null ? "" : token)) {
            return fail(answer, 36005, "登录已失效");
        }
        String serial = content.optString("CooperatorOrderSerial", null);
        switch (act) {
            case 10: {
                String code = String.format("%06d", random.nextInt(1000000));
                BaiduRoutes.<String>map(state, "codes").put(content.optString("PhoneNo"), code);
                return 0;
            }
            case 11: {
                String phone = content.optString("PhoneNo");
                String code = BaiduRoutes.<String>map(state, "codes").get(phone);
                if (code == null || !code.equals(content.optString("PhoneCode"))) {
                    return fail(answer, 12, "验证码错误");
                }
                BaiduRoutes.<String>map(state, "codes").remove(phone);
                map(state, "phones").put(tokens.get(token), phone);
                return 0;
            }
            case 13: {
                String name = tokens.get(token);
                if (!content.optString("OldPassword").equals(accounts.get(name))) {
                    return fail(answer, 11, "原密码错误");
                }
                accounts.put(name, content.optString("NewPassword"));
                return 0;
            }
            case 301:
                answer.put("AccountMoney", "0.00").put("PayPasswordSet", "0").put("VouchersList", new JSONArray());
                return 0;
            case 306:
            case 307:
            case 368:
                return 0;
            case 308:
                answer.put("ActionType", "0").put("ActivityList", new JSONArray());
                return 0;
            case 309:
                answer.put("ActivityList", new JSONArray());
                return 0;
            case 356:
                answer.put("Categories", new JSONArray()
                        .put(category("百度钱包", 1, channel("BaiduPay", "百度钱包", 1)))
                        .put(category("银行卡", 2, channel("BankCard", "银联支付", 2)
                                .put("MinAmount", 100).put("MaxAmount", 5000000)
                                .put("Amounts", new JSONArray().put(1000).put(5000).put(10000))))
                        .put(category("百度豆", 3, channel("BaiduBean", "百度豆", 3))));
                return 0;
            case 350:
            case 351:
            case 352:
                orders.put(serial, content.toString());
                return fail(answer, 3001, "余额不足");
            case 355:
            case 357: {
                String orderId = "BD" + newToken();
                orders.put(serial, content.toString());
                answer.put("OrderID", orderId).put("OrderInfo", "order_no=" + orderId + "&total_amount="
                        + content.optLong("PayMoney")).put("SpID", "1000").put("TradeNo", orderId);
                return 0;
            }
            case 358:
            case 359: {
                String key = act == 358 ? "OrderSerial" : "CooperatorOrderSerial";
                String order = orders.get(content.optString(key));
                if (order == null) {
                    return fail(answer, 3101, "订单不存在");
                }
                JSONObject made = new JSONObject(order);
                answer.put("CooperatorOrderSerial", made.optString("CooperatorOrderSerial"))
                        .put("OrderMoney", made.optLong("OrderMoney")).put("OrderStatus", 0)
                        .put("StatusDesc", "未支付").put("ExtInfo", made.optString("ExtInfo"));
                return 0;
            }
            case 370:
            case 371:
                answer.put("Items", new JSONArray());
                return 0;
            default:
                return fail(answer, 1001, "不支持的请求 " + act);
        }
    }

    private static JSONObject category(String name, int id, JSONObject channel) throws Exception {
        return new JSONObject().put("Name", name).put("ChannelID", id).put("Channels", new JSONArray().put(channel));
    }

    private static JSONObject channel(String name, String display, int payId) throws Exception {
        return new JSONObject().put("Name", name).put("DisplayName", display).put("PayID", payId);
    }
}
