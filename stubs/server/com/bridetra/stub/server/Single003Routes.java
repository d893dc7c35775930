/*
 * Stand-in answers for the requests of 003_bridetra (a JSON body with the request's "tag", built by
 * request.RequestBuilder): client activation, pay channels, owned items, MDO support, recommended
 * games, nicknames, the account entrance and account changes (password, phone binding), the
 * competition's scores, ranks and awards, orders and card recharges. Accounts exist only once a
 * test's own call adds them; billing answers unpaid (orders stay unpaid, card recharges fail)
 * unless a test's own call sets an order's status.
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Single003Routes {

    /** Kept in the system properties, so a test in another class loader sees the same state. */
    private static final String STATE = "stub.single003.state";

    static final String COMPETITION_ID = "3001";

    static void register(PlatformServer s) {
        // -Dstub.userservice.account=ID:TOKEN: the account that the helper app's stand-in keeps signed in
        String seed = System.getProperty("stub.userservice.account", "");
        if (seed.indexOf(':') > 0 && !users().containsKey(seed.substring(0, seed.indexOf(':')))) {
            addAccount(seed.substring(0, seed.indexOf(':')), seed.substring(0, seed.indexOf(':')), "", seed.substring(seed.indexOf(':') + 1));
        }
        String g = "gamesdk.example";
        s.route(g, "/standalone/clientActive", r -> Reply.json(ok(r).put("channels", new JSONObject()
                .put("1", "10658000").put("2", "10655000").put("3", "10659000").put("4", "10690000")
                .put("strategy", "0")).toString()));
        s.route(g, "/standalone/queryNewPayChannel", Single003Routes::payChannels);
        s.route(g, "/standalone/queryNonconsumerEquipment", Single003Routes::owned);
        s.route(g, "/standalone/recordGameTimes", r -> Reply.json(ok(r).toString()));
        s.route(g, "/standalone/queryCmMdoInfo", r -> Reply.json(ok(r).put("mdosupport", 0).put("mdocp", 0).toString()));
        s.route(g, "/standalone/getGameRecommend", Single003Routes::recommend);
        s.route(g, "/standalone/getNickName", Single003Routes::nicknames);
        s.route(g, "/standalone/initEntrance", Single003Routes::entrance);
        s.route(g, "/standalone/initEntranceNoCompete", Single003Routes::entrance);
        s.route(g, "/standalone/nonchessRankList", r -> Reply.json(ranks(r, true).toString()));
        s.route(g, "/standalone/nonchessTopRank", r -> Reply.json(ranks(r, false).toString()));
        s.route(g, "/standalone/chessTopRank", r -> Reply.json(ranks(r, false).put("competitiontitle", "周末擂台赛").toString()));
        s.route(g, "/standalone/queryAttends", Single003Routes::attends);
        s.route(g, "/standalone/queryOrderById", Single003Routes::orderStatus);
        s.route("api.example", "/standalone/makeOrder", Single003Routes::makeOrder);
        s.route("api.payments.example", "/standalone/makeOrder", Single003Routes::makeOrder);
        s.route("api.payments.example", "/standalone/cardRecharge", Single003Routes::cardRecharge);
        for (String host : new String[] {"sdk-server.example", "gamesdk.vendor.example"}) {
            s.route(host, "/standalone/queryAward", Single003Routes::queryAward);
            s.route(host, "/standalone/ackAward", Single003Routes::ackAward);
        }
        for (String host : new String[] {"sdk.example", "gamesdk.vendor.example"}) {
            s.route(host, "/standalone/changeNickname", Single003Routes::changeNickname);
        }
        String a = "sdk-api.example";
        s.route(a, "/standalone/switchAccount", Single003Routes::switchAccount);
        s.route(a, "/standalone/changePwd", Single003Routes::changePassword);
        s.route(a, "/standalone/askAuthCode", Single003Routes::askAuthCode);
        s.route(a, "/standalone/checkAuthCode", Single003Routes::checkAuthCode);
        s.route(a, "/standalone/bindPhoneNumber", r -> bindPhone(r, 23));
        s.route(a, "/standalone/changeBindPhone", r -> bindPhone(r, 25));
        s.route(a, "/standalone/askRandomCode", r -> Reply.json(ok(r).put("randomcode", code(r)).toString()));
        s.route(a, "/standalone/checkBind", Single003Routes::checkBind);
        s.route(a, "/standalone/uploadRecord", Single003Routes::uploadRecord);
        s.route(a, "/standalone/changeUpload", Single003Routes::changeUpload);
    }

    /** A test's own call: an account that can sign in with its session id. */
    public static void addAccount(String userId, String userName, String password, String sessionId) {
        try {
            users().put(userId, new JSONObject().put("userid", userId).put("username", userName)
                    .put("password", password).put("sessionid", sessionId).put("phone", "")
                    .put("nickname", "").put("accounttype", 1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's own call: the chess event {@code eventId} gives the player an award to claim. */
    public static void addAward(String userId, String eventId, String content) {
        try {
            awards().put(userId + "/" + eventId, new JSONObject().put("eventid", eventId)
                    .put("eventtitle", "第" + eventId + "场").put("eventdate", "20260101").put("rank", 1)
                    .put("bests", 100).put("ranktype", 0).put("awardstatus", 1)
                    .put("awardid", awards().size() + 1).put("awardcontent", content).put("mobile", ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A test's own call: sets an order's status as a billing service would (3 paid, 2 failed). */
    public static void setOrderStatus(String orderId, int status) {
        orders().put(orderId, status);
    }

    /** The status an order has on the server, -1 when it was never made. */
    public static int orderStatus(String orderId) {
        Integer status = orders().get(orderId);
        return status == null ? -1 : status;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        System.getProperties().putIfAbsent(STATE, new ConcurrentHashMap<String, Object>());
        return (Map<String, Object>) System.getProperties().get(STATE);
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> table(String name) {
        return (Map<String, T>) state().computeIfAbsent(name, k -> new ConcurrentHashMap<String, T>());
    }

    private static Map<String, JSONObject> users() {
        return table("users");
    }

    private static Map<String, JSONObject> awards() {
        return table("awards");
    }

    private static Map<String, Integer> orders() {
        return table("orders");
    }

    private static Map<String, JSONObject> orderBodies() {
        return table("orderBodies");
    }

    private static Map<String, Integer> scores() {
        return table("scores");
    }

    private static Map<String, String> codes() {
        return table("codes");
    }

    private static JSONObject body(Request r) throws Exception {
        String text = r.bodyText().trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject ok(Request r) throws Exception {
        return answer(r, 0, "");
    }

    private static JSONObject answer(Request r, int code, String message) throws Exception {
        return new JSONObject().put("tag", body(r).optString("tag", "0")).put("errorcode", code)
                .put("errormsg", message).put("accept_time", String.valueOf(System.currentTimeMillis()));
    }

    private static Reply error(Request r, int code, String message) throws Exception {
        return Reply.json(answer(r, code, message).toString());
    }

    /** The account whose session the request carries (by user id and session), or null. */
    private static JSONObject session(String userId, String sessionId) {
        JSONObject user = userId == null ? null : users().get(userId);
        return user != null && user.optString("sessionid").equals(sessionId) ? user : null;
    }

    private static String code(Request r) throws Exception {
        return String.valueOf(100000 + Math.abs(body(r).toString().hashCode()) % 900000);
    }

    private static JSONObject amount(String amount, String code, String dest) throws Exception {
        return new JSONObject().put("amount", amount).put("code", code).put("dest", dest).put("subject", "道具");
    }

    /** The SMS channels of the operator the request names (Unicom also its Wo SDK channels), and the card channel. */
    private static Reply payChannels(Request r) throws Exception {
        String operator = body(r).optString("operator");
        JSONArray channels = new JSONArray();
        String[][] sms = {{"cm", "cm_sms", "10658000"}, {"cu", "cu_sfdx", "10655000"}, {"cu", "cuhj", "10655001"},
            {"ct", "ct_sfdx", "10659000"}};
        for (String[] c : sms) {
            if (c[0].equals(operator)) {
                JSONArray amounts = new JSONArray();
                for (String price : new String[] {"1", "2", "5", "10"}) {
                    amounts.put(amount(price, "DK" + c[1].toUpperCase() + price + "#", c[2]));
                }
                channels.put(new JSONObject().put("operator", c[0]).put("channel_name", c[1])
                        .put("amounts", amounts.toString()).put("isvalid", "1").put("day_max", "20").put("prefix", "1"));
            }
        }
        if ("cu".equals(operator)) {
            // Unicom's Wo pay and Wo store SDK channels, at a price of their own each.
            channels.put(new JSONObject().put("operator", "cu").put("channel_name", "cu_wo").put("isvalid", "1")
                    .put("amounts", new JSONArray().put(amount("6", "WO6", "9001")).toString()));
            channels.put(new JSONObject().put("operator", "cu").put("channel_name", "cu_wostore").put("isvalid", "1")
                    .put("amounts", new JSONArray().put(amount("8", "WS8", "9002")).toString()));
        }
        JSONArray cards = new JSONArray();
        for (String price : new String[] {"1", "2", "5", "10", "30"}) {
            cards.put(amount(price, "cm,cu,ct", ""));
        }
        channels.put(new JSONObject().put("operator", "all").put("channel_name", "yeepay")
                .put("amounts", cards.toString()).put("isvalid", "1"));
        return Reply.json(ok(r).put("channels", channels).toString());
    }

    /** The owned items (tag 1): the paid orders (status 3) that the asking device made, with their items. */
    private static Reply owned(Request r) throws Exception {
        JSONArray records = new JSONArray();
        for (Map.Entry<String, JSONObject> order : orderBodies().entrySet()) {
            if (Integer.valueOf(3).equals(orders().get(order.getKey()))
                    && order.getValue().optString("udid").equals(body(r).optString("udid"))) {
                records.put(new JSONObject().put("orderid", order.getKey())
                        .put("itemid", order.getValue().optString("productid")).put("ordertime", order.getValue().optString("time")));
            }
        }
        return Reply.json(ok(r).put("records", records).toString());
    }

    private static Reply recommend(Request r) throws Exception {
        JSONArray games = new JSONArray();
        String[][] list = {{"2001", "星际农场", "com.example.farm"}, {"2002", "天空赛车", "com.example.racer"}};
        for (String[] g : list) {
            games.put(new JSONObject().put("appid", g[0]).put("title", g[1]).put("packagename", g[2])
                    .put("version", "1.0").put("icon", "http://gamesdk.example/icon/" + g[0] + ".png")
                    .put("downloadurl", "http://gamesdk.example/apk/" + g[0] + ".apk")
                    .put("filename", g[0] + ".apk").put("filesize", "1048576"));
        }
        return Reply.json(ok(r).put("suspendshowtype", 0).put("flagshowexit", 1).put("flagpointrecommend", 0)
                .put("moregameurl", "http://m.vendor.example/agame").put("games", games).toString());
    }

    private static Reply nicknames(Request r) throws Exception {
        JSONArray ids = body(r).optJSONArray("userids");
        JSONArray names = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject user = users().get(ids.optString(i));
            names.put(user == null ? "" : user.optString("nickname"));
        }
        return Reply.json(ok(r).put("nicknames", names).toString());
    }

    private static JSONObject competition() throws Exception {
        return new JSONObject().put("competitionid", COMPETITION_ID).put("competitiontype", 1)
                .put("title", "周末擂台赛").put("subtitle", "冲击最高分").put("content", "比一比谁的分数最高")
                .put("rules", "每天可上传多次，取最高分").put("award", "第一名获得话费").put("awardtitle", "话费大奖")
                .put("bestsdesc", "分");
    }

    /** The account entrance: the account of the id and token, with the competition (tag 10). */
    private static Reply entrance(Request r) throws Exception {
        JSONObject b = body(r);
        JSONObject user = session(b.optString("accountid"), b.optString("token"));
        if (user == null) {
            return error(r, 1004, "session invalid");
        }
        JSONObject reply = ok(r);
        if ("31".equals(b.optString("tag"))) {
            return Reply.json(account(reply, user).toString());
        }
        // the player's best and its rank, -1 before the first upload; higher scores rank first (rule 2)
        Integer best = scores().get(user.optString("userid"));
        int rank = 1;
        for (int other : scores().values()) {
            rank += best != null && other > best ? 1 : 0;
        }
        JSONObject data = new JSONObject().put("user", user).put("competition", competition()).put("rankrule", 2)
                .put("rankbestnumber", best == null ? -1 : rank).put("bestsvalue", best == null ? -1 : best).put("flagaward", 0);
        return Reply.json(reply.put("data", data).toString());
    }

    private static JSONObject account(JSONObject reply, JSONObject user) throws Exception {
        Integer best = scores().get(user.optString("userid"));
        return reply.put("userid", user.optString("userid")).put("username", user.optString("username"))
                .put("sessionid", user.optString("sessionid")).put("phone", user.optString("phone"))
                .put("nickname", user.optString("nickname")).put("pkey", user.optString("sessionid"))
                .put("bests", best == null ? 0 : best).put("flagaward", 0);
    }

    /** Best scores in rank order; the list around the player also says where the player stands. */
    private static JSONObject ranks(Request r, boolean mine) throws Exception {
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(scores().entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        JSONArray rows = new JSONArray();
        int myIndex = 0;
        String me = body(r).optString("userid");
        for (int i = 0; i < list.size(); i++) {
            JSONObject user = users().get(list.get(i).getKey());
            rows.put(new JSONObject().put("userid", list.get(i).getKey()).put("ranknum", i + 1)
                    .put("bests", list.get(i).getValue()).put("nickname", user == null ? "" : user.optString("nickname")));
            if (list.get(i).getKey().equals(me)) {
                myIndex = i;
            }
        }
        JSONObject reply = ok(r).put("ranklist", rows);
        return mine ? reply.put("myrankindex", myIndex) : reply.put("eventtitle", body(r).optString("eventid"));
    }

    private static Reply attends(Request r) throws Exception {
        String userId = body(r).optString("userid");
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> award : awards().entrySet()) {
            if (award.getKey().startsWith(userId + "/")) {
                list.put(award.getValue());
            }
        }
        return Reply.json(ok(r).put("attends", list).toString());
    }

    private static Reply queryAward(Request r) throws Exception {
        JSONObject b = body(r);
        if (session(b.optString("userid"), b.optString("sessionid")) == null) {
            return error(r, 1004, "session invalid");
        }
        JSONObject award = awards().get(b.optString("userid") + "/" + b.optString("eventid"));
        if (award == null) {
            return error(r, 1009, "no award");
        }
        return Reply.json(ok(r).put("award", award).toString());
    }

    /** Acknowledges an award: the mobile it goes to is kept and the award is claimed (status 2). */
    private static Reply ackAward(Request r) throws Exception {
        JSONObject b = body(r);
        if (session(b.optString("userid"), b.optString("sessionid")) == null) {
            return error(r, 1004, "session invalid");
        }
        for (JSONObject award : awards().values()) {
            if (award.optInt("awardid") == b.optInt("awardid")) {
                if (award.optInt("awardstatus") == 2) {
                    return error(r, -10001, "award already claimed");
                }
                award.put("awardstatus", 2).put("mobile", b.optString("mobile"));
                return Reply.json(ok(r).toString());
            }
        }
        return error(r, 1009, "no award");
    }

    private static Reply changeNickname(Request r) throws Exception {
        JSONObject b = body(r);
        JSONObject user = session(b.optString("userid"), b.optString("sessionid"));
        if (user == null) {
            return error(r, 1004, "session invalid");
        }
        String nickname = b.optString("nickname");
        for (JSONObject other : users().values()) {
            if (other != user && nickname.equals(other.optString("nickname"))) {
                return error(r, -10002, "nickname taken");
            }
        }
        user.put("nickname", nickname);
        return Reply.json(ok(r).toString());
    }

    private static Reply switchAccount(Request r) throws Exception {
        JSONObject b = body(r);
        for (JSONObject user : users().values()) {
            if (user.optString("sessionid").equals(b.optString("sessionid"))) {
                return Reply.json(account(ok(r), user).toString());
            }
        }
        return error(r, 1004, "session invalid");
    }

    /** username is the user id, pkey its session. */
    private static Reply changePassword(Request r) throws Exception {
        JSONObject b = body(r);
        JSONObject user = session(b.optString("username"), b.optString("pkey"));
        if (user == null) {
            return error(r, 1004, "session invalid");
        }
        if (!user.optString("password").equals(b.optString("oldpassword"))) {
            return error(r, 1003, "wrong password");
        }
        user.put("password", b.optString("newpassword"));
        return Reply.json(ok(r).toString());
    }

    private static boolean phoneTaken(String phone, JSONObject except) {
        for (JSONObject user : users().values()) {
            if (user != except && phone.equals(user.optString("phone"))) {
                return true;
            }
        }
        return false;
    }

    /** A code for binding the phone to the account (username is the user id). */
    private static Reply askAuthCode(Request r) throws Exception {
        JSONObject b = body(r);
        JSONObject user = users().get(b.optString("username"));
        if (user == null) {
            return error(r, 1004, "session invalid");
        }
        String phone = b.optString("phone");
        if (phoneTaken(phone, user)) {
            return error(r, 1012, "phone bound to another account");
        }
        String code = code(r);
        codes().put(user.optString("userid") + "/" + phone, code);
        return Reply.json(ok(r).put("verifycode", code).put("lastaccesstime", String.valueOf(System.currentTimeMillis()))
                .put("phone", phone).toString());
    }

    private static Reply checkAuthCode(Request r) throws Exception {
        JSONObject b = body(r);
        String code = codes().get(b.optString("username") + "/" + b.optString("phone"));
        return code != null && code.equals(b.optString("aucode")) ? Reply.json(ok(r).toString())
                : error(r, 1008, "wrong code");
    }

    /** Binds the phone: username is the user id, password the code sent to the phone, pkey the session. */
    private static Reply bindPhone(Request r, int tag) throws Exception {
        JSONObject b = body(r);
        JSONObject user = session(b.optString("username"), b.optString("pkey"));
        if (user == null) {
            return error(r, 1004, "session invalid");
        }
        String phone = b.optString("phone");
        if (phoneTaken(phone, user)) {
            return error(r, 1012, "phone bound to another account");
        }
        String code = codes().remove(user.optString("userid") + "/" + phone);
        if (code == null || !code.equals(b.optString("password"))) {
            return error(r, 1008, "code expired");
        }
        user.put("phone", phone).put("accounttype", 2);
        return Reply.json(ok(r).toString());
    }

    /**
     * Whether the account (username: its user id or session id) has a bound phone. When phone is
     * the random code of a text the platform's SMS number received, the sending phone is bound to
     * the account and the text's password set first (a phone bound elsewhere: 1012).
     */
    private static Reply checkBind(Request r) throws Exception {
        JSONObject b = body(r);
        JSONObject user = users().get(b.optString("username"));
        for (JSONObject u : users().values()) {
            user = user == null && u.optString("sessionid").equals(b.optString("username")) ? u : user;
        }
        JSONObject sms = Single003Routes.<JSONObject>table("sms").get(b.optString("phone"));
        if (user != null && sms != null) {
            if (phoneTaken(sms.optString("from"), user)) {
                return error(r, 1012, "phone bound to another account");
            }
            user.put("phone", sms.optString("from")).put("password", sms.optString("password")).put("accounttype", 2);
        }
        if (user == null || user.optString("phone").isEmpty()) {
            return error(r, 1011, "not bound");
        }
        return Reply.json(ok(r).put("phone", user.optString("phone")).toString());
    }

    /** A test's own call: the platform's SMS number receives {@code text} ("code#password") from {@code from}. */
    public static void receiveSms(String from, String text) {
        String[] parts = text.split("#", 2);
        try {
            table("sms").put(parts[0], new JSONObject().put("from", from).put("password", parts.length > 1 ? parts[1] : ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A score: username is the user id, password its session; the player's best counts. */
    private static Reply uploadRecord(Request r) throws Exception {
        JSONObject b = body(r);
        String userId = b.optString("username");
        if (session(userId, b.optString("password")) == null) {
            return error(r, 1004, "session invalid");
        }
        scores().merge(userId, b.optInt("bests"), Math::max);
        int place = 1;
        for (int best : scores().values()) {
            if (best > scores().get(userId)) {
                place++;
            }
        }
        return Reply.json(ok(r).put("currentranking", place).toString());
    }

    /** A score with a nickname: username is the user id, password its session, phone the nickname. */
    private static Reply changeUpload(Request r) throws Exception {
        JSONObject b = body(r);
        JSONObject user = session(b.optString("username"), b.optString("password"));
        if (user == null) {
            return error(r, 1004, "session invalid");
        }
        user.put("nickname", b.optString("phone"));
        JSONObject reply = new JSONObject(new String(uploadRecord(r).body, "UTF-8"));
        return Reply.json(reply.put("ranknew", reply.optInt("currentranking")).toString());
    }

    /** An order (tag 3): a new order id is kept unpaid (1); one seen before asks for another id (4). */
    private static Reply makeOrder(Request r) throws Exception {
        String orderId = body(r).optString("orderid");
        if (orderId.isEmpty()) {
            return error(r, 1002, "no order id");
        }
        if (orders().putIfAbsent(orderId, 1) != null) {
            return Reply.json(ok(r).put("orderstatus", 4).toString());
        }
        orderBodies().put(orderId, body(r).put("time", String.valueOf(System.currentTimeMillis())));
        return Reply.json(ok(r).put("orderstatus", 0).toString());
    }

    /**
     * A card recharge (tag 5): the card is being checked (1); its billing answers unpaid, so the
     * next query of the order finds it failed (2).
     */
    private static Reply cardRecharge(Request r) throws Exception {
        JSONObject b = body(r);
        String orderId = b.optString("orderid");
        Integer status = orders().get(orderId);
        if (status == null || status == 1) {
            status = 1;
            orders().put(orderId, status);
            table("cards").put(orderId, b);
        }
        return Reply.json(ok(r).put("orderid", orderId).put("orderstatus", status).put("amount", b.optString("price")).toString());
    }

    private static Reply orderStatus(Request r) throws Exception {
        String orderId = body(r).optString("orderid");
        Integer status = orders().get(orderId);
        if (status == null) {
            return error(r, 1001, "order not found");
        }
        if (status == 1 && table("cards").containsKey(orderId)) {
            status = 2;
            orders().put(orderId, status);
        }
        return Reply.json(ok(r).put("orderid", orderId).put("orderstatus", status).toString());
    }
}
