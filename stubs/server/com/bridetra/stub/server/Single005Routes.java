/*
 * Stand-in answers for the requests of 005_single: the real-name upload (tag 161), the
 * anti-addiction heartbeat (tag 603) and the two H5 pages that the SDK shows (the real-name page
 * and the anti-addiction alert). The player is known by the device id ("udid") of the request's
 * body. A verified adult plays on; a minor or an unverified player plays until today's limit
 * (an hour, or what a test's own call sets), after which the heartbeat says stop.
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Single005Routes {

    /** Kept in the system properties, so a test in another class loader sees the same state. */
    private static final String STATE = "stub.single005.state";

    static final int INTERVAL_MS = 5000;

    /** The real-name page (of the real-name screen and of the cashier's real-name view). */
    static final String VERIFY_PAGE = "<p>实名认证</p><input id=\"n\"><input id=\"i\"><button onclick=\""
                + "BaiDuMobileGameJsBridge.onRealNameAuthResult(JSON.stringify({ResultCode:'0',"
                + "IsRealNameAuth:'1',IsEnterCashier:'1'}))\">提交</button>";

    static void register(PlatformServer s) {
        s.route("gamesdk.example", "/standalone/uploadUserIdentityInformation", Single005Routes::identity);
        s.route("api.example", "/standalone/heartbeatNew", Single005Routes::heartbeat);
        s.route("api.example", "/standalone/preventAddictAlert", r -> html("<p>今日游戏时间已用完，请注意休息。</p>"
                + "<button onclick=\"BaiDuMobileGameJsBridge.openVerify()\">实名认证</button>"
                + "<button onclick=\"BaiDuMobileGameJsBridge.closeApp()\">退出游戏</button>"));
        s.route("verify.example", "/api/getUserCertificationV302", r -> html(VERIFY_PAGE));
        s.route("api.service.example", "/danjiservice/getUserCertificationV302", r -> html(VERIFY_PAGE));
    }

    /** A test's own call: the seconds a minor or unverified player may play a day. */
    public static void setDailyLimit(int seconds) {
        state().put("limit", seconds);
    }

    /** A test's own call: forgets the real-name checks that earlier uploads passed. */
    public static void forgetVerifiedPlayers() {
        state().keySet().removeIf(key -> key.startsWith("adult:"));
    }

    /** Tag 161: a name of 2 or more characters, an ID card with a real birth date, 11 phone digits. */
    private static Reply identity(Request r) throws Exception {
        JSONObject body = body(r);
        String id = body.optString("idcard");
        LocalDate birth = birthDate(id);
        if (body.optString("realname").length() < 2 || birth == null
                || !body.optString("phone").matches("\\d{11}")) {
            return Reply.json(answer(body, 1, "身份信息有误，请核对后重新提交").toString());
        }
        boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
        state().put("adult:" + body.optString("udid"), adult ? 1 : 0);
        return Reply.json(answer(body, 0, "").toString());
    }

    /** Tag 603: each heartbeat counts as one interval of play today. */
    private static Reply heartbeat(Request r) throws Exception {
        JSONObject body = body(r);
        String udid = body.optString("udid");
        JSONObject answer = answer(body, 0, "").put("interval", INTERVAL_MS);
        if (Integer.valueOf(1).equals(state().get("adult:" + udid))) {
            return Reply.json(answer.put("iscontinue", 1).toString());
        }
        String key = "played:" + LocalDate.now() + ":" + udid;
        int played = state().merge(key, INTERVAL_MS / 1000, Integer::sum);
        int limit = state().getOrDefault("limit", 3600);
        if (played < limit) {
            return Reply.json(answer.put("iscontinue", 1).toString());
        }
        return Reply.json(answer.put("iscontinue", 0)
                .put("alerturl", "http://api.example/standalone/preventAddictAlert").toString());
    }

    /** The birth date of an 18-digit (yyyyMMdd at 7-14) or 15-digit (yyMMdd at 7-12) ID card. */
    private static LocalDate birthDate(String id) {
        try {
            if (id.matches("\\d{17}[0-9Xx]")) {
                return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            }
            if (id.matches("\\d{15}")) {
                return LocalDate.parse("19" + id.substring(6, 12), DateTimeFormatter.BASIC_ISO_DATE);
            }
        } catch (Exception e) {
            // no such date
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> state() {
        return (Map<String, Integer>) System.getProperties().computeIfAbsent(STATE,
                k -> new ConcurrentHashMap<String, Integer>());
    }

    private static JSONObject body(Request r) throws Exception {
        String text = r.bodyText().trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject answer(JSONObject body, int code, String message) throws Exception {
        return new JSONObject().put("tag", body.optString("tag", "0")).put("errorcode", code)
                .put("errormsg", message).put("accept_time", String.valueOf(System.currentTimeMillis()));
    }

    private static Reply html(String content) {
        return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + content + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }
}
