package com.bridetra.platform.single.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

/** The lottery: the facade opens the draw screen, which shows the server's prizes and draws one. */
@RunWith(SdkTestRunner.class)
public class LotteryTest {

    static void runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static String texts(View view) {
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return all.toString();
        }
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "";
    }

    @Test
    public void theFacadeOpensTheDrawAndAPrizeIsWon() throws Exception {
        PlatformServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DKPlatform platform = DKPlatform.getInstance();
        platform.init(game, false, DKPlatformSettings.SdkMode.SDK_DKACCOUNT_UI, null, null, null, answer -> { });
        runUntil(() -> platform.isLotteryDrawButtonEnabled(game));
        platform.invokeLotteryDrawView(game, answer -> { });
        Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(DKLotteryDrawActivity.class.getName(), opened.getComponent().getClassName());

        DKLotteryDrawActivity draw = Robolectric.buildActivity(DKLotteryDrawActivity.class, opened).setup().get();
        Button start = (Button) draw.findViewById(ResourceUtil.getViewId(draw, "dk_draw_startdraw_btn"));
        runUntil(() -> start.isShown());
        assertTrue(start.isShown());
        start.performClick();
        // the server's first draw wins the game gift, whose claimed code the screen shows
        View root = draw.getWindow().getDecorView();
        runUntil(() -> texts(root).contains("GIFT-1"));
        assertTrue(texts(root), texts(root).contains("GIFT-1"));
    }
}
