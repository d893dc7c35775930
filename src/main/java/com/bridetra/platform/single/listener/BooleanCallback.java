package com.bridetra.platform.single.listener;

/**
 * <p>描述:回调提供boolean结果返回结果的回调接口</p>
 */

public interface BooleanCallback {

    /**
     * @param result 通知回调接口,提供true or false的boolean布尔结果
     */
    public void onResult(boolean result);

}
