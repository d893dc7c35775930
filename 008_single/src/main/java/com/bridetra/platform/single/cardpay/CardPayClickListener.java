/*
 * Starts a bank card payment when clicked: it validates the typed number through CardPayView, then
 * shows a progress message and submits the trimmed number. The CardPaySubmitCallback it passes
 * reaches the same payView through this listener.
 */
package com.bridetra.platform.single.cardpay;

import android.view.View;
import android.widget.EditText;

import com.bridetra.platform.single.util.ResourceUtil;

class CardPayClickListener implements View.OnClickListener {
    final CardPayView payView;
    private final EditText cardNumber;

    CardPayClickListener(CardPayView payView, EditText cardNumber) {
        this.payView = payView;
        this.cardNumber = cardNumber;
    }

    public void onClick(View v) {
        // When the check fails nothing else happens here, so any validation feedback is left to
        // CardPayView.
        if (CardPayView.checkCardNumber(this.payView, this.cardNumber)) {
            String inputCard = this.cardNumber.getText().toString().trim();
            this.cardNumber.setBackgroundResource(
            		ResourceUtil.getDrawableId(this.payView.context, "dk_payment_edittext_selector"));            
        	CardPayView.showProgress(this.payView, this.payView.context.getString
        			(ResourceUtil.getStringId(this.payView.context, "dk_tip_progress_pay_info")),false);
        	CardPayView.submitCardPay(this.payView, inputCard, new CardPaySubmitCallback(this));
        }
    }
}
