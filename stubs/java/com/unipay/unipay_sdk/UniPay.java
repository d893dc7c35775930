// Stand-in for the Unicom store pay SDK (com.unipay), a billing service that is not rebuilt: every
// payment answers unpaid through the caller's handler (arg1 2, failed; obj a message). Only a test
// may set another code.
package com.unipay.unipay_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.unipay.beans.GameBaseBean;
import com.unipay.beans.PayValueBean;

public class UniPay {
    private static final UniPay INSTANCE = new UniPay();
    private static int resultCode = 2;

    public enum payType {
        SMS
    }

    public static UniPay getInstance() {
        return INSTANCE;
    }

    /** Tests only: the code that the next payments answer (1 paid, 2 failed, 3 cancelled). */
    public static void setResultForTests(int code) {
        resultCode = code;
    }

    public void pay(Context context, GameBaseBean game, PayValueBean value, payType type, Handler handler) {
        Message message = handler.obtainMessage();
        message.arg1 = resultCode;
        message.obj = resultCode == 1 ? "支付成功" : "未支付";
        message.sendToTarget();
    }
}
