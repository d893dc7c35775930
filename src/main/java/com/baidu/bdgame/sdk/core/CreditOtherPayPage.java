/*
 * Backs an amount-entry payment page: it builds the AmountPayPanel for the current orientation and
 * answers that panel's questions about preset amounts, limits and the exchange ratio.
 * setAmountRange supplies the presets and limits, setRateInfo the ratio, and setCallback the
 * MoneyCallback that receives the chosen amount in cents. Float amounts typed by the user go
 * through AmountFormatter.toCents before any comparison or callback.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Bundle;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

// 其它需要数据输入的支付
public class CreditOtherPayPage extends PayCenterPresenter {
	
	public CreditOtherPayPage(ControllerStack stack) {
		super(stack);
	}

	@Override
	protected ChildController createLandscapeController(ControllerStack stack) {
		AmountPayPanel content = new AmountPayPanel(stack, this);
		// Landscape passes 1 to setSelectedAmount where portrait passes 0; both use the same
		// content layout and differ only in the list layout.
		content.setSelectedAmount(1);
		content.setLandscape(true);
		content.setListLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
		content.setContentLayoutRes(ResourceUtil.getLayoutId(context,
				"bdp_paycenter_paycontent_card_other"));
		return content;
	}

	@Override
	protected ChildController createPortraitController(ControllerStack stack) {
		AmountPayPanel content = new AmountPayPanel(stack, this);
		content.setSelectedAmount(0);
		content.setLandscape(false);
		content.setListLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
		content.setContentLayoutRes(ResourceUtil.getLayoutId(context,
				"bdp_paycenter_paycontent_card_other"));
		return content;
	}

	private int type;
	private String typeName;
	
	public void setType(int channel, String name) {
		type = channel;
		typeName = name;
	}
	
	public int getType() {
		return type;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	/**
	 * Forwards an amount already in cents; it is dropped when no callback is set.
	 */
	public void setCallbackAmount(long amount) {
		if (callback != null) {
			callback.onMoneyCent(amount);
		}
	}
	
	public void setAmountValue(float amount) {
		setCallbackAmount(AmountFormatter.toCents(amount));
	}
	
	@Override
	protected void onShow(boolean isNew, Bundle params) {
		super.onShow(isNew, params);
		// Only the first showing delivers data; returning to the page leaves its state as it was.
		if (isNew) {
			deliverData();
		}
	}
	
	@Override
	protected void deliverData() {
		completeWith(null);
	}

	private OrderInfo2 rateInfo;
	
	public void setRateInfo(OrderInfo2 info) {
		rateInfo = info;
	}
	
	/**
	 * 获取兑换比说明
	 */
	public String getRateText() {
		// rateInfo must be set with setRateInfo first; the format string receives the rate value,
		// then the rate unit.
		String formatRadio = ResourceUtil.getStringValue(getAppContext(), "bdp_paycenter_exchange_ratio");
		return String.format(formatRadio, rateInfo.getRateValue(), rateInfo.getRateUnit());
	}
	
	private String[] rateOptions;
	
	/**
	 * 获取可选的金额
	 */
	public String[] getRateOptions() {
		return rateOptions;
	}
	
	private long maxAmount;
	
	public boolean isAboveMax(float amount) {
		// Compares in cents, so an amount whose cent value equals maxAmount is not above the
		// maximum.
		return AmountFormatter.toCents(amount) > maxAmount;
	}
	
	/**
	 * 获取限制最大金额
	 */
	public String getMaxText() {
		return AmountFormatter.format(maxAmount);
	}
	
	private long minAmount;
	
	public boolean isBelowMin(float amount) {
		return AmountFormatter.toCents(amount) < minAmount;
	}
	/**
	 * 获取限制最小金额
	 */
	public String getMinText() {
		return AmountFormatter.format(minAmount);
	}

	private List<Long> amountList;
			
	public long getAmountAt(int index) {
		// Returns 0 before setAmountRange has run; an index outside the list throws
		// IndexOutOfBoundsException.
		if (amountList == null) {
			return 0;
		}
		return amountList.get(index);
	}
	
	/**
	 * index -1: not found
	 */
	public int indexOfAmount(float amount) {
		if (amountList == null) {
			return -1;
		}
		// Returns the first preset whose value equals the typed amount after toCents: for a list
		// [600, 1000] and an amount whose toCents value is 1000, the result is 1.
		for (int i = 0; i < amountList.size(); ++i) {
			if (AmountFormatter.toCents(amount) == amountList.get(i)) {
				return i;
			}
		}
		return -1;
	}

	public void setAmountRange(List<Long> amounts, long min, long max) {
		// Stores the list as passed and formats every entry into rateOptions; min is stored
		// unchanged, while max goes through AmountFormatter.toAmount first.
		amountList = amounts;
		rateOptions = AmountFormatter.formatAll(amounts);
		minAmount = min;
		maxAmount = AmountFormatter.toAmount(max);
	}
	
	private MoneyCallback callback;
	public void setCallback(MoneyCallback callback) {
		this.callback = callback;
	}

	private CreditSupportDialog supportDialog;
	
	public void showCreditSupport(int payMode) {
		// The dialog is built once with the first payMode; later calls reuse it, and orientation
		// changes restyle it through fitToScreen.
		if (supportDialog == null) {
			supportDialog = new CreditSupportDialog(getActivity(), payMode);
		}
		supportDialog.show();
	}

	@Override
	protected void onOrientationChanged() {
		super.onOrientationChanged();
		if (supportDialog != null && supportDialog.isShowing()) {
			supportDialog.fitToScreen();
		}
	}
}
