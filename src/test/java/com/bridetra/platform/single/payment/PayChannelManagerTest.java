package com.bridetra.platform.single.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bridetra.platform.single.channel.ChannelAmountStore;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The pay channels of the phone's operator are stored with their amounts, to be found by amount. */
@RunWith(SdkTestRunner.class)
public class PayChannelManagerTest {

    @Test
    public void theOperatorsChannelsAreFoundByAmount() throws Exception {
        PlatformServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.getConfig().setContext(context);
        // The operator is set before initialize, so only that operator's channels are stored.
        DKSingleSDKSettings.PHONE_MNC = "cu";
        PayChannelManager.getInstance().initialize(context);
        List<ChannelInfo> channels = null;
        // Polls the store, not a callback, for up to 5 s. An empty list keeps the wait going,
        // since storing may not have finished.
        for (int i = 0; i < 100 && (channels == null || channels.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            channels = ChannelAmountStore.getInstance(context).findChannelsByKey("5");
        }
        assertEquals(1, channels.size());
        assertEquals("cu_sfdx", channels.get(0).channel);
        // An amount with no channel gives an empty list, not null.
        assertEquals(0, ChannelAmountStore.getInstance(context).findChannelsByKey("7").size());
    }
}
