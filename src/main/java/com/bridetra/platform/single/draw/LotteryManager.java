package com.bridetra.platform.single.draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.ui.DKLotteryDrawActivity;

/**
 * Opens the lottery screen. The facade checks the lottery flag before calling; the screen itself
 * requests the prizes, draws and reports.
 */
public class LotteryManager {

	private static LotteryManager instance;

	public static synchronized LotteryManager getInstance() {
		if (instance == null) {
			instance = new LotteryManager();
		}
		return instance;
	}

	public void openLottery(Context context, IDKSDKCallBack callback) {
		Intent intent = new Intent(context, DKLotteryDrawActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Same as openLottery.
	 */
	public void startDraw(Context context, IDKSDKCallBack callback) {
		openLottery(context, callback);
	}
}
