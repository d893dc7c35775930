/*
 * Callback that receives the order, typed code, countdown value and time when the verify dialog
 * closes.
 */
package com.baidu.bdgame.sdk.core;

public interface DismissCallback {
    void onDismiss(PayOrder order, String inputted, int countdown, long time);
}
