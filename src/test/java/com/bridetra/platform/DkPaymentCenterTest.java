package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.ui.DKPaymentCenterActivity;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** dkUniPayForCoin: the channel list with the account's balance, then leaving checks the order. */
@RunWith(SdkTestRunner.class)
public class DkPaymentCenterTest {

    private final Boolean[] started = {null};
    private int price = 6;

    /** A new account opens the cashier for 6 yuan of game coins; the channels are in. */
    private DKPaymentCenterActivity openCashier(int orientation) throws Exception {
        OnlineTestSupport.startServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DkPlatformSettings settings = new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key");
        settings.setOrient(orientation);
        DkPlatform.getInstance().init(game, settings);
        final boolean[] in = {false};
        RequestExecutor.getInstance().register(new RegisterCallback() {
            public void onSuccess(int code, Object data) {
                in[0] = true;
            }

            public void onFailure(int code, int errorCode, String msg) {
            }
        }, "payer" + (System.nanoTime() / 1000 % 1000000), "secret1", "", "");
        OnlineTestSupport.await(() -> in[0]);

        int code = DkPlatform.getInstance().dkUniPayForCoin(game, 10, "金币", "order-1", price, "60金币",
                (isOrderStart, orderInfo) -> started[0] = isOrderStart);
        assertEquals(DkErrorCode.DK_CHARGE_SUCCESSIN, code);
        Intent intent = shadowOf(game).getNextStartedActivity();
        final DKPaymentCenterActivity screen = Robolectric.buildActivity(DKPaymentCenterActivity.class, intent).setup().get();
        final View progress = screen.findViewById(ResourceUtil.getViewId(screen, "dk_frame_layout_progress"));
        OnlineTestSupport.await(() -> progress.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void channelsThenLeavingWithoutPaying() throws Exception {
        DKPaymentCenterActivity screen = openCashier(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
        TextView balance = screen.findViewById(ResourceUtil.getViewId(screen, "dk_tv_kubi_balance"));
        assertEquals("0 " + screen.getString(ResourceUtil.getStringId(screen, "dk_kubi")), balance.getText().toString());

        screen.findViewById(ResourceUtil.getViewId(screen, "dk_payment_iv_close")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourceUtil.getViewId(screen, "dk_btn_dialog_back")).performClick();
        assertFalse(started[0]);
    }

    @Test
    public void aGameCardOrderIsSubmittedAndLeavesAsAStartedOrder() throws Exception {
        DKPaymentCenterActivity screen = openCashier(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE); // the landscape pages
        View tab = null;
        for (String layout : new String[] {"dk_layout_kubi_card", "dk_layout_recharge_card", "dk_layout_pay_card",
                "dk_layout_bank_card", "dk_layout_wealth_card", "dk_layout_game_card"}) {
            View candidate = screen.findViewById(ResourceUtil.getViewId(screen, layout));
            TextView name = candidate.findViewById(ResourceUtil.getViewId(screen, "dk_tv_payment_text"));
            if (name != null && "游戏卡".equals(name.getText().toString())) {
                tab = candidate;
            }
        }
        tab.performClick();
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_et_card_number"))).setText("123456789012345");
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_et_card_password"))).setText("12345678901234567");
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_game_card_pay")).performClick();
        // a card worth 10 for a price of 6: the player confirms that 4 stay as balance
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(screen, "dk_btn_dialog_back")).performClick();
        OnlineTestSupport.await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView tip = shown == null ? null : shown.findViewById(ResourceUtil.getViewId(screen, "dk_tv_dialog_tip_info"));
            return tip != null && tip.getText().toString().equals(
                    screen.getString(ResourceUtil.getStringId(screen, "dk_tip_recharge_already_submit")));
        });
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getViewId(screen, "dk_btn_dialog_back")).performClick();
        assertTrue(started[0]);
    }

    @Test
    public void aBankCardRetryReloadsThePageWithTheChosenAmount() throws Exception {
        price = 0; // the player chooses the amount
        DKPaymentCenterActivity screen = openCashier(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
        for (String layout : new String[] {"dk_layout_kubi_card", "dk_layout_recharge_card", "dk_layout_pay_card",
                "dk_layout_bank_card", "dk_layout_wealth_card", "dk_layout_game_card"}) {
            View tab = screen.findViewById(ResourceUtil.getViewId(screen, layout));
            TextView name = tab.findViewById(ResourceUtil.getViewId(screen, "dk_tv_payment_text"));
            if (name != null && "银行卡".equals(name.getText().toString())) {
                tab.performClick();
            }
        }
        ((EditText) screen.findViewById(ResourceUtil.getViewId(screen, "dk_alipay_tv_card_number"))).setText("1234567");
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_alipay_amount_30")).performClick();
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_alipay_btn_login")).performClick();
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_btn_payment_retry_webview")).performClick();
        WebView page = screen.findViewById(ResourceUtil.getViewId(screen, "dk_debitcard_webview"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&price=30&"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&price=30&"));
    }
}
