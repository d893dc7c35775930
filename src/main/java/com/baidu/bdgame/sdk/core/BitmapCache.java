/*
 * Two-level bitmap cache keyed by url: a map of weak references in memory in front of a directory
 * of image files. getBitmap looks in memory first, then on disk, rotates what it decodes with
 * adjustOrientation and puts the result back in memory. putBitmap updates memory at once and hands
 * the file write to the executor. recycleAsync also runs on that executor. toCacheKey names every
 * entry at both levels, so memory and disk share keys. The disk level works only if the cache
 * directory exists once the constructor ends.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class BitmapCache {

	private static final String CACHE_DIR_NAME = "/web_image_cache/";
	/**
	 * 20 * 1024 = 20480 bytes; readFromDisk pauses before decoding any cache file larger than
	 * this.
	 */
	private static final int LARGE_FILE_BYTES = 20 * 1024;
	private ExecutorService executor;
	private String cachePath;
	private ConcurrentHashMap<String, Reference<Bitmap>> memoryCache;
	/**
	 * True only when the cache directory exists after the constructor's mkdirs; every disk read,
	 * write and clear checks it first.
	 */
	private boolean diskCacheEnabled = false;

	private int cacheLimit;
	private File cacheDir;

	public BitmapCache(Context context) {
		memoryCache = new ConcurrentHashMap<String, Reference<Bitmap>>();
		
		// Prefers a folder on mounted external storage and falls back to the app's internal cache
		// directory when it is not mounted.
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			
			File sdcardDir = Environment.getExternalStorageDirectory(); 
			cacheDir = new File( sdcardDir, "com.baidu.plaformsdk" + CACHE_DIR_NAME);
		
		} else {
			
			cacheDir = context.getCacheDir();
		
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// cachePath is set only when the directory exists, so the disk paths below depend on this
		// flag.
		diskCacheEnabled = cacheDir.exists();
		if (diskCacheEnabled) {
			cachePath = cacheDir.getAbsolutePath();
		}
		executor = ExecutorFactory.newExecutor();
		initStorage(context);

		// A screen near 320x480 gets 40 and any other size 80; e.g. 480x800 gives 80.
		boolean isSmallScreen = isSmallScreen(context);
		cacheLimit = isSmallScreen ? 40 : 80;

	}

	/**
	 * True when the display is within 20 pixels of 320x480 in either orientation; e.g. 330 by 470
	 * counts, 480 by 854 does not.
	 */
	private static boolean isSmallScreen(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display defaultDisplay = windowManager.getDefaultDisplay();
		int width = defaultDisplay.getWidth();
		int height = defaultDisplay.getHeight();
		boolean small = (isWithinTolerance(height, 320) && isWithinTolerance(
				width, 480))
				|| (isWithinTolerance(height, 480) && isWithinTolerance(width,
						320));
		return small;
	}

	private static boolean isWithinTolerance(int value, int target) {
		int tolerance = 20;
		// Inclusive band: for target 320 it accepts 300 through 340.
		return value >= target - tolerance && value <= target + tolerance;
	}

	private void initStorage(Context context) {
	}

	
	/**
	 * 根据传入的url请求，返回bitmap的封装。
	 * 这里的实现方式是：首先从memory中查找，如果命中即返回；
	 *               如果不命中，那么尝试从硬盘中获取；
	 *               如果硬盘中不命中，那么只能返回null；
	 *               如果从硬盘中命中，那么从文件中读取bitmap，并更新到memory中；
	 * */
	public Bitmap getBitmap(String url, int orientation) {
		return getBitmap(url, true, orientation);
	}

	/**
	 * With useDiskCache false only memory is consulted, and a miss returns null. Otherwise a miss
	 * falls through to the file. An OutOfMemoryError while decoding empties the memory map and
	 * leaves the result null. A decoded bitmap may be swapped for a rotated copy, with the
	 * original recycled, before it goes into memory.
	 */
	public Bitmap getBitmap(String url, boolean useDiskCache, int orientation) {
		Bitmap bitmap = getMemory(url);
		if (!useDiskCache) {
			return bitmap;
		}
		if (bitmap == null) {
			try {
				bitmap = readFromDisk(url);
			} catch (OutOfMemoryError e) {
				trimCache();
				System.gc();
			}
			// adjustOrientation returns null for null, so a disk miss or a failed decode still
			// reaches here and ends with null.
			bitmap = adjustOrientation(bitmap, orientation);
			if (bitmap != null) {
				putMemory(url, bitmap);
			}
		}

		return bitmap;
	}

	/**
	 * 更新内存，并更新硬盘
	 * @param url
	 * @param bitmap
	 */
	public void putBitmap(String url, Bitmap bitmap) {
		// Memory is updated synchronously, but the file is written later on the executor, so a
		// disk read right after this may not find it yet.
		putMemory(url, bitmap);
		saveToDisk(url, bitmap);
	}

	public void removeBitmap(String url) {
		// Null urls are ignored here because toCacheKey throws on null.
		if (url == null) {
			return;
		}
		memoryCache.remove(toCacheKey(url));
		File file = new File(cachePath, toCacheKey(url));
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 清空memory和硬盘中所有缓存项
	 * */
	public void clearAll() {
		memoryCache.clear();
		if (!diskCacheEnabled) {
			return;
		}
		File file = new File(cachePath);
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}

		// Only regular files directly inside the cache directory are deleted; subdirectories and
		// their contents are left in place.
		for (final File f : files) {
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		}

	}

	private void putMemory(String url, Bitmap bitmap) {
		String cacheKey = toCacheKey(url);
		// A weak reference lets the garbage collector reclaim the bitmap; the cleared entry is
		// dropped later by getMemory.
		WeakReference<Bitmap> reference = new WeakReference<Bitmap>(bitmap);
		memoryCache.put(cacheKey, reference);
	}

	private void saveToDisk(final String url, final Bitmap bitmap) {
		executor.execute(new Runnable() {

			public void run() {
				// Checked when the task runs, not when it is queued, because the bitmap may be
				// recycled in between, e.g. by recycleEntry.
				if (bitmap.isRecycled()) {
					return;
				}
				if (!diskCacheEnabled) {
					return;
				}

				BufferedOutputStream out = null;
				try {
					out = new BufferedOutputStream(new FileOutputStream(
							new File(cachePath, toCacheKey(url))), 2 * 1024);
					// The format depends only on the url suffix: '.jpg' urls are stored as JPEG at
					// quality 100 and everything else as PNG. The file name is the cache key
					// either way.
					if (url.endsWith(".jpg")) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					} else {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.flush();
							out.close();
						}
					} catch (final IOException e) {
					}
				}
			}
		});
	}

	/**
	 * Returns null on a miss or when the weak reference has been cleared, and removes a cleared
	 * entry so dead keys do not pile up.
	 */
	private Bitmap getMemory(String url) {
		Bitmap bitmap = null;
		String cacheKey = toCacheKey(url);
		Reference<Bitmap> reference = memoryCache.get(cacheKey);
		if (reference != null) {
			bitmap = reference.get();
			if (bitmap == null) {
				memoryCache.remove(cacheKey);
			}
		}
		return bitmap;
	}

	/**
	 * Read bitmap from a cache file.
	 */
	private Bitmap readFromDisk(String url) {
		Bitmap bitmap = null;
		if (!diskCacheEnabled) {
			return null;
		}
		String file = getDiskPath(url);
		File f = new File(file);
		if (f.exists()) {
			long s = f.length();
			// Files over 20480 bytes wait 100 ms before decoding; an interrupt only cuts the wait
			// short.
			if (s > LARGE_FILE_BYTES) {
				// pause briefly before decoding a large file
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
			// decodeFile yields null for data it cannot decode.
			bitmap = BitmapFactory.decodeFile(file);
		}
		return bitmap;
	}

	private String getDiskPath(String url) {
		return cachePath + "/" + toCacheKey(url);
	}

	/**
	 * Replaces separator characters in the url with '+' to form the key.
	 */
	private String toCacheKey(String url) {
		if (url == null) {
			// A null url fails fast here, so public entry points must check for null before
			// calling.
			throw new RuntimeException("Null url passed in");
		}
		return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}

	/**
	 * Adjusts picture orientation according to expected orientation (manual
	 * rotation).
	 */
	public static Bitmap adjustOrientation(Bitmap sourceBitmap, int orientation) {
		if (sourceBitmap == null) {
			return sourceBitmap;
		}
		if (orientation == 0) {
			return sourceBitmap;
		}

		final int w = sourceBitmap.getWidth();
		final int h = sourceBitmap.getHeight();

		// square image
		if (w == h) {
			return sourceBitmap;
		}
		// Orientation 2 keeps landscape images and 1 keeps portrait ones. Any other mismatch is
		// rotated 90 degrees, including orientation values other than 0, 1 and 2. E.g. a 200x100
		// image with orientation 1 comes back 100x200.
		if (w > h) {
			// picture is landscape orientation
			if (orientation == 2) {
				return sourceBitmap;
			}
		} else {
			// picture is portrait orientation
			if (orientation == 1) {
				return sourceBitmap;
			}
		}

		// create new rotated bitmap and clean up old bitmap
		final Matrix mtx = new Matrix();
		mtx.reset();
		mtx.setRotate(90);
		Bitmap rotatedBitmap;
		try {
			rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx,
					true);
		} catch (OutOfMemoryError e) {
			rotatedBitmap = null;
		}
		// The source is recycled even when rotation failed, so callers must use only the return
		// value, which is null in that case.
		sourceBitmap.recycle();
		return rotatedBitmap;
	}

	public void trimCache() {
		// Stores one less than the current entry count in cacheLimit, then drops every memory
		// entry; files on disk are kept.
		cacheLimit = memoryCache.size() - 1;
		memoryCache.clear();
	}

	public void recycleAsync(final String url) {
		// Removal and recycling happen on the executor, off the caller's thread; a view still
		// drawing that bitmap must stop using it first.
		executor.execute(new Runnable() {

			public void run() {
				recycleEntry(url);
			}
		});
	}

	private void recycleEntry(String url) {
		String key = toCacheKey(url);
		Reference<Bitmap> ref = memoryCache.remove(key);
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap != null) {
				// An already recycled bitmap is skipped so recycle is not called twice.
				if (bitmap.isRecycled()) {
					return;
				}
				bitmap.recycle();
			}
		}
	}
}
