/*
 * Shows one ad banner as an extra window over the current activity, either fixed at the top or
 * sliding down from above and later back up. show stores the ad and calls setupWindow to build the
 * window parameters and size, then displayAd picks the fixed or sliding path by banner type. Each
 * path checks that the app is in the foreground, inflates its layout, attaches it, and loads the
 * image or a bundled default. Clicks and the hide timer both end in hideBanner, which detaches the
 * view and clears the window manager, so each new show must go through setupWindow again.
 */
package com.bridetra.platform.single.suspend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.ads.DownloadManager;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.item.DKAdsBannerGameData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.GoodGameDialogHelper;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class BannerAdWindow extends SuspendLogoBase implements OnClickListener {
	/**
	 * Banner type value for the fixed banner; type 1 is the sliding banner, and any other type
	 * displays nothing.
	 */
	private static final int MODE_FIX = 0;

	private Context mContext2;
	private ImageView mFixImage, mSlideImage, mFixCloseButton,
			mSlideCloseButton;

	private ActivityManager mActivityManager;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private LayoutInflater mInflater;
	private RelativeLayout mFixView, mSlideView;
	private boolean mLargeSize, mIsShowing;
	private DKAdsBannerGameData mAdItem;
	private Timer mTimer;
	private HideTimerTask mTimerTask;
	private RelativeLayout mSlideContainer;
	/**
	 * Milliseconds before the sliding banner hides itself; this is replaced from the ad's
	 * showSeconds on each slide show.
	 */
	private int mDisplayTime = 10 * 1000;
	private int mAdType;
	private SharedPreferences mPrefs;
	private TranslateAnimation mSlideInAnim, mSlideOutAnim;
	// Message 0 slides the sliding banner out; the animation end removes it.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (null != mSlideContainer) {
					mSlideContainer.startAnimation(mSlideOutAnim);
					// Clearing the reference makes later messages do nothing, so repeated hide
					// requests do not restart the slide-out.
					mSlideContainer = null;
				}
				break;
			}
		}
	};
	
	public BannerAdWindow(Context context) {
		super(context);
		mContext2 = context;
		mPrefs = mContext2.getSharedPreferences("isShow", Context.MODE_PRIVATE);
		mIsShowing = mPrefs.getBoolean("isView", false);
		// The stored flag is read but always overridden here.
		mIsShowing = false;
	}
	
	/**
	 * Returns silently when no context is held. Because mIsShowing stays false, every call
	 * rebuilds the window and displays the ad, writing "isView" as true first. setupWindow must
	 * run before displayAd, because it sets the type, window manager, params and inflater that
	 * displayAd uses.
	 */
	public void show(DKAdsBannerGameData item,boolean largeSize){
		if (mContext2 == null)
			return;
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext2
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		mAdItem = item;
		mLargeSize = largeSize;
		setupWindow(mAdItem);
		if (!mIsShowing) {
			mPrefs.edit().putBoolean("isView", true).commit();
			displayAd(mAdItem);
		}
	}

	/**
	 * The context must be an Activity, since it is cast to one to get the window manager. The
	 * flags keep the banner from taking focus and let touches outside it reach the activity
	 * underneath.
	 */
	public void setupWindow(DKAdsBannerGameData item) {
		mAdType = item.getBannerType();
		mWindowManager = ((Activity) mContext2).getWindowManager();
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mInflater = (LayoutInflater) mContext2
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		handler = new Handler();
		updateLayoutSize();
	}

	/**
	 * Sizes the window from the display. Large banners take 15% of the height and half the width;
	 * others take 10% of the height and the full width. On a 1920 by 1080 display that gives 288
	 * by 540 versus 192 by 1080.
	 */
	public void updateLayoutSize() {
		Display display = mWindowManager.getDefaultDisplay();
		if (mLargeSize) {
			mLayoutParams.height = (int) (display.getHeight() * 0.15);
			mLayoutParams.width = (int) (display.getWidth() * 0.5);
		} else {
			mLayoutParams.height = (int) (display.getHeight() * 0.1);
			mLayoutParams.width = display.getWidth();
		}
	}

	public void displayAd(DKAdsBannerGameData item) {
		if (mAdType == MODE_FIX) {
			showFixBanner(item);
		} else if (mAdType == 1) {
			showSlideBanner(item);
		}
	}

	/**
	 * Nothing is shown or counted when the app is not in the foreground. Statistics code 2 marks
	 * the fixed banner and matches the code passed on its clicks.
	 */
	private void showFixBanner(DKAdsBannerGameData item) {
		if(mContext2 == null){
			return;
		}
		if(!isAppInForeground(mContext2)){
			return;
		}
		SdkFacade.getInstance().sendRecommendStatistics(
				"ads_show", "", "", 2);
		mFixView = (RelativeLayout) mInflater.inflate(ResourceUtil.getLayoutId(mContext2,
				"dk_banner_fix_view"), null);
		mFixCloseButton = (ImageView) mFixView
				.findViewById(ResourceUtil.getViewId(mContext2,
						"iv_banner_fix_close"));
		mFixCloseButton.setOnClickListener(this);
		mFixImage = (ImageView) mFixView.findViewById(ResourceUtil.getViewId(mContext2,
				"iv_banner_fix"));
		mFixImage.setOnClickListener(this);
		mFixImage.setTag(toBannerInfo(item));
		// The view is attached only when the activity registry holds this activity's local class
		// name; otherwise it is still built and filled, but it never appears.
		if (null!=GoodGameDialogHelper.activityRegistry && null != GoodGameDialogHelper.activityRegistry
				.get(((Activity) mContext2).getLocalClassName())) {
			mWindowManager.addView(mFixView, mLayoutParams);
		}
		if (NetworkUtils.isNetworkAvailable()) {
			loadBannerImage(item);
		} else {
			showDefaultImage();
		}
	}

	
	/**
	 * Uses the same checks as the fixed banner, with statistics code 1. The animations are rebuilt
	 * each time, so the slide-out listener is in place before the timer can fire.
	 */
	private void showSlideBanner(DKAdsBannerGameData item) {
		if(mContext2 == null){
			return;
		}
		if(!isAppInForeground(mContext2)){
			return;
		}
	
		SdkFacade.getInstance().sendRecommendStatistics(
				"ads_show", "", "", 1);
		initAnimations();
		mSlideView = (RelativeLayout) mInflater.inflate(ResourceUtil.getLayoutId(
				mContext2, "dk_banner_slide_view"), null);
		mSlideImage = (ImageView) mSlideView.findViewById(ResourceUtil
				.getViewId(mContext2, "iv_banner_slide"));
		mSlideImage.setOnClickListener(this);
		mSlideCloseButton = (ImageView) mSlideView
				.findViewById(ResourceUtil.getViewId(mContext2,
						"iv_banner_slide_close"));
		mSlideCloseButton.setOnClickListener(this);
		mSlideImage.setTag(toBannerInfo(item));
		mSlideContainer = (RelativeLayout) mSlideView
				.findViewById(ResourceUtil.getViewId(mContext2, "rl_banner_slide"));
		mSlideContainer.startAnimation(mSlideInAnim);
		if (null!=GoodGameDialogHelper.activityRegistry
				&& null != GoodGameDialogHelper.activityRegistry
						.get(((Activity) mContext2).getLocalClassName())) {
			mWindowManager.addView(mSlideView, mLayoutParams);
		}
		if (NetworkUtils.isNetworkAvailable()) {
			loadBannerImage(item);
		} else {
			showDefaultImage();
		}
		// For example, showSeconds of 5 gives a 5000 ms timer. A value of 0 starts no timer, so
		// the banner stays until it is clicked or closed.
		mDisplayTime = item.getShowSeconds() * 1000;
		if (item.getShowSeconds() != 0) {
			startHideTimer(mDisplayTime);
		}
	}

	/**
	 * Copies the download-related fields into a RecommendGameData, which becomes the image's tag
	 * and is read back by reportClick when the image is clicked.
	 */
	private RecommendGameData toBannerInfo(DKAdsBannerGameData item) {
		RecommendGameData data = new RecommendGameData();
		data.setGameId(item.getGameId());
		data.setGameName(item.getGameName());
		data.setPackageName(item.getPackageName());
		data.setDownloadUrl(item.getDownloadUrl());
		data.setIconUrl(item.getIconUrl());
		data.setImageUrl(item.getImageUrl());
		data.setVersionName(item.getVersionName());
		data.setGameSize(item.getGameSize());
		data.setVersionCode(item.getVersionCode());
		data.setDescription(item.getDescription());
		data.setDownloadCount(item.getDownloadCount());
		return data;
	}

	public void loadBannerImage(DKAdsBannerGameData item) {
		if (mAdType == MODE_FIX) {
			mFixImage.setScaleType(ScaleType.FIT_XY);
			loadImage(item.getImageUrl(), mFixImage);
		} else if (mAdType == 1) {
			mSlideImage.setScaleType(ScaleType.FIT_XY);
			loadImage(item.getImageUrl(), mSlideImage);
		}
	}

	public void showDefaultImage() {
		if (mAdType == MODE_FIX) {
			mFixImage.setScaleType(ScaleType.FIT_XY);
			mFixImage.setImageResource(ResourceUtil.getDrawableId(mContext2,
					"banner_normal"));
		} else if (mAdType == 1) {
			mSlideImage.setScaleType(ScaleType.FIT_XY);
			mSlideImage.setImageResource(ResourceUtil.getDrawableId(mContext2,
					"slide_normal"));
		}
	}

	/**
	 * displayImage loads asynchronously and sets the bitmap when done. With no network or no
	 * loader the view is left unchanged, which is why callers check the network first and fall
	 * back to showDefaultImage.
	 */
	public void loadImage(String url, ImageView imgView) {
		if (NetworkUtils.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
			if (imageLoader != null) {
				imageLoader.displayImage(url, imgView);
			}
		}
	}

	/**
	 * Schedules a single run after timer ms; clicks pass 0 to start the slide-out at once. Earlier
	 * timer and task references are simply dropped here, so cancelHideTimer only reaches the
	 * latest pair.
	 */
	public void startHideTimer(final int timer) {
		try {
			mTimer = null;
			mTimerTask = null;
			mTimer = new Timer();
			mTimerTask = new HideTimerTask();
			mTimer.schedule(mTimerTask, timer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the Timer's background thread, so it only posts message 0 and leaves the animation
	 * to mHandler, which is bound to the thread that created this window.
	 */
	private class HideTimerTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	}

	public void cancelHideTimer() {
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

	/**
	 * Both animations move by one full own height over 3000 ms: slide-in goes from -1.0 (just
	 * above) to 0, and slide-out from 0 to -1.0. setFillAfter keeps the final position, so the
	 * banner does not snap back before it is removed.
	 */
	private void initAnimations() {
		mSlideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mSlideInAnim.setDuration(3000);
		mSlideInAnim.setFillAfter(true);
		mSlideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mSlideOutAnim.setDuration(3000);
		mSlideOutAnim.setFillAfter(true);
		mSlideOutAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideBanner();
				cancelHideTimer();
			}
		});
	}

	/**
	 * Does nothing unless the tag is a RecommendGameData. shake is true for the fixed banner,
	 * giving STEP_0, and false for the sliding one, giving STEP_1. When openIfDownloaded returns
	 * false, a download task is queued and started.
	 */
	private void reportClick(View v, boolean shake) {
		if (v.getTag() instanceof RecommendGameData) {
			RecommendGameData item = (RecommendGameData) v.getTag();
			DownloadManager manager = DownloadManager.getInstance();
			int appId = SdkConstants.STEP_0;
			if (!shake) {
				appId = SdkConstants.STEP_1;
			}
			if (!manager.openIfDownloaded(mContext2, item.getGameId(),
					item.getGameName(), item.getPackageName(), item.getDownloadUrl(), item.getIconUrl(), appId)) {
				manager.addTask(null, item, false);
				manager.startDownload(mContext2);
			}
		}
	}
	
	/**
	 * Looks for a running process named after this package with foreground importance; a null
	 * process list counts as background.
	 */
	private boolean isAppInForeground(Context mContext) {
		if (null == mActivityManager) {
			mActivityManager = (ActivityManager) mContext
					.getSystemService(Activity.ACTIVITY_SERVICE);
		}
		List<RunningAppProcessInfo> appProcesses = mActivityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(mContext.getPackageName())
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clicks within 500 ms of the previous one, or while the recommend dialog is showing, are
	 * ignored.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(ClickGuard.isFastClick(500)){
			return;
		}
		if(null != GoodGameDialogHelper.mRecommendDialogView && GoodGameDialogHelper.mRecommendDialogView.isShowing()){
			return;
		}
		// The fixed banner is removed at once, while the sliding one calls startHideTimer(0) so it
		// slides out over 3 seconds before hideBanner runs. Click type 1 and unknown values report
		// and download, 2 opens the ad link, and 3 and 4 depend on the game info. The fixed path
		// passes code 2 and the slide path passes 1.
		if (id == ResourceUtil.getViewId(mContext2, "iv_banner_fix")) {
			hideBanner();
			switch (mAdItem.getClickType()) {
			case 1:
				reportPv(view, true, 2);
				break;
			case 2:
				DateUtils.openUrl(mAdItem.getLinkUrl(), mContext2, "");
				break;
			case 3:
				handleAction(view, true, 2);
				break;
			case 4:
				handleCallbackAction(view, true, 2);
				break;
			default:
				reportPv(view, true, 2);
				break;
			}
		} else if (id == ResourceUtil.getViewId(mContext2, "iv_banner_slide")) {
			startHideTimer(0);
			switch (mAdItem.getClickType()) {
			case 1:
				reportPv(view, false, 1);
				break;
			case 2:
				DateUtils.openUrl(mAdItem.getLinkUrl(), mContext2, "");
				break;
			case 3:
				handleAction(view,false, 1);
				break;
			case 4:
				handleCallbackAction(view, false, 1);
				break;
			default:	
				reportPv(view, false, 1);
				break;
			}
		} else if (id == ResourceUtil
				.getViewId(mContext2, "iv_banner_fix_close")) {
			hideBanner();
		} else if (id == ResourceUtil
				.getViewId(mContext2, "iv_banner_slide_close")) {
			startHideTimer(0);
		}
	}
	
	/**
	 * Acts only when game info with a page URL exists; otherwise the click has no effect beyond
	 * hiding. Click type 2 opens that page, and any other type reports and downloads.
	 */
	private void handleAction(View v,boolean isFixedView,int appId){
		if(PlatformApiImpl.getInstance().getGameInfo() != null && PlatformApiImpl.getInstance().getGameInfo().getPageUrl()!=null){
			DKCrossRecommendData data = PlatformApiImpl.getInstance().getGameInfo();
			if (data.getClickType() == 2) {
				DateUtils.openUrl(data.getPageUrl(),mContext2,"su_three_pageurl");
			} else {
				reportPv(v,isFixedView,appId);
			}
		}
	}
	
	/**
	 * Callback type 1 registers a callback whose response is ignored; any other type reports and
	 * downloads.
	 */
	private void handleCallbackAction(View v,boolean isFixedView,int appId){
		if(PlatformApiImpl.getInstance().getGameInfo() != null && PlatformApiImpl.getInstance().getGameInfo().getPageUrl()!=null){
			if (PlatformApiImpl.getInstance().getGameInfo().getCallbackType() != 1) {
				reportPv(v,isFixedView,appId);
			} else {
				    PlatformApiImpl.getInstance().registerCallback(new IDKSDKCallBack() {
					@Override
					public void onResponse(String str) {
					}
				});
			}
		}
	}
	
	/**
	 * Sends the "ads_pv" statistic with the banner code, then hands off to reportClick, where
	 * isFixedView becomes the shake flag.
	 */
	private void reportPv(View v,boolean isFixedView,int appId){
		SdkFacade.getInstance().sendRecommendStatistics(
				"ads_pv", "", "",appId);
		reportClick(v, isFixedView);
	}

	/**
	 * Clears the stored flag, then detaches the fixed view if present, otherwise the sliding one.
	 * Clearing mWindowManager means the next show must rebuild it through setupWindow; when it is
	 * already null, the view is only emptied.
	 */
	public void hideBanner() {
		mPrefs.edit().putBoolean("isView", false).commit();
		if (mFixView != null) {
			mFixView.removeAllViews();
			if(null != mWindowManager){
				mWindowManager.removeView(mFixView);
				mFixView = null;
				mWindowManager = null;
			}
			
		} else if (mSlideView != null) {
			mSlideView.removeAllViews();
			if(null != mWindowManager){
				mWindowManager.removeView(mSlideView);
				mSlideView = null;
				mWindowManager = null;
			}
		}
	}

}
