/*
 * Base activity for screens that run background requests, adding a loading dialog and checks on
 * entered text. The dialog is created and dismissed through a main-thread Handler, so worker
 * threads can call showLoading and hideLoading. Cancelling the dialog cancels requests through the
 * shared RequestExecutor. Destroying the activity cancels every request in the engine and
 * dismisses any open dialog.
 */
package com.bridetra.platform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.account.CancelHandler;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.single.pay.dialog.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DKAsynBaseActivity extends DKBaseActivity {

	protected LoadingDialog loadingDialog;

	protected Handler handler;

	protected DialogInterface.OnCancelListener cancelListener;

	protected CancelHandler cancelHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the no-title feature is requested before any content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		handler = new Handler();
		cancelHandler = RequestExecutor.getInstance();
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelHandler.cancel();
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each call builds a new dialog and overwrites the field; exceptions while creating or showing
	 * it are swallowed.
	 */
	protected void showLoading(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					loadingDialog = new LoadingDialog(DKAsynBaseActivity.this);
					loadingDialog.setOnCancelListener(cancelListener);					
					loadingDialog.showMessage(msg);
				} catch (Exception e) {

				}

			}
		});
	}

	/**
	 * Posted to the handler, so it runs after any showLoading posted earlier; dismissLoading below
	 * does the same work at once on the caller's thread.
	 */
	protected void hideLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}

	protected void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Trims, removes inner spaces, then requires 4 to 14 ASCII letters or digits. For example, "ab
	 * 12" becomes "ab12" and passes, while "ab_1" fails the pattern. Blank input shows the given
	 * empty message, and other failures show the username error string.
	 */
	protected boolean checkUsername(String username, String empty) {
		username = username.trim();
		if (username == null || "".equals(username)) {			
            ToastUtil.showShort(DKAsynBaseActivity.this, empty);			
             
			return false;
		} else {
			username = username.replaceAll(" ", "");
			Pattern pattern = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
			Matcher matcher = pattern.matcher(username);
			if (matcher.matches()) {
				if (username.length() < 4
						|| username.length() > 14) {					
                    ToastUtil.showShort(DKAsynBaseActivity.this,
							getResources().getString(
									ResourceUtil.getStringId(DKAsynBaseActivity.this, "dk_username_error")));
					
					return false;
				}
				return true;
			} else {				
                ToastUtil.showShort(DKAsynBaseActivity.this,
						getResources().getString(
								ResourceUtil.getStringId(DKAsynBaseActivity.this, "dk_username_error")));
				
				return false;
			}
		}
	}

	/**
	 * False, with the message shown, when the text is empty after trim.
	 */
	protected boolean checkNotEmpty(String text, String empty) {
		if (text == null || "".equals(text.trim())) {
			ToastUtil.showShort(DKAsynBaseActivity.this, empty);
			return false;
		}
		return true;
	}

	/**
	 * Same steps as checkUsername with a length of 6 to 16. For example, "abc12" (5 characters)
	 * fails with the password error string, and blank input shows the null-password string.
	 */
	protected boolean checkPassword(String password) {
		password = password.trim();
		if (password == null || "".equals(password)) {			
            ToastUtil.showShort(DKAsynBaseActivity.this,
						getResources().getString(
								ResourceUtil.getStringId(DKAsynBaseActivity.this, "dk_password_null")));
			return false;
		} else {
			password = password.replaceAll(" ", "");
			Pattern pattern = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
			Matcher matcher = pattern.matcher(password);
			if (matcher.matches()) {
				if (password.length() < 6
						|| password.length() > 16) {					
                    ToastUtil.showShort(DKAsynBaseActivity.this,
							getResources().getString(
									ResourceUtil.getStringId(DKAsynBaseActivity.this, "dk_pwd_error")));
					return false;
				}
				return true;
			} else {				
                ToastUtil.showShort(DKAsynBaseActivity.this,
						getResources().getString(
								ResourceUtil.getStringId(DKAsynBaseActivity.this, "dk_pwd_error")));
				return false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying any such activity cancels every request in the shared engine.
		RequestEngineHolder.getEngine().cancelAll();

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

}
