/*
 * A singleton facade the game calls into. Almost every method hands its work to SdkInitManager,
 * PlatformApiImpl, DKPlatformController or a singleton manager, and the facade's own state is only
 * the mode given to init. The basic payment call picks a fixed pay type for one channel, and the
 * overloads let the caller name the pay type. The competition-init, nickname and order calls
 * configure a manager and then call its init, so that order matters. The two rank screens first
 * ask a player with an empty nickname for one.
 */
package com.bridetra.platform.single;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.callback.DKAccountInitCallBack;
import com.bridetra.platform.single.callback.DKCloseRankCallback;
import com.bridetra.platform.single.callback.DKCompetitionInitCallBack;
import com.bridetra.platform.single.callback.DKGetAccountNicknamesCallBack;
import com.bridetra.platform.single.callback.DKHomeRaceWindowListener;
import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKProCallbackListener;
import com.bridetra.platform.single.callback.DKQueryOrderStatusCallBack;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.db.UserDaoManager;
import com.bridetra.platform.single.facade.CompetitionScoreManager;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.DKCpWoStoreData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.listener.DKPaymentResultListener;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.server.AccountInitManager;
import com.bridetra.platform.single.server.NicknameManager;
import com.bridetra.platform.single.server.OrderQueryManager;
import com.bridetra.platform.single.ui.DKCPSelfRankActivity;
import com.bridetra.platform.single.ui.DKRankActivity;
import com.bridetra.platform.single.util.CompetitionDialogs;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.PrefsStore;

public class DKPlatform {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static DKPlatform instance = null;
	/**
	 * Taken from SdkInitManager when the facade is constructed; every forwarding method uses this
	 * one reference.
	 */
	private SdkInitManager sdk = SdkInitManager.getInstance();
	public static  boolean initialized = false;
	/**
	 * Null until init runs; with null, isPaymentSupported returns true because null differs from
	 * SDK_DKACCOUNT_UI.
	 */
	private DKPlatformSettings.SdkMode sdkMode;
	
	/**
	 * Synchronized so that two threads calling at once cannot build two instances.
	 */
	public synchronized static DKPlatform getInstance(){
		if (instance == null){
			instance = new DKPlatform();
		}
		return instance;
	}
	
	/**
	 * Runs DateUtils.initialize once, on the first getInstance call.
	 */
	private DKPlatform(){
		DateUtils.initialize();
	}
	
	public void init(Activity activity, boolean isPortraitScreen, DKPlatformSettings.SdkMode sdkMode, DKCMMMData dkCMMMInitData, 
			DKCMGBData dkCMGBInitData, DKCpWoStoreData dkCpWoStoreData, IDKSDKCallBack iDKSDKCallBack){
		// The mode is stored before the SDK call, so getSdkMode and isPaymentSupported see it from
		// here on.
		this.sdkMode = sdkMode;
		sdk.initSDK(activity, isPortraitScreen, sdkMode, dkCMMMInitData, 
				dkCMGBInitData, dkCpWoStoreData, iDKSDKCallBack);
	}
	
	public void stopSuspenstionService(Activity activity){
		sdk.initSuspend(activity);
	}
	
	public void invokePayCenterActivity(Context context, GamePropsInfo gamePropsInfo, DKCMMdoData dkCMMmData, DKCMMMData dkCMMMData, DKCMGBData dkCMGBData, DKCMYBKData dKCMYBKData, DKCpWoStoreData dkCpWoStoreData, IDKSDKCallBack iDKSDKCallBack){
		// The channel is read through DateUtils from the given context.
		String mChannel = DateUtils.getChannel(context);
		// the weixin_desk channel pays through tencentmm when online and not switched off
		if ("weixin_desk".equals(mChannel) && NetworkUtil2.isNetworkAvailable() && PrefsStore.getInstance(context).getInt("tencentpay_type", 0) != 0) {
            // A fixed tag is passed, and the return keeps startPay from also running for the same
            // purchase. A missing tencentpay_type preference reads as 0, which skips this branch.
            String payType = "tencentmm";
            sdk.startPayWithTag(context, gamePropsInfo, dkCMMmData, dkCMMMData, dkCMGBData,dKCMYBKData, dkCpWoStoreData, iDKSDKCallBack, payType);
            return;
        }
		
		// Every other case lets the SDK's startPay run without a pay-type tag.
		sdk.startPay(context, gamePropsInfo, dkCMMmData, dkCMMMData, dkCMGBData, dKCMYBKData, dkCpWoStoreData, iDKSDKCallBack);
	}
	
