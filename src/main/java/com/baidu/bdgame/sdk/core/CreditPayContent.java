/*
 * Drives the credit-card entry screen of a CreditPayPage: it binds the card number, phone, expiry
 * and CVV fields, checks them and hands them to the page for submission. The page also keeps the
 * typed values: onFinishing saves them and onResume puts them back, so input survives this
 * controller being finished and shown again. Footer and support-bank buttons open the page's
 * manage and support dialogs.
 */
package com.baidu.bdgame.sdk.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 信用卡支付
 */
public class CreditPayContent extends PayCenterServiceActivity {

	private CreditPayPage page;
	private Button supportBankButton;
	private Button payButton;
	private TextView payMoneyView;
	private EditText cardNumberInput;
	private EditText phoneInput;
	private EditText validDateInput;
	private EditText cvvInput;
	/**
	 * 0 for portrait and 1 for landscape, as set by CreditPayPage; passed on as the support
	 * dialog's style.
	 */
	private int payMode;

	public CreditPayContent(ControllerStack stack, CreditPayPage page) {
		super(stack, page);
		this.page = page;
	}
	
	@Override
	protected void fillContent(ViewGroup content) {
		supportBankButton = (Button) content.findViewById(ResourceUtil.getViewId(activity, "btn_support_bank"));
	}
	
	@Override
	protected void fillList(ViewGroup content) {
		payMoneyView = (TextView) content.findViewById(ResourceUtil.getViewId(activity, "txt_pay_money"));
		cardNumberInput = (EditText) content.findViewById(ResourceUtil.getViewId(activity, "edt_credit_number"));
		phoneInput = (EditText) content.findViewById(ResourceUtil.getViewId(activity, "edt_credit_phone"));
		validDateInput = (EditText) content.findViewById(ResourceUtil.getViewId(activity, "edt_credit_valid"));
		cvvInput = (EditText) content.findViewById(ResourceUtil.getViewId(activity, "edt_credit_code"));
		payButton = (Button) content.findViewById(ResourceUtil.getViewId(activity, "btn_pay"));
		
		// The label shows the page's amount text, which is formatted from its raw amount.
		String label = activity.getString(ResourceUtil
				.getStringId(activity, "bdp_paycenter_credit_pay_money"), page.getAmountText());
		payMoneyView.setText(label);
	}

	public void setPayMode(int mode) {
		payMode = mode;
	}

	@Override
	protected void initData() {
	}
	
	protected String getTipAmountText() {
		// Formats page.getAmount, the value stored after AmountFormatter.toAmount, not the raw
		// amount used by the pay label.
		return AmountFormatter.format(page.getAmount());
	}
	
	protected void showCardManage() {
		page.showRemoveDialog();
	}
	
	@Override
	protected boolean shouldGoHome() {
		// A bound card makes this screen report that it should go home; the flag comes from
		// CreditPayPage.setCardBound.
		return page.isCardBound();
	}
	
	/**
	 * Checks run in order and stop at the first failure, showing one toast: an empty phone is
	 * reported first, then any card number, expiry or CVV length the page rejects.
	 */
	private boolean validateInputs(String cardNumber, String phone, String validDate, String cvv) {
		if (phone.length() == 0) {
			Toast.makeText(activity, ResourceUtil.getStringId(activity,
					"bdp_paycenter_tip_credit_card_notnull_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!page.validateCard(cardNumber, validDate, cvv)) {
			Toast.makeText(activity, ResourceUtil.getStringId(activity,
					"bdp_paycenter_tip_credit_card_codeordate_error"), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	protected void initEvents() {
		supportBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// disableClickBriefly guards both buttons against repeated taps.
				disableClickBriefly(v);
				page.showCreditSupport(payMode);
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				// Values are trimmed before the checks, so input made only of spaces counts as
				// empty.
				final String cardNumber = cardNumberInput.getText().toString().trim();
				final String phone = phoneInput.getText().toString().trim();
				final String validDate = validDateInput.getText().toString().trim();
				final String cvv = cvvInput.getText().toString().trim();
				// 校验数据
				if (validateInputs(cardNumber, phone, validDate, cvv)) {
					// submitInputs takes expiry and CVV before phone, unlike validateInputs; keep
					// that argument order when changing either call.
					page.submitInputs(cardNumber, validDate, cvv, phone);
				}
			}
		});
	}

	@Override
	protected int getLandLayoutRes() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
	}
	
	@Override
	protected int getLayoutRes() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fields are bound only once the view is built; before that there is nothing to restore
		// into.
		if (!isInitialized()) {
			return;
		}
		// Restores the values saved by onFinishing; before the first save each getter returns
		// null.
		cardNumberInput.setText(page.getCardNumber());
		phoneInput.setText(page.getPhone());
		validDateInput.setText(page.getValidDate());
		cvvInput.setText(page.getCvv());
	}

	@Override
	protected void onFinishing() {
		super.onFinishing();
		// cardNumberInput is null when fillList never ran; all four fields are bound together
		// there, so one check covers them.
		if (cardNumberInput == null) {
			return;
		}
		// Saved untrimmed, so onResume puts back exactly what was typed.
		final String cardNumber = cardNumberInput.getText().toString();
		final String phone = phoneInput.getText().toString();
		final String validDate = validDateInput.getText().toString();
		final String cvv = cvvInput.getText().toString();
		page.saveInputs(cardNumber, phone, validDate, cvv);
	}
	
	private TextView landMoneyTipView;
	private Button landManageButton;
	private Button manageButton;
	
	@Override
	protected void fillFooter(ViewGroup footer) {
		// Landscape and portrait footers hold different views, but both manage buttons open the
		// same card manage dialog.
		if (isLandscape()) {
			landMoneyTipView = (TextView) footer.findViewById(ResourceUtil.getViewId(activity, "txt_layout_land_out_money_tip"));
			landManageButton = (Button) footer.findViewById(ResourceUtil.getViewId(activity, "btn_layout_land_card_manage"));
			String label = activity.getString(
					ResourceUtil.getStringId(activity, "bdp_paycenter_pay_big_tips"), getTipAmountText());
			landMoneyTipView.setText(label);
			// The tip text is filled in, but the view stays hidden.
			landMoneyTipView.setVisibility(View.GONE);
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
}
