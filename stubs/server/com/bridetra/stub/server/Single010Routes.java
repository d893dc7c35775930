/*
 * Stand-in answers for the requests of 010_single, 011_single and 012_single (a JSON body with the
 * request's "tag", built by config.ConfigManager on request.RequestBuilder): the orders that the
 * operator, WeChat and card pay commands make, the WeChat pay parameters of a taken order, card
 * recharges and the payer's bound quick pay cards. Billing answers unpaid: an order is taken but
 * never paid, a card recharge fails, no card is bound.
 */
package com.bridetra.stub.server;

import com.bridetra.stub.server.PlatformServer.Reply;
import com.bridetra.stub.server.PlatformServer.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Single010Routes {

    /** Kept in the system properties, so a test in another class loader sees the same orders. */
    private static final String ORDERS = "stub.single010.orders";

    static void register(PlatformServer s) {
        for (String host : new String[] {"pay.example", "orders.example", "sdk.example"}) {
            s.route(host, "/standalone/makeOrder", Single010Routes::makeOrder);
        }
        s.route("pay.example", "/standalone/citicTenctentPay", Single010Routes::weixinPay);
        for (String host : new String[] {"gamesdk.example", "sdk.example"}) {
            s.route(host, "/standalone/cardRecharge", Single010Routes::cardRecharge);
        }
        s.route("gamesdk.m.platform.example", "/standalone/getQuickpayBindinglist",
                r -> reply(ok(r).put("bindlist", new JSONArray())));
    }

    /** The order that the server keeps under its id (null when it was never made). */
    public static JSONObject order(String orderId) {
        return orders().get(orderId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> orders() {
        System.getProperties().putIfAbsent(ORDERS, new ConcurrentHashMap<String, JSONObject>());
        return (Map<String, JSONObject>) System.getProperties().get(ORDERS);
    }

    /**
     * 3: an order a pay command is about to bill (paystatus 0) or has billed (1). An id that is
     * taken already is refused with order status 4, which tells the payer to make a new id; a
     * billed report of a taken order is kept (status 1).
     */
    private static Reply makeOrder(Request r) throws Exception {
        JSONObject body = body(r);
        String id = body.optString("orderid");
        if (id.isEmpty()) {
            return reply(error(r, 1002, "no order id"));
        }
        if (orders().containsKey(id) && !"1".equals(body.optString("paystatus"))) {
            return reply(ok(r).put("orderid", id).put("orderstatus", 4));
        }
        orders().put(id, body);
        return reply(ok(r).put("orderid", id).put("orderstatus", 1));
    }

    /** 170: the WeChat pay plugin's parameters for a taken order (the plugin answers unpaid). */
    private static Reply weixinPay(Request r) throws Exception {
        String id = body(r).optString("orderid");
        JSONObject order = orders().get(id);
        if (order == null) {
            return reply(error(r, 1001, "no such order"));
        }
        return reply(ok(r).put("orderid", id).put("price", order.optString("price"))
                .put("paychannel", order.optString("paychannel")).put("prepayid", "wx" + id));
    }

    /** 5: a card recharge is never paid here (order status 2, failed). */
    private static Reply cardRecharge(Request r) throws Exception {
        JSONObject body = body(r);
        return reply(ok(r).put("orderid", body.optString("orderid")).put("orderstatus", 2)
                .put("amount", body.optString("price")));
    }

    private static JSONObject body(Request r) throws Exception {
        String text = r.bodyText().trim();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
    }

    private static JSONObject ok(Request r) throws Exception {
        return error(r, 0, "");
    }

    private static JSONObject error(Request r, int code, String message) throws Exception {
        return new JSONObject().put("tag", body(r).optString("tag")).put("errorcode", code)
                .put("errormsg", message).put("accept_time", String.valueOf(System.currentTimeMillis() / 1000));
    }

    private static Reply reply(JSONObject json) {
        return Reply.json(json.toString());
    }
}
