/*
 * Runs the prepaid phone-card payment screen: it builds a local yeepay PayOrder from the
 * GamePropsInfo passed in, shows tabs only for the operators the server config allows at that
 * price, and submits card number and password. Submission is two requests sent through the
 * container activity: an ET_UploadYeeCardPay upload of the order, then, once updateWithData gets
 * an ET_UploadEndPay with error code 0, an ET_StartYeeCardPay card request. The ET_EndYeeCardPay
 * result either queues the order for background status polling or marks it failed, saves it
 * through OrderDbManager and reports code 3011 to the pay result handler. currentOrder,
 * selectedOperator and the two inputs are the state these steps share.
 */
package com.bridetra.platform.single.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.network.response.GameCardPayResult;
import com.bridetra.platform.single.network.response.UploadPayResult;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.launch2.PayChannel;
import com.bridetra.platform.single.queue.RingQueue;
import com.bridetra.platform.single.sms.OrderQueryTask;
import com.bridetra.platform.single.pay.model.PayChannelViewValue;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.IdGenerator;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;

public class PrepaidCardView extends PayBaseView implements TextView.OnEditorActionListener {
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private Button mobileButton;
	private Button unicomButton;
	private Button telecomButton;
	private Button rechargeButton;
	private TextView tipView;
	private PayChannelViewValue channelView;
	/**
	 * Id of the highlighted operator tab; 0 matches no tab, so the first onChannelSelected call
	 * does not return early.
	 */
	private int selectedButtonId = 0;
	// cm cu ct
	private int selectedOperator = 1;
	private GamePropsInfo gamePropsInfo;
	private PayOrder currentOrder;
	private EditText cardNumberInput;
	private EditText cardPasswordInput;
	private String pendingValue;
	/**
	 * Maximum input lengths per operator, indexed by selectedOperator - 1; for operator 2 the card
	 * number is capped at 15 and the password at 19 characters.
	 */
	private int[] cardNumberLengths = { 17, 15, 19 };
	private int[] cardPasswordLengths = { 18, 19, 18 };
	
	/**
	 * First visible tab in mobile, unicom, telecom order, set by selectAvailableChannels; stays
	 * null when no tab is left.
	 */
	private Button defaultChannelButton;
	
	public PrepaidCardView(Context context) {
		super(context);
	}

