/*
 * Callback that receives an order and the verify code typed for it.
 */
package com.baidu.bdgame.sdk.core;

public interface VerifySubmitCallback {
    void onSubmit(PayOrder order, String verifyCode);
}
