/*
 * Contract for showing a text message within a given Android context.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;

/**
 * 消息显示接口
 */
public interface MessageShower {

    void showMessage(Context context , String message);
}
