package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The balance part of the pay page: the balance, and a button that pays the order from it.
 */
public class BalancePayView extends LinearLayout {

    private final Activity activity;
    private final BalanceInfo balance;
    private final TextView balanceText;
    private final Button payButton;
    private BalanceOptionView.OptionListener optionListener;
    private PayPage payPage;

    public BalancePayView(Activity activity, BalanceInfo balance) {
        super(activity);
        this.activity = activity;
        this.balance = balance;
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "bdp_paycenter_view_balance_pay"), this);
        balanceText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txt_balance"));
        payButton = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_balance_pay"));
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(1);
            }
        });
        showBalance();
    }

    private void showBalance() {
        balanceText.setText(String.format(ResourceUtil.getStringValue(activity,
                "bdp_paycenter_baidubean_balance"), AmountFormatter.format(balance)));
    }

    private void choose(int option) {
        if (optionListener == null) {
            payByBalance();
        } else if (!optionListener.isPayBusy() && optionListener.interceptOption(option)) {
            optionListener.onOptionSelected(option);
        }
    }

    public void setOptionListener(BalanceOptionView.OptionListener listener) {
        this.optionListener = listener;
    }

    public void setPayPage(PayPage payPage) {
        this.payPage = payPage;
    }

    public void payByBalance() {
        if (payPage != null) {
            payPage.payByBalance();
        }
    }

    /** The balance does not cover the order: a channel pays the rest. */
    public void payByOther() {
        PayTipUtil.showTip(activity, "bdp_paycenter_tips_balance_not_enough");
    }

    public void showRetry() {
        payButton.setText(ResourceUtil.getStringId(activity, "bdp_paycenter_retry"));
    }

    public void dispatchEventCode(int eventCode) {
        showBalance();
    }

    public void onResume() {
        payButton.setEnabled(true);
    }

    public void onPause() {
        payButton.setEnabled(false);
    }
}
