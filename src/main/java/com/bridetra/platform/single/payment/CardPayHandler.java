/*
 * Sends one card-payment request and reports its outcome to the pay UI. start unpacks four
 * positional parameters, picks one of two fixed URLs by event type and registers itself as the
 * HTTP callback. onSuccess and onFailure then read the stored payType, cardCommand and requestId
 * to send an end event to the pay container or an error to the connector. Each start overwrites
 * these fields, so callbacks always use the values from the most recent start.
 */
package com.bridetra.platform.single.payment;

import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.util.Logger;

public class CardPayHandler extends BasePayTask implements HttpCallback {
    Logger logger = Logger.getLogger(getClass().getName());
    private ViewType payType;
    private EventType cardCommand;
    private String requestBody;
    private int requestId;

    @Override
    public void onSuccess(int status, BaseResponse data, int reqId) {
        // An upload response is reported as ET_UploadGameCardPayEnd, and a start response as
        // ET_EndGameCardPay.
        if (EventType.ET_UploadGameCardPay == cardCommand) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .getPayContainer()
                    .onUICommand(payType, EventType.ET_UploadGameCardPayEnd, data,
                            requestId);
        } else if (EventType.ET_StartGameCardPay == cardCommand) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .getPayContainer()
                    .onUICommand(payType, EventType.ET_EndGameCardPay, data,
                            requestId);
        }
    }

    @Override
    public void onError(HttpError error, int id) {
    }

    @Override
    public void onProgress(long total, long current, int id) {
    }

    @Override
    public void start(Object... params) {
        // params must be, in order, the view type, event type, request body (any object, turned
        // into text with toString) and an Integer request id; fewer elements or other types throw
        // here.
        payType = (ViewType) params[0];
        cardCommand = (EventType) params[1];
        requestBody = params[2].toString();
        requestId = (Integer) params[3];
        // Only the two card commands send a request; any other event type sends nothing, so no
        // callback follows.
        if (EventType.ET_UploadGameCardPay == cardCommand) {
            HttpClient2.getInstance().request("http://gamesdk.vendor.example/standalone/makeOrder",
                    3, requestBody, this);
        } else if (EventType.ET_StartGameCardPay == cardCommand) {
            HttpClient2.getInstance().request("http://gamesdk.vendor.example/standalone/cardRecharge",
                    5, requestBody, this);
        }
    }

    @Override
    public void onFailure(int requestType, int status, int errorCode, String message) {
        // Upload failures keep ET_UploadGameCardPay, while start failures are reported as
        // ET_EndGameCardPay, each with the server's errorCode and the stored requestId.
        if (EventType.ET_UploadGameCardPay == cardCommand) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .onError(EventType.ET_UploadGameCardPay, errorCode,
                            requestId);
        } else if (EventType.ET_StartGameCardPay == cardCommand) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .onError(EventType.ET_EndGameCardPay, errorCode,
                            requestId);
        }
    }
}
