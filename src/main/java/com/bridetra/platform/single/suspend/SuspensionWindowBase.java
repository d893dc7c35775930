/*
 * Holds state that every floating window shares: one static image, its resource id and a static
 * paused flag. Each instance also gets its own Handler, bound to the thread that constructs it,
 * and delay and duration values.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class SuspensionWindowBase {
	private static final String TAG = "DKBaseSuspensionView";
	/**
	 * Static, so the first constructor's context creates it and every later instance shares that
	 * one image.
	 */
	protected static ImageView imageView;
	protected static int imageResId = -1;
	protected Handler handler = null;
	protected static boolean paused = false;
	protected long delayMillis = 1500;
	protected long durationMillis = 4000;
	protected Runnable imageSwitcher = new Runnable() {		
		@Override
		public void run() {
			// Sets the shared resource id only while not paused and after an image exists.
			if(!paused && imageView != null){
				imageView.setImageResource(imageResId);
			}
		}
	};
	
	public SuspensionWindowBase(Context context) {
		if(imageView == null){
			imageView = new ImageView(context);
		}
		if(handler == null){
			handler = new Handler();
		}
	}

	public SuspensionWindowBase(Context context, View view) {
		if(imageView == null){
			imageView = new ImageView(context);
		}
		if(handler == null){
			handler = new Handler();
		}		
	}
}
