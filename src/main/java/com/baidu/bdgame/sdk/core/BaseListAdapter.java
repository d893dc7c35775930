package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that loads its items page by page: the next page loads when the last row shows, until a
 * page comes back empty or fails.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        if (convertView == null) {
            convertView = createItemView();
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
            onHolderRecycled(holder);
        }
        holder.setPosition(position);
        bindItem(position, items.get(position), holder);
        if (position == items.size() - 1 && hasMore && !loading) {
            loadNextPage();
        }
        return convertView;
    }

    /** Starts again from the first page. */
    public void refresh() {
        items.clear();
        page = 0;
        hasMore = true;
        notifyDataSetChanged();
        loadNextPage();
    }

    private void loadNextPage() {
        loading = true;
        onLoadingChanged(true);
        loadPage(++page);
    }

    protected void onDataLoaded(Object response) {
        loading = false;
        if (isValidPage(response)) {
            List pageItems = extractItems(response);
            items.addAll(pageItems);
            if (pageItems.isEmpty()) {
                hasMore = false;
            }
        } else {
            hasMore = false;
        }
        notifyDataSetChanged();
        onLoadingChanged(false);
    }

    protected void onLoadFailed() {
        loading = false;
        hasMore = false;
        onLoadingChanged(false);
    }

    public void toggleSelection(int position) {
    }

    protected abstract View createItemView();

    protected abstract ListViewHolder createHolder(View view);

    protected abstract void onHolderRecycled(ListViewHolder holder);

    protected abstract void bindItem(int position, Object item, ListViewHolder holder);

    protected abstract boolean isValidPage(Object response);

    protected abstract List extractItems(Object response);

    protected abstract void loadPage(int page);

    protected abstract void onLoadingChanged(boolean busy);
}
