package com.bridetra.platform.single.server;

import static com.bridetra.platform.single.ui.DKPayCenterActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.callback.DKQueryOrderStatusCallBack;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.suspend.DKSuspensionService;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single003Routes;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The init tasks: an order's state as the game asks for it. */
@RunWith(SdkTestRunner.class)
public class ServerTasksTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before each test so that the SDK's requests get the stub's answers.
        PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        // The platform needs the application context before it can make any query.
        DKPlatform.getInstance().setApplicationContext(app);
    }

    private List<Object> query(String orderId) throws Exception {
        final List<Object> answers = new ArrayList<Object>();
        // The answer comes back on a callback, so each answer is collected in the list.
        DKPlatform.getInstance().queryDKOrderStatus(app, orderId, DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY,
                new DKQueryOrderStatusCallBack() {
                    public void getDKOrderStatusSuccess(DKOrderStatus status) {
                        answers.add(status);
                    }

                    public void getDKOrderStatusFail() {
                        answers.add("fail");
                    }
                });
        // The request runs in the background, so this waits until either callback has added an
        // answer.
        idleUntil(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void paidOrderIsReportedPaidAndAnUnknownOneFails() throws Exception {
        // Stub status 3 is a paid order and maps to DK_ORDER_STATUS_SUCCESS.
        Single003Routes.setOrderStatus("o-paid-1", 3);
        assertEquals(DKOrderStatus.DK_ORDER_STATUS_SUCCESS, query("o-paid-1").get(0));
        // An order id the stub does not know gives the fail callback, not a status.
        assertTrue(query("o-none").contains("fail"));
    }

    @Test
    public void recommendedGamesStartTheFloatingWindow() throws Exception {
        GameRecommendManager.getInstance().init(app);
        // The recommendation data exists only after the server's answer, so the started service is
        // read after this wait.
        idleUntil(() -> DKPlatformController.getInstance().getRecommendData() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DKSuspensionService.class.getName(), started.getComponent().getClassName());
        CrossRecommendData data = (CrossRecommendData) started.getSerializableExtra("corss_recomend_data");
        // The stub's recommendation answer holds two games.
        assertEquals(2, data.getGames().size());
    }
}
