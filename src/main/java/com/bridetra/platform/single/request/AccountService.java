package com.bridetra.platform.single.request;

import com.bridetra.platform.single.bean.UserInfo;

/**
 * @Title: AccountService.java
 * @Package com.bridetra.platform.single.request
 * @Description: 调用账号接口的方法。
 */
public interface AccountService {

    /**
     * 清理本登陆账号缓存的响应侦听器
     */
    void clearCallbacks();

    /**
     * 获取本地保存的账户信息
     *
     * @return 账户信息实体
     */
    UserInfo getAccountInfo();

    /**
     * 保存更新后的账户信息到本地缓存
     *
     * @param userInfo 账户信息实体
     */
    void saveAccountInfo(UserInfo userInfo);

    /**
     * 修改登陆密码
     *
     * @param username    用户名
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @param pkey        参数密钥
     */
    void changePassword(String username, String oldPassword, String newPassword,
                        final String pkey, ResponseListener listener);

    /**
     * 绑定手机号
     *
     * @param username 用户名
     * @param password 登陆密码
     * @param phone    要绑定的手机号
     * @param pkey     参数密钥
     */
    void bindPhone(String username, String password, String phone, final String pkey,
                   ResponseListener listener);

    /**
     * 修改绑定手机号
     *
     * @param username 用户名
     * @param password 登陆密码
     * @param phone    要绑定的手机号
     * @param pkey     参数密钥
     */
    void changeBindPhone(String username, String password, String phone, final String pkey,
                         ResponseListener listener);

    /**
     * 获取手机验证码
     *
     * @param username 用户名
     * @param phone    手机号
     * @param reason   请求原因
     */
    void askAuthCode(String username, String phone, int reason, ResponseListener listener);

    /**
     * 验证手机验证码
     *
     * @param username 用户名
     * @param phone    手机号
     * @param aucode   验证码
     */
    void checkAuthCode(String username, String phone, final String aucode,
                       ResponseListener listener);

    /**
     * 上传游戏最好成绩
     *
     * @param username 用户名
     * @param password 写密码
     * @param gameid   本游戏ID
     * @param serverid 区服ID
     * @param bests    最好成绩
     * @param extra1   预留字段
     * @param extra2   预留字段
     * @param extra3   预留字段
     */
    void uploadRecord(String username, String password, String gameid, String serverid,
                      int bests, final String extra1, final String extra2, final String extra3,
                      ResponseListener listener);

    /**
     * 获取用于找回密码应用场景中的短信验证码
     *
     * @param phone 手机号
     */
    void askRandomCode(String phone, ResponseListener listener);

    /**
     * 检查一个手机号是否已绑定其他帐号
     *
     * @param username 用户名
     * @param phone    电话
     */
    void checkBind(String username, String phone, ResponseListener listener);

    /**
     * 通过手机验证码升级竞技模式
     *
     * @param username 用户名
     * @param password 写密码
     * @param phone    电话号码
     * @param aucode   验证码
     * @param gameid   游戏ID
     * @param bests    最好成绩
     * @param extra1   预留字段
     * @param extra2   预留字段
     * @param extra3   预留字段
     */
    void changeUpload(String username, String password, String phone, final String aucode,
                      String gameid, int bests, final String extra1, final String extra2,
                      final String extra3, ResponseListener listener);

    /**
     * 切换用户
     * @param sessionId 会话ID
     * @param userLevel 用户等级
     */
    void switchAccount(String sessionId, String userLevel, ResponseListener listener);

}
