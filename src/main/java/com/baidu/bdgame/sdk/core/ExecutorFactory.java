package com.baidu.bdgame.sdk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors: one worker thread each, so queued work runs in order.
 */
final class ExecutorFactory {

    private ExecutorFactory() {
    }

    static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
