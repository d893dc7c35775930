/*
 * Runs a Weixin payment for one PayOrder. execute gives the order a fresh id and checks that the
 * plugin version reported by BDPWXPaySDK is at least the stored "paytools_version". It then either
 * starts the server calls or offers an install or update dialog. The server calls chain through
 * the HttpCallback methods: make-order (request code 3) leads to pay parameters (code 170), which
 * are handed to BDPWXPaySDK.pay. PayResultCallback turns the SDK result code into a session pay
 * result and finishes the activity. The order lives in the static currentOrder field, so every
 * callback reads the order from the latest execute call.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.MakeOrderResponse;
import com.bridetra.platform.single.net.response.PayParamsResponse;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.main.PayMainView;
import com.bridetra.platform.single.pay.wostore.PayTask;
import com.bridetra.platform.single.payment.ActionDispatcher;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.PayDialog;

public class WeixinPayHandler extends PayTask implements HttpCallback{

	Logger logger = Logger.getLogger(WeixinPayHandler.class.getSimpleName());
	Activity activity;
	PreferenceUtil prefs;
	/**
	 * Static, so a later execute replaces the order that a pending PayResultCallback will report.
	 */
	public static PayOrder currentOrder;
	boolean needInstallPlugin;
	boolean needUpdatePlugin;
	boolean legacyInstall;
	int paytoolsVersion;
	/**
	 * True when the current view is a PayMainView that is not showing. Leaving the install dialog
	 * then finishes the activity, and choosing another method reopens the pay center.
	 */
	boolean cancelFinishesActivity;
	

	@Override
	public void execute(Object... params) {
		activity = SdkManager.getInstance().getSession().getActivity();
		prefs = PreferenceUtil.getInstance(activity);
		
		//提取订单数据
		currentOrder = (PayOrder)params[0];
		currentOrder.setOriginalPrice(currentOrder.getOriginalPrice());//商品的实际价格		
		// The 15-character random id, prefixed with orderPrefix when it has content, is rebuilt
		// the same way when the server answers status 4.
		currentOrder.orderId = RandomUtil.randomString(15);
		
		currentOrder.payChannel = prefs.getString("tencentpay_name");
			
		if(StringUtils.haveContent(currentOrder.orderPrefix)){
			currentOrder.orderId = currentOrder.orderPrefix + currentOrder.orderId;
		}
	
		//是否安装了微信SDK，及所安装的微信插件版本号
		int pluginVer = BDPWXPaySDK.getBDPWXPayVersion(activity).getWeiXinPlugInVersion();		
		//根据百度sdk，获取最新版微信插件版本号，与支付插件版本比较，如果小于支付插件，则需要更新／安装
		paytoolsVersion = prefs.getInt("paytools_version", 0);
		// Examples: plugin 0 with paytools_version 1 sets legacyInstall, and plugin 0 with 3 sets
		// needInstallPlugin. Plugin 2 with 3 sets needUpdatePlugin and, since 2 is below 3, shows
		// the dialog.
		needInstallPlugin = (pluginVer == 0 && paytoolsVersion > 1);
		legacyInstall = ((pluginVer == 0) && (paytoolsVersion == 1 || paytoolsVersion == 0));//<2
		//百度sdk提供更新插件版本功能
		needUpdatePlugin = pluginVer != 0  && paytoolsVersion > 1;
		//call from main view
		BaseView baseView = ((DKContainerActivity)activity).getCurrentView();
		cancelFinishesActivity = baseView instanceof PayMainView && 
				baseView.isShow() == false;
		
		// The order is requested only when a plugin is installed and not older than
		// paytools_version; every other case shows the dialog.
		if(pluginVer != 0 && pluginVer >= paytoolsVersion){
			SdkManager.getInstance().getSession().getActivity().showLoading("正在加载中...");
			requestPayOrder();
		}else{
			showInstallDialog();
		}

	}
	
	/**
	 * Install and update dialogs differ only in title and message, chosen by installApp; the
	 * positive button runs the same BDPWXPaySDK.updateApp call either way.
	 */
	private void showInstallDialog(){
		String title = "";
		String message = "";
		boolean installApp = needInstallPlugin || legacyInstall;
		if(installApp){
			title = ResourceUtil.getString(activity, "dk_paycenter_weixin_app_install");
			message = ResourceUtil.getString(activity, "dk_paycenter_weixin_app_not_installed");
		}else{
			title = ResourceUtil.getString(activity, "dk_paycenter_weixin_app_update");
			message = ResourceUtil.getString(activity, "dk_paycenter_weixin_app_need_update");
		}
		String otherPayText = ResourceUtil.getString(activity, "dk_paycenter_weixin_pay_by_others");
		final PayDialog dialog = new PayDialog(activity);

		dialog.addButton(otherPayText, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					//当从其它界面调出来时不需要切换
					BaseView baseView = ((DKContainerActivity)activity).getCurrentView();
					// Reopens the pay center with the current PayMainView's props and the
					// dispatcher's callback; otherwise this button only dismisses the dialog.
					if(cancelFinishesActivity){			
						ActionDispatcher payController = (ActionDispatcher) SdkManager.getInstance().
								getSession().getActionHandler();
						DKPlatform.getInstance().invokePayCenterActivity(activity,
								((PayMainView)baseView).getPropsInfo(), 
								null, 
								null,
								null,
								null,
								null,
								payController.getCallback());
					}
				}
		}, PayDialog.ButtonStyle.notSuggestion).addPositiveButton(title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(cancelFinishesActivity){
					activity.finish();
				}
				// Offline, install and update are refused with a toast and the dialog stays open.
				// legacyInstall is not part of this check, so it proceeds without a network.
				if((needUpdatePlugin || needInstallPlugin) && !NetworkUtil2.isNetworkAvailable()){
					int resId = ResourceUtil.getStringId(activity, "dk_paycenter_weixin_app_update_neterror");
					Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				if(legacyInstall){
					Toast.makeText(activity, 
							ResourceUtil.getStringId(activity, "dk_paycenter_weixin_app_processing"), 
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(activity, 
							ResourceUtil.getStringId(activity, "dk_paycenter_weixin_app_downloading"), 
							Toast.LENGTH_SHORT).show();
				}
				
				
				// The download address comes from "paytools_url", defaulting to null, and the
				// target version is paytools_version.
				String paytoolsUrl = prefs.getStringOrDefault("paytools_url",null);
				BDPWXPaySDK.updateApp(activity,paytoolsVersion,paytoolsUrl,
						new IPayCallback() {
							public void onCallback(int result, String desc) {
								// Any nonzero result counts as failure and shows the install or
								// update error text, chosen by installApp.
								if( 0 != result ){
									int resId = ResourceUtil.getStringId(activity, 
											"dk_paycenter_weixin_app_update_error");
									if(installApp){
										resId = ResourceUtil.getStringId(activity, 
												"dk_paycenter_weixin_app_install_error");
									}
									Toast.makeText(activity, resId, 
											Toast.LENGTH_SHORT).show();
								}
								logger.log("update app finish ! result : " +
										result + " desc : " + desc); 
							}
				});
			}
		}).setMessage(message);
		dialog.show();
		// Set after show; like the positive button, it finishes the activity only when
		// cancelFinishesActivity is set.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				if(cancelFinishesActivity){
					activity.finish();
				}
			}
		});
	}
	
	/**
	 * Posts the make-order parameters under request code 3, which onSuccess uses to tell the two
	 * requests apart.
	 */
	private void requestPayOrder(){
		String params = ConfigManager.getInstance()
				.buildMakeOrderParams(currentOrder.payChannel,
						currentOrder.orderId,currentOrder.price, currentOrder.productId, 
						currentOrder.extra, currentOrder.description,currentOrder.extraParams);
		HttpClient.getInstance().post("https://pay.example/standalone/makeOrder", 
				3, params, this);
	}
	
	private void requestWeixinPay(){
		SdkManager.getInstance().getSession().getActivity().showLoading("正在启动微信支付...");
		String params = ConfigManager.getInstance().buildTenpayParams(
				currentOrder.orderId, currentOrder.price, currentOrder.payChannel);
		// Request code 170 marks the pay-parameters call, whose response goes straight to
		// BDPWXPaySDK.pay.
		HttpClient.getInstance().post("https://pay.example/standalone/citicTenctentPay", 
				170, params, this);
	}

	@Override
	public void onSuccess(int requestCode, BaseResponse response,
			int requestId) {
		// For code 3 with result 0: status 4 retries with a new id, status 3 stops with loading
		// hidden, and any other status asks for pay parameters. The retry repeats as long as the
		// server keeps answering 4.
		if(requestCode == 3){
			MakeOrderResponse orderResponse = (MakeOrderResponse)response;
			if(orderResponse.getResultCode() == 0){
				if(orderResponse.getStatus() == 4){
					//重新生成订单号后再次下单
					currentOrder.orderId = RandomUtil.randomString(15);					
					if(StringUtils.haveContent(currentOrder.orderPrefix)){
						currentOrder.orderId = currentOrder.orderPrefix + currentOrder.orderId;
					}
					requestPayOrder();
				}else if(orderResponse.getStatus() == 3){
					SdkManager.getInstance().getSession().getActivity().hideLoading();
				}else{
					requestWeixinPay();
				}
			}else{
				SdkManager.getInstance().getSession().getActivity().hideLoading();
				String errorMessage = activity.getString(ResourceUtil.getStringId(
						activity, "dk_payment_error_1001"));
				Toast.makeText(activity, 
						errorMessage, 
						Toast.LENGTH_LONG).show();
			}
		}else if(requestCode == 170){
			PayParamsResponse paramsResponse = (PayParamsResponse)response;
			if(paramsResponse.getResultCode() == 0){
				// The response's toString output is passed as the pay JSON, and loading is hidden
				// whether or not the pay call starts.
				String payJson = paramsResponse.toString();
				BDPWXPaySDK.pay(activity, payJson, new PayResultCallback());
			}else{
				Toast.makeText(activity, activity.getString(ResourceUtil.getStringId(
						activity, "dk_payment_error_1001")), 
						Toast.LENGTH_LONG).show();
			}
			SdkManager.getInstance().getSession().getActivity().hideLoading();
		}
	}

	@Override
	public void onError(HttpCallback.HttpError status, int requestId) {
		// Only hides the loading indicator; no message is shown for this error.
		SdkManager.getInstance().getSession().getActivity().hideLoading();
	}

	/**
	 * Any progress report also hides the loading indicator.
	 */
	@Override
	public void onProgress(long current, long total, int requestId) {
		SdkManager.getInstance().getSession().getActivity().hideLoading();
	}

	@Override
	public void onFailure(int requestCode, int errorCode, int errorType,
			String message) {
		// Loading is hidden only for the two pay requests, while every failure goes to
		// ToastUtil.handleNetworkError.
		if(requestCode == 3 ||
				requestCode == 170){
			SdkManager.getInstance().getSession().getActivity().hideLoading();
		}
		ToastUtil.handleNetworkError(activity, requestCode, errorCode, errorType, message);
	}
	
	
	/**
	 * Code 0 gives 3010 with status success, and 3 gives 3012 with no status set. Code 2 and every
	 * other code give 3011 with status fail, and only those other codes are logged. Each outcome
	 * reports a statistics event, and then the activity is finished unless it is already
	 * finishing.
	 */
	class PayResultCallback implements IPayCallback{

		public void onCallback(int respCode, String respMsg) {
			// Filled from the static currentOrder, so it describes whichever order execute stored
			// last.
			DKOrderInfoData orderInfoData = new DKOrderInfoData();
			orderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
			orderInfoData.setDkOrderId(currentOrder.orderId);
			orderInfoData.setDkOrderPrice(currentOrder.getPrice());
			orderInfoData.setDkOrderProductId(currentOrder.productId);
			orderInfoData.setPayChannelString(currentOrder.payChannel);
			orderInfoData.setDkOrderPrice_Original(currentOrder.getOriginalPrice());
			logger.log("---weixin pay Result msg = "+respMsg+" ,respCode ="+respCode+" ,orderId = "+currentOrder.orderId);
			
			if(0 == respCode){
				orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
				SdkManager.getInstance().getSession().getPayResultHandler().
						onPayResult(3010, orderInfoData);
				StatisticsManager.getInstance().report("statistics_wechatpay_sucess", null, null, 1);
			}
			else if(3 == respCode){
				SdkManager.getInstance().getSession().getPayResultHandler().
					onPayResult(3012, orderInfoData);
				StatisticsManager.getInstance().report("statistics_wechatpay_cancel", null, null, 1);
			}
			else if(2 == respCode){
				orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
				SdkManager.getInstance().getSession().getPayResultHandler().
						onPayResult(3011, orderInfoData);
				StatisticsManager.getInstance().report("statistics_wechatpay_fail", null, null, 1);
			}
			else{
				orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
				SdkManager.getInstance().getSession().getPayResultHandler().
						onPayResult(3011, orderInfoData);
				StatisticsManager.getInstance().report("statistics_wechatpay_fail", null, null, 1);
				logger.log("citic weixin response is error"+respCode+" ,respMsg ="+respMsg);
			}
			((DKContainerActivity)activity).hideLoading();
			if(activity!=null && !activity.isFinishing()){
				activity.finish();
			}
		}
		
	}

}
