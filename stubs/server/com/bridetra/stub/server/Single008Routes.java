/*
 * Stand-in answers for the requests of 008_single's NetworkClient (a JSON body with the request's
 * "tag"): owned items, pay channels, SMS channels, the operator SDKs' support, recommended games and
 * their statistics. Billing answers unpaid: an item is owned only after a test's own call to own().
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Single008Routes {

    /** Kept in the system properties, so a test in another class loader sees the same items. */
    private static final String OWNED = "stub.single008.owned";

    private static final String[][] GAMES = {
        {"1001", "Star Farm", "com.example.farm"},
        {"1002", "Sky Racer", "com.example.racer"},
        {"1003", "Puzzle Town", "com.example.puzzle"},
        {"1004", "Dragon Quest Lite", "com.example.dragon"},
        {"1005", "Ocean Fisher", "com.example.fisher"},
    };

    static void register(PlatformServer s) {
        s.route("gamesdk.sdkhost.example", "/standalone/queryNonconsumerEquipment", Single008Routes::owned);
        s.route("gamesdk.sdkhost.example", "/standalone/queryNewPayChannel", Single008Routes::payChannels);
        s.route("gamesdk.sdkhost.example", "/standalone/queryAllSMSPayChannel", Single008Routes::smsChannels);
        s.route("gamesdk.sdkhost.example", "/standalone/queryGbAndMmSupport", Single008Routes::sdkSupport);
        s.route("gamesdk.example", "/standalone/getGameRecommendHotorBest", Single008Routes::games);
        s.route("gamesdk.sdk-service.example", "/standalone/GameRecommendStatistics", r -> answer(r));
    }

    /** A test's own call: the game {@code appId} owns {@code itemId} from now on. */
    public static void own(String appId, String itemId) {
        owned().computeIfAbsent(appId, k -> new ArrayList<String>()).add(itemId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> owned() {
        System.getProperties().putIfAbsent(OWNED, new ConcurrentHashMap<String, List<String>>());
        return (Map<String, List<String>>) System.getProperties().get(OWNED);
    }

    private static JSONObject body(Request r) throws Exception {
        String text = r.bodyText();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject ok(JSONObject request) throws Exception {
        return new JSONObject().put("errorcode", 0).put("errormsg", "")
                .put("accept_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("tag", request.optString("tag", "0"));
    }

    private static Reply answer(Request r) throws Exception {
        return Reply.json(ok(body(r)).toString());
    }

    private static Reply owned(Request r) throws Exception {
        JSONObject request = body(r);
        List<String> items = owned().getOrDefault(request.optString("appid"), new ArrayList<String>());
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            list.put(new JSONObject().put("orderid", "own" + (i + 1)).put("itemid", items.get(i))
                    .put("ordertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        return Reply.json(ok(request).put("itemcount", String.valueOf(list.length())).put("items", list).toString());
    }

    /** The SMS channels of the operator that the request names, and the card channel of every operator. */
    private static Reply payChannels(Request r) throws Exception {
        JSONObject request = body(r);
        String operator = request.optString("operator");
        JSONArray channels = new JSONArray();
        if ("cm".equals(operator)) {
            channels.put(channel("hfb", "cm", "1,2,5,10"));
        } else if ("cu".equals(operator)) {
            channels.put(channel("cu_sfdx", "cu", "1,2,5"));
        } else if ("ct".equals(operator)) {
            channels.put(channel("ct_sfdx", "ct", "1,2,5"));
        }
        channels.put(channel("yeepay", "cmt", "10,20,30,50,100"));
        return Reply.json(ok(request).put("paychannels", channels).put("cu_hj_limits", 30).put("cu_sfdx_limits", 30).toString());
    }

    private static JSONObject channel(String name, String operator, String amounts) throws Exception {
        JSONArray list = new JSONArray();
        for (String amount : amounts.split(",")) {
            list.put(new JSONObject().put("amount", amount).put("code", name + "_" + amount).put("dest", "10086"));
        }
        return new JSONObject().put("channel_name", name).put("operator", operator).put("isvalid", "1")
                .put("amounts", list.toString()).put("day_max", "50");
    }

    /** No SMS codes for any prop: the stand-in bills nothing. */
    private static Reply smsChannels(Request r) throws Exception {
        return Reply.json(ok(body(r)).put("mm", 0).put("mdo", 0).put("dmax", 0).put("props", new JSONArray()).toString());
    }

    /** The operators' billing SDKs are not supported here. */
    private static Reply sdkSupport(Request r) throws Exception {
        return Reply.json(ok(body(r)).put("mm", 0).put("mm_dmax", 0).put("gb_sdk", 0).put("gb_sdk_dmax", 0).toString());
    }

    /**
     * A page of the recommended games: type, page (from 1) and page size as the request gives them.
     * 007's client sends the same path with an encrypted body: that one gets 007's answer.
     */
    private static Reply games(Request r) throws Exception {
        if (!r.bodyText().startsWith("{")) {
            return Single007Routes.recommend(r);
        }
        JSONObject request = body(r);
        int page = Math.max(1, request.optInt("page", 1));
        int size = Math.max(1, request.optInt("pagesize", 10));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(GAMES.length, page * size); i++) {
            String[] game = GAMES[i];
            list.put(new JSONObject().put("game_id", game[0]).put("game_name", game[1]).put("packagename", game[2])
                    .put("game_icon_url", "http://gamesdk.example/icon/" + game[0] + ".png")
                    .put("game_download_url", "http://gamesdk.example/apk/" + game[0] + ".apk")
                    .put("apk_name", game[2] + ".apk").put("apk_size", String.valueOf(1048576 * (i + 2)))
                    .put("vercode", 1).put("downloaded", String.valueOf(1200 * (i + 1))).put("hdown_flag", 0));
        }
        return Reply.json(ok(request).put("main_page_type", request.optInt("type")).put("main_page_data", list).toString());
    }
}
