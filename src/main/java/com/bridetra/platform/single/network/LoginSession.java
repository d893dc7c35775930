package com.bridetra.platform.single.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests off the main thread. clear, at the game's exit, cancels the requests
 * still waiting or running; later requests run again.
 */
public class LoginSession {

    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized void execute(Request request) {
        executor.execute(request);
    }

    public static synchronized void clear() {
        executor.shutdownNow();
        executor = Executors.newCachedThreadPool();
    }
}
