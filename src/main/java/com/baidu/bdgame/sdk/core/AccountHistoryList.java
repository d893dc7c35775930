/*
 * Renders saved accounts as rows in a ViewGroup that the caller supplies, without using an
 * adapter. show stores the container and the empty callback, then calls refreshItems, which clears
 * the container and inflates one row per account. Tapping a row reports that account to the item
 * listener. A row's delete icon removes the account from the shared list, rebuilds the rows, drops
 * the saved account and then notifies the delete listener. If a rebuild finds the list empty, no
 * rows are added and the empty listener fires instead.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 用户账号历史列表
 */
public class AccountHistoryList {

    private Context appContext;
    //数据源
    private List<Passport> accounts;
    //列表根结点
    private ViewGroup container;

    //点击某一项
    public interface OnItemClickListener {
        public void onItemClick(Passport account);
    }
    private OnItemClickListener itemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    //删除某一项
    public interface OnItemDeleteListener {
        public void onItemDelete(Passport account);
    }
    private OnItemDeleteListener deleteListener;
    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.deleteListener = listener;
    }

    //空数据事件
    public interface OnEmptyListener {
        public void onEmpty();
    }
    private OnEmptyListener emptyListener;

    /**
     * The list reference is kept as given, not copied, so deletions here shrink the caller's list
     * as well.
     */
    public AccountHistoryList(Context appContext, List<Passport> accounts) {
        this.appContext = appContext;
        this.accounts = accounts;
    }

    /**
     * The row's account is captured as final, so its handlers still act on that account after
     * deletions shift positions.
     */
    private View createItemView(int position, boolean showDivider) {
        final Passport item = accounts.get(position);
        View listItem = LayoutInflater.from(appContext).inflate(
                ResourceUtil.getLayoutId(appContext, "bdp_adapter_account_history_list_item"), null);
        TextView userNameText = (TextView) listItem
                .findViewById(ResourceUtil.getViewId(appContext, "txt_account"));
        userNameText.setText(item.getDisplayName());
        ImageView deleteButton = (ImageView) listItem
                .findViewById(ResourceUtil.getViewId(appContext, "img_del"));
        // Order matters: the list shrinks first, so refreshItems rebuilds without this row and may
        // fire onEmpty before the saved account is removed and onItemDelete runs.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从本地列表删除
                accounts.remove(item);
                //刷新列表
                refreshItems();
                //从本地清除缓存
                BdGameApi.removeSavedAccount(appContext, item.getToken());
                //发送事件通知
                if (null != deleteListener) {
                    deleteListener.onItemDelete(item);
                }
            }
        });

        View dividerView = listItem
                .findViewById(ResourceUtil.getViewId(appContext, "v_divider"));
        // INVISIBLE rather than GONE keeps the row height the same as rows that show a divider.
        if (showDivider) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.INVISIBLE);
        }

        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(item);
                }
            }
        });

        return listItem;
    }

    /**
     * Needs container to be set by show first. Every call rebuilds all rows and reapplies the
     * background and the 6dp padding, even when no row is added.
     */
    private void refreshItems() {
        container.removeAllViews();
        container.setBackgroundResource(ResourceUtil.getDrawableId(appContext, "bdp_bg_white_round_border"));
        int padding = DeviceInfo.dipToPx(appContext, 6.0F);
        container.setPadding(padding, padding, padding, padding);

        //数据列表
        if (0 < accounts.size()) {
            for (int i = 0; i < accounts.size(); ++i) {
                // Only the last row hides its divider. For example, with 3 accounts rows 0 and 1
                // show it and row 2 does not.
                boolean showDivider = (i == accounts.size() - 1) ? false : true;
                View item = createItemView(i, showDivider);
                container.addView(item);
            }
        } else {
            if (null != emptyListener) {
                emptyListener.onEmpty();
            }
        }
    }

    /**
     * The click and delete listeners can be set after show, because row handlers read those fields
     * only when a click happens.
     */
    public void show(ViewGroup parent, OnEmptyListener emptyListener) {
        this.container = parent;
        this.emptyListener = emptyListener;

        refreshItems();
    }
}
