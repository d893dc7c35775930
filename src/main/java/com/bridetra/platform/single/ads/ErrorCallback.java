package com.bridetra.platform.single.ads;

import android.content.Context;

/**
 * A piece of the SDK's start-up work that sends its requests when started with the app's context.
 */
public interface ErrorCallback {
    void start(Context context);
}
