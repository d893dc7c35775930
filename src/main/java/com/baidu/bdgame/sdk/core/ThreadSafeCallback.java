/*
 * Wraps a Callback2 so its result is delivered on the Android main thread. Calls made on the main
 * looper run at once; calls from any other thread are posted to a main-looper Handler. A null
 * wrapped callback drops results, and exceptions thrown by the wrapped callback are printed, not
 * propagated.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Handler;
import android.os.Looper;

public class ThreadSafeCallback<T> implements Callback2<T> {

    public static <T> ThreadSafeCallback<T> wrap(Callback2<T> callback) {
        return new ThreadSafeCallback<T>(callback);
    }
    
    private Callback2<T> callback;
    
    public ThreadSafeCallback(Callback2<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(final int resultCode, final String resultMsg, final T response) {
        if (callback == null) {
            return;
        }
        
        // A thread without a looper gets null here, which also counts as off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper())
            postToMainThread(resultCode, resultMsg, response);
        else {
            try {
                callback.onResult(resultCode, resultMsg, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void postToMainThread(final int resultCode, final String resultMsg, final T response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(resultCode, resultMsg, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
}
