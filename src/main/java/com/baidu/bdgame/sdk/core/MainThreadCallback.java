/*
 * Base for callbacks whose hooks must run on the Android main thread. Each dispatch method posts a
 * Runnable to a Handler on the main Looper. That Runnable calls the matching hook with the
 * application context and prints and swallows any exception. Subclasses supply onStart, onFinish
 * and onResult, and onStop does nothing unless overridden.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadCallback implements Cancellable {

    private Context appContext;
    /**
     * The Handler is bound to the main Looper, so the object can be built on any thread and its
     * hooks still run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onStart(Context context);

    protected abstract void onFinish(Context context);

    protected void onStop(Context context) {
    }

    protected abstract void onResult(Context reqCtx, int status, String message);

    public MainThreadCallback(Context context) {
        // Only the application context is kept, and every hook receives it rather than the context
        // passed in.
        this.appContext = context.getApplicationContext();
    }

    /**
     * These methods are package-private and final, so only classes in this package can trigger
     * hooks and subclasses cannot change the threading.
     */
    final void dispatchStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onStart(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    final void dispatchStop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onStop(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The parameters are final so the anonymous Runnable can capture them for the later call on
     * the main thread.
     */
    final void dispatchResult(final int status, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onResult(appContext, status, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void dispatchFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onFinish(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
