/*
 * Shows the tools menu of a parent account view, with one row per card kind and its count, all
 * fetched in a single request when the view is built. The constructor finds the panels, hides them
 * behind the progress panel, binds the click handlers and then calls loadTools. CardCountCallback
 * fills in the counts and hides each row whose count is "0", or shows the no-history panel when
 * all three are. A row click opens a ToolsListView of type 1, 2 or 3 on the same parent. The
 * no-history panel's button checks the current account, then either sends a request to an
 * installed helper package through the remote service, or shows a download toast or an install
 * dialog.
 */
package com.bridetra.platform.view.user;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bdgame.sdk.core.UserManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.model.ToolsCountData;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.util.ApkInstallChecker;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.LoginUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;

public class ToolsMenuView {

	private Context context;

	private AccountManagerView parentView;

	private String accountKey;

	private IDKUserService remoteService;

	private LinearLayout progressLayout;

	private LinearLayout netErrorLayout;

	private LinearLayout dataErrorLayout;

	private LinearLayout noHistoryLayout;

	private LinearLayout numberBoxLayout;

	private LinearLayout pointLayout;

	private LinearLayout myToolsLayout;

	private RelativeLayout cashCardLayout;

	private RelativeLayout chargeCardLayout;

	private RelativeLayout prizeCardLayout;

	private TextView cashCardCount;

	private TextView chargeCardCount;

	private TextView prizeCardCount;

	private Button intentsButton;

	public ToolsMenuView(AccountManagerView parentView, Context context, IDKUserService remoteService, String accountKey) {
		this.parentView = parentView;
		this.context = context;
		this.remoteService = remoteService;
		this.accountKey = accountKey;
		initView();
	}

