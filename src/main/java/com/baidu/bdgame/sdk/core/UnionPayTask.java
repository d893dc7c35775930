/*
 * Runs one card payment through the UnionPay plugin. startPay rejects empty order info. Otherwise
 * it creates an instance holding the order, callback and starting activity, registers it with
 * AssistActivity.setPendingHandler and starts that activity. attach launches the plugin with the
 * order info and pay mode "00". handleActivityResult turns the returned pay_result extra into a
 * result code and message for the callback.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.platformsdk.AssistActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.bridetra.platform.single.util.ResourceUtil;

/** 银联支付管理 */
public class UnionPayTask implements AssistHandler {
    
    private final String tag = "UnionPayManager";
    private final String payMode = "00";
    /**
     * Holds the starting activity. Result texts are looked up through it, not through the activity
     * given to handleActivityResult.
     */
    private Context activity;
    private String orderInfo;
    private ResultCallback<String> callback;
    
    private final String resultSuccess = "success";
    private final String resultFail = "fail";
    private final String resultCancel = "cancel";
    
    public static synchronized void startPay(Activity activity, String orderInfo,
            ResultCallback<String> callback) {
        
        // Empty or null order info fails at once with a localized message, and no activity is
        // started.
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.notifyResult(ResultCallback.CODE_FAIL, activity.getResources().getString(
                        ResourceUtil.getStringId(activity, "bdp_null_orderinfo")));
            }
            return;
        }
        
        // Create a new instance to handle this call.
        UnionPayTask manager = new UnionPayTask(activity, orderInfo, callback);
        Intent intent = new Intent();
        intent.setClass(activity, AssistActivity.class);
        // 设置PendingHandler
        AssistActivity.setPendingHandler(manager);
        activity.startActivity(intent);
    }
    
    private UnionPayTask(Activity activity, String orderInfo, ResultCallback<String> callback) {
        this.orderInfo = orderInfo;
        this.callback = callback;
        this.activity = activity;
        
    }
    
    @Override
    public void attach(final Activity activity) {
        this.launchUnionPay(activity);
    }
    
    @Override
    public boolean handleActivityResult(final Activity activity, int requestCode, int resultCode,
            Intent data) {
        // With no callback there is nothing to report. Missing data with a callback
        // still reaches the fail report below.
        if (this.callback == null) {
            return true;
        }
        
        if (data != null && data.getExtras() != null) {
            String msg = data.getExtras().getString("pay_result");
            Logger.debug(tag, msg);
            
            int code = ResultCallback.CODE_FAIL;
            String desc = null;
            // Matching ignores case. "SUCCESS" gives CODE_SUCCESS with a null message, and
            // "cancel" gives CODE_FAIL with the cancel text rather than CODE_CANCEL. Any other or
            // missing value gives CODE_FAIL with the failure text.
            if (msg != null && msg.equalsIgnoreCase(resultSuccess)) {
                code = ResultCallback.CODE_SUCCESS;
            } else if (msg != null && msg.equalsIgnoreCase(resultCancel)) {
                code = ResultCallback.CODE_FAIL;
                desc = this.activity.getResources().getString(
                        ResourceUtil.getStringId(this.activity, "bdp_passport_pay_cancel"));
                
            } else {
                code = ResultCallback.CODE_FAIL;
                desc = this.activity.getResources().getString(
                        ResourceUtil.getStringId(this.activity, "bdp_passport_pay_fail"));
                
            }
            this.callback.notifyResult(code, desc);
            // requestCode and resultCode are not consulted, and true is returned on every path.
            return true;
        }
        
        this.callback.notifyResult(ResultCallback.CODE_FAIL, this.activity.getResources().getString(
                ResourceUtil.getStringId(this.activity, "bdp_passport_pay_fail")));
        return true;
    }
    
    private void launchUnionPay(Activity activity) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, this.orderInfo,
                this.payMode);
    }
}
