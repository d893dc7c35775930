/*
 * Requests the SMS number and message text for an access token (command 12, type 2) and turns a
 * zero return code into an SmsMessage. A missing number or content puts an error text in
 * response.first and returns false. A nonzero code returns true with only the base parsing
 * applied, so response.second is not set here.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信号码和短信内容的请求
 */
public class SmsRequest extends BaseRequest<SmsMessage> {

    /**
     * Command number sent with every SMS request.
     */
    private static final short REQUEST_CODE_SMS = 12;
    
    private String accessToken;

    private SmsRequest(Context context, String url, AccountCache accountCache) {
        super(context, url, accountCache);
    }

    public static SmsRequest create(Context context, String accessToken) {
        SmsRequest request = new SmsRequest(context, SdkConstants.activeApiUrl,
                AccountCache.getInstance());
        request.setRequestType(2);
        request.setRequestCode(REQUEST_CODE_SMS);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject buildParams(AccountCache info) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", accessToken);
        return params;
    }

    @Override
    protected boolean parseResponse(AccountCache accountCache, int returnCode,
                                   Pair<String, SmsMessage> response, JSONObject contentObject) {
        // The base parsing runs for every code, and its return value is ignored.
        super.parseResponse(accountCache, returnCode, response, contentObject);
        // Only code 0 is parsed. For example, a response with SMSNumber set but SMSContent empty
        // fails the second check and yields no SmsMessage.
        if (returnCode == 0) {
            final String phone = JsonUtil.getString(contentObject, "SMSNumber");
            if (TextUtils.isEmpty(phone)) {
                // 短信号码不能为空
                response.first = missingFieldError("SMSNumber");
                return false;
            }
            
            final String content = JsonUtil.getString(contentObject, "SMSContent");
            if (TextUtils.isEmpty(content)) {
                // 短信内容不能为空
                response.first = missingFieldError("SMSContent");
                return false;
            }
            SmsMessage smsData = new SmsMessage();
            smsData.setPhoneNo(phone);
            smsData.setContent(content);
            // On success, first holds the literal ok and second holds the message.
            response.first = "ok";
            response.second = smsData;
        }
        return true;
    }
    
    @Override
    protected String getUrl() {
        // A non-empty activeApiUrl wins. A null or empty one falls back to the base class URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getUrl();
    }
}
