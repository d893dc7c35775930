/*
 * Turns cancelling a dialog into a Back key press on the given activity, so cancelling acts as if
 * Back were pressed there.
 */
package com.bridetra.platform.h;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ActivityCancelListener implements DialogInterface.OnCancelListener {

	Activity activity;

	public ActivityCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only a key-down event is sent; no key-up follows.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
