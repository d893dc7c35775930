/*
 * Turns pay-page actions into order submissions. The PaymentCallback built in the constructor
 * sends confirm, voucher-check and account-change events into dispatchAction, which picks one of
 * two PayExecutor submit calls. pay() is a separate channel path driven by the OrderState snapshot
 * that initOrderState builds. The controller keeps no order of its own: it reads and writes the
 * order and ActionInfo held by the PayPage, and voucher ids and channel parameters build up in
 * that ActionInfo. The page must already have an account and an order when the constructor runs,
 * because initOrderState reads them.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import com.bridetra.platform.single.util.ResourceUtil;

public class PayController {

    /**
     * Action codes read only by dispatchAction; any other value makes it do nothing.
     */
    private final int ACTION_PAY_WITH_VOUCHER = 0;
    private final int ACTION_PAY_WITHOUT_VOUCHER = 1;

    private PaymentCallback listener;
    private PayPage callback;
    private TipsDialog voucherDialog;
    private ControllerStack payParams;
    private OrderState orderState;

    public PaymentCallback getCallback() {
        return listener;
    }

    public PayController(PayPage view, ControllerStack stack) {
        callback = view;
        payParams = stack;
        listener = new PaymentCallback() {

            @Override
            public void onConfirm() {
                dispatchAction(ACTION_PAY_WITH_VOUCHER);
            }

            @Override
            public void onVoucherChecked(VoucherInfo voucher) {
                // Amounts are compared as longs after AmountFormatter.toLong. A voucher worth more
                // than the order needs confirmation in the dialog first; an equal or smaller one
                // is applied at once.
                if (AmountFormatter.toLong(voucher.getAmount()) > callback.getOrder().getAmount()) {
                    showVoucherDialog(voucher);
                } else {
                    applyVoucherPayment(voucher);
                }
            }

            @Override
            public void onAccountChanged(int position) {
                PayController.this.onAccountSelected(position);
            }
        };

        initOrderState();
    }

    private void applyVoucherPayment(final VoucherInfo voucher) {
        // The voucher id goes into the page's ActionInfo before submitting, so submitVoucherOrder
        // receives it through getActionInfo.
        getOrCreateTicket().add(voucher.getId());
        dispatchAction(ACTION_PAY_WITHOUT_VOUCHER);
    }

    private void showVoucherDialog(final VoucherInfo voucher) {
        Context context = callback.getViewContext();
        // The dialog is built on first use and reused; its title is set once, while its content is
        // refreshed on every call below.
        if (voucherDialog == null) {
            voucherDialog = new TipsDialog(context);
            voucherDialog.setTitle(context.getResources().getString(ResourceUtil.getStringId(context, "bdp_tips")));
            voucherDialog.setListener(new TipsDialog.ButtonListener() {

                @Override
                public void onOk() {
                    applyVoucherPayment(voucher);
                }

                @Override
                public void onCancel() {
                    voucherDialog.cancel();
                }
            });
        }

        voucherDialog.setContent(context.getResources().getString(
                ResourceUtil.getStringId(context, "bdp_paycenter_voucher_pay_tips"), voucher.getAmount()));
        voucherDialog.show();
    }

    public void dismissVoucherDialog() {
        if (voucherDialog != null && voucherDialog.isShowing()) {
            voucherDialog.adjustWidth();
        }
    }

    public void release() {
    }

    public boolean isWaiting() {
        return callback.isWaiting();
    }

    public OrderState getOrderState() {
        return orderState;
    }

    /**
     * Can be called again to rebuild the snapshot from the page's current balance, order amount,
     * account type, exchange rate and pay mode. getPayAmount, pay and isBusy read whichever
     * instance is current.
     */
    public void initOrderState() {
        orderState = new OrderState();
        orderState.init(callback.getAccount().getBalance(), callback.getOrder().getAmount(),
                callback.getAccount().getType(), callback.getExchangeRate(), callback.getPayMode());
    }

    private void dispatchAction(int action) {
        if (action == ACTION_PAY_WITH_VOUCHER) {
            payWithVoucher();
        } else if (action == ACTION_PAY_WITHOUT_VOUCHER) {
            payWithoutVoucher();
        }
    }

    private void payWithVoucher() {
        // Both submit paths reset the pay amount to the full order amount before submitting.
        callback.getOrder().setPayAmount(callback.getOrder().getAmount());
        callback.getPayExecutor().submitOrder(callback, callback.getOrder(), callback.getChannelInfo().getChannelId(),
                callback.getExtraInfo(), callback.getActionInfo(), payParams);
    }

    private void payWithoutVoucher() {
        callback.getOrder().setPayAmount(callback.getOrder().getAmount());
        callback.getPayExecutor().submitVoucherOrder(callback, callback.getOrder(), callback.getExtraInfo(),
                callback.getActionInfo(), payParams);
    }

    public void onAccountSelected(int position) {

        // An invalid position is ignored and leaves the order unchanged.
        if (!AmountFormatter.isValid(callback.getContext(), position)) {
            return;
        }

        applyAmount(position);
    }

    private void applyAmount(int position) {

        // The chosen balance entry's amount replaces the order amount and is submitted at once
        // through the ACTION_PAY_WITH_VOUCHER path.
        long amount = AmountFormatter.toLong(BalanceInfo.getAmount(position));
        callback.getOrder().setAmount(amount);
        dispatchAction(ACTION_PAY_WITH_VOUCHER);
    }

    public long getPayAmount() {
        long amount = 0;
        // Selected type 2 yields the activity amount and type 4 the voucher amount; any other type
        // yields 0. isVoucherEligible and resolveVoucherType check the same two codes.
        if (orderState.getSelectedType() == 2) {
            amount = orderState.getActivityAmount();
        } else if (orderState.getSelectedType() == 4) {
            amount = orderState.getVoucherAmount();
        }
        return amount;
    }

    public void pay(ChannelList channel) {
        long expectedAmount = getPayAmount();
        ActionInfo ticket = getOrCreateTicket();
        // A channel parameter is added only when the validator asks for one and the page holds a
        // non-null value.
        if (ChannelValidator.needsChannelParam(callback.getContext(), channel)) {
            if (callback.getChannelParam() != null) {
                ticket.add(callback.getChannelParam());
            }
        }

        // For type 4 this adds the selected voucher id to the same ticket that is passed below, so
        // it must run before submitChannelOrder.
        handleOrderState(orderState.getSelectedType());
        callback.getPayExecutor().submitChannelOrder(callback.getOrder(), channel,
                callback.getExtraInfo(), ticket, isVoucherEligible(), resolveVoucherType(orderState.getSelectedType()),
                expectedAmount, payParams);
    }

    private boolean isVoucherEligible() {
        if (orderState.getSelectedType() != 2 && orderState.getSelectedType() != 4) {
            return false;
        }
        return true;
    }

    private void handleOrderState(int orderState) {
        switch (orderState) {
            case 4:
                // Precondition: OrderState must hold a selected voucher whenever type 4 is
                // selected, otherwise getId throws NullPointerException.
                VoucherInfo voucherInfo = this.orderState.getSelectedVoucher();
                getOrCreateTicket().add(voucherInfo.getId());
                break;

            default:
                break;
        }
    }

    /**
     * Only type 2 maps to QueryParams.ACTIVITY; type 4 and every other type give null.
     */
    private QueryParams resolveVoucherType(int orderState) {
        QueryParams type = null;
        switch (orderState) {
            case 2:
                type = QueryParams.ACTIVITY;
                break;
            case 4:
                type = null;
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    /**
     * Creates the page's ActionInfo on first use. CouponManager.mergeState writes into the same
     * object, so voucher ids and merged state end up together.
     */
    private ActionInfo getOrCreateTicket() {
        if (callback.getActionInfo() == null) {
            callback.setActionInfo(new ActionInfo());
        }
        return callback.getActionInfo();
    }

    /**
     * True while OrderState reports that either activities or vouchers are still loading.
     */
    public boolean isBusy() {
        return orderState.isActivityLoading() || orderState.isVoucherLoading();
    }

    public static interface PaymentCallback {
        public void onConfirm();
        public void onVoucherChecked(VoucherInfo voucher);
        public void onAccountChanged(int position);
    }
}
