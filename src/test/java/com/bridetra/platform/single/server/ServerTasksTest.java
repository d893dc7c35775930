package com.bridetra.platform.single.server;

import static com.bridetra.platform.single.ui.DKPayCenterActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.callback.DKCompetitionInitCallBack;
import com.bridetra.platform.single.callback.DKQueryOrderStatusCallBack;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.suspend.DKSuspensionService;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.stub.server.Single003Routes;
import com.bridetra.test.SdkTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The init tasks: the platform's SMS numbers, and an order's state as the game asks for it. */
@RunWith(SdkTestRunner.class)
public class ServerTasksTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        DKPlatform.getInstance().setApplicationContext(app);
    }

    @Test
    public void clientActivationKeepsThePlatformSmsNumbers() throws Exception {
        ClientActiveManager.getInstance().init(app);
        final PreferenceStore prefs = PreferenceStore.getInstance(app);
        idleUntil(() -> !"".equals(prefs.getString("file_str_sms_send_strategy")));
        assertEquals("10658000", prefs.getString("file_str_yidong_num"));
        assertEquals("0", prefs.getString("file_str_sms_send_strategy"));
    }

    private List<Object> query(String orderId) throws Exception {
        final List<Object> answers = new ArrayList<Object>();
        OrderQueryManager.getInstance().configure(orderId, DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY,
                new DKQueryOrderStatusCallBack() {
                    public void getDKOrderStatusSuccess(DKOrderStatus status) {
                        answers.add(status);
                    }

                    public void getDKOrderStatusFail() {
                        answers.add("fail");
                    }
                });
        OrderQueryManager.getInstance().init(app);
        idleUntil(() -> !answers.isEmpty());
        return answers;
    }

    @Test
    public void paidOrderIsReportedPaidAndAnUnknownOneFails() throws Exception {
        Single003Routes.setOrderStatus("o-paid-1", 3);
        assertEquals(DKOrderStatus.DK_ORDER_STATUS_SUCCESS, query("o-paid-1").get(0));
        assertTrue(query("o-none").contains("fail"));
    }

    @Test
    public void signedInAccountLoadsTheCompetition() throws Exception {
        String userId = "c" + System.nanoTime();
        Single003Routes.addAccount(userId, "champ", "pass123", "s-" + userId);
        UserInfo user = new UserInfo();
        user.setUserId(userId);
        user.setSessionId("s-" + userId);
        user.setUserState(2);
        user.setLoginMarkTime(new java.util.Date(System.currentTimeMillis() + 60000));
        UserDaoManager.getDao().saveUser(user);
        final List<DKCompetitionItem> loaded = new ArrayList<DKCompetitionItem>();
        AccountInitManager.getInstance().setCallbacks(new DKCompetitionInitCallBack() {
            public void onLoadCompetitionDataSuccess(DKCompetitionItem item) {
                loaded.add(item);
            }

            public void onLoadCompetitionUnavailable() {
            }

            public void onLoadCompetitionDataFailure() {
            }
        }, null);
        AccountInitManager.getInstance().init(app);
        idleUntil(() -> !loaded.isEmpty());
        assertEquals("3001", loaded.get(0).getCompetitionID());
        assertEquals(1, PreferenceStore.getInstance(app).getInteger("flagLoadDKCompetitionSuccess").intValue());
    }

    @Test
    public void recommendedGamesStartTheFloatingWindow() throws Exception {
        GameRecommendManager.getInstance().init(app);
        idleUntil(() -> DKPlatformController.getInstance().getRecommendData() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DKSuspensionService.class.getName(), started.getComponent().getClassName());
        CrossRecommendData data = (CrossRecommendData) started.getSerializableExtra("corss_recomend_data");
        assertEquals(2, data.getGames().size());
    }
}
