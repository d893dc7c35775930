/*
 * Sets up the SDK's account and competition state at startup. It takes the last cached user from
 * the local user store or, when none exists, binds to an external user service for an account id
 * and token. It then sends one init request, whose endpoint and request type depend on the SDK
 * mode. Replies come back through the HttpCallback methods of this same singleton, which cache the
 * returned user, store competition settings in preferences and notify the callback for that
 * request type. setCallbacks and init must run before a reply arrives, because the reply handlers
 * use the callbacks, context and DAO they set.
 */
package com.bridetra.platform.single.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.bean.DKAccountInfo;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.callback.DKAccountInitCallBack;
import com.bridetra.platform.single.callback.DKCompetitionInitCallBack;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.db.UserDao;
import com.bridetra.platform.single.db.UserDaoHolder;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.CompetitionResponse;
import com.bridetra.platform.single.net.response.SwitchAccountResponse;
import com.bridetra.platform.single.item.CompetitionData;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.userservice.IDKUserService;

import java.sql.Date;

/**
 * 管理账户的初始化
 * 
 */
public class AccountInitManager implements HttpCallback, Initializable {

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static AccountInitManager instance = null;
	private Context context = null;
	private UserDao accountCache = null;
	private IDKUserService remoteService = null;
	/**
	 * The id and token start empty, so if neither the cache nor the service supplies values, the
	 * init request carries empty strings.
	 */
	private String accountId = "";
	private String accountToken = "";
	private DKCompetitionInitCallBack competitionCallback = null;
	private DKAccountInitCallBack accountCallback = null;
	/**
	 * Used only when no cached user exists; it fetches credentials, sends the init request and
	 * then unbinds itself, so each binding serves one lookup.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = IDKUserService.Stub.asInterface(service);
			try {
				com.bridetra.userservice.UserInfo info = remoteService.getUserInfo();
				// A null user info keeps the current id and token, and the request below is still
				// sent with them.
				if(info != null) {
					accountId = info.getAccountId();
					accountToken = info.getAccountToken();					
				}
				requestInitEntrance(accountId, accountToken);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				// Unbinding in finally ends the binding whether the remote call succeeded or threw
				// RemoteException.
				context.unbindService(this);
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remoteService = null;
		}
	};

	private AccountInitManager() {

	}

	/**
	 * Synchronized so that concurrent first calls share a single instance.
	 */
	public synchronized static AccountInitManager getInstance() {
		if (instance == null) {
			instance = new AccountInitManager();
		}

		return instance;
	}
	/**
	 * Both callbacks are called from onSuccess and onFailure, so they must be set before init
	 * sends a request.
	 */
	public void setCallbacks(DKCompetitionInitCallBack cpCall, DKAccountInitCallBack acCall) {
		competitionCallback = cpCall;
		accountCallback = acCall;		
	}

