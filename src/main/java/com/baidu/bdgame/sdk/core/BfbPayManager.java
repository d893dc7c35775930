/*
 * Pays an order string through the BaiduPay wallet SDK. The static pay method rejects empty order
 * info and initialises the SDK once per process when an sp id is given. It then builds a per-call
 * instance that keeps the context, order and callback. doPay passes the order and user parameters
 * to the SDK, and handlePayResult parses the SDK's result message into a ResultCallback code with
 * localized text. Calls are serialised by the class lock on pay.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.android.pay.BaiduPay;
import com.baidu.android.pay.InitCallBack;
import com.baidu.android.pay.PayCallBack;

import java.util.HashMap;
import java.util.Map;
import com.bridetra.platform.single.util.ResourceUtil;

/** 支付中心 */
public class BfbPayManager {
    
    private final String tag = "BfbPayManager";
    private Context context;
    private String orderInfo;
    private final String payType = "1";
    private ResultCallback<String> callback;
    
    /**
     * Set once the SDK has been initialised. It is read and written only inside initSdk, which
     * runs under pay's class lock.
     */
    private static boolean initialized = false;
    
    public static synchronized void pay(Context context, String orderInfo, String spId,
            ResultCallback<String> callback) {
        
        // Empty or null order info fails at once with a localized message and never reaches the
        // SDK; with no callback the call just returns.
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.notifyResult(ResultCallback.CODE_FAIL, context.getResources().getString(
                        ResourceUtil.getStringId(context, "bdp_null_orderinfo")));
            }
            return;
        }
        
        // Create a new instance to handle this call.
        initSdk(context, spId);
        BfbPayManager manager = new BfbPayManager(context, orderInfo, callback);
        manager.doPay(context);
    }
    
    private BfbPayManager(Context context, String orderInfo, ResultCallback<String> callback) {
        this.context = context;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }
    
    private static void initSdk(Context context, String spId) {
        // An empty sp id skips initialisation without setting the flag, so a later call that has
        // one still initialises.
        if (TextUtils.isEmpty(spId) || initialized) {
            return;
        }
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", "");
        map.put("appKey", "");
        map.put("channel", "");
        map.put("sp", spId);
        
        BaiduPay.getInstance().init(context, map, new InitCallBack() {
            
            @Override
            public void onComplete(boolean result) {
            }
        });
        setOrientation(context, SdkConstants.environment);
        // The flag is set right after init is called, without waiting for onComplete, whose result
        // is ignored.
        initialized = true;
    }
    
    private static void setOrientation(Context ctx, int env) {
        // Environment 0 gives landscape and 1 gives portrait. Environment 4 gives the opposite of
        // the current screen orientation: a portrait screen gets landscape, any other gets
        // portrait. Other values set nothing.
        switch (env) {
            case 0:
                BaiduPay.getInstance().setOrientation(ctx, Configuration.ORIENTATION_LANDSCAPE);
                break;
            
            case 1:
                BaiduPay.getInstance().setOrientation(ctx, Configuration.ORIENTATION_PORTRAIT);
                break;
            
            case 4:
                int screenOri = DeviceInfo.getScreenOrientation(ctx);
                if (screenOri == Configuration.ORIENTATION_PORTRAIT) {
                    BaiduPay.getInstance().setOrientation(ctx, Configuration.ORIENTATION_LANDSCAPE);
                } else {
                    BaiduPay.getInstance().setOrientation(ctx, Configuration.ORIENTATION_PORTRAIT);
                }
                break;
        }
    }
    
    private Map<String, String> buildPayParams() {
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("userType", "1");
        
        // With no current user the token is left out, so only userType is sent.
        if (UserManager.getInstance().getCurrentUser(context) != null) {
            map.put("tokenValue", UserManager.getInstance().getCurrentUser(context)
                    .getBaiduOAuthAccessToken());
        }
        return map;
    }
    
    private void doPay(final Context context) {
        BaiduPay.getInstance().doPay(context, orderInfo, new PayCallBack() {
            
            @Override
            public void onPayResult(int result, String msg) {
                Logger.debug(tag, "rsult=" + result + "#desc=" + msg);
                handlePayResult(result, msg);
            }
            
            @Override
            public boolean isHideLoadingDialog() {
                return false;
            }
            
            @Override
            public boolean isPreCashier() {
                return false;
            }
            
        }, buildPayParams());
    }
    
    private void handlePayResult(int code, String msg) {
        // Without a callback the result is dropped after doPay has logged it.
        if (callback == null) {
            return;
        }
        
        // The state code is the text between "statecode={" and "};order_no=". For
        // "statecode={2};order_no=9" the start is 0 + 11 = 11 and the end is 12, which gives "2".
        try {
            
            Logger.debug("BfbPayManager", "msg:" + msg);
            // 从结果描述中解析statecode的值
            String mString = msg.substring(msg.indexOf("statecode=") + "statecode={".length(),
                    msg.indexOf("};order_no="));
            
            // 0 reports success and 1 reports submitted. 2 and 4 fail with the cancel text, and 3
            // fails with the unsupported text. Any other code sends no notification.
            if ("0".equals(mString)) {
                // 支付成功
                this.callback.notifyResult(ResultCallback.CODE_SUCCESS, ResourceUtil.getStringValue(
                        this.context, "bdp_passport_pay"));
            } else if ("1".equals(mString)) {
                // 提交成功
                this.callback.notifyResult(ResultCallback.CODE_SUBMIT, ResourceUtil.getStringValue(this.context,
                        "bdp_passport_pay_submit"));
            } else if ("2".equals(mString)) {
                // 支付失败
                this.callback.notifyResult(ResultCallback.CODE_FAIL, ResourceUtil.getStringValue(this.context,
                        "bdp_passport_pay_cancel"));
            } else if ("3".equals(mString)) {
                // 不支持的支付验证方式
                this.callback.notifyResult(ResultCallback.CODE_FAIL, ResourceUtil.getStringValue(this.context,
                        "bdp_passport_pay_unsupport"));
            }
            // 用户取消
            else if ("4".equals(mString)) {
                this.callback.notifyResult(ResultCallback.CODE_FAIL, ResourceUtil.getStringValue(this.context,
                        "bdp_passport_pay_cancel"));
            }
        } catch (Exception e) {
            Logger.error(tag, "Exception:" + e.toString());
            // A null message, or one without "};order_no=" (end index -1), throws during parsing
            // and is reported here as CODE_FAIL with the generic failure text.
            this.callback.notifyResult(ResultCallback.CODE_FAIL, context.getResources().getString(
                    ResourceUtil.getStringId(this.context, "bdp_passport_pay_fail")));
        }
    }
}
