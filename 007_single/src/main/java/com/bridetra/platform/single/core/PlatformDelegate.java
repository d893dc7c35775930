package com.bridetra.platform.single.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.InitCompleteCallback;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;

/**
 * 平台SDK处理接口
 */
public interface PlatformDelegate {

    /**
     * 检查启动条件
     */
    boolean checkLaunchable(Activity activity);

    /**
     * 初始化SDK
     */
    void initSdk(Activity activity, boolean debugModeOfDebugVersion, DKPlatformSettings.SdkMode mode, InitCompleteCallback callback);

    /**
     * 关闭闪屏
     */
    void dismissSplash();

    /**
     * 构造订单号并充值
     */
    void pay(Context context, GamePropsInfo param, DKCMMdoData mdo, DKCMYBKData yb, IDKSDKCallBack callback);

    /**
     * 根据订单号创建订单并充值
     */
    void payWithOrder(Context context, GamePropsInfo param, DKCMMdoData mdo, DKCMYBKData yb, IDKSDKCallBack callback, String orderSerial);

    /**
     * 注册监听
     */
    void registerCallback(IDKSDKCallBack mDKCallBack);

    /**
     * 是否SDK初始化完成
     */
    boolean isSdkReady();

    /**
     * 请求token
     */
    void requestToken(Context context, String sessionId, int serverId, IDKSDKCallBack actionListener);

    /**
     * 玩家信息查询
     */
    void getUserInfo(Context context, IDKSDKCallBack callback);

    /**
     * 登录
     */
    void login(Activity activity, IDKSDKCallBack callback);

    /**
     * 绑定账号
     */
    void bindAccount(Activity context, IDKSDKCallBack callback);

    /**
     * 退出
     */
    void showExitDialog(Activity context, IDKSDKCallBack callback);

    /**
     * Activity onStart逻辑
     */
    void onSdkStart(Context context);

    /**
     * Activity onStop逻辑
     */
    void onSdkStop(Context context);

    /**
     * Application onCreate逻辑
     */
    void onApplicationCreate(Application application);

    /**
     * 解绑账号
     */
    void unbindAccount(Context context, IDKSDKCallBack callback);

    /**
     * 退出游戏
     */
    void exitGame(Context context, IDKSDKCallBack callback);

    /**
     * 查询是否已实名
     */
    void queryRealName(Context context, IDKSDKCallBack callback);

    /**
     * 检查版本更新
     */
    void checkUpdate(Context context, IDKSDKCallBack callback);

    /**
     * 查询支付开关状态
     */
    void queryPayment(Context context, IDKSDKCallBack callback);

}