	@Override
	public void onSuccess(int type, BaseResponse response, int requestId) {
		String time = null;
		if (type == 10) {
			PreferenceStore prefs = PreferenceStore.getInstance(context);
			CompetitionResponse cResponse = (CompetitionResponse) response;
			if (response.getResultCode() == 0) {
				CompetitionData data = cResponse.getData();
				UserInfo userInfo = data.getUserInfo();
				userInfo.setUserState(2);
				time = cResponse.getTime();
				// The server time string is read as milliseconds since the epoch, e.g. "1000"
				// gives one second past the epoch.
				Date lastLoginTime = new Date(Long.parseLong(time));
				userInfo.setLoginMarkTime(lastLoginTime);
				accountCache.saveUser(userInfo);
				
				int competitionType = data.getCompetition().getCompetitionType();
				String competitionId = data.getCompetition().getCompetitionID();
					// The competition type is stored even when the competition id below is empty.
					StateHolder.state = competitionType;
				// An empty competition id means no competition is available; this branch writes
				// flag 1, the else branch writes flag 2.
				if (!"".equals(competitionId)) {

					prefs.putString("dk_competition_nonchess_bests_desc", data.getCompetition().getCompetitionBestsDesc());
					prefs.putInt("dk_competion_rank_rule", data.getRankRule());
					// 非棋牌
					if (1 == competitionType) {
						// 排行榜上限
						prefs.putInt("dk_competition_nonchess_rank_best_number",
								data.getRankBestNumber());
						// 上传最高分有效阈值
						prefs.putInt("dk_competition_nonchess_bests_value",
								data.getBestsValue());
						// 是否有奖励标志
						int flagAward = data.getAwardFlag();
						prefs.putInt("flagAward", flagAward);
						// The award item is replaced only when the award flag is 1; otherwise the
						// previously stored static value stays.
						if (1 == flagAward) {
							DKPlatformController.awardItem = data.getAwardItem();
						}
					}
					
					// 成功设置为1
					prefs.putInt("flagLoadDKCompetitionSuccess", 1);
					// The flag in preferences is 1 for loaded, 2 for unavailable and 0 for
					// failure, and each value is paired with the matching callback.
					competitionCallback.onLoadCompetitionDataSuccess(cResponse
							.getData().getCompetition());
				} else {
					prefs.putInt("flagLoadDKCompetitionSuccess", 2);
					competitionCallback.onLoadCompetitionUnavailable();
				}
			} else {
				prefs.putInt("flagLoadDKCompetitionSuccess", 0);
				competitionCallback.onLoadCompetitionDataFailure();
			}
		} else if(type == 31){
			SwitchAccountResponse cResponse = (SwitchAccountResponse) response;
			// Only a zero result code reaches accountCallback in this branch; any other code
			// returns without a callback.
			if (response.getResultCode() == 0) {
				UserInfo userInfo = new UserInfo(cResponse.getUserId(), cResponse
						.getUserName(), cResponse.getNickname(), cResponse
						.getAvatar(), cResponse
						.getLevel(),cResponse.getVipLevel(),
						cResponse.getBalance());
				userInfo.setUserState(2);
				time = cResponse.getTime();
				Date lastLoginTime = new Date(Long.parseLong(time));
				userInfo.setLoginMarkTime(lastLoginTime);
				accountCache.saveUser(userInfo);
				// Built from the same reply fields as the cached UserInfo, with two trailing zero
				// arguments.
				DKAccountInfo accountInfo = new DKAccountInfo(cResponse
						.getUserId(), cResponse.getUserName(), cResponse
						.getNickname(), cResponse.getAvatar(), cResponse
						.getLevel(), cResponse.getVipLevel(), cResponse.getBalance(),
						0, 0);
				accountCallback.onGetAccountDataSuccess(accountInfo);
			}
		}

	}

	@Override
	public void onError(HttpError error, int requestId) {

	}

	@Override
	public void onProgress(long progress, long endProgress, int requestId) {

	}

	@Override
	public void onFailure(int type, int requestId, int code, String msg) {
		// For type 10 a transport failure is handled like a non-zero result code in onSuccess:
		// flag 0 plus the failure callback.
		if (type == 10)  {
			PreferenceStore.getInstance(context).putInt("flagLoadDKCompetitionSuccess", 0);
			competitionCallback.onLoadCompetitionDataFailure();
		} else if(type == 31) {
			accountCallback.onGetAccountDataFailure();
		}
	}

	@Override
	public void init(Context context) {
		this.context = context;
		accountCache = UserDaoHolder.getInstance(this.context).getDao();
		// A cached user takes priority over the external service; no binding happens in that case.
		UserInfo info = accountCache.getLastUser();
		if (null != info) {
			accountId =  info.getUserId();
			accountToken =info.getSessionId();
			requestInitEntrance(accountId, accountToken);
		} else {
			boolean status = this.context.bindService(
					new Intent(
							"com.bridetra.gamesearch.uservice.IDKUserService").setPackage("com.bridetra.gamesearch"),
					serviceConnection, Context.BIND_AUTO_CREATE);
			// When bindService returns false, the request is sent at once with the current id and
			// token, which are empty strings on a first init.
			if (!status) {
				this.context.unbindService(serviceConnection);
				requestInitEntrance(accountId, accountToken);
			}

		}
	}

	/**
	 * 请求初始化
	 */
	private void requestInitEntrance(String accountId, String accountToken) {

		// The SDK mode chooses both the endpoint and the request type (31 or 10) that the reply
		// handlers branch on.
		if (DKPlatform.getInstance().getSdkMode() == DKPlatformSettings.SdkMode.SDK_DKACCOUNT_UI
				|| DKPlatform.getInstance().getSdkMode() == DKPlatformSettings.SdkMode.SDK_PAY_AND_DKACCOUNT_UI) {

			String params = RequestBuilder.getInstance()
					.buildInitNoCompeteParams(accountId, accountToken);

			HttpClient.getInstance().post(
					"https://gamesdk.example/standalone/initEntranceNoCompete",
					31, params, this);
		} else {
			String params = RequestBuilder.getInstance().buildInitParams(
					accountId, accountToken);

			HttpClient.getInstance().post("http://gamesdk.example/standalone/initEntrance",
					10, params, this);
		}
	}
}
