/*
 * Holds the views and state shared by every floating-logo window. The logo container, logo image,
 * two red dots and side view are static, so they are inflated once, from the application context,
 * by whichever instance is constructed first. Each instance keeps its own context, Handler and
 * timing values.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridetra.platform.single.util.ResourceUtil;

public class SuspendLogoBase {

	protected static FrameLayout sLogoContainer;
	protected static ImageView sLogoImage;
	protected static View sSideView;
	protected Handler handler = null;
	protected static boolean sPaused;
	protected long mShowDelay = 1500;
	protected long mDisplayDuration = 1000 * 4;
	protected static boolean sFirstShow = true;
	protected static int sDisplayMode = 0;
	protected static ImageView sRedDot;
	protected static ImageView sRightRedDot;
	private Context mContext;
	protected boolean mHasRedDot = false;
	protected static int sPendingCount = 0;
	protected static int defaultImageRes = -1;

	/**
	 * The sideView argument is not stored; both constructors do the same work.
	 */
	public SuspendLogoBase(Context context, View sideView) {
		mContext = context;
		if (null == sLogoImage) {
			initLogoViews();
		}
		if (null == handler) {
			handler = new Handler();
		}
	}

	public SuspendLogoBase(Context context) {
		mContext = context;
		if (null == sLogoImage) {
			initLogoViews();
		}
		if (null == handler) {
			handler = new Handler();
		}
	}

	public void initLogoViews() {
		sLogoContainer = (FrameLayout) LayoutInflater.from(mContext.getApplicationContext()).inflate(
				ResourceUtil.getLayoutId(mContext, "dk_suspendlogoview"), null);
		sLogoImage = (ImageView) sLogoContainer.findViewById(ResourceUtil.getViewId(
				mContext, "iv_dk_suspend_logo"));
		sRedDot = (ImageView) sLogoContainer.findViewById(ResourceUtil.getViewId(
				mContext, "iv_dk_suspend_reddot"));
		sRightRedDot = (ImageView) sLogoContainer.findViewById(ResourceUtil.getViewId(
				mContext, "iv_dk_suspend_r_reddot"));
		// Both red dots start hidden; mHideRunnable later shows only the left one.
		sRedDot.setVisibility(View.GONE);
		sRightRedDot.setVisibility(View.GONE);
	}

	/**
	 * Ends a logo display. Unless paused, it restores the default image, shows the left red dot
	 * when mHasRedDot is set, resets the duration to 4000 ms and marks the first show as done. The
	 * side view is hidden when items are pending or the display mode is 2.
	 */
	protected Runnable mHideRunnable = new Runnable() {

		@Override
		public void run() {
			if (!sPaused && null != sLogoImage) {
				sLogoImage.setImageResource(defaultImageRes);
				if (mHasRedDot) {
					sRedDot.setVisibility(View.VISIBLE);
					sRightRedDot.setVisibility(View.GONE);
				}
				mDisplayDuration = 1000 * 4;
				sFirstShow = false;
			}
			if (!sPaused && sSideView != null
					&& (sPendingCount > 0 || sDisplayMode == 2)) {
				sSideView.setVisibility(View.GONE);
			}
		}
	};
}
