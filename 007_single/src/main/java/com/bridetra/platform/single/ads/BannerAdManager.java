/*
 * Shows one banner ad from the cross-promotion data, either at once or after a delay. start stores
 * the activity, data and flags in this singleton and derives the delay. With auto refresh, a Timer
 * fires RefreshTimerTask, which posts REFRESH_MSG to mHandler, so showFirstBanner runs on the
 * handler's thread. showFirstBanner picks a banner, and showBanner hands it to SuspendManager and
 * then cancels the timer, so each scheduled refresh shows one banner.
 */
package com.bridetra.platform.single.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bridetra.platform.single.item.DKAdsBannerGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理banner广告逻辑
 */
public class BannerAdManager {
    private static BannerAdManager sInstance;
    private static final int REFRESH_MSG = 1;

    /**
     * Both are replaced on each scheduleRefresh and cleared by cancelTimer.
     */
    private Timer mTimer;
    private RefreshTimerTask mTimerTask;
    private Activity mActivity;
    private DKCrossRecommendData mGameData;
    /**
     * Delay in milliseconds for the timer, set by start from the first banner's poptime; it stays
     * 0 until start finds a non-empty list.
     */
    private int mInterval = 0;
    private boolean mAutoRefresh;
    /**
     * Passed unchanged to SuspendManager.showBanner on every display.
     */
    private boolean mFlag;
    private Logger mLogger = Logger.getLogger(BannerAdManager.class.getSimpleName());

    private boolean mIsShowing;

    private BannerAdManager() {
    }

    /**
     * Synchronized so that concurrent first calls create one instance; that instance keeps the
     * state of the last start call.
     */
    public static synchronized BannerAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new BannerAdManager();
        }

        return sInstance;
    }

    public void start(Activity activity, DKCrossRecommendData gameData, boolean isAutoRefresh, boolean boolValue) {
        mActivity = activity;
        mGameData = gameData;
        mAutoRefresh = isAutoRefresh;
        mFlag = boolValue;

        // A null or empty list ends start after the four fields above are set, so mInterval keeps
        // its earlier value.
        List<DKAdsBannerGameData> lists = gameData.getAdsGameData().getBannerList();
        if (lists == null || lists.size() <= 0) {
            mLogger.debug("dkAdsBannerGameData:数据为空");
            return;
        }
        mLogger.debug("dkAdsBannerGameData:" + lists.toString());
        // Multiplied by 1000 for Timer's millisecond delay: a poptime of 5 gives 5000 ms. Only the
        // first entry's poptime is used.
        mInterval = lists.get(0).getPoptime() * 1000;
        if (isAutoRefresh) {
            scheduleRefresh();
        } else {
            showFirstBanner(activity, mGameData, mAutoRefresh);
        }
    }

    /**
     * 计时器到期后重新显示banner
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler binds to the Looper of the thread that builds the singleton,
            // so the banner is shown there rather than on the Timer thread.
            switch (msg.what) {
                case REFRESH_MSG:
                    mIsShowing = false;
                    if (!mIsShowing) {
                        showFirstBanner(mActivity, mGameData, mAutoRefresh);
                    }
                    break;
            }
        }
    };


    //开启计时器
    public void scheduleRefresh() {
        //重新设定mTimer
        mTimer = null;
        mTimerTask = null;
        mTimer = new Timer();
        mTimerTask = new RefreshTimerTask();
        // One-shot schedule: the task runs once after mInterval ms, because no repeat period is
        // given.
        mTimer.schedule(mTimerTask, mInterval);
    }

    /**
     * 显示一个banner
     */
    public void showFirstBanner(final Activity activity, final DKCrossRecommendData gameData, final boolean isAutoRefresh) {

        DKAdsBannerGameData dkAdsBannerGameData_Floating = null;
        DKAdsBannerGameData dkAdsBannerGameData_Bottom = null;
        // Every banner gets style 1. With two or more entries the second is shown, with one entry
        // the first, and with none nothing; a list of three shows index 1.
        int size = gameData.getAdsGameData().getBannerList().size();
        for (int i = 0; i < size; i++) {
            ((DKAdsBannerGameData) gameData.getAdsGameData().getBannerList().get(i)).setBanStyle(1);
            if (i == 0) {
                dkAdsBannerGameData_Bottom = (DKAdsBannerGameData) gameData.getAdsGameData().getBannerList().get(i);
            } else if (i == 1) {
                dkAdsBannerGameData_Floating = (DKAdsBannerGameData) gameData.getAdsGameData().getBannerList().get(i);
            }
        }

        if (dkAdsBannerGameData_Floating != null) {
            showBanner(activity, dkAdsBannerGameData_Floating, isAutoRefresh);
        } else if (dkAdsBannerGameData_Bottom != null) {
            showBanner(activity, dkAdsBannerGameData_Bottom, isAutoRefresh);
        }
    }


    //显示banner
    public void showBanner(Activity activity, DKAdsBannerGameData banner_item, boolean isAutoRefresh) {

        mIsShowing = mActivity.getSharedPreferences("isShow", Context.MODE_PRIVATE).getBoolean("isView", false);//判断是否在显示
        mIsShowing = false;
        if (mIsShowing == false) {
            if (isAutoRefresh) {
                SuspendManager.getInstance().showBanner(activity, banner_item, mFlag);
            } else {
                SuspendManager.getInstance().showBanner(activity, banner_item, mFlag);
            }

            // Cancelling here stops any refresh still pending, including when the banner was shown
            // directly rather than by the timer.
            cancelTimer();
        }
    }


    /**
     * 取消计时器
     */
    public void cancelTimer() {
        // Fields are nulled after cancelling, so a second call does nothing; purge drops cancelled
        // tasks from the Timer's queue.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts a message and leaves the
            // display work to mHandler.
            mHandler.sendEmptyMessage(REFRESH_MSG);
        }
    }
}
