/*
 * Mediates between the SDK entry point, the payment action dispatcher and the container activity
 * that shows the views. A launch stores the caller's intent and context, dispatches the intent's
 * function code, and then starts the activity with that intent. Once the activity registers itself
 * through setContainerActivity, view switches, updates and errors go to it directly, while payment
 * view events go to the dispatcher. Before it registers, switchView can only start the activity
 * again with the requested view id added to the stored intent.
 */
package com.bridetra.platform.single.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.payment.ActionDispatcher;
import com.bridetra.platform.single.payment.ActionHandler;
import com.bridetra.platform.single.runtime.RuntimeCache;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.Logger;

public final class ContainerPresenter implements ViewEventHandler {
	private static Logger logger;
	private DKContainerActivity containerActivity;
	private ActionDispatcher dispatcher;
	private Intent intent;
	private Context context;
	private Activity hostActivity;

	static {
		logger = Logger.getLogger(ContainerPresenter.class.getName());
	}

	public ContainerPresenter() {
		this.dispatcher = new ActionDispatcher();
	}

	/**
	 * Clears the user session and the runtime cache; the context argument is not read.
	 */
	public void cleanup(Context context) {
		UserSession.clear();
		RuntimeCache.reset();
	}

	public void handleIntent(Context context, Intent intent, IDKSDKCallBack callback) {
		this.intent = intent;
		this.context = context;
		// A missing extra gives code 0, which is still dispatched.
		int functionCode = intent.getIntExtra("function_code", 0);
		logger.log("function code is" + functionCode);
		this.dispatcher.dispatch(functionCode, callback);
	}

	@Override
	public void switchView(ViewType viewType, Object data) {
		// With no registered activity, the view id rides in the stored intent, so handleIntent
		// must already have set intent and context.
		if(this.containerActivity == null) {
			this.intent.putExtra("viewId", viewType.getViewId());
			this.context.startActivity(this.intent);
			return;
		}

		this.containerActivity.showView(viewType, data);
		return;
	}

	@Override
	public void dispatchViewEvent(ViewType viewType, EventType event, Object data, int viewId) {
		// Only payment views (ids 101-199) are handled by the dispatcher.
		if((viewType.getViewId() > 100) && (viewType.getViewId() < 200)) {
			this.dispatcher.dispatchViewEvent(viewType, event, data, viewId);
			return;
		}

		return;
	}

	@Override
	public void updateView(EventType event, Object data, int viewId) {
		// Updates are dropped while no container activity is registered.
		if(this.containerActivity != null) {
			this.containerActivity.updateView(event, data, viewId);
		}
	}

	@Override
	public void onError(EventType event, int errorCode, int viewId) {
		// The error goes to whichever view the container currently shows, not to the view with the
		// given id.
		if(this.containerActivity != null) {
			this.containerActivity.getCurrentView().onError(event, errorCode);
		}
	}

	public void setContainerActivity(DKContainerActivity containerActivity) {
		this.containerActivity = containerActivity;
	}

	/**
	 * Reuses the intent and context saved by the last handleIntent.
	 */
	public void restartActivity() {
		this.context.startActivity(this.intent);
	}

	public Intent getIntent() {
		return this.intent;
	}

	public DKContainerActivity getContainerActivity() {
		return this.containerActivity;
	}

	/**
	 * Returns the same dispatcher created in the constructor, as getPayResultHandler does.
	 */
	public ActionHandler getActionHandler() {
		return this.dispatcher;
	}

	/** Keeps the game's activity that started the SDK. */
	public void attach(Activity activity) {
		this.hostActivity = activity;
	}

	public Activity getHostActivity() {
		return this.hostActivity;
	}

	/** Keeps the game's callback of the call and starts the container with the intent. */
	public void launch(Context context, Intent intent, IDKSDKCallBack callback) {
		handleIntent(context, intent, callback);
		restartActivity();
	}

	/** The context of the last launch, or the game's activity before any. */
	public Context getContext() {
		return this.context != null ? this.context : this.hostActivity;
	}

	public ActionHandler getPayResultHandler() {
		return this.dispatcher;
	}

	// The pay views and commands name the shown container in several ways.
	public DKContainerActivity getViewController() {
		return this.containerActivity;
	}

	public DKContainerActivity getPayContainer() {
		return this.containerActivity;
	}

	public DKContainerActivity getContainer() {
		return this.containerActivity;
	}

	public DKContainerActivity getActivity() {
		return this.containerActivity;
	}

	public DKContainerActivity getCpActivity() {
		return this.containerActivity;
	}
}
