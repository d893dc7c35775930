/*
 * Builds a pay-center request that sends an access token, a pay ID and a bind ID, and treats any
 * response as handled without producing a result. Callers get it through create, which sets the
 * request code and type and stores the three inputs that buildParams reads later.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoRequest extends BaseRequest<Void> {

    private ChannelItem<?> payOrder;

    private String accessToken;
    private BoundCard bindInfo;
    
    private BindInfoRequest(Context context) {
        super(context, SdkConstants.payCenterUrl, AccountCache.getInstance());
    }

    public static BindInfoRequest create(Context context, ChannelItem<?> payOrder,
            BoundCard bindInfo, String accessToken) {
        BindInfoRequest request = new BindInfoRequest(context);
        request.setRequestCode((short) 364);
        request.setRequestType(2);

        request.payOrder = payOrder;
        request.accessToken = accessToken;
        request.bindInfo = bindInfo;
        return request;
    }

    @Override
    protected boolean parseResponse(AccountCache ac, int errorCode,
            Pair<String, Void> error, JSONObject json) {
        return true;
    }

    /**
     * payOrder and bindInfo are dereferenced here, so create must have received non-null values
     * for both.
     */
    @Override
    protected JSONObject buildParams(AccountCache ac) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);
        json.put("PayID", payOrder.getPayId());
        json.put("BindId", bindInfo.getBindId());
        return json;
    }

    /**
     * Falls back to the base class URL only when payCenterUrl is null or empty.
     */
    @Override
    protected String getUrl() {
        return !TextUtils.isEmpty(SdkConstants.payCenterUrl) ? SdkConstants.payCenterUrl : super
                .getUrl();
    }


}
