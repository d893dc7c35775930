/*
 * Collects the int result and status codes the SDK reports, grouped as general, network, account,
 * platform-init, login, guest, phone-binding, update, payment, register/bind and order codes.
 * Values are not unique across groups: 1012 is both DK_HAVE_BIND and
 * DK_PLATFORM_ERROR_APP_NOT_EXIST, 1030 is both DC_RATIO_NOEXIST and DK_PHONENUMBER_REBIND, 2001
 * to 2004 serve both platform init and register/bind, 0 is DC_OK, UPDATESTATUS_NONE and
 * DK_ORDER_NEED_CHECK, and -1 is DC_Error and DK_ORDER_NOT_CHECK. So a bare number has to be read
 * together with the context it came from.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * sdk错误码
 */
public final class DkErrorCode implements DkNoProguard {

	/** 成功 */
	public final static int DC_OK = 0;
	/** 失败 */
	public final static int DC_Error = -1;

	/** 服务器连接超时 */
	public final static int DK_NET_TIME_OUT = 504;

	/** 服务器返回数据格式不对 */
	public final static int DK_NET_DATA_ERROR = 1000;

	/** 服务器错误 */
	public final static int DK_NET_GENER_ERROR = 1001;

	/** 兑换未成功， 可能是积分不够 */
	public final static int DK_EXCHANGE_NO_BALANCE = 1002;

	/** 密码错误 */
	public final static int DK_BADPWD = 1003;

	/** 需要登录 */
	public final static int DK_NEEDLOGIN = 1004;

	/** 参数错误 */
	public final static int DK_BADPARAM = 1005;

	/** 用户已存在 */
	public final static int DK_EXIST_USER = 1010;

	/** 用户不存在 */
	public final static int DK_USER_NOT_EXIST = 1011;

	/** 用户已绑定 */
	public final static int DK_HAVE_BIND = 1012;

	/** 验证码错误 */
	public final static int DK_VERIFYCODE_ERROR = 1013;

	/** 服务器数据格式错误 */
	public final static int DK_JSON_PARSER_ERROR = 1017;

	/** 验证码超时，需要重新获取 */
	public final static int DK_VERIFYCODE_TIMEOUT = 1008;

	/** 指定版本的汇率不存在 */
	public final static int DC_RATIO_NOEXIST = 1030;

	/** 当前用户没有对应的验证码开关 */
	public final static int DD_NO_OWN_VERIFYCODE = 1051;

	/** 支付接口需要初始化 */
	public final static int DK_ERROR_CHARGE_NEED_INITCHECK = 1018;

	/** 支付接口需要登录 */
	public final static int DK_ERROR_CHARGE_NEEDLOGIN = 1019;

	/**
	 * DK_CHARGE_SUCCESSIN takes 1020, right after the charge-needs-login code 1019 and before
	 * DK_LOGIN_SUCCESS at 1021, and no other constant here shares that value.
	 */
	public final static int DK_CHARGE_SUCCESSIN = 1020;

	/** DKToken失效 */
	public final static int DK_TOKENID_FAILED = 1088;
	
	
	/**平台初始化成功*/
	public final static int DK_PLATFORM_SUCCESS = 2001;
	/** 平台初始化中服务器返回错误 */
	public final static int DK_PLATFORM_ERROR_SERVER_FAIL = 2002;
	/** 平台初始化中权限被禁止 */
	public final static int DK_PLATFORM_ERROR_PERMISSION_FORBID = 2003;
	/** 平台初始化中应用不存在 */
	public final static int DK_PLATFORM_ERROR_APP_NOT_EXIST = 1012;

