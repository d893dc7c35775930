/*
 * Hosts the SDK's payment and verification screens inside one RelativeLayout, showing a single
 * BaseView at a time and keeping pushed views on a stack so Back can return to the one beneath.
 * onCreate registers the activity with the connector from SdkInitManager, loads the last order
 * status and calls showInitialView. showInitialView either asks the server for the user's
 * certification state, answered in CertificationCallback (which may call showInitialView again),
 * or picks a pay screen from intent extras and stored settings. Views raise events through
 * onUICommand; Back is handled here and other events go to the connector's dispatchViewEvent,
 * while updateView routes data to a stacked view matched by hash code. Pay outcomes go to the
 * connector's pay-result handler before finish, which clears the stack and unregisters the
 * activity.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.bdpass.ForgetPwdView;
import com.bridetra.platform.single.callback.ContainerUiCallback;
import com.bridetra.platform.single.crash.CrashHandler;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewEventHandler;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.payment.PayChannelResolver;
import com.bridetra.platform.single.payment.WeixinPayTask;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.pay.dialog.PayDialog;
import com.bridetra.platform.single.pay.dialog.GameCardPayView;
import com.bridetra.platform.single.pay.main.PayMainView;
import com.bridetra.platform.single.pay.dialog.PrepaidCardView;
import com.bridetra.platform.single.pay.dialog.QuickPayView;
import com.bridetra.platform.single.pay.dialog.RealNameVerifyView;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.launch2.LastOrderStatus;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PayOrderHelper;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.DKVerifyView;
import com.bridetra.platform.single.view.LoadingDialog;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import java.util.Iterator;
import java.util.Stack;

/**
 * 控制页面的显示以及用户对界面响应的处理,分发事件
 *  
 * 此类是个容器关联一个连接器,用以和应用主界面通信,容器管理了多个界面,
 * 并控制它们的显示界面,当用户点击界面时连接器把消息发送给控制器push
 * 下一级界面到容器内, 所有内容的View都添加到此Activity下面.
 * 
 * ，建立一个栈用来保存view，这里遵循先进后出的规则，在某些时候需清空栈中的view 
 */

public class DKContainerActivity extends DKBaseActivity implements ContainerUiCallback, ViewEventHandler {
	/**
	 * The view last built by showView or restored by Back; lifecycle callbacks and the Back key
	 * are forwarded to it, and it stays null until the first showView case matches.
	 */
	private BaseView currentView = null;
	/**
	 * Views whose isAddViewStack is true, pushed in the order shown; the top is at index size-1
	 * and the Back target is at size-2.
	 */
	private Stack<BaseView> viewStack;
	public RelativeLayout containerLayout;
	/**
	 * Loaded from settings in onCreate; its paySuccess flag can send the user straight to the SMS
	 * pay screen.
	 */
	public LastOrderStatus orderInfo;
	/**
	 * Set to true only on the path where a previous successful pay leads showInitialView to the
	 * SMS pay screen.
	 */
	public boolean needLoad = false;
	/**
	 * Holds the viewId of the last event forwarded to the connector.
	 */
	private int pendingViewId;
	private static final String TAG = "DKContainerActivity";	
	private static Logger logger = Logger.getLogger(DKContainerActivity.class
			.getName());
	private PrefsStore settings;
	/**
	 * The stored "isforceverify" string, refreshed on each showInitialView call and handed to
	 * RealNameVerifyView.
	 */
	private String forceVerify;
	/**
	 * Preferences file "isShow"; its "isView" flag is true from onCreate until onDestroy.
	 */
	private SharedPreferences prefs;
	private boolean active = true;
	private LoadingDialog loadingDialog;

	/**
	 * Updated only in onConfigurationChanged, so it keeps the default 0 until the first
	 * configuration change.
	 */
	public int orientation ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.getLogger(TAG).info("onCreate");
		// A shared exit dialog still on screen is dismissed before this activity sets its own
		// content.
		if(ExitDialogHelper.sharedDialog!=null&&ExitDialogHelper.sharedDialog.isShowing()){
			ExitDialogHelper.sharedDialog.dismiss();			
		}
		setContentView(ResourceUtil.getLayoutId(this, "dk_container"));

