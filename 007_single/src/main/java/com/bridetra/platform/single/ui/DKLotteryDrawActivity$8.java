/*
 * Listens to an animation in the lottery draw activity. If no draw history is loaded when the
 * animation starts, it requests page 0 of the history. 700 ms after the animation ends, it
 * re-enables user input and then shows the prize result, sets history mode 3, or reports the
 * lottery id and claims the prize.
 */
package com.bridetra.platform.single.ui;

import android.view.animation.Animation;

import com.bridetra.platform.single.statistics.SdkFacade;

class DKLotteryDrawActivity$8 implements Animation.AnimationListener {
	final DKLotteryDrawActivity lotteryActivity;
	
	DKLotteryDrawActivity$8(DKLotteryDrawActivity activity) {
		lotteryActivity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (lotteryActivity.drawHistory == null)
		{
			DKLotteryDrawActivity activity = lotteryActivity;
			lotteryActivity.historyPage = 0;
			activity.requestHistoryWithMode(0,
					lotteryActivity.lotteryId, 0);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		lotteryActivity.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				lotteryActivity.finishGuard.setEnabled(true,"恢复用户操作");
				// For item type 5 the result needs drawHistory. If that has not arrived yet, only
				// historyMode is set to 3.
				if (lotteryActivity.selectedItemType ==5)
				{
					if (lotteryActivity.drawHistory != null)
					{
						lotteryActivity.showPrizeResult(lotteryActivity.drawHistory);
					}
					else
					{
						lotteryActivity.historyMode = 3;
					}

				}
				else
				{
					// The statistic is skipped when lotteryId is -1, but claimPrize still runs.
					if(lotteryActivity.lotteryId!=-1){
						SdkFacade.getInstance().sendRecommendStatistics("lottery_id","","",lotteryActivity.lotteryId);
					}
					lotteryActivity.claimPrize();
				}
			}}, 700);

	}
}
