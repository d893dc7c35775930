/*
 * Drives the SMS verification step of a payment. showVerify or showVerifyWithCode opens the dialog
 * through a VerifyDialogManager and passes along the resend and submit callbacks held in fields;
 * those callbacks route back into handleResend and submitVerify. Both methods send requests
 * through SdkRequests using the channel set, order and parameters stored by the setters, so the
 * setters must run before the user can resend or submit. Results go to the dialog manager for
 * countdown control, to PayTipUtil for tips, or to the PayCallback once the payment outcome is
 * known.
 */
package com.baidu.bdgame.sdk.core;

public class VerifyFlowController {
    private PayCenterPresenter host;
    private PayCallback payCallback;
    private ChannelItem<SelectionState> channelSet;
    private QueryParams queryParams;
    private ActionInfo verifyParams;
    private ProductInfo requestParams;
    private VerifyDialogManager dialogManager;
    private DismissCallback dismissCallback;
    private OrderInfo2 payInfo;

    public VerifyFlowController(PayCenterPresenter host, PayCallback callback) {
        this.host = host;
        this.payCallback = callback;
        // The host must already have an activity at construction, because the dialog manager keeps
        // the one returned here.
        this.dialogManager = new VerifyDialogManager(this.host.getActivity());
    }

    public void setDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    /**
     * Created when the field is initialised, so the same instance is passed to the dialog on every
     * show.
     */
    private ResendCallback resendCallback = new ResendCallback() {
        @Override
        public void onResend(final PayOrder order) {
            handleResend(order);
        }
    };

    private VerifySubmitCallback submitCallback = new VerifySubmitCallback() {
        @Override
        public void onSubmit(PayOrder order, String code) {
            submitVerify(order, code);
        }
    };

    /**
     * Resets and shows the dialog, then treats the code as sent. That shows the success tip and
     * starts the dialog's countdown, if one exists for this order.
     */
    public void showVerify(PayOrder order) {
        dialogManager.showVerify(order, dismissCallback, resendCallback, submitCallback);
        dialogManager.onVerifySent(order);
    }

    /**
     * Reopens the dialog with a code already typed and a countdown value restored; no send is
     * reported, so no tip is shown.
     */
    public void showVerifyWithCode(PayOrder order, String code, int countdown) {
        dialogManager.showVerifyWithCode(order, code, countdown, dismissCallback, resendCallback, submitCallback);
    }

    /**
     * When requestVerifyCode returns false, the request was not sent: the countdown for this order
     * is stopped and a request-failed tip is shown. Once a request is sent, result 0 starts the
     * countdown with a success tip, and any other result stops it with a failure tip.
     */
    private void handleResend(final PayOrder order) {
        if (!SdkRequests.requestVerifyCode(host.getContext(), order, channelSet, payInfo, new Callback2<Void>() {
            @Override
            public void onResult(int resultCode, String resultText, Void unused) {
                if (resultCode == 0) {
                    dialogManager.onVerifySent(order);
                } else {
                    dialogManager.onVerifyFailed(order);
                }
            }
        })) {
            dialogManager.resetDialog(order);
            PayTipUtil.showRequestFailed(host.getContext());
        }
    }

    /**
     * Loading is shown before the request, and every outcome hides it. Result 0 and codes known to
     * ErrorCodeChecker are passed to the PayCallback. 360101 reopens the same dialog, which was
     * dismissed on submit, with a wrong-code tip so the user can retry. Any other result only
     * shows a generic pay error and leaves the callback uncalled.
     */
    private void submitVerify(final PayOrder order, String code) {
        host.showLoadingTips();
        if (!SdkRequests.submitVerifyCode(host.getContext(), channelSet, queryParams, order, code, requestParams, verifyParams, payInfo, new Callback2<Void>() {
            @Override
            public void onResult(int resultCode, String resultText, Void unused) {
                host.hideLoadingDialog();
                if (resultCode == 0) {
                    payCallback.onPayResult(resultCode, resultText);
                } else if (resultCode == 360101) {
                    // verify code rejected: show the dialog again
                    dialogManager.showDialog();
                    PayTipUtil.showTip(host.getContext(), "bdp_paycenter_tips_verify_code_fail");
                } else if (ErrorCodeChecker.isKnownError(resultCode)) {
                    payCallback.onPayResult(resultCode, resultText);
                } else {
                    PayTipUtil.showPayError(host.getContext());
                }
            }
        })) {
            host.hideLoadingDialog();
            PayTipUtil.showRequestFailed(host.getContext());
        }
    }

    public void setPayInfo(OrderInfo2 info) {
        payInfo = info;
    }

    public void setRequestParams(ProductInfo params) {
        requestParams = params;
    }

    public void setVerifyParams(ActionInfo info) {
        verifyParams = info;
    }

    public void setChannelSet(ChannelItem<SelectionState> set) {
        channelSet = set;
    }

    public void setQueryParams(QueryParams queryParams) {
        this.queryParams = queryParams;
    }
}