		//微信支付
		WechatPayPlugin.getInstance().init(this);
		settings = PrefsStore.getInstance(this);
		prefs = getSharedPreferences("isShow", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is already stored when onCreate continues;
		// onDestroy writes false back.
		prefs.edit().putBoolean("isView", true).commit();
		containerLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "dk_viewcontainer"));

		viewStack = new Stack<BaseView>();		
		// Registers this activity with the connector; resetViews, run from finish, sets the
		// registration back to null.
		SdkInitManager.getInstance().getConnector().setContainerActivity(this);
		
		loadingDialog = new LoadingDialog(this);
		
		// paySuccess is read on the next call without a check, so getLastOrderStatus has to return
		// an object here.
		orderInfo = settings.getLastOrderStatus();
		
		//显示内容 
		showInitialView(orderInfo.paySuccess);
		// 捕获到异常后的上载数据。
		try {
			// A failure while installing the crash handler is sent to reportException so onCreate
			// still completes.
			CrashHandler.getInstance().init(this);	
		} catch (Exception e) {			
					CrashHandler.getInstance().reportException(e);
		}
	}

	/** 显示初始界面 */
	public void showInitialView(boolean isLastPaySuccess) {
		Intent intent = getIntent();	
		// The default 0 is used when the extra is absent; only an id equal to VT_PayMainBaseView's
		// id leads to any view, and any other id only reads settings and logs.
		int viewId = intent.getIntExtra("sdk_view_id", 0);
	
		GamePropsInfo gamePropsInfo = (GamePropsInfo) intent
				.getParcelableExtra("cp_to_bridetra_data");
		String	isShow = settings.getString("isneedverify", "0");
		String	isverified = settings.getString("isverified", "0");
		forceVerify = settings.getString("isforceverify", "0");
		String	isverified_local = settings.getString("isverified_local", "0");
		logger.debug("147 " + "读取存储的实名认证信息：" + "isneedverify"
				+ isShow + "  isverified:" + isverified
				+ "  isforceverify:" + forceVerify+ "  isverified_local:"
				+ isverified_local+ "isLastPayChannelSuccess"
				+ isLastPaySuccess + "activity:" + this);
		// With the defaults 2 and 1, missing keys never satisfy the certification test below, so
		// the request is skipped.
		int  isNeedVerify = settings.getInt("isNeedVerify", 2);
		int isLoginVerify = settings.getInt("isLoginVerify", 1);
		boolean isEnter = settings.getBoolean("isEnter");		
		logger.debug("xxxxDKContain" +isNeedVerify+"  "+isLoginVerify);
		if (viewId == ViewType.VT_PayMainBaseView.getViewId()) {
			
				boolean isNetconnect = NetworkUtil2.isNetworkAvailable();
				// The server is asked only when online, isNeedVerify is 1, isLoginVerify is 2 and
				// isEnter is false. Example: with 1, 2 and false the request goes out; if
				// CertificationCallback then stores isEnter true and calls this method again,
				// isEnter is true and the else branch picks a pay screen.
				if (isNetconnect&&isNeedVerify==1&&isLoginVerify==2&&!isEnter ) {
					String sessionToken = UserSession.getInstance().getSessionToken();
					// Request tag 156 is the value CertificationCallback.onSuccess checks;
					// responses with any other tag are ignored there.
					HttpClient2.getInstance().request("https://gamesdk.example/standalone/getUserCertificationInfo",
							156, sessionToken,
							new CertificationCallback());

				} else {
					logger.debug("xxxxDKContain" +isNeedVerify+"  "+isLoginVerify);
					DKCMMdoData mdoData = (DKCMMdoData) intent
							.getParcelableExtra("cm_mdo_data");
					DKCMMMData mmData = (DKCMMMData) intent
							.getSerializableExtra("cm_mm_data");
					DKCMGBData gbData = (DKCMGBData) intent
							.getSerializableExtra("cm_gb_data");
					DKCMYBKData ybkData = (DKCMYBKData) intent
							.getParcelableExtra("cm_ybk_data");
					String payType = intent.getStringExtra("PAYMETHOD");
					PayChannelResolver resolver = new PayChannelResolver();
					// gamePropsInfo is dereferenced without a check, so the "cp_to_bridetra_data"
					// extra must be present; getPayShow and getPayShowSecond are read from this
					// same resolver after resolveView.
					ChannelViewData channelViewValue = resolver.resolveView(gamePropsInfo
							.getPropsId(), gamePropsInfo.getPrice(), mdoData,
							mmData, gbData, ybkData, gamePropsInfo.getThirdPay());

					logger.debug("启动时获取的上一订单状态:" + settings.getLastOrderStatus()
							+ "ConnectManager.isNetworkConnected(this):"
							+ NetworkUtil2.isNetworkAvailable()
							+ " ConnectManagerHelper.isNetConnect():"
							+ NetworkUtil2.isNetworkAvailable());
					// A previous successful pay plus a network connection skips channel selection
					// and opens the SMS pay screen.
					if (isLastPaySuccess && NetworkUtil2.isNetworkAvailable()) {
						// 如果上一笔手机短信充值未完成，先直接跳到充值进度界面
						needLoad = true;
						logger.debug(" if  isFirstEnter  +needload:" + needLoad);
				       showView(ViewType.VT_PayMainSMSView, intent);
					} else {
						logger.debug("channelViewValue:" + channelViewValue);
						// The SMS screen is chosen only if every condition holds: resolved type is
						// not VT_PayMainOtherView, pay show values are "phone_sms" and
						// "weixin_desk", isTencentMMAvailable is true, PAYMETHOD is neither
						// "tencentmm" nor "alipay", and the network is up; if any one fails, the
						// base pay view is shown.
						if (ViewType.VT_PayMainOtherView != channelViewValue
								.getViewType()&&"phone_sms".equals(resolver.getPayShow())&&"weixin_desk".equals(resolver.getPayShowSecond())
								&&AppUtil.isTencentMMAvailable(this)&&!"tencentmm".equals(payType)&&!"alipay".equals(payType)
								&&NetworkUtil2.isNetworkAvailable()) {
							logger.debug("channelViewValue enter:" + channelViewValue);
							if (payType==null) {
								// The flag is added only when the caller passed no PAYMETHOD
								// extra.
								intent.putExtra("need_weinxin_show", true);
							}
							showView(ViewType.VT_PayMainSMSView, intent);
						} else {
							logger.debug(" if else  isFirstEnter");
		     				showView(ViewType.VT_PayMainBaseView, intent);

							// 如果不是上一次渠道支付成功或者当前网络环境获取不到，直接进入充值方式界面
						}
					}
				}
		}
	}

	/**
	 * Shows the not-allowed-pay dialog, replacing its title and content with the "title" and
	 * "comment" values CertificationCallback stored when they are non-empty. Pressing OK or Back
	 * reports result code 3014, empties the container and finishes the activity.
	 */
	private void showNoticeDialog() {
		final Dialog dialog = ExitDialogHelper
				.createNotAllowPayDialog(DKContainerActivity.this);
		final Button bt_ok = (Button) dialog.findViewById(ResourceUtil.getId(this,
				"bd_ok"));
		TextView title = (TextView) dialog.findViewById(ResourceUtil.getId(this,
				"title"));
		TextView content = (TextView) dialog.findViewById(ResourceUtil.getId(this,
				"content"));
		if(settings.getValue("title")!=null&&!settings.getValue("title").equals("")){
			title.setText(settings.getValue("title"));
		}
		if(settings.getValue("comment")!=null&&!settings.getValue("comment").equals("")){
			content.setText(settings.getValue("comment"));
		}

		dialog.show();
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
				if (containerLayout != null) {
					containerLayout.removeAllViews();
				}
			
				DKContainerActivity.this.finish();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// A repeat count of 0 makes a held Back key act once; the listener returns false,
				// so the key is still passed on after dismissal.
				if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
					dialog.dismiss();
					SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
					if (containerLayout != null) {
						containerLayout.removeAllViews();
					}
					DKContainerActivity.this.finish();
				}

				return false;
					}
		});
	
	}
	/**
	 * 这里开始回调接口的实现 UICommand接口的实现
	 */
	@Override
	public void onUICommand(ViewType viewType, EventType event, Object data,
			int viewId) {
		// Back with a previous view: it becomes current, the container is refilled with its view,
		// the width is set from its thin flag, and the top is popped. Example: stack [A, B] gives
		// A from peekPreviousView and leaves [A] after popView.
		if (EventType.ET_BackToLastView == event) {
			BaseView lastView = peekPreviousView();
			logger.debug(viewStack.toString()+"_view"+lastView);

			if (lastView != null) {
				currentView = lastView;
				containerLayout.removeAllViews();
				containerLayout.addView(currentView.getView());
				if (currentView.isThinFlag()) {
					setThinLayout();
				} else {
					setFullLayout();
				}
				popView();
			} else {
			
				StatisticsManager.getInstance().recordEvent("cancel_pay_show", "", "", 1);
				Intent cpIntent = SdkInitManager.getInstance().getConnector().getCpActivity().getIntent();
				boolean needWeixinShow = cpIntent.getBooleanExtra("need_weinxin_show", false);
				if (needWeixinShow) {
					containerLayout.removeAllViews();
					PayOrderHelper.setShowChoiceAndPay(false);
				} else {
					 PayDialog.getInstance(this)
						.showDialog(
								null,
								getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")),
								"继续购买",
								null,
								"返回游戏",
								new View.OnClickListener() {
									public void onClick(View view) {
										SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
										DKContainerActivity.this.finish();
									}
								},
								false,
								"DKContainerActivity.onUICommend",
								!currentView.isThirdPay())
						.applyButtonStyle("{\"isButtonStyleFlip\":true}");
				}

			}
			logger.debug(viewStack.toString());
		} else {
			// Every event other than Back is forwarded unchanged to the connector, with its viewId
			// remembered first.
			pendingViewId = viewId;
			SdkInitManager.getInstance().getConnector().dispatchViewEvent(viewType, event, data, viewId);
		}
	}
	
	/**
	 * showView
	 * viewType:view类型,上一级界面传递进来
	 * notify the Structure to handle the event.
	 */
	@Override
	public void showView(ViewType viewType, Object data) {
		// Builds a new view for each known type; VT_PayMainSMSView and VT_PayMainOtherView both
		// produce a PayMainView with true. A type without a case leaves currentView as it was.
		switch (viewType) {
		case VT_PayMainBaseView:
			currentView = new PayMainView(this, false);
			break;
		case VT_PayMainSMSView:
			currentView = new PayMainView(this, true);
			break;
		case VT_PayMainOtherView:
			currentView = new PayMainView(this, true);
			break;
		// 非订购充值卡界面
		case VT_PayMainPrepaidCardView:
			currentView = new PrepaidCardView(this);
			break;
		// 游戏币卡界面
		case VT_PayMainGameCardView:
			currentView = new GameCardPayView(this);
			break;
		// 个单支付界面
		case VT_PayQuickpayView:
			currentView = new QuickPayView(this,false);
			break;
		case VT_PayQuickpayDefaultView:
			currentView = new QuickPayView(this,true);
			break;
		case VT_PayVerifyIDView:
			currentView = new RealNameVerifyView(this, forceVerify);
			break;
		// 实名认证界面
		case VT_VerifyView:
			currentView = new DKVerifyView(this);
			break;
		// 忘记密码界面
		case VT_AccountForgetPwd:
			currentView = new ForgetPwdView(this);
			break;
		default:
			break;
		}

		if (null != currentView) {
			initAndShowView(data, currentView);
		}
	}




	/**
	 * initAndShowView:初始化并显示View
	 * 
	 * @param data
	 *            数据
	 * @param view
	 *            标识
	 */
	public void initAndShowView(Object data, BaseView view) {
		
		// The view gets its data before its isShow, isThinFlag and isAddViewStack flags are read.
		// A view with isShow false is not attached, but is still pushed when isAddViewStack is
		// true.
		view.initWithData(data);
		if (view.isShow()) {
			containerLayout.removeAllViews();
			containerLayout.addView(view.getView());

			if (view.isThinFlag()) {
				setThinLayout();
			} else {
				setFullLayout();
			}
		}

		if (view.isAddViewStack()) {
			pushView(view);
		}
		// Tests currentView rather than the view argument. For a PayMainView with isStill false,
		// SMS supported, "phone_sms" as payMethod or payType and a network connection, it goes
		// straight to SMS pay. It does not when payMethod is "alipay" or "tencentmm", or when
		// payExtra is "weixin_desk" and isTencentMMAvailable is true.
		if (currentView instanceof PayMainView) {
			// 在点其他按钮的时候返回不应执行isContinueSmS流程
			if (((PayMainView) currentView).isStill == false) {
				if ( ((PayMainView) currentView).smsSupported&&("phone_sms".equals(((PayMainView) currentView).payMethod) || "phone_sms".equals(((PayMainView) currentView).payType))
						&& NetworkUtil2.isNetworkAvailable() ) {
					// 短信匹配到微信电子券的流程--由微信电子券支付转过来
				    if("alipay".equals(((PayMainView) currentView).payMethod)||"tencentmm".equals(((PayMainView) currentView).payMethod)){
						  
					  }else {
						  
						// 如果支付方式是微信电子券并且已经安装了微信就不走if语句里面的流程
								    if("weixin_desk".equals(((PayMainView) currentView).payExtra)&&AppUtil.isTencentMMAvailable(this)){
										  
								    	
								    }else {
								    	logger.debug("goSmsWithBackKey");

								    	// need_cashier_desk_show is put on the intent before
								    	// goToSmsPay is called.
								    	getIntent().putExtra("need_cashier_desk_show", true);
								    	((PayMainView)currentView).goToSmsPay();
									}
				    } 
				}
			}
	
		}

	}

	/**
	 * 更新View pay-data => paychannel
	 */
	@Override
	public void updateView(EventType event, Object data, int viewId) {

		// Ids of zero or below are ignored; other ids are matched against the hash codes of
		// stacked views, so only views on the stack can be updated.
		if (viewId <= 0) {
			return;
		}

		BaseView targetView = findViewByHash(viewId);

		if (null != targetView) {
			targetView.updateWithData(event, data);
		} else {
			logger
					.debug("update view failed because couldn't find view by viewid");
		}
	}

	@Override
	public void onUIEvent(EventType event, int oldViewId, int newViewId) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation; 
	}
	@Override
	protected void onDestroy() {
		// Clears the "isView" flag set in onCreate before the WechatPayPlugin releases this
		// activity.
		prefs.edit().putBoolean("isView", false).commit();
		WechatPayPlugin.getInstance().onActivityDestroy();
		super.onDestroy();
		logger.debug("onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle callback here is passed to the current view when one exists.
		if (this.currentView != null) {
			this.currentView.onPause();
		}
		logger.debug("onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.currentView != null) {
			this.currentView.onRestart();
		}
		logger.debug("onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.currentView != null) {
			this.currentView.onResume();
		}
		logger.debug("onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (this.currentView != null) {
			this.currentView.onStart();
		}
		logger.debug("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (this.currentView != null) {
			this.currentView.onStop();
		}
		// The soft keyboard is hidden whenever the activity stops.
		this.hideSoftInput();
		logger.debug("onStop");
	}
	
	
	
		
	
	//捕获用户按下手机上的功能键，如关闭键
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
				
				
					// Back is handled in order: the current view's onBackwards may consume it;
					// with two or more stacked views it runs the onUICommand back path for the top
					// view; with exactly one it repeats the cancel handling of onUICommand; an
					// empty stack falls through to the default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if(currentView!=null&&currentView.onBackwards()==true){
							return true;
						}

						if (viewStack.size() > 1) {
							 BaseView topView = peekTopView();						
							 onUICommand(topView.getViewType(), EventType.ET_BackToLastView, null, topView.getViewId());
							return true;
				        } else if(viewStack.size() ==1){
				        	StatisticsManager.getInstance().recordEvent("cancel_pay_show", "", "", 1);
							Intent cpIntent = SdkInitManager.getInstance().getConnector().getCpActivity().getIntent();
							boolean needWeixinShow = cpIntent.getBooleanExtra("need_weinxin_show", false);
								if (needWeixinShow) {
									containerLayout.removeAllViews();
									PayOrderHelper.setShowChoiceAndPay(false);
									  return true;
								}	
								 PayDialog.getInstance(this)
									.showDialog(
											null,
											getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")),
											"继续购买",
											null,
											"返回游戏",
											new View.OnClickListener() {
												public void onClick(View view) {
													SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
													DKContainerActivity.this.finish();
												}
											},
											false,
											"DKContainerActivity.onKeyDown",
											!currentView.isThirdPay())
									.applyButtonStyle("{\"isButtonStyleFlip\":true}");
				        	return true;
				        }


					}

					return super.onKeyDown(keyCode, event);	
				}

	/**
	 * findViewByHash:根据hash从会话中查找是否存在此view
	 * 
	 * @param hash
	 *            view的hash值
	 * @return effect 符合条件的view ，存在返回相关view，否则返回null
	 */
	private BaseView findViewByHash(int hash) {
		// Scans from the bottom of the stack, since the Stack iterator runs from index 0, and
		// returns the first view whose hashCode equals hash, or null when none matches.
		Iterator<BaseView> it = viewStack.iterator();
		BaseView result = null;
		BaseView temp;
		while (it.hasNext()) {
			temp = it.next();
			if (temp.hashCode() == hash) {
				result = temp;
				break;
			} else {
				continue;
			}
		}
		return result;
	}

	private void popView() {
		viewStack.pop();
	}

	private void pushView(BaseView view) {
		viewStack.push(view);
	}
    /**
     * 清空栈中所有View
     *
     */
	public void clearViewStack() {
		while (!viewStack.isEmpty()) {
			viewStack.pop();
		}
	}
	
	/**
	 * Returns the view just below the top. Example: size 3 gives index 1; sizes 0 and 1 give null.
	 */
	private BaseView peekPreviousView() {
		BaseView view = null;
		int viewIndex = viewStack.size();
		if (viewIndex > 1) {
			view = viewStack.get(viewIndex - 2);
		}
		return view;
		}

		/**
		 * Returns the top view, or null for an empty stack.
		 */
		private BaseView peekTopView() {
			BaseView view = null;
			int viewIndex = viewStack.size();
			if (viewIndex > 0) {
				view = viewStack.get(viewIndex - 1);
			}
			return view;
			}


	private Stack<BaseView> getViewStack() {
		return this.viewStack;
	}

	/** 隐藏输入法 */
	public void hideSoftInput() {
		// Hides the keyboard only when the system service exists and some view has focus.
		InputMethodManager mInputMethodMgr = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (mInputMethodMgr != null) {
			View v = getCurrentFocus();
			if (v != null) {
				mInputMethodMgr.hideSoftInputFromWindow(v
						.getApplicationWindowToken(),
						0);
			}
		}
	}

	public RelativeLayout getContainerLayout() {
		return containerLayout;
	}

	/**
	 * Sets the container's existing layout params to half the screen width. Example: 1080 pixels
	 * wide gives 540.
	 */
	public void setThinLayout() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout
				.getLayoutParams();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels / 2;
	}

	public void setFullLayout() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout
				.getLayoutParams();
		// -1 is the value of MATCH_PARENT, so the container spans its parent.
		lp.width = -1;
	}

	@Override
	public void exitAll() {
		this.hideLoading();
		this.finish();
	
	}

	
	@Override
	public void hideLoading() {
		if(loadingDialog!=null&&loadingDialog.isShowing()){					
			loadingDialog.dismiss();
		}
		
	}

	@Override
	public void showLoading(String msg) {
		// The message is applied only while the dialog is not showing.
		if(loadingDialog!=null&&!loadingDialog.isShowing()){
			loadingDialog.setMessage(msg);
		}
	}
	
	public BaseView getCurrentView() {
		return this.currentView;
	}

	/**
	 * reset all views.
	 */
	public void resetViews() {
		// Clears the stack and drops the connector's reference to this activity.
		this.clearViewStack();
		SdkInitManager.getInstance().getConnector().setContainerActivity(null);
	}
	
	@Override
	public void finish() {
		// Every finish in this class goes through here, so the shared PayDialog is dismissed and
		// the views reset before the activity ends.
		PayDialog.getInstance(this).dismiss();
		this.resetViews();
		
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying a "respCode" extra, with a current order in WeixinPayTask, are
		// handled; anything else is ignored.
		if(data == null || data.getExtras() == null || data.getExtras().getString("respCode") == null || WeixinPayTask.currentOrder == null) {
			return;
		}
		String respCode = data.getExtras().getString("respCode");
		String respMsg = data.getExtras().getString("respMsg");
		
		PayOrder order = WeixinPayTask.currentOrder;
		
		// The order info is built from WeixinPayTask.currentOrder with channel
		// DK_ORDER_CHANNEL_CMMM_CP, before respCode is examined.
		DKOrderInfoData orderInfoData = new  DKOrderInfoData();
		orderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
		orderInfoData.setDkOrderId(order.orderId);
		orderInfoData.setDkOrderPrice(order.getPrice());
		orderInfoData.setDkOrderProductId(order.productId);
		orderInfoData.setPayChannelString(order.payChannel);
		orderInfoData.setDkOrderPrice_Original(order.getOriginalPrice());
		logger.debug("---weixin pay Result msg = "+respMsg+" ,respCode ="+respCode+" ,orderId = "+order.orderId);

		// "00" sets success and reports 3010; "02" reports 3012 without setting a status; "01" and
		// "03" set fail and report 3011; any other code also sets fail, reports 3011 and logs the
		// code. Each branch records a statistics event and finishes.
		if(respCode.equals("00")) {
			orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
			SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3010, orderInfoData);
			StatisticsManager.getInstance().recordEvent("statistics_wechatpay_sucess", null,null,0);
			this.finish();
		} else if(respCode.equals("02")) {
			SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3012, orderInfoData);
			StatisticsManager.getInstance().recordEvent("statistics_wechatpay_cancel", null,null,0);
			this.finish();
		} else if(respCode.equals("01") || respCode.equals("03")){
			orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
			SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfoData);
			StatisticsManager.getInstance().recordEvent("statistics_wechatpay_fail", null,null,0);
			this.finish();
		} else {
			orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
			SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfoData);
			this.finish();
			StatisticsManager.getInstance().recordEvent("statistics_wechatpay_fail", null,null,0);
			logger.debug("juHe weixin response is error"+respCode+" ,respMsg ="+respMsg);
		}
	}
	
	/**
	 * Handles the certification request sent by showInitialView; onProgress and onError do
	 * nothing, and the result comes through onSuccess or onFailure.
	 */
	private class CertificationCallback implements HttpCallback {

		@Override
		public void onProgress(long currentSize, long totalSize,
				int requestCode) {

		}

		@Override
		public void onError(HttpError state, int requestCode) {

		}

		@Override
		public void onSuccess(int requestTag, BaseResponse response,
				int requestCode) {
			if ( requestTag == 156) {
				UserVerityData data =  (UserVerityData) response;
				String isRealNameCertification =  data.getRealNameAuth();
				data.getUserIdCard();
				data.getUserPhoneNum();
				data.getUserRealName();
				data.getCertificationType();
				String isCanEnterCashier = data.getEnterCashier();
				String comment = data.getComment();
				// comment and title are stored for showNoticeDialog to show.
				PrefsStore.getInstance(DKContainerActivity.this).putString("comment",
						comment);
				String title = data.getTitle();
				PrefsStore.getInstance(DKContainerActivity.this).putString("title",
						title);
		        int isLoginVerify =	PrefsStore.getInstance(DKContainerActivity.this).readInt("isLoginVerify");
		        int isForceVerify =	PrefsStore.getInstance(DKContainerActivity.this).readInt("isForceVerify");
				// Not certified ("0") with isLoginVerify 2 opens the verify view. Otherwise,
				// enter-cashier "1" with isForceVerify 1 empties the container and shows the
				// notice dialog. In every other case isEnter is stored as true and showInitialView
				// runs again, so it no longer sends the request.
				if (isRealNameCertification.equals("0")&&isLoginVerify==2) {
					// 0	未认证
					showView(ViewType.VT_VerifyView, null);
				}else if(isCanEnterCashier.equals("1")&&isForceVerify ==1){
					//重置购买流程
					if (containerLayout != null) {
						containerLayout.removeAllViews();
					}
					showNoticeDialog();
				}else{
					settings.putBoolean("isEnter", true);
					showInitialView(settings.getLastOrderStatus().paySuccess);
				}

			}

		}

		@Override
		public void onFailure(int requestTag, int requestCode,
				int errorCode, String strMsg) {
			// On failure, code 3014 is reported to the pay-result handler and the activity
			// finishes.
			logger.info("requestTag:" + requestTag + "  "
					+ "requestId:" + requestCode + "  " + "errorCode:"
					+ errorCode + "  " + "msg:" + strMsg);
			SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
			DKContainerActivity.this.finish();
		}

	}
}
