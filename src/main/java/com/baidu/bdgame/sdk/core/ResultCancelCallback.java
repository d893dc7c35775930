/*
 * Callback that receives a chosen BoundCard or learns the action was cancelled.
 */
package com.baidu.bdgame.sdk.core;

public interface ResultCancelCallback {
    void onResult(BoundCard card);
    void onCancel();
}
