/*
 * Delivers payment results to subclass hooks on the main thread. When already on the main looper,
 * each notify method calls its hook directly. Otherwise it packs the value into a Message for a
 * Handler bound to the main looper, and the hook runs later. The pay managers and tasks pass the
 * CODE constants through notifyResult.
 */
package com.baidu.bdgame.sdk.core;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 
 * @param <T>
 *            返回数据的类型。
 */
public abstract class ResultCallback<T> {
    
    /* 返回结果码：成功 */
    public static final int CODE_SUCCESS = 0;
    /* 返回结果码：提交中，结果未定 */
    public static final int CODE_SUBMIT = 1;
    /* 返回结果码：失败 */
    public static final int CODE_FAIL = 2;
    /* 返回结果码：取消 */
    public static final int CODE_CANCEL = 4;
    
    private final int MSG_TEXT = 1;
    private final int MSG_COMPLETE = 2;
    private final int MSG_RESULT = 3;
    
    /**
     * Bound to the main looper explicitly, so an instance can be created on any thread, including
     * one without a looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Exceptions thrown by a hook or a bad cast are caught and only printed, so they do
            // not reach the main loop.
            try {
                switch (msg.what) {
                    
                    case MSG_TEXT:
                        // text result
                        String text = (String) msg.obj;
                        onTextResult(text);
                        break;
                    
                    case MSG_COMPLETE:
                        onComplete();
                        break;
                    
                    case MSG_RESULT:
                        // arg1 carries the code and obj the data. The cast is unchecked, so the
                        // data must be the T this callback was created for.
                        onResult(msg.arg1, (T) msg.obj);
                        break;
                    
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * 文本结果
     * 
     * @param text
     */
    protected void onTextResult(String text) {
        
    }
    
    /**
     * 无结果码的完成时触发此回调
     */
    protected void onComplete() {
        
    }
    
    /**
     * 结果回调
     * 
     * @param code
     *            结果码
     * @param data
     *            返回数据
     */
    protected abstract void onResult(int code, T data);
    
    /**
     * 文本返回结果,主动调用，被动触发
     * 
     * @param text
     */
    public void notifyText(String text) {
        
        // On the main thread the hook runs before notifyText returns; from another thread it runs
        // after the call has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onTextResult(text);
        } else {
            Message msg = new Message();
            msg.what = MSG_TEXT;
            msg.obj = text;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * 完成通知接口,主动调用
     */
    public void notifyComplete() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onComplete();
        } else {
            Message msg = new Message();
            msg.what = MSG_COMPLETE;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * 正常数据返回结果,主动调用，被动触发
     * 
     * @param code
     * @param data
     */
    public void notifyResult(int code, T data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(code, data);
        } else {
            Message msg = new Message();
            msg.what = MSG_RESULT;
            msg.arg1 = code;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }
}
