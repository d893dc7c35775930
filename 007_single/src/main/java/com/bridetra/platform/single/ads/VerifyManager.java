/*
 * Sends the startup requests and handles their replies. The requests are game recommendation (id
 * 45), the splash ad (301) and, once in the singleton's lifetime, the real-name verification
 * switch (154). A successful recommendation reply is stored in PlatformApiImpl, where
 * GameInitManager.gameInit polls for it, and both success and failure continue to
 * GameUpdateManager.init. A 154 reply with the needed switches on issues request 156. Its user
 * certification info goes into preferences and opens DKVerifyActivity when the user is not
 * authenticated. Every handler uses the context from the most recent start call.
 */
package com.bridetra.platform.single.ads;

import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.item.VerifyOpenInfo;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.RecommendResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.ui.DKVerifyActivity;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;

public class VerifyManager implements ResponseListener, ErrorCallback {

	private static VerifyManager instance;
	private Context context = null;
	private Logger logger = Logger.getLogger(VerifyManager.class
			.getSimpleName());
	/**
	 * Set right after sending, whatever the reply, so a failed 154 request is not sent again.
	 */
	private boolean certChecked = false;
	
	private VerifyManager() {
	}

	public static synchronized VerifyManager getInstance() {
		if (instance == null) {
			instance = new VerifyManager();
		}
		return instance;
	}

	@Override
	public void start(Context context) {
		
		// Kept for preference access and for starting the activity. start must run before any
		// reply is handled.
		this.context = context;

		String recommendParams = ParamEncoder.getInstance().getBaseParams();
		String splashParams = ParamEncoder.getInstance().getSplashParams();
		String certificationParams = ParamEncoder.getInstance().getCertParams();

		// 获取游戏推荐接口
		String recommendUrl = "http://gamesdk.vendor.example/standalone/getGameRecommendV140";
		// The integer passed with each request is the id that onSuccess2 and onFailure2 switch on.
		NetworkManager.getRequestSender().sendRequest(recommendUrl,
				45, recommendParams, this);

		// 获取Splash图片
		String getSplashUrl = "http://ads.vendor.example/danjiservice/getSplashAdV301";
		NetworkManager.getRequestSender().sendRequest(getSplashUrl, 301,
				splashParams, this);

		// 验证实名认证是否开启，只请求一次
		if (!certChecked) {
			String checkCertificationUrl = "https://gamesdk.vendor.example/standalone/getCertificationState";
			NetworkManager.getRequestSender().sendRequest(checkCertificationUrl, 154,
				certificationParams, this);
			certChecked = true;
		}

		// 游戏发送登陆开始事件
		SdkFacade.getInstance().sendAction("loginbeg");
	}

	@Override
	public void onStatus(DownloadState downloadState, int id) {

	}

	@Override
	public void onProgress(long totalSize, long downloadedSize, int id) {

	}

	/**
	 * Only a failed recommendation request (45) is acted on. Failures of 301, 154 and 156 are just
	 * logged.
	 */
	@Override
	public void onFailure2(int requestId, int statusCode, int errorCode,
			String exceptionMsg) {
		logger.info("onNetResponseErr  errorCode = " + errorCode + " msg = "
				+ exceptionMsg);

		// 游戏推荐请求失败
		if (requestId == 45) {
			// 记录的获取日期不是今天时，清除本地的推荐限制记录
			if (!DateUtils.getCurrentDate()
					.equals(PreferenceStore.getInstance(context).getString(
							"dk_recommendgamedata_limit"))) {
				DateUtils.clearObject(DateUtils.RECOMMEND_FILE, DateUtils.RECOMMEND_KEY);
			}
			GameUpdateManager.getInstance().init(context);
		}
	}

