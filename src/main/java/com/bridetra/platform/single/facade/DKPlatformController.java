package com.bridetra.platform.single.facade;

import com.bridetra.platform.single.callback.DKCloseRankCallback;
import com.bridetra.platform.single.callback.DKInitializedCallBack;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.DKCompetitionAwardItem;
import com.bridetra.platform.single.listener.DKPaymentResultListener;

/**
 * What the game registered with the single SDK and what the SDK learnt from its server: the game's
 * listeners and callbacks, the recommended games and the award the player may claim.
 */
public class DKPlatformController {
	/**
	 * The award of the current competition, set when the server's award flag is 1.
	 */
	public static DKCompetitionAwardItem awardItem;

	private static DKPlatformController instance;

	private DKRestartGameCallback restartGameCallback;
	private DKCloseRankCallback closeRankCallback;
	private DKPaymentResultListener paymentResultListener;
	private DKInitializedCallBack initializedCallback;
	private CrossRecommendData recommendData;

	public static synchronized DKPlatformController getInstance() {
		if (instance == null) {
			instance = new DKPlatformController();
		}
		return instance;
	}

	public DKRestartGameCallback getRestartGameCallback() {
		return restartGameCallback;
	}

	public void setRestartGameCallback(DKRestartGameCallback restartGameCallback) {
		this.restartGameCallback = restartGameCallback;
	}

	public DKCloseRankCallback getCloseRankCallback() {
		return closeRankCallback;
	}

	public void setCloseRankCallback(DKCloseRankCallback closeRankCallback) {
		this.closeRankCallback = closeRankCallback;
	}

	public DKPaymentResultListener getPaymentResultListener() {
		return paymentResultListener;
	}

	public void setPaymentResultListener(DKPaymentResultListener paymentResultListener) {
		this.paymentResultListener = paymentResultListener;
	}

	public DKInitializedCallBack getInitializedCallback() {
		return initializedCallback;
	}

	public void setInitializedCallback(DKInitializedCallBack initializedCallback) {
		this.initializedCallback = initializedCallback;
	}

	public CrossRecommendData getRecommendData() {
		return recommendData;
	}

	public void setRecommendData(CrossRecommendData recommendData) {
		this.recommendData = recommendData;
	}
}
