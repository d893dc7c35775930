/*
 * Pays for the order through the first channel of the inherited category and uses the page passed
 * in for loading tips. When the code is 0 or a recognised error, the result's order id goes to
 * reportResult; toResult maps 0 to success and anything else to fail.
 */
package com.baidu.bdgame.sdk.core;

public class BeanPayTask extends BaseTask {
    
    private PayPage controller;
    private PayOrderResult beanResult;
    
    private static final String BEAN_NAME = "BaiduBean";
    
    public BeanPayTask(PayPage controller) {
        super(BEAN_NAME);
        this.controller = controller;
    }
    
    @Override
    public void execute() {
        controller.showLoadingTips();
        PayTipUtil.logOrder(this.getClass(), order);
        Callback2<PayOrderResult> callback = new Callback2<PayOrderResult>() {
            
            @Override
            public void onResult(int err, String msg, PayOrderResult data) {
                controller.hideLoadingDialog();
                // Success and recognised errors report the same way. beanResult is set only on
                // code 0, and a null result gives an empty order id.
                if (err == 0) {
                    beanResult = data;
                    reportResult(err, msg, beanResult == null ? "" : beanResult.getOrderId());
                } else if (ErrorCodeChecker.isKnownError(err)) {
                    reportResult(err, msg, beanResult == null ? "" : beanResult.getOrderId());
                } else {
                    PayTipUtil.showPayError(controller.getAppContext());
                }
            }
        };
        
        boolean success = SdkRequests.payOrder(controller.getAppContext(),
                (PayChannel) category.getChannels().get(0), order, tradeNo, extraInfo, callback);
        if (!success) {
            controller.hideLoadingDialog();
            PayTipUtil.showRequestFailed(controller.getAppContext());
        }
    }
    
    @Override
    public ChannelTask toResult(int errCode) {
        ChannelTask channelTask = null;
        switch (errCode) {
            case 0:
                channelTask = ChannelTask.success;
                break;
            default:
                channelTask = ChannelTask.fail;
        }
        return channelTask;
    }
    
}
