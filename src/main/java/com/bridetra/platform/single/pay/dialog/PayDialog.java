/*
 * Builds and shows a payment dialog with a title, a message, one or two buttons, an optional row
 * of pay-method buttons and a close button. A PayDialog wraps one Dialog at a time. Each
 * showDialog or showSingleButtonDialog call runs createDialog, which dismisses any dialog still
 * showing, builds a fresh one through ExitDialogHelper, then applies width, the default button
 * style and listeners. The show method then fills in the text and the button handlers. Objects
 * come either from create, each with its own dismiss handler, or from getInstance, which shares
 * one static object whose context and default listener every caller replaces. The setters return
 * this, so configuration can be chained before a show call.
 */
package com.bridetra.platform.single.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.util.AppInstallChecker;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装支付对话框
 */
public class PayDialog {
	private static Logger logger = Logger.getLogger(PayDialog.class.getName());
	private Dialog dialog;
	private Context context;

	/**
	 * Put on btn1, the head back button and the head close button when no custom listener has been
	 * set.
	 */
	private View.OnClickListener defaultClickListener = null;
	/**
	 * When set, it replaces the default listener on those same three views.
	 */
	private View.OnClickListener customClickListener = null;

	/**
	 * Applied to the next dialog that createDialog builds, then cleared.
	 */
	private DialogInterface.OnDismissListener dismissListener = null;

	/**
	 * When true, createDialog sets the container to half the screen width.
	 */
	private boolean fullWidth = false;

	/**
	 * Not flipped, buttons shown. It is reapplied by every createDialog.
	 */
	private static final String DEFAULT_BUTTON_STYLE = "{\"isButtonStyleFlip\":false,\"isButtonShow\":true}";

	/**
	 * The shared object used by getInstance; create never touches it.
	 */
	private static PayDialog instance;

	private PayDialog() {

	}

