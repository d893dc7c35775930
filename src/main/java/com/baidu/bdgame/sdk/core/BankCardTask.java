/*
 * Runs a bank-card payment for the inherited order and channel. execute builds a
 * CreditOtherPayPage and logs a session tag. For a fixed amount it requests a trade number at
 * once; otherwise it pushes the page so the user picks an amount, and that page's callback fills
 * in the order and makes the same request. A trade number from a successful response goes to
 * UnionPayTask.startPay. That outcome, like any recognised request error, reaches the inherited
 * reportResult, and toResult turns result codes into ChannelTask values.
 */
package com.baidu.bdgame.sdk.core;

import android.text.TextUtils;

public class BankCardTask extends BaseTask {
    
    private static final String TASK_NAME = "BankCard";
    
    /**
     * Set only from a successful response. When an error is reported later, it holds that earlier
     * response or is null, which gives an empty order id.
     */
    private PayResultResponse bankInfo;
    private CreditOtherPayPage session;
    
    public BankCardTask() {
        super(TASK_NAME);
    }
    
    @Override
    public void execute() {
        session = new CreditOtherPayPage(controllerStack);
        TagUploader.submit(session.getAppContext(), SessionRecord.create(24));
        
        if (order.isAmountFixed()) {
            startSdkFlow();
        } else {
            startOnlineFlow();
        }
    }
    
    private void startSdkFlow() {
        prepare();
        requestBind();
    }
    
    private void startOnlineFlow() {
        fetchMoneyAndBind();
    }
    
    private void requestBind() {
        
        session.showLoadingTips();
        PayTipUtil.logOrder(this.getClass(), order);
        
        Callback2<PayResultResponse> callback = new Callback2<PayResultResponse>() {
            
            @Override
            public void onResult(int err, String msg, PayResultResponse data) {
                session.hideLoadingDialog();
                // Binding needs all three conditions. Code 0 with no data or an empty trade number
                // falls through to the error branches. A code the checker does not recognise only
                // shows a generic error and reports nothing.
                if (err == 0 && data != null && !TextUtils.isEmpty(data.getTradeNo())) {
                    bankInfo = data;
                    bindCardWithCode(data.getTradeNo());
                } else if (ErrorCodeChecker.isKnownError(err)) {
                    reportResult(err, msg, bankInfo == null ? "" : bankInfo.getOrderId());
                } else {
                    PayTipUtil.showPayError(session.getAppContext());
                }
            }
        };
        boolean launcher = SdkRequests.queryPayResult(controllerStack.getActivity(), channel, payMode,
                tradeNo, extraInfo, order, callback);
        // False means the request was not started, so the loading tip shown above is hidden here
        // instead.
        if (!launcher) {
            session.hideLoadingDialog();
            PayTipUtil.showRequestFailed(session.getAppContext());
        }
    }
    
    private void fetchMoneyAndBind() {
        
        session.setCallback(new MoneyCallback() {
            
            @Override
            public void onMoneyCent(long cent) {
                
                TagUploader.submit(session.getAppContext(), SessionRecord.create(25));
                // The chosen amount, in cents, becomes both the order amount and the pay amount
                // before requestBind runs.
                order.setAmount(cent);
                order.setPayAmount(cent);
                Logger.debug(this.getClass(), "money cent :" + cent);
                requestBind();
            }
        });
        
        session.setAmountRange(channel.getAmounts(), channel.getMinAmount(), channel.getMaxAmount());
        
        session.setRateInfo(order);
        
        controllerStack.pushController(session, null);
    }
    
    private void bindCardWithCode(String code) {
        
        String name = channel.getName();
        // Only a channel named exactly TASK_NAME goes on to card payment; for any other name
        // nothing is reported.
        if (!TASK_NAME.equals(name)) {
            return;
        }
        
        UnionPayTask.startPay(session.getActivity(), code, new ResultCallback<String>() {
            
            @Override
            public void onResult(int code, String msg) {
                reportResult(code, msg, bankInfo == null ? "" : bankInfo.getOrderId());
            }
        });
    }
    
    @Override
    protected ChannelTask toResult(int errCode) {
        // Only CODE_SUCCESS maps to success; the submit, fail and cancel codes all map to fail.
        ChannelTask result = ChannelTask.fail;
        switch (errCode) {
            case ResultCallback.CODE_SUCCESS:
                result = ChannelTask.success;
                break;
            default:
                result = ChannelTask.fail;
                break;
        }
        return result;
    }
    
}
