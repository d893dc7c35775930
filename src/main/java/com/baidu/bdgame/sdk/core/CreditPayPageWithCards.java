/*
 * Backs the screen for choosing among already bound credit cards, building a CreditChoosePage for
 * each orientation. A chosen card goes to the ResultCancelCallback through onCardChosen, while
 * onCardCleared cancels the choice; both then pop this controller. When the page is shown again or
 * a removal is confirmed, it checks the card list: with cards left it dispatches
 * CARD_SELECT_REQUEST, and with none it calls the CardListener's onCardCancelled. The manage
 * dialog is built lazily from the page's card list and callback.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Bundle;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 选择信用卡支付页
 */
public class CreditPayPageWithCards extends PayCenterPresenter {

	private List<BoundCard> cardList;
	private long rawAmount;
	private long amount;
	/**
	 * Index of the selected card, starting at 0.
	 */
	private int selection = 0;
	private ResultCancelCallback inputListener;
	/**
	 * Event code dispatched whenever the card list should be offered for selection again.
	 */
	public static final int CARD_SELECT_REQUEST = 888;
	public static final int CARD_CHANGED_REQUEST = 889;
	private ResultCallback2 callback;
	private CardListener listener;

	public CreditPayPageWithCards(ControllerStack stack) {
		super(stack);
	}

	@Override
	protected ChildController createLandscapeController(ControllerStack stack) {
		CreditChoosePage content = new CreditChoosePage(stack, this);
		content.setPayMode(1);
		content.setLandscape(true);
		content.setListLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit_land"));
		return content;
	}

	@Override
	protected ChildController createPortraitController(ControllerStack stack) {
		CreditChoosePage content = new CreditChoosePage(stack, this);
		content.setPayMode(0);
		content.setLandscape(false);
		content.setListLayoutRes(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_credit"));
		return content;
	}

	@Override
	protected void onShow(boolean isNew, Bundle params) {
		super.onShow(isNew, params);
		if (isNew) {
			deliverData();
		} else {
			// Returning to the page re-checks the list: with no cards left the listener gets
			// onCardCancelled; otherwise an existing manage dialog gets the current list and the
			// selection event goes out.
			if (cardList == null || cardList.size() == 0) {
				if (listener != null) {
					listener.onCardCancelled();
				}
			} else {
				if (removeDialog != null) {
					removeDialog.refreshCards(getCardList());
				}
				dispatchEventCode(CARD_SELECT_REQUEST);
			}
		}
	}
	
	@Override
	protected void deliverData() {
		completeWith(null);
	}

	public void setSelection(int index) {
		selection = index;
	}
	
	public int getSelection() {
		return selection;
	}
	
	private CreditCardManageDialog removeDialog;

	public void onRemoveBindFailed() {
		PayTipUtil.showTip(getAppContext(), "bdp_paycenter_tips_credit_removebind_fail");
		if (removeDialog != null) {
			removeDialog.show();
		} else {
			showManageDialog();
		}
	}
	
	public void onRemoveConfirmed() {
		if (cardList != null && cardList.size() != 0) {
			// Dropping the dialog here makes the next showManageDialog build it from the updated
			// list.
			removeDialog = null;
			dispatchEventCode(CARD_SELECT_REQUEST);
			return;
		}
		// 当前没有卡了
		if (listener != null) {
			// When no cards remain, onCardCancelled is called, as in onShow.
			listener.onCardCancelled();
		}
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

	public void setRawAmount(long rewardRate) {
		this.rawAmount = rewardRate;
	}
	
	public void setAmount(long amountInCents) {
		amount = AmountFormatter.toAmount(amountInCents);
	}

	public long getAmount() {
		return amount;
	}

	public void onCardChosen(BoundCard card) {
		// Without an input listener the card is not reported and the page is not popped.
		if (inputListener != null) {
			inputListener.onResult(card);
			popController(null);
		}
	}
	
	public void onCardCleared() {
		if (inputListener != null) {
			// 清空选择,使用新增卡支付
			inputListener.onCancel();
			popController(null);
		}
	}
	
	public void setInputListener(ResultCancelCallback inputListener) {
		this.inputListener = inputListener;
	}
	
	public void setCallback(ResultCallback2 callback) {
		this.callback = callback;
	}
	
	public ResultCallback2 getCallback() {
		return callback;
	}
	
	public void setListener(CardListener listener) {
		this.listener = listener;
	}

	public interface CardListener {
		void onCardCancelled();
		void onCardSelected();
	}
	
	private CreditSupportDialog supportDialog;
	
	public void showCreditSupport(int payMode) {
		if (supportDialog == null) {
			supportDialog = new CreditSupportDialog(getActivity(), payMode);
		}
		supportDialog.show();
	}
	
	public void showManageDialog() {
		// Card list and callback are bound only on the first build; onShow pushes later lists into
		// it through refreshCards.
		if (removeDialog == null) {
			removeDialog = new CreditCardManageDialog(getActivity());
			removeDialog.setCardList(getCardList());
			removeDialog.setCallback(getCallback());
		}
		removeDialog.show();
	}
	
	@Override
	protected void onOrientationChanged() {
		super.onOrientationChanged();
		if (supportDialog != null && supportDialog.isShowing()) {
			supportDialog.fitToScreen();
		}
		// Both dialogs are refitted only while they are showing.
		if (removeDialog != null && removeDialog.isShowing()) {
			removeDialog.fitToScreen();
		}
	}
}
