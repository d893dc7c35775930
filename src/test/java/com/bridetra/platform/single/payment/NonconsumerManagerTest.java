package com.bridetra.platform.single.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bridetra.platform.single.channel.PaymentDatabase;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single008Routes;
import com.bridetra.test.SdkTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The owned (non-consumable) items reach the game with code 2011 once a day, and are stored. */
@RunWith(SdkTestRunner.class)
public class NonconsumerManagerTest {

    private final String[] answer = new String[1];

    private void query(Context context, int tries) throws Exception {
        answer[0] = null;
        // setCallback returns the manager, so initialize runs on that same instance.
        NonconsumerManager.getInstance().setCallback(r -> answer[0] = r).initialize(context);
        for (int i = 0; i < tries && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void ownedItemsComeWithCode2011OnceADay() throws Exception {
        PlatformServer.start();
        DKSingleSDKSettings.SDK_APPID = "2011";
        // The stub server owns "sword" for app id 2011, the same id set as SDK_APPID above.
        Single008Routes.own("2011", "sword");
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getConfig().setContext(context);

        query(context, 100);
        JSONObject json = new JSONObject(answer[0]);
        assertEquals(2011, json.getInt("state_code"));
        assertEquals("sword", json.getJSONArray("data").getString(0));
        // The owned item is also stored as a successful order under its name.
        assertNotNull(PaymentDatabase.getInstance(context).getSuccessOrder("sword"));

        // A second query the same day must stay silent. One second (20 × 50 ms) is enough to see
        // that.
        query(context, 20);
        assertNull(answer[0]);
    }
}
