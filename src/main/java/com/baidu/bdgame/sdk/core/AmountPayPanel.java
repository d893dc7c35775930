/*
 * Payment page where the user either picks a preset amount from a flow layout or types another
 * amount, with the typed text and the selection kept in step. fillList builds one clickable item
 * per entry of amountOptions, which initData loads from the CreditOtherPayPage, so initData must
 * run first. The pay button either checks a typed amount against the limits and stores it on the
 * page data, or stores the amount of the selected preset. onFinishing saves the selection and
 * text, and onResume restores them. fillFooter fills the over-limit tip with the maximum amount
 * and hides it.
 */
package com.baidu.bdgame.sdk.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.bridetra.platform.single.util.ResourceUtil;

public class AmountPayPanel extends PayCenterServiceActivity {
	
	private BDPFlowLayout amountLayout;
    private EditText otherMoneyInput;
    private String[] amountOptions;
    private Button supportBankButton;
    /**
     * Set only through setSelectedAmount and passed to showCreditSupport; it stays 0 until set.
     */
    private int selectedAmountValue;
    private Button payButton;
    private CreditOtherPayPage payData;
    private TextView outMoneyTip;
    private TextView outMoneyTipView;
    private LinearLayout outMoneyLayout;

    public AmountPayPanel(ControllerStack stack, CreditOtherPayPage data) {
        super(stack, data);
        payData = data;
    }

    @Override
    protected void fillContent(ViewGroup contentView) {
        supportBankButton = (Button) contentView.findViewById(ResourceUtil.getViewId(activity, "btn_support_bank"));
    }

    @Override
    protected void fillList(ViewGroup fullView) {
        otherMoneyInput = (EditText) fullView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_et_othermoney"));
        amountLayout = (BDPFlowLayout) fullView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button) fullView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_pay"));
        TextView tipText = (TextView) fullView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_tip_select_content"));
        tipText.setText(payData.getRateText());
        otherMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    amountLayout.select(0);
                } else if (s.toString().startsWith("0")) {
                    otherMoneyInput.setText(s.toString().subSequence(1, s.toString().length()));
                } else {
                    try {
                        float value = Float.parseFloat(s.toString());
                        amountLayout.select(payData.indexOfAmount(value));
                    } catch (Exception e) {
                        otherMoneyInput.setText("");
                        PayTipUtil.showAmountErrorTip(activity);
                    }
                }
            }

        });
        // One item is inflated per option, labelled by formatting the option into the money-unit
        // string.
        for (int i = 0; i < amountOptions.length; i++) {
            TextView textView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
            textView.setText(String.format(ResourceUtil.getStringValue(activity, "bdp_paycenter_pay_money_unit"), amountOptions[i]));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the field already holds typed text, that text is replaced by the option
                    // at the new index, and the watcher then selects by value again. An empty
                    // field stays empty, so only the preset is used.
                    amountLayout.select(view);
                    if (!TextUtils.isEmpty(otherMoneyInput.getText().toString())) {
                        otherMoneyInput.setText(amountOptions[amountLayout.getSelectedIndex()]);
                    }
                }
            });
            amountLayout.addView(textView);
        }
        // The first option is selected by default.
        amountLayout.select(0);
    }

    @Override
    protected void initEvents() {
        supportBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button click disables the view briefly to absorb repeated taps.
                disableClickBriefly(v);
                payData.showCreditSupport(selectedAmountValue);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableClickBriefly(v);
                // An empty field uses the amount at the selected preset index. Otherwise the typed
                // value must parse and pass checkAmountLimit before it is stored with
                // setAmountValue. A parse failure clears the field and shows the amount-error tip.
                String inputText = otherMoneyInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    payData.setCallbackAmount(payData.getAmountAt(amountLayout.getSelectedIndex()));
                } else {
                    try {
                        float value = Float.parseFloat(inputText);
                        if (!checkAmountLimit(value)) {
                            return;
                        }
                        payData.setAmountValue(value);
                    } catch (Exception e) {
                        otherMoneyInput.setText("");
                        PayTipUtil.showAmountErrorTip(activity);
                        return;
                    }
                }
            }
        });
    }

    public void setSelectedAmount(int amount) {
        selectedAmountValue = amount;
    }

    /**
     * The checks run in order: the global limit from AmountFormatter, then the page maximum, then
     * the page minimum. The first failing check shows its own message and returns false, so one
     * tap shows at most one message.
     */
    private boolean checkAmountLimit(float amount) {
        if (AmountFormatter.exceedsLimit(amount)) {
            PayTipUtil.showTip(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }
        if (payData.isAboveMax(amount)) {
            String amountText = payData.getMaxText();
            String hint = String.format(ResourceUtil.getStringValue(activity, "bdp_paycenter_pay_upper_limit_tips1"), amountText);
            Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (payData.isBelowMin(amount)) {
            String amountText = payData.getMinText();
            String hint = String.format(ResourceUtil.getStringValue(activity, "bdp_paycenter_pay_lower_limit_tips1"), amountText);
            Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {
        amountOptions = payData.getRateOptions();
    }

    /**
     * Supplies the maximum-amount text that fillFooter formats into the over-limit tip.
     */
    protected String setupPage() {
        return payData.getMaxText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The text is set before the selection. setText triggers the watcher, which selects by
        // value, and the saved index then overrides that choice.
        otherMoneyInput.setText(payData.getTypeName());
        amountLayout.select(payData.getType());
    }

    @Override
    protected void onFinishing() {
        super.onFinishing();
        // Saves the selected index and the raw typed text that onResume restores.
        payData.setType(amountLayout.getSelectedIndex(), otherMoneyInput.getText().toString());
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
    protected void fillFooter(ViewGroup fullView) {
        if(isLandscape()) {
            outMoneyTipView = (TextView)fullView.findViewById(ResourceUtil.getViewId(activity, "txt_layout_land_out_money_tip"));
            outMoneyLayout = (LinearLayout)fullView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_out_money"));
            outMoneyTipView.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_pay_big_tips"), new Object[]{setupPage()}));
            outMoneyTipView.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);
            View creditLayout = fullView.findViewById(ResourceUtil.getViewId(activity, "btn_layout_land_card_manage"));
            creditLayout.setVisibility(View.GONE);
        }
        else {
            outMoneyTip = (TextView)fullView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_out_money_tip"));
            outMoneyTip.setText(activity.getString(ResourceUtil.getStringId(activity, "bdp_paycenter_pay_big_tips"), new Object[]{setupPage()}));
            outMoneyTip.setVisibility(View.GONE);
        }
    }

}
