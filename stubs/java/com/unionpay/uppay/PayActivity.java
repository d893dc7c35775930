// Stand-in for the UnionPay SDK's pay screen (com.unionpay.uppay), a billing service that is not
// rebuilt: it finishes at once with pay_result "fail" (unpaid). Only a test may set another result.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static String payResult = "fail";

    /** Tests only: the pay_result that the next payments answer ("success", "fail" or "cancel"). */
    public static void setResultForTests(String result) {
        payResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
