package com.bridetra.platform.single.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bridetra.platform.single.item.DKNoticeGameData;
import com.bridetra.platform.single.util.DateUtils;

/**
 * The notice of the game's start: its title and text; a notice with a page offers to open it.
 * It shows as soon as it is made.
 */
public class FloatView {
	private AlertDialog dialog;

	public FloatView(final Activity activity, final DKNoticeGameData notice, boolean landscape) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(notice.getGameTitle())
				.setMessage(notice.getGameContent()).setNegativeButton("知道了", null);
		if (notice.getGameUrl() != null && notice.getGameUrl().length() > 0) {
			builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					DateUtils.openUrl(notice.getGameUrl(), activity, "notice");
				}
			});
		}
		dialog = builder.create();
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
