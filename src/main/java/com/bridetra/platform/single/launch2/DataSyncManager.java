/*
 * Fetches launch-time data from remote endpoints and keeps the results in preferences and local
 * files. sync saves the context, sends tagged requests for a game recommendation list, a splash
 * logo and (on the first call only) the certification state, then starts client activation and
 * records a statistics event. Replies return through onSuccess or onFailure, which branch on the
 * tag. A certification state with the right flags chains a request for the user's certification
 * details, which can open the verification screen. Both callbacks end by initializing
 * PackageStateManager with the saved context, so sync must run before any reply arrives.
 */
package com.bridetra.platform.single.launch2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.item.VerifyOpenInfo;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.GameListResponse;
import com.bridetra.platform.single.server.ClientActiveManager;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.ui.DKVerifyActivity;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PrefsStore;

/**
 * One shared instance is the callback for every request it sends, so replies are told apart only
 * by their integer tag.
 */
public class DataSyncManager implements HttpCallback, ResponseCallback {

    private static DataSyncManager instance = null;

    /**
     * Set by each sync call and read by every callback for preferences and for starting the
     * activity. It is null until sync has run.
     */
    private Context context = null;

    private Logger log = Logger.forTag(DataSyncManager.class.getSimpleName());

    /**
     * Once true, later sync calls skip the certification-state request. Nothing in this class
     * resets it, so that request goes out once per instance.
     */
    private boolean recommendRequested = false;

    private DataSyncManager() {

    }

    /**
     * Synchronized so that two threads calling first at the same time cannot build two instances.
     */
    public static synchronized DataSyncManager getInstance() {

        if (instance == null) {
            instance = new DataSyncManager();
        }
        return instance;
    }

    /**
     * Each request sends a different credential: the user id, the session key or the token.
     */
    public void sync(Context context) {
        this.context = context;
        String userId = UserSession.getInstance().getUserId();
        String sessionkey = UserSession.getInstance().getSessionKey();
        String token = UserSession.getInstance().getToken();

        // 获取游戏列表
        HttpClient2.getInstance().request("http://sdk-api.example/standalone/getGameRecommendV140", 45,
                userId, this);
        // 获取启动图
        HttpClient2.getInstance().request("http://splash-api.example:7780/danjiservice/getSplashAdV301", 301, sessionkey,
                this);
        if (!recommendRequested) {
            // 获取实名信息，对话框
            HttpClient2.getInstance().request("http://sdk-api.example/standalone/getCertificationState", 154,
                    token, this);
            recommendRequested = true;
        }

        // 获取短信号码
        ClientActiveManager.getInstance().init(context);
        // Runs right after the requests are queued, without waiting for any reply.
        StatisticsManager.getInstance().record("loginbeg");

    }

