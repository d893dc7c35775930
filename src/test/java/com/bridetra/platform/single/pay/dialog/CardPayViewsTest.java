package com.bridetra.platform.single.pay.dialog;

import static com.bridetra.platform.single.draw.LotteryTest.runUntil;
import static com.bridetra.platform.single.draw.LotteryTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The cashier's card pages (007 PrepaidCardView, GameCardPayView), opened from the facade's cashier: the card order is
 * made, the recharge refused, and the game hears 3011; the order is kept failed.
 */
@RunWith(SdkTestRunner.class)
public class CardPayViewsTest {

    /** Taps the text's nearest view that takes taps. */
    public static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private final List<String> answers = new ArrayList<String>();

    /** Starts the facade in pay mode and waits until the start-up has what the cashier opens on. */
    private static Activity startInPayMode() throws Exception {
        PlatformServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DKPlatform platform = DKPlatform.getInstance();
        platform.init(game, false, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, answer -> { });
        // the cashier opens once the start-up has the recommend data, the pay order and the third-party channels
        PrefsStore prefs = PrefsStore.getInstance(game);
        runUntil(() -> platform.isLotteryDrawButtonEnabled(game) && !TextUtils.isEmpty(prefs.getString("payorder_discount"))
                && !TextUtils.isEmpty(prefs.getString("parenturl")));
        return game;
    }

    /** Opens the facade's cashier and, from it, the card page of the channel named. */
    private DKContainerActivity openCardPage(String channel, String field) throws Exception {
        Activity game = startInPayMode();
        DKPlatform platform = DKPlatform.getInstance();
        platform.invokePayCenterActivity(game, new GamePropsInfo("p1", "10", "金币", ""), null, null, null, null, null,
                answers::add);
        Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class, opened).setup().get();
        View root = cashier.getWindow().getDecorView();
        runUntil(() -> texts(root).contains("更多支付方式"));
        tap(root, "更多支付方式 ∨");
        assertTrue(tap(root, channel));
        runUntil(() -> cashier.findViewById(ResourceUtil.getViewId(cashier, field)) != null);
        return cashier;
    }

    private void payByCard(String channel) throws Exception {
        DKContainerActivity cashier = openCardPage(channel, "etCardNumber");
        ((EditText) cashier.findViewById(ResourceUtil.getViewId(cashier, "etCardNumber"))).setText("12345678901234567");
        ((EditText) cashier.findViewById(ResourceUtil.getViewId(cashier, "etCardPassword"))).setText("123456789012345678");
        cashier.findViewById(ResourceUtil.getViewId(cashier, "btnRecharge")).performClick();
        runUntil(() -> !answers.isEmpty());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals(3011, answer.getInt("function_code"));
        assertEquals("DK_ORDER_STATUS_FAIL", answer.getString("order_status"));
        // the refused order is kept failed, so the recheck of unfinished orders leaves it
        assertEquals(0, OrderDbManager.getInstance(cashier).getUnfinishedOrders().size());
    }

    @Test
    public void aRefusedPrepaidCardIsReportedFailed() throws Exception {
        payByCard("充值卡");
    }

    @Test
    public void aRefusedGameCardIsReportedFailed() throws Exception {
        payByCard("游戏卡");
    }

    /** Offline, the cashier lists the channels of the stored no-network order, here seven of them. */
    @Test
    public void offlineTheCashierOpensOnAStoredOrderOfSevenChannels() throws Exception {
        Activity game = startInPayMode();
        PrefsStore prefs = PrefsStore.getInstance(game);
        prefs.putString("sequence_nonet", "alipay,tencentmm,phone_sms,quickpay,gamecard,yeepay,rechargecard,");
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("p1", "10", "金币", ""), null, null, null, null, null,
                answers::add);
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class,
                shadowOf(game.getApplication()).getNextStartedActivity()).setup().get();
        View root = cashier.getWindow().getDecorView();
        runUntil(() -> texts(root).contains("支付宝"));
        assertTrue(texts(root), texts(root).contains("支付宝"));
    }

    private static void type(DKContainerActivity cashier, String field, String text) {
        ((EditText) cashier.findViewById(ResourceUtil.getViewId(cashier, field))).setText(text);
    }

    /** Quick pay by a bank card (QuickPayView, QuickpayView): the card is checked, its form paid, the bank refuses. */
    @Test
    public void aRefusedBankCardIsReportedFailed() throws Exception {
        DKContainerActivity cashier = openCardPage("一键支付", "dk_et_card_number");
        type(cashier, "dk_et_card_number", "6225880000000000");
        cashier.findViewById(ResourceUtil.getViewId(cashier, "dk_btn_input_next_step")).performClick();
        runUntil(() -> cashier.findViewById(ResourceUtil.getViewId(cashier, "dk_et_credit_phone")) != null);
        type(cashier, "dk_et_credit_phone", "13800000000");
        type(cashier, "dk_et_credit_date", "1230");
        type(cashier, "dk_et_credit_cvv2", "123");
        cashier.findViewById(ResourceUtil.getViewId(cashier, "dk_btn_credit_card_pay")).performClick();
        runUntil(() -> !answers.isEmpty());
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals(3011, answer.getInt("function_code"));
        assertEquals("quickpay", answer.getString("order_pay_channel"));
    }

    /** Closing the card page asks first; going back to the game tells it 3014 and ends the cashier. */
    @Test
    public void leavingTheCardPageIsReportedCancelled() throws Exception {
        DKContainerActivity cashier = openCardPage("充值卡", "etCardNumber");
        cashier.findViewById(ResourceUtil.getViewId(cashier, "dkMainHeadClose")).performClick();
        assertTrue(answers.isEmpty());
        PayDialog.getInstance(cashier).getDialog().findViewById(ResourceUtil.getViewId(cashier, "dk_dialog_btn2")).performClick();
        assertEquals(3014, new JSONObject(answers.get(0)).getInt("function_code"));
        assertTrue(cashier.isFinishing());
    }
}
