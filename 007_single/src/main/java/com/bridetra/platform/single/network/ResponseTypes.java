package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.response.GameCardPayResult;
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
            default:
                return new ResponseData();
        }
    }
}
