package com.bridetra.platform.single.gameplus.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * The game-plus image cache, kept by the image loader: the start-up fetches the promoted games'
 * images into it (fetch), and getCachedBitmap reads one back from memory or disk without going to the network.
 */
public class GamePlusImageCache {

	private static GamePlusImageCache instance;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static synchronized GamePlusImageCache getInstance() {
		if (instance == null) {
			instance = new GamePlusImageCache();
		}
		return instance;
	}

	/** Fetches the image into the cache; off the main thread. */
	public void fetch(String url) {
		ImageLoader loader = loader();
		if (loader != null && url != null && url.length() > 0) {
			loader.loadImageSync(url, options);
		}
	}

	public Bitmap getCachedBitmap(String url) {
		ImageLoader loader = loader();
		if (loader == null) {
			return null;
		}
		List<Bitmap> held = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		if (!held.isEmpty()) {
			return held.get(0);
		}
		File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
		return file == null ? null : BitmapFactory.decodeFile(file.getPath());
	}

	private static synchronized ImageLoader loader() {
		ImageLoader loader = ImageLoader.getInstance();
		Context context = GamePlusAPI.getInstance().getContextInstance();
		if (!loader.isInited() && context != null) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		return loader.isInited() ? loader : null;
	}
}
