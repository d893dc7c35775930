/*
 * Integer result codes shared by the platform's synchronous calls and asynchronous callbacks,
 * grouped by area: generic outcome, network and account errors, charging, platform server replies,
 * login and guest-account flows, payment provider results and update checks. The class is final
 * and holds only public static final int constants. Callers compare a returned or callback code
 * against these values; DkPlatform's payment entry, for instance, returns
 * DK_ERROR_CHARGE_NEED_INITCHECK or DK_CHARGE_SUCCESSIN.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 这里的错误代码来自各种操作的返回和回调代码
 * 包括API接口的同步调用的返回
 * 异步回调的代码
 */
public final class DkErrorCode implements DkNoProguard {

    /**
     * Generic failure and success values; DC_OK is zero and DC_Error is negative, so both lie
     * outside the positive ranges used below.
     */
    public static final int DC_Error = -1;

    public static final int DC_OK = 0;

    // dkerror
    // 统计错误
    public static final int DK_NET_TIME_OUT = 504;// 请求超时
    public static final int DK_NET_DATA_ERROR = 1000;// 接口异常
    public static final int DK_NET_GENER_ERROR = 1001;// 网络不给力

    public static final int DK_BADPWD = 1003;
    public static final int DK_NEEDLOGIN = 1004;
    public static final int DK_BADPARAM = 1005;

    public static final int DK_EXIST_USER = 1010;// 多看账号已存在
    public static final int DK_USER_NOT_EXIST = 1011;// 多看账号不存在
    public static final int DK_HAVE_BIND = 1012;// 已经绑定该手机号
    public static final int DK_VERIFYCODE_ERROR = 1013;// 验证码错误
    public static final int DK_JSON_PARSER_ERROR = 1017;// json解析错误

    public static final int DK_VERIFYCODE_TIMEOUT = 1008;// 验证码超时
    public static final int DK_EXCHANGE_NO_BALANCE = 1002;// 余额不足

    public static final int DC_RATIO_NOEXIST = 1030; // 获取充值比例失败


    /**
     * DkPlatform.dkUniPayForCoin returns these synchronously: 1018 when init has not yet supplied
     * a context, 1020 once the payment request has been handed to the login manager.
     */
    public static final int DK_ERROR_CHARGE_NEED_INITCHECK = 1018; // 请先调用初始化接口
    public static final int DK_ERROR_CHARGE_NEEDLOGIN = 1019;// 充值前需要登陆
    public static final int DK_CHARGE_SUCCESSIN = 1020;// 已经进入充值中心

    public static final int DK_PLATFORM_SUCCESS = 2001; // 操作成功 没有报错
    public static final int DK_PLATFORM_ERROR_SERVER_FAIL = 2002; //服务器内部错误
    public static final int DK_PLATFORM_ERROR_PERMISSION_FORBID = 2003;//当前操作需要验证身份 请重新登录
    public static final int DK_PLATFORM_ERROR_USER_NOT_EXIST = 2004; //用户不存在 这里不做处理
    public static final int DK_PLATFORM_ERROR_APP_NOT_EXIST = 1012; //设备ID和APPID在服务器上无法查询到说明没有权限

    /**
     * Login outcomes: success is 1021, while failures take the 1101 to 1106 range, giving
     * login-specific values for the same kinds of failure that the general codes 1001, 504, 1000
     * and 2002 describe.
     */
    public static final int DK_LOGIN_SUCCESS = 1021; // 用户登录成功
    public static final int DK_LOGIN_FAILED_USERNAME_OR_PWD_ERROR = 1101; // 用户登录密码错误
    public static final int DK_LOGIN_FAILED_BAD_NET = 1102;// 网络不给力
    public static final int DK_LOGIN_FAILED_NET_TIME_OUT = 1103;// 请求超时
    public static final int DK_LOGIN_FAILED_DATA_ERROR = 1104;// 接口异常
    public static final int DK_LOGIN_FAILED_SERVER_FAIL = 1105;// 服务器内部错误
    public static final int DK_LOGIN_CANCELED = 1106; // 取消登录

    public static final int DK_GUEST_LOGIN_SUCCESS = 1023;// 游客登录成功
    public static final int DK_GUEST_LOGIN_CANCEL = 1024;// 取消游客登录
    public static final int DK_GUEST_TO_OFFICIAL_SUCCESS = 1025;// 升级为正式用户
    public static final int DK_GUEST_TO_OFFICIAL_CANCEL = 1026;// 取消升级为正式用户
    public static final int DK_PHONE_INVALID = 1027;// 手机号码无效
    public static final int DK_SMS_VERIFYCODE_ERROR = 1028;// 短信验证码校验错误
    public static final int DK_SMS_VERIFYCODE_INVALID = 1029;// 短信验证码已经失效
    public static final int DK_PHONENUMBER_REBIND = 1030;// 该手机已经绑定此账号
    public static final int DK_PHONENUMBER_INCONSISTENT = 1031;// 输入的手机号码和用户已绑定的手机号不一致
    public static final int DK_PHONENUMBER_HAD_BIND = 1032;// 输入的手机号码已经绑定其他多酷账号

    // 支付宝错误提示
    public static final int DK_ALIPAY_SYSTEM_ERROR = 4000;
    public static final int DK_ALIPAY_PROCESS_SUCCESS = 9000;
    // dkerror


    // 检查更新
    public static final int UPDATESTATUS_NONE = 0;
    public static final int UPDATESTATUS_CHECK_FAILURE = 1;
    public static final int UPDATESTATUS_UNMOUNTED_SDCARD = 2;
    public static final int UPDATESTATUS_CANCEL_RECOMMEND_UPDATE = 3;
    public static final int UPDATESTATUS_CANCEL_FORCES_UPDATE = 4;
    public static final int UPDATESTATUS_RECOMMEND_LOADING = 5;
    public static final int UPDATESTATUS_FORCES_LOADING = 6;
    public static final int UPDATESTATUS_APP_NOT_EXIST = 7;
    public static final int UPDATESTATUS_APP_RECOMMAND_UPDATE = 8;
    public static final int UPDATESTATUS_APP_FORCES_UPDATE = 9;

}
