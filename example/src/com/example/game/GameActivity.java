package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The example game's one screen. It calls the SDK's entry points as a game does, in the order
 * given by the extra "calls" (comma-separated), and prints what each callback hands back. The
 * other extras are the player's input (an account name, a password, an amount ...).
 */
public class GameActivity extends Activity {

    /** Set when every call has had its answer. */
    public static volatile boolean done;

    private final Deque<String> calls = new ArrayDeque<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Example game");
        setContentView(view);
        done = false;
        for (String call : input("calls", "").split(",")) {
            if (!call.trim().isEmpty()) {
                calls.add(call.trim());
            }
        }
        next();
    }

    /** Runs the next call; each callback calls next() once it has printed its answer. */
    void next() {
        String call = calls.poll();
        if (call == null) {
            say("done");
            done = true;
            return;
        }
        say("call " + call);
        switch (call) {
            case "bd.init": {
                BDGameSDKSetting setting = new BDGameSDKSetting();
                setting.setAppID(Integer.parseInt(input("bd.appid", "1234")));
                setting.setAppKey(input("bd.appkey", "key"));
                BDGameSDK.init(this, setting, new IResponse<Void>() {
                    @Override
                    public void onResponse(int code, String desc, Void data) {
                        say("bd.init: " + code + " " + desc);
                        next();
                    }
                });
                break;
            }
            case "bd.login":
                BDGameSDK.login(new IResponse<Void>() {
                    @Override
                    public void onResponse(int code, String desc, Void data) {
                        say("bd.login: " + code + " " + desc + " uid=" + BDGameSDK.getLoginUid());
                        next();
                    }
                });
                break;
            case "bd.pay": {
                PayOrderInfo order = new PayOrderInfo();
                order.setCooperatorOrderSerial(input("bd.order", "order-1"));
                order.setProductName(input("bd.product", "gold"));
                order.setTotalPriceCent(Long.parseLong(input("bd.amount", "600")));
                order.setRatio(10);
                boolean started = BDGameSDK.pay(order, null, new IResponse<PayOrderInfo>() {
                    @Override
                    public void onResponse(int code, String desc, PayOrderInfo data) {
                        say("bd.pay: " + code + " " + desc + " order=" + data.getCooperatorOrderSerial());
                        next();
                    }
                });
                if (!started) {
                    say("bd.pay: not started");
                    next();
                }
                break;
            }
            case "bd.order":
                BDGameSDK.queryPayOrderStatus(input("bd.order", "order-1"), new IResponse<OrderStatus>() {
                    @Override
                    public void onResponse(int code, String desc, OrderStatus data) {
                        say("bd.order: " + code + " " + desc
                                + (data == null ? "" : " " + data.getOrderStatus() + " " + data.getOrderPriceCent()));
                        next();
                    }
                });
                break;
            case "bd.float":
                BDGameSDK.showFloatView(this);
                say("bd.float: shown");
                next();
                break;
            case "bd.logout":
                BDGameSDK.logout();
                say("bd.logout: logged in " + BDGameSDK.isLogined());
                next();
                break;
            default:
                say(call + ": no such call");
                next();
        }
    }

    String input(String name, String otherwise) {
        String value = getIntent().getStringExtra(name);
        return value == null ? otherwise : value;
    }

    static void say(String text) {
        System.out.println("[game] " + text);
    }
}
