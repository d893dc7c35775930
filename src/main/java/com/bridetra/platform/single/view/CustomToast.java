package com.bridetra.platform.single.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast with its own view, shown long when the given time is over two seconds.
 */
public class CustomToast {
	private Toast toast;

	public void init(Context context, String text, long duration) {
		toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public void setView(View view) {
		toast.setView(view);
	}

	public void show() {
		toast.show();
	}
}
