package com.bridetra.platform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.ResourceUtil;

/**
 * Listeners of the platform's pages.
 */
public class DkPageCallbackListener implements DkNoProguard {

	/**
	 * The page shown when the game comes back to the foreground (DkPlatform.pause) until the
	 * player closes it or the game closes it (DkPlatform.closeAdView); onComplete follows the
	 * closing.
	 */
	public abstract static class AdPageListener implements DkNoProguard {
		private final Context context;
		private Dialog page;

		public AdPageListener(Context context) {
			this.context = context;
		}

		public abstract void onComplete();

		public void showView() {
			if (page != null && page.isShowing()) {
				return;
			}
			page = new Dialog(context);
			page.setTitle(ResourceUtil.getStringId(context, "dk_pause_page_title"));
			Button resume = new Button(context);
			resume.setText(ResourceUtil.getStringId(context, "dk_pause_page_resume"));
			resume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeView();
				}
			});
			page.setContentView(resume);
			page.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					closeView();
				}
			});
			page.show();
		}

		public void closeView() {
			if (page == null) {
				return;
			}
			if (page.isShowing()) {
				page.dismiss();
			}
			page = null;
			onComplete();
		}
	}
}
