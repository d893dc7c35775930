/*
 * Stand-in answers for the requests of 009_single's HttpClient2 (a JSON body naming the game, the
 * device and the operator): the operator SDKs' support and the SMS channels of the start-up, the
 * pay channels and third-party channels, the recommend data, splash logo and real-name state, the
 * white list and version updates of installed games, orders and card recharges, the WeChat pay
 * request, the bound cards, the hot-game pages and the games' icons and packages. Billing answers unpaid: an order is taken but
 * never paid, a card recharge fails.
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Single009Routes {

    /** The pay channels' configuration version the server has. */
    static final int PAY_CHANNEL_VERSION = 3;

    /** Kept in the system properties, so a test in another class loader sees the same orders. */
    private static final String ORDERS = "stub.single009.orders";

    /** id, name, package, version name, version code */
    private static final String[][] GAMES = {
        {"2001", "Star Farm", "com.example.farm", "1.2", "12"},
        {"2002", "Sky Racer", "com.example.racer", "2.0", "20"},
        {"2003", "Puzzle Town", "com.example.puzzle", "3.1", "31"},
    };

    static void register(PlatformServer s) {
        s.route("sdk.example", "/standalone/queryGbAndMmSupport", Single009Routes::operatorSupport);
        s.route("sdk.example", "/standalone/queryAllSMSPayChannel", Single009Routes::smsChannels);
        s.route("gamesdk.platform.example", "/standalone/queryNewPayChannelV200", Single009Routes::payChannels);
        s.route("gamesdk.platform.example", "/standalone/thirdpaySupportList", Single009Routes::thirdPay);
        s.route("gamesdk.platform.example", "/standalone/gameWhiteList", r -> installed(r, false));
        s.route("gamesdk.platform.example", "/standalone/gameVersionUpdate", r -> installed(r, true));
        s.route("sdk-api.example", "/standalone/getGameRecommendV140", Single009Routes::recommend);
        s.route("api.example", "/apk/", Single009Routes::apk);
        s.route("sdk-api.example", "/standalone/getCertificationState", Single009Routes::certificationState);
        s.route("sdk-api.example", "/standalone/getUserCertificationInfo", Single009Routes::certification);
        s.route("gamesdk.example", "/standalone/getUserCertificationInfo", Single009Routes::certification);
        s.route("splash-api.example", "/danjiservice/getSplashAdV301", Single009Routes::splash);
        s.route("gamesdk.vendor.example", "/standalone/makeOrder", Single009Routes::makeOrder);
        s.route("api.payment.example", "/standalone/makeOrder", Single009Routes::makeOrder);
        s.route("gamesdk.vendor.example", "/standalone/cardRecharge", Single009Routes::cardRecharge);
        s.route("api.payment.example", "/standalone/cardRecharge", Single009Routes::cardRecharge);
        s.route("api.payment.example", "/standalone/citicTenctentPay", Single009Routes::weixinPay);
        s.route("pay-api.example", "/standalone/getQuickpayBindinglist", r -> reply(ok().put("bindlist", new JSONArray())));
        // two game cards: one for any price, one in fixed denominations
        s.route("pay-api.example", "/standalone/queryRechargeCardList", r -> reply(ok().put("versioncode", 1).put("cardlist", new JSONArray()
                .put(new JSONObject().put("id", 4).put("cardname", "骏网一卡通").put("pricelist",
                        new JSONArray().put(new JSONObject().put("seltype", "1").put("selprice", "all"))))
                .put(new JSONObject().put("id", 5).put("cardname", "盛大卡").put("pricelist",
                        new JSONArray().put(new JSONObject().put("seltype", "1").put("selprice", "10,30,50,100")))))));
        s.route("gamesdk.sdkhost.example", "/standalone/getGameRecommendHotorBest", Single009Routes::hotGames);
        s.route("api.example", "/standalone/getGameRecommendHotorBest", Single009Routes::hotGames);
        s.route("api.example", "/icon/", Single009Routes::icon);
    }

    /** The orders taken, by order id: their body as the code sent it. */
    @SuppressWarnings("unchecked")
    public static Map<String, JSONObject> orders() {
        System.getProperties().putIfAbsent(ORDERS, new ConcurrentHashMap<String, JSONObject>());
        return (Map<String, JSONObject>) System.getProperties().get(ORDERS);
    }

    private static JSONObject body(Request r) throws Exception {
        String text = r.bodyText();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("errorcode", 0).put("errormsg", "");
    }

    private static Reply reply(JSONObject json) {
        return Reply.json(json.toString());
    }

    /** The operator of the request: its params {phone, operator} or its "operator". */
    private static String operator(JSONObject body) {
        JSONArray params = body.optJSONArray("params");
        return params != null && params.length() > 1 ? params.optString(1) : body.optString("operator");
    }

    /** 144: China Mobile's MM, game-base and YBK SDKs are offered on a China Mobile SIM only. */
    private static Reply operatorSupport(Request r) throws Exception {
        boolean cm = "cm".equals(operator(body(r)));
        return reply(ok().put("mm_support", cm ? 1 : 0).put("gb_support", cm ? 1 : 0).put("ybk_support", cm ? 1 : 0)
                .put("mm_day_max", 300).put("gb_day_max", 100).put("sequence", "MM,gb_sdk,mdo,ybkcm")
                .put("quick_played", 0).put("pay_show", "cashier_desk").put("pay_show_second", "cashier_desk")
                .put("payorder_discount", "phone_sms,tencentmm,alipay,quickpay,gamecard,yeepay"));
    }

    /** 141: the SMS (mdo) channel is open on China Mobile, with a daily total of 50. */
    private static Reply smsChannels(Request r) throws Exception {
        boolean cm = "cm".equals(operator(body(r)));
        return reply(ok().put("status", cm ? 1 : 0).put("total", 50).put("province", "北京").put("props", new JSONArray()));
    }

    /** 145: the SMS channels of each operator (Unicom's Wo reader at 6 only); none when the device has this version already. */
    private static Reply payChannels(Request r) throws Exception {
        JSONObject body = body(r);
        JSONArray channels = new JSONArray();
        if (body.optInt("version") != PAY_CHANNEL_VERSION) {
            String[][] list = {{"cm", "llyd", "1065800001"}, {"cu", "wo_storecp", "1065500001"}, {"cu", "cu_wo", "1065500002"}, {"ct", "tyrd", "1066900001"}};
            for (String[] c : list) {
                JSONArray amounts = new JSONArray();
                for (String amount : "cu_wo".equals(c[1]) ? new String[] {"6"} : new String[] {"1", "2", "5", "10"}) {
                    amounts.put(new JSONObject().put("amount", amount).put("code", c[1].toUpperCase() + amount).put("dest", c[2]));
                }
                channels.put(new JSONObject().put("operator", c[0]).put("channel_name", c[1]).put("isvalid", "1")
                        .put("dest", c[2]).put("amounts", amounts.toString()));
            }
        }
        return reply(ok().put("version", PAY_CHANNEL_VERSION).put("channels", channels));
    }

    /** 147: every third-party channel supported, prepaid cards of 10, 30 and 50 (of the three operators), alipay at 95%. */
    private static Reply thirdPay(Request r) throws Exception {
        JSONArray channels = new JSONArray();
        for (String name : new String[] {"tencentmm", "alipay", "quickpay", "gamecard", "yeepay"}) {
            channels.put(new JSONObject().put("name", name).put("support", 1));
        }
        JSONArray cards = new JSONArray();
        for (String amount : new String[] {"10", "30", "50"}) {
            cards.put(new JSONObject().put("amount", amount).put("code", "cm,cu,ct"));
        }
        return reply(ok().put("channels", channels).put("yeepaylist", cards).put("versioncode", "1")
                .put("alipay_discount", "0.95").put("tencentmm_discount", "1.00").put("isneedverify", "0")
                .put("isverified", "0").put("isforceverify", "0").put("parenturl", "http://sdk-api.example/standalone/parents")
                .put("tencentpay_type", 1).put("tencentpay_name", "tencentmm").put("paytools_version", 1)
                .put("paytools_url", ""));
    }

    /** 299: the white-list games the device has; 300: those of them with a newer version here. */
    private static Reply installed(Request r, boolean updates) throws Exception {
        JSONObject body = body(r);
        JSONArray sent = body.optJSONArray(updates ? "games" : "items");
        JSONArray games = new JSONArray();
        for (String[] g : GAMES) {
            for (int i = 0; sent != null && i < sent.length(); i++) {
                Object item = sent.get(i);
                String pkg = item instanceof JSONObject ? ((JSONObject) item).optString("pkgname") : String.valueOf(item);
                int have = item instanceof JSONObject ? ((JSONObject) item).optInt("versionint") : -1;
                if (g[2].equals(pkg) && (!updates || have < Integer.parseInt(g[4]))) {
                    games.put(new JSONObject().put("gid", g[0]).put("gname", g[1]).put("pkgname", g[2])
                            .put("version", g[3]).put("versioncode", g[4]).put("dlurl", "http://api.example/apk/" + g[0] + ".apk"));
                }
            }
        }
        return reply(ok().put("games", games));
    }

    private static JSONObject game(String[] g) throws Exception {
        return new JSONObject().put("gameid", g[0]).put("name", g[1]).put("pkgname", g[2]).put("version", g[3])
                .put("versioncode", Integer.parseInt(g[4])).put("icon", "http://api.example/icon/" + g[0] + ".png")
                .put("dlurl", "http://api.example/apk/" + g[0] + ".apk").put("apkname", g[2] + ".apk")
                .put("apksize", "1048576").put("desc", g[1]).put("downloads", "1000");
    }

    /** A recommended game's APK (of its package), built as the game-plus stand-in builds its games'. */
    private static Reply apk(Request r) throws Exception {
        for (String[] g : GAMES) {
            if (r.path.equals("/apk/" + g[0] + ".apk")) {
                return GamePlusRoutes.apk(r, g);
            }
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    /** 45: the recommend data: the games, a featured one for the exit dialog, the lottery open. */
    private static Reply recommend(Request r) throws Exception {
        JSONArray games = new JSONArray();
        for (String[] g : GAMES) {
            games.put(game(g));
        }
        JSONObject pointer = new JSONObject().put("gameid", GAMES[0][0]).put("title", GAMES[0][1]).put("content", GAMES[0][1])
                .put("img", "http://api.example/icon/" + GAMES[0][0] + ".png").put("dlurl", "http://api.example/apk/" + GAMES[0][0] + ".apk")
                .put("pkgname", GAMES[0][2]).put("apkname", GAMES[0][2] + ".apk").put("apksize", "1048576")
                .put("versioncode", Integer.parseInt(GAMES[0][4])).put("style", 0);
        JSONObject data = new JSONObject().put("suspend_show_type", 0).put("flag_point_recommend", 1)
                .put("more_game_url", "").put("flag_show_exit", 0).put("flag_lottery_draw", 1).put("flag_down_show", 1)
                .put("su_three_page_url", "").put("seckill_url", "").put("suspension_icon_mode", 1).put("open_type", 1)
                .put("user_ip", "127.0.0.1").put("games", games).put("pointer_games", new JSONArray().put(pointer))
                .put("banners", new JSONArray());
        return reply(ok().put("data", data));
    }

    /** 46: a page of hot games. */
    private static Reply hotGames(Request r) throws Exception {
        JSONObject body = body(r);
        int page = Math.max(1, body.optInt("page", 1));
        int size = Math.max(1, body.optInt("pagesize", 10));
        JSONArray games = new JSONArray();
        for (int i = (page - 1) * size; i < GAMES.length && i < page * size; i++) {
            games.put(game(GAMES[i]));
        }
        return reply(ok().put("data", new JSONObject().put("games", games)));
    }

    /** 154: real-name checks are not asked of a single-player game here. */
    private static Reply certificationState(Request r) throws Exception {
        return reply(ok().put("IsNeedVerify", 0).put("IsSingleVerify", 0).put("IsForceVerify", 0).put("IsLoginVerify", 1));
    }

    /** 156: no real name is known for the device; the cashier may be entered. */
    private static Reply certification(Request r) throws Exception {
        return reply(ok().put("IsRealNameAuth", "0").put("UserIdCard", "").put("UserPhoneNum", "").put("UserRealName", "")
                .put("CertificationType", "0").put("IsEnterCashier", "0").put("Comment", "").put("Title", ""));
    }

    /** 301: no splash logo of the platform's (type 1: none shown). */
    private static Reply splash(Request r) throws Exception {
        return reply(ok().put("logo_id", "").put("logo_url", "").put("logo_time", "").put("logo_type", 1).put("logo_status", 0));
    }

    /** 3: the order is taken (status 1, not paid); an order id taken before answers 4. */
    private static Reply makeOrder(Request r) throws Exception {
        JSONObject body = body(r);
        String id = body.optString("orderid");
        if (!id.isEmpty() && orders().containsKey(id) && body.optInt("status") == 0) {
            return reply(ok().put("status", 4).put("orderstatus", 4).put("orderid", id));
        }
        if (!id.isEmpty()) {
            orders().put(id, body);
        }
        return reply(ok().put("status", 1).put("orderstatus", 1).put("orderid", id));
    }

    /** 5: a card recharge is never paid here. */
    private static Reply cardRecharge(Request r) throws Exception {
        return reply(ok().put("status", 2).put("orderstatus", 2).put("orderid", body(r).optString("orderid")));
    }

    /** 170: the WeChat plug-in's pay request for a taken order (the plug-in answers unpaid). */
    private static Reply weixinPay(Request r) throws Exception {
        JSONObject body = body(r);
        String id = body.optString("orderid");
        if (!orders().containsKey(id)) {
            return reply(new JSONObject().put("errorcode", 1001).put("errormsg", "no such order"));
        }
        return reply(ok().put("orderid", id).put("paymentresult", "").put("verifycode", "").put("isneedverifycode", false));
    }

    /** A recommended game's icon: a plain square, one colour per game. */
    private static Reply icon(Request request) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(request.path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}
