package com.bridetra.platform.single.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.ui.DKLotteryDrawActivity;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The lottery: the facade opens the draw screen, which shows the server's prizes and draws one. */
@RunWith(SdkTestRunner.class)
public class LotteryTest {

    public static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return all.toString();
        }
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "";
    }

    /** Opens the draw screen that the facade started and draws once; returns the texts then shown. */
    private DKLotteryDrawActivity screen;

    private String draw(Activity game) throws Exception {
        DKPlatform.getInstance().invokeLotteryDrawView(game, answer -> { });
        Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(DKLotteryDrawActivity.class.getName(), opened.getComponent().getClassName());
        DKLotteryDrawActivity draw = screen = Robolectric.buildActivity(DKLotteryDrawActivity.class, opened).setup().get();
        Button start = (Button) draw.findViewById(ResourceUtil.getViewId(draw, "dk_draw_startdraw_btn"));
        View root = draw.getWindow().getDecorView();
        runUntil(() -> start.isShown() || texts(root).contains("抽奖详情"));
        if (start.isShown()) {
            start.performClick();
            runUntil(() -> texts(root).contains("抽奖详情"));
        }
        return texts(root);
    }

    /** Three draws a day: a prize (its code shown), no prize, a prize; then no chance is left, and the record counts the prizes. */
    @Test
    public void theFacadeOpensTheDrawUntilTheDaysDrawsAreUsed() throws Exception {
        PlatformServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DKPlatform platform = DKPlatform.getInstance();
        platform.init(game, false, DKPlatformSettings.SdkMode.SDK_DKACCOUNT_UI, null, null, null, answer -> { });
        runUntil(() -> platform.isLotteryDrawButtonEnabled(game));

        String won = draw(game);
        assertTrue(won, won.contains("游戏礼包") && won.contains("GIFT-1"));
        // the spin over, back leaves the draw screen
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        String missed = draw(game);
        assertTrue(missed, missed.contains("剩余抽奖次数:1"));
        String gold = draw(game);
        assertTrue(gold, gold.contains("金币100") && gold.contains("GOLD-5"));
        String none = draw(game);
        assertTrue(none, none.contains("木有抽奖机会了"));
        // the record of the day counts the two prizes won
        screen.findViewById(ResourceUtil.getViewId(screen, "dk_draw_historyrecord_btn")).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String record = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(record, record.contains("共2条记录"));
    }
}
