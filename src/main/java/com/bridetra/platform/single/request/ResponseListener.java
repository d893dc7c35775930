package com.bridetra.platform.single.request;

/**
 * @Title: ResponseListener.java
 * @Package com.bridetra.platform.single.request
 * @Description: HTTP请求结果的接口
 */
public interface ResponseListener {

    /**
     * @param type 任务类型
     */
    void onStart(int type);

    /**
     * @param type 任务类型
     */
    void onFinish(int type);

    /**
     * 异步请求成功完成
     *
     * @param type     任务类型
     * @param response 请求结果实体对象
     */
    void onResult(int type, Object response);

    /**
     * 异步请求失败
     *
     * @param type        任务类型
     * @param errorCode   业务错误码
     * @param errorString 错误提示信息
     */
    void onError(int type, int errorCode, String errorString);

}
