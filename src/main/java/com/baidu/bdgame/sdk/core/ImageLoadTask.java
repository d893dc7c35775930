/*
 * Runnable that calls a BitmapLoader on whatever thread runs it and posts the result as a message
 * to a ResultHandler. onImageLoaded then runs on that handler's looper thread. cancel only blocks
 * delivery, and a load already under way still runs to the end.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class ImageLoadTask implements Runnable {
	private static final int MSG_IMAGE_LOADED = 0;

	/**
	 * Subclasses override onImageLoaded; msg.obj carries the bitmap, which may be null.
	 */
	public static class ResultHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			onImageLoaded((Bitmap) msg.obj);
		}

		public void onImageLoaded(Bitmap bitmap) {

		}
	}

	private boolean cancelled = false;

	private BitmapLoader loader;
	private Context context;
	private ResultHandler resultHandler;

	public ImageLoadTask(Context context, BitmapLoader loader) {
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		if (loader != null) {
			deliver(loader.load(context));
			// Drops the context once loading finishes, so the finished task no longer holds it.
			context = null;
		}
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	public void cancel() {
		cancelled = true;
	}

	public void deliver(Bitmap bitmap) {
		if (resultHandler != null && !cancelled) {
			resultHandler.sendMessage(resultHandler.obtainMessage(MSG_IMAGE_LOADED,
					bitmap));
		}
	}

	public BitmapLoader getLoader() {
		return loader;
	}

}
