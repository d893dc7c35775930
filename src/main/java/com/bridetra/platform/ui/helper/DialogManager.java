/*
 * Builds and shows the SDK's modal dialogs against one Activity held by a process-wide singleton,
 * so setActivity must be called before any create or show method because each one reads layouts
 * and strings through that activity. createDialog inflates a portrait or landscape layout and
 * fills the title and message. createButtonDialog adds the two buttons, shows the dialog, and
 * wires the clicks to whatever ConfirmAction and CancelAction the shared public fields hold at
 * click time. Each show method builds the dialog first and assigns those fields afterwards, which
 * works because the listeners read the fields only when clicked. The deferred flag records that
 * the user postponed the update.
 */
package com.bridetra.platform.ui.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.single.pay.dialog.LoadingDialog;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.statistics.Statistics;
import com.bridetra.platform.service.SdkService;
import com.bridetra.platform.ui.DKPaymentCenterActivity;
import com.bridetra.platform.util.ApkInstallChecker;
import com.bridetra.platform.util.DkResources;
import com.bridetra.platform.view.BaseView;

public class DialogManager extends ScreenOrientation {
	private Activity activity;
	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that first constructs
	 * the singleton.
	 */
	private Handler handler = new Handler();
	protected LoadingDialog progressDialog;
	/**
	 * Read by the button listeners only at click time, so a later assignment also changes what an
	 * older dialog still on screen will run; only one pair of actions is live at a time.
	 */
	public ConfirmAction confirmAction;
	public CancelAction cancelAction;
	protected DialogInterface.OnKeyListener keyListener;
	protected DialogInterface.OnCancelListener cancelListener;

	public interface ConfirmAction {
		public void execute();
	}

	public interface CancelAction {
		public void execute();
	}

	private static volatile DialogManager instance = null;
	/**
	 * Set true only when the user picks the later option in showUpdateDialog.
	 */
	private boolean deferred;

	private DialogManager() {
	}

	/**
	 * Double-checked locking: the volatile field lets the second null check under the lock see a
	 * fully built instance, so concurrent first calls still create only one.
	 */
	public static DialogManager getDialogInstance() {
		if (instance == null) {
			synchronized (DialogManager.class) {
				if (instance == null) {
					instance = new DialogManager();
				}
			}
		}
		return instance;
	}

