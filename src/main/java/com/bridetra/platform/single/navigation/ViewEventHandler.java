package com.bridetra.platform.single.navigation;

/**
 * Takes the events of the views. The container updates its views; the presenter also switches
 * views and hands pay events on, which the container leaves to the presenter.
 */
public interface ViewEventHandler {
	void updateView(EventType event, Object data, int viewId);

	default void switchView(ViewType viewType, Object data) {
	}

	default void dispatchViewEvent(ViewType viewType, EventType event, Object data, int viewId) {
	}

	default void onError(EventType event, int errorCode, int viewId) {
	}
}
