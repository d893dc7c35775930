/*
 * Base for the payment screens. It provides a Handler, a cancel listener that does nothing, an
 * optional key listener, and a shared progress dialog. showProgressDialog posts its work tagged
 * with showToken, so dismissProgressDialog can drop a show that has not run yet as well as close a
 * visible dialog. createTipDialog picks its layout from the current orientation.
 */
package com.bridetra.platform.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.single.pay.dialog.LoadingDialog;

public class DKPayBaseActivity extends DKBaseActivity {
	/**
	 * Replaced with a new LoadingDialog on every show, and set to null once dismissed.
	 */
	protected LoadingDialog progressDialog;

	protected Handler handler;
	protected DialogInterface.OnCancelListener cancelListener;
	protected DialogInterface.OnKeyListener keyListener;
	/**
	 * Tag for the posted show runnables, so they can be removed as a group without touching other
	 * work on the handler.
	 */
	private final Object showToken = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Portrait and landscape each get their own layout. In portrait the info text is set to 80% of
	 * the display width; for example, 1080 px gives 864 px.
	 */
	protected Dialog createTipDialog(String title, String content) {
		final Dialog dialog = new Dialog(this, ResourceUtil.getStyleId(this,
				"payment_dialog_style"));
		int orientation = getOrientation();
		if (orientation == DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT) {
			dialog.setContentView(ResourceUtil.getLayoutId(this,
					"dk_payment_layout_dialog"));
		} else if (orientation == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
			dialog.setContentView(ResourceUtil.getLayoutId(this,
					"dk_payment_layout_dialog_landscape"));
		}
		TextView tvTitle = (TextView) dialog.findViewById(ResourceUtil
				.getViewId(this, "dk_tv_dialog_tip_title"));
		TextView tvInfo = (TextView) dialog.findViewById(ResourceUtil
				.getViewId(this, "dk_tv_dialog_tip_info"));

		tvTitle.setText(title);
		tvInfo.setText(content);

		if (orientation == DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT) {
			tvInfo.setWidth((int) (getWindowManager().getDefaultDisplay()
					.getWidth() * 0.8));
		}

		return dialog;
	}

	protected void showProgressDialog(final String msg, final boolean cancelable) {

		// Posting at the current uptime runs the show on a later pass of the UI loop. keyListener
		// and cancelListener are read at that moment, so a subclass must set keyListener before
		// this runs.
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				try {

					Log.v("DKPayBaseActivity", "showProgressDialog");
					progressDialog = new LoadingDialog(DKPayBaseActivity.this);
					progressDialog.setCancelable(cancelable);
					progressDialog.setOnKeyListener(keyListener);
					progressDialog.setOnCancelListener(cancelListener);

					progressDialog.showMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, showToken, SystemClock.uptimeMillis());
	}

	protected void dismissProgressDialog() {
		// The pending show is removed first. Otherwise a show that was posted but had not yet run
		// could open the dialog after the dismiss.
		handler.removeCallbacksAndMessages(showToken);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
}
