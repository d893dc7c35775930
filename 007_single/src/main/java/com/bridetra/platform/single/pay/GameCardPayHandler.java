package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.core.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.util.Logger;

/**
 * Sends game-card order and recharge requests, then turns the network reply into the matching
 * follow-up pay event.
 */
public class GameCardPayHandler extends PayBaseHandler implements ResponseListener{

    Logger logger = Logger.getLogger(this.getClass().getName());
    private String requestBody;
    private ViewType viewType;
    private EventType eventType;
    private int requestId;
    
    /**
     * Download state and progress are not used for these requests.
     */
    @Override
    public void onStatus(ResponseListener.DownloadState arg0, int arg1) {

    }

    @Override
    public void onProgress(long arg0, long arg1, int arg2) {
    }

    /**
     * Upload maps to ET_UploadGameCardPayEnd and start maps to ET_EndGameCardPay, reusing the
     * request id so the caller can match the reply. Because eventType is one field, a second start
     * before a reply arrives redirects the first reply.
     */
    @Override
    public void onSuccess2(int tag, ResponseData resp, int what) {

        if (EventType.ET_UploadGameCardPay  == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().getActivity().dispatchPayEvent(viewType, EventType.ET_UploadGameCardPayEnd, resp,
                    requestId);
        } else if (EventType.ET_StartGameCardPay == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().getActivity().dispatchPayEvent(viewType, EventType.ET_EndGameCardPay, resp,
                    requestId);
        }
    }

    @Override
    public void onFailure2(int tag, int status, int errorCode, String errorMsg) {

        // Failure of an upload is posted under the upload event itself, while a start failure is
        // posted under ET_EndGameCardPay.
        if (EventType.ET_UploadGameCardPay  == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().postEventError(EventType.ET_UploadGameCardPay, errorCode,
                    requestId);
        } else if (EventType.ET_StartGameCardPay == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().postEventError(EventType.ET_EndGameCardPay, errorCode,
                    requestId);
        }

    }

    /**
     * Expects args as view type, event type, request body and Integer request id. Fewer args or
     * other types throw, and a null body throws on toString.
     */
    @Override
    public void start(Object... args) {
        viewType = (ViewType) args[0];
        eventType = (EventType) args[1];
        requestBody = args[2].toString();
        requestId =(Integer) args[3];
        // Any other event type stores the fields but sends no request.
        if (EventType.ET_UploadGameCardPay == eventType) {
            NetworkManager.getRequestSender().sendRequest(
                    "https://gamesdk.m.pay-server.example/standalone/makeOrder", 3, requestBody,
                    GameCardPayHandler.this);

        } else if (EventType.ET_StartGameCardPay == eventType) {
            
            NetworkManager.getRequestSender().sendRequest(
                    "https://gamesdk.m.pay-server.example/standalone/cardRecharge", 5, requestBody,
                    GameCardPayHandler.this);
        }
    }

}