	synchronized public static PayDialog create(Context context) {
		final PayDialog dialog = new PayDialog();
		dialog.context = context;
		// Separate instances get a default listener that dismisses their own dialog.
		dialog.defaultClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This calls PayDialog.dismiss, which ignores a dialog that is null or already
				// hidden.
				dialog.dismiss();
			}
		};
		return dialog;
	}

	/**
	 * Each call replaces the shared object's context and default listener, so a caller still
	 * holding it sees the change. Its fullWidth and custom listener carry over from earlier
	 * callers.
	 */
	synchronized public static PayDialog getInstance(Context context) {
		if (instance == null) {
			instance = new PayDialog();
		}
		instance.context = context;
		// SingletonDismissListener reads the static instance when clicked, not when it is created.
		instance.defaultClickListener = new SingletonDismissListener();
		return instance;
	}

	public PayDialog setFullWidth(boolean fw) {
		this.fullWidth = fw;
		return this;
	}

	public PayDialog setClickListener(View.OnClickListener clickListener) {
		this.customClickListener = clickListener;
		return this;
	}

	public PayDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	/**
	 * This needs a dialog that already exists, because it looks up views on the dialog field.
	 * Malformed JSON is only printed. If a key is missing, that part of the style is left
	 * unchanged.
	 */
	public PayDialog applyButtonStyle(String confRst) {
		try {
			JSONObject jsonObj = new JSONObject(confRst);
			if (jsonObj.has("isButtonStyleFlip")) {
				Button btnOne = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn1"));
				Button btnTwo = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn2"));
				// true gives btn1 the pointer-game background with white text and btn2 the quit
				// style; false swaps the two.
				if (jsonObj.getBoolean("isButtonStyleFlip")) {
					btnOne.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_pointer_game_selector"));
					btnOne.setTextColor(0xffffffff);
					btnTwo.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_confirm_quit_selector"));
					btnTwo.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "dk_color_333333")));
				} else {
					btnOne.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_confirm_quit_selector"));
					btnOne.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "dk_color_333333")));
					btnTwo.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_pointer_game_selector"));
					btnTwo.setTextColor(0xffffffff);
				}
			}
			if (jsonObj.has("isButtonShow")) {
				boolean isButtonShow = jsonObj.getBoolean("isButtonShow");
				if (isButtonShow) {
					this.setButtonsVisible(true);
				} else {
					this.setButtonsVisible(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public PayDialog showDialog(String title, String message, String okButtonText, View.OnClickListener okButtonListener, String cancelButtonText,
			View.OnClickListener cancelButtonListener, boolean displayCloseButton, String logMessage, boolean displayPayLayout) {
		// logMessage is logged even when message is null and nothing is shown.
		logger.info(logMessage);
		// A null message returns before any dialog is built, so the previous dialog, or none,
		// stays in place.
		if (message == null) {
			return this;
		}
		createDialog();

		if (title != null) {
			((TextView) dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadTxt"))).setText(title);
		}

		TextView messageView = ((TextView) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_tv_main")));
		setMessageText(messageView, message);

		Button btnOk = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn1"));
		btnOk.setVisibility(View.VISIBLE);
		if (okButtonText != null) {
			btnOk.setText(okButtonText);
		}

		// This replaces the btn1 listener that createDialog set, so the custom or default listener
		// stays only on the head back and close buttons. Inside the handler, dialog is the field
		// read at click time, so after a later show it dismisses the newer dialog.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View.OnClickListener l = okButtonListener;
				if (l != null) {
					l.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});

		Button btnCancel = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn2"));
		if (cancelButtonText != null) {
			btnCancel.setText(cancelButtonText);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View.OnClickListener l = cancelButtonListener;
				if (l != null) {
					l.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});

		// When true, the pay-method buttons are wired; when false, their row is hidden.
		if (displayPayLayout) {
			setupPayButtons();
		} else {
			hideRecentPayLayout();
		}
		// A fresh dialog is built for every show, so the close button only needs hiding, never
		// re-showing.
		if (!displayCloseButton) {
			dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadClose")).setVisibility(View.GONE);
		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
		return this;
	}

	/**
	 * btn1 is hidden and btn2 becomes the only button; its click goes to the listener, or
	 * dismisses the dialog when the listener is null. The pay row is always hidden here.
	 */
	public PayDialog showSingleButtonDialog(String title, String message, String
			okButtonText, View.OnClickListener okBtnClickedListener, boolean displayCloseButton, String logMessage) {
		logger.info(logMessage);
		if (message == null) {
			return this;
		}
		createDialog();

		if (title != null) {
			((TextView) dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadTxt"))).setText(title);
		}

		TextView messageView = ((TextView) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_tv_main")));
		setMessageText(messageView, message);

		Button btnOk = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn1"));
		// btn1 still carries the listener from createDialog but is GONE, so it cannot be clicked.
		btnOk.setVisibility(View.GONE);

		Button btnSingle = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn2"));
		if (okButtonText != null) {
			btnSingle.setText(okButtonText);
		}

		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View.OnClickListener l = okBtnClickedListener;
				if (l != null) {
					l.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});

		LinearLayout payLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(context, "pay_recent_linearlayout"));
		payLayout.setVisibility(View.GONE);
		if (!displayCloseButton) {
			dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadClose")).setVisibility(View.GONE);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return this;
	}

	public Dialog getDialog() {
		return this.dialog;
	}

	/**
	 * Toggles the btnContainer view; GONE also removes the space it takes in the layout.
	 */
	protected void setButtonsVisible(boolean isVisible) {
		if (isVisible) {
			dialog.findViewById(ResourceUtil.getViewId(context, "btnContainer")).setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(ResourceUtil.getViewId(context, "btnContainer")).setVisibility(View.GONE);
		}
	}

	protected void createDialog() {
		// An earlier dialog still on screen is dismissed, without its dismiss listener, before
		// it is replaced.
		if (dialog != null && dialog.isShowing()) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
		}
		// Each call builds a new Dialog; the field no longer points to the old one.
		dialog = ExitDialogHelper.createPaymentDialog(context);
		if (this.fullWidth) {
			RelativeLayout containerLayout = (RelativeLayout) dialog.findViewById(ResourceUtil.getViewId(context, "dk_viewcontainer"));
			RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();

			WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			// For example, a display 1080 px wide gives the container a width of 540 px.
			int width = displayMetrics.widthPixels / 2;
			containerParams.width = width;
		}

		// This resets any style set by an earlier applyButtonStyle, so a different style must be
		// applied after the show call.
		applyButtonStyle(DEFAULT_BUTTON_STYLE);

		if (this.customClickListener != null) {
			dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn1")).setOnClickListener(this.customClickListener);
			dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadBack")).setOnClickListener(this.customClickListener);
			dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadClose")).setOnClickListener(this.customClickListener);
		} else {
			dialog.findViewById(ResourceUtil.getViewId(context, "dk_dialog_btn1")).setOnClickListener(this.defaultClickListener);
			dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadBack")).setOnClickListener(this.defaultClickListener);
			dialog.findViewById(ResourceUtil.getViewId(context, "dkMainHeadClose")).setOnClickListener(this.defaultClickListener);
		}

		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
			// Clearing the field makes the dismiss listener one-shot: it must be set again before
			// each show that needs it.
			dismissListener = null;
		}
	}

	private void setMessageText(TextView tv, String message) {
		// For example, a 20-character message gets six leading spaces, making 26, and loses
		// centering. A message of 15 characters or fewer stays centered with no padding.
		if (message.length() > 15) {
			message = "      " + message;
			tv.setGravity(Gravity.NO_GRAVITY);
		} else {
			tv.setGravity(Gravity.CENTER);
		}
		tv.setText(message);
	}

	private void hideRecentPayLayout() {
		LinearLayout payLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(context, "pay_recent_linearlayout"));
		payLayout.setVisibility(View.GONE);
	}

	/**
	 * Each wired pay button calls its method on ExitDialogHelper.sharedTask and then dismisses the
	 * dialog. If sharedTask is null, the click does nothing and the dialog stays open.
	 */
	private void setupPayButtons() {
		Button alipayBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "btn_ali_pay"));
		Button tencentBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "btn_gamecard_pay"));
		Button quickBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "btn_quick_pay"));

		alipayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ExitDialogHelper.sharedTask != null) {
					ExitDialogHelper.sharedTask.payWithAlipay();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});

		// When the AppInstallChecker check fails, the second button gets the disabled icon, is
		// made unclickable and gets no listener.
		if (AppInstallChecker.isWechatAvailable(context)) {
			tencentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ExitDialogHelper.sharedTask != null) {
						ExitDialogHelper.sharedTask.payWithGameCard();
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			});
		} else {
			ImageView buttonBackIcon = (ImageView) dialog.findViewById(ResourceUtil.getViewId(context, "pay_tencent_icon_iv"));
			buttonBackIcon.setImageResource(ResourceUtil.getDrawableId(context, "pay_other_tencentmm_icon_unable"));
			tencentBtn.setClickable(false);
		}

		quickBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ExitDialogHelper.sharedTask != null) {
					ExitDialogHelper.sharedTask.payWithQuickpay();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Does nothing when no dialog has been built yet or it is already hidden.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Because this class is static, it reaches the dialog through the static instance and
	 * dismisses whichever dialog the shared object holds when clicked.
	 */
	static class SingletonDismissListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (instance.dialog != null) {
				instance.dialog.dismiss();
			}
		}
	}
}
