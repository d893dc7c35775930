/*
 * Feeds a paged, expandable list of order records for the current month into a list view, on top
 * of BaseListAdapter. The base class requests pages through loadPage, and the callback hands the
 * server response to onDataLoaded. The Object-typed overrides cast that response and delegate to
 * the typed isValidPage and extractItems. Each row shows a name, money, time and a status icon.
 * The detail part, which holds the item name, pay name, order number and a complain button tagged
 * with the row's record, is expanded only for the position chosen by toggleSelection. Busy-state
 * changes are forwarded to a listener set by the owning page.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 订单账单列表Adapter
 *
 * @see BaseListAdapter
 */
public class OrderDetailAdapter extends BaseListAdapter {

    /**
     * Rows requested per page, and also the row count that must be exceeded before isValidPage
     * shows the no-more-pages toast.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Position of the one expanded row, or -1 when every row is collapsed.
     */
    private int selectedPosition = -1;
    /**
     * Receives the base class's busy flag; it stays null until setListener is called, and changes
     * are dropped until then.
     */
    private ResultListener listener;

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    protected List<OrderDetailItem> extractItems(OrderDetailResponse response) {
        return response.getItems();
    }

    protected boolean isValidPage(OrderDetailResponse response) {

        // A page is valid only when the response and its list exist and the list is non-empty; a
        // null response and an empty list are treated alike.
        boolean ret = (response != null) && (response.getItems() != null) && (response.getItems().size() > 0);

        // Only a list that already holds more than one page gets the toast. For example, with 30
        // rows an empty next page shows it, while an empty first load stays silent.
        if (!ret && (getCount() > PAGE_SIZE)) {
            ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_amazing_loading_no_more_page"));
        }

        return ret;
    }

    @Override
    protected ListViewHolder createHolder(View view) {
        // Views are looked up, and the complain listener is registered, before the base init runs
        // with the row view and this adapter.
        OrderDetailHolder holder = new OrderDetailHolder();
        holder.bindViews(view);
        holder.init(view, this);
        return holder;
    }

    @Override
    public void toggleSelection(int i) {
        // Tapping the open row closes it, and tapping another row moves the single expanded slot
        // there.
        if (selectedPosition == i) {
            selectedPosition = -1;
        } else {
            selectedPosition = i;
        }
        // All visible rows are rebound so that the previously expanded row collapses too; then the
        // base class gets the toggle.
        notifyDataSetChanged();
        super.toggleSelection(i);
    }

