/*
 * Sends a card-payment request for one of two event types and relays the server's answer back into
 * the SDK. start stores its arguments in fields and posts the body to a makeOrder or cardRecharge
 * endpoint. The HttpCallback methods later read those fields to decide where the result goes.
 * Success is passed to the container's onUICommand and failure to the connector's onError, each
 * carrying the tag given to start.
 */
package com.bridetra.platform.single.payment;

import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.util.Logger;

public class YeeCardPayTask extends BasePayTask implements HttpCallback {
    Logger logger = Logger.forTag(this.getClass().getName());

    /**
     * Set by start and read by the callbacks, so start must run before any response arrives.
     */
    private ViewType yeeCardOrder;
    private EventType eventType;
    private String reqBodyJson;
    private int tag;

    @Override
    public void start(Object... obj) {
        // Arguments are positional: view type, event type, request body (any object, via toString)
        // and an Integer tag. Fewer than four throws ArrayIndexOutOfBoundsException, and a wrong
        // type throws ClassCastException.
        this.yeeCardOrder = (ViewType) obj[0];
        this.eventType = (EventType) obj[1];
        this.reqBodyJson = obj[2].toString();
        this.tag = (Integer) obj[3];

        // Any other event type posts nothing, so no callback follows.
        if (EventType.ET_UploadYeeCardPay == eventType) {
            HttpClient2.getInstance().post("http://api.payment.example/standalone/makeOrder", 3,
                    reqBodyJson, this);
        } else if (EventType.ET_StartYeeCardPay == eventType) {
            HttpClient2.getInstance().post("http://api.payment.example/standalone/cardRecharge", 5,
                    reqBodyJson, this);
        }
    }

    @Override
    public void onSuccess(int returnCode, BaseResponse result, int tag) {
        // Upload maps to ET_UploadEndPay and Start to ET_EndYeeCardPay. The tag forwarded is the
        // one stored by start, not the callback's tag argument.
        if (EventType.ET_UploadYeeCardPay == eventType) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .getContainer()
                    .onUICommand(yeeCardOrder, EventType.ET_UploadEndPay,
                            result, this.tag);
        } else if (EventType.ET_StartYeeCardPay == eventType) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .getContainer()
                    .onUICommand(yeeCardOrder, EventType.ET_EndYeeCardPay,
                            result, this.tag);
        }
    }

    @Override
    public void onError(HttpError error, int tag) {
    }

    @Override
    public void onProgress(long total, long current, int tag) {

    }

    @Override
    public void onFailure(int requestId, int errorType, int datatype,
            String message) {
        // On failure the upload reports under its own event type, while the recharge reports as
        // ET_EndYeeCardPay, with the datatype from the HTTP layer.
        if (EventType.ET_UploadYeeCardPay == eventType) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .onError(EventType.ET_UploadYeeCardPay, datatype,
                            tag);
        } else if (EventType.ET_StartYeeCardPay == eventType) {
            SdkInitManager
                    .getInstance()
                    .getConnector()
                    .onError(EventType.ET_EndYeeCardPay, datatype, tag);
        }
    }
}
