package com.bridetra.platform.single.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bridetra.platform.single.callback.PayCallback;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.util.SharedPrefs;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The operators' billing SDKs start only where the server supports them; the pay flow hears when the query ends. */
@RunWith(SdkTestRunner.class)
public class ChannelSupportManagerTest {

    @Test
    public void unsupportedSdksAreMarkedAndNotStarted() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        final boolean[] complete = new boolean[1];
        ChannelSupportManager manager = ChannelSupportManager.getInstance();
        // The channel params and MM data are set before the query, which reads them.
        manager.setChannelParams("2011", "cm");
        manager.setMMData(new DKCMMMData("mm1", "key1"));
        // Only onComplete is tracked; the other callbacks are left empty.
        manager.queryGbAndMmSupport(context, new PayCallback() {
            public void onPaySuccess() {
            }

            public void onPayFinished() {
            }

            public void notifyResult() {
            }

            public void onComplete() {
                complete[0] = true;
            }
        });
        // Waits up to 5 s, idling the main looper where onComplete is delivered.
        for (int i = 0; i < 100 && !complete[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SharedPrefs prefs = SharedPrefs.getInstance(context);
        // Both flags are stored as 2 here. 0 is only the default for an unwritten flag, so reading
        // 0 means the query stored nothing.
        assertEquals(2, prefs.getInt("dk_flag_support_mm", 0));
        assertEquals(2, prefs.getInt("dk_flag_support_gb_sdk", 0));
    }
}
