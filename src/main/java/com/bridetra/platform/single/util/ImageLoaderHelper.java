/*
 * Wraps the Universal Image Loader singleton so that it is configured once per process.
 * getInstance lazily builds the helper under a class lock. The constructor initialises the shared
 * ImageLoader with a three-thread FIFO task queue, an LRU memory cache and an unlimited disk cache
 * in the app's own cache directory. Callers then fetch that same loader through getImageLoader, or
 * drop its memory cache with clearMemoryCache.
 */
package com.bridetra.platform.single.util;

import android.graphics.Bitmap;

import com.bridetra.platform.single.service.AppConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    private ImageLoader imageLoader;

    /**
     * Configures the process-wide ImageLoader singleton once, caching to disk under
     * "bridetra/single/cache" with a 2 MB (2*1024*1024 bytes) in-memory LRU cache.
     */
    private ImageLoaderHelper() {
        imageLoader = ImageLoader.getInstance();
        // The context from AppConfig is used for the cache directory, the configuration and the
        // downloader alike.
        File cacheDir = StorageUtils.getOwnCacheDirectory(AppConfig.getInstance()
                .getContext(), "bridetra/single/cache");
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).delayBeforeLoading(1000)
                .cacheInMemory(false).cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // Thread priority is one below normal, so loading work yields to normal-priority threads.
        // denyCacheImageMultipleSizesInMemory keeps a single decoded size per image URI in the
        // memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                AppConfig.getInstance().getContext()).threadPoolSize(3)
                .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .discCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(AppConfig.getInstance().getContext()))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        if (imageLoader != null) {
            imageLoader.init(config);
        }
    }

    /**
     * synchronized stops two threads from both seeing null and running the constructor, which
     * would initialise the loader twice.
     */
    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader != null) {
            return imageLoader;
        } else {
            return null;
        }
    }

    public void clearMemoryCache() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }
}
