/*
 * Runs the account registration screen: onCreate looks up the views through ResourceUtil by
 * resource name, wires their listeners and restores typed values from the launch extras. A tap on
 * register checks the username, the password and the agreement box in that order, then hands the
 * cleaned credentials to RequestExecutor, whose callback routes success to the bind-phone screen
 * and maps failure codes to toasts. The licence button carries the form state out in extras under
 * the same keys onCreate reads back, and the back key leads to the login screen.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.single.view.ActivityStack;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.account.AccountManager;
import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.service.SessionService;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.ClickLimiter;
import com.bridetra.platform.view.common.ToastHelper;

public class DKRegisterActivity extends DKAsynBaseActivity implements
		OnClickListener {

	private EditText usernameInput;
	private EditText passwordInput;
	private Button registerButton;
	private CheckBox agreeCheckBox;
	private CheckBox showPasswordCheckBox;
	/**
	 * Resource names, not ids; ResourceUtil turns them into view ids at runtime.
	 */
	private String headResName = "dk_head";
	private String titleResName = "dk_titlebar_text";
	private String username;
	private String password;
	private Button licenceButton;
	/**
	 * Stays empty unless the launch flag is 1; userId and sessionId are passed to register either
	 * way.
	 */
	private String userId = "";
	private String sessionId = "";
	private int launchFlag;
	private FrameLayout headLayout;
	private TextView titleView;
	private LinearLayout bottomLayout;
	private TextView serviceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later findViewById depends on this layout being set first.
		setContentView(ResourceUtil.getLayoutId(this, "dk_user_register"));
		setTracked(true);
		headLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(this,
				headResName));
		titleView = (TextView) headLayout.findViewById(ResourceUtil.getViewId(
				this, titleResName));
		titleView.setText(ResourceUtil.getStringId(this,
				"dk_welcome_to_reg_bridetra"));
		bottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,
				"dk_custom_bottom"));
		serviceView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"dk_customer_service"));
		// Tapping the customer service text starts an ACTION_CALL intent for a fixed number held
		// in the URI.
		serviceView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:400-555-0100");
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});

		registerButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_btn_register_comm"));
		registerButton.setOnClickListener(this);
		agreeCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId(this,
				"dk_user_checkbox_register"));
		showPasswordCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId(this,
				"dk_user_show_passord"));
		showPasswordCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both branches put the cursor back at the end after the input type
						// changes, so typing continues after the existing text.
						if (isChecked) {
							passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							passwordInput.setSelection(passwordInput.getText()
									.length());
						} else {
							passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							passwordInput.setSelection(passwordInput.getText()
									.length());
						}
					}
				});
		usernameInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_account_input_edit_register"));
		passwordInput = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_pwd_input_edit_register"));
		// The listener reads passwordInput, so the checked state changes only after its lookup.
		showPasswordCheckBox.setChecked(true);
		// Fields start with the normal selector; on focus each goes back to it, which clears the
		// error background set by showUsernameError or showPasswordError. Losing focus changes
		// nothing.
		usernameInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					usernameInput.setBackgroundResource(ResourceUtil
							.getDrawableId(DKRegisterActivity.this,
									"dk_edittext_selector"));
				}
			}
		});

		passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					passwordInput.setBackgroundResource(ResourceUtil
							.getDrawableId(DKRegisterActivity.this,
									"dk_edittext_selector"));
				}
			}
		});
		licenceButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_btn_agreement_licence"));
		licenceButton.setOnClickListener(this);

		final Intent intent = getIntent();
		// A missing flag reads as -1. With flag 1 the ids come from the extras, and getStringExtra
		// gives null for an absent key.
		launchFlag = intent.getIntExtra("flag", -1);
		if (launchFlag == 1) {
			userId = intent.getStringExtra("userid");
			sessionId = intent.getStringExtra("sessionid");
		}

		// Reads the keys that the licence branch of onClick writes. Any extras, even just a flag,
		// make b non-null; then absent booleans read as false, so the agreement box is cleared and
		// the password is hidden again.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			if (b.getString("name") != null) {
				usernameInput.setText(b.getString("name"));
			}

			if (b.getString("pwd") != null) {
				passwordInput.setText(b.getString("pwd"));
			}
			agreeCheckBox.setChecked(b.getBoolean("agree_regist"));
			showPasswordCheckBox.setChecked(b.getBoolean("show_pwd"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills in the platform context only when none is set, so an existing one is kept.
		if (DkPlatform.getInstance().getApplicationContext() == null) {
			DkPlatform.getInstance().setApplicationContext(
					this.getApplicationContext());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog still on screen when the activity is destroyed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// With no focused view there is no window token to use, so the keyboard is left as is.
			View v = getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A blocked click is dropped before any branch runs.
		if (ClickLimiter.getInstance().shouldBlock()) {
			return;
		}
		int id = v.getId();
		if (id == ResourceUtil.getViewId(DKRegisterActivity.this,
				"dk_btn_register_comm")) {
			// A null Editable leaves the field with its previous value, which starts as null.
			if (usernameInput.getText() != null) {
				username = usernameInput.getText().toString();
			}
			if (passwordInput.getText() != null) {
				password = passwordInput.getText().toString();
			}
			// The first failing check gives its own feedback and stops, so at most one field is
			// marked wrong per tap.
			if (!checkUsername(this.username, "请输入用户名!")) {
				showUsernameError();
				return;
			}
			usernameInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_edittext_selector"));
			if (!checkPassword(this.password)) {
				showPasswordError();
				return;
			}
			passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_edittext_selector"));
			if (!agreeCheckBox.isChecked()) {
				ToastUtil.show(this, "注册前请先同意《注册协议》！",
						Toast.LENGTH_SHORT);
				return;
			}
			// Spaces are stripped only after validation, so "ab c" passes the checks as typed and
			// is sent as "abc".
			username = username.replaceAll(" ", "");
			password = password.replaceAll(" ", "");
			// An 11-character name starting with 1 that parses as a long is rejected:
			// "13800000000" shows the toast, "1380000000a" fails to parse and goes on to register.
			if (username.length() == 11 && username.startsWith("1")) {
				// 纯数字做手机号
				Exception e = null;
				try {
					Long.parseLong(username);
				} catch (Exception e0) {
					e = e0;
				}
				if (e == null) {
					ToastUtil.show(
							this,
							getString(ResourceUtil.getStringId(DKRegisterActivity.this,
									"dk_username_digit_11")),
							Toast.LENGTH_SHORT);
					return;
				}
			}
			// The loading dialog opened here is closed as the first step of both callbacks.
			showLoading("正在注册...");
			hideKeyboard();
			RequestExecutor.getInstance().register(
					new RegisterCallback() {
						@Override
						public void onSuccess(int statusCode, Object datas) {
							DKRegisterActivity.this.dismissLoading();
							UserInfo userInfo = (UserInfo) datas;
							String userid = userInfo.getUserId();
							// finishAll runs before the bind-phone screen is started, and the new
							// user's id goes with that intent.
							ActivityStack.getInstance().finishAll();
							PrefsManager
									.getInstance(DKRegisterActivity.this)
									.putBoolean(
											"dk_remember_login_state",
											true);
							Intent intent = new Intent(
									DKRegisterActivity.this,
									DKReqBindPhoneActivity.class);
							intent.putExtra("userid", userid);
							startActivity(intent);
							// The welcome toast puts the AccountManager user name, followed by a
							// comma, before the welcome text.
							SessionService.getInstance().startService(DKRegisterActivity.this);
							String loginAccount = AccountManager.getInstance().getUserName()
									+ " , ";
							ToastHelper.showToast(DKRegisterActivity.this,
											loginAccount,
											DKRegisterActivity.this
													.getString(ResourceUtil
															.getStringId(
																	DKRegisterActivity.this,
																	"dk_user_welcome_add_info")));
							// Counts the registration under the event id, labelled with the mAppid
							// value saved in preferences.
							StatService.onEvent(
									DKRegisterActivity.this,
									"cp_regist_statistic",

									PrefsManager
											.getInstance(
													DKRegisterActivity.this)
											.getString("mAppid"), 1);
						}

						@Override
						public void onFailure(int statusCode, int errorCode,
								String errorMsg) {
							DKRegisterActivity.this.dismissLoading();
							String showMsg = null;
							// Four error codes get their own text; DK_NET_GENER_ERROR and any
							// other code share the same retry message.
							if (errorCode == DkErrorCode.DK_NET_TIME_OUT) {
								showMsg = "网络超时";
							} else if (errorCode == DkErrorCode.DK_JSON_PARSER_ERROR) {
								showMsg = "数据解析异常";
							} else if (errorCode == DkErrorCode.DK_NET_GENER_ERROR) {
								showMsg = "网络异常，请稍候重试！";
							} else if (errorCode == DkErrorCode.DK_EXIST_USER) {
								showMsg = "用户名已被注册！";
							} else {
								showMsg = "网络异常，请稍候重试！";
							}
							ToastUtil.showShort(DKRegisterActivity.this,
									showMsg);
						}

					}, username, password, userId, sessionId);
		} else if (id == ResourceUtil.getViewId(this,
				"dk_btn_agreement_licence")) {
			// Saves what the user typed and both checkbox states, so the form can be rebuilt by
			// onCreate when this screen is opened again with these extras.
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("name", usernameInput.getText().toString());
			b.putString("pwd", passwordInput.getText().toString());
			b.putBoolean("agree_regist", agreeCheckBox.isChecked());
			b.putBoolean("show_pwd", showPasswordCheckBox.isChecked());
			intent.putExtras(b);
			intent.setClass(this, DKLicenceActivity.class);
			startActivity(intent);
			ActivityStack.getInstance().finishAll();
		} else if (id == ResourceUtil.getViewId(this, "dk_user_show_passord")) {
		}
	}

	/**
	 * Marks only the username as wrong and resets the password look, so one error shows at a time.
	 */
	private void showUsernameError() {
		usernameInput.requestFocus();
		usernameInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));
		passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	/**
	 * Mirror of showUsernameError for the password field.
	 */
	private void showPasswordError() {
		passwordInput.requestFocus();
		passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));
		usernameInput.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; held-key repeats go to the default handling. The
		// handled press opens the login screen, calls finishAll and returns true, so the default
		// back action does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent loginIntent = new Intent(this,
					DKLoginActivity.class);
			startActivity(loginIntent);
			ActivityStack.getInstance().finishAll();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
