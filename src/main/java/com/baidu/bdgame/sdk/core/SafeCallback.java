/*
 * Wraps a Callback2 so that exceptions thrown by the delegate are printed and swallowed. After
 * mute() has been called, results never reach the delegate again; a null delegate is simply
 * ignored.
 */
package com.baidu.bdgame.sdk.core;

/**
 * 安全回调，屏蔽回调代码中抛出的异常，并可通过 mute 停止转发结果
 */
public class SafeCallback<T> implements Callback2<T> {
    public static <T> SafeCallback<T> wrap(Callback2<T> delegate) {
        return new SafeCallback<T>(delegate);
    }

    private Callback2<T> delegate;
    private boolean muted = false;

    private SafeCallback(Callback2<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns itself, typed as Callback2, so the call can be chained.
     */
    public Callback2<T> mute() {
        muted = true;
        return this;
    }

    @Override
    public void onResult(int resultCode, String resultMessage, T data) {
        if (!muted && delegate != null) {
            try {
                delegate.onResult(resultCode, resultMessage, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
