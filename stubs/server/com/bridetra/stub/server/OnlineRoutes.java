/*
 * The platform server's answers to the online SDK (001_com's instance API, 002_com's platform
 * pages, 004_platform's login controller). Bodies are JSON; replies are JSON with errorcode 0 or
 * the SDK's error codes (1003 bad password, 1004 session expired, 1008 verify code expired,
 * 1010 name taken, 1011 no such account, 1012 phone bound elsewhere, 1013 SMS not in yet, 1002
 * balance too low). The account login (baiduLogin) asks for a captcha after a wrong password, until
 * one is answered right; its image draws the digits. Accounts, sessions, phone bindings and verify codes are kept in memory and
 * computed from the requests; sign-in accepts registered accounts only; billing answers unpaid
 * (balances stay 0, orders stay unpaid).
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OnlineRoutes {

    /** A registered account. */
    static class Account {
        String uid;
        String name;
        String password;
        String phone = "";
        String session = "";
        int kubi = 0;
        /** The real name and id number the account was verified with. */
        String idName = "";
        String idNumber = "";
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();
    /** Verify codes sent: phone -> {code, accepted time}. */
    static final Map<String, String[]> CODES = new ConcurrentHashMap<String, String[]>();
    /** Registration messages the phone sent (registerLogin polls until one is in). */
    static final Map<String, Integer> SMS_POLLS = new ConcurrentHashMap<String, Integer>();
    private static final long CODE_LIFETIME = 5 * 60 * 1000;

    /** Ends the account's session, as a sign-in elsewhere does (tests only). */
    public static void expireSessionForTests(String uid) {
        Account account = ACCOUNTS.get(uid);
        if (account != null) {
            account.session = "";
        }
    }

    static void register(PlatformServer s) {
        String sdk = "gamesdk.platform.example";
        s.route(sdk, "/gamesdk/clientActive", OnlineRoutes::clientActive);
        s.route(sdk, "/gamesdk/login", r -> login(body(r)));
        s.route(sdk, "/gamesdk/loginBySession", r -> loginBySession(body(r)));
        s.route(sdk, "/gamesdk/thirdLogin", r -> thirdLogin(body(r)));
        s.route(sdk, "/gamesdk/register", r -> register(body(r)));
        s.route(sdk, "/gamesdk/getBindVerifyCode", r -> sendCode(body(r), false));
        s.route(sdk, "/gamesdk/getPrePhoneVerifyCode", r -> sendCode(body(r), true));
        s.route(sdk, "/gamesdk/bindPhone", r -> bindPhone(body(r)));
        s.route(sdk, "/gamesdk/changePhone", r -> bindPhone(body(r)));
        s.route(sdk, "/gamesdk/verifyPrePhone", r -> verifyPrePhone(body(r)));
        s.route(sdk, "/gamesdk/modifyPassword", r -> modifyPassword(body(r)));
        s.route(sdk, "/gamesdk/findPassword", r -> findPassword(body(r)));
        s.route(sdk, "/gamesdk/askRechargeLog", r -> rechargeLog(body(r)));
        s.route(sdk, "/gamesdk/checkKubiRemain", r -> balance(body(r)));
        s.route("gamesdk.m.platform.example", "/gamesdk/registerLogin", r -> registerLogin(body(r)));
        s.route("gamesdk.m.gameplatform.example", "/gamesdk/baiduLogin", r -> baiduLogin(body(r)));
        s.route("gamesdk.m.gameplatform.example", "/gamesdk/captcha", r -> captchaImage(r.param("token")));
        s.route("sdk.example", "/gamesdk/queryPayChannelDetail", r -> payChannels(body(r)));
        s.route("sdk.example", "/gamesdk/kubiToGameMoney", r -> kubiPay(body(r)));
        s.route("sdk.example", "/gamesdk/gameOrder", r -> gameOrder(body(r)));
        // 004_platform's login controller
        s.route(sdk, "/gamesdk/bd/login", r -> bdLogin(body(r)));
        s.route(sdk, "/gamesdk/bd/sessionLogin", r -> bdSessionLogin(body(r)));
        s.route(sdk, "/gamesdk/bd/tokenLogin", r -> bdTokenLogin(body(r)));
        s.route(sdk, "/gamesdk/bd/deviceLogin", r -> bdTokenLogin(body(r)));
        s.route(sdk, "/gamesdk/bd/register", r -> bdRegister(body(r)));
        s.route(sdk, "/gamesdk/bd/findPassword", r -> bdFindPassword(body(r)));
        // 002_com's platform pages
        String pages = "gamesdk.m.platform.example";
        s.route(pages, "/gamesdk/tipsInfo", r -> syncLogin(body(r)));
        s.route(pages, "/gamesdk/", r -> page(r.path.substring("/gamesdk/".length()), body(r)));
    }

    static JSONObject body(Request request) throws Exception {
        String text = request.bodyText().trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    static Reply ok(JSONObject reply) throws Exception {
        return Reply.json(reply.put("errorcode", 0).toString());
    }

    static Reply error(int code, String message) throws Exception {
        return Reply.json(new JSONObject().put("errorcode", code).put("errormsg", message).toString());
    }

    static Reply clientActive(Request request) throws Exception {
        return ok(new JSONObject().put("format", "VC#%s#%s#%s").put("cmcc", "1065800000").put("cucc", "1065500000")
                .put("ctcc", "1065900000").put("all", "1069000000").put("strategy", "0"));
    }

    static Account byName(String name) {
        for (Account account : ACCOUNTS.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** The account of the request's session, or null when the session is not the account's. */
    static Account bySession(JSONObject body) {
        Account account = ACCOUNTS.get(body.optString("userid"));
        return account != null && !account.session.isEmpty() && account.session.equals(body.optString("sessionid"))
                ? account : null;
    }

    /** A new session for the account, and its fields as a login reply reads them. */
    static JSONObject signIn(Account account, String loginStatus) throws Exception {
        account.session = UUID.randomUUID().toString().replace("-", "");
        return new JSONObject().put("userid", account.uid).put("username", account.name)
                .put("sessionid", account.session).put("phonenumber", account.phone).put("kubi", "" + account.kubi)
                .put("registtype", 1).put("accepttime", "" + System.currentTimeMillis()).put("loginstatus", loginStatus);
    }

    static Account create(String name, String password) {
        Account account = new Account();
        account.uid = "" + (100000 + ACCOUNTS.size() + 1);
        account.name = name;
        account.password = password;
        ACCOUNTS.put(account.uid, account);
        return account;
    }

    static Reply login(JSONObject body) throws Exception {
        Account account = byName(body.optString("username"));
        if (account == null) {
            return error(1011, "no such account");
        }
        if (!account.password.equals(body.optString("password"))) {
            return error(1003, "wrong password");
        }
        return ok(signIn(account, "1"));
    }

    /** Account names whose last account login had a wrong password: their next one needs a captcha. */
    static final Map<String, Boolean> CAPTCHA_NEEDED = new ConcurrentHashMap<String, Boolean>();
    /** Captchas handed out: sign token -> its digits. */
    static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<String, String>();

    /** The digits of the captcha that the sign token names (tests only: a player reads them off the image). */
    public static String captchaForTests(String signToken) {
        return CAPTCHAS.get(signToken);
    }

    /** The account login: after a wrong password the next login answers a captcha until one is answered right. */
    static Reply baiduLogin(JSONObject body) throws Exception {
        String name = body.optString("username");
        Account account = byName(name);
        if (account == null) {
            return error(1011, "no such account");
        }
        if (CAPTCHA_NEEDED.containsKey(name)) {
            String digits = CAPTCHAS.remove(body.optString("signtoken"));
            if (digits == null || !digits.equals(body.optString("verifycode"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                CAPTCHAS.put(token, String.format("%04d", (int) (Math.random() * 10000)));
                return ok(new JSONObject().put("verifyimageurl", "http://gamesdk.m.gameplatform.example/gamesdk/captcha?token=" + token)
                        .put("errorstring", digits == null ? "请输入验证码" : "验证码错误").put("signtoken", token)
                        .put("signsecret", token.substring(0, 8)).put("signextra", ""));
            }
        }
        if (!account.password.equals(body.optString("password"))) {
            CAPTCHA_NEEDED.put(name, true);
            return error(1003, "wrong password");
        }
        CAPTCHA_NEEDED.remove(name);
        return ok(signIn(account, "1"));
    }

    /** The captcha's image: its digits drawn as seven-segment figures (no font needed). */
    static Reply captchaImage(String token) throws Exception {
        String digits = token == null ? null : CAPTCHAS.get(token);
        if (digits == null) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        // segments a-g of each digit, as bits 0-6
        int[] lit = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] bars = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 28, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 64, 28);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < digits.length(); i++) {
            for (int bar = 0; bar < 7; bar++) {
                if ((lit[digits.charAt(i) - '0'] >> bar & 1) != 0) {
                    g.fillRect(4 + i * 15 + bars[bar][0], 3 + bars[bar][1], bars[bar][2], bars[bar][3]);
                }
            }
        }
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    static Reply loginBySession(JSONObject body) throws Exception {
        Account account = ACCOUNTS.get(body.optString("loginuid"));
        if (account == null || account.session.isEmpty() || !account.session.equals(body.optString("loginsessionid"))) {
            return error(1004, "session expired");
        }
        return ok(signIn(account, "1"));
    }

    /** Another site's sign-in: its account must have been registered here (as weibo_UID). */
    static Reply thirdLogin(JSONObject body) throws Exception {
        Account account = byName("weibo_" + body.optString("thirduid"));
        return account == null ? error(1011, "no such account") : ok(signIn(account, "1"));
    }

    static Reply register(JSONObject body) throws Exception {
        String name = body.optString("username");
        if (byName(name) != null) {
            return error(1010, "name taken");
        }
        Account guest = ACCOUNTS.get(body.optString("guestid"));
        Account account;
        if (guest != null && guest.session.equals(body.optString("guestsessionid"))) {
            account = guest;
            account.name = name;
            account.password = body.optString("password");
        } else {
            account = create(name, body.optString("password"));
        }
        return ok(signIn(account, "0"));
    }

    /** The phone sent "VC#appid#channel#code"; the first poll finds it not yet in, the next one registers it. */
    static Reply registerLogin(JSONObject body) throws Exception {
        String sms = body.optString("sms");
        String[] parts = sms.split("#");
        if (parts.length != 4 || !parts[0].equals("VC")) {
            return error(1000, "bad message");
        }
        int polls = SMS_POLLS.merge(sms, 1, Integer::sum);
        if (polls < 2) {
            return error(1013, "message not in yet");
        }
        Account account = byName("m" + parts[3]);
        if (account == null) {
            account = create("m" + parts[3], parts[3]);
            return ok(signIn(account, "0"));
        }
        return ok(signIn(account, "1"));
    }

    static Reply sendCode(JSONObject body, boolean boundPhone) throws Exception {
        Account account = bySession(body);
        if (account == null) {
            return error(1004, "session expired");
        }
        String phone = body.optString("phonenumber");
        if (boundPhone ? !phone.equals(account.phone) : isBoundElsewhere(phone, account)) {
            return error(1012, boundPhone ? "not the bound phone" : "phone bound to another account");
        }
        String code = String.format("%06d", Math.abs(phone.hashCode() + (int) (System.nanoTime() % 1000000)) % 1000000);
        String time = "" + System.currentTimeMillis();
        CODES.put(phone, new String[] {code, time});
        return ok(new JSONObject().put("verifycode", code).put("phonenumber", phone).put("accepttime", time));
    }

    static boolean isBoundElsewhere(String phone, Account account) {
        for (Account other : ACCOUNTS.values()) {
            if (other != account && phone.equals(other.phone)) {
                return true;
            }
        }
        return false;
    }

    /** Checks the verify code sent to the phone: null when it holds, else the error reply. */
    static Reply checkCode(String phone, String code) throws Exception {
        String[] sent = CODES.get(phone);
        if (sent == null || !sent[0].equals(code)) {
            return error(1013, "wrong verify code");
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME) {
            return error(1008, "verify code expired");
        }
        return null;
    }

    static Reply bindPhone(JSONObject body) throws Exception {
        Account account = bySession(body);
        if (account == null) {
            return error(1004, "session expired");
        }
        String phone = body.optString("phonenumber");
        if (isBoundElsewhere(phone, account)) {
            return error(1012, "phone bound to another account");
        }
        Reply bad = checkCode(phone, body.optString("verifycode"));
        if (bad != null) {
            return bad;
        }
        CODES.remove(phone);
        account.phone = phone;
        return ok(new JSONObject().put("phonenumber", phone));
    }

    static Reply verifyPrePhone(JSONObject body) throws Exception {
        Account account = bySession(body);
        if (account == null) {
            return error(1004, "session expired");
        }
        Reply bad = checkCode(account.phone, body.optString("verifycode"));
        return bad != null ? bad : ok(new JSONObject());
    }

    static Reply modifyPassword(JSONObject body) throws Exception {
        Account account = bySession(body);
        if (account == null) {
            return error(1004, "session expired");
        }
        if (!account.password.equals(body.optString("oldpassword"))) {
            return error(1003, "wrong password");
        }
        account.password = body.optString("newpassword");
        return ok(new JSONObject());
    }

    static Reply findPassword(JSONObject body) throws Exception {
        Account account = byName(body.optString("username"));
        if (account == null) {
            return error(1011, "no such account");
        }
        return account.phone.isEmpty() ? ok(new JSONObject().put("bindmobile", 2))
                : ok(new JSONObject().put("bindmobile", 1).put("mobilenumber", mask(account.phone)));
    }

    static String mask(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    static Reply rechargeLog(JSONObject body) throws Exception {
        Account account = bySession(body);
        if (account == null) {
            return error(1004, "session expired");
        }
        return ok(new JSONObject().put("userid", account.uid).put("kubi", "" + account.kubi).put("records", new JSONArray()));
    }

    static Reply balance(JSONObject body) throws Exception {
        Account account = bySession(body);
        return account == null ? error(1004, "session expired") : ok(new JSONObject().put("balance", "" + account.kubi));
    }

    /** The channels of an order: recharge cards 1-3, game cards 4-5, Alipay 101 and bank card 106. */
    static Reply payChannels(JSONObject body) throws Exception {
        Account account = bySession(body);
        if (account == null) {
            return error(1004, "session expired");
        }
        JSONArray channels = new JSONArray();
        for (int id : new int[] {1, 2, 3, 4, 5, 101, 106}) {
            JSONObject channel = new JSONObject().put("channelid", "" + id);
            if (id <= 17) {
                channel.put("amounts", new JSONArray().put("10").put("30").put("50").put("100"))
                        .put("cardlengths", new JSONArray().put("15,19").put("17,18"));
            }
            channels.put(channel);
        }
        String ratio = body.optString("ratio");
        return ok(new JSONObject().put("kubi", "" + account.kubi).put("gamecoinname", "")
                .put("ratio", ratio.isEmpty() ? "10" : ratio).put("preferredchannel", "").put("notice", "")
                .put("channels", channels));
    }

    static Reply kubiPay(JSONObject body) throws Exception {
        Account account = bySession(body);
        if (account == null) {
            return error(1004, "session expired");
        }
        double amount = Double.parseDouble(body.optString("amount", "0").isEmpty() ? "0" : body.optString("amount"));
        if (amount > account.kubi) {
            return error(1002, "balance too low");
        }
        account.kubi -= (int) amount;
        return ok(new JSONObject().put("remainkubi", "" + account.kubi));
    }

    /** A card order is taken but stays unpaid: no card is charged here. */
    static Reply gameOrder(JSONObject body) throws Exception {
        if (bySession(body) == null) {
            return error(1004, "session expired");
        }
        return ok(new JSONObject().put("orderid", body.optString("cporderid")).put("orderstate", "0"));
    }

    // ---- 004's login controller: the same accounts, replies as its parsers read them

    static JSONObject bdUser(Account account) throws Exception {
        signIn(account, "1");
        return new JSONObject().put("loginname", account.name).put("bduss", account.session)
                .put("loginuin", account.uid).put("realname", "").put("usercenteruid", account.uid)
                .put("mobile", account.phone);
    }

    static Reply bdLogin(JSONObject body) throws Exception {
        Account account = byName(body.optString("username"));
        if (account == null) {
            return error(1011, "no such account");
        }
        return account.password.equals(body.optString("password")) ? ok(bdUser(account)) : error(1003, "wrong password");
    }

    static Reply bdSessionLogin(JSONObject body) throws Exception {
        Account account = byName(body.optString("username"));
        if (account == null || !account.session.equals(body.optString("sessionid"))) {
            return error(1004, "session expired");
        }
        return ok(bdUser(account));
    }

    /** A login with a saved token: the token must be the account's session. */
    static Reply bdTokenLogin(JSONObject body) throws Exception {
        Account account = byName(body.optString("username"));
        String token = body.has("token") ? body.optString("token") : body.optString("accesstoken");
        if (account == null || account.session.isEmpty() || !account.session.equals(token)) {
            return error(1004, "session expired");
        }
        return ok(bdUser(account));
    }

    static Reply bdRegister(JSONObject body) throws Exception {
        if (byName(body.optString("username")) != null) {
            return error(1010, "name taken");
        }
        return ok(bdUser(create(body.optString("username"), body.optString("password"))));
    }

    static Reply bdFindPassword(JSONObject body) throws Exception {
        Account account = byName(body.optString("username"));
        if (account == null) {
            return error(1011, "no such account");
        }
        return ok(new JSONObject().put("mode", account.phone.isEmpty() ? 2 : 1).put("phone", mask(account.phone)));
    }

    // ---- 002's pages: the platform account of a BDGameSDK account, made at its first sync

    /** Platform account of each BDGameSDK uid. */
    static final Map<String, Account> SYNCED = new ConcurrentHashMap<String, Account>();

    static Reply syncLogin(JSONObject body) throws Exception {
        String uid = body.optString("uid");
        if (uid.isEmpty() || body.optString("accesstoken").isEmpty()) {
            return error(1004, "not signed in");
        }
        Account account = SYNCED.get(uid);
        if (account == null) {
            account = create("bd_" + uid, "");
            SYNCED.put(uid, account);
        }
        signIn(account, "1");
        JSONArray menu = new JSONArray();
        for (String name : new String[] {"消息", "礼包"}) {
            // no messages or gifts are kept for an account: each count is 0
            menu.put(new JSONObject().put("name", name).put("url", "").put("value", "0"));
        }
        JSONObject reply = new JSONObject().put("sessionid", account.session).put("dkuserid", account.uid)
                .put("synctoken", account.session).put("syncuserid", account.uid).put("servicephone", "4000-000-000")
                .put("dkappurl", "").put("dkappversion", "").put("identification", !account.idName.isEmpty())
                .put("identifyname", account.idName).put("identifynumber", account.idNumber).put("suspensionitems", menu);
        if ("0".equals(body.optString("platformid"))) {
            reply.put("visitorinfo", new JSONObject().put("content", "游客账号，升级为正式账号更安全"));
        }
        return ok(reply);
    }

    /** The pages' requests, for the session the sync gave (dkuserid, sessionid). */
    static Reply page(String name, JSONObject body) throws Exception {
        Account account = ACCOUNTS.get(body.optString("dkuserid"));
        if (account == null || !account.session.equals(body.optString("sessionid"))) {
            return error(1004, "session expired");
        }
        JSONObject reply = new JSONObject();
        switch (name) {
        case "accountInfo":
            reply.put("points", "0").put("level", "1").put("leveltitle", "青铜").put("prizecount", "0")
                    .put("prizestate", "1").put("prizestatus", "1").put("prizeid", "").put("downloadurl", "")
                    .put("installsign", "").put("numberboxinfo", "号码箱").put("notifyflag", "0");
            break;
        case "identify":
            account.idName = body.optString("identifyname");
            account.idNumber = body.optString("identifynumber");
            break;
        case "toolsCount":
            reply.put("cashcardcount", "0").put("chargecardcount", "0").put("prizecardcount", "0");
            break;
        case "messageList":
            reply.put("messagelist", new JSONArray()).put("lastmessageid", "0").put("hasread", true);
            break;
        default:
            // lists of an account that has none yet: cards, points, number box, activities
            reply.put("cards", new JSONArray()).put("items", new JSONArray()).put("activities", new JSONArray())
                    .put("username", account.name).put("displayname", account.name).put("token", account.session);
            break;
        }
        return ok(reply);
    }
}
