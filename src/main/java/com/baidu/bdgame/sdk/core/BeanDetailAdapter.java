/*
 * Feeds a paged, expandable list of bean transaction records for the current month into a list
 * view, on top of BaseListAdapter. The base class asks for pages through loadPage, and the request
 * callback passes the server response back through onDataLoaded. The Object-typed overrides cast
 * that response and delegate to the typed isValidPage and extractItems. Rows are built by
 * createItemView and createHolder and filled by bindItem, which expands only the single position
 * recorded by toggleSelection. The loading flag from the base class is forwarded to a listener set
 * by the owning page.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 百度豆账单Adapter
 *
 * @see BaseListAdapter
 */
public class BeanDetailAdapter extends BaseListAdapter {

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
     * Receives the base class's busy flag; until setListener is called it is null and the flag is
     * dropped.
     */
    private ResultListener listener;

    public BeanDetailAdapter(Context context) {
        super(context);
    }

    protected List<BeanDetailItem> extractItems(BeanDetailResponse response) {
        return response.getItems();
    }

    protected boolean isValidPage(BeanDetailResponse response) {

        // A page is valid only when the response and its item list exist and the list has at least
        // one entry; a null response or an empty list both fail.
        boolean ret = (response != null) && (response.getItems() != null) && (response.getItems().size() > 0);

        // The toast shows only when the list already holds more than one page. For example, with
        // 25 rows loaded an empty next page shows it, while an empty first load with 0 rows fails
        // silently.
        if (!ret && (getCount() > PAGE_SIZE)) {
            ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_amazing_loading_no_more_page"));
        }

        return ret;
    }

    @Override
    protected ListViewHolder createHolder(View view) {
        // Child views are looked up before the base init runs with the row view and this adapter.
        BeanDetailHolder holder = new BeanDetailHolder();
        holder.bindViews(view);
        holder.init(view, this);
        return holder;
    }

    @Override
    public void toggleSelection(int i) {
        // Tapping the open row closes it. Tapping any other row moves the single expanded slot:
        // with row 3 open, tapping 5 leaves only 5 open.
        if (selectedPosition == i) {
            selectedPosition = -1;
        } else {
            selectedPosition = i;
        }
        // Every visible row is rebound so that the previously expanded row also collapses; then
        // the base class runs its own toggle handling.
        notifyDataSetChanged();
        super.toggleSelection(i);
    }

    /**
     * Fills one recycled row from an item, and does nothing when the item is null. The time view
     * is set only when the server time parses with the yyyyMMdd HH:mm:ss pattern.
     */
    protected void bindDetailItem(int position, BeanDetailItem item, ListViewHolder holder) {

        if (item != null) {

            BeanDetailHolder h = (BeanDetailHolder) holder;

            h.nameView.setText(item.getName());

            Date date = DateUtil.parseDate(item.getTime(), "yyyyMMdd HH:mm:ss");

            if (date != null) {
                h.timeView.setText(DateUtil.formatDate(date, "yyyy.M.d HH:mm"));
            }

            h.orderNoView.setText(item.getOrderNo());

            // Stays empty for types outside the two branches, so those rows show the bean amount
            // with no prefix. For example, type 2 with amount 50 shows -50, type 1 shows +50 and
            // type 3 shows 50.
            String sign = "";

            if (item.getType() == 1 || item.getType() == 8) {
                // 充值
                h.moneyLabelView.setText(ResourceUtil.getStringId(getContext(), "bdp_paycenter_order_list_recharge_money_label"));
                // Recharge rows format the amount into a string resource, while consume rows show
                // the item's money text unchanged.
                h.moneyView.setText(getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_order_list_recharge_money"), item.getAmount()));
                sign = "+";
            } else if (item.getType() == 2 || item.getType() == 4) {
                // 消费
                h.moneyLabelView.setText(ResourceUtil.getStringId(getContext(), "bdp_paycenter_order_list_consume_content"));
                h.moneyView.setText(item.getMoney());
                sign = "-";
            }

            h.beanView.setText(sign + item.getBeanAmount());

            // Rows are recycled, so both states set all three views explicitly; otherwise an
            // earlier expansion would carry over to another position.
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
        // Inflated without a parent; the base class decides where the row is attached.
        return LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "bdp_adapter_pay_baidu_bean_detail"), null);
    }

    @Override
    protected void onLoadingChanged(boolean busy) {
        // Reports true while a page request is in flight and false when it ends; the page uses
        // this to swap the list and the empty text.
        if (listener != null) {
            listener.onResult(busy);
        }
    }

    @Override
    protected void loadPage(int page) {
        // The month always comes from the device clock formatted as yyyyMM, so only the current
        // month's records are paged.
        String month = DateUtil.formatDate(new Date(), "yyyyMM");
        // A false return means the request was not sent, and that case is shown as an
        // invalid-token toast. A sent request ends in the callback: error code 0 hands the
        // response to the base class, and any other code shows the server message and reports
        // failure.
        if (!SdkRequests.queryBeanDetail(getContext(), "15", month, PAGE_SIZE, page, new Callback2<BeanDetailResponse>() {
            @Override
            public void onResult(int errorCode, String errorMsg, BeanDetailResponse response) {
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
        // Casts whatever item the base class holds to the bean record type; a row of another type
        // would fail here.
        bindDetailItem(position, (BeanDetailItem) item, holder);
    }

    @Override
    protected boolean isValidPage(Object response) {
        // Bridge from the untyped base signature to the typed check above.
        return isValidPage((BeanDetailResponse) response);
    }

    @Override
    protected List extractItems(Object response) {
        // Bridge to the typed extraction; it reads the item list without a null check, so it
        // relies on the page having passed isValidPage.
        return extractItems((BeanDetailResponse) response);
    }

    /**
     * 百度豆账单ViewHolder
     */
    class BeanDetailHolder extends ListViewHolder {

        private TextView nameView;
        private TextView beanView;
        private TextView timeView;
        private TextView moneyLabelView;
        private TextView moneyView;
        private TextView orderNoView;
        private LinearLayout detailLayout;
        private ImageView arrowIcon;
        private ImageView moreIcon;

        /**
         * Only this adapter creates holders, through createHolder.
         */
        private BeanDetailHolder() {
        }

        /**
         * Resolves each child view id by name at runtime. A row layout that lacks one of these
         * names leaves that field null.
         */
        @Override
        public void bindViews(View view) {
            nameView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_name"));
            beanView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_bean"));
            timeView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_time"));
            detailLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(getContext(), "lin_detail"));
            moneyLabelView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_money_label"));
            moneyView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_money"));
            orderNoView = (TextView) view.findViewById(ResourceUtil.getViewId(getContext(), "txt_order_no"));
            arrowIcon = (ImageView) view.findViewById(ResourceUtil.getViewId(getContext(), "img_triangle"));
            moreIcon = (ImageView) view.findViewById(ResourceUtil.getViewId(getContext(), "img_have_more"));
        }
    }

}
