/*
 * Callback carrying a result code, a message and a typed result value.
 */
package com.baidu.bdgame.sdk.core;

/**
 * 回调接口，支持返回值。
 */
public interface Callback2<T> {

    public void onResult(int resultCode, String resultMsg, T result);
}
