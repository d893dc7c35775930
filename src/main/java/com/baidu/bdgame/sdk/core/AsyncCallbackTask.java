package com.baidu.bdgame.sdk.core;

import java.util.concurrent.Callable;

/**
 * Runs a Callable on the shared HTTP executor and maps the outcome to a Callback2 code.
 */
public class AsyncCallbackTask<T> {

    private Callable<T> task;
    private Callback2<T> callback;

    public AsyncCallbackTask(Callable<T> task, Callback2<T> callback) {
        this.task = task;
        this.callback = callback;
    }

    public void execute() {
        HttpRequestExecutor.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

    /**
     * The callback runs on the executor thread, not the main thread. A null result gives
     * Integer.MIN_VALUE, and an exception prints its stack trace and also gives
     * Integer.MIN_VALUE.
     */
    private void runTask() {
        try {
            final T result = task.call();
            if (null == callback) {
                return;
            }
            if(null == result) {
                callback.onResult(Integer.MIN_VALUE,
                        null, null);
            } else {
                callback.onResult(0,
                        "ok", result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onResult(Integer.MIN_VALUE,
                        e.getMessage(), null);
            }
        }
    }
}
