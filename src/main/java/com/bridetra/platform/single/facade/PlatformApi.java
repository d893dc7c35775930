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
 * Entry points of the single-player platform: setup, payment, account and competition features.
 */
public abstract interface PlatformApi
{
	/**
	 * Takes the activity and settings the platform starts with.
	 */
	public abstract void init(Activity paramActivity,
			DKPlatformSettings paramDKPlatformSettings);

	/**
	 * Registers the init and payment listeners in one call; the boolean's meaning is not given by
	 * the names here.
	 */
	public abstract void initWithListeners(
			DKInitializedCallBack paramDKInitializedCallBack,
			DKPaymentResultListener paramDKPaymentResultListener,
			boolean paramBoolean);

	public abstract void setRestartGameCallback(
			DKRestartGameCallback paramDKRestartGameCallback);

	public abstract void setCloseRankCallback(
			DKCloseRankCallback paramDKCloseRankCallback);

	/**
	 * Starts the SDK with the given context.
	 */
	public abstract void startSdk(Context paramContext);

	public abstract void setInitializedCallBack(
			DKInitializedCallBack paramDKInitializedCallBack);

	public abstract void exitGame(Activity paramActivity,
			DKQuitGameCallBack paramDKQuitGameCallBack);

	/**
	 * Reports whether a feature named by the string is available.
	 */
	public abstract boolean hasFeature(String paramString);

	public abstract Context getContext();

	/**
	 * Releases what the platform holds for the given context.
	 */
	public abstract void release(Context paramContext);

	public abstract DKPlatformSettings.SdkMode getSdkMode();

	public abstract boolean isLoggedIn();

	public abstract void setPaymentResultListener(
			DKPaymentResultListener paramDKPaymentResultListener);

	public abstract DKPaymentResultListener getPaymentResultListener();

	public abstract DKInitializedCallBack getInitializedCallBack();

	public abstract void openUserCenter(Context paramContext);

	public abstract void purchaseProps(Context paramContext,
			GamePropsInfo paramGamePropsInfo,
			DKCMMdoData paramDKCMMdoData);

	/**
	 * Queries an order's status, identified by the string argument, with the result delivered to
	 * the callback.
	 */
	public abstract void queryOrderStatus(Context paramContext, String paramString,
			DKOrderPayChannelData paramDKOrderPayChannelData,
			DKQueryOrderStatusCallBack paramDKQueryOrderStatusCallBack);

	/**
	 * Sets up competition and account state, with separate callbacks for each.
	 */
	void initCompetition(Context paramContext,
			DKCompetitionInitCallBack paramDKCompetitionInitCallBack, DKAccountInitCallBack dkAccountInitCallBack);

	public abstract void startCompetition(Activity paramActivity,
			DKCompetitionItem paramDKCompetitionItem);

	public abstract void startCompetitionWithListener(Activity paramActivity,
			DKCompetitionItem paramDKCompetitionItem,
			DKHomeRaceWindowListener paramDKHomeRaceWindowListener);

	/**
	 * Uploads a record with two integers and four strings; results arrive through the upload
	 * listener.
	 */
	public abstract void uploadRecord(Activity paramActivity, int paramInt1,
			String paramString1, String paramString2, String paramString3,
			String paramString4, DKProCallbackListener.DKUploadListener paramDKUploadListener, int paramInt2);

	/**
	 * Shows a ranking list from two lists of rank items and an integer.
	 */
	public abstract void showRankList(Activity paramActivity,
			DKCompetitionItem paramDKCompetitionItem,
			ArrayList<NonchessMyRankItem> paramArrayList1, int paramInt,
			ArrayList<NonchessMyRankItem> paramArrayList2);

	 DKAccountInfo getAccountInfo();

    /**
     * Looks up nicknames for the given list of strings and returns them through the callback.
     */
    void queryNicknames(Context context, ArrayList<String> arrayList, DKGetAccountNicknamesCallBack callBack);
}
