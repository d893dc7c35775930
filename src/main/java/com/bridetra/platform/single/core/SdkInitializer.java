package com.bridetra.platform.single.core;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what the SDK's screens share before its start-up: the image loader of the recommend,
 * notice and exit screens.
 */
public class SdkInitializer {
	public static void init(Activity activity) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		}
	}
}
