package com.bridetra.platform.single.statistics;

/**
 * 
 * 统计Events
 * 
 */
public class StatEvents {
	/**
	 * 初始化
	 */
	public static final String INIT = "init";
	
	/**
	 * 登录
	 */
	public static final String LOGIN = "login";
	
	/**
	 * 登录成功
	 */
	public static final String LOGIN_SUCCESS = "login_success";
	
	/**
	 * 忘记账号
	 */
	public static final String LOGIN_RESET_ACCOUNT = "login_reset_account";
	
	/**
	 * 忘记账号成功
	 */
	public static final String LOGIN_RESET_ACCOUNT_SUCCESS = "login_reset_account_success";
	
	/**
	 * 忘记密码
	 */
	public static final String LOGIN_RESET_PASSWORD = "login_reset_password";
	
	/**
	 * 忘记密码成功
	 */
	public static final String LOGIN_RESET_PASSWORD_SUCCESS = "login_reset_password_success";
	
			
	/**
	 * 点击退出
	 */
	public static final String EXIT_CLICK = "exit_click";

	/**
	 * 推荐游戏
	 */
	public static final String EXIT_HOTGAME = "exit_hotgame";

	/**
	 * 退出
	 */
	public static final String EXIT_EXIT = "exit_exit";

	/**
	 * 取消退出
	 */
	public static final String EXIT_BACK = "exit_back";

	/**
	 * 进入下载管理
	 */
	public static final String EXIT_DOWNMANAGER = "exit_downmanager";
	
	/**
	 * 退出广告
	 */
	public static final String EXIT_AD_CLICK = "exit_ad_click";
	
	/**
	 * 退出广告下载
	 */
	public static final String EXIT_AD_DOWN = "exit_ad_down";

	/**
	 * 下载管理
	 */
	public static final String DOWNMANAGER = "downmanager";
	
	/**
	 * 下载管理tab-下载
	 */
	public static final String DOWNMANAGER_TAB_DOWN = "downmanager_tab_down";
	
	/**
	 * 	下载管理tab-完成
	 */
	public static final String DOWNMANAGER_TAB_UP = "downmanager_tab_up";
	
	/**
	 * 下载管理tab-更多游戏
	 */
	public static final String DOWNMANAGER_TAB_HOTGAME = "downmanager_tab_hotgame";
	
	/**
	 * 开始下载
	 */
	public static final String DOWNMANAGER_DOWN = "downmanager_down";
	
	/**
	 * 暂停下载
	 */
	public static final String DOWNMANAGER_PAUSE = "downmanager_pause";
	/**
	 * 升级
	 */
	public static final String DOWNMANAGER_UPDATE = "downmanager_update";
	
	/**
	 * 	安装下载
	 */
	public static final String DOWNMANAGER_INSTALL = "downmanager_install";

	/**
	 * 删除下载
	 */
	public static final String DOWNMANAGER_DELETE = "downmanager_delete";
	
	/**
	 * 打开收银台
	 */
	public static final String CASHIER = "cashier";
	
	/**
	 * 收银台关闭
	 */
	public static final String CASHIER_CLOSE = "cashier_close";
	
	/**
	 * QQ钱包支付
	 */
	public static final String PAY_QQPURSE = "pay_qqpurse";
	
	/**
	 * QQ钱包支付成功
	 */
	public static final String PAY_QQPURSE_SUCCESS = "pay_qqpurse_success";
	
	/**
	 * 微信支付
	 */
	public static final String PAY_WECHAT = "pay_wechat";
	
	/**
	 * 微信支付成功
	 */
	public static final String PAY_WECHAT_SUCCESS = "pay_wechat_success";
	
	/**
	 * 支付宝客户端支付
	 */
	public static final String PAY_ALIPAYFAST = "pay_alipayfast";
	
	/**
	 * 支付宝客户端支付成功
	 */
	public static final String PAY_ALIPAYFAST_SUCCESS = "pay_alipayfast_success";
	
	/**
	 * 支付宝快捷支付
	 */
	public static final String PAY_ALIPAYQUICK = "pay_alipayquick";
	
	/**
	 * 支付宝快捷支付成功
	 */
	public static final String PAY_ALIPAYQUICK_SUCCESS = "pay_alipayquick_success";
	
	/**
	 * 游戏点卡支付
	 */
	public static final String PAY_GAMECARD = "pay_gamecard";
	
	
	/**
	 * 游戏点卡支付成功
	 */
	public static final String PAY_GAMECARD_SUCCESS = "pay_gamecard_success";
	
	/**
	 * 统计订单支付成功
	 */
	public static final String PAY_SUCCESS = "pay_success";
	
	
	
	/**
	 * 短信支付
	 */
	public static final String PAY_SMS_PAY = "pay_sms_pay";
	
	/**
	 * 短信支付成功
	 */
	public static final String PAY_SMS_PAY_SUCCESS = "pay_sms_pay_success";

}
