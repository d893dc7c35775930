/*
 * Shows the result of a password lookup as a dialog over this activity, then sends the user on to
 * DKLoginActivity. onCreate reads hint_msg and if_bind_phone from the intent and posts message 1
 * to the handler, which builds and shows the dialog. if_bind_phone chooses between a single OK
 * button and a pair of buttons: call support, or go back. Message 2 finishes the activity and
 * opens login. Dismissing the dialog in any way finishes the activity.
 */
package com.bridetra.platform.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.util.ResourceUtil;

public class DKFindPwdHintActivity extends DKBaseActivity{

	/**
	 * Holds the dialog built by createDialog; the button listeners read this field to dismiss it.
	 */
	private Dialog dialog = null;
	private Intent intent;
	private String hintMsg;
	private boolean ifBindPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		hintMsg = intent.getStringExtra("hint_msg");
		// If the extra is missing it defaults to false, which gives the two-button layout.
		ifBindPhone = intent.getBooleanExtra("if_bind_phone", false);

		// The dialog is built through the handler instead of directly, so this work runs on a
		// later pass of the main loop, after onCreate has returned.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(DkPlatform.getInstance().getApplicationContext() == null)
			DkPlatform.getInstance().setApplicationContext(this.getApplicationContext());
	}

	/**
	 * Created on the main thread, so messages are handled there. Code 1 builds and shows the
	 * dialog, code 2 finishes and opens login, and any other code is ignored.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg){
			switch(msg.what)
			{
			case 1:
				Dialog dialog = createDialog(hintMsg);
				dialog.show();
				break;
			case 2:
				DKFindPwdHintActivity.this.finish();
				navigateToLogin();
				break;
			default:
				break;
			}
		}
	};

	private Dialog createDialog(String message){

		// Stored in the field as well as returned, so the listeners below dismiss this same
		// instance.
		dialog = new Dialog(this);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setContentView(ResourceUtil.getLayoutId(this, "dk_layout_dialog"));
		// ColorDrawable(0) is fully transparent, so only the layout's own background shows around
		// the panel.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout dialogView = (LinearLayout)dialog.findViewById
				(ResourceUtil.getViewId(this, "parent_panel"));

		// Panel width is the screen width minus a margin of 20dp, or 80dp when the game is
		// landscape; the +0.5f rounds to the nearest pixel. For example, a 1080-pixel-wide screen
		// at density 3 gives 1080 - 60 = 1020 pixels, or 1080 - 240 = 840 in landscape.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dialogWx = dm.widthPixels;
		float density  = getResources().getDisplayMetrics().density;
		int dialogW = (int) (20 * density + 0.5f); // 对话框外边距

		int mOrient = DkPlatform.getInstance().getGameSettings().getOrient(); 
		//如果游戏屏幕是横屏，则设置dialog宽度固定为dialogWx-80 * density
		if (mOrient == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
			dialogW = (int) (80 * density + 0.5f);
		}
		// The cast assumes parent_panel sits directly inside a FrameLayout in dk_layout_dialog;
		// any other parent type throws ClassCastException.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
		layoutParams.width = dialogWx - dialogW;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialogView.setLayoutParams(layoutParams);

		TextView dialogTitle = (TextView)dialog.findViewById(ResourceUtil.getViewId(this,"dialog_title"));
		dialogTitle.setText("找回密码");

		//加载布局
		LinearLayout dialogContent = (LinearLayout)dialog.findViewById
				(ResourceUtil.getViewId(this, "content"));
		LinearLayout customView = (LinearLayout) getLayoutInflater().
				inflate(ResourceUtil.getLayoutId(this, "dk_dialog_with_edit_text"), null);
		ViewParent vp = customView.getParent();
		if (vp != null){
			ViewGroup vg = (ViewGroup)vp;
			vg.removeAllViews();
		}
		//设置参数
		dialogContent.addView(customView,new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//隐藏账号输入框
		EditText accountEdit = (EditText)customView.findViewById(ResourceUtil.getViewId(this,"dk_find_pwd_username_edit"));
		// The shared layout has a username field, which is hidden here so that only the message
		// text shows.
		accountEdit.setVisibility(View.GONE);

		//文本
		TextView textView = (TextView)customView.findViewById
				(ResourceUtil.getViewId(this,"dk_dialog_text"));
		textView.setText(message);

		// Bound phone: only the one-button row is visible, and OK dismisses the dialog, finishes
		// the activity and opens login.
		if(ifBindPhone){
			LinearLayout towBtn = (LinearLayout)dialogView.findViewById(ResourceUtil.getViewId(this, "dk_two_button"));
			towBtn.setVisibility(View.GONE);
			LinearLayout oneBtn = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId(this, "dk_one_button"));
			oneBtn.setVisibility(View.VISIBLE);

			Button button = (Button)oneBtn.findViewById(ResourceUtil.getViewId(this, "dk_button_ok"));

			button.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入login界面
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					DKFindPwdHintActivity.this.finish();
					navigateToLogin();
				}

			});
		}
		else{
			// Unbound phone: here towBtn holds the one-button row, which is hidden, and oneBtn
			// holds the two-button row, which is shown. The left button calls customer service,
			// and the right one goes straight to login.
			LinearLayout towBtn = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId(this, "dk_one_button"));
			towBtn.setVisibility(View.GONE);
			LinearLayout oneBtn = (LinearLayout)dialogView.findViewById(ResourceUtil.getViewId(this, "dk_two_button"));
			oneBtn.setVisibility(View.VISIBLE);

			Button button = (Button)oneBtn.findViewById(ResourceUtil.getViewId(this, "dk_button_left"));
			button.setText(getString(ResourceUtil.getStringId(this,"dk_userlogin_forgetpwd_confirm_nobind")));
			button.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 拨打客服电话，然后进入login界面

					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}

					Uri uri = Uri.parse("tel:400-000-0000");
					Intent intent = new Intent(Intent.ACTION_CALL,uri);
					startActivity(intent);

					// Queues message 2, so finishing and opening login happen on a later handler
					// pass, after the call intent has been started.
					handler.sendEmptyMessage(2);
				}
			});

			Button rightButton = (Button)oneBtn.findViewById(ResourceUtil.getViewId(this, "dK_button_right"));
			rightButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入login界面
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}

					DKFindPwdHintActivity.this.finish();
					navigateToLogin();
				}
			});
		}
		// Any dismissal, including a Back press that cancels the dialog, finishes the activity;
		// only the button paths also open login.
		dialog.setOnDismissListener(
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DKFindPwdHintActivity.this.finish();
					}
				});
		return dialog;
	}

	private void navigateToLogin() {
		Intent intent = new Intent(this, DKLoginActivity.class);
		startActivity(intent);
	}
}
