/*
 * Shows a paged point history inside the account manager panel. The constructor pushes the record
 * layout, hides the other sections, shows progress, requests page 0 and adds a scroll listener
 * that asks for the next page when the grid reaches its end. PointHistoryListener appends each
 * returned page to the shared items list, increments pageIndex and sets hasMore false once a page
 * has fewer than 20 entries; an empty first page shows the no-history layout instead. The loading
 * flag is cleared when the scroll listener sends a request and set again by either callback, so
 * further scroll events wait for that response.
 */
package com.bridetra.platform.view.user;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.adapter.PointAdapter;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.model.PointHistoryItem;
import com.bridetra.platform.model.PointHistoryResponse;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

public class PointHistoryView {
	private GridView pointList;
	private AccountManagerView parentPanel;
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout netErrorLayout;
	private LinearLayout dataErrorLayout;
	private LinearLayout progressLayout;
	private LinearLayout noHistoryLayout;
	private TextView myPointText;
	private RelativeLayout topBar;
	private LinearLayout pointLayout;
	private LinearLayout numberBoxLayout;
	private LinearLayout myToolsLayout;
	private LinearLayout toolsDetailLayout;
	/**
	 * Holds every page received so far. The adapter is built on this same list, so later pages
	 * only need notifyDataSetChanged.
	 */
	private ArrayList<PointHistoryItem> items = new ArrayList<PointHistoryItem>();
	private PointAdapter adapter;
	/**
	 * Next page to request. It starts at 0, is sent as a decimal string and is incremented only
	 * after a non-empty page.
	 */
	private int pageIndex;
	/**
	 * Cleared once a page returns fewer than 20 items, including zero, which stops the scroll
	 * listener from requesting more.
	 */
	private boolean hasMore = true;
	/**
	 * True when the scroll listener may send a request; it is false while a scroll-triggered
	 * request is waiting for its response.
	 */
	private boolean loading = true;

	public PointHistoryView(AccountManagerView accountManagerView,
			Context context) {
		super();
		this.parentPanel = accountManagerView;
		this.context = context;
		setupViews();
	}

