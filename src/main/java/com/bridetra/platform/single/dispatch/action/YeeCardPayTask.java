/*
 * Sends a card-payment request over HTTP and passes the reply back to the SDK controller or its
 * container activity. execute unpacks its argument array into fields and picks the request by
 * event type. The HTTP callbacks read those same fields to choose which event to report, so
 * execute must run before any callback arrives.
 */
package com.bridetra.platform.single.dispatch.action;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.pay.wostore.PayTask;
import com.bridetra.platform.single.util.Logger;

public class YeeCardPayTask extends PayTask implements HttpCallback {


    private int requestId;
    private String orderData;

    Logger logger = Logger.getLogger(getClass().getName());
    private ViewType payType;
    private EventType eventType;

    @Override
    public void execute(Object... data) {
        // data needs at least four elements: a ViewType, an EventType, an object whose toString is
        // the request body, and an Integer. A wrong type throws ClassCastException, and a null
        // fourth element fails on unboxing.
        payType = (ViewType) data[0];
        eventType = (EventType) data[1];
        orderData = data[2].toString();
        requestId = (Integer) data[3];

        // Any other event type sends no request, so no callback follows.
        if (EventType.ET_UploadYeeCardPay == eventType) {

            HttpClient.getInstance().sendRequest("http://sdk.example/standalone/makeOrder",
                    3,
                    orderData,
                    this);
        }
        else if (EventType.ET_StartYeeCardPay == eventType) {

            HttpClient.getInstance().sendRequest("http://sdk.example/standalone/cardRecharge",
                    5,
                    orderData,
                    this);
        }

    }

    @Override
    public void onProgress(long current, long total, int status) {

    }

    @Override
    public void onFailure(int id, int firstCode, int errorCode, String message) {

        // Only the stored requestId is reported, and the callback's id and firstCode are ignored.
        // A failed start is reported as ET_EndYeeCardPay, the same event a successful start
        // produces.
        if (EventType.ET_UploadYeeCardPay == eventType) {
            SdkManager.getInstance().getController()
                    .onError(EventType.ET_UploadYeeCardPay,
                            errorCode,
                            requestId);
        }
        else if (EventType.ET_StartYeeCardPay == eventType) {

            SdkManager.getInstance().getController()
                    .onError(EventType.ET_EndYeeCardPay,
                            errorCode,
                            requestId);
        }
    }

    @Override
    public void onError(HttpError status, int httpId) {

    }

    @Override
    public void onSuccess(int id, BaseResponse response, int dataBegin) {
        // An upload that succeeds is reported as ET_UploadEndPay, and the whole response is passed
        // on unchanged.
        if (EventType.ET_UploadYeeCardPay == eventType) {

            SdkManager.getInstance().getController().getContainerActivity()
                    .onUICommand(payType,
                            EventType.ET_UploadEndPay,
                            response,
                            requestId);
        }
        else if (EventType.ET_StartYeeCardPay == eventType) {

            SdkManager.getInstance().getController().getContainerActivity()
                    .onUICommand(payType,
                            EventType.ET_EndYeeCardPay,
                            response,
                            requestId);
        }

    }

}
