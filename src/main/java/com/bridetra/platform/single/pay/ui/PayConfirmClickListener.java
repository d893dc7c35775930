/*
 * Click handler for the quick-pay confirm button. It validates the entered card number through
 * QuickpayView, then starts a card lookup whose reply goes to PayCardCallback.
 */
package com.bridetra.platform.single.pay.ui;

import android.view.View;
import android.widget.EditText;

import com.bridetra.platform.single.util.ResourceUtil;

class PayConfirmClickListener implements View.OnClickListener {
    final  EditText input;
    final  QuickpayView quickPayView;
    
    PayConfirmClickListener(QuickpayView quickPayView, final EditText myInput) {
        this.quickPayView = quickPayView;
        input = myInput;
    }

    @Override
    public void onClick(View v) {
        // Invalid input returns here, before any loader is shown or request is sent.
        if (!quickPayView.validateBankNumber(input)){
            return;
        }
        
        // Trimming keeps surrounding spaces out of the number that is sent.
        final String bankCardNumber = input.getText().toString().trim();
        
        // 恢复之前的背景
        input.setBackgroundResource(ResourceUtil.getDrawableId(quickPayView.activity, "dk_payment_edittext_selector"));
        
        quickPayView.showLoading(quickPayView.activity.getString(ResourceUtil.getStringId(quickPayView.activity, "dk_tip_progress_pay_info")), false);
        // The loader is shown before the request so that PayCardCallback's dismissLoading has
        // something to hide. Passing this lets the callback reach quickPayView.
        quickPayView.requestCardInfo(bankCardNumber, new PayCardCallback(this));
    }
}
