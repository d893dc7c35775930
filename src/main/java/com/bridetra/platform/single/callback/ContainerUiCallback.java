package com.bridetra.platform.single.callback;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;

/**
 * What the pay container offers its views: commands from a view, switching the shown view, and
 * the loading indicator.
 */
public interface ContainerUiCallback {
	void onUICommand(ViewType viewType, EventType event, Object data, int viewId);

	void showView(ViewType viewType, Object data);

	void updateView(EventType event, Object data, int viewId);

	void onUIEvent(EventType event, int oldViewId, int newViewId);

	void exitAll();

	void hideLoading();

	void showLoading(String msg);
}
