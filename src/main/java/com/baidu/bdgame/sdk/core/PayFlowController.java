/*
 * Drives one payment from start to the pay page. startPayFlow stops unless an order was set and a
 * session exists, then pushes a PayDialog and queries the payment status. The status reply decides
 * whether the dialog is shown for password entry or whether the PayPage is pushed directly.
 * Confirming a password submits it and pushes the PayPage on success. The setters must be called
 * before startPayFlow, because createPayPage copies the order, product, channel, session, balance
 * and step into the PayPage only once.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 充值流程控制器
 */
public class PayFlowController {

	private ControllerStack payContext;
	private OrderInfo2 orderInfo;
	private Activity activity;
	private ProductInfo productInfo;
	private ActionInfo channelInfo;
	private PayPage payPage;
	private PayDialog payDialog;
	private SessionInfo session;
	private PaymentStatus paymentStatus;
	/**
	 * Holds one of the STATE_ constants once the status reply or a dialog action sets it; it is 0
	 * before that.
	 */
	private int step = 0;

	public static final int STATE_INIT = 1;
	public static final int STATE_PAYING = 2;
	public static final int STATE_FAILED = 3;
	public static final int STATE_DONE = 4;

	public PayFlowController(ControllerStack stack) {
		payContext = stack;
		activity = payContext.getActivity();
	}

	public void startPayFlow() {

		if (!checkOrderInfo()) {
			return;
		}

		// The dialog is pushed before the balance request, so the request's callbacks always have
		// a dialog to update.
		if (checkLogin()) {
			showPayDialog();
			loadBalance();
		}

	}

	private void showPayDialog() {

		payDialog = new PayDialog(payContext);
		payDialog.setLoginResetListener(new LoginResetListener() {
			@Override
			public void onLoginReset() {
				// After a login reset the status is queried again, which reruns the dispatch
				// below.
				loadBalance();
			}
		});
		payDialog.setActionListener(new OnDialogActionListener() {
			@Override
			public void onConfirm(String password) {
				step = STATE_PAYING;
				submitPayment(password);
			}

			@Override
			public void onCancel() {
				step = STATE_PAYING;
				showPayPage();
			}
		});
		payContext.pushController(payDialog, null);

	}
	
	private void createPayPage() {
		
		// The page is built once and reused, so its display mode keeps the step value from its
		// first creation. Creating it needs paymentStatus, so a successful status reply must have
		// arrived first.
		if (payPage == null) {
			payPage = new PayPage(payContext);
			payPage.setBalanceInfo(channelInfo);
			payPage.setProductInfo(productInfo);
			payPage.setOrderInfo(orderInfo);
			payPage.setSession(session);
			payPage.setBalance(paymentStatus.getBalance());
			payPage.setDisplayMode(step);
		}
		
	}

	private void loadBalance() {

		// A false return means the request was not sent, and the dialog shows a passport error.
		// When it is sent, code 0 stores the status and dispatches it, a token error clears the
		// balance text, and any other error shows a fetch-failure text.
		if (!SdkRequests.queryPaymentStatus(activity, new Callback2<PaymentStatus>() {
			@Override
			public void onResult(int errorCode, String errorMsg, PaymentStatus response) {
				if (errorCode == 0) {
					paymentStatus = response;
					dispatchPaymentStatus();
				} else if (ErrorCodeChecker.isTokenInvalid(errorCode)) {
					payDialog.setBalanceText("");
				} else {
					payDialog.setBalanceText(ResourceUtil.getStringValue(activity, "bdp_paycenter_tips_balance_get_fail"));
				}
			}
		})) {
			payDialog.showError(ResourceUtil.getStringValue(activity, "bdp_paycenter_tips_passport_invalid_passport"));
		}

	}

	private void dispatchPaymentStatus() {

		// Status 0 opens the page in STATE_INIT mode, 1 shows the dialog with the user's name and
		// formatted balance, and 2 opens the page in STATE_DONE mode. Any other value does
		// nothing.
		switch (paymentStatus.getStatus()) {

		case 0:
			step = STATE_INIT;
			showPayPage();
			break;
		case 1:
			payDialog.setUserName(session.resolveDisplayName());
			payDialog.setBalance(AmountFormatter.format(paymentStatus.getBalance()));
			payDialog.show();
			break;
		case 2:
			step = STATE_DONE;
			showPayPage();
			break;
		}

	}

	private void submitPayment(String password) {

		payDialog.showLoading();

		// Loading is hidden on every path, whether the request is not sent or it ends with any
		// code; only code 0 moves on to the pay page.
		if (!SdkRequests.setPayPassword(activity, password, new Callback2<Void>() {
			@Override
			public void onResult(int errorCode, String errorMsg, Void response) {
				payDialog.hideLoading();
				if (errorCode == 0) {
					showPayPage();
				} else if (ErrorCodeChecker.isTokenInvalid(errorCode)) {
					PayTipUtil.showLoginRequired(activity);
				} else {
					PayTipUtil.showError(activity, errorMsg);
				}
			}
		})) {
			payDialog.hideLoading();
			PayTipUtil.showUnknownError(activity);
		}

	}

	private void showPayPage() {
		createPayPage();
		payContext.pushController(payPage, null);
	}

	private boolean checkLogin() {
		loadSession();
		if (session != null) {
			return true;
		} else {
			// Without a session the activity is finished, and the unlogin tip is shown through
			// that activity.
			activity.finish();
			PayTipUtil.showTip(activity, "bdp_paycenter_tips_unlogin");
			return false;
		}
	}

	/**
	 * 加载session
	 */
	private void loadSession() {
		session = SdkRequests.getSession(activity);
	}

	private boolean checkOrderInfo() {
		if (orderInfo != null) {
			return true;
		} else {
			PayTipUtil.showTip(activity, "bdp_paycenter_tips_un_order");
			return false;
		}
	}

	public void setOrderInfo(OrderInfo2 orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	public void setChannelInfo(ActionInfo channelInfo) {
		this.channelInfo = channelInfo;
	}

}
