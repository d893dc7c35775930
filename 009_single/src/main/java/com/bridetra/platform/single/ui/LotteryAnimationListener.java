/*
 * Handles the lottery animation for its owning draw screen. When the animation starts with no
 * result held, it resets the pointer and asks for a new draw. When the animation ends, it waits
 * 700 ms, re-enables user input, and then acts on the phase. In phase 5 it shows the result, or
 * sets pending phase 3 if there is none yet. In any other phase it records the lottery id, unless
 * that id is -1, and finishes the lottery.
 */
package com.bridetra.platform.single.ui;

import android.view.animation.Animation;

import com.bridetra.platform.single.statistics.StatisticsManager;

/** 抽奖动画监听器
 * 
 */
class LotteryAnimationListener implements Animation.AnimationListener {
	private final DKLotteryDrawActivity owner;
	/**
	 * 
	 * @param owner 所属的抽奖界面
	 */
	LotteryAnimationListener(DKLotteryDrawActivity owner) {
		this.owner = owner;
	}
	@Override
	public void onAnimationStart(Animation animation) {
		// 尚未取得抽奖结果时，将指针重置后重新抽奖
		if(owner.lotteryResult == null) {
			owner.stopIndex = 0;
			
			//重新抽奖
			owner.drawLottery(0, owner.lotteryId, 0);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		// 动画结束后延时进入下一个状态
		owner.rootView.postDelayed(new Runnable() {

			@Override
			public void run() {
				owner.controller.setOperationEnabled(true, "恢复用户操作");

				// Phase 5 with a result still missing does not finish; it stores 3 in pendingPhase
				// instead.
				if(owner.phase == 5) {
					if(owner.lotteryResult != null) {
						owner.showResult(owner.lotteryResult);
					} else {
						owner.pendingPhase = 3;
					}
				} else {
					if(owner.lotteryId != -1){
						StatisticsManager.getInstance().record("lottery_id",
								"", "", owner.lotteryId);
					}
					owner.finishLottery();
				}
			}
		}, 700);
		
	}
}
