/*
 * Gives each SDK screen area a block of codes that starts at a multiple of 1000. Each block holds
 * its Begin value, a single function code at Begin + 1, and its End at Begin + 100. The areas are
 * user, pay, home page, customer service, account, gifts, messages and security.
 */
package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 跳转界面配置
 */
public class DkProtocolConfig implements DkNoProguard {

	/**
	 * @function 处理用户管理界面！
	 * 包括登录 注册 会话管理 修改密码等
	 */
	public static final int USER_FUNCTION_Begin = 1000;
	/**
	 * For example, login is 1001, which lies between 1000 and 1100, while pay's 2001 falls outside
	 * this block.
	 */
	public static final int FUNCTION_LOGIN = 1000 + 1;
	public static final int USER_FUNCTION_End = 1000 + 100;

	/**
	 * @function 处理支付界面
	 * 包括直充 点卡支付
	 */
	public static final int Pay_FUNCTION_Begin = 2000;
	public static final int FUNCTION_Pay = 2000 + 1;
	public static final int Pay_FUNCTION_End = 2000 + 100;

	/**
	 * @function 处理首页界面
	 * 包括活动区
	 */
	public static final int PREFECTURE_FUNCTION_BEGIN = 3000;
	public static final int FUNCTION_PREFECTURE = 3000 + 1;
	public static final int PREFECTURE_FUNCTION_END = 3000 + 100;

	/**
	 * @function 客服功能
	 */
	public static final int CUSTOMER_FUNCTION_BEGIN = 4000;
	public static final int FUNCTION_CUSTOMER = 4000 + 1;
	public static final int CUSTOMER_FUNCTION_END = 4000 + 100;

	/**
	 * @function 账号功能,账号绑定，修改密码等
	 */
	public static final int ACCOUNT_FUNCTION_BEGIN = 5000;
	public static final int FUNCTION_ACCOUNT = 5000 + 1;
	public static final int ACCOUNT_FUNCTION_END = 5000 + 100;
	
	/**
	 * @function 礼包功能
	 */
	public static final int GIFTS_FUNCTION_BEGIN = 6000;
	public static final int FUNCTION_GIFTS = 6000 + 1;
	public static final int GIFTS_FUNCTION_END = 6000 + 100;
	
	/**
	 * @function 消息功能
	 */
	public static final int MESSAGES_FUNCTION_BEGIN = 7000;
	public static final int FUNCTION_MESSAGES = 7000 + 1;
	public static final int MESSAGES_FUNCTION_END = 7000 + 100;
	
	/**
	 * @function 专门的安全中心功能
	 */
	public static final int SECURITYUP_FUNCTION_BEGIN = 8000;
	public static final int FUNCTION_SECURITYUP = 8000 + 1;
	public static final int SECURITYUP_FUNCTION_END = 8000 + 100;

}
