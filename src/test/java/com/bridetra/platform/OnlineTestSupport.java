package com.bridetra.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridetra.stub.server.PlatformServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waiting on the online SDK's requests: they answer on the main looper once the server replied. */
final class OnlineTestSupport {
    private OnlineTestSupport() {
    }

    static void startServer() throws Exception {
        PlatformServer.start();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Uses a wall-clock deadline because the server answers on other threads, so real time has
        // to pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only tasks already due and never moves the looper clock. Delayed tasks
            // need advance.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives the server's threads time to post their replies.
            Thread.sleep(10);
        }
    }

    /** Runs the main looper's tasks due in the next ms milliseconds. */
    static void advance(long ms) {
        // Moves the main looper's clock forward by ms and runs what falls due in that span.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
