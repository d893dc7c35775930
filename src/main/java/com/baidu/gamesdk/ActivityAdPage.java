/*
 * Shows and closes a platform ad page tied to one host activity, which must forward its onResume,
 * onStop, onPause and onDestroy calls here. onStop records that the whole app left the foreground.
 * The next onResume then calls DkPlatform.pause with a listener that is created on first use, and
 * that listener's onComplete reports to the Listener as onClose. Closing goes through closeAd,
 * which is reached from onPause while finishing or from onDestroy, and passes the same listener to
 * DkPlatform.closeAdView.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.DkPageCallbackListener;
import com.bridetra.platform.DkPlatform;

public final class ActivityAdPage {

    public interface Listener {

        void onClose();
    }

    private Context context;
    /**
     * Starts true, so the first onResume after construction shows nothing; only onStop while the
     * app is off the foreground clears it.
     */
    private boolean inForeground = true;

    private boolean adClosed = false;
    private DkPageCallbackListener.AdPageListener adListener;
    private Listener listener;

    public ActivityAdPage(Activity activity, Listener listener) {
        this.listener = listener;
        this.context = activity;
    }

    public void onResume() {
        if (!inForeground) {
            if (adListener == null) {
                // Created once and reused, so pause and closeAdView always receive the same
                // listener object.
                adListener = new AdCloseListener(context);
            }
            DkPlatform.pause(adListener);
            inForeground = true;
        }
    }

    public void onStop() {
        if (!DkPlatform.isAppOnForeground(context)) {
            inForeground = false;
        }
    }
    
    public void onPause() {
        // The cast holds because the constructor only ever stores an Activity here.
        if (((Activity)context).isFinishing()) {
            closeAd();
        }
    }

    public void onDestroy() {
        closeAd();
    }


    class AdCloseListener extends DkPageCallbackListener.AdPageListener {
        public AdCloseListener(Context context) {
            super(context);
        }
        @Override
        public void onComplete() {
            if (ActivityAdPage.this.listener != null) {
                ActivityAdPage.this.listener.onClose();
            }
        }
    }

    private void closeAd() {
        // adClosed is never reset, so whichever of onPause or onDestroy comes first does the close
        // and the other returns.
        if (!adClosed) {
            adClosed = true;
            // If no ad was ever shown, there is no listener to close.
            if (adListener != null) {
                DkPlatform.closeAdView(adListener);
            }
        }
    }
}
