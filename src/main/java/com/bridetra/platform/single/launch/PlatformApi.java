/*
 * Declares the calls a game makes into this SDK: reading manifest configuration, two-stage
 * initialization, payment with carrier-specific data, order and owned-item queries, the lottery,
 * exit and pause dialogs, the floating view, foreground and background notices, account actions,
 * and loading of the helper and native library. Per its own comments, readManifestConfig runs
 * before preInit, and preInit runs before init. Results for most asynchronous calls reach the game
 * through an IDKSDKCallBack, while preInit reports completion through an OnCompleteCallback.
 */
package com.bridetra.platform.single.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bridetra.platform.single.DKPlatformSettings.SdkMode;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.OnCompleteCallback;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKCpWoStoreData;
import com.bridetra.platform.single.item.GamePropsInfo;

public interface PlatformApi {

	//sdk初始化之前，读取配置信息
	public boolean readManifestConfig(Activity context);

	//sdk初始化
	public void preInit(Activity context, boolean bVertical, SdkMode sdkMode, 
			DKCMMMData mmData, DKCMGBData gbData, DKCpWoStoreData woStoreData, OnCompleteCallback callback);

	//sdk初始化
	public void init();

	//支付指令通用接口
	public void pay(Context context, GamePropsInfo dkPlatformGameProps,
			DKCMMdoData dkCMMDO, DKCMMMData dkCMMM, 
			DKCMGBData dkCMGB, DKCMYBKData dkCMYBK, 
			DKCpWoStoreData woData, IDKSDKCallBack callback);

	/**
	 * Takes the same arguments as pay plus a payMethod string, which an implementation can pass on
	 * to the payment screen along with the carrier data.
	 */
	void payWithMethod(Context context,
			GamePropsInfo dkPlatformGameProps, DKCMMdoData dkCMMdo,
			DKCMMMData dkCMMMData, DKCMGBData dkCmgbData,
			DKCMYBKData dkCMYBKData, DKCpWoStoreData woData,
			IDKSDKCallBack callback, String payMethod);

	//查询订单状态
	public void queryOrderStatus(Context context, String orderId,
			int orderStatusQueryType, IDKSDKCallBack callback);

	//免登录查询
	public void queryOwnedItems(Context context, IDKSDKCallBack callback);

	//打开抽奖界面
	void openLottery(IDKSDKCallBack callback);

	//抽奖是否开启
	public boolean isLotteryEnabled();

	//渠道退出通用接口
	public void exit(Activity activity, IDKSDKCallBack callback);

	//渠道暂停通用接口
	public void pause(Activity activity,IDKSDKCallBack callback);

	//sdk直接弹出悬浮框
	public void initWithCallback(Activity activity,IDKSDKCallBack callback);

	//通知sdk背景可见状态
	public void onAttach(Context context);

	//通知sdk背景隐藏状态
	public void onDetach(Context context);

	//初始化登录域账户
	void initAccountSdk(Application application);

	//直接弹出登录框
	public void login(Context context, IDKSDKCallBack callback);

	// 注销(切换账户)
	public void logout(Context context, IDKSDKCallBack callback);

	//仅验证当前登录状态
	public void checkLogin(Context context, IDKSDKCallBack callback);

	//弹出绑定手机界面
	void bindPhone(Context context, IDKSDKCallBack callback);

	//加载helper 
	void installHelper(Application application);

	//弹出实名制对话框
	void showDialog(Context context, IDKSDKCallBack callback);

	//加载基地so文件
	void loadNativeLib(Application application);

}
