package com.bridetra.platform.single.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks for its next page when the user has scrolled it to its end: the listener (load-more or
 * refresh, by the screen's version) is called once, a footer says the page is loading, and the
 * screen tells the list when the page has come or that there is none left.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String TEXT_LOADING = "正在加载...";
	private static final String TEXT_NO_MORE = "没有更多了";

	private final TextView footer;
	private OnLoadMoreListener loadMoreListener;
	private OnRefreshListener refreshListener;
	private OnScrollListener scrollListener;
	private boolean loading;
	private boolean allLoaded;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(padding, padding, padding, padding);
		footer.setVisibility(GONE);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			askNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void askNextPage() {
		if (loading || allLoaded || (loadMoreListener == null && refreshListener == null)) {
			return;
		}
		loading = true;
		footer.setText(TEXT_LOADING);
		footer.setVisibility(VISIBLE);
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		} else {
			refreshListener.onRefresh();
		}
	}

	/** The asked-for page has come (or failed): the list may ask again. */
	public void onLoadComplete() {
		loading = false;
		if (!allLoaded) {
			footer.setVisibility(GONE);
		}
	}

	public void setLoadMoreComplete() {
		onLoadComplete();
	}

	public void onRefreshComplete() {
		onLoadComplete();
	}

	public void finishRefresh() {
		onLoadComplete();
	}

	public void onDataReady() {
		onLoadComplete();
	}

	/** There are no more pages: the list stops asking and says so. */
	public void setAllLoaded() {
		loading = false;
		allLoaded = true;
		footer.setText(TEXT_NO_MORE);
		footer.setVisibility(VISIBLE);
	}

	public void disableLoadMore() {
		setAllLoaded();
	}

	public void showNoMoreData() {
		setAllLoaded();
	}
}
