/*
 * Callback that receives a BoundCard result.
 */
package com.baidu.bdgame.sdk.core;

public interface ResultCallback2 {
    void onResult(BoundCard card);
}
