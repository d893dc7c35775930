/*
 * The platform server's answers to the requests of 007_single (the single-player SDK's network
 * layer, network/RequestManager): order making and order status, quick pay by bank card (refused:
 * billing answers unpaid), lottery, recommend lists, the
 * installed games' white list and updates, quick-play accounts and statistics. The SDK encrypts
 * each request body (CipherUtil); the stand-in does not read them, so its answers depend on the
 * path and on what it has answered before: one device is served. Billing answers unpaid: an order
 * stays "dealing" (1) unless a test sets the status.
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Single007Routes {

    /** The status that order queries report (1: dealing, the order is not paid). */
    static volatile int orderStatus = 1;

    /** Sets the status that order queries report, as a billing service would once paid (tests only). */
    public static void setOrderStatusForTests(int status) {
        orderStatus = status;
    }

    /** The lottery's draws a device has a day. */
    static final int DRAWS_A_DAY = 3;

    /** The lottery's six prizes: name, type (5: no prize), verify flag, code. */
    static final String[][] PRIZES = {
        {"谢谢参与", "5", "0", ""}, {"游戏礼包", "3", "0", "GIFT"}, {"再来一次", "5", "0", ""},
        {"话费10元", "1", "1", ""}, {"谢谢参与", "5", "0", ""}, {"金币100", "3", "0", "GOLD"}};

    /** The device's draws: the prize index it won and the day of each draw, in order. */
    static final List<String[]> DRAWS = java.util.Collections.synchronizedList(new ArrayList<String[]>());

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
        s.route("gamesdk.example", "/standalone/getCardInfo", Single007Routes::cardInfo);
        String[] quickPays = {"/standalone/doCreditQuickpay", "/standalone/doDebitQuickpay", "/standalone/doBindingQuickpay"};
        for (int i = 0; i < quickPays.length; i++) {
            int tag = 136 + i;
            // a bank card payment is refused (700001: the order failed)
            s.route("gamesdk.example", quickPays[i], r -> answer(tag, 700001, "银行卡支付失败"));
        }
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
     * The white list (299) and the version updates (300): the games the server knows, each with
     * its newest version (the stand-in does not read which packages the device sent).
     */
    static Reply installedGames(Request request, boolean updates) throws Exception {
        org.json.JSONArray games = new org.json.JSONArray();
        for (String[] g : KNOWN_GAMES) {
            games.put(new JSONObject().put("gid", g[0]).put("gname", g[1]).put("pkgname", g[2])
                    .put("version", g[3]).put("versioncode", g[4])
                    .put("dlurl", "http://gamesdk.example/apk/" + g[0] + ".apk"));
        }
        return Reply.json(answerJson(updates ? 300 : 299, 0, "").put("games", games).toString());
    }

    /** The requests to make an order the server took (their bodies are not read). */
    static final java.util.concurrent.atomic.AtomicInteger ORDERS_MADE = new java.util.concurrent.atomic.AtomicInteger();

    /** How many orders the server took (tests read it). */
    public static int ordersMade() {
        return ORDERS_MADE.get();
    }

    /** An order made: taken, not paid. */
    static Reply makeOrder(Request request) throws Exception {
        ORDERS_MADE.incrementAndGet();
        return Reply.json(answerJson(3, 0, "").put("orderstatus", 1).toString());
    }

    static Reply queryOrder(Request request) throws Exception {
        return Reply.json(answerJson(4, 0, "").put("orderstatus", orderStatus).toString());
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    private static int drawsLeft() {
        int today = 0;
        synchronized (DRAWS) {
            for (String[] draw : DRAWS) {
                if (draw[1].equals(today())) {
                    today++;
                }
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
        org.json.JSONArray items = new org.json.JSONArray();
        for (int i = 0; i < PRIZES.length; i++) {
            items.put(prize(i));
        }
        return Reply.json(answerJson(51, 0, "").put("lottery_id", 1).put("remaining_times", drawsLeft())
                .put("items", items).put("phone", "").toString());
    }

    /** A draw: refused once the day's draws are used; the prizes come round in turn. */
    static Reply lotteryDraw(Request request) throws Exception {
        if (drawsLeft() == 0) {
            return answer(52, 1003, "今日抽奖次数已用完");
        }
        int index = (DRAWS.size() * 5 + 1) % PRIZES.length;
        DRAWS.add(new String[] {String.valueOf(index), today()});
        return Reply.json(answerJson(52, 0, "").put("lottery_id", 1).put("remaining_times", drawsLeft())
                .put("won_item", prize(index)).put("phone", "").toString());
    }

    /** The device's prizes won (first page), and its draws left today. */
    static Reply lotteryHistory(Request request) throws Exception {
        org.json.JSONArray records = new org.json.JSONArray();
        synchronized (DRAWS) {
            for (String[] draw : DRAWS) {
                int index = Integer.parseInt(draw[0]);
                if (!"5".equals(PRIZES[index][1]) && records.length() < 10) {
                    records.put(prize(index).put("id", "prize" + index).put("date", draw[1]).put("status", 0)
                            .put("attribute", attribute(index)));
                }
            }
        }
        org.json.JSONArray chances = new org.json.JSONArray();
        for (int i = 0; i < drawsLeft(); i++) {
            chances.put(new JSONObject().put("index", i + 1).put("start_time", today() + " 00:00:00")
                    .put("end_time", today() + " 23:59:59"));
        }
        return Reply.json(answerJson(53, 0, "").put("records", records).put("total", records.length())
                .put("chances", chances).put("phone", "").toString());
    }

    private static JSONObject attribute(int index) throws Exception {
        return new JSONObject().put("phone", "").put("description", PRIZES[index][0])
                .put("code", PRIZES[index][3].isEmpty() ? "" : PRIZES[index][3] + "-" + index);
    }

    /** A verify code sent (the stand-in sends no SMS). */
    static Reply lotteryCode(Request request) throws Exception {
        return answer(50, 0, "");
    }

    /** The last prize won, claimed. */
    static Reply lotteryClaim(Request request) throws Exception {
        if (DRAWS.isEmpty()) {
            return Reply.json(answerJson(48, 0, "").put("result", 0).toString());
        }
        int won = Integer.parseInt(DRAWS.get(DRAWS.size() - 1)[0]);
        return Reply.json(answerJson(48, 0, "").put("result", 1).put("attribute", attribute(won)).toString());
    }

    /** Recommend lists: the same two games as list games and as games with a lottery. */
    static Reply recommend(Request request) throws Exception {
        org.json.JSONArray games = new org.json.JSONArray();
        for (int i = 1; i <= 2; i++) {
            games.put(new JSONObject().put("game_id", "90" + i).put("game_name", "示例游戏" + i)
                    .put("game_icon_url", "http://gamesdk.example/icon" + i + ".png")
                    .put("game_download_url", "http://gamesdk.example/apk/90" + i + ".apk")
                    .put("apk_name", "game" + i + ".apk").put("apk_size", String.valueOf(APK_SIZE))
                    .put("packagename", "com.example.recommended" + i).put("vercode", 1)
                    .put("downloaded", "20000").put("dldesc", "好玩的游戏" + i));
        }
        return Reply.json(answerJson(request.path.contains("lottery") ? 54 : 46, 0, "").put("games", games)
                .put("pointer_games", games).toString());
    }

    private static int cardSessions;

    /**
     * A quick-pay card check (134): the card is taken as a credit card (the stand-in does not read
     * the number sent), with a new pay session.
     */
    static synchronized Reply cardInfo(Request request) throws Exception {
        return Reply.json(answerJson(134, 0, "").put("result", "1").put("cardtype", "2")
                .put("cardid", "6225********0000").put("sessionid", "qp" + (++cardSessions)).toString());
    }

    private static int accounts;

    /** A quick-play account: a new name and token. */
    static synchronized Reply quickPlay(Request request) throws Exception {
        String name = "dk_quick" + (++accounts);
        return Reply.json(answerJson(150, 0, "").put("username", name).put("token", "t" + name.hashCode())
                .put("uid", String.valueOf(Math.abs(name.hashCode()))).toString());
    }

    static Reply answer(int tag, int errorCode, String message) throws Exception {
        return Reply.json(answerJson(tag, errorCode, message).toString());
    }

    /** The envelope that every answer carries. */
    static JSONObject answerJson(int tag, int errorCode, String message) throws Exception {
        return new JSONObject().put("tag", String.valueOf(tag)).put("errorcode", errorCode).put("errormsg", message)
                .put("accept_time", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
