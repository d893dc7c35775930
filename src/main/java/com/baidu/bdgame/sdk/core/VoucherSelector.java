/*
 * Drop-down voucher picker attached to an anchor view. It holds the voucher list, the current
 * selection and the pop-up; the ListView and adapter are built in the constructor, while the
 * PopupWindow is created on the first showVouchers. Clicking a row stores that voucher as
 * selected, refreshes the amount text and dismisses the pop-up, and the dismiss listener reports
 * the current selection. That report also happens when the pop-up closes by an outside touch. The
 * default selection is the first voucher whose money equals targetValue, otherwise the first
 * voucher.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

public class VoucherSelector {

    private Context context;
    private View anchor;
    private TextView amountText;
    /**
     * Compared with each voucher's money after AmountFormatter.toLong.
     */
    private long targetValue;
    private PopupWindow popup;
    private ListView listView;
    private VoucherAdapter adapter;
    private VoucherInfo selected;
    private List<VoucherInfo> vouchers = new ArrayList<VoucherInfo>();
    /**
     * Set once the PopupWindow exists and never reset, so one window is reused for every later
     * show.
     */
    private boolean popupShown;
    private OnVoucherSelectListener selectListener;

    public VoucherSelector(Context context, long targetValue) {
        this.context = context;
        this.targetValue = targetValue;
        initListView();
    }

    /**
     * Precondition: a selection must already exist, because updateAmountText reads selected
     * directly rather than through getSelected.
     */
    public void bindAnchor(View view, TextView amountView) {
        anchor = view;
        amountText = amountView;
        updateAmountText();
        if (popup != null) {
            // Resizes an existing pop-up to the new anchor's width.
            popup.update(view, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setVouchers(List<VoucherInfo> vouchers) {
        // A null or empty list is ignored and the previous one kept; a given list is stored by
        // reference, not copied.
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }
        this.vouchers = vouchers;
    }

    public void showVouchers() {
        if (vouchers == null || vouchers.isEmpty()) {
            return;
        }
        showPopup();
        // Runs after the pop-up is shown. indexOf returns -1 when nothing is selected or the
        // selection is not in the list.
        scrollToSelected();
    }

    public boolean isPopupShowing() {
        if (popup != null) {
            return popup.isShowing();
        }
        return false;
    }

    public void scheduleWidthUpdate(final View view) {
        if (popup != null && popup.isShowing()) {
            view.postDelayed(new Runnable() {
                public void run() {
                    // The anchor's width is read when the runnable runs, 300 ms after scheduling,
                    // not when it is posted.
                    popup.update(view, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }, 300);
        }
    }

    public void dismiss() {
        // Precondition: showVouchers must have created the pop-up first, otherwise popup is null
        // here.
        popup.dismiss();
    }

    public VoucherInfo getSelected() {
        if (selected == null) {
            // Falls back to the default voucher and caches it as the selection.
            selected = findDefaultVoucher();
        }
        return selected;
    }

    public VoucherInfo findDefaultVoucher() {
        if (vouchers != null && !vouchers.isEmpty()) {
            for (VoucherInfo voucherInfo : vouchers) {
                // Example: targetValue 500 with vouchers of 300 and 500 picks the 500 one; if none
                // matches, the first voucher is used.
                if (AmountFormatter.toLong(voucherInfo.getMoney()) == targetValue) {
                    return voucherInfo;
                }
            }
            return vouchers.get(0);
        }
        return null;
    }

    public void setSelected(VoucherInfo selected) {
        this.selected = selected;
    }

    private void scrollToSelected() {
        int index = vouchers.indexOf(selected);
        listView.setSelection(index);
    }

    private void showPopup() {
        if (!popupShown) {
            popup = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(context.getResources().getDrawable(
                    ResourceUtil.getDrawableId(context, "bdp_account_tip_btn_bottom")));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                public void onDismiss() {
                    // Reports the selection on every dismissal, even when it did not change.
                    if (selectListener != null) {
                        selectListener.onVoucherSelected(selected);
                    }
                }
            });

            popupShown = true;
        }

        popup.showAsDropDown(anchor);
    }

    private void initListView() {
        listView = new ListView(context);
        listView.setDivider(context.getResources().getDrawable(
                ResourceUtil.getDrawableId(context, "bdp_horizontal_line")));
        listView.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_paycenter_coupon_bg1"));
        listView.setSelector(ResourceUtil.getDrawableId(context, "bdp_paycenter_coupon_bg2"));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (vouchers == null || vouchers.isEmpty()) {
                    return;
                }
                // The position indexes vouchers directly, since the list has no header rows.
                selected = vouchers.get(position);
                updateAmountText();
                popup.dismiss();
            }
        });
        adapter = new VoucherAdapter();
        listView.setAdapter(adapter);
    }

    private void updateAmountText() {
        String amountString = context.getString(ResourceUtil.getStringId(context, "bdp_paycenter_use_voucher"),
                selected.getMoney());
        String expireDateString = context.getString(ResourceUtil.getStringId(
                context, "bdp_paycenter_voucher_expire"), selected.getExpireTime());
        // When the expiry text is present, PayTipUtil colors the range from the end of the amount
        // part to the end of the text. Example: an amount part of 8 chars and a total of 20 gives
        // the range 8 to 20.
        if (!TextUtils.isEmpty(expireDateString)) {
            String text = amountString + expireDateString;
            PayTipUtil.highlight(amountText, text,
                    ResourceUtil.getColorValue(context, "bdp_color_666666"), amountString.length(), text.length());
        } else {
            amountText.setText(amountString);
        }
    }

    public void setOnSelectListener(OnVoucherSelectListener listener) {
        selectListener = listener;
    }

    public static interface OnVoucherSelectListener {
        void onVoucherSelected(VoucherInfo selected);
    }

    class VoucherAdapter extends BaseAdapter {

        private VoucherAdapter() {
        }

        public int getCount() {
            return vouchers.size();
        }

        public VoucherInfo getVoucherAt(int position) {
            return vouchers.get(position);
        }

        public Object getItem(int position) {
            return getVoucherAt(position);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(int position, View view, ViewGroup viewGroup) {

            VoucherViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(context, "bdp_paycenter_view_voucher_item"), null);
                viewHolder = new VoucherViewHolder();
                viewHolder.nameText = (TextView) view.findViewById(
                        ResourceUtil.getViewId(context, "bdp_pay_voucher_name"));
                viewHolder.expireText = (TextView) view.findViewById(
                        ResourceUtil.getViewId(context, "bdp_pay_voucher_expire"));

                view.setTag(viewHolder);
            } else {
                viewHolder = (VoucherViewHolder) view.getTag();
            }

            VoucherInfo voucher = vouchers.get(position);
            viewHolder.nameText.setText(context.getString(ResourceUtil.getStringId(context, "bdp_paycenter_use_voucher"),
                    voucher.getMoney()));
            // The expiry text is set only when the voucher has one.
            if (!TextUtils.isEmpty(voucher.getExpireTime())) {
                viewHolder.expireText.setText(context.getString(
                        ResourceUtil.getStringId(context, "bdp_paycenter_voucher_expire"), voucher.getExpireTime()));
            }

            // Identity comparison with getSelected(), which may set the default selection while
            // rows are being drawn.
            if (voucher == getSelected()) {
                view.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_paycenter_coupon_bg2"));
            } else {
                view.setBackgroundResource(ResourceUtil.getDrawableId(context, "bdp_paycenter_coupon_bg"));
            }

            return view;
        }
    }

    class VoucherViewHolder {
        TextView nameText;
        TextView expireText;

        private VoucherViewHolder() {
        }
    }
}
