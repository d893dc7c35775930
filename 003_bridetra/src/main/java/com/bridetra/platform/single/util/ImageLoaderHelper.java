/*
 * Keeps one lazily created wrapper that sets up and initializes the shared Universal Image Loader,
 * with its disk cache in the app's own "bridetra/single/cache" directory. The first getInstance
 * call runs the constructor, and the constructor calls the loader's init. So the platform's
 * application context must be available before that first call. Callers then get the configured
 * loader through getImageLoader, or empty its memory cache through clearMemoryCache.
 */
package com.bridetra.platform.single.util;

import android.graphics.Bitmap;

import com.bridetra.platform.single.DKPlatform;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

@SuppressWarnings("deprecation")
public class ImageLoaderHelper {
	private static ImageLoaderHelper instance = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Synchronized so that two threads making the first call at the same time still create the
	 * wrapper and run init only once.
	 */
	public static synchronized ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	private ImageLoaderHelper() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(DKPlatform.getInstance().getApplicationContext(), "bridetra/single/cache");

		DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
				.delayBeforeLoading(1000)
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		// Three worker threads, set one step below normal priority, take tasks in
		// first-in-first-out order. The memory LRU cache holds up to 2 * 1024 * 1024 = 2,097,152
		// bytes and keeps one size per image. The disk cache under cacheDir has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(DKPlatform.getInstance().getApplicationContext())
				.threadPoolSize(3)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(DKPlatform.getInstance().getApplicationContext()))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		if (imageLoader != null) {
			imageLoader.init(config);
		}
	}

	public ImageLoader getImageLoader() {
		if (imageLoader != null) {
			return imageLoader;
		}
		return null;
	}

	public void clearMemoryCache() {
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
	}

}
