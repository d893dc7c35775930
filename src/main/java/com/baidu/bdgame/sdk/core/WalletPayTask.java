/*
 * Pays the order through the wallet channel. execute builds a CreditOtherPayPage and logs a
 * session tag. It then requests order info at once for a fixed amount, or first lets the user
 * choose an amount on the page. A successful response is kept in payInfo, and its order info and
 * sp id go to BfbPayManager.pay. That result, like a recognised request error, is passed to
 * reportResult.
 */
package com.baidu.bdgame.sdk.core;

public class WalletPayTask extends BaseTask {
    
    private static final String TASK_NAME = "BaiduPay";
    
    /**
     * Set only from a successful response; error reports made before that use an empty order id.
     */
    private OrderInfoResult payInfo;
    private CreditOtherPayPage session;
    
    public WalletPayTask() {
        super(TASK_NAME);
    }
    
    @Override
    public void execute() {
        session = new CreditOtherPayPage(controllerStack);
        TagUploader.submit(session.getAppContext(), SessionRecord.create(28));
        
        if (order.isAmountFixed()) {
            startSdkPay();
        } else {
            startOnlinePay();
        }
    }
    
    private void startSdkPay() {
        prepare();
        requestPay();
    }
    
    private void startOnlinePay() {
        fetchMoneyAndPay();
    }
    
    private void requestPay() {
        session.showLoadingTips();
        PayTipUtil.logOrder(this.getClass(), order);
        
        Callback2<OrderInfoResult> callback = new Callback2<OrderInfoResult>() {
            
            @Override
            public void onResult(int err, String msg, OrderInfoResult data) {
                session.hideLoadingDialog();
                // Code 0 with null data falls through to the error branches. Unrecognised codes
                // only show a generic error and report nothing.
                if (err == 0 && data != null) {
                    payInfo = data;
                    payByWallet();
                } else if (ErrorCodeChecker.isKnownError(err)) {
                    reportResult(err, msg, payInfo == null ? "" : payInfo.getOrderId());
                } else {
                    PayTipUtil.showPayError(session.getAppContext());
                }
            }
        };
        
        boolean launcher = SdkRequests.queryOrderInfoList(session.getAppContext(), channel, payMode,
                tradeNo, extraInfo, order, callback);
        // False means the request was not started, so the loading tip is hidden here.
        if (!launcher) {
            session.hideLoadingDialog();
            PayTipUtil.showRequestFailed(session.getAppContext());
        }
    }
    
    private void payByWallet() {
        String name = channel.getName();
        // Only a channel named exactly TASK_NAME, with order info in hand, goes on to the wallet;
        // otherwise nothing is reported.
        if (!TASK_NAME.equals(name)
                || payInfo == null) {
            return;
        }
        
        BfbPayManager.pay(controllerStack.getActivity(), payInfo.getOrderInfo(), payInfo.getSpId(),
                new ResultCallback<String>() {
                    
                    @Override
                    public void onResult(int code, String msg) {
                        reportResult(code, msg, payInfo == null ? "" : payInfo.getOrderId());
                    }
                });
    }
    
    @Override
    protected ChannelTask toResult(int errCode) {
        ChannelTask result = ChannelTask.submit;
        // 0 maps to success, 1 to submit, and everything else, including CODE_CANCEL, to fail. The
        // switch always replaces the initial submit value.
        switch (errCode) {
            case ResultCallback.CODE_SUCCESS:
                result = ChannelTask.success;
                break;
            case ResultCallback.CODE_SUBMIT:
                result = ChannelTask.submit;
                break;
            default:
                result = ChannelTask.fail;
                break;
        }
        return result;
    }
    
    private void fetchMoneyAndPay() {
        
        session.setCallback(new MoneyCallback() {
            
            @Override
            public void onMoneyCent(long cent) {
                TagUploader.submit(session.getAppContext(), SessionRecord.create(29));
                // The chosen amount in cents is set as both the amount and the pay amount before
                // requestPay.
                order.setAmount(cent);
                order.setPayAmount(cent);
                Logger.debug(this.getClass(), "money cent :" + cent);
                requestPay();
            }
        });
        
        session.setAmountRange(channel.getAmounts(), channel.getMinAmount(), channel.getMaxAmount());
        
        session.setRateInfo(order);
        
        controllerStack.pushController(session, null);
    }
    
}
