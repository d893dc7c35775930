package com.baidu.bdgame.sdk.core;

/**
 * An interface to cancel background task.
 */
public interface Cancellable
{
    /**
     * Cancel the background task.
     */
    void cancel();
}
