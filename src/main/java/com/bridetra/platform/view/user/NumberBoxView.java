package com.bridetra.platform.view.user;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.adapter.NumberBoxAdapter;
import com.bridetra.platform.model.NumberBoxData;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.ResourceUtil;

/**
 * The account's number box in the account page: its game gift codes, loaded for the account's
 * token (type 66) and shown with NumberBoxAdapter under the subtitle.
 */
public class NumberBoxView {
	private final AccountManagerView parentView;
	private final Context context;
	private LinearLayout numberBoxLayout;
	private LinearLayout progressLayout;
	private ListView listView;

	public NumberBoxView(AccountManagerView parentView, Context context, IDKUserService remoteService,
			String accountKey, String subtitle) {
		this.parentView = parentView;
		this.context = context;
		parentView.viewStack.push(parentView.recordLayout);
		parentView.personalCenterLayout.setVisibility(View.GONE);
		parentView.titleText.setText(subtitle);
		numberBoxLayout = (LinearLayout) ((Activity) context).findViewById(ResourceUtil.getId(context, "dk_ll_numberbox"));
		progressLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_progress_account"));
		listView = (ListView) ((Activity) context).findViewById(ResourceUtil.getId(context, "dk_numberbox_list"));
		parentView.recordLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		load();
	}

	private void load() {
		String param = RequestFactory.getInstance().buildNumberBoxRequest(parentView.getToken());
		HttpManager.getInstance().sendRequest(Constants.DK_NUMBERBOX_URL, 66, param, new HttpCallback() {
			@Override
			public void onStatus(CallbackStatus status, int requestType) {
			}

			@Override
			public void onProgress(long current, long total, int requestType) {
			}

			@Override
			public void onSuccess(int requestType, ResponseData data, int taskId) {
				progressLayout.setVisibility(View.GONE);
				numberBoxLayout.setVisibility(View.VISIBLE);
				listView.setAdapter(new NumberBoxAdapter(context, ((NumberBoxData) data).getItems()));
			}

			@Override
			public void onFailure(int requestType, int httpStatus, int errorCode, String message) {
				progressLayout.setVisibility(View.GONE);
				numberBoxLayout.setVisibility(View.VISIBLE);
			}
		});
	}
}
