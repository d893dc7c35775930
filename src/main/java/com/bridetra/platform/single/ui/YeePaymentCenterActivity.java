/*
 * Lets the user pay for a game item with a prepaid phone card, with one tab for each of three card
 * types (1 mobile, 2 unicom, 3 telecom). onCreate reads the item from the "good" extra and picks a
 * card type from the device's operator. onStart fills in the price tip and the order fields, and
 * hides tabs the stored yeepay channel lacks for that price. Submitting checks the inputs, shows a
 * blocking wait dialog and requests makeOrder (token 3). This activity's onSuccess then sends the
 * card recharge (token 5), whose callback saves the order, queues it for polling or reports the
 * outcome to the platform listener. cardType is the shared state behind the tab highlight, the
 * input length limits and the cardtype request parameter.
 */
package com.bridetra.platform.single.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.MakeOrderResponse;
import com.bridetra.platform.single.net.response.OrderStatusResponse;
import com.bridetra.platform.single.callback.PaymentCallback;
import com.bridetra.platform.single.db.ChannelAmountStore;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.server.PayChannelInfo;
import com.bridetra.platform.single.pending.PendingOrderQueue;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.task.OrderPollingTask;
import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;

public class YeePaymentCenterActivity extends DKBaseActivity implements
		TextView.OnEditorActionListener, PaymentCallback, HttpCallback {

	Logger logger = Logger.getLogger(YeePaymentCenterActivity.class.getName());
	GamePropsInfo gameProps;// 道具信息

	/**
	 * Holds the order being built (id, price, status, times, wait dialog). This object is what
	 * gets saved and queued.
	 */
	PayParams orderManager;
	/*
	 * maximum card number and password lengths, indexed by card type - 1
	 */
	static int cardNumLengths[] = { 17, 15, 19 };
	static int cardPwdLengths[] = { 18, 19, 18 };
	String price;
	/**
	 * Stores the view id of the highlighted tab. It stays 0 until pickDefaultCardType or a tap
	 * sets it.
	 */
	int selectedButtonId = 0;
	int cardType = 1;

	EditText cardNumberInput;
	EditText cardPasswordInput;

	TextView tipText;
	Button mobileButton;
	Button unicomButton;
	Button telecomButton;
	Button customerServiceButton;

	ProgressDialog progressDialog;
	/**
	 * Set to the most recently created instance. onPaymentFinish finishes the activity through
	 * this field.
	 */
	static YeePaymentCenterActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		gameProps = (GamePropsInfo) intent.getParcelableExtra("good");
		// finish() does not stop onCreate, so the rest still runs with a null item. onStart
		// repeats the check.
		if (gameProps == null) {
			finish();
		}

		// Any value other than 999 is applied as the requested orientation. A value of 999 leaves
		// the orientation alone.
		if (DKSingleSDKSettings.SCREEN_ORIENT != 999) {
			this.setRequestedOrientation(DKSingleSDKSettings.SCREEN_ORIENT);
		}
		setContentView(ResourceUtil.getLayoutId(
				getApplicationContext(), "dk_payment_channel_rechargecard"));


		ChannelInfoUtil.Operator currentCarrier = ChannelInfoUtil.getOperator(getApplicationContext());
		// An unknown operator falls back to type 1, the same as ChinaMobile.
		switch (currentCarrier) {
		case ChinaMobile:
			cardType = 1;
			break;
		case ChinaUnicom:
			cardType = 2;
			break;
		case ChinaTelcom:
			cardType = 3;
			break;
		default:
			cardType = 1;
			break;
		}

		// Must come after cardType is set, because bindViews calls selectCardTab to highlight the
		// tab and set the length filters.
		bindViews();
		orderManager = new PayParams(getApplicationContext());
		StatService.setSessionTimeOut(100);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		// super.onStart() is still required on this early path, since Android throws if an
		// override skips it.
		if (gameProps == null) {
			finish();
			super.onStart();
			return;
		}
		price = gameProps.getPrice();
		String tip = String.format(
				getString(ResourceUtil.getStringId(
						getApplicationContext(), "dk_payment_hint_yuan")),
				price);
		tipText.setText(tip);
		// A null props id is stored as an empty string rather than null.
		orderManager.setProductId(gameProps.getPropsId() == null ? "" : gameProps
				.getPropsId());
		orderManager.setPrice(gameProps.getPrice() + "");
		orderManager.setChannel("yeepay");
		orderManager.setStatus("0");
		setupChannelButtons();
		super.onStart();
	}

	/**
	 * Looks up the entry keyed by the item's price string; its description is a comma list of
	 * "cm", "cu" and "ct". Each missing code hides its tab. If the current card type was hidden,
	 * the first listed channel becomes the new type. For example, on a mobile device with "cu,ct",
	 * the mobile tab is hidden and cardType becomes 2. No channel record, or no entry for the
	 * price, finishes the activity.
	 */
	private void setupChannelButtons() {
		PayChannelInfo channelList = ChannelAmountStore.getInstance(
				getApplicationContext()).queryYeepayChannel();
		if (channelList != null
				&& channelList.amountMap.containsKey(gameProps.getPrice() + "")) {
			String[] channels = channelList.amountMap
					.get(gameProps.getPrice() + "").getDescription().split(",");
			// 不支持任何一种方式
			if (channels.length < 1) {
				finish();
				return;
			}

			ArrayList<String> raw = new ArrayList<String>();
			for (String channel : channels) {
				raw.add(channel);
			}

			if (!raw.contains("cm")) {
				mobileButton.setVisibility(View.GONE);

				if (cardType == 1) {
					cardType = pickDefaultCardType(raw);
					// selectCardTab highlights the new tab without resetting the others. This
					// works because the old tab has just been hidden.
					selectCardTab();
				}
			}

			if (!raw.contains("cu")) {
				unicomButton.setVisibility(View.GONE);
				if (cardType == 2) {
					cardType = pickDefaultCardType(raw);
					selectCardTab();
				}
			}

			if (!raw.contains("ct")) {
				telecomButton.setVisibility(View.GONE);
				if (cardType == 3) {
					cardType = pickDefaultCardType(raw);
					selectCardTab();
				}
			}
		} else {
			finish();
		}
	}

	/**
	 * Only the first listed channel is looked at. It returns that channel's type and records its
	 * button id. For example, ["cu","ct"] gives 2. An empty list or an unknown first code returns
	 * the current cardType unchanged.
	 */
	private int pickDefaultCardType(ArrayList<String> raw) {
		if (raw.size() > 0) {
			String first = raw.get(0);
			if (first.equals("cm")) {
				selectedButtonId = ResourceUtil.getId(
						getApplicationContext(), "btnCardRechargeYidong");
				return 1;
			} else if (first.equals("cu")) {
				selectedButtonId = ResourceUtil.getId(
						getApplicationContext(), "btnCardRechargeLiantong");
				return 2;
			} else if (first.equals("ct")) {
				selectedButtonId = ResourceUtil.getId(
						getApplicationContext(), "btnCardRechargeDianxin");
				return 3;
			}
		}
		return cardType;
	}

	public void closePaymentCenter(View v) {
		finish();
	}

	/**
	 * Runs from onCreate and again on every onResume. Each run looks the views up again,
	 * re-registers the editor listener and reapplies the current tab.
	 */
	private void bindViews() {
		mobileButton = (Button) findViewById(ResourceUtil
				.getId(getApplicationContext(), "btnCardRechargeYidong"));
		unicomButton = (Button) findViewById(ResourceUtil
				.getId(getApplicationContext(), "btnCardRechargeLiantong"));
		telecomButton = (Button) findViewById(ResourceUtil
				.getId(getApplicationContext(), "btnCardRechargeDianxin"));
		tipText = (TextView) findViewById(ResourceUtil
				.getId(getApplicationContext(), "tvRechargeTip"));
		cardNumberInput = (EditText) findViewById(ResourceUtil.getId(
				getApplicationContext(), "etCardNumber"));
		cardPasswordInput = (EditText) findViewById(ResourceUtil.getId(
				getApplicationContext(), "etCardPassword"));
		cardPasswordInput.setOnEditorActionListener(this);
		selectCardTab();
		Resources res = getResources();
		customerServiceButton = (Button) findViewById(ResourceUtil
				.getId(getApplicationContext(), "footer_msg_cc"));
		StringBuffer msg = new StringBuffer();
		msg.append(res.getString(ResourceUtil.getStringId(
				getApplicationContext(), "dk_payment_dialog_customer_service")));
		// Html.fromHtml turns these tags into a red, bold, underlined phone number after the
		// service text.
		msg.append("<font color=\'red\'>");
		msg.append("<strong>")
				.append("<u>")
				.append(res.getString(ResourceUtil.getStringId(
						getApplicationContext(), "dk_payemnt_dialog_telephone")))
				.append(" ").append("</u>").append("</strong>");
		msg.append("</font>");
		customerServiceButton.setText(Html.fromHtml(msg.toString()));
	}

	/*
	 * 
	 * Reset the sub channel graphic and text color
	 */
	private void resetTabColors() {
		// mobile
		mobileButton.setBackgroundResource(0);
		mobileButton.setTextColor(Color.parseColor("#333333"));
		// unicom
		unicomButton.setBackgroundResource(0);
		unicomButton.setTextColor(Color.parseColor("#333333"));
		// telecom
		telecomButton.setBackgroundResource(0);
		telecomButton.setTextColor(Color.parseColor("#333333"));
	}

	/**
	 * A tap on the already-selected tab does nothing. An id that matches no tab still resets the
	 * colours, and the current cardType is then highlighted again.
	 */
	public void changeCardChargeType(View v) {
		if (selectedButtonId == v.getId()) {
			return;
		}
		selectedButtonId = v.getId();
		resetTabColors();
		// change the sub channel
		if (selectedButtonId == mobileButton.getId()) {
			cardType = 1;
		}
		if (selectedButtonId == unicomButton.getId()) {
			cardType = 2;
		}
		if (selectedButtonId == telecomButton.getId()) {
			cardType = 3;
		}
		selectCardTab();
	}

	/**
	 * Applies the highlight and the length filters for the current cardType only. A value outside
	 * 1 to 3 changes nothing.
	 */
	private void selectCardTab() {
		switch (cardType) {
		case 1:
			mobileButton.setBackgroundResource(ResourceUtil.getDrawableId(
					getApplicationContext(), "tab_selected"));
			mobileButton.setTextColor(Color.parseColor("#ffffff"));
			// Replacing the filter array drops any other filters on the field. The length limit
			// affects later edits and does not shorten existing text.
			cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					cardNumLengths[0]) });
			cardPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					cardPwdLengths[0]) });
			break;
		case 2:
			unicomButton.setBackgroundResource(ResourceUtil.getDrawableId(
					getApplicationContext(), "tab_selected"));
			unicomButton.setTextColor(Color.parseColor("#ffffff"));
			cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					cardNumLengths[1]) });
			cardPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					cardPwdLengths[1]) });
			break;
		case 3:
			telecomButton.setBackgroundResource(ResourceUtil.getDrawableId(
					getApplicationContext(), "tab_selected"));
			telecomButton.setTextColor(Color.parseColor("#ffffff"));
			cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					cardNumLengths[2]) });
			cardPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					cardPwdLengths[2]) });
			break;
		}
	}

	public void yeepay_rechargeAction(View v) {
		// The network is checked before any input check. The editor-action path in onEditorAction
		// skips this check.
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtil.showResToast(this, ResourceUtil.getStringId(
					this, "dk_payment_error_2003"), 1000);
			return;
		}
		submitCardRecharge();
	}

	private void submitCardRecharge() {
		
		//etCardNumber
		if (cardNumberInput.getText().toString().equals("")) {
			Toast.makeText(
					getApplicationContext(),
					getString(ResourceUtil.getStringId(
							getApplicationContext(), "alert_card_num_cannot_null")),
					1000).show();
			return;
		}
		//etCardPassword
		if (cardPasswordInput.getText().toString().equals("")) {
			Toast.makeText(
					getApplicationContext(),
					getString(ResourceUtil.getStringId(
							getApplicationContext(), "alert_card_pwd_cannot_null")),
					1000).show();
			return;
		}

		String num = cardNumberInput.getText().toString();
		String pwd = cardPasswordInput.getText().toString();
		// Character.isDigit also accepts non-ASCII Unicode digits, not only 0 to 9.
		if (containsNonDigit(num) || containsNonDigit(pwd)) {
			ToastUtil.showResToast(
					getApplicationContext(),
					ResourceUtil.getStringId(
							getApplicationContext(), "dk_incorrect_type_of_card_num_or_pwd"),
					1000);
			return;
		}

		// The wait dialog appears before the order fields are reset. It stays up until a failure,
		// a final status or onPaymentDismiss closes it.
		showWaiting();
		orderManager.setCallback(this);
		hideKeyboard();
		// Every submission gets a fresh 15-character id. Status "1" is set locally before the
		// server has seen the order.
		orderManager.setOrderId(RandomHelper.generate(15));
		orderManager.setStatus("1");
		orderManager.startTime = System.currentTimeMillis();
		orderManager.setTimestamp(System.currentTimeMillis() + "");
		orderManager.paymentPending = false;
		// 请求服务器下单
		requestMakeOrder(orderManager.orderId);

	}

	public void makeTelephoneCall(View v) {
	}

	@Override
	protected void onDestroy() {
		dismissWaiting();
		super.onDestroy();
	}

	/**
	 * Returns false for an empty string. The callers reject empty input first.
	 */
	private boolean containsNonDigit(String num) {
		for (int i = 0; i < num.length(); i++) {
			if (!Character.isDigit(num.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The card number and password are read from the inputs at send time, not at submit time. The
	 * password field is cleared on both failure and success.
	 */
	private void sendCardRecharge() {
		// 组织参数
		String params = RequestBuilder.getInstance().build(5, "orderid", orderManager.orderId,
				"cardtype", cardType, "price", gameProps.getPrice(), "cardno", cardNumberInput.getText()
				.toString(), "cardpwd", cardPasswordInput.getText().toString(),
				"productid", gameProps.getPropsId());
		// 发送冲值请求
		HttpClient
		.getInstance()
		.sendRequest("https://api.payments.example/standalone/cardRecharge", 5,
				params, new HttpCallback() {

			@Override
			public void onError(HttpCallback.HttpError error,
					int handlerToken) {

			}

			@Override
			public void onProgress(long total, long progress,
					int handlerToken) {

			}

			@Override
			public void onFailure(int errorCode,
					int extra1, int extra2,
					String returnContent) {
				// A transport failure saves the order with status "2" and shows the timeout toast.
				// The platform payment listener is not told.
				cardPasswordInput.setText("");
				dismissWaiting();
				orderManager.setStatus("2");
				OrderDataStore.getInstance(
						getApplicationContext())
						.saveOrder(orderManager);
				Toast.makeText(
						getApplicationContext(),
						getString(ResourceUtil.getStringId(
								getApplicationContext(),"dk_payment_yeepay_timeout")),
								1000).show();

			}

			@Override
			public void onSuccess(int handlerToken,
					BaseResponse response, int orderHandlerToken) {
				cardPasswordInput.setText("");
				// Token 5 matches the token passed to sendRequest above.
				switch (handlerToken) {
				case 5:
					OrderStatusResponse result = (OrderStatusResponse) response;
					String status = result.getStatus() + "";
					DKOrderInfoData orderInfo = new DKOrderInfoData();
					orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY);
					orderInfo.setDkOrderPrice(orderManager.price);
					orderInfo.setDkOrderProductId(orderManager.productId);
					// With errorCode 0, the order status decides the branch. "1" means pending, so
					// the order is queued and the wait dialog stays open. "3" means success.
					// Anything else is a card failure.
					if (result.getErrorCode() == 0) {
						orderInfo.setDkOrderId(result.getOrderId());
						if (status.equals("1")) {
							PendingOrderQueue.getInstance()
							.add(orderManager);
							// One static polling task is shared by all pending orders. A new
							// thread is started only when its state is INVALID, so an order added
							// while the task runs does not start a second thread.
							if (OrderPollingTask.pollingTask == null) {
								OrderPollingTask.pollingTask = new OrderPollingTask(
										getApplicationContext());
							}
							logger.debug(OrderPollingTask.pollingTask.getState()
									+ "    线程状态");
							if (OrderPollingTask.pollingTask.getState().compareTo(
									OrderPollingTask.State.INVALID) == 0) {
								logger.debug("启动线程");
								new Thread(OrderPollingTask.pollingTask).start();
							}
						} else if (status
								.equals("3")) {
							dismissWaiting();
							orderInfo
							.setDkOrderPrice(result.getAmount() + "");
							orderManager.setStatus(status);
							OrderDataStore.getInstance(
									getApplicationContext())
									.saveOrder(orderManager);
							orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
							DKPlatform.getInstance()
							.getPaymentResultListener()
							.onPaymentSuccess(orderInfo);
							finish();
						} else {
							dismissWaiting();
							orderManager.setStatus(status);
							OrderDataStore.getInstance(
									getApplicationContext())
									.saveOrder(orderManager);
							orderInfo
							.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
							DKPlatform
							.getInstance()
							.getPaymentResultListener()
							.onPaymentFailed(
									orderInfo,
									result.getErrorCode(),
									getString(ResourceUtil
											.getStringId(getApplicationContext(),
													"dk_payment_yeepay_num_pwd_error")));
						}
					} else {
						dismissWaiting();
						orderManager
						.setStatus("2");
						OrderDataStore.getInstance(
								getApplicationContext())
								.saveOrder(orderManager);
						orderInfo
						.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
						// A nonzero errorCode leaves the result's order id unused. The local id is
						// reported instead.
						orderInfo
						.setDkOrderId(orderManager.orderId);
						DKPlatform
						.getInstance()
						.getPaymentResultListener()
						.onPaymentFailed(
								orderInfo,
								result.getErrorCode(),
								"Payment failed");
					}
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * The request body is built from orderManager's fields, so callers assign orderManager.orderId
	 * before calling. The response comes back to this activity's onSuccess with token 3.
	 */
	private void requestMakeOrder(String orderId) {
		String params = RequestBuilder
				.getInstance()
				.buildOrderRequest(orderManager.channel,
						orderManager.orderId, orderManager.price,
						gameProps.getPropsId(), "",
						gameProps.getTitle());
		HttpClient
		.getInstance()
		.sendRequest("https://api.payments.example/standalone/makeOrder", 3, params, this);
	}

	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() can be null when no view has focus. The resulting exception is
			// caught and only printed.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showWaiting() {
		// The dialog is created once, kept on orderManager and shown only when hidden, so repeated
		// submits do not stack dialogs.
		if (orderManager.waitingDialog == null) {
			orderManager.waitingDialog = createWaitingDialog();
		}
		if (orderManager.waitingDialog != null
				&& !orderManager.waitingDialog.isShowing()) {
			orderManager.waitingDialog.show();
		}
	}

	public ProgressDialog createWaitingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage("请稍候.....");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				event.getKeyCode();
				// Back and search are swallowed, so the user cannot leave the wait dialog with
				// keys.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		return dialog;
	}

	public void dismissWaiting() {
		orderManager.resetWaiting();
	}

	@Override
	public void onPaymentFinish() {
		// Finishes the activity held in the static instance field, then forwards the event to
		// DKPayCenterActivity.current if one is set.
		instance.finish();
		if (DKPayCenterActivity.current != null) {
			DKPayCenterActivity.current.onPaymentFinish();
		}

	}

	@Override
	public void onPaymentCancel() {

	}

	@Override
	public void onPaymentDismiss() {
		dismissWaiting();
	}

	@Override
	public void onPaymentProgress(int stage) {

	}

	@Override
	public String getPayExtra() {
		return null;
	}

	@Override
	public String getFailureMessage() {
		return getString(ResourceUtil.getStringId(
				this, "dk_payment_yeepay_num_pwd_error"));
	}

	@Override
	public String getTradeTag() {
		return null;
	}

	@Override
	public void onSuccess(int handlerToken, BaseResponse response, int orderHandlerToken) {
		switch (handlerToken) {
		case 3:
			MakeOrderResponse result = (MakeOrderResponse) response;
			if (result.getErrorCode() == 0) {
				// the order id is already taken, retry with a new one
				if (result.getStatus() == 4) {
					orderManager.orderId = RandomHelper.generate(15);
					requestMakeOrder(orderManager.orderId);
					return;
				}
				orderManager.clearOrderState();
				sendCardRecharge();
			} else {
				// A rejected makeOrder closes the wait dialog and shows the 1001 error toast.
				dismissWaiting();
				Toast.makeText(this,
						getString(ResourceUtil.getStringId(
								this, "dk_payment_error_1001")),
								1000).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(HttpCallback.HttpError error, int handlerToken) {

	}

	@Override
	public void onProgress(long total, long progress, int handlerToken) {

	}

	@Override
	public void onFailure(int errorCode, int extra1, int extra2, String returnContent) {
		// A network failure during makeOrder closes the wait dialog and shows the network-error
		// toast.
		dismissWaiting();
		Toast.makeText(
				this,
				getString(ResourceUtil.getStringId(
						this, "dk_payment_yeepay_net_error")),
						1000).show();

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action on the password field submits the form. Returning true consumes the
		// action.
		submitCardRecharge();

		return true;
	}

	@Override
	protected void onResume() {
		// The views are rebound on every resume, which also reapplies the tab highlight and the
		// length filters.
		bindViews();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
