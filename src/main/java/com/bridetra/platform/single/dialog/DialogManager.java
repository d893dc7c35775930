package com.bridetra.platform.single.dialog;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the anti-addiction alerts that are showing, so that the real-name page can close them
 * once the player has passed the check.
 */
public class DialogManager {

	private static DialogManager instance;

	private final List<Dialog> dialogs = new ArrayList<Dialog>();

	public static synchronized DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public synchronized void add(Dialog dialog) {
		dialogs.add(dialog);
	}

	public synchronized void dismissAll() {
		for (Dialog dialog : dialogs) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		dialogs.clear();
	}
}