	/**
	 * Everything except the progress layout is hidden first, so the screen starts in the loading
	 * state. The first request is sent before the scroll listener is attached.
	 */
	private void setupViews() {
		
	    parentPanel.viewStack.push(parentPanel.recordLayout);
		parentPanel.personalCenterLayout.setVisibility(View.GONE);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_layout_progress_account"));
		netErrorLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_layout_net_error"));
		noHistoryLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_layout_point_no_history"));
		dataErrorLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_layout_data_error"));
		pointList = (GridView) ((Activity) context).findViewById(ResourceUtil
				.getResourceId(context, "dk_point_message_list"));
		myPointText = (TextView) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_tv_mypoint"));
		topBar = (RelativeLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_rl_point_top"));
		pointLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_ll_point"));
		numberBoxLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_ll_numberbox"));
		myToolsLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_ll_mytools"));
		toolsDetailLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_ll_toolsdetail"));
		// The localized title is stored as the point layout's tag and then read back for the panel
		// title.
		pointLayout.setTag(new String(parentPanel
				.getLocalString("dk_tv_string_point_history")));
        parentPanel.titleText.setText((String)pointLayout.getTag());
		dataErrorLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
		pointLayout.setVisibility(View.GONE);
		noHistoryLayout.setVisibility(View.GONE);
		numberBoxLayout.setVisibility(View.GONE);
		myToolsLayout.setVisibility(View.GONE);
		toolsDetailLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		parentPanel.recordLayout.setVisibility(View.VISIBLE);
		requestPointHistory();

		pointList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page when the end of the list is reached
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (hasMore) {
						if (loading) {
							loading = false;
							// A request needs at least 20 items already held, so at least one full
							// page. After one full page, pageIndex is 1 and page "1" is asked for.
							if (items.size() >= 20) {
								requestPointHistory();
							}
						}
					}
				}

			}
		});

	}

	class PointHistoryListener implements HttpCallback {

		@Override
		public void onStatus(CallbackStatus status, int statusCode) {

		}

		@Override
		public void onProgress(long soFarBytes, long totalBytes,
				int percentPerProgress) {

		}

		@Override
		public void onFailure(int requestId, int coreReturnCode, int appReturnCode,
				String errorMessage) {
			// Reset on failure as well, so a later scroll can try again.
			loading = true;
			switch (appReturnCode) {
				case DkErrorCode.DK_NET_GENER_ERROR:
					// 判断是否是无网络或者网络异常
					if (!NetworkChecker.isNetworkAvailable()) {
						showNetworkError();
					} else {
						showDataError();
					}
					break;
				case DkErrorCode.DK_NEEDLOGIN:
                    DialogManager.getDialogInstance().setActivity(DkPlatformManager.getInstance().getCurrentActivity());
                    DialogManager.getDialogInstance().showSessionInvalid();
                    break;
				default:
					break;
			}
		}

		@Override
		public void onSuccess(int requestId, ResponseData response, int retryTime) {
			// Reset first so that the next end-of-list scroll can request the following page.
			loading=true;
			pointLayout.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			myToolsLayout.setVisibility(View.GONE);
            toolsDetailLayout.setVisibility(View.GONE);
			PointHistoryResponse pointHistoryResponse = (PointHistoryResponse) response;
			String message = pointHistoryResponse.getMessage();
			myPointText.setText(message);
			// An empty page ends paging. Only on page 0 does it replace the grid with the
			// no-history layout; a later empty page keeps the items already shown.
			if (pointHistoryResponse.getItems().size() == 0) {
				hasMore = false;
				if (pageIndex == 0) {
					pointList.setVisibility(View.GONE);
					noHistoryLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A page of 13 items is shown but sets hasMore false, so nothing after it is
				// requested. A page of exactly 20 leaves hasMore true.
				if (pointHistoryResponse.getItems().size() < 20) {
					hasMore = false;
				}
				pointList.setVisibility(View.VISIBLE);
				noHistoryLayout.setVisibility(View.GONE);
				// The first page creates the adapter over items. Later pages append to the same
				// list and notify the existing adapter, so the adapter must exist before pageIndex
				// passes 0.
				if(pageIndex == 0){
					items.addAll(pointHistoryResponse.getItems());
					adapter=new PointAdapter(context, items);
					pointList.setAdapter(adapter);
				}else{
					items.addAll(pointHistoryResponse.getItems());
					adapter.notifyDataSetChanged();
				}
				pageIndex++;
			}
		}

	}

	/**
	 * Reads pageIndex when called, so a retry after a failure asks for the same page again.
	 */
	private void requestPointHistory() {
		String request = RequestFactory.getInstance().getPointHistoryRequest(
				pageIndex + "", parentPanel.getToken());
		HttpManager.getInstance().sendRequest(
				Constants.DK_POINT_HISTORY_URL,
				65, request,
				new PointHistoryListener());
	}

	/**
	 * Only the progress and net-error layouts change here. The retry button is searched in the
	 * whole activity and its handler is replaced on each call.
	 */
	private void showNetworkError() {
		Button retryButton = (Button) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_btn_history_retry"));
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressLayout.setVisibility(View.VISIBLE);
				netErrorLayout.setVisibility(View.GONE);
				requestPointHistory();
			}
		});
		progressLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The retry controls are searched inside dataErrorLayout. The image and the text both resend
	 * the current page.
	 */
	private void showDataError() {
		ImageView imgView = (ImageView) dataErrorLayout
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_iv_data_fail_load"));
		TextView tvView = (TextView) dataErrorLayout
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_tv_data_fail_load"));
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
				requestPointHistory();
			}
		});
		tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
                requestPointHistory();
            }
        });
		progressLayout.setVisibility(View.GONE);
		dataErrorLayout.setVisibility(View.VISIBLE);
	}
}
