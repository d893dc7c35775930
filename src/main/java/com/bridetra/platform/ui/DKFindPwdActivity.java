/*
 * Lets a user request password recovery for a username. The screen fills in the name from the
 * launching intent, checks it when the commit button is pressed, and calls
 * RequestExecutor.findPassword while a loading indicator is shown. The callback decides what comes
 * next. A bound mobile, an unbound one, or an unrecognised error opens DKFindPwdHintActivity with
 * a hint_msg text and an if_bind_phone flag. Network errors and an unknown user only show a toast
 * and keep this form open. Back opens DKLoginActivity instead of just closing.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.single.view.ActivityStack;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.model.FindPwdResult;
import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;

/**
 * 找回密码页
 */
public class DKFindPwdActivity extends DKAsynBaseActivity implements

		View.OnClickListener {

	/**
	 * These names are looked up by ResourceUtil at runtime, so they must match the layout and view
	 * names in the resources exactly.
	 */
	private String layoutName = "dk_user_find_pwd";

	private String usernameEditId = "dk_username_edit_text";
	private String commitButtonId = "dk_btn_commit";
	private String headerId = "dk_user_find_pwd_header";
	private String titleTextId = "dk_titlebar_text";

	private Intent intent;
	/**
	 * Starts as the user_name extra and is then overwritten on each commit with the trimmed text
	 * of the input box; that trimmed value is what findPassword receives.
	 */
	private String userName = null;

	private LinearLayout bottomLayout;
	private TextView serviceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTracked(true);
		setContentView(ResourceUtil.getLayoutId(this, layoutName)); //xml名称
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Puts the application context back on the platform singleton whenever it is null when
		// this screen resumes.
		if(DkPlatform.getInstance().getApplicationContext() == null)
			DkPlatform.getInstance().setApplicationContext(this.getApplicationContext());
	}

	private FrameLayout headerLayout; //标题
	private TextView titleView; //标题view

	private EditText usernameEdit; //用户名输入框
	private Button commitButton; //提交按钮

	private void initViews() {

		bottomLayout = (LinearLayout)findViewById(ResourceUtil.getViewId(this,"dk_custom_bottom"));
		serviceView = (TextView)findViewById(ResourceUtil.getViewId(this,"dk_customer_service"));

		// ACTION_CALL places the call directly rather than opening the dialer, which on Android
		// needs the CALL_PHONE permission.
		serviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("tel:400-000-0000");
				Intent intent = new Intent(Intent.ACTION_CALL,uri);
				startActivity(intent);

			}
		});

		headerLayout = (FrameLayout)this.findViewById(ResourceUtil.getViewId(this, headerId));
		titleView = (TextView)headerLayout.findViewById(ResourceUtil.getViewId(this,titleTextId));
		titleView.setText(ResourceUtil.getStringId(this,"dk_userlogin_forgetpwd_confirm"));
		usernameEdit = (EditText)this.findViewById(ResourceUtil.getViewId(this, usernameEditId));
		usernameEdit.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		// Gaining focus restores the normal selector background, clearing the error background
		// that onClick sets for an empty name.
		usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					usernameEdit.setBackgroundResource(ResourceUtil.getDrawableId(DKFindPwdActivity.this,"dk_edittext_selector"));
				}
			}
		});
		commitButton = (Button)findViewById(ResourceUtil.getViewId(this, commitButtonId));
		commitButton.setOnClickListener(this);

		intent = getIntent();
		userName = intent.getStringExtra("user_name");
		// Fills in the box only for a non-empty name, and moves the cursor to the end so typing
		// continues after it.
		if( userName != null && !userName.equals("")) {
			usernameEdit.setText(userName);
			usernameEdit.setSelection(userName.length());
		}
	}

	@Override
	public void onClick(View v) {

		// Trimming first means a name made only of spaces fails the emptiness check below.
		userName = usernameEdit.getText().toString().trim();

		//检测用户名
		if (!checkNotEmpty(userName,
				this.getResources().getString(
						ResourceUtil.getStringId(this,"dk_username_null")))) {
			// On an empty name the box is focused and given the error background, and no request
			// is sent.
			usernameEdit.requestFocus();
			usernameEdit.setBackgroundResource(ResourceUtil
					.getDrawableId(this, "dk_editview_wrong"));
			return;
		}
		else{
			usernameEdit.setBackgroundResource ( ResourceUtil.getDrawableId (DKFindPwdActivity.this, "dk_edittext_selector" ));
		}
		// 显示正在查找
		if (checkNotEmpty(userName,
				this.getResources().getString(
						ResourceUtil.getStringId(this,"dk_username_null")))) {

			// Both callback paths call hideLoading first, so the indicator is cleared however the
			// request ends.
			showLoading("正在查找...");
			RequestExecutor.getInstance().findPassword(new RegisterCallback() {
				@Override
				public void onSuccess(int callbackAction, Object payload) {
					hideLoading();
					// A bindMobile of 1 means a phone is bound: the hint shows the returned number
					// and sets if_bind_phone to true, which gives the hint dialog a single OK
					// button. A value of 2 sends the customer-service message with false, which
					// gives two buttons. Any other value opens no hint screen.
					FindPwdResult fpr = (FindPwdResult)payload;
					int bind_mobile = fpr.getBindMobile();
					String mobile_num = fpr.getMobileNumber();

					if ( bind_mobile == 1 ) {
						Intent getPwdIntent = new Intent(DKFindPwdActivity.this, DKFindPwdHintActivity.class);
						String msg = "已下发短信到您的手机"+ mobile_num + "，"+ " 回复短信即可找回密码。";
						getPwdIntent.putExtra("hint_msg", msg);
						getPwdIntent.putExtra("if_bind_phone", true);
						getPwdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(getPwdIntent);
					}
					else if ( bind_mobile == 2 ){//没有绑定手机
						Intent getPwdIntent = new Intent(DKFindPwdActivity.this, DKFindPwdHintActivity.class);
						String msg = "请通过客服电话400-000-0000找回密码.";
						getPwdIntent.putExtra("hint_msg", msg);
						getPwdIntent.putExtra("if_bind_phone", false);
						getPwdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(getPwdIntent);
					}
					// Runs for every bindMobile value, so this form closes after any successful
					// lookup.
					DKFindPwdActivity.this.finish();
				}

				@Override
				public void onFailure(int callbackAction, int resultCode,
						String extraMsg) {
					hideLoading();
					// Timeouts, data errors, general network errors and an unknown user leave the
					// form open for another try. Every other code is handled like an unbound
					// phone: it opens the hint screen with the customer-service message and closes
					// this form.
					switch(resultCode)
					{
						case DkErrorCode.DK_NET_TIME_OUT:
						case DkErrorCode.DK_NET_DATA_ERROR:
						case DkErrorCode.DK_NET_GENER_ERROR:
							ToastUtil.showShort(
									DKFindPwdActivity.this,
									"网络异常，请稍候重试！"); 
							break;
						case DkErrorCode.DK_USER_NOT_EXIST:
							ToastUtil.showShort(
									DKFindPwdActivity.this,
									"用户名不存在,请重新输入！"); 
							break;
						default: //暂时认为都是其他错误
							Intent getPwdIntent = new Intent(DKFindPwdActivity.this, DKFindPwdHintActivity.class);
							String msg = "请通过客服电话400-000-0000找回密码.";
							getPwdIntent.putExtra("hint_msg", msg);
							getPwdIntent.putExtra("if_bind_phone", false);
							getPwdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(getPwdIntent);
							DKFindPwdActivity.this.finish();
					}
				}
			}, userName);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts, not auto-repeats from holding the key. It opens login
		// and finishes this screen through ActivityStack, and returning true stops the default
		// Back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent loginIntent = new Intent(DKFindPwdActivity.this, DKLoginActivity.class);
			startActivity(loginIntent);
			ActivityStack.getInstance().finishActivity(DKFindPwdActivity.this);
			return true;// return true拦截事件传递,从而屏蔽back键。
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the base class's loading dialog if it is still showing, for example when the
		// activity is destroyed before a callback has hidden it.
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
