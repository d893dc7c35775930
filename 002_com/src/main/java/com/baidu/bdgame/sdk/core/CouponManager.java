/*
 * Gathers promotion activities and vouchers for one pay page into a single list, filled by two
 * independent asynchronous requests started from loadCoupons. Each non-empty batch is added to the
 * shared list, and the page is then notified with EVENT_COUPONS_LOADED. The voucher response also
 * carries action info, which is merged into the page's ActionInfo. After clear() the list is null,
 * and every later call to getCoupons, hasCoupons or a load handler sees that state.
 */
package com.baidu.bdgame.sdk.core;

import java.util.ArrayList;
import java.util.List;

public class CouponManager {

    public static final int EVENT_COUPONS_LOADED = 9999;
    public static final int EVENT_COUPONS_EMPTY = 10000;
    public static final int ERROR_PAY_DENIED = 10001;

    /**
     * Voucher CouponItem entries are added to this list too, so for addAll to compile they must be
     * ActivityInfo instances.
     */
    private List<ActivityInfo> coupons = null;
    private PayPage session;

    public CouponManager(PayPage session) {
        this.session = session;
        coupons = new ArrayList<ActivityInfo>();
    }

    public List<ActivityInfo> getCoupons() {
        return coupons;
    }

    /**
     * Returns false both before any batch has arrived and after clear().
     */
    public boolean hasCoupons() {
        if (coupons != null && !coupons.isEmpty()) {
            return true;
        }
        return false;
    }

    public void loadCoupons() {
        // The activity callback ignores status; onCouponsLoaded drops only null or empty lists.
        SdkRequests.loadActivities(session.getContext(),
                new Callback2<List<ActivityInfo>>() {
                    @Override
                    public void onResult(int status, String statusDesc, List<ActivityInfo> promotionList) {
                        onCouponsLoaded(promotionList);
                    }
                });

        SdkRequests.loadVoucherBundle(session.getContext(), new Callback2<CouponBundle>() {
            @Override
            public void onResult(int status, String statusDesc, CouponBundle couponBundle) {
                // A nonzero status or a missing bundle drops both the vouchers and the action
                // info.
                if (status != 0 || couponBundle == null) {
                    return;
                }
                onVouchersLoaded(couponBundle.getVouchers());
                // merge state params from voucher request
                mergeState(couponBundle.getActionInfo());
            }
        });
    }

    private void onCouponsLoaded(List<ActivityInfo> promotions) {
        // An empty batch adds nothing and sends no event.
        if (coupons == null || promotions == null || promotions.isEmpty()) {
            return;
        }

        coupons.addAll(promotions);
        session.onEvent(EVENT_COUPONS_LOADED);
    }

    private void onVouchersLoaded(List<CouponItem> vouchers) {
        if (coupons == null || vouchers == null || vouchers.isEmpty()) {
            return;
        }

        // Inserting at index 0 keeps vouchers ahead of activities in either arrival order:
        // activities first gives [A], then [V, A]; vouchers first gives [V], then [V, A].
        coupons.addAll(0, vouchers);
        session.onEvent(EVENT_COUPONS_LOADED);
        // Only a non-empty voucher batch is reported through TagUploader; activity batches are
        // not.
        TagUploader.submit(session.getContext(), SessionRecord.create(40));
    }

    private void mergeState(ActionInfo ticket) {
        if (ticket == null) {
            return;
        }

        // Creates the page's ActionInfo on first use so that merge has a target.
        // PayController.getOrCreateTicket fills the same object.
        if (session.getActionInfo() == null) {
            session.setActionInfo(new ActionInfo());
        }
        session.getActionInfo().merge(ticket);
    }

    /**
     * After clear, getCoupons returns null and hasCoupons returns false. Coupon results arriving
     * later are then ignored.
     */
    public void clear() {
        if (coupons != null) {
            coupons.clear();
            coupons = null;
        }
    }
}
