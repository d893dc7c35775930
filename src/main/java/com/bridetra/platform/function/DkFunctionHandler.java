package com.bridetra.platform.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.controller.LoginController;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.model.FindPsdInfo;
import com.bridetra.platform.net.AccountRequestsFactory;
import com.bridetra.platform.net.ResponseCallback;
import com.bridetra.platform.service.SdkService;
import com.bridetra.platform.ui.DKContainerActivity;

/**
 * Runs the platform's functions: it opens the page of a function (an intent of
 * DKContainerActivity) with the game's callback, shows the views in the page that shows now,
 * and handles the views' events.
 */
public class DkFunctionHandler {
	private DKContainerActivity currentActivity;
	private Intent intent;
	private IDKSDKCallBack callback;
	private Object pendingData;
	private final EventHandler eventHandler = new EventHandler();

	/** Opens the function's page; its answer goes to the callback. */
	public void handleIntent(Context context, Intent intent, IDKSDKCallBack callback) {
		this.intent = intent;
		this.callback = callback;
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The intent of the function that was opened last. */
	public Intent getActivity() {
		return intent;
	}

	public IDKSDKCallBack getCallback() {
		return callback;
	}

	public LoginController getLoginController() {
		return DkPlatformManager.getInstance().getLoginController();
	}

	public EventHandler getAccountHandler() {
		return eventHandler;
	}

	public EventHandler getViewHandler() {
		return eventHandler;
	}

	/** The platform page that shows now, or null. */
	public DKContainerActivity getCurrentView() {
		return currentActivity;
	}

	public DKContainerActivity getCurrentActivity() {
		return currentActivity;
	}

	/** Shows the view in the page that shows now, or opens a page for it. */
	public void showView(ViewType type, Object data) {
		if (currentActivity != null && !currentActivity.isFinishing()) {
			currentActivity.showView(type, data);
			return;
		}
		pendingData = data;
		Context context = DkPlatformManager.getInstance().getContext();
		Intent page = new Intent(context, DKContainerActivity.class);
		page.putExtra("view_type", type.name());
		if (!(context instanceof Activity)) {
			page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(page);
	}

	/** The data of the view that a new page is opened for. */
	public Object takePendingData() {
		Object data = pendingData;
		pendingData = null;
		return data;
	}

	public void attach(DKContainerActivity activity) {
		currentActivity = activity;
	}

	public void detach(DKContainerActivity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	/** The game logged out: the login state and the floating window go. */
	public void logoutAndDestroy() {
		DkPlatformManager.getInstance().clearLoginState();
		SdkService.getInstance().stopService(DkPlatformManager.getInstance().getContext());
	}

	/**
	 * What the views ask for: back, the login, a password search.
	 */
	public class EventHandler {

		/** Stops the pending automatic login (its timer checks this flag). */
		public void cancelAutoLogin() {
			LoginController.autoLoginEnabled = false;
		}

		public void backToLogin() {
			showView(ViewType.VT_BDUserLoginView, null);
		}

		public void dispatchEvent(ViewType from, EventType type, Object data, int viewHash) {
			switch (type) {
			case ET_BackToLastView:
				if (currentActivity != null) {
					currentActivity.dismiss();
				}
				break;
			case ET_GoBaiDuLoginView:
				backToLogin();
				break;
			case ET_GOFindHint:
				showView(ViewType.VT_UserFindPsdHintView, data);
				break;
			case ET_DOFindPsw:
				AccountRequestsFactory.create().requestFindPassword(new ResponseCallback() {
					@Override
					public void onSuccess(int code, Object reply) {
						showView(ViewType.VT_UserFindPsdHintView, (FindPsdInfo) reply);
					}

					@Override
					public void onFailure(int code, int errorCode, String message) {
						if (currentActivity != null) {
							currentActivity.sendToView(EventType.ET_FindPwdFaild, errorCode);
						}
					}
				}, (String) data);
				break;
			default:
				if (currentActivity != null) {
					currentActivity.sendToView(type, data);
				}
				break;
			}
		}
	}
}
