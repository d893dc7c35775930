/*
 * Shows the cards a user has bound and lets them pick one to unbind, asking for confirmation
 * before handing the chosen card to a ResultCallback2. createView inflates the panel and bindViews
 * wires it, then showLayoutForCards picks either the empty layout or the card list built by
 * buildCardItems. Tapping a row's remove button goes through RemoveClickListener, which records
 * pendingCard, highlights that button and swaps the close button for the confirm row; cancel
 * undoes this and confirm dismisses the dialog and reports the card. The card list must be set
 * with setCardList before the panel is built, and refreshCards rebuilds the rows for a new list.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

public class CreditCardManageDialog extends PayDialogBase {

	private ImageView closeView;
	private LinearLayout cardParent;
	private LinearLayout bindCardParent;
	private LinearLayout unbindParent;
	private Button closeButtonAlt;
	private Button closeButton;
	private Button cancelButton;
	private Button ensureButton;
	private LinearLayout ensureParent;
	private TextView removeTipView;
	/**
	 * Card chosen for removal but not yet confirmed; set by RemoveClickListener, cleared by
	 * resetRemoveButtons, and it must be non-null before confirm reports anything.
	 */
	private BoundCard pendingCard;
	private List<BoundCard> cardList;
	/**
	 * One holder per card row, in the same order as cardList, so highlightItem and
	 * resetRemoveButtons can reach every remove button.
	 */
	private List<CardItemHolder> itemViews;
	
	public CreditCardManageDialog(Context context) {
		super(context);
	}
	@Override
	protected View createView(LayoutInflater inflater) {
		final View panel = inflater.inflate(
				ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_dialog_credit_manage"), null);
		bindViews(panel);
		return panel;
	}

	/**
	 * Receives the confirmed card; while it is null the confirm button does nothing.
	 */
	private ResultCallback2 callback;
	
	public void setCallback(ResultCallback2 callback) {
		this.callback = callback;
	}
	
	/**
	 * Only stores the list; the rows on screen change only when the panel is built or refreshCards
	 * runs.
	 */
	public void setCardList(List<BoundCard> cards) {
		cardList = cards;
	}

	private void bindViews(View panel) {
		closeView = (ImageView) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_dialog_iv_close"));
		bindCardParent = (LinearLayout) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_layout_bind_card_parent"));
		cardParent = (LinearLayout) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_layout_card_parent"));
		closeButton = (Button) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_close"));
		ensureParent = (LinearLayout) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_layout_ensure_parent"));
		removeTipView = (TextView) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_tv_dialog_remove_tips"));
		cancelButton = (Button) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_cancel"));
		ensureButton = (Button) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_ensure"));
		unbindParent = (LinearLayout) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_layout_unbind_parent"));
		closeButtonAlt = (Button) panel.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_close1"));
		// Runs while the panel is built, so cardList must already hold the cards at this point.
		showLayoutForCards();
		closeView.setOnClickListener(this);
	}
	private void showLayoutForCards() {
		// Null and empty lists both show the no-card layout, whose only wired action is the
		// alternate close button.
		if (cardList == null || cardList.size() == 0) {
			bindCardParent.setVisibility(View.GONE);
			unbindParent.setVisibility(View.VISIBLE);
			bindNoCardClose();
		} else {
			bindCardParent.setVisibility(View.VISIBLE);
			unbindParent.setVisibility(View.GONE);
			showCardList();
		}
	}

	/** 根据列表，绘制卡内容 */
	private void showCardList() {
		closeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
		closeButton.setVisibility(View.VISIBLE);
		// Start in the browse state: close button visible and the confirm row hidden until a
		// remove button is tapped.
		ensureParent.setVisibility(View.GONE);
		buildCardItems();
	}
	
	private void bindNoCardClose() {
		closeButtonAlt.setOnClickListener(this);
	}

	private void buildCardItems() {
		// A fresh holder list on each build, so a rebuild never mixes old buttons with new ones.
		itemViews = new ArrayList<CardItemHolder>();
		// Each row fills the parent width (-1 is MATCH_PARENT) with wrap-content height (-2) and a
		// 4dp bottom margin.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
		params.setMargins(0, 0, 0, DeviceInfo.dipToPx(context, 4.0F));
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < cardList.size(); ++i) {
			BoundCard card = cardList.get(i);
			View item = inflater.inflate(
					ResourceUtil.getLayoutId(context, "bdp_paycenter_view_credit_manage_item"), null);
			// The row's view id is its index in cardList.
			item.setId(i);
			TextView bank = (TextView) item.findViewById(
					ResourceUtil.getViewId(context, "bdp_paycenter_tv_bank_name"));
			TextView cardNum = (TextView) item.findViewById(
					ResourceUtil.getViewId(context, "bdp_paycenter_tv_card_num"));
			Button button = (Button) item.findViewById(
					ResourceUtil.getViewId(context, "bdp_paycenter_credit_remove_bind"));
			
			bank.setText(card.getBankName());
			cardNum.setText(String.format(ResourceUtil.getStringValue(context, "bdp_paycenter_credit_cardno"),
					card.getCardNumber()));
			// Each listener captures its own card, so the confirm step reports the card of the
			// tapped row even though all rows share one dialog.
			button.setOnClickListener(new RemoveClickListener(card));
			// keep states of the button
			CardItemHolder holder = new CardItemHolder();
			holder.itemView = item;
			holder.removeButton = button;
			itemViews.add(holder);
			// add viewgroup
			cardParent.addView(item, params);
			// A 4dp empty TextView goes between rows but not after the last one: three cards give
			// three rows and two spacers.
			if (i != cardList.size() - 1) {
				cardParent.addView(new TextView(context), new ViewGroup.LayoutParams(-1, DeviceInfo.dipToPx(context, 4.0F)));
			}
		}
	}

	class RemoveClickListener implements View.OnClickListener {
		private BoundCard card;
		public RemoveClickListener(BoundCard card) {
			this.card = card;
		}
		
		@Override
		public void onClick(View view) {
			// The clicked view is the remove button itself, which highlightItem matches by
			// identity.
			highlightItem(view);
			pendingCard = card;
			// Swap the close button for the confirm row and fill the tip with the chosen card's
			// number.
			closeButton.setVisibility(View.GONE);
			ensureParent.setVisibility(View.VISIBLE);
			removeTipView.setText(String.format(ResourceUtil.getStringValue(context,
					"bdp_paycenter_credit_removebind_ensure"), card.getCardNumber()));
		}
	}
	
	private void highlightItem(View view) {
		// Nothing to highlight before any rows are built.
		if (itemViews == null) {
			return;
		}
		for (int i = 0; i < itemViews.size(); ++i) {
			Button button = itemViews.get(i).removeButton;
			// The tapped button turns dark gray and is disabled so it can't be pressed again;
			// every other button goes back to orange-yellow and enabled, so only one row is marked
			// at a time.
			if (button == view) {
				button.setTextColor(ResourceUtil.getColorValue(context, "bdp_dark_gray"));
				button.setEnabled(false);
			} else {
				button.setTextColor(ResourceUtil.getColorValue(context, "bdp_color_orangeyellow"));
				button.setEnabled(true);
			}
		}
	}
	
	private void resetRemoveButtons() {
		// Clearing pendingCard makes a later confirm tap do nothing until another row is chosen.
		pendingCard = null;
		if (itemViews == null) {
			return;
		}
		for (int i = 0; i < itemViews.size(); ++i) {
			Button button = itemViews.get(i).removeButton;
			button.setTextColor(ResourceUtil.getColorValue(context, "bdp_color_orangeyellow"));
			button.setEnabled(true);
		}
	}

	// 刷新卡片列表
	public void refreshCards(List<BoundCard> cards) {
		setCardList(cards);
		// cardParent is null until the panel has been built, so the view clearing is skipped
		// before then.
		if (cardParent != null) {
			// removeAllViews clears both rows and spacers before showLayoutForCards rebuilds them
			// from the new list.
			cardParent.removeAllViews();
		}
		if (itemViews != null) {
			itemViews.clear();
		}
		showLayoutForCards();
	}
	
	class CardItemHolder {
		View itemView;
		Button removeButton;

		private CardItemHolder() {
		}
	}

	@Override
	public void onClick(final View view) {
		// Every click disables the tapped view for 1000 ms through the base class's handler, so
		// rapid repeat taps are ignored.
		view.setClickable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setClickable(true);
			}
		}, 1000);

		// Three views close the dialog: the list's close button, the no-card close button and the
		// top close icon.
		if (view == closeButton || view == closeButtonAlt || view == closeView) {
			dismiss();//点击dialog的dismiss的关闭按钮和顶部的关闭按钮
		} else if (view == cancelButton) {
			// Cancel returns to the browse state: close button back, confirm row hidden, all
			// remove buttons re-enabled and pendingCard cleared.
			closeButton.setVisibility(View.VISIBLE);
			ensureParent.setVisibility(View.GONE);
			resetRemoveButtons();

		} else if (view == ensureButton) {
			// The dialog is dismissed before the callback runs, and nothing happens unless a card
			// is pending and a callback is set; pendingCard is not cleared here.
			if (callback != null && pendingCard != null) {
				dismiss();
				callback.onResult(pendingCard);
			}
		}
	}
}