    @Override
    public void onSuccess(int tag, BaseResponse baseResponse, int requestId) {

        if (tag == 45) {
            // The cast relies on the HTTP client returning the response type that matches the tag
            // given with the request.
            GameListResponse resp = (GameListResponse) baseResponse;
            if (resp.getErrorCode() == 0) {
                log.debug("------- error code is dc ok");
                // Today's date is stored only on success. onFailure compares against it to decide
                // whether to clear the cached recommendations.
                PrefsStore.getInstance(context).put(
                        "dk_recommendgamedata_limit",
                        DateUtils.currentDate());
                DKCrossRecommendData data = resp.getData();
                if (data != null) {
                    PlatformApiImpl.getInstance().setGameInfo(data);
                    PrefsStore.getInstance(context).put("userip",
                            data.getUserIp());
                    log.debug("suspension window is show");

                } else {
                    log.debug("-------find DKCrossRecommendData is null");
                }
            } else {
                log.debug("----error code is not ok");
            }
        } else if (tag == 301) {
            LogoInfo logoInfo = (LogoInfo) baseResponse;
            if (logoInfo != null) {
                // The logo is saved and its image cached only when nothing is stored yet or the
                // ids differ. For example, stored "a" and new "b" saves, while stored "a" and new
                // "a" skips. A stored logo whose id is null is never replaced.
                LogoInfo localInfo = (LogoInfo) DateUtils.loadObject(
                        DateUtils.LOGO_DIR, DateUtils.LOGO_KEY);
                if (localInfo != null) {
                    String idinfile = localInfo.getLogoId();
                    log.debug("saveLogo idinfile = " + idinfile);
                    if (idinfile != null
                            && !idinfile.equals(logoInfo.getLogoId())) {
                        DateUtils.saveObject(DateUtils.LOGO_DIR,
                                DateUtils.LOGO_KEY, logoInfo);
                        DateUtils.cacheImage(DateUtils.LOGO_DIR,
                                logoInfo.getLogoUrl());
                    }
                } else {
                    DateUtils.saveObject(DateUtils.LOGO_DIR,
                            DateUtils.LOGO_KEY, logoInfo);
                    DateUtils.cacheImage(DateUtils.LOGO_DIR,
                            logoInfo.getLogoUrl());
                }
            }
        } else if (tag == 154) {
            // 获取实名信息，对话框

            Log.e("xxxx154responseData", String.valueOf(baseResponse));
            VerifyOpenInfo verifyinfo = (VerifyOpenInfo) baseResponse;
            if (verifyinfo != null) {
                int needVerifyInt = verifyinfo.getNeedVerify();
                PrefsStore.getInstance(context).putInt("isNeedVerify",
                        needVerifyInt);
                int singleVerifyInt = verifyinfo.getSingleVerify();
                PrefsStore.getInstance(context).putInt("isSingleVerify",
                        singleVerifyInt);
                int forceVerifyInt = verifyinfo.getForceVerify();
                PrefsStore.getInstance(context).putInt("isForceVerify",
                        forceVerifyInt);

                int loginVerifyInt = verifyinfo.getLoginVerify();
                PrefsStore.getInstance(context).putInt("isLoginVerify",
                        loginVerifyInt);
                log.info("xxxx:" + needVerifyInt + "  " + singleVerifyInt
                        + "  " + forceVerifyInt);

                // The detail request goes out only when the need, single and login flags are all
                // 1. For example, 1, 1, 0 sends nothing. The force flag is stored but not checked
                // here.
                if ((needVerifyInt == 1) && (singleVerifyInt == 1)
                        && (loginVerifyInt == 1)) {
                    // 获取实名信息，对话框
                    String token = UserSession.getInstance().getUserToken();
                    HttpClient2.getInstance().request(
                            "https://sdk-api.example/standalone/getUserCertificationInfo", 156, token, this);
                }
            }
        } else if (tag == 156) {

            Log.e("xxxx156responseData", baseResponse.toString());
            UserVerityData userVerityData = (UserVerityData) baseResponse;
            String isRealName = userVerityData.getRealNameAuth();
            // Each detail field is stored as a string under its own fixed key for later reads.
            PrefsStore.getInstance(context).put("isRealNameAuth", isRealName);
            String idCardString = userVerityData.getUserIdCard();
            PrefsStore.getInstance(context).put("userIDCard", idCardString);
            String phoneNumString = userVerityData.getUserPhoneNum();
            PrefsStore.getInstance(context).put("userPhoneNum", phoneNumString);
            String realNameString = userVerityData.getUserRealName();
            PrefsStore.getInstance(context).put("userRealName", realNameString);

            String certificationTypeStr = userVerityData.getCertificationType();
            PrefsStore.getInstance(context).put("certificationType",
                    certificationTypeStr);

            String cashierSwitchStr = userVerityData.getEnterCashier();
            PrefsStore.getInstance(context).put("isEnterCashier",
                    cashierSwitchStr);
            String commentStr = userVerityData.getComment();
            PrefsStore.getInstance(context).put("comment", commentStr);
            String titleStr = userVerityData.getTitle();
            PrefsStore.getInstance(context).put("title", titleStr);

            // 对话框弹出
            if (isRealName.equals("0")) {
                PrefsStore.getInstance(context).put("isSingle", false);
                // 显示实名
                Intent nickIntent = new Intent(context, DKVerifyActivity.class);
                // A new-task flag is needed because the saved context may not be an Activity.
                nickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(nickIntent);
            }

        }
        // Runs after every successful reply whatever its tag, so a single sync can trigger it up
        // to four times.
        PackageStateManager.getInstance().init(context);
    }

    /**
     * Left empty: failures with a tag reach onFailure instead.
     */
    @Override
    public void onError(HttpError error, int requestId) {

    }

    @Override
    public void onProgress(long current, long total, int requestId) {

    }

    @Override
    public void onFailure(int tag, int requestId, int code, String message) {
        log.debug("onNetResponseErr  errorCode = " + code + " msg = "
                + message);
        // If the recommendation request fails, the cached recommendation file is cleared unless a
        // fetch already succeeded today. A last success today keeps it; yesterday or never clears
        // it.
        if (tag == 45) {
            if (!DateUtils.currentDate().equals(
                    PrefsStore.getInstance(context).get(
                            "dk_recommendgamedata_limit"))) {
                DateUtils.clearObject(DateUtils.RECOMMEND_FILE,
                        DateUtils.RECOMMEND_KEY);
            }
        }

        // Failures also initialize PackageStateManager, so it runs whether a reply succeeds or
        // not.
        PackageStateManager.getInstance().init(context);
    }
}
