package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads one image, off the main thread, from its cache when asked, turned to an orientation.
 */
public interface BitmapLoader {
    Bitmap load(Context context);

    Bitmap load(Context context, boolean useCache);

    void setOrientation(int orientation);
}
