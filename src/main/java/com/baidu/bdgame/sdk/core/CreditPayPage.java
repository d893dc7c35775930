/*
 * Holds the state behind the credit-card entry screen and builds its CreditPayContent for the
 * current orientation. Outside code sets the bound cards, amounts, validator and callbacks; the
 * content reads them back, sends typed card data through submitInputs to the PayDataCallback, and
 * parks its inputs here between showings. The page also owns the card manage dialog and the
 * support dialog, building each on first use and refitting them when the orientation changes.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Bundle;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 信用卡支付页
 */
public class CreditPayPage extends PayCenterPresenter {

	private List<BoundCard> cardList;
	private long rawAmount;
	private long amount;
	private PayDataCallback inputListener;
	private ResultCallback2 callback;
	// 临时保存变量
	private String cardNumber;
	private String phone;
	private String validDate;
	private String cvv;
	/**
	 * Supplies the length limits that validateCard checks; it must be set before validateCard
	 * runs.
	 */
	private SelectionState validator;

	public CreditPayPage(ControllerStack stack) {
		super(stack);
	}

	@Override
	protected ChildController createLandscapeController(ControllerStack stack) {
		CreditPayContent content = new CreditPayContent(stack, this);
		// Pay mode 1 for landscape and 0 for portrait, which matches CreditSupportDialog's style
		// constants.
		content.setPayMode(1);
		content.setLandscape(true);
		content.setListLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
		content.setContentLayoutRes(ResourceUtil.getLayoutId(context,
				"bdp_paycenter_paycontent_card_credit_bind_land"));
		return content;
	}

	@Override
	protected ChildController createPortraitController(ControllerStack stack) {
		CreditPayContent content = new CreditPayContent(stack, this);
		content.setPayMode(0);
		content.setLandscape(false);
		content.setListLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
		content.setContentLayoutRes(ResourceUtil.getLayoutId(context,
				"bdp_paycenter_paycontent_card_credit_bind"));
		return content;
	}

	@Override
	protected void onShow(boolean isNew, Bundle params) {
		super.onShow(isNew, params);
		if (isNew) {
			deliverData();
		}
	}
	
	@Override
	protected void deliverData() {
		completeWith(null);
	}

	/**
	 * Built lazily by showRemoveDialog with the card list and callback that are current at that
	 * moment.
	 */
	private CreditCardManageDialog removeDialog;

	public void onRemoveBindFailed() {
		PayTipUtil.showTip(getAppContext(), "bdp_paycenter_tips_credit_removebind_fail");
		// After the failure tip, show the existing dialog again if there is one, otherwise build a
		// new one.
		if (removeDialog != null) {
			removeDialog.show();
		} else {
			showRemoveDialog();
		}
	}

	public void clearRemoveDialog() {
		// Dropping the dialog makes the next showRemoveDialog build a new one from the current
		// card list.
		removeDialog = null;
	}

	public void setCardList(List<BoundCard> cards) {
		this.cardList = cards;
	}

	public List<BoundCard> getCardList() {
		return cardList;
	}

	public String getAmountText() {
		return AmountFormatter.format(rawAmount);
	}

	/**
	 * Drives getAmountText, the amount shown on the pay label.
	 */
	public void setRawAmount(long rewardRate) {
		this.rawAmount = rewardRate;
	}

	public void setAmount(long amountInCents) {
		// Stored after AmountFormatter.toAmount, so getAmount returns the converted value, not the
		// cents passed in.
		amount = AmountFormatter.toAmount(amountInCents);
	}

	public long getAmount() {
		return amount;
	}
	
	public void submitInputs(String cardNumber, String validDate, String cvv, String phone) {
		if (inputListener != null) {
			inputListener.onPayData(cardNumber, validDate, cvv, phone);
		}
	}
	
	public void setInputListener(PayDataCallback inputListener) {
		this.inputListener = inputListener;
	}
	
	public void setCallback(ResultCallback2 callback) {
		this.callback = callback;
	}

	public ResultCallback2 getCallback() {
		return callback;
	}
	
	/**
	 * 设置选择状态管理类
	 */
	public void setValidator(SelectionState selected) {
		this.validator = selected;
	}
	
	/**
	 * 校验卡信息
	 */
	public boolean validateCard(String cardNumber, String validDate, String cvv) {
		// Each input's length is checked with ErrorCodeChecker.isWithinLimit against the matching
		// validator list: card number with getAmountIds, expiry with getBankIds, CVV with
		// getChannelIds; all three must pass.
		if (ErrorCodeChecker.isWithinLimit(cardNumber.length(), validator.getAmountIds()) &&
				ErrorCodeChecker.isWithinLimit(validDate.length(), validator.getBankIds()) &&
				ErrorCodeChecker.isWithinLimit(cvv.length(), validator.getChannelIds())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 暂存输入用于回溯
	 */
	public void saveInputs(String cardNumber, String phone, String validDate, String cvv) {
		// Kept as plain fields so the content can refill its inputs when it resumes.
		this.cardNumber = cardNumber;
		this.phone = phone;
		this.validDate = validDate;
		this.cvv = cvv;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getPhone() {
		return phone;
	}

	public String getValidDate() {
		return validDate;
	}

	public String getCvv() {
		return cvv;
	}
	
	public void showRemoveDialog() {
		// Card list and callback are bound only when the dialog is first built; later setCardList
		// calls do not reach an existing dialog.
		if (removeDialog == null) {
			removeDialog = new CreditCardManageDialog(getActivity());
			removeDialog.setCardList(getCardList());
			removeDialog.setCallback(getCallback());
		}
		removeDialog.show();
	}

	private CreditSupportDialog creditDialog;
	public void showCreditSupport(int payMode) {
		
		if (creditDialog == null) {
			// The pay mode is fixed when the dialog is first built. After that, fitToScreen reloads
			// the style from the base class.
			creditDialog = new CreditSupportDialog(getActivity(), payMode);
		}
		creditDialog.show();
	}

	@Override
	protected void onOrientationChanged() {
		super.onOrientationChanged();
		// Only dialogs currently on screen are refitted.
		if (creditDialog != null && creditDialog.isShowing()) {
			creditDialog.fitToScreen();
		}
		if (removeDialog != null && removeDialog.isShowing()) {
			removeDialog.fitToScreen();
		}
	}
	
	/**
	 * Defaults to false until setCardBound is called; read by the content's shouldGoHome.
	 */
	private boolean cardBound = false;
	
	public void setCardBound(boolean bound) {
		cardBound = bound;
	}
	
	public boolean isCardBound() {
		return cardBound;
	}
}
