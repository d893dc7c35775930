/*
 * Looks up nicknames for account ids on the server and passes them to a callback. configure stores
 * the ids and the callback; init then sends request action 32 with the ids as a JSON array under
 * userids. A zero result code calls onGetAccountNicknameSuccess with the list. A non-zero code or
 * a failed request calls onGetAccountNicknameFailure.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

import com.bridetra.platform.single.callback.DKGetAccountNicknamesCallBack;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.NicknamesResponse;
import com.bridetra.platform.single.request.RequestBuilder;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 获取账号昵称
 */
public class NicknameManager implements HttpCallback, Initializable {

    private static NicknameManager instance = null;
    private Context context = null;

    private DKGetAccountNicknamesCallBack callback;
    private ArrayList<String> accountNames;

    private NicknameManager() {

    }

    public static synchronized NicknameManager getInstance() {
        if (instance == null) {
            instance = new NicknameManager();
        }
        return instance;
    }

    /**
     * Replaces the stored pair. The singleton holds only one pair, so a later configure redirects
     * any pending response to the new callback.
     */
    public void configure(ArrayList<String> accountNames,
            DKGetAccountNicknamesCallBack callback) {
        this.accountNames = accountNames;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int action, BaseResponse response, int reqId) {
        switch (action) {
            case 32:
                // The cast happens before the result code check, so action 32 must carry a
                // NicknamesResponse.
                NicknamesResponse nickResponse = (NicknamesResponse) response;
                if (response.getResultCode() == 0) {
					ArrayList<String> nicknames = nickResponse
                            .getNicknames();
                    this.callback.onGetAccountNicknameSuccess(nicknames);
                } else {
                    this.callback
                            .onGetAccountNicknameFailure();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing, so an HttpError reaches neither callback method.
     */
    @Override
    public void onError(HttpCallback.HttpError error, int requestId) {

    }

    @Override
    public void onFailure(int action, int requestId, int code, String message) {
        if (action == 32) {
            this.callback
                    .onGetAccountNicknameFailure();
        }
    }

    @Override
    public void onProgress(long current, long total, int requestId) {

    }

    @Override
    public void init(Context context) {
        this.context = context;
        // configure must run first, because accountNames is read here and the callback is read in
        // the result callbacks.
        String request = RequestBuilder.getInstance().build(32, "userids", new JSONArray(this.accountNames));
        HttpClient.getInstance().sendRequest("http://gamesdk.example/standalone/getNickName",
                32, request, this);
    }
}
