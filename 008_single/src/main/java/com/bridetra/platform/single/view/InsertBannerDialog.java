/*
 * Shows a pop-up banner carousel of up to three promoted entries in a ViewPager with indicator
 * dots. It advances every five seconds and closes only through its close button. The constructor
 * uses the shared "isShow" preferences, which NoticeDialog also sets, so only one such banner is
 * built at a time. Each entry's image comes from a background task that checks the disk cache
 * against the cached recommendation data. If no image is found, it loads from the network when
 * online or uses a bundled default when offline. onStart and onStop start and stop the scroll
 * timer, whose ticks post to a Handler; currentIndex is shared by that timer, the Handler and the
 * page listener.
 */
package com.bridetra.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import com.bridetra.platform.single.adapter.InsertBannerAdapter;
import com.bridetra.platform.single.item.OrderSummary;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.result.CrossRecommendResult;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.ImageLoaderHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class InsertBannerDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private View bannerView;
	private ViewPager viewPager;
	private int currentIndex = 0;
	private List<ImageView> imageViews;
	private List<View> dotViews;// 底部小点的图片
	private ImageView closeButton;
	private boolean isLargeLayout = false;
	/**
	 * Holds only the bitmap set by the most recently finished load task. The close button recycles
	 * it, which is why the pages use SafeImageView.
	 */
	private Bitmap currentBitmap;
	/**
	 * Each loadBannerCached or loadBannerFallback call overwrites this, so it refers to the last
	 * task started, and only that one is cancelled on close.
	 */
	private AsyncTask<Void, Void, Bitmap> loadTask;
	private SafeImageView imageView0;
	private SafeImageView imageView1;
	private SafeImageView imageView2;
	private SharedPreferences prefs;
	private boolean insertViewShown;
	/**
	 * Static, so it lives per process: it is false only for the first InsertBannerDialog built in
	 * the process, and every constructor sets it true.
	 */
	private static boolean flagReadInProcess;
	private ScheduledExecutorService scheduler;
	/**
	 * Bound to the looper of the thread that constructs the dialog, so setCurrentItem runs there
	 * rather than on the scheduler thread that sends the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentIndex);
		};
	};

	/**
	 * Sets "isView" every time, but builds and shows the banner only when "isInsertView" was
	 * false. The flag is set before building, so a second dialog made before close stays empty; a
	 * value left from an earlier process is ignored, and any dismissal clears it.
	 */
	public InsertBannerDialog(Context context, List<OrderSummary> listSummary,
			boolean isLargeLayout) {
		super(context);
		this.context = context;
		this.isLargeLayout = isLargeLayout;
		this.inflater = LayoutInflater.from(this.context);
		prefs = this.context.getSharedPreferences("isShow", Context.MODE_PRIVATE);
		insertViewShown = flagReadInProcess && prefs.getBoolean("isInsertView", false);
		flagReadInProcess = true;
		prefs.edit().putBoolean("isView", true).commit();
		// Must come before setContentView in initViews, since window features can only be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!insertViewShown) {
			prefs.edit().putBoolean("isInsertView", true).commit();
			initViews(listSummary);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Recomputes the window size from the current display dimensions on every focus change, on
		// top of the call made in initViews before show.
		adjustWindowSize();
		super.onWindowFocusChanged(hasFocus);
	}

	private void initViews(List<OrderSummary> listSummary) {
		bannerView = this.inflater.inflate(
				ResourceUtil.getLayoutId(context, "dk_banner_insert_view"), null);
		setContentView(bannerView);
		adjustWindowSize();
		// These fill dotViews and imageViews, which the adapter and PageChangeListener below index
		// by page position.
		setUpDots(listSummary);
		createImageViews(listSummary);
		// 设置窗口背景为透明，否则会出现白色背景框
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.setCancelable(false);
		// show() runs onStart, which starts the scroll timer; its first tick is delayed one
		// second, and viewPager, which that tick locks on, is assigned just below.
		this.show();

		viewPager = (ViewPager) bannerView.findViewById(ResourceUtil.getId(
				context, "vp_banner_insert_icon"));
		viewPager.setAdapter(new InsertBannerAdapter(context,
				imageViews, listSummary));
		viewPager.setOnPageChangeListener(new PageChangeListener());

		StatisticsManager.getInstance().onEvent("inads_show", "", "", 1);
		loadBanners(listSummary);
	}

	/**
	 * 设置底部小点
	 */
	private void setUpDots(List<OrderSummary> listSummary) {
		closeButton = (ImageView) bannerView.findViewById(ResourceUtil.getId(
				context, "iv_banner_insert_close"));
		closeButton.setOnClickListener(this);
		// 底部小点图片
		dotViews = new ArrayList<View>();
		int len = listSummary.size();
		View v0 = bannerView.findViewById(ResourceUtil.getId(context, "v_dot0"));
		View v1 = bannerView.findViewById(ResourceUtil.getId(context, "v_dot1"));
		View v2 = bannerView.findViewById(ResourceUtil.getId(context, "v_dot2"));
		// Only sizes 1 to 3 are handled; any other size adds no dot, leaving the list empty, which
		// PageChangeListener checks. With one entry v0 is still added, though hidden, so index 0
		// stays valid.
		if (len == 1) {
			v0.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			dotViews.add(v0);
		} else if (len == 2) {
			v0.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			dotViews.add(v0);
			dotViews.add(v1);
		} else if (len == 3) {
			v0.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
			dotViews.add(v0);
			dotViews.add(v1);
			dotViews.add(v2);
		}
	}

	/**
	 * 创建图片对象
	 */
	public void createImageViews(List<OrderSummary> listSummary) {
		imageViews = new ArrayList<ImageView>();
		int len = listSummary.size();
		// Entries past the third get no image view, and loadBanners likewise loads only indexes 0
		// to 2.
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				imageView0 = new SafeImageView(context);
				imageViews.add(imageView0);
			} else if (i == 1) {
				imageView1 = new SafeImageView(context);
				imageViews.add(imageView1);
			} else if (i == 2) {
				imageView2 = new SafeImageView(context);
				imageViews.add(imageView2);
			}
		}
	}

	/**
	 * 加载数据的操作
	 */
	public void loadBanners(List<OrderSummary> listSummary) {
		int len = listSummary.size();
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				// The index is passed as type, which selects the entry at the same position in the
				// cached recommendation game list.
				loadBanner(listSummary.get(0), imageView0, 0);
			} else if (i == 1) {
				loadBanner(listSummary.get(1), imageView1, 1);
			} else if (i == 2) {
				loadBanner(listSummary.get(2), imageView2, 2);
			}
		}
	}

	public void loadBanner(OrderSummary item, ImageView imageView, int type) {
		// 首先判断网络是否可用
		if (NetworkUtil.isNetworkAvailable()) { // 网络开启情况下，取缓存图片，没有则从网络加载
			loadBannerCached(item, imageView, type);
		} else {
			loadBannerFallback(item, imageView, type); // 网络等不可用情况下，取缓存图片
			// 如果没有，则取默认图片
		}
	}

	public void loadBannerCached(OrderSummary item, ImageView imageView, int type) {
		// Disk reads and deletions run in doInBackground; showBanner runs from onPostExecute on
		// the main thread, where the image view may be touched.
		loadTask = new AsyncTask<Void, Void, Bitmap>() {

			protected Bitmap decodeBanner(Void... params) {
				Bitmap result = null;
				// 读取缓存的推荐数据，数据无效时清除缓存图片
				CrossRecommendResult obj = (CrossRecommendResult) ApkUtil.readObject(
						ApkUtil.DATA_CACHE_DIR, ApkUtil.RECOMMEND_DATA_FILE);
				// 命名为itemName了，实际意思是itemIconUrl
				Bitmap localBitmap = ApkUtil.readBitmap(ApkUtil.IMAGE_CACHE_DIR,
						item.getItemName(), (BitmapFactory.Options) null);
				// With no cached recommendation data, the cached image file is deleted when the
				// item has a name, but the bitmap already read stays in localBitmap.
				if (obj == null) {
					if (item == null || item.getItemName().equals("")) {
					} else {
						ApkUtil.deleteFile(ApkUtil.IMAGE_CACHE_DIR, item.getItemName());
					}
				}
				if (obj != null) {
					CrossRecommendData temp = obj.getData();
					if (temp == null) {
						if (item == null || item.getItemName().equals("")) {
						} else {
							ApkUtil.deleteFile(ApkUtil.IMAGE_CACHE_DIR, item.getItemName());
						}
					}
					if (temp != null) {
						// 插屏广告
						List<OrderSummary> list = temp.getSuspendGameData().getGameList();
						// Acts only when the list has an entry at index type; for example, type 2
						// with a two-entry list does nothing here.
						for (int i = 0; i < list.size(); i++) {
							if (i == type) {
								OrderSummary summary = list.get(type);
								localBitmap = ApkUtil.readBitmap(
										ApkUtil.IMAGE_CACHE_DIR, item.getItemName(),
										(BitmapFactory.Options) null);
								if (summary == null || localBitmap == null) {
									if (item == null
											|| item.getItemName().equals("")) {
									} else {
										ApkUtil.deleteFile(ApkUtil.IMAGE_CACHE_DIR,
												item.getItemName());
									}
								} else if (summary != null) {
									// 与最新的itemId比较，如果一致则显示缓存，否则删除缓存图片
									String currentItemId = summary.getItemId();
									// A null itemId in the cached entry counts as a match and
									// keeps the file; a differing id deletes it.
									if (currentItemId != null
											&& !currentItemId.equals(item
													.getItemId())) {
										if (item.getItemName().equals("")) {
										} else {
											ApkUtil.deleteFile(ApkUtil.IMAGE_CACHE_DIR,
													item.getItemName());
										}
									} else {
										result = localBitmap;
									}
								}
							}
						}
					}
				}
				// Whenever a bitmap was read from cache it is returned, so the deletions above
				// only affect later loads, not this one.
				if (localBitmap != null) {
					result = localBitmap;
				}
				return result;
			}

			protected void showBanner(Bitmap result) {
				// Cleared first so that a load which finds nothing leaves no reference to an
				// earlier bitmap for the close button to recycle.
				currentBitmap = null; // 每次使用前先置空
				if (result != null) {
					currentBitmap = result;
					imageView.setImageBitmap(currentBitmap);
				} else { // 没有缓存图片时从网络加载
					displayImage(item.getItemName(), imageView);
				}

				super.onPostExecute(result);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				showBanner(result);
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				return decodeBanner(params);
			}

		};
		loadTask.execute();
	}

	public void loadBannerFallback(OrderSummary item, ImageView imageView,
			int type) {
		loadTask = new AsyncTask<Void, Void, Bitmap>() {

			protected Bitmap decodeBanner(Void... params) {
				Bitmap result = null;
				// A null item yields null, so showBanner sets the default image.
				if (item != null) {
					// 命名为itemName了，实际意思是itemIconUrl
					Bitmap localBitmap = ApkUtil.readBitmap(ApkUtil.IMAGE_CACHE_DIR,
							item.getItemName(), (BitmapFactory.Options) null);
					// 读取缓存的推荐数据
					CrossRecommendResult obj = (CrossRecommendResult) ApkUtil
							.readObject(ApkUtil.DATA_CACHE_DIR, ApkUtil.RECOMMEND_DATA_FILE);
					// Without cached recommendation data, the item's own cached image is used as
					// is, with no id check.
					if (obj == null) {
						if (localBitmap != null) {
							result = localBitmap;
						}
						return result;
					}
					CrossRecommendData temp = obj.getData();
					// With data present, only the image named by the cached entry at index type
					// counts. Null data yields null and the default image, even if the item's own
					// file was read above.
					if (temp != null) {
						// 插屏广告
						List<OrderSummary> list = temp.getSuspendGameData().getGameList();
						for (int i = 0; i < list.size(); i++) {
							if (i == type) {
								OrderSummary summary = list.get(type);
								localBitmap = ApkUtil.readBitmap(
										ApkUtil.IMAGE_CACHE_DIR, summary.getItemName(),
										(BitmapFactory.Options) null);
								if (localBitmap != null) {
									result = localBitmap;
								}
							}
						}
					}
				}
				return result;
			}

			protected void showBanner(Bitmap result) {
				currentBitmap = null; // 每次使用前先置空
				if (result != null) {
					currentBitmap = result;
					imageView.setImageBitmap(currentBitmap);
				} else
					imageView.setImageResource(ResourceUtil.getDrawableId(context,
							"insert_normal"));
				super.onPostExecute(result);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				showBanner(result);
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				return decodeBanner(params);
			}

		};
		loadTask.execute();
	}

	public void adjustWindowSize() {
		Window window = getWindow();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// A large layout takes half of each dimension; otherwise the window is 75% of the width by
		// 30% of the height, so a 1280x720 display gives 960x216.
		if (isLargeLayout) {
			params.height = (int) (display.getHeight() * 0.5);
			params.width = (int) (display.getWidth() * 0.5);
		} else {
			params.height = (int) (display.getHeight() * 0.3);
			params.width = (int) (display.getWidth() * 0.75);
		}
		window.setAttributes(params);

	}

	public void displayImage(String imageUrl, ImageView imageView) {
		// Offline, or without an initialised loader, nothing happens and the view keeps whatever
		// it showed.
		if (NetworkUtil.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderHelper.getInstance()
					.getImageLoader();
			if (imageLoader != null) {
				imageLoader.displayImage(imageUrl, imageView);
			}
		}
	}

	@Override
	protected void onStart() {
		// A new executor is made on each start because onStop shuts the previous one down, and a
		// shut-down executor can't take new tasks.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// 对话框显示出来后，每五秒钟切换一次图片显示
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 对话框不可见的时候停止切换
		scheduler.shutdown();
		// Only isInsertView is cleared here; isView is reset by the close button alone.
		prefs.edit().putBoolean("isInsertView", false).commit();
		super.onStop();
	}

	class SafeImageView extends ImageView {
		public SafeImageView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Catches drawing errors, such as drawing a bitmap that the close button has already
			// recycled, and prints a line instead of letting the exception escape.
			try {
				super.onDraw(canvas);
			} catch (Exception e) {
				System.out
						.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
			}
		}
	}

	private class AutoScrollTask implements Runnable {

		public void run() {
			// Wraps the index by the image count, so with three images it runs 0, 1, 2, 0; the
			// Handler then applies it on the dialog's thread.
			synchronized (viewPager) {// 按广告条数循环切换
				currentIndex = (currentIndex + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The previously selected page, whose dot is reset before the new one is marked.
		 */
		private int currentPage = 0;

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// Lets auto-scroll continue from a manually swiped page rather than from the old
			// index.
			currentIndex = position;
			// 设置底部小点选中状态
			if (dotViews != null && !dotViews.isEmpty()) {
				View view = (View) dotViews.get(currentPage);
				view.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"dk_suspension_item_circle_normal"));
				view = (View) dotViews.get(position);
				view.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"dk_suspension_item_circle_select"));
			}
			currentPage = position;
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ResourceUtil.getId(context, "iv_banner_insert_close")) {
			// 重置显示状态
			prefs.edit().putBoolean("isView", false).commit();
			prefs.edit().putBoolean("isInsertView", false).commit();
			this.dismiss();
			// Cancelling makes AsyncTask skip onPostExecute for that task, so it sets no bitmap
			// after close.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			// 释放内存
			if (currentBitmap != null) {
				currentBitmap.recycle();
			}
		}
	}

}
