/*
 * Keeps state that all suspension views share in static fields: one ImageView, one View, a
 * reference count and a pause flag. hideRunnable resets the shared image to defaultImageRes and
 * hides the shared view only when it is not paused and sharedRefCount is above zero. Each
 * constructor creates the shared ImageView once and a Handler on the calling thread.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class BaseSuspensionView {
    protected Handler handler = null;
    protected long showDuration = 1500;
    protected long hideDelay = 4000;
    protected static boolean paused = false;
    protected static int sharedRefCount = 0;
    private final static String TAG = "DKBaseSuspensionView";

    protected static View sharedView;
    protected static ImageView sharedImage;
    protected static int defaultImageRes = -1;
    protected Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!paused && sharedImage != null) {
                sharedImage.setImageResource(defaultImageRes);
            }
            if (!paused && sharedView != null && sharedRefCount > 0) {
                sharedView.setVisibility(View.GONE);
            }
        }
    };

    public BaseSuspensionView(Context context, View contentView) {
        if (sharedImage == null) {
            sharedImage = new ImageView(context);
        }

        if (handler == null) {
            handler = new Handler();
        }
    }

    public BaseSuspensionView(Context context) {
        if (sharedImage == null) {
            sharedImage = new ImageView(context);
        }

        if (handler == null) {
            handler = new Handler();
        }
    }

}