	private void initView() {
		// The menu panel is tagged with the localized tools title, while the entry pushed onto the
		// parent's view stack is the parent's record layout.
		myToolsLayout = ((LinearLayout) ((Activity) context).findViewById(ResourceUtil.getId(context, "dk_ll_mytools")));
		myToolsLayout.setTag(parentView.getLocalString("dk_tv_string_tools"));
		parentView.viewStack.push(parentView.recordLayout);
		parentView.personalCenterLayout.setVisibility(View.GONE);
		parentView.titleText.setText(parentView.getLocalString("dk_tv_string_tools"));
		progressLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_progress_account"));
		netErrorLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_net_error"));
		noHistoryLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_tool_no_history"));
		// The button is looked up inside the no-history panel, so it can only be reached while
		// that panel shows.
		intentsButton = (Button) noHistoryLayout.findViewById(ResourceUtil.getId(context, "bd_btn_intents"));
		dataErrorLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_layout_data_error"));
		cashCardCount = (TextView) (((Activity) context)
				.findViewById(ResourceUtil.getId(context, "tv_cashcardnum")));
		chargeCardCount = (TextView) (((Activity) context)
				.findViewById(ResourceUtil.getId(context, "tv_chargecardnum")));
		prizeCardCount = (TextView) (((Activity) context)
				.findViewById(ResourceUtil.getId(context, "tv_prizecardnum")));
		numberBoxLayout = (LinearLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "dk_ll_numberbox"));
		pointLayout = (LinearLayout) ((Activity) context).findViewById(ResourceUtil.getId(context, "dk_ll_point"));
		cashCardLayout = (RelativeLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "bd_rl_cashcard"));
		chargeCardLayout = (RelativeLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "bd_rl_chargecard"));
		prizeCardLayout = (RelativeLayout) ((Activity) context)
				.findViewById(ResourceUtil.getId(context, "bd_rl_prizecard"));
		// Everything starts hidden except the progress panel and the parent's record layout, until
		// the count reply arrives.
		dataErrorLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.GONE);
		noHistoryLayout.setVisibility(View.GONE);
		numberBoxLayout.setVisibility(View.GONE);
		pointLayout.setVisibility(View.GONE);
		myToolsLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		parentView.recordLayout.setVisibility(View.VISIBLE);

		// Each row opens the list for its own card kind. The values 1, 2 and 3 match the types
		// that ToolsListView branches on.
		cashCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ToolsListView(parentView, context, 1, remoteService, accountKey);
			}
		});

		chargeCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ToolsListView(parentView, context, 2, remoteService, accountKey);
			}
		});

		prizeCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ToolsListView(parentView, context, 3, remoteService, accountKey);
			}
		});

		intentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If there is no current user, the click does nothing.
				BDPlatformUser currentUser = UserManager.getInstance().getCurrentUser(
						DkPlatformManager.getInstance().getContext());
				if (currentUser != null) {
					// Only the account type checked here, or a guest, goes on; any other account
					// type gets the account tip instead.
					if (currentUser.getUserType() == BDPlatformUser.UserType.Baidu || currentUser.isGuest()) {// 百度
						if (currentUser.getUserType() == BDPlatformUser.UserType.Baidu) {
							// For that account type, a null or empty session value sets the
							// parent's restarting flag and starts a relogin instead of going on.
							// Guests of other types skip this check.
							if (currentUser.getBaiduBDUSS() == null || currentUser.getBaiduBDUSS().equals("")) {
								if (parentView != null) {
									parentView.restarting = true;
								}
								LoginUtil.relogin(context);
								return;
							}
						}
					} else {
						LoginUtil.showAccountTip();
						return;
					}
				} else {
					// 不存在用户
					return;
				}
				// The helper package must be installed with the expected signature. When it is,
				// the request goes out with code 0x10 and the helper tools parameters.
				if (ApkInstallChecker.isInstalled(context, "com.bridetra.game.helper", AccountManagerView.installSign)) {
					int requestCode = 0x10;
					String request = RequestFactory.getInstance().buildHelperToolsParams();
					try {
						// A missing service is fetched from the parent and kept in the field. If
						// it is still null, nothing is sent.
						if (remoteService == null) {
							remoteService = parentView.getUserService();
						}
						if (remoteService != null) {
							int result = remoteService.requestWithCode(requestCode, request);
							// The returned code is only logged.
							DkLog.getLogger(this.getClass().getName()).error("code:" + result);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (ApkInstallChecker.getDownloadThread().isAlive()) {
					ToastUtil.show(context,
							context.getString(ResourceUtil.getStringId(context, "dk_toast_down_text")));
				} else {
					// Otherwise the install dialog is shown on the current activity, using the
					// parent's install URL and signature.
					DialogManager.getDialogInstance().setActivity(
							DkPlatformManager.getInstance().getCurrentActivity());
					DialogManager.getDialogInstance().showInstallDialog(
							context.getString(ResourceUtil.getStringId(context, "dk_dialog_install_content_msg")),
							AccountManagerView.installUrl, AccountManagerView.installSign);
				}
			}
		});
		loadTools();
	}

	/**
	 * Asks once for all three counts with the parent's token; a fresh CardCountCallback handles
	 * the reply.
	 */
	private void loadTools() {
		String param = RequestFactory.getInstance().buildToolsCountParams(parentView.getToken());
		HttpManager.getInstance().sendRequest(Constants.DK_TOOLSLIST_URL, 67, param, new CardCountCallback());
	}

	/**
	 * The retry click shows progress and repeats the same count request.
	 */
	private void showNetError() {
		Button retryButton = (Button) netErrorLayout.findViewById(ResourceUtil.getId(context, "dk_btn_history_retry"));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				netErrorLayout.setVisibility(View.GONE);
				loadTools();
			}
		});
		progressLayout.setVisibility(View.GONE);
		netErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The image and the text both retry the same count request.
	 */
	private void showDataError() {
		ImageView retryImage = (ImageView) dataErrorLayout.findViewById(ResourceUtil.getId(context, "dk_iv_data_fail_load"));
		TextView retryText = (TextView) dataErrorLayout.findViewById(ResourceUtil.getId(context, "dk_tv_data_fail_load"));
		retryImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
				loadTools();
			}
		});
		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				progressLayout.setVisibility(View.VISIBLE);
				dataErrorLayout.setVisibility(View.GONE);
				loadTools();
			}
		});
		progressLayout.setVisibility(View.GONE);
		dataErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops the parent's main scroll view from taking over the gesture, and returns false so the
	 * event still reaches the touched view.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			parentView.mainScroll.requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	/**
	 * Receives the count reply; only onSuccess and onFailure act on it.
	 */
	class CardCountCallback implements HttpCallback {

		private CardCountCallback() {
		}

		@Override
		public void onProgress(long curSize, long totalSize, int requestType) {
		}

		@Override
		public void onStatus(CallbackStatus status, int requestType) {

		}

		@Override
		public void onSuccess(int responseCode, ResponseData responseData, int requestType) {
			// Success first shows the menu panel with all three rows and then hides rows by count.
			// The number box and point panels stay hidden.
			progressLayout.setVisibility(View.GONE);
			numberBoxLayout.setVisibility(View.GONE);
			pointLayout.setVisibility(View.GONE);
			myToolsLayout.setVisibility(View.VISIBLE);
			cashCardLayout.setVisibility(View.VISIBLE);
			chargeCardLayout.setVisibility(View.VISIBLE);
			prizeCardLayout.setVisibility(View.VISIBLE);
			ToolsCountData accountData = (ToolsCountData) responseData;
			// Each count is shown as it was returned, between a fixed prefix and suffix.
			cashCardCount.setText("数量：" + accountData.getCashCardCount() + "张");
			chargeCardCount.setText("数量：" + accountData.getChargeCardCount() + "张");
			prizeCardCount.setText("数量：" + accountData.getPrizeCardCount() + "张");

			// Counts are compared as strings, so only the exact text "0" hides a row. For example,
			// counts "0", "3", "0" leave only the charge row.
			if (accountData.getCashCardCount().equals("0")) {
				cashCardLayout.setVisibility(View.GONE);
			}
			if (accountData.getChargeCardCount().equals("0")) {
				chargeCardLayout.setVisibility(View.GONE);
			}
			if (accountData.getPrizeCardCount().equals("0")) {
				prizeCardLayout.setVisibility(View.GONE);
			}

			// When all three are "0", the rows are already hidden by the checks above, and the
			// no-history panel with its button takes their place.
			if (accountData.getCashCardCount().equals("0") && accountData.getChargeCardCount().equals("0")
					&& accountData.getPrizeCardCount().equals("0")) {
				cashCardLayout.setVisibility(View.GONE);
				chargeCardLayout.setVisibility(View.GONE);
				prizeCardLayout.setVisibility(View.GONE);
				noHistoryLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(int responseCode, int reqType, int statusCode, String errorString) {
			// Status 1001 picks an error panel by connectivity, and status 1004 shows the
			// user-expired dialog. Any other status shows the data error panel.
			switch (statusCode) {
			case DkErrorCode.DK_NET_GENER_ERROR:
				if (NetworkChecker.isNetworkAvailable()) {
					showDataError();
				} else {
					showNetError();
				}
				break;
			// Points the dialog manager at the current activity before the session dialog is
			// shown.
			case DkErrorCode.DK_NEEDLOGIN:
				DialogManager.getDialogInstance().setActivity(
						DkPlatformManager.getInstance().getCurrentActivity());
				DialogManager.getDialogInstance().showSessionInvalid();
				break;
			default:
				showDataError();
				break;
			}
		}

	}
}
