/*
 * Shows an introduction list inside the account manager panel, loaded from the server in one of
 * two variants picked by mode: 1 uses the point-card title, request and URL, and any other value
 * uses the cash-card ones. The constructor pushes the panel's introduce layout onto its view
 * stack, hides the personal-centre and tools layouts, shows a progress layout and sends the
 * request. IntroduceListener then either fills the GridView through an IntroduceAdapter or
 * switches to a network-error, data-error or session-invalid state. The error states attach retry
 * handlers that show progress again and resend the same request.
 */
package com.bridetra.platform.view.user;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.adapter.IntroduceAdapter;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.model.IntroduceResponse;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class IntroduceView {

	private Context context;
	private LinearLayout progressLayout;
	private LinearLayout netErrorLayout;
	private LinearLayout dataErrorLayout;
	/**
	 * Owning panel whose introduceLayout, titleText, viewStack, other layouts and token this view
	 * reads and changes.
	 */
	private AccountManagerView parentPanel;
	private GridView introduceList;
	private IntroduceAdapter adapter;
	/**
	 * Set once in the constructor and read both when setting the title and on every request,
	 * including retries, so the variant never changes for this view.
	 */
	int mode;

	public IntroduceView(AccountManagerView accountManagerView,
			Context context, int mode) {
		super();
		this.parentPanel = accountManagerView;
		this.context = context;
		this.mode = mode;
		setupViews();
	}

	/**
	 * Must run before requestIntroduce, because the listener and the retry handlers use the
	 * layouts looked up here. The progress and error layouts are searched in the whole activity,
	 * the grid only inside introduceLayout.
	 */
	private void setupViews() {
        if(mode == 1){
        	// The same localized string serves as the layout's tag and as the visible title.
        	parentPanel.introduceLayout.setTag(parentPanel
    				.getLocalString("dk_tv_string_point_introduce"));
            parentPanel.titleText.setText(parentPanel
    				.getLocalString("dk_tv_string_point_introduce"));
        }else{
            parentPanel.introduceLayout.setTag(parentPanel
    				.getLocalString("dk_tv_string_cashcard_introduce"));
            parentPanel.titleText.setText(parentPanel
    				.getLocalString("dk_tv_string_cashcard_introduce"));
        }
		// Pushed on every construction, so each new IntroduceView adds another stack entry.
		parentPanel.viewStack.push(parentPanel.introduceLayout);
		parentPanel.introduceLayout.setVisibility(View.VISIBLE);
		parentPanel.personalCenterLayout.setVisibility(View.GONE);
		parentPanel.toolsLayout.setVisibility(View.GONE);
		progressLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_layout_progress_introduceview"));
		netErrorLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_layout_net_error_introduceview"));
		dataErrorLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_layout_data_error_introduceview"));
		introduceList = (GridView) parentPanel.introduceLayout
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_introduce_list"));
		// Starts in the loading state, with the grid hidden and progress shown, until a callback
		// changes it.
		introduceList.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		requestIntroduce();
	}

	/**
	 * Builds the request body from the panel's token and sends it with a new IntroduceListener;
	 * the retry handlers call this too, so each retry gets its own listener.
	 */
	private void requestIntroduce() {
        //判断简介方式,1为点卡,其他为卡号充值方式
        if(mode == 1){
        	String request = RequestFactory.getInstance()
    				.getPointIntroduceRequest(parentPanel.getToken());
    		HttpManager.getInstance().sendRequest(
    				Constants.DK_POINT_INTRODUCE_URL,
    				69, request,
    				new IntroduceListener());
        	
        }else{
        	String request = RequestFactory.getInstance().getCashCardIntroduceRequest(parentPanel.getToken());
        	HttpManager.getInstance().sendRequest(Constants.DK_CASHCARD_INTRODUCE_URL,
    				74, request,
    				new IntroduceListener());
        }

	}

	class IntroduceListener implements HttpCallback {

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

            // Only these two return codes change the screen; any other code leaves the progress
            // layout showing.
            switch (appReturnCode) {
                case DkErrorCode.DK_NET_GENER_ERROR:
                    //判断是否是无网络或者网络异常
                    if(!NetworkChecker.isNetworkAvailable()){
                        showNetworkError();
                    }else{
                        showDataError();
                    }
                    break;
                case DkErrorCode.DK_NEEDLOGIN:
                    // The dialog is bound to whatever activity the platform manager reports as
                    // current before the session-invalid dialog is shown.
                    DialogManager.getDialogInstance().setActivity(DkPlatformManager.getInstance().getCurrentActivity());
                    DialogManager.getDialogInstance().showSessionInvalid();
                    break;
                default:
                    break;
            }
		}

		@Override
		public void onSuccess(int requestId, ResponseData response, int retryTime) {
			// The grid is shown and progress hidden even when the response has no items; in that
			// case no adapter is set.
			introduceList.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			IntroduceResponse cardIntroduce = (IntroduceResponse) response;
			List items = cardIntroduce.getItems();
			if (items.size() > 0) {
				Log.e("DkPlatform",items.size() + "/////////////////////////////");
				// The adapter gets the list returned by getItems, passed through a raw cast.
				adapter = new IntroduceAdapter(context, (ArrayList) items);
				introduceList.setAdapter(adapter);
			}

		}

	}

	/**
	 * setOnClickListener replaces any earlier handler on the shared retry button, so only the
	 * latest one runs. This state also hides the grid and the data-error layout.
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
				requestIntroduce();
			}
		});
		progressLayout.setVisibility(View.GONE);
		introduceList.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.VISIBLE);
		dataErrorLayout.setVisibility(View.GONE);
	}

	/**
	 * The image and the text are both retry targets. Each one hides the data-error layout, shows
	 * progress and resends the request.
	 */
	private void showDataError() {
		ImageView imgView = (ImageView) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_iv_data_fail_load"));
		TextView tvView = (TextView) ((Activity) context)
				.findViewById(ResourceUtil.getResourceId(context,
						"dk_tv_data_fail_load"));
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
				requestIntroduce();
			}
		});
		tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
                requestIntroduce();
            }
        });
		progressLayout.setVisibility(View.GONE);
		dataErrorLayout.setVisibility(View.VISIBLE);
		introduceList.setVisibility(View.GONE);
	}

}
