package com.bridetra.platform.single.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.MakeOrderResponse;
import com.bridetra.platform.single.net.response.PayParamsResponse;
import com.bridetra.platform.single.net.response.QuickpayResponse;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The WeChat pay (010) and quick pay (012) answers that HttpClient reads by their tags. */
@RunWith(SdkTestRunner.class)
public class PayAnswerTypesTest {

    @Test
    public void weixinParamsAndBoundCardsAreReadAsTheirAnswers() throws Exception {
        // The tag passed with each post decides which answer class comes back; each cast below
        // fails if HttpClient maps a tag to another type.
        PlatformServer.start();
        String order = "{\"tag\":3,\"orderid\":\"WX010\",\"price\":\"6.00\",\"paychannel\":\"tencentmm\"}";
        // The order is made first, under the same order id that the pay-parameter request names
        // next.
        MakeOrderResponse made = (MakeOrderResponse) send("https://pay.example/standalone/makeOrder", 3, order);
        assertEquals(1, made.getStatus());

        PayParamsResponse params = (PayParamsResponse) send("https://pay.example/standalone/citicTenctentPay", 170,
                "{\"tag\":170,\"orderid\":\"WX010\",\"price\":\"6.00\",\"paychannel\":\"tencentmm\"}");
        // The plug-in takes the answer's JSON as it came.
        assertEquals("WX010", new JSONObject(params.toString()).getString("orderid"));

        QuickpayResponse cards = (QuickpayResponse) send(
                "https://gamesdk.m.platform.example/standalone/getQuickpayBindinglist", 135, "{\"tag\":135}");
        assertTrue(cards.getBindingList().isEmpty());
    }

    private static BaseResponse send(String url, int tag, String body) throws Exception {
        // A one-slot array lets the anonymous callback hand back its answer. A failure is stored
        // as an AssertionError and rethrown on the test thread.
        final Object[] answer = new Object[1];
        HttpClient.getInstance().post(url, tag, body, new HttpCallback() {
            public void onSuccess(int requestType, BaseResponse response, int requestId) {
                answer[0] = response;
            }

            // onError leaves the slot empty, so the wait runs out and null comes back.
            public void onError(HttpError error, int requestId) {
            }

            public void onProgress(long current, long total, int requestId) {
            }

            public void onFailure(int requestType, int requestId, int code, String message) {
                answer[0] = new AssertionError(code + " " + message);
            }
        });
        // Waits at most 200 × 50 ms = 10 s, idling the main looper each turn so callbacks posted
        // there run. If nothing arrives, null is returned.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return (BaseResponse) answer[0];
    }
}
