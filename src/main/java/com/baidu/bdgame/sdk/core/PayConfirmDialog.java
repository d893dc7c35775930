/*
 * Confirmation dialog for card payments that shows the total with the card type, the goods price,
 * a bean line and an optional exchange tip. Each line is formatted from a string resource, with
 * its value highlighted. As in ConfirmDialog, setters store the formatted text and the raw value
 * and apply them immediately only if the views exist; bindViews applies the stored state when the
 * view is created. Highlight ranges are fixed character offsets into the formatted text, so they
 * cover the value only when the resource string puts that many characters before it.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

public class PayConfirmDialog extends PayDialogBase {

    private TextView allAmountView;
    private TextView goodPriceView;
    private TextView beanSaveView;
    private LinearLayout exchangeLayout;
    private TextView exchangeView;
    private Button ensureButton;
    private Button cancelButton;

    /**
     * allAmountText and cardTypeName stay null until setAmount runs, and bindViews skips the total
     * line while allAmountText is null.
     */
    private String allAmountText = null;
    private String amountText;
    private String cardTypeName = null;
    private String goodPriceText;
    private String goodPriceValue;
    private String beanSaveText;
    private String beanSaveValue;
    private String failBeanValue;
    private String failBeanText;
    private String exchangeText;

    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    /**
     * Selects which card-type name resource setAmount puts into the total line.
     */
    public enum CardType {
        GameCard, MobileCard
    }

    public PayConfirmDialog(Context context) {
        super(context);
    }

    private void bindViews(View rootView) {
        allAmountView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_all_amount"));
        goodPriceView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_good_price"));
        beanSaveView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_baidubean_save"));
        ensureButton = (Button) rootView
                .findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = (Button) rootView
                .findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_cancel"));

        exchangeLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_layout_dialog_exchange_tips"));
        exchangeView = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_paycenter_tv_dialog_exchange_tips"));
        // The exchange row starts hidden and is shown only when exchange text has been stored.
        exchangeLayout.setVisibility(View.GONE);

        // The span for the total begins three characters plus the card type name into the text:
        // with a four-character name and an amount of 100 it covers characters 7 to 10.
        if (allAmountText != null)
            PayTipUtil.highlight(allAmountView, allAmountText,
                    ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                    3 + cardTypeName.length(),
                    3 + cardTypeName.length() + amountText.length());
        if (goodPriceText != null)
            PayTipUtil.highlight(goodPriceView, goodPriceText,
                    ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                    5, 5 + goodPriceValue.length());
        if (beanSaveText != null)
            PayTipUtil.highlight(beanSaveView, beanSaveText,
                    ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                    5, 5 + beanSaveValue.length());
        // Fail-bean text targets the same view as the bean-save line and is applied after it, so
        // when both are stored the failure text replaces the saving text.
        if (failBeanText != null)
            PayTipUtil.highlight(beanSaveView, failBeanText,
                    ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                    13, 13 + failBeanValue.length());
        if (exchangeText != null) {
            exchangeLayout.setVisibility(View.VISIBLE);
            exchangeView.setText(exchangeText);
        }
        if (ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * The Builder has no fail-bean or exchange option, so those are set on the built dialog; build
     * returns the one instance that the builder wraps.
     */
    public static class Builder {
        private PayConfirmDialog dialog;

        public Builder(Context context) {
            this.dialog = new PayConfirmDialog(context);
        }

        public Builder withAmount(CardType type, String amount) {
            dialog.setAmount(type, amount);
            return this;
        }

        public Builder withGoodPrice(String price) {
            dialog.setGoodPrice(price);
            return this;
        }

        public Builder withBeanSave(String save) {
            dialog.setBeanSave(save);
            return this;
        }

        public Builder withEnsure(View.OnClickListener ensureListener) {
            dialog.setEnsureListener(ensureListener);
            return this;
        }

        public Builder withCancel(View.OnClickListener cancelListener) {
            dialog.setCancelListener(cancelListener);
            return this;
        }

        public PayConfirmDialog build() {
            return this.dialog;
        }
    }

    /**
     * Runs from PayDialogBase.onCreate on the first show; bindViews then copies everything set
     * before that point into the new views.
     */
    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_layout_dialog_extend"),
                null);
        bindViews(view);
        return view;
    }

    /**
     * The amount is stored first. If the resource lookup gives a null name, allAmountText keeps
     * its previous value.
     */
    public void setAmount(CardType type, String amount) {
        this.amountText = amount;
        switch (type) {
            case GameCard:
                cardTypeName = ResourceUtil.getStringValue(context,
                        "bdp_paycenter_game_card");
                break;
            case MobileCard:
                cardTypeName = ResourceUtil.getStringValue(context,
                        "bdp_paycenter_phone_card");
                break;
        }
        if (cardTypeName != null) {
            // The format fills in the card type name and then the amount, and the highlight is
            // redone only when the view already exists.
            allAmountText = String.format(ResourceUtil.getStringValue(context,
                    "bdp_paycenter_tip_pay_dialog_all_amount"),
                    cardTypeName, amountText);
            if (allAmountView != null)
                PayTipUtil.highlight(allAmountView, allAmountText,
                        ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                        3 + cardTypeName.length(),
                        3 + cardTypeName.length() + amountText.length());
        }
    }

    public void setGoodPrice(String goodPrice) {
        goodPriceValue = goodPrice;
        // The highlight starts at character 5: a price of 12.00 spans characters 5 to 10.
        goodPriceText = String.format(ResourceUtil.getStringValue(context,
                "bdp_paycenter_tip_pay_dialog_good_price"),
                goodPrice);
        if (goodPriceView != null) {
            PayTipUtil.highlight(goodPriceView, goodPriceText,
                    ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                    5, 5 + goodPriceValue.length());
        }
    }

    public void setBeanSave(String beanSave) {
        // The text is formatted before the value is stored, but both are set before any highlight,
        // so the span uses the new value.
        beanSaveText = String.format(ResourceUtil.getStringValue(context,
                "bdp_paycenter_tip_pay_dialog_baiduben_save"),
                beanSave);
        beanSaveValue = beanSave;
        if (beanSaveView != null)
            PayTipUtil.highlight(beanSaveView, beanSaveText,
                    ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                    5, 5 + beanSaveValue.length());
    }

    public void setFailBean(String failBeanStr) {
        // The highlight starts at character 13 on the bean-save view and covers the value, for
        // example 13 to 16 for a three-character count.
        failBeanText = String
                .format(ResourceUtil.getStringValue(context,
                        "bdp_paycenter_tip_pay_dialog_failpay_baidubean"),
                        failBeanStr);
        failBeanValue = failBeanStr;
        if (beanSaveView != null)
            PayTipUtil.highlight(beanSaveView, failBeanText,
                    ResourceUtil.getColorValue(context, "bdp_color_ff3300"),
                    13, 13 + failBeanValue.length());
    }

    public void setExchangeTips(String tips) {
        // Once set, exchange text keeps the row visible, because nothing here hides it again.
        exchangeText = String.format(ResourceUtil.getStringValue(context,
                "bdp_paycenter_tip_pay_dialog_exchange_tips"),
                tips);
        if (exchangeLayout != null) {
            exchangeLayout.setVisibility(View.VISIBLE);
            exchangeView.setText(exchangeText);
        }
    }

    public void setEnsureListener(View.OnClickListener listener) {
        // A null listener clears the click handler when the button exists.
        this.ensureListener = listener;
        if (ensureButton != null)
            ensureButton.setOnClickListener(this.ensureListener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        if (cancelButton != null)
            cancelButton.setOnClickListener(this.cancelListener);
    }
}
