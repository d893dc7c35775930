package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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

    @Test
    public void channelsThenLeavingWithoutPaying() throws Exception {
        OnlineTestSupport.startServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DkPlatform.getInstance().init(game, new DkPlatformSettings(DkPlatformSettings.GameCategory.ONLINE_Game, "1234", "key"));
        final boolean[] in = {false};
        RequestExecutor.getInstance().register(new RegisterCallback() {
            public void onSuccess(int code, Object data) {
                in[0] = true;
            }

            public void onFailure(int code, int errorCode, String msg) {
            }
        }, "payer" + (System.nanoTime() / 1000 % 1000000), "secret1", "", "");
        OnlineTestSupport.await(() -> in[0]);

        final Boolean[] started = {null};
        int code = DkPlatform.getInstance().dkUniPayForCoin(game, 10, "金币", "order-1", 6, "60金币",
                (isOrderStart, orderInfo) -> started[0] = isOrderStart);
        assertEquals(DkErrorCode.DK_CHARGE_SUCCESSIN, code);
        Intent intent = shadowOf(game).getNextStartedActivity();
        final DKPaymentCenterActivity screen = Robolectric.buildActivity(DKPaymentCenterActivity.class, intent).setup().get();
        final View progress = screen.findViewById(ResourceUtil.getViewId(screen, "dk_frame_layout_progress"));
        OnlineTestSupport.await(() -> progress.getVisibility() == View.GONE);
        TextView balance = screen.findViewById(ResourceUtil.getViewId(screen, "dk_tv_kubi_balance"));
        assertEquals("0 " + screen.getString(ResourceUtil.getStringId(screen, "dk_kubi")), balance.getText().toString());

        screen.findViewById(ResourceUtil.getViewId(screen, "dk_payment_iv_close")).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourceUtil.getViewId(screen, "dk_btn_dialog_back")).performClick();
        assertFalse(started[0]);
    }
}