	@Override
	public void onSuccess2(int id, ResponseData responseData, int statusCode) {

		// 游戏推荐
		if (id == 45) {
			RecommendResponse recommendResponse = (RecommendResponse) responseData;
			// Result code 0 is the only success case. Only then is the date recorded and the data
			// stored.
			if (recommendResponse.getResultCode() == 0) {
				logger.info("------- error code is dc ok");

				// 记录获取推荐数据的日期
				PreferenceStore.getInstance(context).putString("dk_recommendgamedata_limit",
						DateUtils.getCurrentDate());

				DKCrossRecommendData recommenDKCrossRecommendData = recommendResponse.getRecommendData();
				if (recommenDKCrossRecommendData != null) {
					PlatformApiImpl.getInstance().setGameInfo(
							recommenDKCrossRecommendData);
					PreferenceStore.getInstance(context).putString("userip",
							recommenDKCrossRecommendData.getUserIp());

					logger.info("suspension window is show");

				} else {
					logger.info("-------find DKCrossRecommendData is null");
				}

			} else {
				logger.info("----error code is not ok");
			}

			// Runs whatever the result code, just as on failure.
			GameUpdateManager.getInstance().init(context);

		} else if (id == 301) {
			// 保存闪屏广告并缓存本地
			LogoInfo logoInfo = (LogoInfo) responseData;
			// The logo is saved and its image cached when no logo is stored yet, or when the
			// stored id differs. For example, stored "a1" and new "a2" means replace. A matching
			// id, or a stored logo with a null id, writes nothing.
			if (logoInfo != null) {
				LogoInfo oldLogo = (LogoInfo) DateUtils.loadObject(
						DateUtils.LOGO_DIR, DateUtils.LOGO_KEY);
				if (oldLogo != null) {
					String oldid = oldLogo.getLogoId();
					logger.info("saveLogo idinfile = " + oldid);
					if (oldid != null) {
						if (!oldid.equals(logoInfo.getLogoId())) {
							DateUtils.saveObject(DateUtils.LOGO_DIR,
									DateUtils.LOGO_KEY, logoInfo);
							DateUtils.cacheImage(DateUtils.LOGO_DIR,
									logoInfo.getLogoUrl());
						}
					}
				} else {
					DateUtils.saveObject(DateUtils.LOGO_DIR,
							DateUtils.LOGO_KEY, logoInfo);
					DateUtils.cacheImage(DateUtils.LOGO_DIR,
							logoInfo.getLogoUrl());
				}
			}
		} else if (id == 154) {
			// 实名认证开关
			logger.debug("xxxx154responseData:" + responseData);
			// All four flags are saved on every reply. Request 156 follows only when isNeedVerify,
			// isSingleVerify and isLoginVerify are all 1. isForceVerify plays no part in that
			// choice.
			VerifyOpenInfo verifyOpenInfo = (VerifyOpenInfo) responseData ; 
			if(verifyOpenInfo!=null){
				int isNeedVerify = verifyOpenInfo.getIsNeedVerify();
				PreferenceStore.getInstance(context).putInt("isNeedVerify", isNeedVerify);
				int isSingleVerify = verifyOpenInfo.getIsSingleVerify();
				PreferenceStore.getInstance(context).putInt("isSingleVerify", isSingleVerify);
				int isForceVerify = verifyOpenInfo.getIsForceVerify();
				PreferenceStore.getInstance(context).putInt("isForceVerify", isForceVerify);
				int isLoginVerify = verifyOpenInfo.getIsLoginVerify();
				PreferenceStore.getInstance(context).putInt("isLoginVerify", isLoginVerify);
				logger.debug("xxxx:"+isNeedVerify+"  "+isSingleVerify+"  "+isForceVerify);
				if(1 == isNeedVerify){
					if(1 == isSingleVerify ){
						if(1 == isLoginVerify){
							// 三项开关都开启时获取用户认证信息
							String userCertificationParams = ParamEncoder.getInstance().getUserParams();
							String userCertificationUrl = "https://gamesdk.vendor.example/standalone/getUserCertificationInfo";
							NetworkManager.getRequestSender().sendRequest(userCertificationUrl, 156,
									userCertificationParams, this);
						}
					}
				}
			}
		} else if (id == 156) {
			// 用户认证信息
			logger.debug("xxxx156responseData = " + responseData.toString());
			// Every field is stored as a string. When isRealNameAuth is "0", isSingle is set to
			// false and the activity starts with FLAG_ACTIVITY_NEW_TASK, which Android requires
			// when the context is not an Activity.
			UserVerityData userVerityData = (UserVerityData) responseData;
			String isRealNameAuth = userVerityData.getIsRealNameAuth();
			PreferenceStore.getInstance(context).putString("isRealNameAuth", isRealNameAuth);
			String userIDCard = userVerityData.getUserIdCard();
			PreferenceStore.getInstance(context).putString("userIDCard", userIDCard);
			String userPhoneNum = userVerityData.getUserPhoneNum();
			PreferenceStore.getInstance(context).putString("userPhoneNum", userPhoneNum);
			String userRealName = userVerityData.getUserRealName();
			PreferenceStore.getInstance(context).putString("userRealName", userRealName);
			String certificationType = userVerityData.getCertificationType();
			PreferenceStore.getInstance(context).putString("certificationType", certificationType);
			String isEnterCashier = userVerityData.getIsEnterCashier();
			PreferenceStore.getInstance(context).putString("isEnterCashier", isEnterCashier);
			String comment = userVerityData.getComment();
			PreferenceStore.getInstance(context).putString("comment", comment);
			String title = userVerityData.getTitle();
			PreferenceStore.getInstance(context).putString("title", title);
			if(isRealNameAuth.equals("0")){
				PreferenceStore.getInstance(context).putBoolean("isSingle", false);
				Intent intent = new Intent(context,DKVerifyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

}