	public void showProgress(final String message, final boolean cancelable) {
		if (handler == null)
			handler = new Handler();
		// Building and showing run later on the handler's thread; any exception there is printed
		// and swallowed, so the caller gets no failure signal.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Each call overwrites progressDialog, so dismissProgress can reach only the
					// most recently shown one.
					progressDialog = new LoadingDialog(activity);
					progressDialog.setCancelable(cancelable);
					progressDialog.setOnKeyListener(keyListener);
					progressDialog.setOnCancelListener(cancelListener);
					progressDialog.showMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and acts only if the dialog exists and is showing; if
	 * showProgress's posted runnable has not run yet, there is nothing to dismiss.
	 */
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * ratio scales the message width against the display width and applies only in portrait: with
	 * ratio 0.8 on a 1080-pixel-wide display the message is 864 pixels wide.
	 */
	public Dialog createDialog(String title, String message, double ratio) {
		Dialog dialog = new Dialog(activity, DkResources.getStyleId(activity,
				"payment_dialog_style"));
		dialog.setCanceledOnTouchOutside(false);
		if (!isLandscape()) {
			dialog.setContentView(DkResources.getLayoutId(activity,
					"dk_payment_layout_dialog_portrait"));
		} else if (isLandscape()) {
			dialog.setContentView(DkResources.getLayoutId(activity,
					"dk_payment_layout_dialog_landscape"));
		}
		// Both layouts must contain these two views, or the setText calls below throw
		// NullPointerException.
		TextView dialogTip = (TextView) dialog.findViewById(DkResources.getViewId(
				activity, "dk_tv_dialog_tip_title"));
		TextView dialogInfo = (TextView) dialog.findViewById(DkResources.getViewId(
				activity, "dk_tv_dialog_tip_info"));
		// A null title falls back to the dk_tip string resource; any other title, including an
		// empty one, is shown as given.
		if (title == null) {
			dialogTip.setText(DkResources.getStringId(activity, "dk_tip"));
		} else {
			dialogTip.setText(title);
		}
		dialogInfo.setText(message);
		if (!isLandscape()) {
			dialogInfo.setWidth((int) (activity.getWindowManager()
					.getDefaultDisplay().getWidth() * ratio));
		}
		return dialog;
	}

	public Dialog createButtonDialog(String title, String message,
			String backText, String cancelText, int bg, int cancelBg,
			int color, int cancelColor) {
		final Dialog dialog = createDialog(title, message, 0.80d);
		LinearLayout backLayout = (LinearLayout) dialog.findViewById(DkResources
				.getViewId(activity, "dk_layout_dialog_tip_title"));
		Button backBtn = (Button) dialog.findViewById(DkResources.getViewId(activity,
				"dk_btn_dialog_back"));
		Button cancelBtn = (Button) dialog.findViewById(DkResources.getViewId(activity,
				"dk_btn_dialog_cancel"));
		if (backLayout.getVisibility() == View.GONE) {
			backLayout.setVisibility(View.VISIBLE);
		}
		// A null label hides that button, so the dialog can have two, one or no buttons.
		if (backText == null) {
			backBtn.setVisibility(View.GONE);
		} else {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setText(backText);
		}
		if (cancelText == null) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(cancelText);
		}
		// Zero keeps the layout's default; any non-zero value is applied as the background
		// resource or passed to setTextColor.
		if (bg != 0) {
			backBtn.setBackgroundResource(bg);
		}
		if (cancelBg != 0) {
			cancelBtn.setBackgroundResource(cancelBg);
		}
		if (color != 0) {
			backBtn.setTextColor(color);
		}
		if (cancelColor != 0) {
			cancelBtn.setTextColor(cancelColor);
		}
		// Confirm always dismisses before running its action, while cancel leaves closing to the
		// CancelAction.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// confirmAction must be set before the click, because it is read from the field at
				// that moment.
				confirmAction.execute();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAction.execute();
			}
		});
		// The dialog is already shown here; showInstallDialog and showMessageDialog rely on this
		// show alone.
		dialog.show();
		return dialog;
	}

	/**
	 * leftBtn labels the button that only closes the dialog; the other button opens the Wi-Fi
	 * settings screen without closing it, and a failure to start that screen is printed and
	 * ignored.
	 */
	public void showNetworkDialog(String title, String message, String leftBtn) {
		final Dialog finalDialog = createButtonDialog(title, message, leftBtn,
				getNetworkText(), 0, getRetryBackgroundRes(), 0,
				getTextColor());
		confirmAction = new ConfirmAction() {
			@Override
			public void execute() {
			}
		};
		cancelAction = new CancelAction() {

			@Override
			public void execute() {
				try {
					Intent intent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		finalDialog.show();
	}

	/**
	 * Not cancelable, so the back key does not close it; confirm forwards paymentFlag to
	 * onBackConfirmed only when the activity is a DKPaymentCenterActivity, and the other button
	 * just closes.
	 */
	public Dialog showPaymentDialog(final boolean paymentFlag, String title,
			String message, String cancelText) {
		final Dialog dialog = createButtonDialog(title, message, getBackText(),
				cancelText, 0, getRetryBackgroundRes(), 0, getTextColor());
		dialog.setCancelable(false);

		confirmAction = new ConfirmAction() {
			@Override
			public void execute() {
				dialog.dismiss();
				if (activity instanceof DKPaymentCenterActivity) {
					((DKPaymentCenterActivity) activity).onBackConfirmed(paymentFlag);
				}
			}
		};
		cancelAction = new CancelAction() {

			@Override
			public void execute() {
				dialog.dismiss();
			}
		};

		dialog.show();
		return dialog;

	}

	/**
	 * Uses createDialog alone, so no action fields are involved; the back button gets the confirm
	 * label and only closes the dialog.
	 */
	public void showUpdateHint() {
		String message = activity.getResources().getString(DkResources.getStringId(activity, "dk_update_safe_hint_content"));
		final Dialog dialog = createDialog(activity.getResources().getString(DkResources.getStringId(activity, "dk_update_safe_hint_title")),
				message, 0.8d);
		Button backButton = (Button) dialog.findViewById(DkResources.getViewId(activity, "dk_btn_dialog_back"));
		backButton.setText(DkResources.getStringId(activity, "dk_confirm"));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});

		dialog.show();

	}

	public void showUpdateDialog() {
		String completeNow = activity.getString(DkResources.getStringId(activity, "dk_complete_right_now"));
		String completeLater = activity.getString(DkResources.getStringId(activity, "dk_complete_later"));
		final Dialog dialog = createButtonDialog(activity.getString(DkResources.getStringId(activity, "dk_update_safe_hint_title")),
				activity.getResources().getString(DkResources.getStringId(activity, "dk_update_safe_hint_content_new")),
				completeNow, completeLater, 0, getRetryBackgroundRes(), 0, getTextColor());
		dialog.setCancelable(false);
		// Choosing now only records the two statistics events and closes.
		confirmAction = new ConfirmAction() {
			@Override
			public void execute() {
				dialog.dismiss();
				Statistics.getInstance().onEventId("35");
				Statistics.getInstance().onEvent(DkPlatformManager.getInstance().getActivity(), "cp_complete_right_now");
			}
		};

		// Choosing later marks deferred, finishes this activity, then sets updatejump on the
		// function handler's stored target and dispatches it with its callback.
		cancelAction = new CancelAction() {
			@Override
			public void execute() {
				dialog.dismiss();
				deferred = true;
				Statistics.getInstance().onEventId("34");
				Statistics.getInstance().onEvent(DkPlatformManager.getInstance().getActivity(), "cp_complete_later");
				activity.finish();
				// The extra is set before dispatchIntent so the dispatched target carries it.
				DkPlatformManager.getInstance().getFunctionHandler().getActivity().putExtra("updatejump", true);
				DkPlatformManager.getInstance().dispatchIntent(DkPlatformManager.getInstance().getActivity(),
						DkPlatformManager.getInstance().getFunctionHandler().getActivity(),
						DkPlatformManager.getInstance().getFunctionHandler().getCallback());

			}

		};

		dialog.show();
	}

	public void showSessionInvalid() {
		String message = activity.getResources().getString(DkResources.getStringId(activity, "dk_pay_session_invalid"));
		final Dialog dialog = createDialog(null, message, 0.8d);
		dialog.setCancelable(false);
		Button backButton = (Button) dialog.findViewById(DkResources.getViewId(activity, "dk_btn_dialog_back"));
		backButton.setText(DkResources.getStringId(activity, "dk_confirm"));
		// Confirm tears down the login: it clears the login state and stored session, finishes the
		// activity when one is set, then reports code 1004 built by RequestFactory to
		// DKProCallbackListener.onSessionFailed.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DkPlatformManager.getInstance().clearLoginState();
				SdkService.getInstance().clearSession(DkPlatformManager.getInstance().getActivity());
				final String json = RequestFactory.getInstance().buildCallbackResult(1004, null, null, null);
				if(activity != null ){
					activity.finish();
				}
				DKProCallbackListener.onSessionFailed(json);
			}

		});
		dialog.show();
	}

	/**
	 * Offers the helper app's download: on confirm it downloads from url (version is the one
	 * wanted).
	 */
	public void showInstallDialog(String content, final String url, String version) {
		final Dialog dialog = createButtonDialog(null, content,
				activity.getString(DkResources.getStringId(activity, "dk_btn_string_download")),
				activity.getString(DkResources.getStringId(activity, "dk_cancel_text")), 0,
				getRetryBackgroundRes(), 0, getTextColor());
		// The back listener has already dismissed the dialog; this hands url to ApkInstallChecker,
		// clears its in-service flag and starts the download.
		confirmAction = new ConfirmAction() {
			@Override
			public void execute() {
				ApkInstallChecker.setDownloadUrl(url);
				ApkInstallChecker.setInService(false);
				ApkInstallChecker.startDownload();
			}
		};
		cancelAction = new CancelAction() {
			@Override
			public void execute() {
				dialog.dismiss();
			}
		};
	}

	/** A message with one button that closes it; the page stays as it is. */
	public void showMessageDialog(String message, BaseView page) {
		// The null cancel label hides the cancel button, and the empty action leaves only the
		// dismissal done by the back listener.
		createButtonDialog(null, message, getBackText(), null, 0, 0, 0, 0);
		confirmAction = new ConfirmAction() {
			@Override
			public void execute() {
			}
		};
	}

	/** Tells that the floating window can be brought back from the game's menu. */
	public void showSuspendDialog() {
		showMessageDialog(activity.getString(DkResources.getStringId(activity, "dk_tip_suspend_window")), null);
	}

	/**
	 * Call before any show or create method, and again whenever the current activity changes,
	 * since every dialog and lookup goes through it.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Looked up by name through DkResources on each call, against whichever activity is currently
	 * set.
	 */
	public int getRetryBackgroundRes() {
		return DkResources.getDrawableId(activity, "dk_payment_btn_retry_selector");
	}

	public int getTextColor() {
		return DkResources.getColorId(activity, "dk_color_333333");
	}

	public String getBackText() {
		return activity
				.getString(DkResources.getStringId(activity, "dk_btn_string_back"));
	}

	public String getNetworkText() {
		return activity.getString(DkResources.getStringId(activity,
				"dk_btn_string_check_network"));
	}

	public boolean getDeferred() {
		return deferred;
	}

	/**
	 * The boxed argument is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setDeferred(Boolean deferred) {
		this.deferred = deferred;
	}
}
