/*
 * The platform server's answers to the requests of 007_single (the single-player SDK's network
 * layer, network/RequestManager): order making and order status, lottery, recommend lists, card
 * lists, real-name upload and statistics. Each request body is JSON encrypted the way the SDK's
 * CipherUtil does it (AES/ECB/PKCS5 under the MD5 of the game's app key, or of its app secret for
 * posted bodies, in Base64); the server knows the keys of the games registered with it, here the
 * example game's (example/AndroidManifest.xml). Orders are kept in memory; billing answers unpaid:
 * an order stays "dealing" (1) unless a test sets its status.
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Single007Routes {

    /** The orders made through makeOrder: order id to {status, price, product id, pay channel}. */
    static final Map<String, String[]> ORDERS = new ConcurrentHashMap<String, String[]>();

    /** Sets an order's status as a billing service would once paid (tests only). */
    public static void setOrderStatusForTests(String orderId, String status) {
        String[] order = ORDERS.get(orderId);
        ORDERS.put(orderId, new String[] {status, order == null ? "0" : order[1],
                order == null ? "" : order[2], order == null ? "" : order[3]});
    }

    /** The lottery's draws a device has a day. */
    static final int DRAWS_A_DAY = 3;

    /** The lottery's six prizes: name, type (5: no prize), verify flag, code. */
    static final String[][] PRIZES = {
        {"谢谢参与", "5", "0", ""}, {"游戏礼包", "3", "0", "GIFT"}, {"再来一次", "5", "0", ""},
        {"话费10元", "1", "1", ""}, {"谢谢参与", "5", "0", ""}, {"金币100", "3", "0", "GOLD"}};

    /** Each device's draws (by udid): the prize indexes it won, in order, with the day of each draw. */
    static final Map<String, List<String[]>> DRAWS = new ConcurrentHashMap<String, List<String[]>>();
    /** Claimed prizes ("udid/sign"), phones bound to devices, and verify codes sent to phones. */
    static final Map<String, String> CLAIMED = new ConcurrentHashMap<String, String>();
    static final Map<String, String> PHONES = new ConcurrentHashMap<String, String>();
    static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

    /** The verify code last sent to a phone (a test reads what the player would get by SMS). */
    public static String verifyCodeSentTo(String phone) {
        return CODES.get(phone);
    }

    static void register(PlatformServer s) {
        String lottery = "gamesdk.platform.example";
        s.route(lottery, "/standalone/lotteryInitChosenItems", Single007Routes::lotteryItems);
        s.route(lottery, "/standalone/lotteryDrawOnce", Single007Routes::lotteryDraw);
        s.route(lottery, "/standalone/lotteryHistory", Single007Routes::lotteryHistory);
        s.route(lottery, "/standalone/lotterySendVerifycode", Single007Routes::lotteryCode);
        s.route(lottery, "/standalone/lotteryConfirmaward", Single007Routes::lotteryClaim);
        s.route(lottery, "/standalone/lotteryRecommend", Single007Routes::recommend);
        for (String host : new String[] {"gamesdk.platform.example", "gamesdk.example"}) {
            s.route(host, "/standalone/getGameRecommendHotorBest", Single007Routes::recommend);
        }
        s.route("gamesdk.sdkhost.example", "/standalone/GameRecommendStatistics", r -> answer(101, 0, ""));
        s.route("gamesdk.sdkhost.example", "/standalone/bilog", r -> answer(106, 0, ""));
        s.route("gamesdk.example", "/standalone/fastPlay", Single007Routes::quickPlay);
        for (String host : new String[] {"payserver.example", "gamesdk.example", "gamesdk.m.pay-server.example",
                "gamesdk.sdkhost.example"}) {
            s.route(host, "/standalone/makeOrder", Single007Routes::makeOrder);
        }
        for (String host : new String[] {"payserver.example", "gamesdk.m.bridetra.com", "gamesdk.platform.example",
                "gamesdk.sdkhost.example"}) {
            s.route(host, "/standalone/queryOrderById", Single007Routes::queryOrder);
        }
        s.route("gamesdk.m.bridetra.com", "/standalone/gameWhiteList", r -> installedGames(r, false));
        s.route("gamesdk.m.bridetra.com", "/standalone/gameVersionUpdate", r -> installedGames(r, true));
        s.route("gamesdk.example", "/apk/", Single007Routes::apk);
    }

    /** The size of the games' package files that /apk/ serves. */
    public static final int APK_SIZE = 64 * 1024;

    /**
     * A game's package file (its bytes are the game id repeated; not a real APK); "Range: bytes=N-"
     * gets the rest from N (206), or 416 past its end.
     */
    static Reply apk(Request request) throws Exception {
        String id = request.path.substring("/apk/".length()).replace(".apk", "");
        byte[] bytes = new byte[APK_SIZE];
        byte[] idBytes = (id + ";").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = idBytes[i % idBytes.length];
        }
        String range = request.headers.get("range");
        if (range == null) {
            return new Reply(200, "application/vnd.android.package-archive", bytes);
        }
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        return from >= bytes.length ? new Reply(416, "text/plain", new byte[0])
                : new Reply(206, "application/vnd.android.package-archive",
                        java.util.Arrays.copyOfRange(bytes, from, bytes.length));
    }

    /** The games the server knows for the installed-games page: id, name, package, version name, version code. */
    static final String[][] KNOWN_GAMES = {
        {"3001", "示例农场", "com.example.farm", "1.2", "12"},
        {"3002", "示例赛车", "com.example.racer", "2.0", "20"},
    };

    /**
     * The white list (299: which of the device's packages the server knows; the body's items are
     * package names) and the version updates (300: which of the sent games have a newer version;
     * the body's games carry pkgname and versionint).
     */
    static Reply installedGames(Request request, boolean updates) throws Exception {
        org.json.JSONArray sent = body(request).optJSONArray(updates ? "games" : "items");
        org.json.JSONArray games = new org.json.JSONArray();
        for (String[] g : KNOWN_GAMES) {
            for (int i = 0; sent != null && i < sent.length(); i++) {
                Object item = sent.get(i);
                String pkg = item instanceof JSONObject ? ((JSONObject) item).optString("pkgname") : String.valueOf(item);
                int have = item instanceof JSONObject ? ((JSONObject) item).optInt("versionint", -1) : -1;
                if (g[2].equals(pkg) && (!updates || have < Integer.parseInt(g[4]))) {
                    games.put(new JSONObject().put("gid", g[0]).put("gname", g[1]).put("pkgname", g[2])
                            .put("version", g[3]).put("versioncode", g[4])
                            .put("dlurl", "http://gamesdk.example/apk/" + g[0] + ".apk"));
                }
            }
        }
        return Reply.json(answerJson(updates ? 300 : 299, 0, "").put("games", games).toString());
    }

    static Reply makeOrder(Request request) throws Exception {
        JSONObject body = body(request);
        String orderId = body.optString("orderid");
        if (orderId.isEmpty()) {
            return answer(3, 1002, "no order id");
        }
        String[] known = ORDERS.get(orderId);
        ORDERS.put(orderId, new String[] {known == null ? "1" : known[0], body.optString("price", "0"),
                body.optString("productid"), body.optString("paychannel")});
        return Reply.json(answerJson(3, 0, "").put("orderid", orderId).toString());
    }

    static Reply queryOrder(Request request) throws Exception {
        JSONObject body = body(request);
        String[] order = ORDERS.get(body.optString("orderid"));
        if (order == null) {
            return answer(4, 1001, "order not found");
        }
        return Reply.json(answerJson(4, 0, "").put("orderid", body.optString("orderid"))
                .put("orderstatus", Integer.parseInt(order[0])).put("orderprice", priceOf(order[1])).toString());
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    private static List<String[]> drawsOf(String udid) {
        return DRAWS.computeIfAbsent(udid, k -> java.util.Collections.synchronizedList(new ArrayList<String[]>()));
    }

    private static int drawsLeft(String udid) {
        int today = 0;
        for (String[] draw : drawsOf(udid)) {
            if (draw[1].equals(today())) {
                today++;
            }
        }
        return Math.max(0, DRAWS_A_DAY - today);
    }

    private static JSONObject prize(int index) throws Exception {
        String[] p = PRIZES[index];
        return new JSONObject().put("name", p[0]).put("type", Integer.parseInt(p[1]))
                .put("verify_flag", Integer.parseInt(p[2])).put("sign", "prize" + index);
    }

    static Reply lotteryItems(Request request) throws Exception {
        String udid = body(request).optString("udid");
        org.json.JSONArray items = new org.json.JSONArray();
        for (int i = 0; i < PRIZES.length; i++) {
            items.put(prize(i));
        }
        return Reply.json(answerJson(51, 0, "").put("lottery_id", 1).put("remaining_times", drawsLeft(udid))
                .put("items", items).put("phone", PHONES.getOrDefault(udid, "")).toString());
    }

    /** A draw: refused once the day's draws are used; the prizes come round in turn. */
    static Reply lotteryDraw(Request request) throws Exception {
        String udid = body(request).optString("udid");
        if (drawsLeft(udid) == 0) {
            return answer(52, 1003, "今日抽奖次数已用完");
        }
        List<String[]> draws = drawsOf(udid);
        int index = (draws.size() * 5 + 1) % PRIZES.length;
        draws.add(new String[] {String.valueOf(index), today()});
        return Reply.json(answerJson(52, 0, "").put("lottery_id", 1).put("remaining_times", drawsLeft(udid))
                .put("won_item", prize(index)).put("phone", PHONES.getOrDefault(udid, "")).toString());
    }

    static Reply lotteryHistory(Request request) throws Exception {
        JSONObject body = body(request);
        String udid = body.optString("udid");
        org.json.JSONArray records = new org.json.JSONArray();
        for (String[] draw : drawsOf(udid)) {
            int index = Integer.parseInt(draw[0]);
            if (!"5".equals(PRIZES[index][1])) {
                String sign = "prize" + index;
                records.put(prize(index).put("id", sign).put("date", draw[1])
                        .put("status", CLAIMED.containsKey(udid + "/" + sign) ? 1 : 0)
                        .put("attribute", attribute(udid, index)));
            }
        }
        org.json.JSONArray chances = new org.json.JSONArray();
        for (int i = 0; i < drawsLeft(udid); i++) {
            chances.put(new JSONObject().put("index", i + 1).put("start_time", today() + " 00:00:00")
                    .put("end_time", today() + " 23:59:59"));
        }
        int size = Math.max(1, body.optInt("pagesize", 10));
        org.json.JSONArray page = new org.json.JSONArray();
        for (int i = body.optInt("page") * size; i < records.length() && page.length() < size; i++) {
            page.put(records.get(i));
        }
        return Reply.json(answerJson(53, 0, "").put("records", page).put("total", records.length())
                .put("chances", chances).put("phone", PHONES.getOrDefault(udid, "")).toString());
    }

    private static JSONObject attribute(String udid, int index) throws Exception {
        String phone = PHONES.getOrDefault(udid, "");
        return new JSONObject().put("phone", phone).put("description", PRIZES[index][0])
                .put("code", PRIZES[index][3].isEmpty() ? phone : PRIZES[index][3] + "-" + udid.hashCode());
    }

    /** Sends a verify code to the phone (kept here; the stand-in sends no SMS). */
    static Reply lotteryCode(Request request) throws Exception {
        String phone = body(request).optString("phone");
        if (!phone.matches("1[3-9]\\d{9}")) {
            return answer(50, 1004, "手机号错误");
        }
        CODES.put(phone, String.format("%06d", Math.abs(phone.hashCode()) % 1000000));
        return answer(50, 0, "");
    }

    /** Claims a prize the device won and has not claimed; a prize with a verify flag needs the phone's code. */
    static Reply lotteryClaim(Request request) throws Exception {
        JSONObject body = body(request);
        String udid = body.optString("udid");
        String sign = body.optString("sign");
        Integer won = null;
        for (String[] draw : drawsOf(udid)) {
            if (sign.equals("prize" + draw[0])) {
                won = Integer.parseInt(draw[0]);
            }
        }
        if (won == null || CLAIMED.containsKey(udid + "/" + sign)) {
            return Reply.json(answerJson(48, 0, "").put("result", 0).toString());
        }
        String phone = body.optString("phone");
        if ("1".equals(PRIZES[won][2]) && !body.optString("verifycode").equals(CODES.get(phone))) {
            return answer(48, 1005, "验证码错误");
        }
        if (!phone.isEmpty()) {
            PHONES.put(udid, phone);
        }
        CLAIMED.put(udid + "/" + sign, phone);
        return Reply.json(answerJson(48, 0, "").put("result", 1).put("attribute", attribute(udid, won)).toString());
    }

    /** Recommend lists: the same two games as list games and as games with a lottery. */
    static Reply recommend(Request request) throws Exception {
        org.json.JSONArray games = new org.json.JSONArray();
        for (int i = 1; i <= 2; i++) {
            games.put(new JSONObject().put("game_id", "90" + i).put("game_name", "示例游戏" + i)
                    .put("game_icon_url", "http://gamesdk.example/icon" + i + ".png")
                    .put("game_download_url", "http://gamesdk.example/game" + i + ".apk")
                    .put("apk_name", "game" + i + ".apk").put("apk_size", "1024")
                    .put("packagename", "com.example.recommended" + i).put("vercode", 1)
                    .put("downloaded", "20000").put("dldesc", "好玩的游戏" + i));
        }
        return Reply.json(answerJson(request.path.contains("lottery") ? 54 : 46, 0, "").put("games", games)
                .put("pointer_games", games).toString());
    }

    /** A quick-play account: a new name and token for the device. */
    static Reply quickPlay(Request request) throws Exception {
        String udid = body(request).optString("udid");
        String name = "dk_" + Integer.toHexString((udid + System.nanoTime()).hashCode());
        return Reply.json(answerJson(150, 0, "").put("username", name).put("token", "t" + name.hashCode())
                .put("uid", String.valueOf(Math.abs(name.hashCode()))).toString());
    }

    private static int priceOf(String price) {
        try {
            return (int) Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Reply answer(int tag, int errorCode, String message) throws Exception {
        return Reply.json(answerJson(tag, errorCode, message).toString());
    }

    /** The envelope that every answer carries. */
    static JSONObject answerJson(int tag, int errorCode, String message) throws Exception {
        return new JSONObject().put("tag", String.valueOf(tag)).put("errorcode", errorCode).put("errormsg", message)
                .put("accept_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** The request's JSON body, decrypted with the key of a registered game ({} when none fits). */
    static JSONObject body(Request request) {
        String text = request.bodyText().trim();
        for (String key : gameKeys()) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, "AES"));
                return new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)),
                        StandardCharsets.UTF_8));
            } catch (Exception notThisKey) {
                // next key
            }
        }
        return new JSONObject();
    }

    private static List<String> keys;

    /** The app keys and secrets of the games registered here: the example game's meta-data. */
    static synchronized List<String> gameKeys() {
        if (keys == null) {
            keys = new ArrayList<String>();
            try {
                String manifest = new String(Files.readAllBytes(Paths.get("example/AndroidManifest.xml")),
                        StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("android:name=\"dksdk_app(key|secret)\"\\s+android:value=\"([^\"]*)\"")
                        .matcher(manifest);
                while (m.find()) {
                    keys.add(m.group(2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return keys;
    }
}
