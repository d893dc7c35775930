/*
 * Shows a banner dialog that pages through up to four banner images in a ViewPager, moves to the
 * next page every five seconds and marks the current page with dots. The constructor reads shared
 * preference flags; if the insert view is not flagged as shown, it builds the layout, sizes the
 * window, creates one image view per item, and shows the dialog unless DialogState.showing is
 * already set. Each image is loaded by an AsyncTask. Online, the task checks the on-disk cache
 * against the stored banner data and falls back to the image loader. Offline, it reads the cached
 * image for the same index or a bundled drawable. Closing clears the flags and the global showing
 * state, cancels the latest task and recycles the latest bitmap.
 */
package com.bridetra.platform.single.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import com.bridetra.platform.single.network.NetworkChecker;
import com.bridetra.platform.single.network.data.BannerDataHolder;
import com.bridetra.platform.single.item.BannerInfo;
import com.bridetra.platform.single.item.BannerItem;
import com.bridetra.platform.single.stats.StatsReporter;
import com.bridetra.platform.single.util.DialogState;
import com.bridetra.platform.single.util.DownloadUtil;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerInsertDialog extends Dialog implements android.view.View.OnClickListener{

	private Context context;
	private LayoutInflater inflater;
	private View bannerView;
	private List<ImageView> imageViews;
	private List<BannerItem> items;
	private List<View> dotViews;
	private ViewPager viewPager;
	private SharedPreferences prefs;
	private ImageView closeButton;
	/**
	 * Page the auto-scroll moves on from; the page listener also writes it, so after a manual
	 * swipe auto-scroll continues from the swiped page.
	 */
	private int currentIndex = 0;
	private ScheduledExecutorService scheduler;
	/**
	 * Chooses between the two window sizes in updateWindowLayout.
	 */
	private boolean isLargeLayout = false;
	private boolean insertViewShown;
	/**
	 * Only the most recently started image task is kept here, so dismissBanner can cancel just
	 * that one.
	 */
	private AsyncTask<Void, Void, Bitmap> loadTask;
	/**
	 * Fixed slots for at most four pages; createImageViews fills them and loadImages reads them by
	 * index.
	 */
	private RecycleSafeImageView firstImageView,secondImageView,thirdImageView,fourthImageView;
	/**
	 * Bitmap set by whichever image task finished last; dismissBanner recycles it.
	 */
	private Bitmap currentBitmap;

	/**
	 * Created with no looper argument, so it binds to the thread that constructs the dialog; the
	 * scheduler thread posts here so the ViewPager is only changed on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentIndex);
		}
	};
	/**
	 * Stored banner data fetched in loadImages and read by the background tasks; it may be null.
	 */
	private BannerDataHolder dataHolder;

	public BannerInsertDialog(Context context,List<BannerItem> items,boolean isLargeLayout){
		super(context);
		this.context = context;
		this.isLargeLayout = isLargeLayout;
		this.items = items;
		initState();
	}
	
	/**
	 * requestWindowFeature must run before any content is set, so it comes before setupBannerView
	 * calls setContentView. isInsertView is set to true just before the view is built, but
	 * updateWindowLayout, called during the build, writes it back to false.
	 */
	private void initState(){
		inflater = LayoutInflater.from(context);
		this.prefs = context.getSharedPreferences("isShow", Context.MODE_PRIVATE);
		insertViewShown = prefs.getBoolean("isInsertView", false);
		prefs.edit().putBoolean("isView", true).commit();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!insertViewShown){
			prefs.edit().putBoolean("isInsertView", true).commit();
			setupBannerView(items);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		updateWindowLayout();
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Order matters here: the dots and image views must exist before the adapter and loadImages
	 * use them, and the window is sized only after content is set.
	 */
	private void setupBannerView(List<BannerItem> items){
		bannerView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_banner_insert_view"), null);
		setContentView(bannerView);
		updateWindowLayout();
		setupDots(items);
		createImageViews(items);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		viewPager = (ViewPager) bannerView.findViewById(ResourceUtil.getIdRes(context, "vp_banner_insert_icon"));
		viewPager.setAdapter(new BannerPagerAdapter(context, imageViews, items,this));
		viewPager.setOnPageChangeListener(new BannerPageChangeListener());
		StatsReporter.getInstance().report("inads_show", "", "",1);
        loadImages(items);
        // DialogState.showing is shared across instances, so a second banner built while one is on
        // screen is never shown.
        if(!DialogState.showing){
        	show();
        	DialogState.showing = true;
        }
	}
	
	/**
	 * Shows one of the four fixed dots per item. For a single item all dots are hidden, but dot0
	 * is still kept so the page listener can index it. Any other count, such as zero or five,
	 * leaves dotViews empty, and the listener then skips dot updates.
	 */
	private void setupDots(List<BannerItem> items){
		closeButton = (ImageView) bannerView.findViewById(ResourceUtil.getIdRes(context, "iv_banner_insert_close"));
		closeButton.setOnClickListener(this);
		dotViews = new ArrayList<View>();
        int size = items.size();
		View dot0 = bannerView.findViewById(ResourceUtil.getIdRes(context, "v_dot0"));
        View dot1 = bannerView.findViewById(ResourceUtil.getIdRes(context, "v_dot1"));
        View dot2 = bannerView.findViewById(ResourceUtil.getIdRes(context, "v_dot2"));
        View dot3 = bannerView.findViewById(ResourceUtil.getIdRes(context, "v_dot3"));
        if(size == 1){
        	dot0.setVisibility(View.GONE);
        	dot1.setVisibility(View.GONE);
        	dot2.setVisibility(View.GONE);
        	dot3.setVisibility(View.GONE);
        	dotViews.add(dot0);
        }else if(size == 2){
        	dot0.setVisibility(View.VISIBLE);
        	dot1.setVisibility(View.VISIBLE);
        	dot2.setVisibility(View.GONE);
        	dot3.setVisibility(View.GONE);
        	dotViews.add(dot0);
        	dotViews.add(dot1);
        }else if(size == 3){
        	dot0.setVisibility(View.VISIBLE);
        	dot1.setVisibility(View.VISIBLE);
        	dot2.setVisibility(View.VISIBLE);
        	dot3.setVisibility(View.GONE);
        	dotViews.add(dot0);
        	dotViews.add(dot1);
        	dotViews.add(dot2);
        }else if(size == 4){
        	dot0.setVisibility(View.VISIBLE);
        	dot1.setVisibility(View.VISIBLE);
        	dot2.setVisibility(View.VISIBLE);
        	dot3.setVisibility(View.VISIBLE);
        	dotViews.add(dot0);
        	dotViews.add(dot1);
        	dotViews.add(dot2);
        	dotViews.add(dot3);
        }
	}
	
	/**
	 * Makes one view per item, up to four; items past the fourth get no view, so imageViews has
	 * min(size, 4) entries. Example: six items give four views.
	 */
	public void createImageViews(List<BannerItem> items){
		imageViews = new ArrayList<ImageView>();
	    int size = items.size();
 	    for(int i = 0;i < size;i++){
	    	if(i == 0){
	       		firstImageView = new RecycleSafeImageView(context);
	    		imageViews.add(firstImageView);
	     	}else if(i == 1){
	     		secondImageView = new RecycleSafeImageView(context);
	    		imageViews.add(secondImageView);
	    	}else if(i == 2){
	    		thirdImageView = new RecycleSafeImageView(context);
	    		imageViews.add(thirdImageView);
	    	}else if(i == 3){
	    		fourthImageView = new RecycleSafeImageView(context);
	    		imageViews.add(fourthImageView);
	    	}
	    }
	}
	
	public void loadImages(List<BannerItem> items){
		// Read once before the tasks start; the background tasks read this field.
		dataHolder = (BannerDataHolder) DownloadUtil.getData(DownloadUtil.KEY_BANNER, DownloadUtil.KEY_BANNER_DATA);
		int size = items.size();
	    for(int i = 0;i < size;i++){
	    	if(i == 0){
	    		loadImage(items.get(0),firstImageView,0);
		     }else if(i == 1){
		    	loadImage(items.get(1),secondImageView,1);
		    }else if(i == 2){
		    	loadImage(items.get(2),thirdImageView,2);
		    }else if(i == 3){
		    	loadImage(items.get(3),fourthImageView,3);
		    }
	    }
	}
	
	/**
	 * Checks connectivity separately for each image to pick the online or offline loader.
	 */
	public void loadImage(BannerItem item,ImageView imageView,int index){
		if(NetworkChecker.isNetworkAvailable()){
	  	  loadImageAsync(item,imageView,index);
	  	}else{
	  		loadBundledImage(imageView,index);
	  	}
	}
	
	public void loadImageAsync(final BannerItem item,final ImageView imageView,final int index){
		 loadTask = new AsyncTask<Void, Void, Bitmap>() {
		
    		@Override
    		protected Bitmap doInBackground(Void... arg0) {
	    		 // Without stored banner data, the cached file for this item is deleted and null
	    		 // is returned, so onPostExecute fetches the URL through the image loader.
	    		 if(dataHolder == null){
	    			 if(item != null && !item.getImageUrl().equals("")){
	    				 DownloadUtil.deleteFile(DownloadUtil.CACHE_DIR, item.getImageUrl());
	    			}
	    			return null;
	 			}
	    		 BannerInfo bannerInfo = dataHolder.getBannerInfo();
	 			if(bannerInfo == null){ 
	 				if(item != null && !item.getImageUrl().equals("")){
	    				 DownloadUtil.deleteFile(DownloadUtil.CACHE_DIR, item.getImageUrl());
	    			}
	    			return null;
	 			}
	    		// Cached bitmap for this item's own image URL; the loop below decides whether to
	    		// return it.
	    		Bitmap bitmap = DownloadUtil.loadBitmap(DownloadUtil.CACHE_DIR, item.getImageUrl(), null);
	    		BannerItem bannerItem;
	    		List<BannerItem> items = bannerInfo.getBannerGroup().getBannerItems();
	    		int size = items.size();
	    		// Trace for index 0: the first pass compares the stored item's target URL with
	    		// this item's and returns the cached bitmap on a match or when the stored target
	    		// is null. On a mismatch the file is deleted, yet the next pass, if there is one,
	    		// still returns the loaded bitmap. For index 2, the pass at i = 0 already returns
	    		// a non-null cached bitmap; a null one leads to deletes and a null result. An
	    		// empty stored list returns null.
	    		for(int i = 0 ;i < size;i++){
	    			if(i == index){
	    				bannerItem = items.get(index);
	    				if(bannerItem == null || bitmap == null){
	    					 if(!item.getImageUrl().equals("")){
	    						 DownloadUtil.deleteFile(DownloadUtil.CACHE_DIR, item.getImageUrl());
	    					 }
	    				}else{
	    					String bannerItemTargetUrl = bannerItem.getTargetUrl();
	    					if(bannerItemTargetUrl == null || bannerItemTargetUrl.equals(item.getTargetUrl())){
	    						return bitmap;
	    					}
	    					if(!item.getImageUrl().equals("")){
	    						DownloadUtil.deleteFile(DownloadUtil.CACHE_DIR, item.getImageUrl());
	    					}
	    				}
	    			}else{
	    				if(bitmap != null){
	    					return bitmap;
	    				}
	    				if(!item.getImageUrl().equals("")){
	    					DownloadUtil.deleteFile(DownloadUtil.CACHE_DIR, item.getImageUrl());
	    				}
	    			}
	    		}
				return null;
    	       }
    		
	    	// Resets currentBitmap first. A null result falls back to displayImageUrl, which loads
	    	// nothing when offline. super.onPostExecute is the empty base method.
	    	protected void applyResult(Bitmap result){
	    		currentBitmap = null;
	    		if(result == null){
	    			displayImageUrl(item.getImageUrl(), imageView);
	    			
	    		}else{
	    			currentBitmap = result;
	    			imageView.setImageBitmap(currentBitmap);
	    		}
	    		 super.onPostExecute(result);
	    	}

	    	@Override
			protected void onPostExecute(Bitmap result) {
	    		applyResult(result);
			}
	        };
	        loadTask.execute();
	}
	
	/**
	 * Offline path: uses the stored item at the same index, not the passed item, to find a cached
	 * image. With no data, no item at that index or no cached file, it shows the bundled
	 * insert_normal drawable.
	 */
	public void loadBundledImage(final ImageView imageView,final int index){
		loadTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
    		protected Bitmap doInBackground(Void... arg0) {
				if(dataHolder == null) {
					return null;
				}
				BannerInfo bannerInfo = dataHolder.getBannerInfo();
				if(bannerInfo == null){ 
					return null;
				}
				List<BannerItem> items = bannerInfo.getBannerGroup().getBannerItems();
				int size = items.size();
				for(int i= 0 ;i < size;i++){
					if(i == index){
						Bitmap bitmap =  DownloadUtil.loadBitmap(DownloadUtil.CACHE_DIR, items.get(index).getImageUrl(), null);
						if(bitmap != null){
							return bitmap;
						}
					}
				}
		
				return null;
    		}
			
			protected void applyResult(Bitmap result){
				currentBitmap = null;
	    		if(result == null){
	    			imageView.setImageResource(ResourceUtil.getDrawableId(context, "insert_normal"));
	    		}else{
	    			currentBitmap = result;
	    			imageView.setImageBitmap(currentBitmap);
	    		}
	    		super.onPostExecute(result);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				applyResult(result);
			}
			
		};
		loadTask.execute();
	}
	
	/**
	 * Sizes the window as a fraction of the display in pixels. Example on a 1080 x 1920 display:
	 * the large layout gives 540 wide by 960 high, the normal one 810 wide by 576 high. Each call
	 * also writes isInsertView back to false.
	 */
	public void updateWindowLayout(){
		prefs.edit().putBoolean("isInsertView", false).commit();
		Window window = getWindow();
		Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		if(isLargeLayout){
			layoutParams.height = (int) (display.getHeight() * 0.50);
			layoutParams.width = (int) (display.getWidth() * 0.50);
		}else{
			layoutParams.height = (int) (display.getHeight() * 0.30);
			layoutParams.width = (int) (display.getWidth() * 0.75);
		}
		window.setAttributes(layoutParams);
	}
	
	/**
	 * Loads only when the network is available and the shared ImageLoader exists; otherwise
	 * nothing is set on the view.
	 */
	public void displayImageUrl(String url,ImageView imageView){
		if(NetworkChecker.isNetworkAvailable()){
			ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
			if(imageLoader != null){
				imageLoader.displayImage(url,imageView);
			}
		}
	}
	
	/**
	 * Clears both flags so a later dialog can be shown again, releases the global showing flag,
	 * cancels only the latest task and recycles the latest bitmap. RecycleSafeImageView absorbs
	 * the draw error if a recycled bitmap is drawn afterwards.
	 */
	public void dismissBanner(){
		prefs.edit().putBoolean("isView", false).commit();
		prefs.edit().putBoolean("isInsertView", false).commit();
		dismiss();
		DialogState.showing = false;
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		if(currentBitmap != null){
			currentBitmap.recycle();
		}
	}
	
	@Override
	protected void onStart() {
		// A fresh executor on each start, since onStop shuts the previous one down and a shut-down
		// executor takes no new tasks. The first advance comes after one second, then one every
		// five seconds.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(
				new AutoScrollTask(), 1, 5, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		scheduler.shutdown();
		super.onStop();
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == ResourceUtil.getIdRes(context, "iv_banner_insert_close")){
			dismissBanner();
		}
	}
	
	/**
	 * Swallows exceptions thrown while drawing, such as the one Canvas raises for a bitmap that
	 * dismissBanner has already recycled.
	 */
	class RecycleSafeImageView extends ImageView{
		
		public RecycleSafeImageView(Context context){
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			try{
				super.onDraw(canvas);
			}catch(Exception e){
				System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");  
			}
		}
	}
	
	private class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps around: with three images the index goes 0, 1, 2, 0. imageViews must be
				// non-empty, or the modulo divides by zero. The page change itself is handed to
				// the handler.
				currentIndex = (currentIndex + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}
	
	private class BannerPageChangeListener implements ViewPager.OnPageChangeListener{

		private int lastPosition = 0;
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			currentIndex = arg0;
			if(dotViews != null && !dotViews.isEmpty()){
				dotViews.get(lastPosition).setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_item_circle_normal"));
				dotViews.get(arg0).setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_item_circle_select"));
			}
			lastPosition = arg0;
		}
		
	}

}
