/*
 * Shows remote images in ImageViews through two cache levels: an access-ordered map of strong
 * references, whose overflow moves into a map of soft references the garbage collector may clear.
 * display checks both levels. On a miss it starts an AsyncTask that downloads in the background,
 * then on the UI thread caches the bitmap and sets it only if the view still wants that URL. Every
 * display call restarts a timer that empties both caches.
 */
package com.bridetra.platform.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoader {

	/**
	 * 将下载的图片缓存在内存里的foucs对象，这个对象用来存储最经常访问的数据。
	 */
	private HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(
			500, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > 1000) {
				softCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};

	/**
	 * 将从内存中的脚注对象移除的图片放到软缓存中，这样当内存不足时，系统会回收这些图片。
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			500);

	/**
	 * 清楚缓冲的图片。
	 */
	private Runnable clearRunnable = new Runnable() {
		public void run() {
			clearCaches();
		}
	};

	/**
	 * Bound to the looper of the thread that constructs the loader, which is where clearRunnable
	 * runs.
	 */
	private Handler handler = new Handler();

	/**
	 * 记录每个ImageView当前应显示的图片地址。
	 */
	private Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private void scheduleClear() {
		// Removing the pending run first means the clear happens 1,000,000 ms (1000 s) after the
		// latest display, not after the first.
		handler.removeCallbacks(clearRunnable);
		// 每过1000秒清除所有缓冲图片。
		handler.postDelayed(clearRunnable, 1000 * 10 * 10 * 10);
	}

	private void clearCaches() {
		memoryCache.clear();
		softCache.clear();
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		bitmap = getMemoryCache(url);
		if (bitmap == null) {
			bitmap = getSoftCache(url);
		}
		return bitmap;
	}

	private Bitmap getSoftCache(String url) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> reference = softCache.get(url);
		if (reference != null) {
			bitmap = reference.get();
			// A reference whose bitmap was collected is dropped, so later lookups skip it.
			if (bitmap == null)
				softCache.remove(url);
		}
		return bitmap;
	}

	private Bitmap getMemoryCache(String url) {
		Bitmap bitmap = null;
		synchronized (memoryCache) {
			bitmap = memoryCache.get(url);
			if (bitmap != null) {
				// Removing and re-inserting the entry moves it to the most recently used end.
				memoryCache.remove(url);
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void display(String url, ImageView imageView) {
		scheduleClear();
		viewUrls.put(imageView, url);
		Bitmap bitmap = getBitmap(url);
		if (null == bitmap) {
			new LoadImageTask().execute(url, imageView);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

		String url;
		ImageView imageView;

		@Override
		protected Bitmap doInBackground(Object... params) {
			url = (String) params[0];
			imageView = (ImageView) params[1];
			return downloadBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			// Cached even when the view has moved on, so a later display of this URL finds it in
			// memory.
			cacheBitmap(url, bitmap);
			if (!url.equals(viewUrls.get(imageView))) {
				return;
			}
			imageView.setImageBitmap(bitmap);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			System.out.println("progress----" + values);
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 将图片缓存至foucs中。
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void cacheBitmap(String url, Bitmap bitmap) {
		if (bitmap != null && url != null) {
			synchronized (memoryCache) {
				memoryCache.put(url, bitmap);
			}
		}
	}

	@SuppressLint("NewApi")
	public Bitmap downloadBitmap(String url) {
		// The same 3000 serves as the connection timeout in milliseconds and as the socket buffer
		// size in bytes.
		final int IO_BUFFER_SIZE = 3000;

		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, IO_BUFFER_SIZE);
		HttpConnectionParams.setSocketBufferSize(httpParams, IO_BUFFER_SIZE);
		Bitmap bitmap = null;
		InputStream inputStream = null;
		HttpGet getRequest = null;
		try {
			getRequest = new HttpGet(url);
			HttpResponse response = client.execute(getRequest);
			final int stateCode = response.getStatusLine().getStatusCode();
			if (stateCode != HttpStatus.SC_OK) {
				Log.d("ImageLoader", "func [loadImage] stateCode=" + stateCode);
				return null;
			}
			final HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			try {
				inputStream = entity.getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
				return bitmap;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				// Runs whether or not decoding succeeded, releasing the entity's content.
				entity.consumeContent();
			}
		} catch (ClientProtocolException e) {
			getRequest.abort();
			e.printStackTrace();
		} catch (IOException e) {
			getRequest.abort();
			e.printStackTrace();
		} finally {
			// The client is created for each call, so its connection manager is shut down on every
			// path.
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}
}
