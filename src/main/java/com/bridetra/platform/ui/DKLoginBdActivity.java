/*
 * Runs the account login screen. It reads the account, password and an optional verification code,
 * and posts them along with any sign fields kept from an earlier reply. A reply whose verify image
 * URL is empty counts as a successful login: a UserInfo is built and stored, the login callback
 * fires, the stacked activities are finished and the session service starts. A non-empty URL means
 * the server wants a code. In that case the error text and sign fields are kept for the next
 * request, and the image is fetched on a worker thread. The worker's result comes back to the UI
 * thread through messageHandler, which then shows the code row. The verifyRequired flag is set by
 * onClick and by setVerifyVisible, and it decides which feedback each stage gives: loading dialog,
 * error toast, or a silent image swap.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.single.view.ActivityStack;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.userstore.StoreProvider;
import com.bridetra.platform.client.ClientInfoManager;
import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.j.BaiduLoginResponse;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.account.AccountManager;
import com.bridetra.platform.service.SessionService;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.ClickLimiter;
import com.bridetra.platform.view.common.ToastHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;

/**
 * 
 * 中文名：百度账号登录界面
 * 
 * 主要功能：1.输入用户名、密码 2.点击登录或记住密码 3.弹出对应提示框
 * 
 */

public class DKLoginBdActivity extends DKAsynBaseActivity implements
		View.OnClickListener {
	/**
	 * Shows the decoded verification image as its background; showVerifyImage replaces it on every
	 * successful fetch.
	 */
	private ImageView verifyCodeImage;
	private Button verifyButton;
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText verifyCodeEdit;
	private CheckBox rememberCheckBox;

	private Button loginButton;
	/**
	 * Written by the loader thread before it sends message 0, and read by messageHandler only
	 * after that message arrives, so the handler always sees the newest decode.
	 */
	private Bitmap verifyBitmap;

	/**
	 * Both code rows are shown and hidden together by setVerifyVisible.
	 */
	private LinearLayout verifyInputLayout;
	private LinearLayout verifyGetLayout;
	/**
	 * Filled in only when a reply carries an empty verify image URL; it then goes to
	 * StoreProvider.
	 */
	private UserInfo loginUser = null;

	// network start
	private boolean verifyRequired = false;
	/**
	 * Copied from the input fields by validateInput just before login() sends them; verifyCode is
	 * empty unless the code row is visible.
	 */
	private String username;
	private String password;
	private String verifyCode;

	/**
	 * Taken from the reply that asked for a code, just before loadVerifyImage reads it on the
	 * worker thread.
	 */
	private String imageUrl;
	/**
	 * These start as null and are set only by a reply that asks for a code. Every later request
	 * passes them back through buildBaiduLoginParams.
	 */
	private String signToken;
	private String signSecret;
	private String signExtra;
	/**
	 * Starts empty and holds the server's error text from the last reply that asked for a code.
	 * showVerifyImage shows it the first time the code row appears.
	 */
	private String errorMessage = "";
	// network end

	// UI start
	private String titleBarName = "dk_head";
	private String titleTextName = "dk_titlebar_text";

	private FrameLayout titleBar;
	private TextView titleText;
	private LinearLayout bottomLayout;
	private TextView customerServiceText;

	/**
	 * Views are looked up by resource name through ResourceUtil rather than R constants. Only the
	 * verify and login buttons use this activity's onClick. The customer service text and the two
	 * focus listeners use their own anonymous listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dk_login_baidu"));
		setTracked(true);
		titleBar = (FrameLayout) findViewById(ResourceUtil.getViewId(this,
				titleBarName));
		titleText = (TextView) titleBar.findViewById(ResourceUtil.getViewId(
				this, titleTextName));
		titleText.setText(ResourceUtil.getStringId(this,
				"dk_tv_string_login_with_bd_account"));
		bottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,
				"dk_custom_bottom"));
		customerServiceText = (TextView) findViewById(ResourceUtil.getViewId(
				this, "dk_customer_service"));
		customerServiceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:400-000-0000");
				Intent it = new Intent(Intent.ACTION_CALL, uri);
				startActivity(it);
			}
		});
		verifyCodeImage = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"dk_verifycode_img"));
		verifyButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_verify_input_login_baidu"));
		loginButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_btn_login"));
		accountEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_account_input_edit_login_baidu"));
		passwordEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_pwd_input_edit_login_baidu"));
		accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		// When the field gains focus, its background goes back to the normal selector. This clears
		// the dk_editview_wrong background that validateInput sets on an empty field.
		accountEdit
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							accountEdit
									.setBackgroundResource(ResourceUtil
											.getDrawableId(
													DKLoginBdActivity.this,
													"dk_edittext_selector"));
						}
					}
				});
		passwordEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		passwordEdit
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							passwordEdit
									.setBackgroundResource(ResourceUtil
											.getDrawableId(
													DKLoginBdActivity.this,
													"dk_edittext_selector"));

						}
					}
				});
		verifyCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_verify_input_login_baidu_edit"));

		verifyInputLayout = (LinearLayout) this
				.findViewById(ResourceUtil.getViewId(this,
						"dk_bd_verify_input"));
		verifyGetLayout = (LinearLayout) this.findViewById(ResourceUtil
				.getViewId(this, "dk_bd_verify_get"));
		rememberCheckBox = (CheckBox) findViewById(ResourceUtil.getViewId(this,
				"dk_user_login_checkbox_login_baidu"));

		verifyButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	/**
	 * Fills in DkPlatform's application context only when it is still null, so an existing context
	 * is never replaced.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (DkPlatform.getInstance().getApplicationContext() == null) {
			DkPlatform.getInstance().setApplicationContext(
					this.getApplicationContext());
		}
	}

	/**
	 * Built as a field on the UI thread, so its messages run there. Message 0 means the image was
	 * decoded; message 1 means the fetch failed, which closes the loading dialog and shows the
	 * code error toast.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				showVerifyImage(verifyBitmap);
			} else if (msg.what == 1) {
				dismissLoading();
				ToastUtil.showShort(
						DKLoginBdActivity.this,
						getResources()
								.getString(
										ResourceUtil
												.getStringId(
														DKLoginBdActivity.this,
														"dk_bdverifycode_error")));
			}
		};
	};

	/**
	 * On the first code request verifyRequired is false, so the server's error is shown and the
	 * code row appears, which also sets the flag. On a refresh the flag is already true and only
	 * the image changes.
	 */
	private void showVerifyImage(Bitmap bitmap) {
		verifyCodeImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
		verifyCodeImage.invalidate();
		dismissLoading();
		if (!verifyRequired) {
			ToastUtil.showShort(DKLoginBdActivity.this, errorMessage);
			setVerifyVisible(true);
		}
	}

	/**
	 * The fetch runs on a new thread, because network access is not allowed on the UI thread.
	 */
	private void loadVerifyImage() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Stays 1 unless decoding and closing both finish. The finally block then sends
				// exactly one message, 0 or 1, so the loading dialog is always closed.
				int what = 1;
				try {
					URL url = new URL(imageUrl);
					URLConnection conn = url.openConnection();
					InputStream inputStream = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(
							inputStream);
					verifyBitmap = BitmapFactory.decodeStream(bis);
					bis.close();
					what = 0;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					messageHandler.sendEmptyMessage(what);
				}
			}
		};
		new Thread(runnable).start();
	}

	private void hideSoftInput() {
		// 关闭软键盘
		InputMethodManager systemService = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (systemService != null) {
			View focusedView = this.getCurrentFocus();
			if (focusedView != null) {
				IBinder windowToken = focusedView.getApplicationWindowToken();
				systemService
						.hideSoftInputFromWindow(windowToken, 0);
			}
		}
	}

	/**
	 * The params are built from whatever validateInput last stored, plus the current sign fields.
	 * The remember choice is saved before the request is sent. The loading dialog is shown only
	 * for a normal login (verifyRequired false); a code refresh leaves the screen usable.
	 */
	private void login() {
		String params = ClientInfoManager.getInstance().buildBaiduLoginParams(username, password,
				verifyCode, signToken, signSecret, signExtra);
		saveRememberState();
		if (!verifyRequired) {
			showLoading("正在登录...");
		}
		hideSoftInput();
		RequestEngineHolder.getEngine().startRequest("http://gamesdk.m.gameplatform.example/gamesdk/baiduLogin", 40, params,
				new ReplyListener() {

					@Override
					public void onResult(int taskId, int httpStatus, int errorCode,
							String msg) {
						// Every result first hides the code row and sets the remember flag to
						// false. errorCode is then mapped to a toast. The password and
						// unknown-user errors also move focus to the field at fault, and any code
						// not listed is ignored without a message.
						setVerifyVisible(false);
						setRememberLoginState(false);
						dismissLoading();
						switch (errorCode) {
						case DkErrorCode.DK_NET_GENER_ERROR:
							ToastUtil
									.showShort(
											DKLoginBdActivity.this,
											getResources()
													.getString(
															ResourceUtil
																	.getStringId(
																			DKLoginBdActivity.this,
																			"dk_user_requesterror_net_dead")));
							break;
						case DkErrorCode.DK_BADPWD:
							ToastUtil.showShort(
									DKLoginBdActivity.this,
									getResources()
											.getString(
													ResourceUtil
															.getStringId(
																	DKLoginBdActivity.this,
																	"dk_bdpwd_error")));
							passwordEdit.requestFocus();
							break;
						case DkErrorCode.DK_USER_NOT_EXIST:
							ToastUtil
									.showShort(
											DKLoginBdActivity.this,
											getResources()
													.getString(
															ResourceUtil
																	.getStringId(
																			DKLoginBdActivity.this,
																			"dk_baidu_account_error")));
							accountEdit.requestFocus();
							break;
						case DkErrorCode.DK_NET_TIME_OUT:
							ToastUtil.showShort(DKLoginBdActivity.this,
									"网络请求超时，请稍候重试！");
							break;
						case DkErrorCode.DK_NET_DATA_ERROR:
							ToastUtil.showShort(DKLoginBdActivity.this,
									"服务异常，请稍候重试！");
							break;
						default:
							break;
						}

					}

					@Override
					public void onTaskUpdate(int taskId, ServerReply reply,
							int requestType) {
						// An empty verify image URL is treated as success; any other value is the
						// address of a new code image.
						BaiduLoginResponse loginfo = (BaiduLoginResponse) reply;
						String pic = loginfo.getVerifyImageUrl();
						if (pic.equals("")) {
							setVerifyVisible(false);

							loginUser = new UserInfo();
							loginUser.setUserId(loginfo.getUserId());
							loginUser.setPhoneNumber(loginfo.getPhoneNumber());
							loginUser.setSessionId(loginfo.getSessionId());
							loginUser
									.setUserState(2);
							loginUser
									.setLoginType(2);
							loginUser.setUserName(loginfo.getUserName());
							loginUser.setRegistType(loginfo.getRegistType());
							// acceptTime is a decimal string that is parsed as milliseconds for
							// java.sql.Date, which becomes the user's expire time.
							Date date = new Date(Long.parseLong(loginfo
									.getAcceptTime()));
							loginUser.setExpireTime(date);
							loginUser.setRemainKuBi(((BaiduLoginResponse) reply)
									.getRemainKuBi());

							// The user is saved before the success callback fires and before the
							// activity stack is finished.
							StoreProvider.getStore().saveUser(loginUser);

							DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);

							ActivityStack.getInstance().finishAll();

							SessionService.getInstance().startService(DKLoginBdActivity.this);
							// The welcome name comes from AccountManager, not from loginfo. The
							// toast is built as "name , " followed by the welcome string.
							ToastHelper.showToast(
									DKLoginBdActivity.this,
									new StringBuilder(
											String.valueOf(AccountManager
													.getInstance().getUserName()))
											.append(" , ").toString(),
									getString(ResourceUtil
											.getStringId(
													DKLoginBdActivity.this,
													"dk_user_welcome_back_info")));
							dismissLoading();
						} else {
							// The image load starts here. The sign fields are stored right after,
							// which is still in time, because they are read only when the user
							// sends the next request.
							errorMessage = ((BaiduLoginResponse) reply)
									.getErrorString();
							imageUrl = pic;
							loadVerifyImage();
							signToken = ((BaiduLoginResponse) reply).getSignToken();
							signSecret = ((BaiduLoginResponse) reply).getSignSecret();
							signExtra = ((BaiduLoginResponse) reply).getSignExtra();
							setRememberLoginState(false);
						}
					}

					@Override
					public void onStateChanged(ReplyListener.RequestState state,
							int taskId) {

					}

					@Override
					public void onBytesProgress(long received,
							long total, int taskId) {

					}
				});
	}

	/**
	 * ClickLimiter drops taps that come too quickly. The verify button calls validateInput(0),
	 * which copies the fields without checking them and clears the code. It also sets
	 * verifyRequired to true, so no loading dialog or error toast appears. The login button checks
	 * the fields while verifyRequired still shows whether the code row is open, and only then
	 * resets the flag. Example: the row is visible and the code field is empty, so validateInput
	 * returns false and nothing is sent; with a code typed, the flag is cleared and the request
	 * shows the loading dialog.
	 */
	@Override
	public void onClick(View v) {
		if (ClickLimiter.getInstance().shouldBlock()) {
			return;
		}
		if (verifyButton == v) {
			validateInput(0);
			verifyRequired = true;
			login();
		} else if (loginButton == v) {
			if (validateInput(1)) {
				verifyRequired = false;
				login();
			}
		}
	}

	/*
	 * 1表示普通的登录，0表示获取验证码
	 */
	private boolean validateInput(int t) {
		// Mode 0 is the code refresh. It takes the raw account and password and always sends an
		// empty code.
		if (t == 0) {
			username = accountEdit.getText().toString();
			password = passwordEdit.getText().toString();
			verifyCode = "";
		} else {
			username = accountEdit.getText().toString();
			// The checks stop at the first failure, in this order: account, password, code. A
			// failing field gets the wrong-input background and focus; a passing field gets the
			// normal selector back.
			if (username.equals("")) {
				ToastUtil.showShort(
						this,
						getResources()
								.getString(
										ResourceUtil
												.getStringId(
														this,
														"dk_bdlogin_error_tip_inputusername")));
				accountEdit.requestFocus();
				accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_editview_wrong"));
				return false;
			} else {
				accountEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
			}

			password = passwordEdit.getText().toString();
			if (password.equals("")) {
				ToastUtil.showShort(
						this,
						getResources()
								.getString(
										ResourceUtil
												.getStringId(
														this,
														"dk_bdlgoin_error_tip_inputpassword")));
				passwordEdit.requestFocus();
				passwordEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_editview_wrong"));
				return false;
			} else {
				passwordEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
			}

			// The code is required only while the row is visible, and it is trimmed. The account
			// and password are sent untrimmed, so a password of a single space passes this check.
			if (verifyRequired) {
				verifyCode = verifyCodeEdit.getText().toString().trim();
				if (verifyCode.equals("")) {
					ToastUtil.showShort(
							this,
							getResources()
									.getString(
											ResourceUtil
													.getStringId(
															this,
															"dk_bdlogin_error_tip_inputverifycode")));
					return false;
				}
			} else {
				verifyCode = "";
			}
		}
		return true;
	}

	/**
	 * Also sets verifyRequired, so the flag always matches whether the row is visible. Showing the
	 * row clears any old code and moves focus to the code field.
	 */
	private void setVerifyVisible(boolean visible) {
		verifyRequired = visible;
		if (visible) {
			verifyInputLayout.setVisibility(View.VISIBLE);
			verifyGetLayout.setVisibility(View.VISIBLE);
			verifyCodeEdit.setText("");
			verifyCodeEdit.requestFocus();
		} else {
			verifyInputLayout.setVisibility(View.GONE);
			verifyGetLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存自动登录状态
	 */
	private void saveRememberState() {
		// Writes the checkbox state under the same key that setRememberLoginState later sets to
		// false in the reply callbacks.
		if (rememberCheckBox.isChecked()) {
			PrefsManager.getInstance(DKLoginBdActivity.this).putBoolean(
					"dk_remember_login_state", true);
		} else {
			PrefsManager.getInstance(DKLoginBdActivity.this).putBoolean(
					"dk_remember_login_state", false);
		}
	}

	/**
	 * 设置LoginState
	 * 
	 * @param remember
	 */
	private void setRememberLoginState(boolean remember) {
		PrefsManager.getInstance(DKLoginBdActivity.this).putBoolean(
				"dk_remember_login_state", remember);
	}

	/**
	 * Only the first press of Back is handled: it opens DKLoginActivity, finishes the stacked
	 * activities and consumes the event. Repeats from a held key go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, DKLoginActivity.class);
			startActivity(intent);
			ActivityStack.getInstance().finishAll();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * loadingDialog belongs to the base class. Closing it here keeps it from outliving the
	 * activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
