/*
 * Builds the pay center home screen from a PayPage. fillContent finds the header text views, and
 * fillList inserts the activity-area, balance-pay and channel-pay views into the list container.
 * initEvents, which relies on the views from both, fills the account, balance and goods text and
 * wires the balance options. Choosing a balance option switches whether the balance is used and
 * whether the channel section shows. Options 1 and 2 first pass an asynchronous pay check that
 * then starts balance or other payment. Event codes and resume and pause calls are forwarded to
 * the child views, and back always returns through the PayPage.
 */
package com.baidu.bdgame.sdk.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 充值首页
 */
public class PayHomePage extends PayCenterServiceActivity {

	private PayPage payPage;
	private TextView currentAccountView;
	private TextView kubiBalanceView;
	private TextView goodsNameView;
	private TextView payMoneyView;
	private LinearLayout balancePayLayout;
	private BalancePayView balancePayView;
	private LinearLayout channelPayLayout;
	private ChannelPayView channelPayView;
	private LinearLayout activityLayout;
	private ActivityAreaView activityView;

	private ViewGroup rootView;
	/**
	 * Read only when initChannelPay builds the channel view, so setDisplayMode takes effect only
	 * if it is called before fillList.
	 */
	private int displayMode = PayFlowController.STATE_PAYING;

	public PayHomePage(ControllerStack stack, PayPage payPage) {
		super(stack, payPage);
		this.payPage = payPage;
	}

	@Override
	protected void fillContent(ViewGroup contentView) {

		currentAccountView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_current_account"));
		kubiBalanceView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_kubi_balance"));
		goodsNameView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_goods_namenumber"));
		payMoneyView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_pay_money"));

	}

	@Override
	protected void fillList(ViewGroup content) {
		// A non-null rootView marks that the child views exist; dispatchEventCode ignores events
		// until it is set.
		this.rootView = content;

		// The balance section, built by initServicePhone, must exist before initEvents, because
		// addContent hides it or attaches its option listener.
		initActivityArea(content);
		initServicePhone(content);
		initChannelPay(content);
	}

