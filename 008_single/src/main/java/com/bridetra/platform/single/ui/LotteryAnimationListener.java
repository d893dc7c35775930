/*
 * Drives the lottery draw activity around its animation: at start it reports result 0 when no
 * prize is set, and 700 ms after the end it re-enables input, then shows the prize or sets state 3
 * for result code 5, else finishes the draw.
 */
package com.bridetra.platform.single.ui;

import android.view.animation.Animation;

import com.bridetra.platform.single.stats.StatsReporter;

class LotteryAnimationListener implements Animation.AnimationListener {
	LotteryAnimationListener(DKLotteryDrawActivity activity){
		this.outer = activity;
	}
	final DKLotteryDrawActivity outer;
	
	public void onAnimationStart(Animation animation) {
		if(outer.prize == null){
			outer.resultType = 0;
			outer.updateLotteryResult(outer.resultType, outer.lotteryId, 0);	
		}	
	}

	public void onAnimationRepeat(Animation animation) {			
		
	}

	public void onAnimationEnd(Animation animation) {
		outer.delayHandler.postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 outer.operationLock.setUserOperationEnabled(true,"恢复用户操作");
				 if(outer.resultCode == 5){
					 if(outer.prize != null){
						 outer.showPrize(outer.prize);
					 }else{
						 outer.lotteryState = 3;
					 }
				 }else{
					 // A lottery id of -1 skips the stats event.
					 if(outer.lotteryId!=-1){
						 StatsReporter.getInstance().logEvent("lottery_id", "", "", outer.lotteryId);
					 }
					outer.onDrawFinished();
				 }
			 }
		}, 700);
	}
	
}
