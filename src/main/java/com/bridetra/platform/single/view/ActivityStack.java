/*
 * Singleton over a static Stack of activities with the most recently pushed on top. finishUntil
 * finishes and removes activities from the top until one of exactly the given class is on top, and
 * finishAll finishes all of them before emptying the stack.
 */
package com.bridetra.platform.single.view;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

	private ActivityStack() {

	}

	private static ActivityStack instance;

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
			if (activities == null) {
				activities = new Stack<Activity>();
			}
		}
		return instance;
	}

	/**
	 * Finishes the top activity but leaves it in the stack; lastElement throws on an empty stack.
	 */
	public void finishTop() {
		Activity activity = activities.lastElement();
		if (activity != null) {
			activity.finish();
			activity = null;
		}
	}

	public void finishActivity(Activity activity) {
		if (activities.contains(activity)) {
			if (activity != null) {
				activity.finish();
				activities.remove(activity);
				activity = null;
			}
		}
	}

	private static Stack<Activity> activities;

	public Activity topActivity() {
		if (activities != null) {
			return activities.lastElement();
		}
		return null;
	}

	public void pushActivity(Activity activity) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(activity);
	}

	public void finishUntil(Class activityClass) {
		if (activities == null) {
			return;
		}
		Activity activity = null;
		while (true) {
			activity = topActivity();
			if (activity == null) {
				return;
			}
			// getClass().equals means a subclass of activityClass does not stop the loop.
			if (activity.getClass().equals(activityClass)) {
				return;
			}
			finishActivity(activity);
		}
	}

	public void finishAll() {
		if (activities != null) {
			for (Activity activity : activities) {
				activity.finish();
			}
			activities.clear();
		}
	}

}
