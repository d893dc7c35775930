package com.bridetra.platform.single.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * The image loader that the SDK's screens show game icons and banners with. It is set up on first
 * use with the SDK's app context (a disk cache under "bridetra/single/cache", a 2 MB memory
 * cache); before the SDK has a context there is no loader and getImageLoader gives null.
 */
public class ImageLoaderHolder {

	private static ImageLoaderHolder instance;

	private ImageLoaderHolder() {
	}

	public static synchronized ImageLoaderHolder getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHolder();
		}
		return instance;
	}

	public synchronized ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			Context context = PlatformApiImpl.getInstance().getAppContext();
			if (context == null) {
				return null;
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			loader.init(new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 1)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context,
							"bridetra/single/cache")))
					.defaultDisplayImageOptions(options).build());
		}
		return loader;
	}

	/** Drops the images held in memory. */
	public synchronized void clearCache() {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
		}
	}

	/** Stops loading and frees the loader when the game exits; the next use sets it up again. */
	public synchronized void release() {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
			loader.destroy();
		}
	}
}
