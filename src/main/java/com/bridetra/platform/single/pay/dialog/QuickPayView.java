/*
 * Shows the quickpay payment screen in one of two modes fixed at construction: SMS mode inflates a
 * tip panel with goods details and a dropdown leading to other pay methods, otherwise it hands the
 * static card list to a QuickpayView. initWithData reads the props and channel data from an
 * Intent, builds a PayOrder with its id assigned at once, and passes the order and hintContainer
 * to QuickpayView with a ViewStack as its host. The head back button and onBackwards take screens
 * from that stack back into hintContainer before leaving the view. Results and errors sent to
 * updateWithData and onError are ignored.
 */
package com.bridetra.platform.single.pay.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.item.CardItem;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.pay.ui.QuickpayView;
import com.bridetra.platform.single.pay.ui.ViewStack;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.IdGenerator;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PopupUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.List;

public class QuickPayView extends PayBaseView {

	private Logger logger = Logger.getLogger(this.getClass().getName());
	private TextView warningView;
	private TextView goodsPriceView;
	private TextView goodsNameView;
	private TextView gameNameView;
	private ViewStub smsTipStub;
	/**
	 * Set only by the constructor; true shows the SMS tip panel, false the card list.
	 */
	private boolean smsMode = false;
	
	View dropdownView;
	PopupWindow dropdownPopup;

	private GamePropsInfo gamePropsInfo;
	/**
	 * Static and shared by every instance; initViews reads it when smsMode is false, so it has to
	 * be set before initWithData.
	 */
	public static List<CardItem> channelList;
	private PayOrder currentOrder;
	private ChannelViewData channelView;
	
	/**
	 * Host given to QuickpayView; the back handlers take its first element and put it back in
	 * hintContainer.
	 */
	private ViewStack subView;
	private RelativeLayout hintContainer;

	public QuickPayView(Context context, boolean isSms) {
		super(context);
		smsMode = isSms;
	}

	@Override
	public void initWithData(Object data) {

		// 标识上次充值方式
		PreferenceStore.getInstance(mContext).putString("share_last_thirdpay", "quickpay");

		// data must be an Intent.
		Intent intent = (Intent)data;
		// The keys "cp_to_bridetra_data" and "channel_view_value" must match the ones the dropdown
		// listener below writes when it hands off to the other pay view.
		gamePropsInfo = intent.getParcelableExtra("cp_to_bridetra_data");
		channelView = (ChannelViewData)intent.getSerializableExtra("channel_view_value");
		createOrder(gamePropsInfo);
		mShowView = (ViewGroup) View.inflate(mContext,ResourceUtil.getLayoutId(mContext, "dk_new_main_payview"),null);
		hintContainer = (RelativeLayout) mShowView.findViewById(ResourceUtil.getViewId(mContext, "hintContainer"));
		// Outside SMS mode the container is emptied before QuickpayView receives it.
		if(!smsMode) {
			hintContainer.removeAllViews();
		}
		initViews();
	}

