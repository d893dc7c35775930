/*
 * Sends a failed payment on to a second pay path, or gives up. Everything runs through static
 * state shared between calls: showChoiceToast, discounted, payOrder and priceText.
 * checkPriceAndPay reads a discount text from ThirdPayDao. startTencentMMPay then builds payOrder
 * from the props in the activity's intent, makes a copy with the discounted price, and hands that
 * copy to the pay view through onUICommand.
 */
package com.bridetra.platform.single.util;

import android.content.Intent;
import android.widget.Toast;

import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.order.PayOrder;

public class PayOrderHelper {
	/**
	 * Read by checkPriceAndPay; setShowChoiceAndPay changes it only for the length of one call.
	 */
	static boolean showChoiceToast = true;
	static boolean discounted;
	static PayOrder payOrder;
	static String priceText;
	public static void handleOrderFailed(DKOrderInfoData orderinfo){
		Intent cpInfo = SdkInitManager.getInstance().getConnector().getActivity().getIntent();
		// The launching intent's need_weinxin_show extra picks the branch. True retries through
		// checkPriceAndPay; false reports result code 3011 with the order, shows a failure toast
		// and finishes the activity.
		if (cpInfo.getBooleanExtra("need_weinxin_show", false)) {
			checkPriceAndPay();
		} else {
			SdkInitManager.getInstance()
					.getConnector()
					.getPayResultHandler()
					.onPayResult(3011,
							orderinfo);
			Toast.makeText(
					SdkInitManager.getInstance().getConnector().getActivity(),
					R.getString(
							SdkInitManager.getInstance().getConnector()
									.getActivity(),
							"dk_payment_order_failed"), Toast.LENGTH_LONG)
					.show();
			SdkInitManager.getInstance().getConnector().getActivity().finish();
		}
	}
	public static void setShowChoiceAndPay(boolean showchoice){
		showChoiceToast = showchoice;
		checkPriceAndPay();
		// Restored to true after the call so later callers of checkPriceAndPay see the toast
		// again.
		showChoiceToast = true;
	}
	public static void checkPriceAndPay() {

		if (showChoiceToast) {
			Toast.makeText(SdkInitManager.getInstance().getConnector().getActivity(),
					R.getString(SdkInitManager.getInstance().getConnector().getActivity(),
							"dk_payment_order_failed_choice_weixin"),
					Toast.LENGTH_SHORT).show();
		}

		ThirdPayDao
				.getInstance(SdkInitManager.getInstance().getConnector().getActivity())
				.getUnsupportedChannels();

		// check discount
		priceText = ThirdPayDao.getInstance(
				SdkInitManager.getInstance().getConnector().getActivity()).getTencentDiscount();

		// Any non-empty discount text other than exactly "1.00" marks the order as discounted.
		if (!"1.00".equals(priceText) && StringUtils.haveContent(priceText)) {
			discounted = true;
		}

		startTencentMMPay();

	}
	private static void startTencentMMPay() {
		Intent intent = SdkInitManager.getInstance().getConnector()
				.getActivity().getIntent();
		GamePropsInfo gamePropsInfo = (GamePropsInfo) intent
				.getParcelableExtra("cp_to_bridetra_data");
		// payOrder must be set here first, because the copy below reads all its fields from it.
		initPayOrder(gamePropsInfo);

		// The channel name comes from preferences, with tencentmm when nothing is stored.
		String payname = PrefsStore
				.getInstance(SdkInitManager.getInstance().getConnector().getActivity())
				.getString("tencentpay_name", "tencentmm");
		payOrder.setPayChannel(payname);

		PayOrder discountOrder = new PayOrder(SdkInitManager.getInstance().getConnector().getActivity());
		discountOrder.setPayChannel(payOrder.payChannel);
		discountOrder.itemName = payOrder.itemName;
		discountOrder.setProductId(payOrder.productId);
		discountOrder.itemName = payOrder.itemName;
		discountOrder.setDescription(payOrder.description);
		discountOrder.extraParams = payOrder.extraParams;
		discountOrder.setPrice(payOrder.price);
		// The undiscounted price is kept as the original price before any discount is applied to
		// the copy.
		discountOrder.setOriginalPrice(payOrder.getPrice());

		if (discounted) {
			discountOrder.setPrice(StringUtils.discoutPrice(
					discountOrder.getPrice(), priceText));

		}
		if (!"1.00".equals(priceText) && StringUtils.haveContent(priceText)) {
			int dotIndex = priceText.indexOf(".");
			// The digits after the first dot go into the extra tag: "0.85" gives dotIndex 1,
			// suffix "85" and extra "DK85DK"; with no dot, indexOf gives -1 and the whole text is
			// used.
			String suffix = priceText.substring(dotIndex + 1);
			discountOrder.extra = "DK" + suffix + "DK";
		}
		SdkInitManager.getInstance().getConnector().getActivity().onUICommand(
				ViewType.VT_PayMainBaseView, EventType.ET_GOTencentMMView,
				discountOrder, 1);
	}

	public static void initPayOrder(GamePropsInfo info) {
		// Replaces the shared payOrder on every call with a new order built from the props' price,
		// title (as both description and item name), props id and user data.
		payOrder = new PayOrder(SdkInitManager.getInstance().getConnector().getActivity());
		payOrder.setPrice(info.getPrice());
		payOrder.setDescription(info.getTitle());
		payOrder.setProductId(info.getPropsId());
		payOrder.itemName = info.getTitle();
		payOrder.extraParams = info.getUserdata();
		payOrder.setStatus("0");
		payOrder.createTime = System.currentTimeMillis();
	}
}
