package com.bridetra.platform.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The single SDK's facade (009's DKPlatform), as a game calls it. */
@RunWith(SdkTestRunner.class)
public class DKPlatformTest {
    private Activity game;
    private final List<String> answers = new ArrayList<String>();
    private final IDKSDKCallBack callback = answers::add;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper with the clock until the condition holds (or 15 s pass). */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private int code(int i) throws Exception {
        return new JSONObject(answers.get(i)).getInt("function_code");
    }

    private void init() throws Exception {
        DKPlatform.getInstance().init(game, true, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, callback);
        waitFor(() -> !answers.isEmpty() && PlatformApiImpl.getInstance().getGameInfo() != null);
    }

    /** init checks the manifest, shows the logo, queries the pay channels and answers 5001. */
    @Test
    public void initAnswers5001AndLoadsTheRecommendData() throws Exception {
        init();
        assertEquals(1, answers.size());
        assertEquals(5001, code(0));
        assertTrue(DKPlatform.getInstance().isLotteryDrawButtonEnabled(game));
    }

    /** pay opens the cashier; alipay (a billing stand-in) ends unpaid: 3011; bad user data: 3015. */
    @Test
    public void payRunsTheCashierToItsResult() throws Exception {
        init();
        answers.clear();
        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "0.1", "gold", "bad data!"),
                null, null, null, null, null, callback);
        assertEquals(3015, code(0));

        DKPlatform.getInstance().invokePayCenterActivity(game, new GamePropsInfo("1", "0.1", "gold", ""),
                null, null, null, null, null, callback);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DKContainerActivity.class.getName(), started.getComponent().getClassName());
        DKContainerActivity cashier = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
        cashier.findViewById(ResourceUtil.getId(cashier, "pay1")).performClick();
        waitFor(() -> answers.size() > 1);
        JSONObject result = new JSONObject(answers.get(1));
        assertEquals(3011, result.getInt("function_code"));
        assertEquals("alipay", result.getString("order_pay_channel"));
        assertTrue(cashier.isFinishing());
    }
}
