package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads one image, off the main thread.
 */
public interface BitmapLoader {
    Bitmap load(Context context);
}
