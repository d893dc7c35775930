/*
 * Drives the platform's login screen: account login, login with a stored session, one-tap phone
 * registration by SMS, third-party logins, and links to the register and password-recovery
 * screens. Stored accounts from SessionManager fill the input fields and a drop-down popup.
 * Picking one records its uid and session id, so an unchanged name and password go to session
 * login instead of password login. Phone registration sends a formatted SMS, waits for its sent
 * broadcast, then polls a register-login endpoint. A shared elapsedMs counter caps the wait at 60
 * seconds. Every successful path reports DK_LOGIN_SUCCESS, finishes the activity stack and shows a
 * welcome toast.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.single.view.ActivityStack;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.entry.DkBaseUserInfo;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.client.ClientInfoManager;
import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.i.NetworkProxyHelper;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.response.AccountReply;
import com.bridetra.platform.account.AccountManager;
import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.service.SessionService;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.userstore.StoreProvider;
import com.bridetra.platform.util.PhoneInfo;
import com.bridetra.platform.util.PlatformUtils;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.RandomUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ThirdPartyStore;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.ClickLimiter;
import com.bridetra.platform.view.common.ToastHelper;
import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.b_2;
import com.weibo.sdk.android.f;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DKLoginActivity extends DKAsynBaseActivity implements View.OnClickListener {
	private Button loginButton;
	private EditText accountInput;
	private EditText passwordInput;
	private LinearLayout rememberLayout;
	private CheckBox rememberCheckBox;
	private Button registerButton;
	private Button forgotPwdButton;
	private LinearLayout baiduLoginLayout;
	private ImageView baiduIcon;
	private ImageView xinlangIcon;
	private String userName;
	private String password;
	private Button phoneRegisterButton;
	/**
	 * Text of the last registration SMS. It is static and is reused as the request body source on
	 * every sendRegisterRequest retry.
	 */
	private static String smsContent;
	private TextView sendMsgMark;
	private boolean smsEnabled = true;
	/**
	 * Cleared by the back key in handleKeyEvent, so scheduled register retries stop at their first
	 * check. resetSmsState sets it again.
	 */
	private boolean canResend = true;
	/**
	 * Milliseconds counted toward the 60000 ms SMS registration limit. The polling thread adds
	 * 1000 per tick, the sent receiver adds 3000, and each register reply adds the measured
	 * request time plus 100 before a retry.
	 */
	private int elapsedMs = 0;
	/**
	 * With lastTimeMs, this brackets one register request, so onResult can add that request's
	 * duration to elapsedMs.
	 */
	private long previousTimeMs;
	private long lastTimeMs;
	private Thread smsThread;
	/**
	 * Keeps the one-second polling thread looping. The sent receiver or the timeout branch sets it
	 * to false to end the thread.
	 */
	private boolean smsPolling = true;
	/**
	 * Lets smsReceiver act on only the first broadcast after each SMS send, since both
	 * PendingIntents deliver the same action.
	 */
	private boolean receiverActive = true;
	private com.weibo.sdk.android.a.a weiboAuth;
	public static a_2 weiboToken;
	private String uid = "";
	private String sessionId = "";
	private String savedPassword = "";
	private String savedUserName = "";
	private List<DkBaseUserInfo> accountList;
	private List<DkBaseUserInfo> displayAccounts;
	private SimpleAdapter accountAdapter;
	private PopupWindow accountPopup;
	private ImageButton foldButton;
	private View foldContainer;
	private int selectedIndex = -1;
	private List<HashMap<String, Object>> accountMaps;
	private ListView accountListView;
	private ClearCallback clearCallback;
	private boolean popupShowing = false;
	/**
	 * Despite its name, this maps the int returned by loginWithSession to the uid that request
	 * used, so a failed session login can find which stored account to act on.
	 */
	private SparseArray<String> passwordBySlot = new SparseArray();
	private String headViewId = "dk_head";
	private String titleBarTextId = "dk_titlebar_text";
	private FrameLayout titleBar;
	private TextView titleText;
	private LinearLayout bottomLayout;
	private TextView serviceText;

	/**
	 * Stores the uid under the request number. Putting a value under an existing slot replaces it.
	 */
	private void putPassword(int slot, String value) {
		this.passwordBySlot.put(slot, value);
	}

	private void removePassword(int slot) {
		this.passwordBySlot.remove(slot);
	}

	/**
	 * Called by the adapter when the account being deleted is the one currently shown in the input
	 * field.
	 */
	interface ClearCallback {
		void clear();
	}

	/**
	 * Caches the row's views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView nameView;
		private ImageView deleteIcon;
		private View deleteContainer;
	}

	/**
	 * Binds account rows by hand instead of relying on SimpleAdapter's from/to mapping. Rows are
	 * read from mapItems, and uid and session id come from users at the same position, so both
	 * lists must stay in the same order.
	 */
	class AccountAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> mapItems;
		private List<DkBaseUserInfo> users;
		private DKLoginActivity.ClearCallback clearCallback;

		public AccountAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from,
				int[] to, List<DkBaseUserInfo> accountList, DKLoginActivity.ClearCallback clearCallback) {
			super(context, data, resource, from, to);
			this.mapItems = data;
			this.users = accountList;
			this.clearCallback = clearCallback;
		}

		public int getCount() {
			return this.mapItems.size();
		}

		public Object getItem(int position) {
			return this.mapItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fresh listeners are attached on every bind, so a recycled row always acts on its current
		 * position rather than the one it was first built for.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DKLoginActivity.ViewHolder holder;
			if (convertView == null) {
				holder = new DKLoginActivity.ViewHolder();
				convertView = LayoutInflater.from(DKLoginActivity.this)
						.inflate(ResourceUtil.getLayoutId(DKLoginActivity.this, "dk_simple_adapter_item"), null);
				convertView.setLongClickable(false);
				convertView.setFocusable(false);
				convertView.setFocusableInTouchMode(false);
				holder.nameView = ((TextView) convertView.findViewById(ResourceUtil.getViewId(DKLoginActivity.this, "dk_adapter_item_textview")));
				holder.deleteIcon = ((ImageView) convertView.findViewById(ResourceUtil.getViewId(DKLoginActivity.this, "dK_adaper_item_delete")));
				holder.deleteContainer = convertView.findViewById(ResourceUtil.getViewId(DKLoginActivity.this, "dK_adaper_item_delete_container"));
				convertView.setTag(holder);
			} else {
				holder = (DKLoginActivity.ViewHolder) convertView.getTag();
			}
			// The name comes from the map built in refreshAccountList under the key user_name.
			final String userName = (String) this.mapItems.get(position).get("user_name");
			holder.nameView.setText(userName);
			// Picking a row fills both fields and records savedUserName, savedPassword, uid and
			// sessionId. If the user then presses login without editing, onClick sees matching
			// values and takes the session-login path.
			holder.nameView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DKLoginActivity.this.accountInput.setText(userName);
					DKLoginActivity.this.accountInput.setSelection(userName.length());
					String sessionId = AccountAdapter.this.users.get(position).getSessionId();
					DKLoginActivity.this.passwordInput.setText(DKLoginActivity.this.truncateSessionId(sessionId));
					DKLoginActivity.this.passwordInput.setSelection(DKLoginActivity.this.truncateSessionId(sessionId).length());
					DKLoginActivity.this.uid = AccountAdapter.this.users.get(position).getUid();
					DKLoginActivity.this.sessionId = AccountAdapter.this.users.get(position).getSessionId();
					DKLoginActivity.this.savedPassword = DKLoginActivity.this.truncateSessionId(sessionId);
					DKLoginActivity.this.accountPopup.dismiss();
					DKLoginActivity.this.savedUserName = userName;
				}
			});
			// The user is read before reloadAccounts, because the reload replaces accountList,
			// displayAccounts and the adapter, which would shift positions.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DkBaseUserInfo user = AccountAdapter.this.users.get(position);
					String uid = user.getUid();
					SessionManager.getInstance().getLoginType(uid);
					DKLoginActivity.this.reloadAccounts();
					// Empties both fields only when the input shows the name of the account being
					// deleted. Another account's text is left in place.
					if ((DKLoginActivity.this.accountInput.getText().toString().equals(user.getUserName()))
							&& (AccountAdapter.this.clearCallback != null)) {
						AccountAdapter.this.clearCallback.clear();
					}
					// Once no stored accounts remain, the fold controls are hidden, just as
					// onCreate does for an empty list.
					if ((DKLoginActivity.this.accountList == null) || (DKLoginActivity.this.accountList.size() == 0)) {
						DKLoginActivity.this.foldContainer.setVisibility(View.GONE);
						DKLoginActivity.this.foldButton.setVisibility(View.GONE);
					}
				}
			});
			// Taps on the larger container around the delete icon run the same delete handler
			// through performClick.
			holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					holder.deleteIcon.performClick();
				}
			});
			return convertView;
		}
	}

	/**
	 * Produces the text shown in the password field for a stored session. A null id gives an empty
	 * string. A 13-character id comes back unchanged. Any longer id is cut to its first 12
	 * characters, so a 20-character id shows 12. The same value is kept in savedPassword for
	 * comparison at login.
	 */
	private String truncateSessionId(String sessionId) {
		if (sessionId == null) {
			return "";
		}
		if (sessionId.length() > 13) {
			sessionId = sessionId.substring(0, 12);
		}
		return sessionId;
	}

	/**
	 * The no-title feature is requested before super.onCreate and setContentView, because window
	 * features must be set before content is added.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dk_user_login_bridetra"));
		setTracked(true);
		this.titleBar = ((FrameLayout) findViewById(ResourceUtil.getViewId(this, this.headViewId)));
		this.titleText = ((TextView) this.titleBar.findViewById(ResourceUtil.getViewId(this, this.titleBarTextId)));
		this.titleText.setText(ResourceUtil.getStringId(this, "dk_login_bridetra_title_text"));
		this.bottomLayout = ((LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_custom_bottom")));

		this.serviceText = ((TextView) findViewById(ResourceUtil.getViewId(this, "dk_customer_service")));
		// Starts a CALL intent for a fixed tel URI. This dials directly instead of opening the
		// dialer.
		this.serviceText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri telUri = Uri.parse("tel:4000-123-456");
				Intent it = new Intent("android.intent.action.CALL", telUri);
				DKLoginActivity.this.startActivity(it);
			}
		});
		this.loginButton = ((Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_login")));

		this.loginButton.setOnClickListener(this);
		this.registerButton = ((Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_register")));

		this.registerButton.setOnClickListener(this);

		this.phoneRegisterButton = ( Button ) findViewById( ResourceUtil.getViewId( this , "dk_btn_register_phone" ) );
		this.phoneRegisterButton.setOnClickListener( this );
		this.sendMsgMark = ( TextView ) findViewById( ResourceUtil.getViewId( this , "dk_login_phone_register_send_msg_mark" ) );


		this.accountInput = ((EditText) findViewById(ResourceUtil.getViewId(this, "dk_account_input_edit")));
		this.accountInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		// Each focus change resets the field to the normal selector, which undoes the error look
		// set by markUsernameWrong or markPasswordWrong.
		this.accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				DKLoginActivity.this.accountInput.setBackgroundResource(ResourceUtil.getDrawableId(DKLoginActivity.this, "dk_edittext_selector"));
			}
		});
		this.passwordInput = ((EditText) findViewById(ResourceUtil.getViewId(this, "dk_pwd_input_edit")));
		this.passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				DKLoginActivity.this.passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(DKLoginActivity.this, "dk_edittext_selector"));
			}
		});
		// Clearing the account name, or leaving only spaces, also clears the password. This stops
		// a stored session's shortened id from sitting under a different name.
		this.accountInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().equals("")) {
					DKLoginActivity.this.passwordInput.setText("");
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		this.rememberCheckBox = ((CheckBox) findViewById(ResourceUtil.getViewId(this, "dk_user_login_checkbox")));

		this.rememberLayout = ((LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_login_remember_state")));

		// The whole row toggles the checkbox. Its state is written to dk_remember_login_state by
		// saveRememberState at login.
		this.rememberLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DKLoginActivity.this.rememberCheckBox.toggle();
			}
		});
		this.baiduLoginLayout = ((LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_login_bd")));

		this.baiduLoginLayout.setOnClickListener(this);
		this.baiduIcon = ((ImageView) findViewById(ResourceUtil.getViewId(this, "dk_login_thirdparty_baidu")));

		this.baiduIcon.setOnClickListener(this);
		this.xinlangIcon = ((ImageView) findViewById(ResourceUtil.getViewId(this, "dk_login_thirdparty_xinlang")));

		this.xinlangIcon.setOnClickListener(this);
		this.forgotPwdButton = ((Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_forgot_pwd")));

		this.forgotPwdButton.setOnClickListener(this);
		// The first stored account is preselected. Its fields match what a popup pick would set,
		// so an untouched login uses that account's session.
		this.accountList = SessionManager.getInstance().getAllUserInfos();
		this.foldContainer = findViewById(ResourceUtil.getViewId(this, "dk_account_pop_fold_unfold_container"));
		this.foldContainer.setOnClickListener(this);
		this.foldButton = ((ImageButton) findViewById(ResourceUtil.getViewId(this, "dk_account_pop_fold_unfold")));
		this.foldButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_image_btn_unfold"));
		this.foldButton.setOnClickListener(this);
		// The list must be non-null by the time filterAccounts(-1) copies it below.
		if ((this.accountList != null) && (this.accountList.size() != 0)) {
			String userName = this.accountList.get(0).getUserName();
			this.accountInput.setText(userName);
			this.accountInput.setSelection(userName.length());
			String sessionId = this.accountList.get(0).getSessionId();
			this.passwordInput.setText(truncateSessionId(sessionId));
			this.passwordInput.setSelection(truncateSessionId(sessionId).length());
			this.savedUserName = userName;
			this.uid = this.accountList.get(0).getUid();
			this.sessionId = sessionId;
			this.savedPassword = truncateSessionId(sessionId);
			this.loginButton.requestFocus();
		} else {
			this.foldContainer.setVisibility(View.GONE);
			this.foldButton.setVisibility(View.GONE);
		}
		// The input has not been laid out yet, so its width may be 0 here. The fold handler sets
		// the real width and height before each show.
		this.accountListView = new ListView(this);
		this.accountPopup = new PopupWindow(this.accountListView, this.accountInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);

		this.accountListView.setCacheColorHint(0);
		this.accountListView.setDivider(new ColorDrawable(-3355444));
		this.accountListView.setDividerHeight(1);
		this.accountListView.setSelector(ResourceUtil.getColorId(this, "dk_transparent"));
		this.accountPopup.setOutsideTouchable(true);
		Drawable background = getResources().getDrawable(ResourceUtil.getDrawableId(this, "dk_pop_bg"));
		this.accountPopup.setBackgroundDrawable(background);
		// Dismissals from outside touches also land here, so popupShowing and the fold icon stay
		// consistent with the popup.
		this.accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				DKLoginActivity.this.popupShowing = false;
				DKLoginActivity.this.foldButton.setBackgroundResource(ResourceUtil.getDrawableId(DKLoginActivity.this, "dk_image_btn_unfold"));
			}
		});
		this.clearCallback = new DKLoginActivity.ClearCallback() {
			public void clear() {
				DKLoginActivity.this.accountInput.setText("");
				DKLoginActivity.this.passwordInput.setText("");
			}
		};
		// Builds displayAccounts and the adapter once at startup. reloadAccounts repeats the same
		// two steps after any change.
		filterAccounts(-1);
		refreshAccountList();

		// Only broadcasters holding SEND_SMS can reach this receiver. It is unregistered either by
		// the polling thread on timeout or in onDestroy.
		registerReceiver(this.smsReceiver, new IntentFilter("SENT_SMS_ACTION"), "android.permission.SEND_SMS", null);
	}

	/**
	 * Sets the platform's application context only when none is set yet, so an existing one is
	 * kept.
	 */
	protected void onResume() {
		super.onResume();
		if (DkPlatform.getInstance().getApplicationContext() == null) {
			DkPlatform.getInstance().setApplicationContext(getApplicationContext());
		}
	}

	/**
	 * Only -1 is handled: it copies accountList into a new displayAccounts list. Any other value
	 * leaves displayAccounts as it was.
	 */
	private void filterAccounts(int loginType) {
		if (loginType == -1) {
			this.displayAccounts = new ArrayList(this.accountList);
			return;
		}
	}

	/**
	 * Rereads accounts from SessionManager and rebuilds the list and adapter. It closes the popup
	 * when nothing is left to show.
	 */
	private void reloadAccounts() {
		this.accountList = SessionManager.getInstance().getAllUserInfos();

		filterAccounts(-1);
		refreshAccountList();
		if (this.displayAccounts.size() < 1) {
			this.accountPopup.dismiss();
		}
	}

	/**
	 * Each map holds the user name and the drawable id for the delete icon. A new AccountAdapter
	 * is created each time, over the fresh maps and displayAccounts.
	 */
	private void refreshAccountList() {
		this.accountMaps = new ArrayList();
		int count = this.displayAccounts.size();
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> map = new HashMap();
			map.put("user_name", this.displayAccounts.get(i).getUserName());
			map.put("delete_drawable", ResourceUtil.getDrawableId(this, "dk_list_unfold_selector"));
			this.accountMaps.add(map);
		}
		this.accountAdapter = new AccountAdapter(this, this.accountMaps,
				ResourceUtil.getLayoutId(this, "dk_simple_adapter_item"), new String[] { "user_name",
						"delete_drawable" }, new int[] {
						ResourceUtil.getViewId(this, "dk_adapter_item_textview"),
						ResourceUtil.getViewId(this, "dK_adaper_item_delete") }, this.displayAccounts,
				this.clearCallback);

		this.accountListView.setAdapter(this.accountAdapter);
	}

	/**
	 * Forwards activity results to weiboAuth only when that field has been set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.weiboAuth != null) {
			this.weiboAuth.a(requestCode, resultCode, data);
		}
	}

	/**
	 * Hides the soft keyboard using the window token of the focused view. It does nothing if no
	 * view has focus.
	 */
	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			View view = getCurrentFocus();
			if (view != null) {
				manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}
	}

	private Handler handler = new Handler();
	/**
	 * Handles the SMS sent broadcast. After the first broadcast it stops the polling thread. If
	 * less than 60000 ms have passed and the result is RESULT_OK, it schedules sendRegisterRequest
	 * 3 seconds later and counts those 3000 ms. For example, a broadcast arriving at elapsedMs
	 * 4000 schedules the request and leaves the count at 7000. Any other result code, or reaching
	 * 60000, shows the timeout message.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (!DKLoginActivity.this.receiverActive) {
				return;
			}
			DKLoginActivity.this.receiverActive = false;
			DKLoginActivity.this.smsPolling = false;
			if (DKLoginActivity.this.elapsedMs < 60000) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					DKLoginActivity.this.handler.postDelayed(new Runnable() {
						public void run() {
							DKLoginActivity.this.sendRegisterRequest();
						}
					}, 3000L);
					DKLoginActivity.this.elapsedMs += 3000;
					break;
				default:
					DKLoginActivity.this.onSmsTimeout();
				}
			} else {
				DKLoginActivity.this.onSmsTimeout();
			}
		}
	};

	/**
	 * ClickLimiter can drop a click outright. The fold container calls skipNextCheck before
	 * forwarding, so the forwarded click is not dropped.
	 */
	public void onClick(View v) {
		if (ClickLimiter.getInstance().shouldBlock()) {
			return;
		}

		if (v.getId() == ResourceUtil.getViewId(this, "dk_btn_login")) {
			this.userName = this.accountInput.getText().toString();
			// Session login is used only when the name still equals the stored account's name, is
			// not blank, and the password field still holds savedPassword. For example, choosing a
			// stored account and editing nothing takes this path, while any typed password goes to
			// doLogin.
			if (this.savedUserName.equals(this.userName)) {
				if (this.userName.trim().equals("")) {
					doLogin();
				} else {
					this.password = this.passwordInput.getText().toString();
					if (this.savedPassword.equals(this.password)) {
						loginWithSavedPassword();
					} else {
						doLogin();
					}
				}
			} else {
				doLogin();
			}
			hideKeyboard();
		} else if (v.getId() == ResourceUtil.getViewId(this, "dk_btn_register_phone")) {
			showLoading("账号创建中....");
			resetSmsState();

			if (!NetworkProxyHelper.isNetworkConnected()) {
				dismissLoading();
				Toast.makeText(this,ResourceUtil.getStringId(this, "dk_phone_send_msg_noNetwork") , Toast.LENGTH_LONG).show();
				return;
			}

			if (!PhoneInfo.isSimReady()) {
				dismissLoading();
				Toast.makeText(getApplicationContext(), ResourceUtil.getStringId(this, "dk_phone_send_msg_nosimcard"),
						Toast.LENGTH_LONG).show();
				sendMsgMark.setText(ResourceUtil.getStringId(this, "dk_phone_send_msg_nosimcard"));
				return;
			}

			// With strategy "0", the destination number comes from a preference picked by the SIM
			// operator code: "1", "2" or "3" select cmcc, cucc or ctcc, and any other code selects
			// all. Any strategy other than "0" always uses all.
			String smsPortNumber = "";
			String strategy = PrefsManager.getInstance(this).getString("strategy");
			if ("0".equals(strategy)) {
				if ("1".equals(PhoneInfo.getSimOperator())) {
					smsPortNumber = PrefsManager.getInstance(this).getString("cmcc");
				}else if ("2".equals(PhoneInfo.getSimOperator())) {
					smsPortNumber = PrefsManager.getInstance(this).getString("cucc");
				}else if("3".equals(PhoneInfo.getSimOperator())){
					smsPortNumber = PrefsManager.getInstance(this).getString("ctcc");
				}else{
					smsPortNumber = PrefsManager.getInstance(this).getString("all");
				}
			} else {
				smsPortNumber = PrefsManager.getInstance(this).getString("all");
			}

			//渠道号
			String channel = PhoneInfo.getMetaData("DUOKUSDK_CHANNEL");
			//12位随机码
			String randamcom = RandomUtil.randomString(12);
			//渠道号截取前7位
			if(channel.length() > 7){
				// The channel is kept to at most 7 characters, and the random code to at most 12,
				// before both go into the message.
				channel = channel.substring(0, 7);
			}
			
			if(randamcom.length() > 12){
				randamcom = randamcom.substring(0, 12);
			}
			//游戏id
			String appid = PlatformUtils.getAppId();

			//格式化短信
			String smsFormat = PrefsManager.getInstance(this).getString("format");

			// The format pattern comes from preferences. Its arguments are passed in the order app
			// id, channel, random code.
			smsContent = String.format(smsFormat, appid, channel, randamcom);

			SmsManager smsManager = SmsManager.getDefault();
			// Both PendingIntents use the same package-scoped action and request code 0. Every
			// broadcast they trigger reaches smsReceiver, which acts only on the first.
			PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0,
					new Intent("SENT_SMS_ACTION").setPackage(getPackageName()), 0);
			PendingIntent deliverIntent = PendingIntent.getBroadcast(this, 0,
					new Intent("SENT_SMS_ACTION").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
			smsManager.sendTextMessage(smsPortNumber, null, smsContent, sentIntent, deliverIntent);

			// Counts one second per loop until smsPolling goes false. On reaching 60000 ms it
			// unregisters the receiver, stops looping and posts onSmsTimeout to the UI thread. The
			// loop still adds one more second and sleeps once before it exits.
			smsThread = new Thread( new Runnable() {
				@Override
				public void run() {
					while ( smsPolling ) {
						if ( elapsedMs >= 60000 ) {

							unregisterReceiver( smsReceiver );
							dismissLoading();
							smsPolling = false;

							runOnUiThread( new Runnable() {
								@Override
								public void run() {
									onSmsTimeout();

								}
							} );
						}
						elapsedMs += 1000;
						try {
							Thread.sleep( 1000 );
						} catch ( InterruptedException e ) {
							e.printStackTrace();
						}

					}
				}
			} );
			smsThread.start();
		} else if (v.getId() == ResourceUtil.getViewId(this, "dk_btn_register")) {
			Intent intent = new Intent();
			
			DkBaseUserInfo guestInfo = SessionManager.getInstance().getGuestInfo();
			//存在游客账号，则跳转到游客注册界面同时将游客id带到注册界面
			if(guestInfo != null){
				String guestId = guestInfo.getUid();
				String token = guestInfo.getSessionId();
				Intent registerIntent = new Intent(DKLoginActivity.this,DKRegisterActivity.class);
				registerIntent.putExtra("flag", 1);
				registerIntent.putExtra("userid", guestId);
				registerIntent.putExtra("sessionid", token);
				startActivity(registerIntent);
			}else{
				Intent registerIntent = new Intent(DKLoginActivity.this,DKRegisterActivity.class);
				registerIntent.putExtra("flag", 2);
				registerIntent.putExtra("userid", "");
				registerIntent.putExtra("user_name", "");
				startActivity(registerIntent);
			}
			
			
			ActivityStack.getInstance().finishAll();
		} else if (v.getId() == ResourceUtil.getViewId(this, "dk_btn_forgot_pwd")) {
			// Spaces are removed from the name before it is passed to the recovery screen.
			this.userName = this.accountInput.getText().toString().replaceAll(" ", "");
			Intent intent = new Intent(this, DKFindPwdActivity.class);
			intent.putExtra("user_name", this.userName);
			startActivity(intent);
			ActivityStack.getInstance().finishAll();
		} else if (v.getId() == ResourceUtil.getViewId(this, "dk_login_thirdparty_baidu")) {
			Intent intent = new Intent();
			intent.setClass(this, DKLoginBdActivity.class);
			startActivity(intent);
			ActivityStack.getInstance().finishAll();
		} else if (v.getId() == ResourceUtil.getViewId(this, "dk_login_thirdparty_xinlang")) {
			saveRememberState();
			b_2.a(
					"YOUR_WEIBO_APP_KEY",
					"http://platform.example")
					.a(this, new WeiboAuthListener());
		} else if (v.getId() == ResourceUtil.getViewId(this, "dk_account_pop_fold_unfold_container")) {
			ClickLimiter.getInstance().skipNextCheck();
			this.foldButton.performClick();
		} else if (v.getId() == ResourceUtil.getViewId(this, "dk_account_pop_fold_unfold")) {
			if (this.accountPopup != null) {
				if (this.accountPopup.isShowing()) {
					this.accountPopup.dismiss();
					this.popupShowing = false;
					this.foldButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_image_btn_unfold"));
				} else if (this.popupShowing) {
					this.accountPopup.dismiss();
					this.popupShowing = false;
					this.foldButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_image_btn_unfold"));
				} else if (!this.accountPopup.isShowing()) {
					this.accountPopup.setWidth(this.accountInput.getWidth());
					// Up to three rows use wrap-content. More rows fill the gap between the
					// input's bottom and the phone register button's top. For example, button top
					// 900, input top 300 and input height 80 give a popup 520 pixels tall.
					if (this.accountListView.getCount() <= 3) {
						this.accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					} else {
						int[] location = new int[2];
						int[] inputLocation = new int[2];
						this.phoneRegisterButton.getLocationOnScreen(location);
						int buttonTop = location[1];
						this.accountInput.getLocationOnScreen(inputLocation);
						int inputTop = inputLocation[1];
						int height = buttonTop - inputTop - this.accountInput.getHeight();
						this.accountPopup.setHeight(height);
					}
					showAccountPopup(this.accountInput);
					this.foldButton.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_image_btn_fold"));
				}
			}
		}
	}

	/**
	 * Restarts the 60-second budget and re-arms the receiver, the polling loop and retries before
	 * each new SMS.
	 */
	private void resetSmsState() {
		this.elapsedMs = 0;
		this.previousTimeMs = 0L;
		this.lastTimeMs = 0L;
		this.receiverActive = true;
		this.smsPolling = true;
		this.canResend = true;
	}

	/**
	 * The popup drops below the anchor only when the adapter has rows. The flag is set either way.
	 */
	private void showAccountPopup(View anchor) {
		if (this.accountAdapter.getCount() > 0) {
			this.accountPopup.showAsDropDown(anchor);
		}
		this.popupShowing = true;
	}

	class WeiboAuthListener implements com.weibo.sdk.android.c {
		/**
		 * On a Bundle callback, a token object is built from access_token and expires_in. Token
		 * and uid are stored through ThirdPartyStore only when that object's a() returns true, but
		 * thirdPartyLogin runs in both cases, with type 3.
		 */
		@Override
		public void a(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String userId = values.getString("uid");
			DKLoginActivity.weiboToken = new a_2(token, expires_in);
			if (DKLoginActivity.weiboToken.a()) {
				ThirdPartyStore.saveToken(DKLoginActivity.this, DKLoginActivity.weiboToken);

				ThirdPartyStore.saveUid(DKLoginActivity.this, userId);
			}
			DKLoginActivity.this.thirdPartyLogin(userId, token, 3);
		}

		/**
		 * This and the other listener callbacks clear the remember flag. Only the callback taking
		 * an e argument also shows the failure toast.
		 */
		@Override
		public void a() {
			DKLoginActivity.this.clearRememberState();
		}

		@Override
		public void a(com.weibo.sdk.android.e e) {
			DKLoginActivity.this.clearRememberState();
			Toast.makeText(DKLoginActivity.this.getApplicationContext(), DKLoginActivity.this.stringResourceId("dk_thirdparty_login_failure"), Toast.LENGTH_LONG).show();
		}

		@Override
		public void a(f e) {
			DKLoginActivity.this.clearRememberState();
		}
	}

	/**
	 * Writes the checkbox state to dk_remember_login_state. The SMS retry logic also reads this
	 * key.
	 */
	private void saveRememberState() {
		if (this.rememberCheckBox.isChecked()) {
			PrefsManager.getInstance(this).putBoolean("dk_remember_login_state", true);
		} else {
			PrefsManager.getInstance(this).putBoolean("dk_remember_login_state", false);
		}
	}

	private void clearRememberState() {
		PrefsManager.getInstance(this).putBoolean("dk_remember_login_state", false);
	}

	private int stringResourceId(String key) {
		return ResourceUtil.getStringId(this, key);
	}
	/**
	 * Shared by the third-party flows. Success takes the same path as the other logins. Failure
	 * only hides loading and shows a toast.
	 */
	private void thirdPartyLogin(final String user, final String thirdparty_token,int _3rdType) {
		showLoading(getResources().getString( ResourceUtil.getStringId(this, "dk_logining" )));
		RequestExecutor.getInstance().loginThirdParty( user,
				thirdparty_token,
				_3rdType,
				new RegisterCallback() {
					@Override
					public void onSuccess(int protocalVersion,
							Object data) {
						dismissLoading();
						DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
						ActivityStack.getInstance().finishAll();
						showWelcome();
					}

					@Override
					public void onFailure(int code,
							int protocalVersion, String msg) {
						dismissLoading();
						Toast.makeText(
								DKLoginActivity.this ,
								getResources()
										.getString( ResourceUtil.getStringId(DKLoginActivity.this , "dk_user_thirdparty_login_failure")),
								Toast.LENGTH_LONG).show();
					}

				});
	}

	/**
	 * Reports DK_LOGIN_CANCELED after the default back handling has run.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_CANCELED);
	}

	/**
	 * Password login. The field values are checked first, and a failed check highlights the
	 * matching field and stops. Spaces are removed only after checking, so "ab c" is validated as
	 * typed and then sent as "abc".
	 */
	private void doLogin() {
		if (this.accountInput.getText() != null) {
			this.userName = this.accountInput.getText().toString();
		}
		if (this.passwordInput.getText() != null) {
			this.password = this.passwordInput.getText().toString();
		}
		if (!checkUsername(this.userName, getResources().getString(ResourceUtil.getStringId(this, "dk_username_null")))) {
			markUsernameWrong();
			return;
		}
		this.accountInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		if (!checkPassword(this.password)) {
			markPasswordWrong();
			return;
		}
		this.passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
		this.userName = this.userName.replaceAll(" ", "");
		this.password = this.password.replaceAll(" ", "");
		// The remember choice is saved before the request. Any failure below resets it to false.
		saveRememberState();

		showLoading("正在登录...");
		RequestExecutor.getInstance().login(
				new RegisterCallback() {
					public void onSuccess(int code, Object data) {
						dismissLoading();
						DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
						ActivityStack.getInstance().finishAll();
						showWelcome();
					}
					public void onFailure(int state, int cpErrorCode, String msg) {
						dismissLoading();
						PrefsManager.getInstance(DKLoginActivity.this).putBoolean("dk_remember_login_state", false);

						 // All three network error codes share one message. A wrong password and
						 // an unknown user show the same text but highlight different fields.
						 switch( cpErrorCode ) {
		                    case DkErrorCode.DK_NET_TIME_OUT:
		                    case DkErrorCode.DK_NET_DATA_ERROR:
		                    case DkErrorCode.DK_NET_GENER_ERROR:
		                    	
		                       ToastUtil.showShort(
		                       		DKLoginActivity.this, "网络异常，请稍候重试！");
		                    	
		                       break;
		                    case DkErrorCode.DK_BADPWD: // 用户名或密码错误
		                    	
		                       ToastUtil.showShort(
		                    		   DKLoginActivity.this, "用户名或密码错误，请重试！" );
		                       markPasswordWrong();
		                       
		                       break;
		                    case DkErrorCode.DK_USER_NOT_EXIST:
		                       ToastUtil.showShort(
		                    		   DKLoginActivity.this, "用户名或密码错误，请重试！" );
		                       markUsernameWrong();
		                 
		                       break;
		                    default:
		                    	
		                       ToastUtil.showShort(
		                    		   DKLoginActivity.this, "登录失败，请稍候重试"  );
		                       break;
		                 }
                  
					}
				}, this.userName, this.password, 1,
				"", "", "", "");
	}

	/**
	 * Session login with the uid and full session id recorded from the chosen account, not the
	 * 12-character text shown in the field.
	 */
	private void loginWithSavedPassword() {
		saveRememberState();
		showLoading("正在登录...");
		// 记录请求编号对应的uid，失败时据此删除该账号
		putPassword(RequestExecutor.getInstance().loginWithSession(
				new RegisterCallback() {
					public void onSuccess(int code, Object data) {
						dismissLoading();
						DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
						ActivityStack.getInstance().finishAll();
						showWelcome();
					}

					public void onFailure(int state, int cpErrorCode, String msg) {
						dismissLoading();
						// The failure message is read as the slot number stored by putPassword,
						// with spaces removed first. A message that is not an integer makes
						// Integer.parseInt throw.
						int slot = Integer.parseInt(msg.trim().replace(" ", ""));

						 switch( cpErrorCode ) {
		                    case DkErrorCode.DK_NET_TIME_OUT:
		                       ToastUtil.showShort(
		                    		   DKLoginActivity.this , "网络请求超时，请稍候重试！");
		                       break;
		                    case DkErrorCode.DK_NET_DATA_ERROR:
		                    	
		                       ToastUtil.showShort(                  
		                        		DKLoginActivity.this,	"服务异常，请稍候重试！" );
		                       break;
		                    case DkErrorCode.DK_NET_GENER_ERROR:
		                    	
		                       ToastUtil.showShort(
		                    		   DKLoginActivity.this , "网络异常，请稍候重试！");
		                    	
		                       break;
		                    // An expired session clears the password so the user must type one.
		                    // The uid stored for this request is passed to SessionManager, then
		                    // the account list is reloaded.
		                    case DkErrorCode.DK_NEEDLOGIN: // 登录态过期
		                       DKLoginActivity.this.passwordInput.setText( "" );
		                       DKLoginActivity.this.passwordInput.requestFocus();
		                       ToastUtil.showShort(
		                    		   DKLoginActivity.this , getString( DKLoginActivity.this.stringResourceId( "dk_need_relogin" ) ) );
		                       String expiredUid = DKLoginActivity.this.passwordBySlot.get( slot );

		                       SessionManager.getInstance().getLoginType( expiredUid );
		                       reloadAccounts();

		                       break;
		                    default:
		                    	
		                       ToastUtil.showShort(
		                       		DKLoginActivity.this, getString( DKLoginActivity.this.stringResourceId( "dk_net_error" ) ) );
		                       break;
		                 }
						// The slot is released after every failure, whichever branch ran.
						removePassword( slot );
					}
				}, this.uid, this.sessionId ), this.uid);
	}

	/**
	 * Focuses the account field and marks it as wrong. The password field goes back to normal, so
	 * only one field is ever flagged.
	 */
	private void markUsernameWrong() {
		this.accountInput.requestFocus();
		this.accountInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
		this.passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
	}

	private void markPasswordWrong() {
		this.passwordInput.requestFocus();
		this.passwordInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_wrong"));
		this.accountInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_edittext_selector"));
	}

	/**
	 * Starts SessionService and shows a welcome-back toast with the current user name from
	 * AccountManager.
	 */
	private void showWelcome() {
		SessionService.getInstance().startService(this);
		ToastHelper.showToast(this, new StringBuilder(
				String.valueOf(AccountManager.getInstance().getUserName())).append(" , ").toString(),
				getString(ResourceUtil.getStringId(this, "dk_user_welcome_back_info")));
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Ends a failed SMS registration. It hides loading and shows the cannot-send message in both a
	 * toast and the on-screen mark.
	 */
	private void onSmsTimeout() {
		dismissLoading();
		Toast.makeText(this,ResourceUtil.getStringId(this, "dk_phone_send_msg_cannotsendsms") , Toast.LENGTH_SHORT).show();

		sendMsgMark.setText(ResourceUtil.getStringId(this, "dk_phone_send_msg_cannotsendsms"));
	}

	/**
	 * One register-login attempt for the SMS sent earlier. It also runs again as its own 100 ms
	 * retry until a user is returned, the remember flag is set, the back key clears canResend, or
	 * elapsedMs passes 60000.
	 */
	private void sendRegisterRequest() {
		String body = ClientInfoManager.getInstance().buildRequestBody(smsContent);
		hideKeyboard();

		// The body is built before this check, but no request is sent once the back key has
		// cleared canResend.
		if (!this.canResend) {
			return;
		}
		// The send time recorded here is what onResult subtracts from to time the request.
		this.lastTimeMs = System.currentTimeMillis();

		RequestEngineHolder.getEngine().startRequest("https://gamesdk.m.platform.example/gamesdk/registerLogin", 13, body,
				new ReplyListener() {
					public void onStateChanged(ReplyListener.RequestState state, int taskId) {
					}

					// A returned user is saved with login type 1 and user state 2. Then success is
					// reported, activities are finished and the remember flag is set to true. That
					// flag makes any later 1013 result stop retrying.
					public void onTaskUpdate(int taskId, ServerReply reply, int requestType) {
						AccountReply result = (AccountReply) reply;

						UserInfo info = new UserInfo();
						String loginStatus = result.getLoginStatus();
						info.setUserId(result.getUserId());
						info.setPhoneNumber(result.getPhoneNumber());
						info.setRegistType(result.getRegistType());
						info.setLoginType(1);
						info.setSessionId(result.getSessionId());
						info.setUserName(result.getUserName());
						info.setRemainKuBi(result.getRemainKuBi());
						info.setUserState(2);

						// AcceptTime is parsed as epoch milliseconds. A non-numeric value makes
						// Long.parseLong throw before the user is saved.
						info.setExpireTime(new Date(Long.parseLong(result.getAcceptTime())));

						StoreProvider.getStore().saveUser(info);

						DkProCallbackListener.onLoginProcess(DkErrorCode.DK_LOGIN_SUCCESS);
						ActivityStack.getInstance().finishAll();

						PrefsManager.getInstance(DKLoginActivity.this).putBoolean(
								"dk_remember_login_state", true);

						dismissLoading();
						SessionService.getInstance().startService(DKLoginActivity.this);
						// A loginStatus of "1" selects the welcome-back text. Any other value
						// selects the new-account text.
						ToastHelper.showToast(
								DKLoginActivity.this,
								new StringBuilder(String.valueOf(AccountManager.getInstance().getUserName())).append(" , ").toString(),
								getString(ResourceUtil.getStringId(DKLoginActivity.this ,(loginStatus.equals("1") ?  "dk_user_welcome_back_info":"dk_user_welcome_add_info"))));

						StatService.onEvent(DKLoginActivity.this, "cp_phone_statistic", PrefsManager.getInstance(DKLoginActivity.this).getString( "mAppid" ), 1);
					}

					// Each result first adds this request's duration to elapsedMs. For example, a
					// request sent at lastTimeMs 1000 and answered at 1400 adds 400.
					public void onResult(int taskId, int httpStatus, int errorCode, String reason) {
						DKLoginActivity.this.previousTimeMs = DKLoginActivity.this.lastTimeMs;
						DKLoginActivity.this.lastTimeMs = System.currentTimeMillis();
						DKLoginActivity.this.elapsedMs = (int) (DKLoginActivity.this.elapsedMs + (DKLoginActivity.this.lastTimeMs - DKLoginActivity.this.previousTimeMs));
						switch (errorCode) {
						case DkErrorCode.DK_NET_TIME_OUT:
							DKLoginActivity.this.dismissLoading();
							 ToastUtil.showShort(                  
			                        		DKLoginActivity.this,	"网络请求超时，请稍候重试！" );
							break;
						case DkErrorCode.DK_NET_DATA_ERROR:
							DKLoginActivity.this.dismissLoading();
							
							 ToastUtil.showShort(
		                    		   DKLoginActivity.this , "服务异常，请稍候重试！");
							break;
						case DkErrorCode.DK_NET_GENER_ERROR:
							DKLoginActivity.this.dismissLoading();
							
							 ToastUtil.showShort(
		                    		   DKLoginActivity.this , DKLoginActivity.this.getResources().getString(ResourceUtil.getStringId(DKLoginActivity.this, "dk_user_requesterror_net_dead")));
							break;
						// Code 1013 retries unless the remember flag is already set. Otherwise it
						// adds 100 ms to the count and resends after 100 ms, until the total
						// passes 60000. For example, 59950 retries once more, while 60050 ends
						// with the timeout message.
						case 1013:
							if( PrefsManager.getInstance( DKLoginActivity.this ).getBoolean(
									"dk_remember_login_state" ) ) {
								break;
							}

							// 未超时则每100毫秒重试一次
							if ( DKLoginActivity.this.elapsedMs > 60000 ) {

								DKLoginActivity.this.onSmsTimeout();
								DKLoginActivity.this.dismissLoading();
							} else {
								DKLoginActivity.this.elapsedMs += 100;
								DKLoginActivity.this.handler.postDelayed(new Runnable() {
									public void run() {
										DKLoginActivity.this.sendRegisterRequest();
									}
								}, 100L);

							}
							break;
						default:
							DKLoginActivity.this.dismissLoading();
							break;
						}
					}

					public void onBytesProgress(long received, long total, int taskId) {
					}
				});
	}

	/**
	 * A first back press, not a key repeat, cancels every request in the engine and blocks further
	 * register retries.
	 */
	public void handleKeyEvent(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			RequestEngineHolder.getEngine().cancelAll();
			this.canResend = false;
		}
	}

	/**
	 * The receiver may already have been unregistered by the polling thread on timeout. The
	 * IllegalArgumentException from a second unregister is ignored.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(this.smsReceiver);
		} catch (IllegalArgumentException e) {
			// receiver already unregistered
		}
		// The inherited loading dialog is dismissed and released if it is still showing when the
		// activity is destroyed.
		if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}
}