	private void initServicePhone(ViewGroup contentView) {

		balancePayLayout = (LinearLayout) findViewByResName(contentView, "bdp_paycenter_layout_balance_pay");
		// The balance view gets the PayPage's balance info at construction and the page itself
		// right after.
		balancePayView = new BalancePayView(activity, payPage.getBalanceInfo());
		balancePayView.setPayPage(payPage);
		balancePayLayout.addView(balancePayView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	private void initChannelPay(ViewGroup contentView) {

		channelPayLayout = (LinearLayout) findViewByResName(contentView, "bdp_paycenter_layout_channel_pay");
		channelPayView = new ChannelPayView(activity);
		// The current displayMode is handed to the channel view here, and it is not pushed again
		// when displayMode later changes.
		channelPayView.setData(payPage.getChannelPayInfo(), displayMode);
		channelPayLayout.addView(channelPayView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	}

	private void initActivityArea(ViewGroup contentView) {
		activityLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_content_activity_area"));
		activityView = new ActivityAreaView(activity, payPage.getActivityInfo());
		activityLayout.addView(activityView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void fillFooter(ViewGroup footerView) {
	}

	@Override
	protected void dispatchEventCode(int eventCode) {

		super.dispatchEventCode(eventCode);

		// Events that arrive before fillList would reach null child views, so they stop after the
		// base class has handled them.
		if (rootView == null) {
			return;
		}

		// Code 9999 refreshes the activity area and forwards the code to the balance view. Code
		// 10001 pushes the PayPage's current channel into the channel view.
		if (eventCode == 9999) {
			activityView.refresh();
			balancePayView.dispatchEventCode(eventCode);
		} else if (eventCode == 10001) {
			channelPayView.setChannelId(payPage.getChannelPayInfo().getChannel());
		}

	}

	@Override
	protected void dispatchEventFlag(int eventFlag) {
		super.dispatchEventFlag(eventFlag);
		// Flags also run through the code handler, so a flag equal to 9999 or 10001 triggers the
		// same refreshes.
		dispatchEventCode(eventFlag);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onShow(boolean isLandscape, Bundle data) {
		super.onShow(isLandscape, data);
	}

	/**
	 * 按资源名查找子View
	 */
	private View findViewByResName(View contentView, String resName) {
		return contentView.findViewById(ResourceUtil.getViewId(activity, resName));
	}

	@Override
	protected void initEvents() {
		setupPage();
		bindViews();
		addContent();
	}

	private void setupPage() {

		// 当前账户设置
		String currentAccount = String.format(ResourceUtil.getStringValue(activity, "bdp_paycenter_current_account"), payPage.getUsername());
		// Highlight runs from offset 5 to the end of the formatted text, which assumes the
		// resource string puts the account name after its first five characters.
		PayTipUtil.highlight(currentAccountView, currentAccount, ResourceUtil.getColorValue(activity, "bdp_color_account_name"), 5, currentAccount.length());

		// 百度豆设置
		String beanBalance = payPage.getBeanBalance();
		String beanContent = String.format(ResourceUtil.getStringValue(activity, "bdp_paycenter_baidubean_balance"), beanBalance);
		// Same highlight scheme as the account line, starting at offset 3.
		PayTipUtil.highlight(kubiBalanceView, beanContent, ResourceUtil.getColorValue(activity, "bdp_color_account_balance"), 3, beanContent.length());

	}

	private void bindViews() {

		// Without goods, the goods and money views keep whatever text the layout gives them.
		if (payPage.hasGoods()) { // 商品设置
			goodsNameView.setText(String.format(ResourceUtil.getStringValue(activity, "bdp_paycenter_pay_goods_name"), payPage.getGoodsName()));
			String goodsNumber = String.format(ResourceUtil.getStringValue(activity, "bdp_paycenter_pay_money_number"), payPage.getPayMoney());
			PayTipUtil.highlight(payMoneyView, goodsNumber, ResourceUtil.getColorValue(activity, "bdp_color_ff3300"), 5, goodsNumber.length());
		}

	}

	private void addContent() {

		// With balance payment unavailable, the section is hidden and the method returns early, so
		// no option listener is attached.
		if (!payPage.getBalanceInfo().isAvailable()) {
			// 余额支付不可用时直接隐藏
			balancePayLayout.setVisibility(View.GONE);
			return;
		} else {
			balancePayLayout.setVisibility(View.VISIBLE);
		}

		// 余额支付项
		if (payPage.hasGoods()) { // 存在商品时的余额支付项设置
			balancePayView.setOptionListener(new BalanceOptionView.OptionListener() {
				@Override
				public void onOptionSelected(int optionKey) {
					// Option 0 disables the balance and shows the channel section. Options 1 and 3
					// pay by balance alone and hide the channel section, while 2 and 4 combine
					// balance and channel.
					switch (optionKey) {
					case 0:
						payPage.setBalanceEnabled(false);
						channelPayLayout.setVisibility(View.VISIBLE);
						break;
					case 1:
						payPage.setBalanceEnabled(true);
						channelPayLayout.setVisibility(View.GONE);
						break;
					case 2:
						payPage.setBalanceEnabled(true);
						channelPayLayout.setVisibility(View.VISIBLE);
						break;
					case 3:
						payPage.setBalanceEnabled(true);
						channelPayLayout.setVisibility(View.GONE);
						break;
					case 4:
						payPage.setBalanceEnabled(true);
						channelPayLayout.setVisibility(View.VISIBLE);
						break;
					}
					// Runs after every selection, including unknown keys, so the channel view
					// always reflects the new balance setting.
					channelPayView.refresh();
				}
				
				@Override
				public boolean interceptOption(int optionKey) {
					// For options 1 and 2 the method returns whatever checkPay returns; the actual
					// check result arrives later in onCheckResult. Every other key returns true at
					// once.
					if (optionKey == 1 || optionKey == 2) { // 选项1、2需先校验，返回校验请求的结果
						if (payPage.checkPay(new OnPayCheckListener() {
							
							@Override
							public void onCheckResult(boolean result) {
								if (result) { // 验证成功，继续支付流程
									// Pay type 1 pays by balance and 2 pays by the other route;
									// any other type does nothing after a successful check.
									if (payPage.getBalanceInfo().getChannelInfo().getPayType() == 1) {
										balancePayView.payByBalance();
									} else if (payPage.getBalanceInfo().getChannelInfo().getPayType() == 2) {
										balancePayView.payByOther();
									}
								} else {
									// A failed check offers a retry only while the PayPage still
									// reports a payment in progress.
									if (payPage.isPaying()) {
										balancePayView.showRetry();
									}
								}
								
							}
						})) {
							return true;
						} else {
							return false;
						}
					} else {
						return true;
					}
				}

				@Override
				public boolean isPayBusy() {
					return payPage.isPaying();
				}
			});
		} else if (payPage.isChannelOnly()) {
			// In the channel-only case the page is only handed to the balance view again, with no
			// option listener.
			balancePayView.setPayPage(payPage);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null checks are needed because lifecycle calls can arrive before fillList has created
		// the balance view.
		if (balancePayView != null) {
			balancePayView.onResume();
		}
	}

	@Override
	protected void onDeactivate() {
		super.onDeactivate();
		// The balance view is paused whenever the base class deactivates this screen.
		if (balancePayView != null) {
			balancePayView.onPause();
		}
	}

	@Override
	protected boolean shouldGoHome() {
		return true;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	@Override
	protected int getLandLayoutRes() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_home_land");
	}

	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_home");
	}

	@Override
	public boolean onBackPressed() {

		// shouldGoHome always returns true here, so back always goes through the PayPage and is
		// reported as handled.
		if (shouldGoHome()) {
			payPage.goBack();
			return true;
		}

		return false;
	}
	
}
