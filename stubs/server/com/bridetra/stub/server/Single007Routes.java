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

    static void register(PlatformServer s) {
        for (String host : new String[] {"payserver.example", "gamesdk.example", "gamesdk.m.pay-server.example",
                "gamesdk.sdkhost.example"}) {
            s.route(host, "/standalone/makeOrder", Single007Routes::makeOrder);
        }
        for (String host : new String[] {"payserver.example", "gamesdk.m.bridetra.com", "gamesdk.platform.example",
                "gamesdk.sdkhost.example"}) {
            s.route(host, "/standalone/queryOrderById", Single007Routes::queryOrder);
        }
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
