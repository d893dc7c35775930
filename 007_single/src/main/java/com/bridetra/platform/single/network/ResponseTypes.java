package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.response.BindPhoneResponse;
import com.bridetra.platform.single.network.response.DrawHistoryResponse;
import com.bridetra.platform.single.network.response.DrawInitResponse;
import com.bridetra.platform.single.network.response.GameCardPayResult;
import com.bridetra.platform.single.network.response.RecommendResponse;
import com.bridetra.platform.single.network.response.ResponseData;

/**
 * The answer class of each request tag, which the listeners cast the answer to. A tag not listed
 * gets a plain ResponseData (result code and message).
 */
final class ResponseTypes {

    static ResponseData create(int tag) {
        switch (tag) {
            case 4:
                return new GameCardPayResult();
            case 46:
            case 54:
                return new RecommendResponse();
            case 48:
                return new BindPhoneResponse();
            case 51:
            case 52:
                return new DrawInitResponse();
            case 53:
                return new DrawHistoryResponse();
            default:
                return new ResponseData();
        }
    }
}
