package com.bridetra.platform.single.pay;

import com.bridetra.platform.single.core.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.util.Logger;

public class YeeCardPayTask extends PayBaseHandler implements ResponseListener {

    private ViewType payType;
    private EventType eventType;
    Logger logger = Logger.getLogger(this.getClass().getName());
    private String orderNo;
    private int requestId;


    /**
     * 初始化并发起请求
     *
     * @param args
     */
    @Override
    public void start(Object... args) {
        this.payType = (ViewType) args[0];
        this.eventType = (EventType) args[1];
        this.orderNo = args[2].toString();
        this.requestId = (Integer) args[3];
        if (EventType.ET_UploadYeeCardPay == eventType) {
            NetworkManager.getRequestSender()
                    .sendRequest(
                            "http://gamesdk.example/standalone/makeOrder",
                            3,
                            orderNo, this);
        } else if (EventType.ET_StartYeeCardPay == eventType) {
            NetworkManager.getRequestSender().sendRequest(
                    "http://gamesdk.example/standalone/cardRecharge",
                    5, orderNo,
                    this);
        }
    }

    @Override
    public void onSuccess2(int operation, ResponseData responseData, int statusCode) {
        if (EventType.ET_UploadYeeCardPay == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().getContext().handleResult(payType, EventType.ET_UploadEndPay, responseData, requestId);
        } else if (EventType.ET_StartYeeCardPay == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().getContext().handleResult(payType, EventType.ET_EndYeeCardPay, responseData, requestId);
        }
    }

    @Override
    public void onStatus(DownloadState state, int operation) {

    }

    @Override
    public void onProgress(long bytesWritten, long totalSize, int byteLenth) {

    }

    @Override
    public void onFailure2(int operation, int subActionToken, int errorCode, String response) {
        if (EventType.ET_UploadYeeCardPay == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().handleError(EventType.ET_UploadYeeCardPay, errorCode, requestId);
        } else if (EventType.ET_StartYeeCardPay == eventType) {
            SdkInitManager.getInstance().getStartupStatistics().handleError(EventType.ET_EndYeeCardPay, errorCode, requestId);
        }
    }

}
