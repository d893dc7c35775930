package com.bridetra.platform.single.launch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.FastRegResult;
import com.bridetra.platform.single.bdpass.BaiduPassManager;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.db.ChannelDataStore;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.QueryInitCmFlagResult;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Pieces of the single SDK's start-up (009) that stand in the build on their own. */
@RunWith(SdkTestRunner.class)
public class StartUpPiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The account init answers the signed-in player; a login opens the account screen. */
    @Test
    public void accountCallsAnswerThePlayerOrOpenTheSignIn() throws Exception {
        BaiduPassManager.getInstance().initApplication(app);
        SapiAccountManager.getInstance().getAccountService().fastReg(new SapiCallback<FastRegResult>() {
            public void onStart() {
            }

            public void onFinish() {
            }
        });
        final String[] answer = new String[1];
        IDKSDKCallBack callback = new IDKSDKCallBack() {
            public void onResponse(String s) {
                answer[0] = s;
            }
        };
        BaiduPassManager.getInstance().init(app, callback);
        JSONObject json = new JSONObject(answer[0]);
        assertEquals(7000, json.getInt("function_code"));
        assertEquals(SapiAccountManager.getInstance().getSession().uid, json.getString("uid"));

        BaiduPassManager.getInstance().changeAccount(app, callback);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bridetra.platform.single.bdpass.DKAccountContainerActivity", opened.getComponent().getClassName());
        assertEquals(BaiduPassManager.accountTypeLogin, opened.getIntExtra(BaiduPassManager.accountTypeExtra, -1));
    }

    /** Unsupported third-party channels leave the cashier's list; the discounts are read with it. */
    @Test
    public void thirdPaySupportDropsUnsupportedChannels() {
        Map<String, Boolean> support = new LinkedHashMap<String, Boolean>();
        support.put("alipay", true);
        support.put("tencentmm", true);
        support.put("yeepay", false);
        ThirdPayDao dao = ThirdPayDao.getInstance(app);
        dao.saveThirdPaySupport(support, "[{\"amount\":\"10\"}]", "2", "0.95", "1.00");
        assertFalse(dao.getUnsupportedChannels().contains("yeepay"));
        assertTrue(dao.getUnsupportedChannels().contains("alipay"));
        assertEquals("0.95", dao.getAlipayDiscount());
        assertEquals("2", dao.getYeepayVersion());
        assertNotNull(dao.getYeepayInfo().amountMap.get("10"));
    }

    /** The pay channels keep the version the next channel request sends, and are read by operator. */
    @Test
    public void payChannelsAreKeptWithTheirVersion() {
        DKSingleSDKSettings.PHONE_MNC = "cm";
        ChannelDataStore.getInstance(app).saveChannels(Collections.singletonList(new PayChannel(
                "{\"operator\":\"cm\",\"channel_name\":\"llyd\",\"isvalid\":\"1\",\"amounts\":\"[{\\\"amount\\\":\\\"5\\\"}]\"}")), 7);
        assertEquals(7, PrefsStore.getInstance(app).getInt("paychannel_configuration_version"));
        assertEquals("llyd", ChannelDataStore.getInstance(app).getChannels("5").get(0).getChannelName());
        DKSingleSDKSettings.PHONE_MNC = "cu";
        assertTrue(ChannelDataStore.getInstance(app).getChannels("5").isEmpty());
    }

    /** The start-up's operator query (144) reads China Mobile's SDK support from the server. */
    @Test
    public void operatorSupportQueryReadsTheAnswer() throws Exception {
        PlatformServer.start();
        final BaseResponse[] answer = new BaseResponse[1];
        HttpClient2.getInstance().post("https://sdk.example/standalone/queryGbAndMmSupport", 144,
                "{\"params\":[\"\",\"cm\"]}", new HttpCallback() {
                    public void onSuccess(int tag, BaseResponse response, int id) {
                        answer[0] = response;
                    }

                    public void onError(HttpError error, int id) {
                    }

                    public void onProgress(long current, long total, int id) {
                    }

                    public void onFailure(int tag, int id, int code, String message) {
                        throw new AssertionError(message);
                    }
                });
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        QueryInitCmFlagResult result = (QueryInitCmFlagResult) answer[0];
        assertEquals(0, result.getResultCode());
        assertEquals(1, result.getMmSupport());
        assertEquals(100, result.getGbDayMax());
    }
}