	public void invokePayCenterActivity(Context context, GamePropsInfo gamePropsInfo, DKCMMdoData dkCMMmData, DKCMMMData dkCMMMData, DKCMGBData dkCMGBData, DKCMYBKData dKCMYBKData, DKCpWoStoreData dkCpWoStoreData, IDKSDKCallBack iDKSDKCallBack, String payType){
		// The caller's payType is used as given, with no channel or network check.
		sdk.startPayWithTag(context, gamePropsInfo, dkCMMmData, dkCMMMData, dkCMGBData, dKCMYBKData, dkCpWoStoreData, iDKSDKCallBack, payType);
	}
	
	public void invokePayCenterActivity(Context context, GamePropsInfo gamePropsInfo, IDKSDKCallBack iDKSDKCallBack, String payType){
		// Only the props and callback go on; the five channel data arguments are passed as null.
		sdk.startPayWithTag(context, gamePropsInfo, null, null, null, null, null, iDKSDKCallBack, payType);
	}
	
	public void bdgameExit(Activity activity, IDKSDKCallBack iDKSDKCallBack) {
		// Forwards to the SDK's login with the activity and callback.
		sdk.login(activity, iDKSDKCallBack);
	}
	
	public void bdgamePause(Activity activity, IDKSDKCallBack iDKSDKCallBack) {
		// Forwards to the SDK's logout.
		sdk.logout(activity, iDKSDKCallBack);
	}
	
	public void invokeLotteryDrawView(Activity activity, IDKSDKCallBack iDKSDKCallBack) {
		// Only the callback reaches requestNotice; the activity is not passed on.
		sdk.requestNotice(iDKSDKCallBack);
	}
	
	public boolean isLotteryDrawButtonEnabled(Activity activity) {
		// Returns the SDK's login state; the activity is not used.
		return sdk.isLogin();
	}
	
	public void bdgameInit(Activity activity, IDKSDKCallBack iDKSDKCallBack) {
		// Forwards to the SDK's exitGame.
		sdk.exitGame(activity, iDKSDKCallBack);
	}
	
	public void invokeQueryDKOrderStatus(Context context, String cpOrderId, int type, IDKSDKCallBack iDKSDKCallBack){
        // Forwards the order id, type and callback to the SDK's queryStatus.
        sdk.queryStatus(context, cpOrderId, type, iDKSDKCallBack);
    }
	
	public void invokeSupplementDKOrderStatus(Context context,  IDKSDKCallBack iDKSDKCallBack){
        // Opens the SDK's centre through openCenter with the callback.
        sdk.openCenter(context, iDKSDKCallBack);
    }
	
	public void resumeBaiduMobileStatistic(Context context){
		// Paired with pauseBaiduMobileStatistic; these forward to the SDK's onResume and onPause.
		sdk.onResume(context);
	}
	
	public void pauseBaiduMobileStatistic(Context context){
		sdk.onPause(context);
	}
	
	public void invokeBDInitApplication(Application app){
		// Forwards the application to the SDK's onApplicationCreate.
		sdk.onApplicationCreate(app);
	}
	
	public void invokeBDInit(final Context context,  IDKSDKCallBack iDKSDKCallBack){
		// Forwards to the SDK's checkUpdate.
		sdk.checkUpdate(context, iDKSDKCallBack);
	}
	