	/**平台初始化中用户不存在*/
	public final static int DK_PLATFORM_ERROR_USER_NOT_EXIST = 2004;
	
	
	/**登录成功*/
	public static final int DK_LOGIN_SUCCESS = 1021;	
	/**登录失败*/
	public static final int DK_LOGIN_FAILED = 1022;	
	/**登录失败，账号或者密码错误*/
	public static final int DK_LOGIN_FAILED_USERNAME_OR_PWD_ERROR = 1101;
	/**登录失败，网络错误*/
	public static final int DK_LOGIN_FAILED_BAD_NET = 1102;
	/**登录失败，连接超时*/
	public static final int DK_LOGIN_FAILED_NET_TIME_OUT = 1103;
	/**登录失败，返回数据错误*/
	public static final int DK_LOGIN_FAILED_DATA_ERROR = 1104;
	/**登录失败，服务器错误*/
	public static final int DK_LOGIN_FAILED_SERVER_FAIL = 1105;
	/**登录取消*/
	public static final int DK_LOGIN_CANCELED = 1106;
	
	/**游客登录成功*/
	public static final int DK_GUEST_LOGIN_SUCCESS = 1023;	
	/**游客登录取消*/
	public static final int DK_GUEST_LOGIN_CANCEL = 1024;
	/**游客转正成功*/
	public static final int DK_GUEST_TO_OFFICIAL_SUCCESS = 1025;	
	/**游客转正取消*/
	public static final int DK_GUEST_TO_OFFICIAL_CANCEL = 1026;
	
	/**手机号码无效*/
	public static final int DK_PHONE_INVALID = 1027;
	/**短信验证码错误*/
	public static final int DK_SMS_VERIFYCODE_ERROR = 1028;
	/**短信验证码失效*/
	public static final int DK_SMS_VERIFYCODE_INVALID = 1029;	
	/**已绑定过手机，请重新绑定*/
	public static final int DK_PHONENUMBER_REBIND = 1030;
	/**获取验证码的手机号与绑定的不一致*/
	public static final int DK_PHONENUMBER_INCONSISTENT = 1031;
	/**绑定手机已被占用*/
	public static final int DK_PHONENUMBER_HAD_BIND = 1032;
	
	
	/** 更新状态未知 */
	public static final int UPDATESTATUS_NONE = 0;
    /** 检测版本更新失败 */
    public static final int UPDATESTATUS_CHECK_FAILURE = 1;
    /** SD卡未挂载 */
    public static final int UPDATESTATUS_UNMOUNTED_SDCARD = 2;
	/** 取消推荐更新 */
	public static final int UPDATESTATUS_CANCEL_RECOMMEND_UPDATE = 3;
    /** 取消强制更新 */
    public static final int UPDATESTATUS_CANCEL_FORCES_UPDATE = 4;
	/** 推荐更新下载进度条 */
	public static final int UPDATESTATUS_RECOMMEND_LOADING = 5;
    /** 强制更新下载进度条 */
    public static final int UPDATESTATUS_FORCES_LOADING = 6;
    /** 没有应用*/
    public static final int UPDATESTATUS_APP_NOT_EXIST = 7;
	/** 安装推荐*/
	public static final int UPDATESTATUS_APP_RECOMMAND_UPDATE = 8;
    /** 安装强制 */
    public static final int UPDATESTATUS_APP_FORCES_UPDATE = 9;	
	
	/** SDK内部错误 */
	public static final int DK_ALIPAY_SYSTEM_ERROR = 4000;
	/** 支付处理成功 */
	public static final int DK_ALIPAY_PROCESS_SUCCESS = 9000;
	
	/** 注册成功 */
	public static final int DK_REGISTER_SUCCESS = 2001;
	/** 注册失败 */
	public static final int DK_REGISEER_FAILED = 2002;
	
	/** 绑定成功 */
	public static final int DK_BIND_SUCCESS = 2003;
	/** 绑定失败 */
	public static final int DK_BIND_FAILED = 2004;
	
	/** 游戏服务器返回change_user的错误码 */
	public static final int DK_CHANGE_USER = 2005;
	
	/** 订单需要检查 **/
	public static final int DK_ORDER_NEED_CHECK = 0;
	/** 订单 不需要check**/
	public static final int DK_ORDER_NOT_CHECK = -1;
}
