/*
 * Integer result codes for IResponse callbacks. Success is 0 in every group, so RESULT_OK,
 * INIT_SUCCESS, LOGIN_SUCCESS, SESSION_INVALID and PAY_SUCCESS are equal, and the meaning depends
 * on which callback receives the code. Failures use negative numbers by area: -1 and -2 generic,
 * -10 init, -2x login, -3x pay.
 */
package com.baidu.gamesdk;

public interface ResultCode {

    int RESULT_OK = 0;

    int RESULT_NET_ERROR = -1;

    int RESULT_PARSE_ERROR = -2;

    // 初始化
    public static final int INIT_SUCCESS = 0;

    public static final int INIT_FAIL = -10;

    // 登录
    public static final int LOGIN_SUCCESS = 0;

    public static final int LOGIN_CANCEL = -20;

    public static final int LOGIN_FAIL = -21;

    // 回调
    public static final int SESSION_INVALID = 0;

    public static final int PAY_SUCCESS = 0;

    public static final int PAY_CANCEL = -30;

    public static final int PAY_FAIL = -31;

    public static final int PAY_SUBMIT_ORDER = -32;
}
