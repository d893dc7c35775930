/*
 * Requests cross-promotion game recommendations from the server and shows them. init keeps the
 * context and sends request action 44 with this object as callback. On a zero result code,
 * onSuccess saves the CrossRecommendData on DKPlatformController and starts the suspension panel
 * with that context. The error and failure callbacks do nothing, so earlier data stays in place.
 */
package com.bridetra.platform.single.server;

import android.content.Context;

import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.RecommendResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.PreferenceStore;

import java.util.List;

/*
 * 获取游戏交叉推荐
 */
public class GameRecommendManager implements HttpCallback, Initializable {

    private static GameRecommendManager instance = null;
    private Context context = null;
    private PreferenceStore prefs;

    private GameRecommendManager() {

    }

    /**
     * The instance is created lazily; the method is synchronized so concurrent first calls get one
     * instance.
     */
    public static synchronized GameRecommendManager getInstance() {
        if (instance == null) {
            instance = new GameRecommendManager();
        }
        return instance;
    }


    @Override
    public void init(Context context) {
        // The context is kept for onSuccess, which hands it to startSuspension.
        this.context = context;
        this.prefs = PreferenceStore.getInstance(context);
        String request = RequestBuilder.getInstance().build(44);
        HttpClient.getInstance().sendRequest("http://gamesdk.example/standalone/getGameRecommend",
                44, request, this);
    }

    @Override
    public void onSuccess(int action, BaseResponse resp, int reqId) {
        switch (action) {
            case 44:
                // The cast happens before the result code check, so action 44 must carry a
                // RecommendResponse.
                RecommendResponse response = (RecommendResponse) resp;
                if (response.getResultCode() == 0) {
                    CrossRecommendData data = response.getRecommendData();
                    if (null != data) {
                        // 保存推荐游戏数据
                        DKPlatformController.getInstance().setRecommendData(data);
                        // 如果服务器有返回游戏，那么加载该游戏到展示面板
                        List list = data.getGameList();
                        // The data is saved even when the game list is null or empty, but the
                        // panel starts only when there is at least one game.
                        if (null != list && list.size() != 0) {
                            SuspendManager.getInstance().startSuspension(context, data);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(HttpCallback.HttpError error, int requestId) {

    }

    @Override
    public void onFailure(int action, int requestId, int code, String message) {

    }

    @Override
    public void onProgress(long current, long total, int requestId) {

    }
}