	@Override
	public void initWithData(Object data) {
		
		// 标识上次充值方式
		PreferenceStore.getInstance(mContext).putString("share_last_thirdpay", "yeepay");

		// data must be a GamePropsInfo. createOrder runs before initViews because both read it,
		// and the layout is inflated into mShowView before initViews looks up its widgets.
		gamePropsInfo = (GamePropsInfo)data;
		createOrder(gamePropsInfo);
		mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil.getLayoutId(mContext, "dk_payment_channel_rechargecard"), null);
		initViews();
		setListener();
		// Selects the default tab through the normal click path; a null button matches no branch
		// and does nothing.
		onClick(defaultChannelButton);
	}
	
	private void initViews() {
		initHeadButtons();
		initFootView();
		
		mobileButton = (Button) findViewById(ResourceUtil.getViewId(mContext, "btnCardRechargeYidong"));
		unicomButton = (Button) findViewById(ResourceUtil.getViewId(mContext, "btnCardRechargeLiantong"));
		telecomButton = (Button) findViewById(ResourceUtil.getViewId(mContext, "btnCardRechargeDianxin"));
		rechargeButton = (Button) findViewById(ResourceUtil.getViewId(mContext, "btnRecharge"));
		tipView = (TextView) findViewById(ResourceUtil.getViewId(mContext, "tvRechargeTip"));
		cardNumberInput = (EditText) findViewById(ResourceUtil.getViewId(mContext, "etCardNumber"));
		cardPasswordInput = (EditText) findViewById(ResourceUtil.getViewId(mContext, "etCardPassword"));		
		tipView.setText(String.format(mContext.getString(ResourceUtil.getStringId(mContext, "dk_payment_hint_yuan")), gamePropsInfo.getPrice()));
		cardPasswordInput.setOnEditorActionListener(this);
		// The device's operator picks the starting tab, with 1 as fallback;
		// selectAvailableChannels and the default click in initWithData can still replace it.
		DeviceInfo.Operator operator = DeviceInfo.getOperator(mContext);
        switch (operator) {
			case ChinaMobile:
				selectedOperator = 1;
				break;
			case ChinaUnicom:
				selectedOperator = 2;
				break;
			case ChinaTelcom:
				selectedOperator = 3;
				break;
			default:
				selectedOperator = 1;
				break;
		}
        selectAvailableChannels();
	}
	@Override
	public void updateWithData(EventType eventType, Object data) {
		// Result of the order upload. Status 4 regenerates the order id and uploads again,
		// repeating as long as the server answers 4; any other status registers the order and
		// starts the card request, while a non-zero error code ends the flow with the loading
		// hidden.
		if (eventType == EventType.ET_UploadEndPay) {
			UploadPayResult uploadPayResult = (UploadPayResult)data;
			ToastUtil.showToast(mContext, "tag:" + uploadPayResult.getTag() + "\nerrorcode:" + uploadPayResult.getErrorCode()
					+ "\nerrormessage:" + uploadPayResult.getErrorMessage() + "\norderstatus:" + uploadPayResult.getOrderStatus());
			if (uploadPayResult.getErrorCode() == 0) {
				if (uploadPayResult.getOrderStatus() == 4) {
					currentOrder.orderId = IdGenerator.generateId(15);
					uploadCardPay(currentOrder.orderId);
				}else {				
					currentOrder.registerOrder();
					startCardPay();
				}
			}else {
				SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
				ToastUtil.showToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "dk_payment_error_1001")), 1000);
			}
		}else if (eventType == EventType.ET_EndYeeCardPay) {
			// Result of the card request; the password field is cleared on every result.
			cardPasswordInput.setText("");
			GameCardPayResult cardPayResult = (GameCardPayResult)data;
			ToastUtil.showToast(mContext, "tag:" + cardPayResult.getTag() + "\nerrorcode:" + cardPayResult.getErrorCode() + "\nerrormessage:" + cardPayResult.getErrorMessage() 
					+ "\norderstatus:" + cardPayResult.getOrderStatus() + "\norderprice" + cardPayResult.getOrderPrice());
			String status = cardPayResult.getOrderStatus() + "";
			DKOrderInfoData orderData = new DKOrderInfoData();
			orderData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY);
			orderData.setDkOrderPrice(currentOrder.getPrice());
			orderData.setDkOrderProductId(currentOrder.productId);
			orderData.setPayChannelString(currentOrder.payChannel);
			if (cardPayResult.getErrorCode() == 0) {
				orderData.setDkOrderId(cardPayResult.getOrderId());
	        	// Status 1 or 3 leaves the loading shown and hands the order to RingQueue. One
	        	// OrderQueryTask is kept in the static SdkConstants.payListener, created on first
	        	// use, and a thread is started for it only while its state is INVALID, so a task
	        	// in any other state is not started again.
	        	if(status.equals("1") || status.equals("3")) {
	        		//等待结果
	        		RingQueue.getInstance().offer(currentOrder);
	        		if (null == SdkConstants.payListener) {
	        			SdkConstants.payListener = new OrderQueryTask(mContext);
	        		}
	        		if (SdkConstants.payListener.getState().compareTo(OrderQueryTask.QueryState.INVALID) == 0) {
	                	new Thread(SdkConstants.payListener).start();
	        		}
	        	}else {
	        		// Any other status is final: the order is saved with the server's status and a
	        		// 3011 result with FAIL status goes to the pay result handler.
	        		SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
	        		currentOrder.setStatus(status);
	        		OrderDbManager.getInstance(mContext).updateOrder(currentOrder);
	        		orderData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
	        		ParamEncoder.getInstance().encode(3011, orderData);
	        		SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderData);
	        	}
			}else {
				// A non-zero error code saves the order with status 2 and reports 3011 using the
				// local order id instead of one from the result.
				SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
				currentOrder.setStatus("2");
				OrderDbManager.getInstance(mContext).updateOrder(currentOrder);
				orderData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
				orderData.setDkOrderId(currentOrder.orderId);				
				SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderData);
			}
		}
	}

	@Override
	public void onError(EventType eventType, int errorCode) {
		// A card request failure clears the password, hides the loading, saves the order with
		// status 2 and shows the timeout message; an upload failure only hides the loading and
		// shows the network error, leaving the order unsaved.
		if (EventType.ET_EndYeeCardPay == eventType) {
			cardPasswordInput.setText("");
			SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();			
			currentOrder.setStatus("2");
			OrderDbManager.getInstance(mContext).updateOrder(currentOrder);			
			ToastUtil.showToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "dk_payment_yeepay_timeout")), 1000);
		}else if (EventType.ET_UploadYeeCardPay == eventType) {
			SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
			ToastUtil.showToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "dk_payment_yeepay_net_error")), 1000);
		}
	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayMainPrepaidCardView;
	}

	@Override
	protected void setListener() {
		// Listeners attach only when setViewType has set mViewType to this view's type; otherwise
		// none of the four buttons responds.
		if (mViewType == ViewType.VT_PayMainPrepaidCardView) {			
			mobileButton.setOnClickListener(this);
			unicomButton.setOnClickListener(this);
			telecomButton.setOnClickListener(this);
			rechargeButton.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mobileButton) {
			onChannelSelected(mobileButton);
		}else if (v == unicomButton) {
			onChannelSelected(unicomButton);
		}else if (v == telecomButton) {
			onChannelSelected(telecomButton);
		}else if (v == rechargeButton) {
			if (!NetworkUtils.isNetworkAvailable()) {
				ToastUtil.showResToast(mContext, ResourceUtil.getStringId(mContext, "dk_payment_error_2003"), 1000);
			} else {
				submitCardPayment();
			}
		}
	}

	public void createOrder(GamePropsInfo gamePropsInfo) {
		currentOrder = new PayOrder(mContext);
		currentOrder.setPrice(gamePropsInfo.getPrice());
		currentOrder.setDescription(gamePropsInfo.getTitle());
		currentOrder.setProductId(gamePropsInfo.getPropsId());
		currentOrder.itemName = gamePropsInfo.getTitle();
		currentOrder.setPayChannel("yeepay");
		currentOrder.setStatus("0");
		currentOrder.retryTime = System.currentTimeMillis();
		currentOrder.extra = gamePropsInfo.getUserdata();
	}
	// 检查当前金额可用的充值卡渠道，没有可用渠道时关闭界面
	private void selectAvailableChannels() {
		PayChannel configInfo = ThirdPayDao.getInstance(mContext).getYeepayInfo();
		// amountMap is keyed by price; a missing config or a price with no entry finishes the
		// container activity, since no card channel is offered for that amount.
		if (configInfo == null || (!configInfo.amountMap.containsKey(gamePropsInfo.getPrice()))) {
	    	SdkInitManager.getInstance().getConnector().getContainerActivity().finish();	    	
		} else {
	    	// The entry's code is a comma-separated list of operator codes. Example: code "cu,ct"
	    	// on a mobile device hides the mobile tab, pickDefaultChannel returns 2 for "cu" and
	    	// highlights unicom, and unicom becomes defaultChannelButton, so the later default
	    	// click returns early in onChannelSelected because the id already matches.
	    	String[] channels = configInfo.amountMap.get(gamePropsInfo.getPrice()).getCode().split(",");
	    	if (channels.length < 1) {
	        	SdkInitManager.getInstance().getConnector().getContainerActivity().finish();
	    	}else {
	    		ArrayList<String> sendList = new ArrayList<String>();
	            for (String channel : channels) {
        			 sendList.add(channel);
				}
	            if (!sendList.contains("cm")) {
					mobileButton.setVisibility(View.GONE); //移动的隐藏
					if (selectedOperator == 1) { //刚进入的时候为移动的 因为移动的被干掉了
						selectedOperator = pickDefaultChannel(sendList);
						applyChannelStyle();
					}
				} else {
					if(defaultChannelButton == null) {
						defaultChannelButton = mobileButton;
					}
				}
				if (!sendList.contains("cu")) {
					unicomButton.setVisibility(View.GONE);
					if (selectedOperator == 2) {
						selectedOperator = pickDefaultChannel(sendList);
						applyChannelStyle();
					}
				} else {
					if(defaultChannelButton == null) {
						defaultChannelButton = unicomButton;
					}
				}
				if (!sendList.contains("ct")) {
					telecomButton.setVisibility(View.GONE);
					if (selectedOperator == 3) {
						selectedOperator = pickDefaultChannel(sendList);
						applyChannelStyle();
					}
				} else {
					if(defaultChannelButton == null) {
						defaultChannelButton = telecomButton;
					}
				}
				return;
			}
		}
	}
	
	/**
	 * Takes the operator from the first entry of the server list, not from tab order, and records
	 * its tab id in selectedButtonId; an empty list or an unknown first code keeps the current
	 * operator and tab id.
	 */
	private int pickDefaultChannel(ArrayList<String> sendList) {
		if (sendList.size() > 0) {
			String payWay = sendList.get(0);
			if (payWay.equals("cm")) {
				selectedButtonId = ResourceUtil.getViewId(mContext, "btnCardRechargeYidong");
				return 1;
			} else if (payWay.equals("cu")) {
				selectedButtonId = ResourceUtil.getViewId(mContext, "btnCardRechargeLiantong");
				return 2;
			} else if (payWay.equals("ct")) {
				selectedButtonId = ResourceUtil.getViewId(mContext, "btnCardRechargeDianxin");
				return 3;
			}
		}
		return selectedOperator;
	}

	
	public void onChannelSelected(View view) {
		if (selectedButtonId == view.getId()) {
			return;
		}
		selectedButtonId = view.getId();
		// All tabs are cleared first because applyChannelStyle only highlights the chosen tab and
		// never unstyles the others.
		resetTabStyles();
		if (selectedButtonId == mobileButton.getId()) {
			selectedOperator = 1;
		}
		if (selectedButtonId == unicomButton.getId()) {
			selectedOperator = 2;
		}
		if (selectedButtonId == telecomButton.getId()) {
			selectedOperator = 3;
		}
		applyChannelStyle();
	}
	
	private void resetTabStyles() {
		// A background resource id of 0 removes the background drawable.
		mobileButton.setBackgroundResource(0);
		mobileButton.setTextColor(Color.parseColor("#333333"));
		unicomButton.setBackgroundResource(0);
		unicomButton.setTextColor(Color.parseColor("#333333"));
		telecomButton.setBackgroundResource(0);
		telecomButton.setTextColor(Color.parseColor("#333333"));
	}
	
	private void applyChannelStyle() {
		switch (selectedOperator) {
		case 1:
			mobileButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "tab_selected"));
			mobileButton.setTextColor(Color.parseColor("#ffffff"));
			// setFilters replaces the input's previous filters, so switching operators swaps the
			// length limit instead of stacking a second one.
			cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardNumberLengths[0]) });
			cardPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardPasswordLengths[0]) });
			break;
		case 2:
			unicomButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "tab_selected"));
			unicomButton.setTextColor(Color.parseColor("#ffffff"));
			cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardNumberLengths[1]) });
			cardPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardPasswordLengths[1]) });
			break;
		case 3:
			telecomButton.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "tab_selected"));
			telecomButton.setTextColor(Color.parseColor("#ffffff"));
			cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardNumberLengths[2]) });
			cardPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(cardPasswordLengths[2]) });
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtil.showResToast(mContext, ResourceUtil.getStringId(mContext, "dk_payment_error_2003"), 1000);
			return true;
		}
		return false;
	}
	
    private void submitCardPayment() {
    	
		// Only emptiness is checked here; lengths are capped by the input filters set in
		// applyChannelStyle.
		if (cardNumberInput.getText().toString().equals("")) {
			ToastUtil.showToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "alert_card_num_cannot_null")), 1000);
			return;
		}
		
        if (cardPasswordInput.getText().toString().equals("")) {
        	ToastUtil.showToast(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "alert_card_pwd_cannot_null")), 1000);
			return;
		}

        String cardNumber =cardNumberInput.getText().toString();
        String cardPassword = cardPasswordInput.getText().toString();
        SdkInitManager.getInstance().getConnector().getContainerActivity().showLoading("充值时间较长请耐心等候...");
        hideKeyboard();
        // 充值卡启动本地订单
        currentOrder.setOrderId(IdGenerator.generateId(15));
        currentOrder.setStatus("1");
        currentOrder.retryTime = System.currentTimeMillis();
        currentOrder.setCreateTime(System.currentTimeMillis());
        currentOrder.waitingResult = false;
        uploadCardPay(currentOrder.orderId);
    }

    /**
     * Returns true at the first character that is not a digit; an empty string returns false.
     */
    private boolean hasNonDigit(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i)))
                return true;
        }
        return false;
    }
    
    private void hideKeyboard() {
    	try {
    		// getCurrentFocus can return null when no view has focus; the resulting exception is
    		// caught, so the keyboard just stays open.
    		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    		manager.hideSoftInputFromWindow(SdkInitManager.getInstance().getConnector().getContainerActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private void uploadCardPay(String tag) {
		// The request takes its channel and id from currentOrder, so the id must be set before the
		// call; onError handles the ET_UploadYeeCardPay event type sent here.
		String data = ParamEncoder.getInstance().buildMakeOrderParams(currentOrder.getPayChannel(), currentOrder.getOrderId(), currentOrder.getPrice(), gamePropsInfo.getPropsId(), "", gamePropsInfo.getTitle(), currentOrder.extra);
		SdkInitManager.getInstance().getConnector().getContainerActivity().onUICommand(mViewType, EventType.ET_UploadYeeCardPay, data, getViewId());
	}
    
    private void startCardPay() {
    	// Card number and password are read from the inputs at send time, and selectedOperator
    	// fills two of the parameters.
    	String data = ParamEncoder.getInstance().buildGameCardPayParams(currentOrder.getOrderId(), selectedOperator, 1, gamePropsInfo.getPrice(), cardNumberInput.getText().toString(), cardPasswordInput.getText().toString(), selectedOperator, gamePropsInfo.getPropsId());
    	SdkInitManager.getInstance().getConnector().getContainerActivity().onUICommand(mViewType, EventType.ET_StartYeeCardPay, data, getViewId());
    }
}
