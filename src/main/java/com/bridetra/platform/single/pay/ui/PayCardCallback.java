/*
 * Handles the reply to the bank card lookup sent by PayConfirmClickListener. Both the success and
 * failure paths first hide the loading indicator. Depending on the result, it then opens the debit
 * or credit input page on the outer listener's QuickpayView or shows a message. The view is
 * reached only through outer.quickPayView.
 */
package com.bridetra.platform.single.pay.ui;

import android.view.View;

import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.CardCheckResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.util.ResourceUtil;

class PayCardCallback implements ResponseListener{
    
    /**
     * The click listener that sent the request; it gives access to quickPayView and its activity.
     */
    final PayConfirmClickListener outer;
    
    PayCardCallback(PayConfirmClickListener listener) {
        outer = listener;
    }

    @Override
    public void onSuccess(int responseId, ResponseData data, int type) {
        // Hiding the loader first on both paths means no reply leaves it showing.
        outer.quickPayView.dismissLoading();
        
        // The cast assumes every successful reply to this request is a CardCheckResponse.
        CardCheckResponse response = (CardCheckResponse) data;
        // Only a card result of "1" counts as valid. Any other value, including null, shows the
        // invalid-card toast.
        if ("1".equals(response.getCardResult())) {
            String cardInfo = response.getCardId();
            // The session id is stored before a page is chosen. A card type that is neither "1"
            // nor "2" keeps the session id but opens no page.
            outer.quickPayView.sessionId = response.getSessionId();
            // 1为借记卡 2为信用卡
            if ("1".equals(response.getCardType())) {
                outer.quickPayView.showDebitInputPage(cardInfo);
            } 
            
            if ("2".equals(response.getCardType())) {
                outer.quickPayView.showCreditInputPage(cardInfo);
            }
        } else {
        	outer.quickPayView.showToast(outer.quickPayView.activity.getString(ResourceUtil
                    .getStringId(outer.quickPayView.activity, "dk_dialog_string_card_invalid")));
        }
    }
    
    @Override
    public void onStatus(DownloadState state, int messageId) {
        
    }

    @Override
    public void onProgress(long totalSize, long processedSize, int requestId) {
        
    }

    @Override
    public void onFailure(int errorCode, int backupCode, int requestId, String msg) {
        outer.quickPayView.dismissLoading();
        // handlePayError receives the error values and a listener that shows a toast asking for a
        // correct card number.
        outer.quickPayView.handlePayError(errorCode, backupCode, requestId, msg, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                outer.quickPayView.showToast(outer.quickPayView.activity.getString(ResourceUtil
                        .getStringId(outer.quickPayView.activity, "please_enter_right_creditcard_or_bankcard_number")));
            }
        });
    }
}