	private void initViews() {
		initHeadButtons();
		initFootView();
		QuickpayView quicpayView = new QuickpayView(mContext);
		subView = new ViewStack();
		quicpayView.setViewHost(subView);
		quicpayView.setPaymentParams(currentOrder);
		quicpayView.setContainer(hintContainer);
		if (smsMode) {
			initSmsViews();
			quicpayView.initBindCardView();
		} else {
			footTextView.setVisibility(View.GONE);
			quicpayView.setCardList(channelList);
		}
		// While the stack holds screens, each press restores its first one; with an empty stack
		// the container is asked to return to the previous view.
		headBackButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!subView.isEmpty()) {
					hintContainer.removeAllViews();
					hintContainer.addView(subView.removeFirst());
				}else {
					SdkInitManager.getInstance().getConnector().getContainerActivity().onUICommand(mViewType, EventType.ET_BackToLastView,null, getViewId());
				}
		}
		});
	}
	
	@Override
	public boolean onBackwards() {
		// Returns true once it has restored a screen; in SMS mode it always returns false, while
		// the head back button takes from the stack in both modes.
		if(!smsMode && !subView.isEmpty()) {
			hintContainer.removeAllViews();
			hintContainer.addView(subView.removeFirst());
			return true;
		}
		return false;
	}
	
	/*
	 * 初始化短信支付面板
	 */
	private void initSmsViews() {
		
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			this.setThinFlag(true);
		}
		
		smsTipStub = (ViewStub)findViewById(getResId("dkPaySMSTip"));
		// ViewStub.inflate works once; a second call throws IllegalStateException because the stub
		// has already been replaced in its parent.
		smsTipStub.inflate();
	
	
		final Button confirmButton = (Button) findViewById(getResId("dkBtnConfirmPay"));
		goodsNameView = (TextView)findViewById(getResId("dkTxtGoodsName"));
		gameNameView = (TextView)findViewById(getResId("dkTxtGameName"));
		goodsPriceView = (TextView)findViewById(getResId("dkTxtGoodsPrice"));
		warningView = (TextView)findViewById(getResId("dkTxtWarning"));
		if (gamePropsInfo != null) {
			goodsNameView.setText(gamePropsInfo.getTitle());
			gameNameView.setText(DateUtils.getGameName(mContext));
			// The label's own layout text serves as the format pattern, with the price inserted.
			goodsPriceView.setText(String.format(goodsPriceView.getText().toString(),gamePropsInfo.getPrice()));
			warningView.setVisibility(View.GONE);
		}
		
		dropdownView = findViewById(getResId("dk_pay_dropdown"));
		dropdownView.findViewById(getResId("dropdown_iv")).setVisibility(View.GONE); // 隐藏
		((TextView)dropdownView.findViewById(getResId("dropdown_tv"))).setText(PreferenceStore.getInstance(mContext).getString("display"));
		
		// Hands off to the other-pay view with a fresh Intent under the same two keys, copying the
		// channel fields into a new ChannelViewData typed VT_PayMainOtherView.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cp_to_bridetra_data", gamePropsInfo);
				ChannelViewData sendValue = new ChannelViewData();
				sendValue.setMdoData(channelView.getPrimaryInfo());
				sendValue.setYeepayEnabled(channelView.isYeepayEnabled());
				sendValue.setSmsItem(channelView.getChannelData());
				sendValue.setViewType(ViewType.VT_PayMainOtherView);
				intent.putExtra("channel_view_value", sendValue);
				SdkInitManager.getInstance().getConnector().getContainerActivity().showView(ViewType.VT_PayMainOtherView,intent);
			}
		};
		
		dropdownView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup; the confirm button is disabled while it shows and re-enabled
				// in the dismiss listener, so any way of closing the popup restores it.
				if(dropdownPopup != null && dropdownPopup.isShowing()) {
					dropdownPopup.dismiss();
				} else {
					dropdownPopup = PopupUtil.showPopup(mContext, ResourceUtil.getDrawableId(mContext, "other_pay_icon_plus"), "其他支付方式", 
							dropdownView, listener);
					confirmButton.setEnabled(false);
					confirmButton.setClickable(false);
					dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							confirmButton.setEnabled(true);
							confirmButton.setClickable(true);
						}
					});
				}
			}
		});
		
	}

	@Override
	public void updateWithData(EventType eventType, Object data) {

	}

	@Override
	public void onError(EventType eventType, int errorCode) {

	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayQuickpayView;
	}

	@Override
	protected void setListener() {

	}

	/**
	 * Unlike the card view, the order id is assigned here at creation, and it stays the same for
	 * the life of this view.
	 */
	public void createOrder(GamePropsInfo gamePropsInfo) {
		currentOrder = new PayOrder(mContext);
		currentOrder.setOrderId(IdGenerator.generateId(15));
		currentOrder.setPrice(gamePropsInfo.getPrice());
		currentOrder.setDescription(gamePropsInfo.getTitle());
		currentOrder.setProductId(gamePropsInfo.getPropsId());
		currentOrder.itemName = gamePropsInfo.getTitle();
		currentOrder.setPayChannel("quickpay");
		currentOrder.setStatus("0");
		currentOrder.retryTime = System.currentTimeMillis();
		currentOrder.extra = gamePropsInfo.getUserdata();
	}
	
}
