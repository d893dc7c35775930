package com.bridetra.platform.single.network;

import com.bridetra.platform.single.bdpass.QuickPlayResult;
import com.bridetra.platform.single.network.response.BindListResponse;
import com.bridetra.platform.single.network.response.BindPhoneResponse;
import com.bridetra.platform.single.network.response.CardCheckResponse;
import com.bridetra.platform.single.network.response.CardListResponse;
import com.bridetra.platform.single.network.response.DownloadItem;
import com.bridetra.platform.single.network.response.DrawHistoryResponse;
import com.bridetra.platform.single.network.response.DrawInitResponse;
import com.bridetra.platform.single.network.response.GameCardPayResult;
import com.bridetra.platform.single.network.response.PayResponse;
import com.bridetra.platform.single.network.response.RecommendResponse;
import com.bridetra.platform.single.network.response.UnbindResponse;
import com.bridetra.platform.single.network.response.UploadPayResult;
import com.bridetra.platform.single.network.response.ResponseData;

/**
 * The answer class of each request tag, which the listeners cast the answer to. A tag not listed
 * gets a plain ResponseData (result code and message).
 */
final class ResponseTypes {

    static ResponseData create(int tag) {
        switch (tag) {
            case 3:
                return new UploadPayResult();
            case 4:
            case 5:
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
            case 131:
            case 136:
            case 137:
            case 138:
            case 139:
                return new PayResponse();
            case 133:
                return new UnbindResponse();
            case 134:
                return new CardCheckResponse();
            case 135:
                return new BindListResponse();
            case 146:
                return new CardListResponse();
            case 150:
                return new QuickPlayResult();
            case 299:
            case 300:
                return new DownloadItem();
            default:
                return new ResponseData();
        }
    }
}
