package com.bridetra.platform.single.statistics;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.Map;

/**
 * Counts the SDK's events with the statistics service. Two kinds of calls: an action with its
 * target, a detail and a count (page views, downloads, pay tabs ...), sent with the context given
 * at init; and an event id with a label, sent with the caller's context. Attributes, where given,
 * travel in the label.
 */
public class StatisticsManager {

	private static StatisticsManager instance;

	private Context context;

	private StatisticsManager() {
	}

	public static synchronized StatisticsManager getInstance() {
		if (instance == null) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Counts num times the action on the target; nothing is counted before init. */
	public void onEvent(String action, String target, String detail, int num) {
		if (context == null) {
			return;
		}
		StatService.onEvent(context, action, label(target, detail), num);
	}

	public void record(String action, String target, String detail, int num) {
		onEvent(action, target, detail, num);
	}

	public void record(String action) {
		onEvent(action, "", "", 1);
	}

	public void recordEvent(String action, String target, String detail, int num) {
		onEvent(action, target, detail, num);
	}

	public void recordPageView(String action, String target, String detail, int num) {
		onEvent(action, target, detail, num);
	}

	public void report(String action, String target, String detail, int num) {
		onEvent(action, target, detail, num);
	}

	public void reportEvent(String action, String target, String detail, int num) {
		onEvent(action, target, detail, num);
	}

	/** Counts the event id with its label. */
	public void recordEvent(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label);
	}

	public void report(Context context, String eventId, String label) {
		recordEvent(context, eventId, label);
	}

	public void reportEvent(Context context, String eventId, String label) {
		recordEvent(context, eventId, label);
	}

	public void recordClick(Context context, String eventId, String label) {
		recordEvent(context, eventId, label);
	}

	public void recordAction(Context context, String eventId, String label) {
		recordEvent(context, eventId, label);
	}

	public void reportAppEvent(Context context, String eventId, String label) {
		recordEvent(context, eventId, label);
	}

	/** The game's screen came to the front: its time in the game counts from here. */
	public void onResume(Context context) {
		StatService.onResume(context);
	}

	/** The game's screen went to the back. */
	public void onPause(Context context) {
		StatService.onPause(context);
	}

	/** Counts the event id with its label and attributes. */
	public void recordEvent(Context context, String eventId, String label, Map attributes) {
		StatService.onEvent(context, eventId, attributes == null || attributes.isEmpty() ? label
				: label(label, attributes.toString()));
	}

	public void onEvent(Context context, String eventId, String label, Map<String, String> attributes) {
		recordEvent(context, eventId, label, attributes);
	}

	private static String label(String first, String second) {
		if (second == null || second.length() == 0) {
			return first == null ? "" : first;
		}
		return (first == null ? "" : first) + "|" + second;
	}
}
