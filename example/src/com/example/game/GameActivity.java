package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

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
            case "dk.init":
                // the instance API of the online SDK: the game's id, key and category
                com.bridetra.platform.DkPlatform.getInstance().init(this, new com.bridetra.platform.DkPlatformSettings(
                        com.bridetra.platform.DkPlatformSettings.GameCategory.ONLINE_Game, input("appid", "1234"),
                        input("appkey", "key")));
                say("dk.init: done");
                next();
                break;
            case "dk.login":
                com.bridetra.platform.DkPlatform.getInstance().dkLogin(this, code -> {
                    say("dk.login: " + code + " user " + com.bridetra.platform.DkPlatform.getInstance().dkGetLoginUserName());
                    next();
                });
                break;
            case "dk.account":
                com.bridetra.platform.DkPlatform.getInstance().dkAccountManager(this);
                say("dk.account: logged in " + com.bridetra.platform.DkPlatform.getInstance().dkIsLogined());
                next();
                break;
            case "dk.pay":
                int started = com.bridetra.platform.DkPlatform.getInstance().dkUniPayForCoin(this, 10, "金币",
                        "order-" + System.currentTimeMillis(), Integer.parseInt(input("amount", "6")), "金币",
                        (isOrderStart, orderInfo) -> say("dk.pay: left the cashier, order started " + isOrderStart));
                say("dk.pay: " + started);
                next();
                break;
            case "dk.logout":
                com.bridetra.platform.DkPlatform.getInstance().dkSetOnUserLogoutListener(() -> say("dk.logout: logged out"));
                com.bridetra.platform.DkPlatform.getInstance().dkLogout(this);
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
