/*
 * Callback told when the user asks for an order's verify code again.
 */
package com.baidu.bdgame.sdk.core;

public interface ResendCallback {
    void onResend(PayOrder order);
}
