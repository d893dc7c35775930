/*
 * Toggles a payment screen between a collapsed state and an expanded state that reveals up to
 * three extra payment method rows. On each click it reads payView's availableMethods. When there
 * are more than three, it binds the entries at indexes 3 to 5 into the three spare item views and
 * wires each one to onPayMethodSelected. It also swaps which of phoneLayout and phone2Layout is
 * shown, and reruns setupGuardianLink on the one that becomes visible. The expanded flag is
 * flipped on every click.
 */
package com.bridetra.platform.single.pay.main;

import android.view.View;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;

//点击显示收起更多支付的事件
class ExpandToggleListener implements View.OnClickListener {
	final PayMainView payView;
	/**
	 * Starts false in the constructor and is flipped before the size check, so with three or fewer
	 * methods it still alternates even though nothing on screen changes.
	 */
	boolean expanded; //是否展开
	private final View firstItem; //显示更多支付的时候，第1个支付item
	private final View secondItem; //第2个隐藏的item
	private final View thirdItem; //第3个隐藏的item

	ExpandToggleListener(PayMainView payView, View firstItem, View secondItem, View thirdItem) {
		this.payView = payView;
		this.firstItem = firstItem;
		this.secondItem = secondItem;
		this.thirdItem = thirdItem;
		this.expanded = false;
	}

	@Override
	public void onClick(View view) {
		this.expanded = !this.expanded;
		// Indexes 0 to 2 are not touched here; only entries from index 3 onward go into the spare
		// rows.
		if (this.payView.availableMethods.size() > 3) {
			if (this.expanded) {
				this.payView.toggleText.setText("收起   ∧");
				this.payView.phoneLayout.setVisibility(View.VISIBLE);
				this.payView.setupGuardianLink(this.payView.phoneLayout);
				// In orientation 0 the layout is first shown and linked, then hidden again, so it
				// ends up hidden.
				if(DKSingleSDKSettings.SCREEN_ORIENT == 0){
					payView.phoneLayout.setVisibility(View.GONE);
				}
				this.payView.phone2Layout.setVisibility(View.GONE);
				// The list size picks how many rows are filled: size 5 binds firstItem to index 3
				// and secondItem to index 4. Sizes above 6 fall to default, bind nothing, and
				// leave the rows as they were.
				switch (this.payView.availableMethods.size()) {
					case 4:
						this.payView.bindPayItem(firstItem,  (String)this.payView.availableMethods.get(3));
						// The listener reads availableMethods at click time, so it selects
						// whatever entry is at index 3 then.
						this.firstItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								ExpandToggleListener.this.payView.onPayMethodSelected(
										(String) ExpandToggleListener.this.payView.availableMethods.get(3));
							}
						});
						this.firstItem.setVisibility(View.VISIBLE);
						break;
					case 5:
						this.payView.bindPayItem(firstItem,  (String)this.payView.availableMethods.get(3));
						this.firstItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								ExpandToggleListener.this.payView.onPayMethodSelected(
										(String) ExpandToggleListener.this.payView.availableMethods.get(3));
							}
						});
						this.firstItem.setVisibility(View.VISIBLE);
						this.payView.bindPayItem(secondItem,  (String)this.payView.availableMethods.get(4));
						this.secondItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								ExpandToggleListener.this.payView.onPayMethodSelected(
										(String) ExpandToggleListener.this.payView.availableMethods.get(4));
							}
						});
						this.secondItem.setVisibility(View.VISIBLE);
						break;
					case 6:
						this.payView.bindPayItem(firstItem,  (String)this.payView.availableMethods.get(3));
						this.firstItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								ExpandToggleListener.this.payView.onPayMethodSelected(
										(String) ExpandToggleListener.this.payView.availableMethods.get(3));
							}
						});
						this.firstItem.setVisibility(View.VISIBLE);
						this.payView.bindPayItem(secondItem,  (String)this.payView.availableMethods.get(4));
						this.secondItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								ExpandToggleListener.this.payView.onPayMethodSelected(
										(String) ExpandToggleListener.this.payView.availableMethods.get(4));
							}
						});
						this.secondItem.setVisibility(View.VISIBLE);
						this.payView.bindPayItem(thirdItem,  (String)this.payView.availableMethods.get(5));
						this.thirdItem.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {
								ExpandToggleListener.this.payView.onPayMethodSelected(
										(String) ExpandToggleListener.this.payView.availableMethods.get(5));
							}
						});
						this.thirdItem.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			} else {
				// Hides all three rows whatever count was shown, then restores the show-more label
				// and puts phone2Layout back in place of phoneLayout.
				this.firstItem.setVisibility(View.GONE);
				this.secondItem.setVisibility(View.GONE);
				this.thirdItem.setVisibility(View.GONE);
				this.payView.toggleText.setText("显示更多   ∨");
				this.payView.phoneLayout.setVisibility(View.GONE);
				this.payView.phone2Layout.setVisibility(View.VISIBLE);
				this.payView.setupGuardianLink(this.payView.phone2Layout);
				// As in the expanded branch, orientation 0 hides the layout again right after it
				// is shown and linked.
				if(DKSingleSDKSettings.SCREEN_ORIENT == 0){
					payView.phone2Layout.setVisibility(View.GONE);
				}
			}
		}
	}
}