	public void invokeBDLogin(final Context context,  IDKSDKCallBack iDKSDKCallBack){
		// Forwards to the SDK's bindAccount.
		sdk.bindAccount(context, iDKSDKCallBack);
	}
	
	public void invokeBDChangeAccount(final Context context,  IDKSDKCallBack iDKSDKCallBack){
		// Forwards to the SDK's getUserInfo.
		sdk.getUserInfo(context, iDKSDKCallBack);
	}
	
	public void invokeBDModifyPwd(final Context context,  IDKSDKCallBack iDKSDKCallBack){
		// Forwards to the SDK's modifyPassword.
		sdk.modifyPassword(context, iDKSDKCallBack);
	}
	
	public void invokeMMHelperInstall(Application app){
		// Forwards the application to the SDK's onTerminate.
		sdk.onTerminate(app);
	}
	
	public void invokeGBInit(Application app){
		// Forwards the application to the SDK's onLowMemory.
		sdk.onLowMemory(app);
	}

	/**
	 * The application context the SDK was started with, null before init or a payment.
	 */
	public Context getApplicationContext(){
		return PlatformApiImpl.getInstance().getAppContext();
	}

	public void setApplicationContext(Context context){
		// Writes to the same PlatformApiImpl field that getApplicationContext and isLoggedIn read.
		PlatformApiImpl.getInstance().setAppContext(context);
	}

	/**
	 * The mode the game started the SDK in (init's sdkMode).
	 */
	public DKPlatformSettings.SdkMode getSdkMode(){
		return sdkMode;
	}

	/**
	 * The game's listener of the pay centre's pages (DKPayCenterActivity and its channels).
	 */
	public void setPaymentResultListener(DKPaymentResultListener paymentResultListener){
		DKPlatformController.getInstance().setPaymentResultListener(paymentResultListener);
	}

	public DKPaymentResultListener getPaymentResultListener(){
		// Read back from DKPlatformController, where setPaymentResultListener stored it.
		return DKPlatformController.getInstance().getPaymentResultListener();
	}

	public DKInitializedCallBack getInitializedCallback(){
		// Read from DKPlatformController; this class never sets it.
		return DKPlatformController.getInstance().getInitializedCallback();
	}

	/**
	 * Whether a player account is signed in on this device.
	 */
	public boolean isLoggedIn(){
		// Short-circuits to false while no context is set, so the user DAO is queried only after a
		// context exists; otherwise it needs a stored user in state 2.
		return getApplicationContext() != null && UserDaoManager.getDao().getUserByState(2) != null;
	}

	/**
	 * Payments are counted against the signed-in account rather than the device.
	 */
	public boolean isAutoPayEnabled(){
		return isLoggedIn();
	}

	/**
	 * Whether the game started the SDK with payments (every mode but account screens only).
	 */
	public boolean isPaymentSupported(){
		// Any mode other than SDK_DKACCOUNT_UI gives true, and so does a null mode before init.
		return sdkMode != DKPlatformSettings.SdkMode.SDK_DKACCOUNT_UI;
	}

	/*
	 * The competition, nickname, order and quit calls of the other version of this facade, which
	 * went through its own DKPlatformFacade; each hands the work to the class that does it.
	 */

	public void setDKCloseRankCallback(DKCloseRankCallback callback){
		// Stored in DKPlatformController, which holds the rank and restart callbacks for the SDK's
		// screens.
		DKPlatformController.getInstance().setCloseRankCallback(callback);
	}

	public void setDKRestartGameCallback(DKRestartGameCallback callback){
		DKPlatformController.getInstance().setRestartGameCallback(callback);
	}

	/**
	 * Loads the last player's account and the competition (the account alone in the account
	 * modes), through AccountInitManager.
	 */
	public void setDKCompetitionCallbackInterface(Context ctx, DKCompetitionInitCallBack competitionCallback, DKAccountInitCallBack accountCallback){
		// The callbacks are set before init so the loading that init starts has somewhere to
		// report.
		AccountInitManager.getInstance().setCallbacks(competitionCallback, accountCallback);
		AccountInitManager.getInstance().init(ctx);
	}

