package com.baidu.bdgame.sdk.core;

/**
 * Whether the balance can pay the order.
 */
public interface OnPayCheckListener {
    void onCheckResult(boolean result);
}
