/*
 * When the lottery wheel's animation ends, waits 700 ms on the activity's handler, then allows
 * exit and stops the turntable. A prizeIndex of 5 shows the no-prize dialog and reports state
 * 6003; any other index records the lottery id, when one is set, and shows the award dialog.
 */
package com.bridetra.platform.single.ui;

import android.view.animation.Animation;

import com.bridetra.platform.single.statistics.StatisticsManager;

class WheelAnimationListener implements Animation.AnimationListener {
    final DKLotteryDrawActivity activity;

    WheelAnimationListener(DKLotteryDrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The result is handled by a Runnable posted to the activity's handler, which runs it on
        // that handler's thread after the 700 ms delay.
        this.activity.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                activity.canExit = true;
                activity.turntable.stopRotation();
                // 谢谢参与
                if (activity.prizeIndex == 5) {
                    
                    activity.showResultDialog(
                            null,
                            "温馨提示",
                            "这次没有中奖,明天还可以抽哦~",
                            "\n下列游戏正在进行抽奖活动\n下载游戏继续抽奖哦。");
                    activity.reportLotteryState(6003);
                } else {
                    // 有奖励
                    if (activity.lotteryId != -1) {
                        StatisticsManager.getInstance().recordEvent("lottery_id", "", "",
                                 activity.lotteryId);
                    }
                    activity.showAwardDialog();

                }

            }
        }, 700);

    }
}