	/**
	 * The competition's rank screen; a player without a nickname is asked for one first.
	 */
	public void showDKCompetitionRankContent(Activity ctx, DKCompetitionItem content){
		UserInfo user = AccountServiceProvider.getInstance().getAccountInfo();
		// A null or empty nickname opens the nickname dialog with the competition item. Otherwise
		// the rank activity starts with the item under "dk_competition_data".
		if (user.getNickName() == null || "".equals(user.getNickName())) {
			CompetitionDialogs.showNicknameDialog(ctx, user, content).show();
		} else {
			ctx.startActivity(new Intent(ctx, DKRankActivity.class).putExtra("dk_competition_data", content));
		}
	}

	public void showDKCompetitionTipWindow(Activity act, DKCompetitionItem content, DKHomeRaceWindowListener listener){
		CompetitionDialogs.showCompetitionDialog(act, content, listener).show();
	}

	/**
	 * Uploads a score through CompetitionScoreManager.submitScore; showPage 2 shows the SDK's
	 * dialogs. The result goes to uploadScoreListener.
	 */
	public void doUpload(Activity act, int score, String competitionId, String competitionEventId, String competitionEventDate, String page, DKProCallbackListener.DKUploadListener uploadScoreListener, int showPage){
		// The listener goes into a static slot in DKProCallbackListener before submitting, so a
		// later doUpload replaces the listener of an earlier one.
		DKProCallbackListener.setUploadListener(uploadScoreListener);
		CompetitionScoreManager.getInstance().submitScore(act, score, competitionId, competitionEventId, competitionEventDate, page, showPage);
	}

	/**
	 * The ranks the game hands (the player's at rankUserIndex), on the self-rank screen; a player without a nickname is asked for
	 * one first.
	 */
	public void showDKRankByCPData(Activity ctx, DKCompetitionItem content, ArrayList<NonchessMyRankItem> myRanks, int rankUserIndex, ArrayList<NonchessMyRankItem> ranks){
		UserInfo user = AccountServiceProvider.getInstance().getAccountInfo();
		// With no nickname, the rank data is handed to the dialog instead of the activity.
		if (user.getNickName() == null || "".equals(user.getNickName())) {
			CompetitionDialogs.showRankDialog(ctx, content, myRanks, rankUserIndex, ranks).show();
		} else {
			// The self-rank screen reads these four extras by key: the item, the player's ranks,
			// the index and the full ranks.
			ctx.startActivity(new Intent(ctx, DKCPSelfRankActivity.class).putExtra("dk_competition_data", content)
					.putExtra("myranks", myRanks).putExtra("rank_user_index", rankUserIndex).putExtra("ranks", ranks));
		}
	}

	public void getUserNicknamesByUserId(Context ctx, ArrayList<String> userIds, DKGetAccountNicknamesCallBack listener){
		// configure must come first, because init works on the ids and listener set here.
		NicknameManager.getInstance().configure(userIds, listener);
		NicknameManager.getInstance().init(ctx);
	}

	public void queryDKOrderStatus(Context ctx, String orderId, DKOrderPayChannelData orderData, DKQueryOrderStatusCallBack callback){
		// Same order as the nickname call: the order id, data and callback are set before init
		// starts the query.
		OrderQueryManager.getInstance().configure(orderId, orderData, callback);
		OrderQueryManager.getInstance().init(ctx);
	}

	/**
	 * The quit dialog with the recommended games of the last recommend answer.
	 */
	public void detectDKGameExit(Activity act, DKQuitGameCallBack exit){
		// Uses whatever recommend data DKPlatformController holds at this moment, which may still
		// be the value from an earlier answer.
		CompetitionDialogs.showQuitDialog(act, DKPlatformController.getInstance().getRecommendData(), exit).show();
	}
}
