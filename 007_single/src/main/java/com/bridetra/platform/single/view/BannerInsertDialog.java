/*
 * Shows a non-cancelable pop-up banner dialog that pages through one to five image slides, with a
 * row of position dots and a close button. The constructor trims the item list, then initView uses
 * a persisted flag and a static flag to decide whether to build and show the dialog. setupBanner
 * then creates the dots, image views and pager adapter, sends a show statistic and starts image
 * loading. The "isView" preference and GoodGameDialogHelper.isDialogShown are shared with other
 * code, and closeBanner clears both. currentIndex is shared by the page listener, the auto-scroll
 * task and the handler.
 */
package com.bridetra.platform.single.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bridetra.platform.single.adapter.BannerPagerAdapter;
import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.GoodGameDialogHelper;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class BannerInsertDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View bannerView;
	private ImageView closeButton;
	private Bitmap bitmap;
	private List<ImageView> imageViews;
	private List<View> dotViews;
	private ViewPager viewPager;
	/**
	 * Index of the page shown. It is written by onPageSelected and AutoScrollTask, and the handler
	 * reads it to move the pager.
	 */
	private int currentIndex = 0;
	private ScheduledExecutorService scheduler;
	
	/**
	 * One field per slide, filled in createImageViews in item order. Fields beyond the item count
	 * stay null.
	 */
	private SafeImageView firstImage;
	private SafeImageView secondImage;
	private SafeImageView thirdImage;
	private SafeImageView fourthImage;
	private SafeImageView fifthImage;
	
	/**
	 * When true the window wraps its content and takes about 45% of the screen width; otherwise it
	 * is sized as a fraction of both screen dimensions, see updateWindowLayout.
	 */
	private boolean wideMode;
	private SharedPreferences preferences;
	private boolean isViewShown;
	/**
	 * Static, so once the first dialog has read the preference it stays true for the rest of the
	 * process.
	 */
	private static boolean viewFlagReadInProcess;
	
	
	/**
	 * Image view whose onDraw swallows any exception from drawing, such as a recycled bitmap, and
	 * prints a message instead of letting it propagate.
	 */
	class SafeImageView extends ImageView{  
        public SafeImageView(Context context) {  
            super(context);  
        }  
  
        @Override  
        protected void onDraw(Canvas canvas) {  
            try {  
                super.onDraw(canvas);  
            }   
            catch (Exception e) {  
                System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
            }  
        }  
    }

	/**
	 * Bound to the looper of the thread that constructs the dialog. Each message moves the pager
	 * to currentIndex, so page changes asked for by the background task are made on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentIndex);
		}
	};
	private List<BannerItem> items;

	public BannerInsertDialog(Context context, List<BannerItem> items, boolean wideMode) {
		super(context);
		this.context = context;
		this.wideMode = wideMode;
		this.items = items;
		// With null or empty items nothing is inflated, and the dialog is never set up or shown.
		if(items == null || items.size() == 0){
			return;
		}else if(items.size() >= 5){
			// Only five slides fit the five dot views and image fields, so seven items become the
			// first five. subList returns a view backed by the caller's list.
			this.items = items.subList(0, 5);
		}
		initView();
	}

	private void initView() {
		bannerView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "dk_banner_insert_view"), null); 
		preferences = context.getSharedPreferences("isShow", 0);
		// The "isView" preference acts as a persisted showing flag: it is set true before display
		// and reset by closeBanner or when the show is skipped; a value left from an earlier
		// process is ignored. If the dialog goes away another way no later banner is set up.
		isViewShown = viewFlagReadInProcess && preferences.getBoolean("isView", false);
		viewFlagReadInProcess = true;
		// Must come before setContentView, which setupBanner calls, because window features can
		// only be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!isViewShown){
			// Marks a banner as showing before setup, so a dialog built later in this process sees
			// the flag and skips itself.
			preferences.edit().putBoolean("isView", true).commit();
			setupBanner(items);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Recomputes the window size on every focus change, for example after a rotation changes
		// the display dimensions.
		updateWindowLayout();
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * 初始化插屏广告界面并展示
	 */
	private void setupBanner(List<BannerItem> items) {
		setContentView(bannerView);// 设置内容
		updateWindowLayout();
		// Dots and image views must exist before the adapter is created, because the adapter
		// receives imageViews and the page listener indexes dotViews.
		setupDots(items);
		createImageViews(items);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Not cancelable, so Back and outside touches do not close it. In this class the close
		// button, through closeBanner, is the way to dismiss it and reset the flags.
		setCancelable(false);
		viewPager = (ViewPager) bannerView.findViewById(ResourceUtil.getViewId(context, "vp_banner_insert_icon"));
		viewPager.setAdapter(new BannerPagerAdapter(context, imageViews, items, this));
		viewPager.setOnPageChangeListener(new BannerPageListener());
		
		// The statistic is sent before the check below, so it is counted even when the dialog is
		// not shown.
		SdkFacade.getInstance().sendRecommendStatistics("inads_show", "","", 1);
		
		loadImages(items);
		
		// Shows only if no other dialog holds the shared flag. Otherwise the persisted flag set in
		// initView is cleared, so a later banner can still appear.
		if ((Activity)context != null && !GoodGameDialogHelper.isDialogShown) {
		    show();
		    GoodGameDialogHelper.isDialogShown = true;
		} else {
		    preferences.edit().putBoolean("isView", false).commit();
		}

	}
	
	private void setupDots(List<BannerItem> items){
		
		closeButton = (ImageView) bannerView.findViewById(ResourceUtil.getViewId(context, "iv_banner_insert_close"));
		closeButton.setOnClickListener(this);
		dotViews = new ArrayList<View>();
		int size = items.size();
		// Dots are looked up by fixed ids v_dot0 to v_dot4, and as many are made visible as there
		// are items. For example, three items show dots 0 to 2 and hide dots 3 and 4.
		View view0 = bannerView.findViewById(ResourceUtil.getViewId(context, "v_dot0"));
		View view1 = bannerView.findViewById(ResourceUtil.getViewId(context, "v_dot1"));
		View view2 = bannerView.findViewById(ResourceUtil.getViewId(context, "v_dot2"));
		View view3 = bannerView.findViewById(ResourceUtil.getViewId(context, "v_dot3"));
		View view4 = bannerView.findViewById(ResourceUtil.getViewId(context, "v_dot4"));
		// With one item all dots are hidden, but view0 is still added so that onPageSelected can
		// index position 0.
		if(size == 1){
			view0.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			dotViews.add(view0);
		}else if(size == 2){
			view0.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			dotViews.add(view0);
			dotViews.add(view1);
		}else if(size == 3){
			view0.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.GONE);
			view4.setVisibility(View.GONE);
			dotViews.add(view0);
			dotViews.add(view1);
			dotViews.add(view2);
		}else if(size == 4){
			view0.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			view4.setVisibility(View.GONE);
			dotViews.add(view0);
			dotViews.add(view1);
			dotViews.add(view2);
			dotViews.add(view3);
		}else if(size == 5){
			view0.setVisibility(View.VISIBLE);
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			view4.setVisibility(View.VISIBLE);
			dotViews.add(view0);
			dotViews.add(view1);
			dotViews.add(view2);
			dotViews.add(view3);
			dotViews.add(view4);
		}
		
	}

	/**
	 * Builds one SafeImageView per item, in order, into imageViews. The pager adapter and
	 * loadImages both index this list by position.
	 */
	public void createImageViews(List<BannerItem> items){
		imageViews = new ArrayList<ImageView>();
		int size = items.size();
		for( int i = 0; i < size; i++ ){
			if(i == 0){
				firstImage = new SafeImageView(context);
				imageViews.add(firstImage);
			}else if(i == 1){
				secondImage = new SafeImageView(context);
				imageViews.add(secondImage);
			}else if(i == 2){
				thirdImage = new SafeImageView(context);
				imageViews.add(thirdImage);
			}else if(i == 3){
				fourthImage = new SafeImageView(context);
				imageViews.add(fourthImage);
			}else if(i == 4){
				fifthImage = new SafeImageView(context);
				imageViews.add(fifthImage);
			}
		}
	}
	/**
	 * Each slide first gets the local placeholder drawable. When the network is reported
	 * available, the item's getGameName value is passed as an image URL to the shared ImageLoader,
	 * which replaces the placeholder once loading succeeds. Without network or a loader, the
	 * placeholder stays.
	 */
	private void loadImages(List<BannerItem> items) {
		BannerItem item;
		for(int i=0; i<items.size(); i++){
			ImageView imageView = imageViews.get(i);
			if(imageView!=null){
				imageView.setImageResource(ResourceUtil.getDrawableId(context, "insert_normal"));
				if(NetworkUtils.isNetworkAvailable()){
					item = items.get(i);
					String url = item.getGameName();
					ImageLoader mImageLoader = ImageLoaderHolder.getInstance().getImageLoader();
					if(url!=null && mImageLoader!=null){
						mImageLoader.displayImage(url, imageView);
					}
				}
			}
		}
	}
	
	/**
	 * Sets the window type to an application sub-panel and sizes it from the default display.
	 */
	private void updateWindowLayout() {
		Window mWindow = getWindow();
		WindowManager mWindowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		if (wideMode) {
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// In wide mode the width is 45% of the screen width, with fixed widths for three exact
			// screen widths: 800 gives 400 instead of 360, 480 gives 270 instead of 216, and 1196
			// gives 570 instead of 538.
			lp.width = (int) (mDisplay.getWidth() * 0.45);
			if(mDisplay.getWidth() == 800){
				lp.width = 400;
			}else if(mDisplay.getWidth() == 480){
				lp.width = 270;
			}else if(mDisplay.getWidth()==1196){
				lp.width = 570;
			}
		} else {
			// Otherwise the height is 30% and the width 75% of the screen. A 1080 by 1920 portrait
			// display gives height 576 and width 810.
			lp.height = (int) (mDisplay.getHeight() * 0.3);
			lp.width = (int) (mDisplay.getWidth() * 0.75);
		}
		mWindow.setAttributes(lp);
	}
	
	/**
	 * 加载图片
	 */
	private void loadImage(String url, ImageView img){
		// Loads the URL into img only when the network is available and the shared loader exists;
		// otherwise img keeps its current drawable.
		if (NetworkUtils.isNetworkAvailable()) {
			ImageLoader mImageLoader = ImageLoaderHolder.getInstance().getImageLoader();
			if (null != mImageLoader) {
				mImageLoader.displayImage(url, img);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view's id with the close button's resource id, which is looked up
		// by name on each click.
		if (v.getId() == ResourceUtil.getViewId(context, "iv_banner_insert_close")) {
		    closeBanner();
		}
	}

	public void closeBanner(){
		// Clears the persisted flag first so the next banner constructed is allowed to show, then
		// dismisses the dialog and releases the shared dialog flag.
		preferences.edit().putBoolean("isView", false).commit();
		dismiss();
		GoodGameDialogHelper.isDialogShown = false;
		if (null != bitmap) {
			bitmap.recycle();
		}
		
	}

	
	/**
	 * Advances currentIndex cyclically and asks the handler to switch pages on its thread; with
	 * three images, index 2 wraps to 0. Locking on viewPager needs setupBanner to have run,
	 * because viewPager is null before that.
	 */
	private class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (viewPager) {
				currentIndex = (currentIndex + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}


	/**
	 * Keeps the dots in step with the selected page by remembering which dot was highlighted last.
	 */
	private class BannerPageListener implements ViewPager.OnPageChangeListener {
		private int lastPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Also syncs currentIndex, so auto-scrolling continues from the page the user chose.
			currentIndex = position;
			if (dotViews != null || !dotViews.isEmpty()) {
				// The previously selected dot is reset to the normal drawable before the new one
				// gets the selected drawable. When both are the same dot, the selected drawable
				// wins.
				dotViews.get(lastPosition).setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_item_circle_normal"));
				dotViews.get(position).setBackgroundResource(
						ResourceUtil.getDrawableId(context, "dk_suspension_item_circle_select"));
			}
			lastPosition = position;
		}
	}
	

}
