/*
 * Handles the server reply to a card number submission made by CardPayClickListener, reaching
 * payView through that listener. Both the result path and the error path dismiss the progress
 * first. A valid card goes to the credit or debit flow by its type code, an invalid card shows an
 * inline error, and a failed request shows an error dialog.
 */
package com.bridetra.platform.single.cardpay;

import android.view.View;

import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.result.BankCardResult;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.util.ResourceUtil;

class CardPaySubmitCallback implements DownloadListener {
   
    /**
     * Only route back to payView and its context for every handler below.
     */
    final CardPayClickListener clickListener;

    CardPaySubmitCallback(CardPayClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onStateChanged(DownloadState state, int taskId) {
    }

    @Override
    public void onTaskResult(int taskId, BaseResult result, int action) {
        this.clickListener.payView.dismissProgress();
        // The cast assumes each result delivered to this callback is a BankCardResult; any other
        // type would throw ClassCastException.
        BankCardResult bankCardResult = (BankCardResult) result;
        if ("1".equals(bankCardResult.getIsValid())) {
            String cardNo = bankCardResult.getCardNumber();
            // bankName is stored for any valid card, including type codes other than "1" and "2",
            // which trigger no further step.
            this.clickListener.payView.bankName = bankCardResult.getBankName();
            if ("1".equals(bankCardResult.getCardType())) {
                this.clickListener.payView.onCreditCardNumber(cardNo);
            }
            if ("2".equals(bankCardResult.getCardType())) {
                this.clickListener.payView.onDebitCardNumber(cardNo);
            }
        }else{
            this.clickListener.payView.showError(this.clickListener.payView.context.getString
        			(ResourceUtil.getStringId(this.clickListener.payView.context, "dk_dialog_string_card_invalid")));
        }
    }

    @Override
    public void onProgressUpdate(long downloadedBytes, long totalBytes, int taskId) {
    }

    @Override
    public void onError(int flag, int type, int action, String message) {
        this.clickListener.payView.dismissProgress();
        // The dialog's click handler falls back to the inline error that asks for a correct credit
        // or bank card number.
        this.clickListener.payView.showErrorDialog(flag, type, action, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	clickListener.payView.showError(clickListener.payView.context.getString
            			(ResourceUtil.getStringId(clickListener.payView.context, "please_enter_right_creditcard_or_bankcard_number")));
            }
        });
    }
}
