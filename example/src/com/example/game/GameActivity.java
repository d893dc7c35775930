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

    /** The game-plus download that gp.list handed on last (gp.image, gp.install use it). */
    private com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo gpApp;

    /** The competition that single.competition loaded (single.tip, single.upload, single.rank use it). */
    private com.bridetra.platform.single.item.DKCompetitionItem competition;

    /** The SDK's count of the game's screen coming to the front and leaving it, as a game keeps one. */
    private com.baidu.gamesdk.ActivityAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new com.baidu.gamesdk.ActivityAnalytics(this);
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

    @Override
    protected void onResume() {
        super.onResume();
        analytics.onResume();
    }

    @Override
    protected void onPause() {
        analytics.onPause();
        super.onPause();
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
            case "gp.init":
                com.bridetra.platform.single.gameplus.app.GamePlusAPI.getInstance().init(getApplication(),
                        input("gp.appid", "BMG_OFFLINE"), input("gp.appkey", "1234"));
                say("gp.init: started");
                next();
                break;
            case "gp.list": {
                final boolean[] waiting = {true};
                com.bridetra.platform.single.gameplus.app.GamePlusAPI.getInstance().IGetDownloadList(info -> {
                    gpApp = info;
                    say("gp.list: " + info.getGameId() + " " + info.getGameName() + " " + info.getPackageName()
                            + " " + info.getLocalPath() + " apk present " + com.bridetra.platform.single.gameplus.app
                            .GamePlusAPI.getInstance().checkApkFileExsit(info.getLocalPath()) + " bg " + info.getBgurl());
                    if (waiting[0]) {
                        waiting[0] = false;
                        next();
                    }
                });
                if (gpApp == null) {
                    say("gp.list: waiting for a download to finish");
                }
                break;
            }
            case "gp.image": {
                android.graphics.Bitmap image = gpApp == null ? null
                        : com.bridetra.platform.single.gameplus.app.GamePlusAPI.getInstance().IGPGetImageCache(gpApp.getBgurl());
                say("gp.image: " + (image == null ? "not cached" : image.getWidth() + "x" + image.getHeight()));
                next();
                break;
            }
            case "gp.install":
                if (gpApp != null) {
                    com.bridetra.platform.single.gameplus.app.GamePlusAPI.getInstance().IInstallNormal(gpApp.getPackageName(), this);
                }
                say("gp.install: " + (gpApp == null ? "no download listed" : gpApp.getPackageName() + " asked for"));
                next();
                break;
            case "gp.click":
                com.bridetra.platform.single.gameplus.app.GamePlusAPI.getInstance().IGPPromotionPageClickStatistics(
                        input("gp.page", "home"), input("gp.item", gpApp == null ? "1001" : gpApp.getGameId()));
                say("gp.click: reported");
                next();
                break;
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
            case "single.init":
                // the single SDK: the game's screen, its orientation, payments, the game's MM data (if given)
                com.bridetra.platform.single.DKPlatform.getInstance().init(this, Boolean.parseBoolean(input("single.portrait", "true")),
                        com.bridetra.platform.single.DKPlatformSettings.SdkMode.SDK_PAY, mm(), null, null, single("single.init"));
                break;
            case "single.pay":
                com.bridetra.platform.single.DKPlatform.getInstance().invokePayCenterActivity(this,
                        new com.bridetra.platform.single.item.GamePropsInfo(input("single.props", "1"), input("single.price", "0.1"),
                                input("single.title", "金币"), input("single.userdata", "")), null, mm(), null, ybk(), null, single("single.pay"));
                break;
            case "single.exit":
                com.bridetra.platform.single.DKPlatform.getInstance().bdgameExit(this, single("single.exit"));
                break;
            case "single.pause":
                // the pause banner needs the recommend data that init fetches after its 5001; the SDK drops
                // a pause within 2 s of the player's last tap
                whenLoaded(() -> getWindow().getDecorView().postDelayed(() -> com.bridetra.platform.single.DKPlatform
                        .getInstance().bdgamePause(this, single("single.pause")), 2100));
                break;
            case "single.lottery":
                whenLoaded(() -> {
                    say("single.lottery: button enabled " + com.bridetra.platform.single.DKPlatform.getInstance().isLotteryDrawButtonEnabled(this));
                    // the lottery screen opens; the SDK hands nothing back to the callback
                    com.bridetra.platform.single.DKPlatform.getInstance().invokeLotteryDrawView(this, single("single.lottery"));
                    next();
                });
                break;
            case "single.order":
                com.bridetra.platform.single.DKPlatform.getInstance().invokeQueryDKOrderStatus(this, input("single.order", "order-1"),
                        Integer.parseInt(input("single.type", "1")), single("single.order"));
                break;
            case "single.competition":
                com.bridetra.platform.single.DKPlatform.getInstance().setDKCompetitionCallbackInterface(this,
                        new com.bridetra.platform.single.callback.DKCompetitionInitCallBack() {
                            public void onLoadCompetitionDataSuccess(com.bridetra.platform.single.item.DKCompetitionItem item) {
                                competition = item;
                                say("single.competition: " + item.getCompetitionID() + " " + item.getCompetitionTitle());
                                next();
                            }

                            public void onLoadCompetitionUnavailable() {
                                say("single.competition: none running");
                                next();
                            }

                            public void onLoadCompetitionDataFailure() {
                                say("single.competition: failed");
                                next();
                            }
                        }, new com.bridetra.platform.single.callback.DKAccountInitCallBack() {
                            public void onGetAccountDataSuccess(com.bridetra.platform.single.bean.DKAccountInfo info) {
                                say("single.competition: account " + info.getUserId());
                                next();
                            }

                            public void onGetAccountDataFailure() {
                                say("single.competition: no account");
                                next();
                            }
                        });
                break;
            case "single.tip":
                if (competition == null) {
                    say("single.tip: no competition loaded");
                    next();
                    break;
                }
                com.bridetra.platform.single.DKPlatform.getInstance().showDKCompetitionTipWindow(this, competition,
                        new com.bridetra.platform.single.callback.DKHomeRaceWindowListener() {
                            public void onEnterDKCompetition(com.bridetra.platform.single.item.DKCompetitionItem item) {
                                say("single.tip: enter " + item.getCompetitionID());
                                next();
                            }

                            public void onIgnoreDKCompetition() {
                                say("single.tip: ignored");
                                next();
                            }
                        });
                break;
            case "single.upload":
                if (competition == null) {
                    say("single.upload: no competition loaded");
                    next();
                    break;
                }
                com.bridetra.platform.single.DKPlatform.getInstance().doUpload(this, Integer.parseInt(input("single.score", "100")),
                        competition.getCompetitionID(), input("single.event", "e1"), "", "",
                        new com.bridetra.platform.single.callback.DKProCallbackListener.DKUploadListener() {
                            public void onSuccess(int score, int currentRanking, int bestRanking) {
                                say("single.upload: " + score + " ranked " + currentRanking + " (best before " + bestRanking + ")");
                                next();
                            }

                            public void onFailed(int errorCode) {
                                say("single.upload: failed " + errorCode);
                                next();
                            }

                            public void onCancel(int code) {
                                say("single.upload: cancelled " + code);
                                next();
                            }

                            public void onRetry() {
                                say("single.upload: retry");
                                next();
                            }
                        }, Integer.parseInt(input("single.showpage", "1")));
                break;
            case "single.nicknames":
                com.bridetra.platform.single.DKPlatform.getInstance().getUserNicknamesByUserId(this,
                        new java.util.ArrayList<String>(java.util.Arrays.asList(input("single.userids", "").split(","))),
                        new com.bridetra.platform.single.callback.DKGetAccountNicknamesCallBack() {
                            public void onGetAccountNicknameSuccess(java.util.ArrayList<String> nicknames) {
                                say("single.nicknames: " + nicknames);
                                next();
                            }

                            public void onGetAccountNicknameFailure() {
                                say("single.nicknames: failed");
                                next();
                            }
                        });
                break;
            case "single.rank":
                if (competition == null) {
                    say("single.rank: no competition loaded");
                    next();
                    break;
                }
                com.bridetra.platform.single.DKPlatform.getInstance().showDKCompetitionRankContent(this, competition);
                next();
                break;
            case "single.quit":
                com.bridetra.platform.single.DKPlatform.getInstance().detectDKGameExit(this, () -> {
                    say("single.quit: confirmed");
                    next();
                });
                break;
            default:
                say(call + ": no such call");
                next();
        }
    }

    /** The single SDK's callback of a call: prints each answer; the first one moves on to the next call. */
    com.bridetra.platform.single.callback.IDKSDKCallBack single(final String call) {
        final boolean[] first = {true};
        return answer -> {
            say(call + ": " + answer);
            if (first[0]) {
                first[0] = false;
                next();
            }
        };
    }

    /** Runs the call once the single SDK's lottery button is on (its recommend data is in), or after 10 s. */
    void whenLoaded(final Runnable call) {
        final long end = System.currentTimeMillis() + 10000;
        new Runnable() {
            @Override
            public void run() {
                if (com.bridetra.platform.single.DKPlatform.getInstance().isLotteryDrawButtonEnabled(GameActivity.this)
                        || System.currentTimeMillis() > end) {
                    call.run();
                } else {
                    getWindow().getDecorView().postDelayed(this, 200);
                }
            }
        }.run();
    }

    /** The game's China Mobile MM data: single.mm (APPID:KEY) and its pay code single.paycode; none without single.mm. */
    com.bridetra.platform.single.item.DKCMMMData mm() {
        String mm = input("single.mm", null);
        if (mm == null) {
            return null;
        }
        com.bridetra.platform.single.item.DKCMMMData data =
                new com.bridetra.platform.single.item.DKCMMMData(mm.split(":")[0], mm.substring(mm.indexOf(':') + 1));
        data.setPaycode(input("single.paycode", ""));
        return data;
    }

    /** The game's YBK data: its key single.ybk and pay code single.paycode; none without single.ybk. */
    com.bridetra.platform.single.item.DKCMYBKData ybk() {
        String key = input("single.ybk", null);
        return key == null ? null : new com.bridetra.platform.single.item.DKCMYBKData(key, input("single.paycode", ""));
    }

    String input(String name, String otherwise) {
        String value = getIntent().getStringExtra(name);
        return value == null ? otherwise : value;
    }

    static void say(String text) {
        System.out.println("[game] " + text);
    }
}
