package com.bridetra.platform.loader;

import android.content.Context;

import com.bridetra.platform.single.pay.dialog.LoadingDialog;

/**
 * The loading dialog of a platform page.
 */
public class ActivityLoader extends LoadingDialog {

	public ActivityLoader(Context context) {
		super(context);
	}
}
