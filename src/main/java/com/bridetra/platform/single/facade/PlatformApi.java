/*
 * Declares the contract of the platform facade. It groups setup and start, callback registration
 * with matching getters, login and account queries, prop purchase and order status queries,
 * competition start, score upload and rank display, and exit and release. Only signatures are
 * declared here, so call order and threading rules belong to the implementing class.
 */
package com.bridetra.platform.single.facade;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.single.bean.DKAccountInfo;
import com.bridetra.platform.single.callback.DKAccountInitCallBack;
import com.bridetra.platform.single.callback.DKCloseRankCallback;
import com.bridetra.platform.single.callback.DKCompetitionInitCallBack;
import com.bridetra.platform.single.callback.DKGetAccountNicknamesCallBack;
import com.bridetra.platform.single.callback.DKHomeRaceWindowListener;
import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.DKProCallbackListener;
import com.bridetra.platform.single.callback.DKQueryOrderStatusCallBack;
import com.bridetra.platform.single.callback.DKQuitGameCallBack;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.listener.DKPaymentResultListener;

import java.util.ArrayList;

/**
 * An interface and its methods are implicitly abstract, so the members written without public
 * abstract are public and abstract too.
 */
public abstract interface PlatformApi
{
	public abstract void init(Activity activity,
			DKPlatformSettings settings);

	public abstract void initWithListeners(
			DKInitializedCallBack initializedCallBack,
			DKPaymentResultListener paymentResultListener,
			boolean paramBoolean);

	public abstract void setRestartGameCallback(
			DKRestartGameCallback restartGameCallback);

	public abstract void setCloseRankCallback(
			DKCloseRankCallback closeRankCallback);

	public abstract void startSdk(Context context);

	public abstract void setInitializedCallBack(
			DKInitializedCallBack initializedCallBack);

	public abstract void exitGame(Activity activity,
			DKQuitGameCallBack quitGameCallBack);

	public abstract boolean hasFeature(String featureName);

	public abstract Context getContext();

	public abstract void release(Context context);

	public abstract DKPlatformSettings.SdkMode getSdkMode();

	public abstract boolean isLoggedIn();

	public abstract void setPaymentResultListener(
			DKPaymentResultListener paymentResultListener);

	public abstract DKPaymentResultListener getPaymentResultListener();

	public abstract DKInitializedCallBack getInitializedCallBack();

	public abstract void openUserCenter(Context context);

	public abstract void purchaseProps(Context context,
			GamePropsInfo gamePropsInfo,
			DKCMMdoData dkCMMdoData);

	/**
	 * The order status is delivered through queryOrderStatusCallBack instead of a return value.
	 */
	public abstract void queryOrderStatus(Context context, String orderId,
			DKOrderPayChannelData orderPayChannelData,
			DKQueryOrderStatusCallBack queryOrderStatusCallBack);

	/**
	 * Takes two callbacks: one for competition setup and one for account setup.
	 */
	void initCompetition(Context context,
			DKCompetitionInitCallBack competitionInitCallBack, DKAccountInitCallBack dkAccountInitCallBack);

	public abstract void startCompetition(Activity activity,
			DKCompetitionItem competitionItem);

	public abstract void startCompetitionWithListener(Activity activity,
			DKCompetitionItem competitionItem,
			DKHomeRaceWindowListener homeRaceWindowListener);

	/**
	 * Returns nothing, so the upload outcome can reach the caller only through uploadListener.
	 */
	public abstract void uploadRecord(Activity activity, int score,
			String competitionId, String competitionEventId, String competitionEventDate,
			String page, DKProCallbackListener.DKUploadListener uploadListener, int showPage);

	public abstract void showRankList(Activity activity,
			DKCompetitionItem competitionItem,
			ArrayList<NonchessMyRankItem> myRanks, int rankUserIndex,
			ArrayList<NonchessMyRankItem> ranks);

	 DKAccountInfo getAccountInfo();

    /**
     * Nicknames for the given list reach the caller through callBack rather than a return value.
     */
    void queryNicknames(Context context, ArrayList<String> arrayList, DKGetAccountNicknamesCallBack callBack);
}
