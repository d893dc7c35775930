/*
 * Builds and shows the payment confirmation dialogs, with one or two buttons, an optional row of
 * quick-pay shortcuts and a configurable button style. A PayDialog is either the shared singleton
 * from getInstance or a separate object from newInstance. Each keeps one Dialog at a time, rebuilt
 * by initDialog on every show call. The fluent setters store options that initDialog applies to
 * the next dialog built. applyStyle works on the dialog already built, so it goes after a show
 * call.
 */
package com.bridetra.platform.single.ui.pay;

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

import com.bridetra.platform.single.util.AppUtil;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog {
	/**
	 * The object getInstance hands out; its context and default listener are replaced on every
	 * getInstance call.
	 */
	private static PayDialog instance;
	private Dialog dialog;
	private Context context;
	/**
	 * These options are read by initDialog. The dismiss listener is used for one dialog and then
	 * cleared, while fullWidth and customListener stay set on this object for later dialogs.
	 */
	private DialogInterface.OnDismissListener dismissListener = null;
	private View.OnClickListener defaultListener = null;
	private View.OnClickListener customListener = null;
	private boolean fullWidth = false;
	/**
	 * Unflipped buttons with the container shown; applied to every new dialog before callers
	 * restyle it.
	 */
	private static final String DEFAULT_STYLE = "{\"isButtonStyleFlip\":"
			+ false + ",\"isButtonShow\":" + true + "}";
	private static Logger LOG = Logger.getLogger(PayDialog.class.getName());

	private PayDialog() {
	}

	/**
	 * Unlike getInstance, returns an independent object, whose default listener dismisses its own
	 * dialog.
	 */
	public synchronized static PayDialog newInstance(Context context) {
		final PayDialog dialog = new PayDialog();
		dialog.context = context;
		// The listener captures this object, so it dismisses this object's dialog rather than the
		// singleton's.
		dialog.defaultListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		return dialog;
	}

	public synchronized static PayDialog getInstance(Context context) {
		if (instance == null) {
			instance = new PayDialog();
		}
		instance.context = context;
		// A new DismissListener is made on each call; it reaches the dialog through the static
		// instance only when clicked.
		PayDialog.instance.defaultListener = new DismissListener();
		return instance;
	}
	
	public PayDialog setFullWidth(boolean fullWidth){
		this.fullWidth = fullWidth;		
		return this;
	}

	public PayDialog setButtonClickListener(View.OnClickListener listener){
		this.customListener = listener;
		return this;
	}
	public PayDialog setOnDismissListener(DialogInterface.OnDismissListener Listener) {
		this.dismissListener = Listener;
		return this;
	}

	/**
	 * Needs a dialog already built by initDialog; a malformed style string is printed and ignored,
	 * leaving the dialog unchanged. With isButtonStyleFlip true, the first button takes the
	 * pointer-game look with white text (-1 is opaque white) and the second the quit look with
	 * dark text. False swaps the two.
	 */
	public PayDialog applyStyle(String style) {
		try {
			JSONObject styleObj = new JSONObject(style);
			if (styleObj.has("isButtonStyleFlip")) {
				Button btn1 = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1"));
				Button btn2 = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn2"));

				if (styleObj.getBoolean("isButtonStyleFlip")) {
					btn1.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_pointer_game_selector"));
					btn1.setTextColor(-1);
					
					btn2.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_confirm_quit_selector"));
					btn2.setTextColor(ResourceUtil.getColor(context, "dk_color_333333"));
				} else {
					btn1.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_confirm_quit_selector"));
					btn1.setTextColor(ResourceUtil.getColor(context, "dk_color_333333"));
					
					btn2.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_btn_pointer_game_selector"));
					btn2.setTextColor(-1);
				}
			}

			// isButtonShow shows or hides the whole button container; if the key is left out, the
			// container keeps its current state.
			if (styleObj.has("isButtonShow")) {
				if (styleObj.getBoolean("isButtonShow")) {
					setButtonContainerVisible(true);
				} else {
					setButtonContainerVisible(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public PayDialog showTwoButtonDialog(String title, 
			String message,
			String posLabel, 
			View.OnClickListener posListener,
			String negLabel, 
			View.OnClickListener negListener,
			boolean closeShown, 
			String stackTrace,
			boolean pointer) {
		LOG.debug(stackTrace);
		// A null message returns before any dialog is built, so the previous dialog, if any, stays
		// as it was.
		if (message == null)
			return this;
		this.initDialog();
		if (title != null) {
			TextView titleView = (TextView) dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadTxt"));
			titleView.setText(title);
		}
		setMessageText((TextView) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_tv_main")), message);

		Button btn1 = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1"));
		btn1.setVisibility(View.VISIBLE);
		if (posLabel != null)
			btn1.setText(posLabel);
		// This replaces the listener initDialog gave the first button, so a customListener only
		// stays on the header back and close buttons. A null posListener makes the button just
		// dismiss.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (posListener != null) {
					posListener.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});

		Button btn2 = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn2"));
		if (negLabel != null)
			btn2.setText(negLabel);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negListener != null) {
					negListener.onClick(v);
				} else {
					dialog.dismiss();
				}
			}
		});

		//展示支付图标
		if(pointer)
			showRecentPayLayout();
		else
			hideRecentPayLayout();
		
		// process Closed button View
		if (!closeShown) {
			View v = dialog.findViewById(ResourceUtil.getId(context,"dkMainHeadClose"));
			v.setVisibility(View.GONE);
		}

		if (!dialog.isShowing()) {
			dialog.show();
		}
		
		return this;
	}

	public PayDialog showOneButtonDialog(String title, 
			String message, 
			String btnLable,
			View.OnClickListener listener, 
			boolean closeShown, 
			String stackTrace) {
		LOG.debug(stackTrace);
		if (message == null)
			return this;
		
		this.initDialog();
		if (title != null) {
			TextView titleView = (TextView) dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadTxt"));
			titleView.setText(title);
		}

		setMessageText((TextView) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_tv_main")), message);
		
		// The one-button form hides the first button and uses the second as the only action.
		dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1")).setVisibility(View.GONE);

		Button singleBtn = (Button) dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn2"));
		if (btnLable != null)
			singleBtn.setText(btnLable);
		singleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}else
				{
					dialog.dismiss();
				}
			}
		});
		
		/*最近支付的布局*/
		LinearLayout recentLinearLayout = (LinearLayout)dialog.findViewById(ResourceUtil.getId(context, "pay_recent_linearlayout"));
		// The recent-pay shortcuts never show in the one-button form.
		recentLinearLayout.setVisibility(View.GONE);

		// process Closed button View
		if (!closeShown) {
			View v = dialog.findViewById(ResourceUtil.getId(context,"dkMainHeadClose"));
			v.setVisibility(View.GONE);
		}
		
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return this;
	}

	public Dialog getDialog() {
		return this.dialog;
	}

	protected void setButtonContainerVisible(boolean visible) {
		if (visible) {
			View v = dialog.findViewById(ResourceUtil.getId(context,
					"btnContainer"));
			v.setVisibility(View.VISIBLE);
		} else {
			View v = dialog.findViewById(ResourceUtil.getId(context,
					"btnContainer"));
			v.setVisibility(View.GONE);
		}
	}

	protected void initDialog() {
		// An earlier dialog still on screen is dismissed, without its dismiss listener, before
		// it is replaced.
		if (dialog != null && dialog.isShowing()) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
		}
		dialog = ExitDialogHelper.createPaymentDialog(context);

		// The container width is set to half the screen width in pixels, e.g. 540 on a
		// 1080-pixel-wide display.
		if(fullWidth){	
			RelativeLayout layout = (RelativeLayout) dialog.findViewById(ResourceUtil.getId(context,"dk_viewcontainer"));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();;
			
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			 DisplayMetrics dm = new DisplayMetrics();
			 wm.getDefaultDisplay().getMetrics(dm);
			 layoutParams.width = dm.widthPixels/2;
		}
		
		// The default style is applied first, so each new dialog starts with unflipped buttons and
		// a visible container before any caller applies its own style.
		applyStyle(DEFAULT_STYLE);

		// Both branches wire the same three controls; a custom listener takes precedence over the
		// default dismiss.
		if (customListener != null) {
			dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1"))
					.setOnClickListener(customListener);
			dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadBack"))
			.setOnClickListener(customListener);
			dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadClose"))
					.setOnClickListener(customListener);
		} else {
			dialog.findViewById(ResourceUtil.getId(context, "dk_dialog_btn1"))
					.setOnClickListener(defaultListener);
			dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadBack"))
					.setOnClickListener(defaultListener);
			dialog.findViewById(ResourceUtil.getId(context, "dkMainHeadClose"))
					.setOnClickListener(defaultListener);
		}

		// Attached to this dialog only and then cleared, so a later show call needs it set again.
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
			dismissListener = null;
		}

	}

	/**
	 * 设置textView的字符串，超过15个字符时首行缩进且不居中
	 * */
	private void setMessageText(TextView textView, String message){
		
		// E.g. a 16-character message gets six leading spaces and no gravity, while one of exactly
		// 15 characters stays centered.
		if(message.length()>15){
			message = "      " +message;
			textView.setGravity(Gravity.NO_GRAVITY);
		}else{
			textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		}
		textView.setText(message);
	}
	/**
	 * 用最近支付隐藏支付图标
	 */
	private void hideRecentPayLayout() {
		/*最近支付的布局*/
		View recentLinearLayout = dialog.findViewById(ResourceUtil.getId(context, "pay_recent_linearlayout"));
		recentLinearLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 用最近支付显示支付图标
	 */
	private void showRecentPayLayout() {
		/*最近支付的布局*/
		View recentLinearLayout = dialog.findViewById(ResourceUtil.getId(context, "pay_recent_linearlayout"));
		recentLinearLayout.setVisibility(View.VISIBLE);
		
		/*支付宝*/
		Button alipay_button = (Button)dialog.findViewById(ResourceUtil.getId(context, "btn_ali_pay"));
		/*游戏点卡*/
		Button gamecard_button = (Button)dialog.findViewById(ResourceUtil.getId(context, "btn_gamecard_pay"));
		/*快捷支付*/
		Button quickpay_button = (Button)dialog.findViewById(ResourceUtil.getId(context, "btn_quick_pay"));
		
		//处理支付宝点击
		alipay_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//支付宝
				if(null != ExitDialogHelper.sharedTask){
					ExitDialogHelper.sharedTask.payWithAlipay();
					if(dialog.isShowing())
						dialog.dismiss();
				}
			}
		});
		
		// The game-card shortcut gets a listener only when AppUtil.isTencentMMAvailable reports
		// true. Otherwise its icon switches to the unavailable image and the button is made
		// unclickable.
		if(AppUtil.isTencentMMAvailable(context)){
			gamecard_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != ExitDialogHelper.sharedTask){
						ExitDialogHelper.sharedTask.payWithGameCard();
						if(dialog.isShowing())
							dialog.dismiss();
					}
				}
			});		
		}else{
			//处理图片
			/*微信充值*/
			ImageView tencentIcon = (ImageView)dialog.findViewById(ResourceUtil.getId(context, "pay_tencent_icon_iv"));
			tencentIcon.setImageResource(ResourceUtil.getDrawableId(context, "pay_other_tencentmm_icon_unable"));
			
			gamecard_button.setClickable(false);
		}
		//处理快捷支付
		quickpay_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != ExitDialogHelper.sharedTask){
					ExitDialogHelper.sharedTask.payWithQuickpay();
					if(dialog.isShowing())
						dialog.dismiss();
				}
			}
		});
		
	}

	/**
	 * Does nothing when no dialog has been built or it is already hidden.
	 */
	public void dismiss() {
		if (dialog!=null&&dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Bound by getInstance; it reads the static instance when clicked, so it dismisses whatever
	 * dialog the singleton holds at that moment.
	 */
	static class DismissListener implements View.OnClickListener {
		DismissListener() {
		}

		@Override
		public void onClick(View v) {
			if (instance.dialog != null) {
				instance.dialog.dismiss();
			}
		}
	}

}
