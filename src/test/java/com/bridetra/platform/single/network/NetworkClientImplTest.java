package com.bridetra.platform.single.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.CrossRecommendResult;
import com.bridetra.stub.server.PlatformServer;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A request goes out as its type's body and comes back parsed by that type, or as an error. */
@RunWith(SdkTestRunner.class)
public class NetworkClientImplTest {

    /**
     * Slot 0 holds the request type heard back, slot 1 the parsed result and slot 2 the error
     * code. Only slot 0 is cleared per send, so a test reads slot 1 or 2 by which callback it
     * expects.
     */
    private final Object[] heard = new Object[3];

    private void send(String url, int type, String body) throws Exception {
        heard[0] = null;
        NetworkServiceHolder.getNetworkClient().sendRequest(url, type, body, new DownloadListenerAdapter() {
            @Override
            public void onTaskResult(int requestType, BaseResult result, int requestId) {
                heard[0] = requestType;
                heard[1] = result;
            }

            @Override
            public void onError(int requestType, int status, int errorCode, String msg) {
                heard[0] = requestType;
                heard[2] = errorCode;
            }
        });
        // Waits up to 100 × 50 ms = 5 s, idling the main looper so the listener gets to run.
        for (int i = 0; i < 100 && heard[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPageOfRecommendedGamesIsParsedByItsType() throws Exception {
        PlatformServer.start();
        send("http://gamesdk.example/standalone/getGameRecommendHotorBest", 46,
                RequestBuilder.getInstance().buildRequestData(new int[] {1, 1, 3}));
        assertEquals(46, heard[0]);
        CrossRecommendResult result = (CrossRecommendResult) heard[1];
        assertEquals(0, result.getErrorCode());
        assertEquals(1, result.getData().getSuspendShowType());
        assertEquals(3, result.getData().getCommonGamesList().size());
    }

    @Test
    public void aRequestTheServerDoesNotKnowIsANetworkError() throws Exception {
        PlatformServer.start();
        // An unknown path still reports type 46 back, but through onError with code 1001 and no
        // result.
        send("http://gamesdk.example/standalone/noSuchRequest", 46, "{}");
        assertEquals(46, heard[0]);
        assertEquals(1001, heard[2]);
    }
}
