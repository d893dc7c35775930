/*
 * Lets the user pick one of their bound credit cards and pay with it, as the child page of
 * CreditPayPageWithCards. The fill methods bind views and show the amount and the presenter's card
 * list, and initEvents wires the buttons back to that presenter. Paying hands the selected card to
 * the presenter; the other-card area clears the choice; the footer buttons open the card manage
 * dialog. The selection index is written to the presenter in onFinishing and read back in
 * onResume, so it survives a rebuild.
 */
package com.baidu.bdgame.sdk.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.widget.CreditCardChooseLayout;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 选择信用卡
 */
public class CreditChoosePage extends PayCenterServiceActivity {
	private CreditPayPageWithCards page;
	private Button supportBankButton;
	private Button payButton;
	private TextView payMoneyView;
	private RelativeLayout otherCardLayout;
	private CreditCardChooseLayout cardChooseLayout;
	/**
	 * The presenter passes 1 for landscape and 0 for portrait, matching the support dialog's style
	 * constants.
	 */
	private int payMode;
	
	public CreditChoosePage(ControllerStack stack, CreditPayPageWithCards page) {
		super(stack, page);
		this.page = page;
		// The content layout is fixed here in the constructor, so the presenter only sets the list
		// layout.
		setContentLayoutRes(ResourceUtil.getLayoutId(activity, "bdp_paycenter_paycontent_credit_choose"));
	}

	public void setPayMode(int value) {
		payMode = value;
	}
	
	@Override
	protected void initEvents() {
		// Every field used here is bound in fillContent or fillList, so those must have run before
		// this method.
		supportBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				// The presenter builds the support dialog only once, so payMode takes effect only
				// on the first tap.
				page.showCreditSupport(payMode);
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The presenter passes the card on and pops this page only if it has an input
				// listener.
				disableClickBriefly(v);
				// 判断是否已选择，若未选择，则返回，不继续支付
				BoundCard selectedCard = cardChooseLayout.getSelectedCard();
				// With no card selected, the click does nothing and no message is shown.
				if (selectedCard == null) {
					return;
				}
				// 校验通过,发起支付
				page.onCardChosen(selectedCard);
			}
		});
		otherCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				// 使用其它卡
				page.onCardCleared();
			}
		});
	}

	protected String getTipAmountText() {
		// Uses the presenter's converted amount from setAmount, not the raw amount shown by the
		// list label.
		return AmountFormatter.format(page.getAmount());
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	protected int getLandLayoutRes() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
	}
	
	protected void showCardManage() {
		// The presenter caches the dialog with the card list it had when first built;
		// onRemoveConfirmed drops that cache so the next tap rebuilds it.
		page.showManageDialog();
	}
	
	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
	}

	@Override
	protected void fillContent(ViewGroup content) {
		supportBankButton = (Button) content.findViewById(ResourceUtil.getViewId(activity, "btn_support_bank"));
	}

	@Override
	protected void fillList(ViewGroup content) {
		payMoneyView = (TextView) content.findViewById(ResourceUtil.getViewId(activity, "txt_pay_money"));
		cardChooseLayout = (CreditCardChooseLayout) content.findViewById(ResourceUtil.getViewId(activity, "cccl_choose"));
		payButton = (Button) content.findViewById(ResourceUtil.getViewId(activity, "btn_pay"));
		otherCardLayout = (RelativeLayout) content.findViewById(ResourceUtil.getViewId(activity, "txt_other_card"));
		
		// The list label formats the raw amount through getAmountText.
		String label = activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_credit_pay_money"), page.getAmountText());
		payMoneyView.setText(label);
		// The chooser receives the presenter's list itself; dispatchEventCode repeats this after
		// cards change.
		cardChooseLayout.setCards(page.getCardList());
	}
	
	@Override
	protected void dispatchEventCode(int code) {
		super.dispatchEventCode(code);
		// Sent by the presenter after cards change, to rebuild the list from the current cards.
		if (code == CreditPayPageWithCards.CARD_SELECT_REQUEST) {
			// 重新显示卡片列表
			cardChooseLayout.setCards(page.getCardList());
		}
	}
	
	@Override
	protected void dispatchEventFlag(int flag) {
		super.dispatchEventFlag(flag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the saved selection index; the index is kept across rebuilds through the
		// presenter.
		cardChooseLayout.setSelection(page.getSelection());
	}
	
	@Override
	protected void onFinishing() {
		super.onFinishing();
		// Saves the selection before the view goes away so onResume can restore it.
		page.setSelection(cardChooseLayout.getSelection());
	}
	
	@Override
	protected void fillFooter(ViewGroup footer) {
		if (isLandscape()) {
			landMoneyTipView = (TextView) footer.findViewById(ResourceUtil.getViewId(activity, "txt_layout_land_out_money_tip"));
			landManageButton = (Button) footer.findViewById(ResourceUtil.getViewId(activity, "btn_layout_land_card_manage"));
			// In landscape the portrait manage button is also bound and made invisible, leaving
			// only the landscape button active.
			manageButton = (Button) footer.findViewById(ResourceUtil.getViewId(activity, "btn_content_card_manage"));
			String label = activity.getString(
					ResourceUtil.getStringId(activity, "bdp_paycenter_pay_big_tips"), getTipAmountText());
			landMoneyTipView.setText(label);
			landMoneyTipView.setVisibility(View.GONE);
			// INVISIBLE keeps the button's space in the layout, unlike GONE on the tip above.
			manageButton.setVisibility(View.INVISIBLE);
			landManageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCardManage();
				}
			});
		} else {
			manageButton = (Button) footer.findViewById(ResourceUtil.getViewId(activity, "btn_content_card_manage"));
			manageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCardManage();
				}
			});
		}
	}
	
	/**
	 * Set only in fillFooter; in portrait both landscape fields stay null.
	 */
	private TextView landMoneyTipView;
	private Button landManageButton;
	private Button manageButton;
}