    /**
     * Fills one recycled row from an order record, and skips the whole row when the record is
     * null. The time is shown only when it parses with the yyyyMMdd HH:mm:ss pattern.
     */
    protected void bindOrderItem(int position, OrderDetailItem item, ListViewHolder holder) {

        if (item != null) {

            OrderDetailHolder h = (OrderDetailHolder) holder;

            h.nameView.setText(item.getName());
            h.moneyView.setText(item.getMoney());

            Date date = DateUtil.parseDate(item.getTime(), "yyyyMMdd HH:mm:ss");

            if (date != null) {
                h.timeView.setText(DateUtil.formatDate(date, "yyyy.M.d HH:mm"));
            }

            // Status is compared as a string with the literal first, so a null status falls
            // through to the final branch without an exception.
            if ("0".equals(item.getStatus())) {
                // 初始化
                h.statusIcon.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_pay_order_list_init"));
            } else if ("1".equals(item.getStatus())) {
                // 成功
                h.statusIcon.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_pay_order_list_success"));
            } else if ("2".equals(item.getStatus())) {
                // 失败
                h.statusIcon.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_pay_order_list_fail"));
            } else {
                // Any status other than 0, 1 or 2, including null, hides the icon instead of
                // choosing one.
                h.statusIcon.setVisibility(View.INVISIBLE);
            }

            h.itemNameView.setText(item.getItemName());
            h.payNameView.setText(item.getPayName());
            h.orderNoView.setText(item.getOrderNo());
            // The record is stored on the button so that the click handler reads the record of
            // whatever row the recycled button currently serves.
            h.complainButton.setTag(item);

            // Both branches set all three views, because a recycled row may still carry the state
            // of another position.
            if (position == selectedPosition) {
                // 展开
                h.detailLayout.setVisibility(View.VISIBLE);
                h.moreIcon.setVisibility(View.INVISIBLE);
                h.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                // 折叠
                h.detailLayout.setVisibility(View.GONE);
                h.moreIcon.setVisibility(View.VISIBLE);
                h.arrowIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onHolderRecycled(ListViewHolder holder) {

    }

    @Override
    protected View createItemView() {
        // Inflated without a parent; the base class attaches the row.
        return LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "bdp_adapter_pay_order_detail"), null);
    }

    @Override
    protected void onLoadingChanged(boolean busy) {
        // Reports true while a page request runs and false when it ends.
        if (listener != null) {
            listener.onResult(busy);
        }
    }

    @Override
    protected void loadPage(int page) {
        // The month always comes from the device clock as yyyyMM, so only the current month's
        // orders are listed.
        String month = DateUtil.formatDate(new Date(), "yyyyMM");
        // A false return means the request was never sent, and that case is shown as an
        // invalid-token toast. When the request is sent, error code 0 passes the response to the
        // base class, and any other code toasts the server message and reports failure.
        if (!SdkRequests.queryOrderDetail(getContext(), "7", month, PAGE_SIZE, page, new Callback2<OrderDetailResponse>() {
            @Override
            public void onResult(int errorCode, String errorMsg, OrderDetailResponse response) {
                if (errorCode == 0) {
                    onDataLoaded(response);
                } else {
                    ToastUtil.show(getContext(), errorMsg);
                    onLoadFailed();
                }
            }
        })) {
            ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_token_invalid"));
            onLoadFailed();
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItem(int position, Object item, ListViewHolder holder) {
        // Casts the base class's item to an order record before binding.
        bindOrderItem(position, (OrderDetailItem) item, holder);
    }

    @Override
    protected boolean isValidPage(Object response) {
        // Bridge from the untyped base signature to the typed check.
        return isValidPage((OrderDetailResponse) response);
    }

    @Override
    protected List extractItems(Object response) {
        // Reads the item list without a null check, so it relies on the page having passed
        // isValidPage.
        return extractItems((OrderDetailResponse) response);
    }

    /**
     * 订单账单ViewHolder
     */
    class OrderDetailHolder extends ListViewHolder {

        private TextView nameView;
        private TextView moneyView;
        private TextView timeView;
        private ImageView statusIcon;
        private TextView itemNameView;
        private TextView payNameView;
        private TextView orderNoView;
        private LinearLayout detailLayout;
        private Button complainButton;
        private ImageView arrowIcon;
        private ImageView moreIcon;

        /**
         * Holders are created only by this adapter's createHolder.
         */
        private OrderDetailHolder() {
        }

        @Override
        public void bindViews(View view) {
            // Child ids are resolved by name at runtime; a missing name in the row layout leaves
            // the matching field null.
            nameView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_name"));
            moneyView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_money"));
            timeView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_time"));
            statusIcon = (ImageView) view.findViewById(ResourceUtil.getViewId(getContext(), "img_status"));
            detailLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(getContext(), "lin_detail"));
            itemNameView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_item_name"));
            payNameView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_pay_name"));
            orderNoView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_order_no"));
            complainButton = (Button) view.findViewById(ResourceUtil.getViewId(getContext(), "btn_complain"));
            arrowIcon = (ImageView) view.findViewById(ResourceUtil.getViewId(getContext(), "img_triangle"));
            moreIcon = (ImageView) view.findViewById(ResourceUtil.getViewId(getContext(), "img_have_more"));

            // Registered once per holder, not per bind, so the current record is read back from
            // the button tag at click time.
            complainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderDetailItem item = (OrderDetailItem) complainButton.getTag();
                }
            });

        }

    }

}
