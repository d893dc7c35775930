/*
 * BitmapLoader that fetches an image by url, backed by one BitmapCache shared by all instances and
 * created from the first context passed to load. load tries memory, then disk, then the network. A
 * downloaded image is rotated by the set orientation and then stored in both cache levels.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;

public class UrlBitmapLoader implements BitmapLoader {

	private static final int CONNECT_TIMEOUT_MS = 5000;
	
	/**
	 * Default read timeout in milliseconds.
	 */
	private static final int READ_TIMEOUT_MS = 10000;
	
	/**
	 * Static, so every loader and getCachedBitmap share one cache; it stays null until some load
	 * call runs, and evict needs it set.
	 */
	private static BitmapCache cache;

	private String url;

	private int orientation;
	
	private boolean useProxy = false;
	

	public UrlBitmapLoader(String url) {
		this.url = url;
		this.orientation = 0;
	}
	
	public UrlBitmapLoader(String url, boolean useProxy) {
		this.url = url;
		this.useProxy = useProxy;
		this.orientation = 0;
	}

	static class SkipSafeInputStream extends FilterInputStream {
		public SkipSafeInputStream(InputStream in) {
			super(in);
		}

		@Override
		public long skip(long n) throws IOException {
			long total = 0;
			long cur;

			while (total < n) {
				cur = in.skip(n - total);
				if (cur == 0) {
					// read one by one
					int res = read();
					if (res < 0) {
						return total;
					}
					cur = 1;
				}
				total += cur;
			}
			return total;
		}
	}

	/**
	 * Memory-only lookup; returns null before any loader has created the cache.
	 */
	public static Bitmap getCachedBitmap(String url, int orientation) {
		if (cache == null) {
			return null;
		}
		return cache.getBitmap(url, false, orientation);
	}

	@Override
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	@Override
	public Bitmap load(Context context) {
		return load(context, true);
	}
	
	@Override
	public Bitmap load(Context context, boolean useCache) {
		if (cache == null) {
			cache = new BitmapCache(context);
		}
		Bitmap bitmap = null;
		if (url != null) {
			bitmap = cache.getBitmap(url, useCache, orientation);
			if (!useCache) {
				return bitmap;
			}
			if (bitmap == null) {
				bitmap = cache.adjustOrientation(downloadBitmap(url), orientation);
				if (bitmap != null) {
					cache.putBitmap(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	private boolean isNetworkAvailable() {
		return true;
	}

	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		if (!useProxy && !isNetworkAvailable()) {
			return bitmap;
		}
		InputStream inputStream = null;
		URLConnection connection = null;
		try {
			final URL imageUrl = new URL(url);
			String defaultProxyName = Proxy.getDefaultHost();
			int defaultProxyPort =	Proxy.getDefaultPort();
			
			// The system default proxy is used when both its host and port are set; otherwise the
			// connection is direct.
			if ( defaultProxyName != null && defaultProxyPort != -1 )
			{
				

					java.net.Proxy proxy = new java.net.Proxy( java.net.Proxy.Type.HTTP, new InetSocketAddress(  defaultProxyName ,defaultProxyPort ) );
					connection = (new URL(url)).openConnection( proxy );
				
			}
			else
			{
				connection = imageUrl.openConnection();
			}
			// Connect timeout 15 seconds, read timeout 10 seconds.
			connection.setConnectTimeout(15 * 1000);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			// Thread.interrupted also clears the flag; an interrupted task returns null before
			// reading any bytes.
			if (Thread.interrupted()) {
				return null;
			}
			inputStream = connection.getInputStream();

			bitmap = BitmapFactory.decodeStream(new SkipSafeInputStream(inputStream));
		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				inputStream = null;
			}
		}
		// Any exception in the try block leaves this null, including a malformed url, a timeout or
		// a failed decode.
		return bitmap;
	}

	/**
	 * Removes and recycles this url's memory entry on the cache's executor; some load call must
	 * have created the shared cache first.
	 */
	public void evict() {
		cache.recycleAsync(url);
	}
}
