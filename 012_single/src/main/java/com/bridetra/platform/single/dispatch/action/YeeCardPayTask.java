package com.bridetra.platform.single.dispatch.action;

import com.bridetra.platform.single.core.SdkContext;
import com.bridetra.platform.single.dispatch.PayEventType;
import com.bridetra.platform.single.dispatch.PayViewType;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.util.Logger;

public class YeeCardPayTask extends BaseTask implements HttpCallback {


    private int requestId;
    private String orderData;

    Logger logger = Logger.getLogger(getClass().getName());
    private PayViewType payType;
    private PayEventType eventType;

    @Override
    public void execute(Object... data) {
        payType = (PayViewType) data[0];
        eventType = (PayEventType) data[1];
        orderData = data[2].toString();
        requestId = (Integer) data[3];

        if (PayEventType.ET_UploadYeeCardPay == eventType) {

            HttpClient.getInstance().sendRequest("http://sdk.example/standalone/makeOrder",
                    3,
                    orderData,
                    this);
        }
        else if (PayEventType.ET_StartYeeCardPay == eventType) {

            HttpClient.getInstance().sendRequest("http://sdk.example/standalone/cardRecharge",
                    5,
                    orderData,
                    this);
        }

    }

    @Override
    public void onDownloadProgress(long current, long total, int status) {

    }

    @Override
    public void onError(int id, int firstCode, int errorCode, String message) {

        if (PayEventType.ET_UploadYeeCardPay == eventType) {
            SdkContext.getInstance().getController()
                    .onRequestError(PayEventType.ET_UploadYeeCardPay,
                            errorCode,
                            requestId);
        }
        else if (PayEventType.ET_StartYeeCardPay == eventType) {

            SdkContext.getInstance().getController()
                    .onRequestError(PayEventType.ET_EndYeeCardPay,
                            errorCode,
                            requestId);
        }
    }

    @Override
    public void onProgress(ResponseStatus status, int httpId) {

    }

    @Override
    public void onResponse(int id, BaseResponse response, int dataBegin) {
        if (PayEventType.ET_UploadYeeCardPay == eventType) {

            SdkContext.getInstance().getController().getContainerActivity()
                    .handlePayEvent(payType,
                            PayEventType.ET_UploadEndPay,
                            response,
                            requestId);
        }
        else if (PayEventType.ET_StartYeeCardPay == eventType) {

            SdkContext.getInstance().getController().getContainerActivity()
                    .handlePayEvent(payType,
                            PayEventType.ET_EndYeeCardPay,
                            response,
                            requestId);
        }

    }

}
