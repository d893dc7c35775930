/*
 * Fetches the SMS channel numbers and send strategy from the server and caches them in
 * preferences. init sets the preferences and sends request action 100 with this object as
 * callback; onSuccess and onFailure then write the same five keys. A zero result code stores the
 * server's values. A non-zero code or a failed request stores the AppConfig defaults, but only
 * while no strategy has been saved, so a cached server configuration survives later failures.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.ChannelListResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/*
 * 客户机上报管理器
 */
public class ClientActiveManager implements HttpCallback, Initializable {

    /**
     * A single shared instance; the context and prefs from the last init call are used by all
     * callbacks.
     */
    private static ClientActiveManager instance = null;
    private Context context = null;
    private PreferenceStore prefs;
    private ArrayList<String> channelNumbers;

    private ClientActiveManager() {

    }

    /**
     * The instance is created lazily; the method is synchronized so concurrent first calls get one
     * instance.
     */
    public static synchronized ClientActiveManager getInstance() {
        if (instance == null) {
            instance = new ClientActiveManager();
        }
        return instance;
    }

    @Override
    public void onSuccess(int action, BaseResponse response, int reqId) {
        switch (action) {
            case 100:
                // The cast happens before the result code check, so action 100 must always carry a
                // ChannelListResponse.
                ChannelListResponse resp = (ChannelListResponse) response;
                if (response.getResultCode() == 0) {
                    // Keys 1 to 4 fill the four number entries and the strategy key fills the send
                    // strategy. A key absent from the map passes null to putString.
                    LinkedHashMap<String, String> channelMap = resp.getChannelMap();
                    prefs.putString("file_str_yidong_num",
                            channelMap.get("1"));
                    prefs.putString(
                            "file_str_liantong_num",
                            channelMap.get("2"));
                    prefs.putString("file_str_dianxin_num",
                            channelMap.get("3"));
                    prefs.putString("file_str_public_num",
                            channelMap.get("4"));
                    prefs.putString("file_str_sms_send_strategy",
                            channelMap.get("strategy"));
                } else {
                    // An empty saved strategy means nothing is cached yet.
                    if ("".equals(prefs
                            .getString("file_str_sms_send_strategy"))) {
                        prefs.putString(
                                "file_str_yidong_num",
                                AppConfig.DEFAULT_YIDONG_NUM);
                        prefs.putString(
                                "file_str_liantong_num",
                                AppConfig.DEFAULT_LIANTONG_NUM);
                        prefs.putString(
                                "file_str_dianxin_num",
                                AppConfig.DEFAULT_DIANXIN_NUM);
                        prefs.putString(
                                "file_str_public_num",
                                AppConfig.DEFAULT_PUBLIC_NUM);
                        prefs.putString("file_str_sms_send_strategy",
                                AppConfig.DEFAULT_SMS_SEND_STRATEGY);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * HttpError callbacks change nothing, so the defaults are written only through onFailure or a
     * non-zero result code.
     */
    @Override
    public void onError(HttpCallback.HttpError error, int requestId) {

    }

    @Override
    public void onFailure(int action, int requestId, int code, String message) {
        // This is the same fallback as a non-zero result code in onSuccess.
        if (action == 100) {
            if (!"".equals(prefs
                    .getString("file_str_sms_send_strategy"))) {
                return;
            }
            prefs.putString("file_str_yidong_num",
                    AppConfig.DEFAULT_YIDONG_NUM);
            prefs.putString("file_str_liantong_num",
                    AppConfig.DEFAULT_LIANTONG_NUM);
            prefs.putString("file_str_dianxin_num",
                    AppConfig.DEFAULT_DIANXIN_NUM);
            prefs.putString("file_str_public_num",
                    AppConfig.DEFAULT_PUBLIC_NUM);
            prefs.putString("file_str_sms_send_strategy",
                    AppConfig.DEFAULT_SMS_SEND_STRATEGY);
        }

    }

    @Override
    public void onProgress(long current, long total, int requestId) {

    }

    @Override
    public void init(Context context) {
        // prefs must be set before sending, because both result callbacks write to it.
        this.context = context;
        this.prefs = PreferenceStore.getInstance(context);
        String request = RequestBuilder.getInstance().build(100);
        HttpClient.getInstance().sendRequest("http://gamesdk.example/standalone/clientActive",
                100, request, this);
    }
}
