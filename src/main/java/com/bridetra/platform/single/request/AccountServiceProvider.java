/*
 * Hands out one shared AccountRequester behind the AccountService interface, created lazily on the
 * first getInstance call. The provider is built under a private lock, so concurrent first calls
 * still yield one provider and one requester; every caller therefore shares one map of pending
 * listeners, and clearCallbacks affects them all. The integer constants are the result codes
 * listeners receive in onResult and onError.
 */
package com.bridetra.platform.single.request;

/**
 * @Title: AccountServiceProvider.java
 * @Package com.bridetra.platform.single.request
 * @Description: 调用账号实现接口的静态类
 */
public final class AccountServiceProvider {

    /**
     * 单例创建时使用的锁
     */
    private static final Object LOCK = new Object();

    /**
     * AccountRequester的实例
     */
    private AccountRequester requester = null;

    /**
     * 单例实例
     */
    private static AccountServiceProvider instance;

    /**
     * 其他请求结果类型
     */
    public static final int REQUEST_CODE_701 = 701;

    public static final int REQUEST_CODE_702 = 702;

    public static final int REQUEST_CODE_703 = 703;

    /**
     * 切换用户请求的结果类型
     */
    public static final int REQUEST_CODE_SWITCH_ACCOUNT = 704;

    /**
     * 修改密码请求的结果类型
     */
    public static final int REQUEST_CODE_CHANGE_PASSWORD = 705;

    /**
     * The codes AccountRequester passes to listeners are the named ones: 704, 705, 725, 727 and
     * 731 to 736.
     */
    public static final int REQUEST_CODE_707 = 707;

    public static final int REQUEST_CODE_708 = 708;

    public static final int REQUEST_CODE_709 = 709;

    public static final int REQUEST_CODE_710 = 710;

    public static final int REQUEST_CODE_711 = 711;

    public static final int REQUEST_CODE_712 = 712;

    public static final int REQUEST_CODE_713 = 713;

    public static final int REQUEST_CODE_714 = 714;

    public static final int REQUEST_CODE_715 = 715;

    public static final int REQUEST_CODE_717 = 717;

    public static final int REQUEST_CODE_718 = 718;

    public static final int REQUEST_CODE_719 = 719;

    public static final int REQUEST_CODE_720 = 720;

    public static final int REQUEST_CODE_721 = 721;

    public static final int REQUEST_CODE_722 = 722;

    public static final int REQUEST_CODE_723 = 723;

    public static final int REQUEST_CODE_724 = 724;

    /**
     * 绑定手机号请求的结果类型
     */
    public static final int REQUEST_CODE_BIND_PHONE = 725;

    public static final int REQUEST_CODE_726 = 726;

    /**
     * 修改绑定手机号请求的结果类型
     */
    public static final int REQUEST_CODE_CHANGE_BIND_PHONE = 727;

    public static final int REQUEST_CODE_728 = 728;

    public static final int REQUEST_CODE_729 = 729;

    public static final int REQUEST_CODE_730 = 730;

    /**
     * 获取验证码请求的结果类型
     */
    public static final int REQUEST_CODE_ASK_AUTH_CODE = 731;

    /**
     * 校验验证码请求的结果类型
     */
    public static final int REQUEST_CODE_CHECK_AUTH_CODE = 732;

    /**
     * 上传成绩请求的结果类型
     */
    public static final int REQUEST_CODE_UPLOAD_RECORD = 733;

    /**
     * 获取短信验证码请求的结果类型
     */
    public static final int REQUEST_CODE_ASK_RANDOM_CODE = 734;

    /**
     * 检查绑定请求的结果类型
     */
    public static final int REQUEST_CODE_CHECK_BIND = 735;

    /**
     * 升级竞技模式请求的结果类型
     */
    public static final int REQUEST_CODE_CHANGE_UPLOAD = 736;

    /**
     * 获取账号接口
     *
     * @return AccountService的Instance
     */
    public static AccountService getInstance() {
        // Callers get only the AccountService view; the HttpCallback methods of the concrete
        // requester stay behind the interface.
        return obtainInstance().getRequester();
    }

    /**
     * AccountService的Instance的Getter方法
     *
     * @return AccountService的Instance
     */
    private AccountService getRequester() {
        return this.requester;
    }

    /**
     * 获取单例，首次调用时创建。
     *
     * @return AccountServiceProvider的Instance
     */
    private static AccountServiceProvider obtainInstance() {
        // Both the null check and the assignment sit inside the lock, so two threads racing on the
        // first call cannot create two providers.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AccountServiceProvider();
            }
        }
        // Every caller passes through the lock first, so each one sees the instance assigned
        // there.
        return instance;
    }

    /**
     * 私有构造函数，创建AccountRequester实例。
     */
    private AccountServiceProvider() {
        // The requester is created once with the provider and never replaced, so getInstance
        // always returns the same object.
        requester = new AccountRequester();
    }

}
