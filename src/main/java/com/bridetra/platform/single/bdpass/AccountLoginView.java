/*
 * Builds the account-and-password login screen: it inflates a layout, wires the input fields, the
 * saved-username dropdown, the captcha row and the footer buttons, and sends each click to the
 * right action. initWithData must run first, because it inflates the layout that initViews reads;
 * initViews then fills every view field before setListener attaches click handlers to them. Saved
 * usernames live in one comma-separated preference string, oldest first. The prefill, the dropdown
 * list and the delete action all read or rewrite that string, and they share the savedUsernames
 * list. A login goes to SapiAccountManager through LoginResultCallback. A quick-play request goes
 * to NetworkManager, and QuickPlayCallback reports its outcome to BaiduPassManager.
 */
package com.bridetra.platform.single.bdpass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.SapiResult;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.ads.ErrorCallback;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.ClickThrottle;

import java.util.ArrayList;

/**
 * Serves as the focus listener for both text fields and is passed as the click listener for the
 * header and body buttons. onClick tells the clicked view apart by comparing its id with ids
 * looked up by resource name. mContext is cast to DKAccountContainerActivity in several places, so
 * the view must be hosted by that activity.
 */
public class AccountLoginView extends CustomerServiceView implements
		View.OnFocusChangeListener {
	/**
	 * Package-visible and read by the adapter's delete listener and the dropdown item click, as
	 * well as by this class.
	 */
	EditText accountInput;
	private EditText passwordInput;
	private EditText captchaInput;
	private CheckBox rememberCheckBox;
	private ImageButton captchaRefreshButton;
	private ImageView captchaImage;
	private LinearLayout captchaLayout;
	private Button loginButton;
	private Button forgotPasswordButton;
	private Button registerPhoneButton;
	private ImageButton backButton2;
	private TextView registerButton;
	private TextView tryPlayButton;
	private String defaultAccount = "sample_user";
	private String defaultPassword = "PASSWORD_PLACEHOLDER";
	/**
	 * Set from the account field on each login click, after the empty-input checks.
	 */
	String username;
	private String password;

	private PopupWindow accountPopup;
	private ListView accountListView;
	private AccountListAdapter accountAdapter;
	/**
	 * Filled by AccountListAdapter's constructor in newest-first order; the item click and the
	 * delete listener index it by list position.
	 */
	private ArrayList<String> savedUsernames;
	/**
	 * Mirrors whether the dropdown is open. The dismiss listener resets it, so it stays correct
	 * when the popup closes by an outside touch or an item pick.
	 */
	private boolean popupShowing;
	/**
	 * A larger touch area around the fold/unfold arrow; onClick forwards its clicks to the arrow
	 * button.
	 */
	private View foldUnfoldContainer;
	private ImageButton foldUnfoldButton;

	private ImageView clearPasswordButton;
	private ImageView clearUsernameButton;

	LinearLayout loginBody;

	public AccountLoginView(Context context) {
		super(context);

	}

	@Override
	public void initWithData(Object data) {
		// The data argument is ignored. initViews finds all its child views in the layout inflated
		// here, so this inflate must come first.
		mShowView = (ViewGroup) View.inflate(mContext, ResourceUtil
				.getLayoutId(mContext, "dk_login_view"), null);

		initViews();
	}

	/**
	 * Events pushed to this view are ignored.
	 */
	@Override
	public void updateWithData(EventType type, Object data) {

	}

	@Override
	public void onError(EventType type, int errType) {
	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_Accountlogin;
	}

	@Override
	protected void setListener() {
		// Every view used here is assigned inside initViews, which calls this method last; called
		// any earlier, these calls would throw NullPointerException.
		bindCloseListeners();
		captchaRefreshButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotPasswordButton.setOnClickListener(this);
		registerPhoneButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		tryPlayButton.setOnClickListener(this);
		this.foldUnfoldButton.setOnClickListener(this);
		this.foldUnfoldContainer.setOnClickListener(this);
		this.clearUsernameButton.setOnClickListener(this);
		this.clearPasswordButton.setOnClickListener(this);
	}

	boolean initialized = true;

	/**
	 * The order matters. initHeader must assign titleText, closeButton and closeContainer before
	 * they are used below. Every field must be assigned before setListener runs at the end.
	 */
	private void initViews() {
		initCustomerServiceOthers();

		// Assigns the header fields, including titleText, which the next statements set.
		initHeader();

		loginBody = (LinearLayout) findViewById(ResourceUtil.getViewId(
				mContext, "dk_login_body"));

		titleText.setText(ResourceUtil.getStringId(mContext,
				"bd_account_login"));

		// 用户名、密码清除按钮
		clearUsernameButton = (ImageView) findViewById(ResourceUtil.getViewId(
				mContext, "dk_clear_username_btn"));
		clearPasswordButton = (ImageView) findViewById(ResourceUtil.getViewId(
				mContext, "dk_clear_password_btn"));
		accountInput = (EditText) findViewById(getIdRes("bd_account_input_edit"));
		accountInput.setOnFocusChangeListener(this);
		passwordInput = (EditText) findViewById(getIdRes("bd_pwd_input_edit"));
		passwordInput.setOnFocusChangeListener(this);

		// At this point the field normally holds no text yet, so the clear button starts
		// invisible. The prefill further down makes the TextWatcher show the button later.
		boolean isFouce = accountInput.requestFocus();
		if ((accountInput.getText().length() > 0) && isFouce) {
			clearUsernameButton.setVisibility(View.VISIBLE);
		} else {
			clearUsernameButton.setVisibility(View.INVISIBLE);
		}
		// 为输入框添加监听
		accountInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the account field, or leaving only whitespace in it (for example "  "),
				// also wipes the password. Clearing the username therefore never leaves a stale
				// password behind.
				if (s.toString().trim().equals("")) {
					passwordInput.setText("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The login button is enabled only when both fields hold at least one character;
				// the password watcher repeats the same check. Whitespace counts here, unlike in
				// onTextChanged. loginButton is assigned later in initViews, which is fine because
				// the watcher first runs after that.
				if ((s.length() > 0)
						&& (passwordInput.getText().toString().length() > 0)) {
					loginButton.setEnabled(true);
					loginButton
							.setTextColor(mContext
									.getResources()
									.getColor(
											ResourceUtil.getColorId(mContext,
													"dk_color_ffffff")));
				} else {
					loginButton.setEnabled(false);
					loginButton
							.setTextColor(mContext
									.getResources()
									.getColor(
											ResourceUtil.getColorId(mContext,
													"login_unclickable")));
				}

				// The clear button follows the raw text length, so it appears for any input,
				// whitespace included.
				if (s.length() > 0) {
					clearUsernameButton.setVisibility(View.VISIBLE);
				} else {
					clearUsernameButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Mirrors the account watcher: it recomputes the login button state from both fields and
		// shows the password clear button while there is text.
		passwordInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if ((s.length() > 0)
						&& accountInput.getText().toString().length() > 0) {
					loginButton.setEnabled(true);
					loginButton
							.setTextColor(mContext
									.getResources()
									.getColor(
											ResourceUtil.getColorId(mContext,
													"dk_color_ffffff")));
				} else {
					loginButton.setEnabled(false);
					loginButton
							.setTextColor(mContext
									.getResources()
									.getColor(
											ResourceUtil.getColorId(mContext,
													"login_unclickable")));
				}

				if (s.length() > 0) {
					clearPasswordButton.setVisibility(View.VISIBLE);
				} else {
					clearPasswordButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Captch 验证码
		captchaInput = (EditText) findViewById(getIdRes("bd_verify_input_login_baidu_edit"));
		captchaImage = (ImageView) findViewById(getIdRes("bd_verifycode_img"));
		captchaLayout = (LinearLayout) findViewById(getIdRes("account_verifycode_layout"));
		captchaRefreshButton = (ImageButton) findViewById(getIdRes("bd_verify_input_login_baidu"));
		// 功能按钮
		loginButton = (Button) findViewById(getIdRes("bd_btn_login"));
		forgotPasswordButton = (Button) findViewById(getIdRes("bd_btn_forgot_pwd"));
		registerPhoneButton = (Button) findViewById(getIdRes("bd_btn_register_phone"));
		backButton2 = (ImageButton) findViewById(getIdRes("bd_login_account_back"));
		// Uses the same view id that initHeader stores in backButton, so that header back button
		// is hidden on this screen.
		backButton2.setVisibility(View.GONE);
		// 注册账号
		registerButton = (TextView) findViewById(getIdRes("bd_btn_register"));

		tryPlayButton = (TextView) findViewById(getIdRes("bd_try_play"));
		// The quick-play entry appears only in login mode 1 (the server's quick-play flag, which the
		// start-up's CmInitManager keeps in BaiduPassManager.ACCOUNT_TYPE_UNSET).
		if (1 == BaiduPassManager.ACCOUNT_TYPE_UNSET) {
			tryPlayButton.setVisibility(View.VISIBLE);
		} else {
			tryPlayButton.setVisibility(View.GONE);
		}

		// The container and the arrow are separate views; both get click listeners in setListener.
		foldUnfoldContainer = findViewById(getIdRes("bd_account_pop_fold_unfold_container"));
		this.foldUnfoldButton = (ImageButton) findViewById(getIdRes("bd_account_pop_fold_unfold"));
		this.foldUnfoldButton.setBackgroundResource(ResourceUtil.getDrawableId(
				mContext, "dk_image_btn_unfold"));

		// The preference holds names separated by commas, with the most recent last, and possibly
		// a trailing comma. For example, "a,c," splits into ["a","c"] because String.split drops
		// trailing empty strings, and "c" is prefilled.
		String allUserName = PreferenceStore.getInstance(mContext).getString(
				"dk_save_login_username").trim();
		if (!allUserName.equals("") && allUserName != null) {
			String[] userNames = allUserName.split(",");
			// setText runs the account TextWatcher, so the clear button becomes visible and the
			// login button stays disabled while the password is empty.
			accountInput.setText(userNames[userNames.length - 1]);
			// The arrow is shown only when at least one saved name exists.
			this.foldUnfoldButton.setVisibility(View.VISIBLE);
		} else {
			this.foldUnfoldButton.setVisibility(View.INVISIBLE);
		}

		// The popup is null on the first pass, so the list, adapter and popup are built once per
		// view instance.
		if (accountPopup == null) {
			accountListView = new ListView(mContext);
			// A zero cache color hint stops the list from drawing a solid color behind its rows
			// while scrolling.
			accountListView.setCacheColorHint(0);
			accountListView.setDivider(new ColorDrawable(0xffcccccc));
			accountListView.setDividerHeight(1);
			accountListView
					.setSelector(ResourceUtil.getColorId(mContext, "dk_transparent"));
			accountAdapter = new AccountListAdapter(mContext);
			accountListView.setAdapter(accountAdapter);
			// The position indexes savedUsernames, which is newest first, so position 0 is the
			// most recently saved name. Setting the text also runs the account watcher.
			accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 第position条被点击
					String aUsername = savedUsernames.get(position);
					accountInput.setText(aUsername);
					if (accountPopup.isShowing()) {
						accountPopup.dismiss();
					}
				}
			});
			// The popup is focusable, the last argument. The field may not be measured yet here,
			// so its width can be 0; onClick sets the width again from the field before each show.
			accountPopup = new PopupWindow(accountListView,
					accountInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			Drawable bg = mContext.getResources().getDrawable(
					ResourceUtil.getDrawableId(mContext, "dk_pop_bg"));
			accountPopup.setBackgroundDrawable(bg);
			// Resets the flag and the arrow icon on every dismissal, so both stay in step no
			// matter how the popup closed.
			accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					popupShowing = false;
					foldUnfoldButton.setBackgroundResource(ResourceUtil
							.getDrawableId(mContext, "dk_image_btn_unfold"));
				}
			});
			// Lets a touch outside the popup dismiss it, which fires the dismiss listener above.
			accountPopup.setOutsideTouchable(true);
		}

		// The captcha row starts hidden.
		setCaptchaVisible(false);
		setListener();
		// 登陆页面打点，打开页面时调用
		SdkFacade.getInstance().sendRecommendStatistics("statistics_login_show_uv", "", "", 1);

	}

	/**
	 * GONE, not INVISIBLE, so the hidden captcha row takes no layout space.
	 */
	void setCaptchaVisible(boolean vi) {
		if (vi) {
			captchaLayout.setVisibility(View.VISIBLE);
		} else {
			captchaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the three fields into a LoginDTO; a field whose getText is null leaves the matching
	 * DTO member unset. It ends any current session first, then hands the DTO and a
	 * LoginResultCallback bound to this view to the account service.
	 */
	private void doLogin(LoginDTO.LoginType type) {
		LoginDTO dto = new LoginDTO();
		if (accountInput.getText() != null) {
			dto.account = accountInput.getText().toString();
		}
		if (passwordInput.getText() != null) {
			dto.password = passwordInput.getText().toString();
		}
		if (captchaInput.getText() != null) {
			dto.captcha = captchaInput.getText().toString();
		}
		dto.loginType = type;

		SapiAccountManager.getInstance().logout();
		SapiAccountManager.getInstance().getAccountService()
				.login(new LoginResultCallback(this), dto);
	}

	// 保存“记住登录状态”选项
	private void saveRememberState() {
		if (rememberCheckBox.isChecked()) {
			PreferenceStore.getInstance(mContext).putBoolean(
					"dk_remember_login_state", true);
		} else {
			PreferenceStore.getInstance(mContext).putBoolean(
					"dk_remember_login_state", false);
		}
	}

	/**
	 * The refresh button stays disabled while a captcha fetch is in flight. It is re-enabled in
	 * onSuccess or onFailure. Nothing is requested when the SDK holds no captcha key.
	 */
	final void refreshCaptcha() {
		if (!TextUtils.isEmpty(SapiAccountManager.getInstance()
				.getAccountService().getCaptchaKey())) {
			captchaRefreshButton.setEnabled(false);
			SapiAccountManager
					.getInstance()
					.getAccountService()
					.getCaptcha(new SapiCallback<GetCaptchaResult>() {
						@Override
						public void onSuccess(GetCaptchaResult result) {
							// 获取验证码成功时统计
							SdkFacade.getInstance().sendRecommendStatistics("statistics_username_login_capatcha_uv", "", "", 1);
							// The captcha arrives as encoded image bytes; the whole array is
							// decoded into a Bitmap for the captcha ImageView.
							Bitmap bmp = BitmapFactory.decodeByteArray(
									result.captchaImage, 0,
									result.captchaImage.length);
							captchaImage.setImageBitmap(bmp);
							captchaRefreshButton.setEnabled(true);
						}

						@Override
						public void onFailure(GetCaptchaResult data) {
							captchaRefreshButton.setEnabled(true);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}
					});
		}
	}

	/**
	 * 标题栏帐号文字及关闭按钮的点击监听
	 * */
	private void bindCloseListeners() {
		baiduAccountText.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		closeContainer.setOnClickListener(this);
	}

	private void setInputsDisabled(boolean disable) {
		if (disable) {
			accountInput.setEnabled(false);
			passwordInput.setEnabled(false);
			captchaInput.setEnabled(false);
			captchaRefreshButton.setEnabled(false);
			loginButton.setEnabled(false);
			passwordInput.clearFocus();
			captchaInput.clearFocus();
			accountInput.clearFocus();
		} else {
			accountInput.setEnabled(true);
			passwordInput.setEnabled(true);
			captchaInput.setEnabled(true);
			loginButton.setEnabled(true);
			captchaRefreshButton.setEnabled(true);
		}
	}

	private void setLoginStatus(int status) {
	}

	/**
	 * The bottom layout is looked up directly on mShowView. The click builds an ACTION_DIAL intent
	 * with a tel: URI, which opens the dialer with the number filled in rather than placing a
	 * call.
	 */
	@Override
	protected void initCustomerServiceOthers() {
		bottomLayout = (LinearLayout) mShowView.findViewById(ResourceUtil
				.getViewId(mContext, "dk_custom_bottom"));
		customerServiceText = (TextView) findViewById(ResourceUtil.getViewId(
				mContext, "dk_customer_service"));
		final String servicePhone = "4000-000-000";
		customerServiceText.setText(servicePhone);
		final String telUri = "tel:" + servicePhone;
		customerServiceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri phoneUri = Uri.parse(telUri);
				Intent intentPhone = new Intent("android.intent.action.DIAL",
						phoneUri);

				mContext.startActivity(intentPhone);

			}
		});
	}

	@Override
	protected void initHeader() {
		closeButton = (ImageView) findViewById(ResourceUtil.getViewId(mContext,
				"dk_close"));
		backButton = (ImageButton) findViewById(ResourceUtil.getViewId(
				mContext, "bd_login_account_back"));
		closeButton
				.setBackgroundResource(ResourceUtil.getDrawableId(mContext,
						"dk_payment_btn_close_selector_2"));
		closeContainer = findViewById(ResourceUtil.getViewId(mContext,
				"dk_close_container"));
		headLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(
				mContext, "dk_head"));
		titleText = (TextView) headLayout.findViewById(ResourceUtil.getViewId(
				mContext, "dk_titlebar_text"));

		baiduTitleLayout = (LinearLayout) headLayout
				.findViewById(getIdRes("dk_login_bd_title"));
		titleText = (TextView) headLayout.findViewById(getIdRes("dk_titlebar_text"));
		baiduAccountText = (TextView) headLayout
				.findViewById(getIdRes("dk_baidu_account_text"));
		baiduAccountLine = (LinearLayout) headLayout.findViewById(
				getIdRes("dk_baidu_account_line"));
		otherAccountLine = (LinearLayout) headLayout
				.findViewById(getIdRes("dk_other_account_line"));
	}

	@Override
	public void onClick(View v) {
		// Each branch resolves its id by name at click time. The first matching branch wins and
		// any other id is ignored.
		int viewId = v.getId();
		if (viewId == getIdRes("bd_verify_input_login_baidu")) {
			refreshCaptcha();
		} else if (viewId == getIdRes("bd_btn_login")) {
			// 登陆按钮点击打点
			SdkFacade.getInstance().sendRecommendStatistics("statistics_login_clicked", "", "", 1);
			username = accountInput.getText().toString();
			password = passwordInput.getText().toString();
			// Only an exactly empty string is rejected, so whitespace such as "  " passes and is
			// sent to the login.
			if (username.equals("") || username == null) {
				ToastUtil.showToast(mContext, "请输入用户名或手机号或邮箱地址！", Toast.LENGTH_LONG);
				focusUsername();
				return;
			}
			if (password.equals("") || password == null) {
				ToastUtil.showToast(mContext, "请输入密码！", Toast.LENGTH_LONG);
				focusPassword();
				return;
			}
			((DKAccountContainerActivity) mContext).showLoading(mContext
					.getString(ResourceUtil.getStringId(mContext,"dk_logining")));
			doLogin(LoginDTO.LoginType.MERGE);
		} else if (viewId == getIdRes("bd_account_pop_fold_unfold_container")) {
			// Forwards the click to the arrow, so both views share the toggle logic below.
			foldUnfoldButton.performClick();
		} else if (viewId == getIdRes("bd_account_pop_fold_unfold")) {
			// A three-way toggle. An open popup is dismissed. A stale open flag with no visible
			// popup is reset. Otherwise the popup opens, but only if the adapter holds at least
			// one name.
			if (accountPopup != null) {
				if (accountPopup.isShowing()) {
					accountPopup.dismiss();
					popupShowing = false;
					foldUnfoldButton
							.setBackgroundResource(ResourceUtil
									.getDrawableId(mContext,
											"dk_image_btn_unfold"));
				} else {
					if (popupShowing) {
						accountPopup.dismiss();
						popupShowing = false;
						foldUnfoldButton
								.setBackgroundResource(ResourceUtil
										.getDrawableId(mContext,
												"dk_image_btn_unfold"));
					} else {
						if (!accountPopup.isShowing()
								&& accountAdapter.getCount() > 0) {
							// The width is taken from the field now that it has been laid out;
							// showAsDropDown then places the popup 2 pixels below the field.
							accountPopup.setWidth(accountInput.getWidth());
							accountPopup.showAsDropDown(accountInput, 0, 2);
							foldUnfoldButton
									.setBackgroundResource(ResourceUtil
											.getDrawableId(mContext,
													"dk_image_btn_fold"));
							// Set only when the popup actually opens. With zero saved names
							// nothing opens and the flag stays false.
							popupShowing = true;
						}
					}

				}
			}
		} else if (viewId == ResourceUtil.getViewId(mContext, "dk_close")) {
			((DKAccountContainerActivity) mContext).getViewManager().getViewStack().clear();
			((DKAccountContainerActivity) mContext).getViewManager().getActivity().finish();
		} else if (viewId == ResourceUtil.getViewId(mContext,
						"dk_close_container")) {
			// Closing through the container also reports a cancelled login to BaiduPassManager. A
			// click on the bare close icon only closes the views.
			closeButton.performClick();
			BaiduPassManager.getInstance().notifyLoginResult(mContext, "", 7002);
		} else if (viewId == getIdRes("bd_btn_forgot_pwd")) {
			((DKAccountContainerActivity) mContext)
					.getViewManager().showView(
							ViewType.VT_AccountForgetPwd, null);
		} else if (viewId == getIdRes("bd_btn_register_phone")) {
			// 手机号注册按钮点击打点
			SdkFacade.getInstance().sendRecommendStatistics("statistics_phone_login_successed_pv", "", "", 1);
			((DKAccountContainerActivity) mContext).getViewManager().showView(
					ViewType.VT_AccountPhoneFastReg, null);
		} else if (viewId == getIdRes("bd_btn_register")) {
			// 进入用户名注册页面次数打点
			SdkFacade.getInstance().sendRecommendStatistics("statistics_username_register_url_pv", "", "", 1);
			((DKAccountContainerActivity) mContext).getViewManager().showView(
					ViewType.VT_AccountReg, null);
		} else if (viewId == getIdRes("bd_try_play")) {
			SdkFacade.getInstance().sendRecommendStatistics("statistics_quick_paly", "", "", 1);
			((DKAccountContainerActivity) mContext).showLoading("正在创建快速试玩账号...");
			// Request id 150 must match the id checked in onSuccess. Any other id is treated as a
			// failed quick-play request.
			new QuickPlayCallback().start(mContext);
		}

		else if (viewId == getIdRes("dk_clear_username_btn")) {
			// Emptying the field runs the account watcher, which also clears the password,
			// disables login and hides the clear button.
			accountInput.setText("");
		} else if (viewId == getIdRes("dk_clear_password_btn")) {
			// Emptying the password runs its watcher, which disables login and hides the password
			// clear button.
			passwordInput.setText("");
		}
	}

	/**
	 * Reads the saved-name preference and stores the names reversed, so the newest comes first.
	 * For example, "a,b,c" becomes [c,b,a]. The constructor replaces the outer savedUsernames
	 * list, which the item click and the delete listener share.
	 */
	private class AccountListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AccountListAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			savedUsernames = new ArrayList<String>();
			String allUserName = PreferenceStore.getInstance(mContext)
					.getString("dk_save_login_username");
			if (!allUserName.equals("") && allUserName != null) {
				String[] userNames = allUserName.split(",");
				for (int i = userNames.length - 1; i >= 0; i--) {
					savedUsernames.add(userNames[i]);
				}
			}
		}

		@Override
		public int getCount() {
			return savedUsernames.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null. Callers read names from savedUsernames by position instead of through
			// this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder tags. The delete listeners are rebuilt on every
		 * bind, because a recycled row can now show a different position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						ResourceUtil.getLayoutId(mContext,
								"dk_simple_adapter_item"), null);
				// Turning off focus and long clicks on the row lets the ListView handle item
				// clicks, while the delete views take their own clicks.
				convertView.setLongClickable(false);
				convertView.setFocusable(false);
				convertView.setFocusableInTouchMode(false);
				holder.titleView = (TextView) convertView
						.findViewById(ResourceUtil.getViewId(mContext,
								"dk_adapter_item_textview"));
				holder.deleteIcon = (ImageView) convertView
						.findViewById(ResourceUtil.getViewId(mContext,
								"dK_adaper_item_delete"));
				holder.deleteContainer = convertView
						.findViewById(ResourceUtil.getViewId(mContext,
								"dK_adaper_item_delete_container"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.deleteIcon.setOnClickListener(new DeleteItemListener(
					position, this));

			holder.deleteContainer.setOnClickListener(new DeleteItemListener(
					position, this));

			String aUsername = savedUsernames.get(position);
			holder.titleView.setText(aUsername);
			return convertView;
		}

		/**
		 * Caches the row's text and delete views, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private TextView titleView;
			private ImageView deleteIcon;
			private View deleteContainer;
		}

		/**
		 * Holds the position captured at bind time. After a removal, notifyDataSetChanged rebinds
		 * the rows, so each row gets a listener for its new position.
		 */
		class DeleteItemListener implements View.OnClickListener {
			private int position;
			private BaseAdapter adapter;

			public DeleteItemListener(int position, BaseAdapter adapter) {
				this.position = position;
				this.adapter = adapter;
			}

			@Override
			public void onClick(View v) {
				// If the deleted name is the one in the field, the field is emptied; that runs the
				// account watcher and clears the password too.
				String usernameToBeDelete = savedUsernames.get(position);
				String usernameInEdittext = accountInput.getText().toString();
				if (usernameToBeDelete.equals(usernameInEdittext)) {
					// 如果被删除的用户名，刚好是输入框的用户名，就把输入框清空
					accountInput.setText("");
				}
				savedUsernames.remove(position);
				// Rebuilds the preference by walking the newest-first list backwards, which
				// restores the oldest-first order with a trailing comma. For example, removing b
				// from [c,b,a] leaves [c,a], which is written as "a,c,". When the list is empty,
				// "" is written.
				String newSaved = "";
				if (savedUsernames.size() > 0) {
					for (int i = savedUsernames.size() - 1; i >= 0; i--) {
						newSaved += savedUsernames.get(i);
						newSaved += ",";
					}
				}
				PreferenceStore.getInstance(mContext).putString(
						"dk_save_login_username", newSaved);
				adapter.notifyDataSetChanged();
				// Once the last name is gone, the popup closes, which also resets popupShowing
				// through the dismiss listener, and the arrow is hidden.
				if (adapter.getCount() == 0 && accountPopup.isShowing()) {
					accountPopup.dismiss();
					foldUnfoldButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Handles the quick-play account request. start sends it with request id 150 and the common
	 * parameters, and the callbacks report the result to BaiduPassManager with code 7007 on
	 * success and 7001 on failure.
	 */
	private class QuickPlayCallback implements ResponseListener, ErrorCallback {

		@Override
		public void onStatus(ResponseListener.DownloadState status, int requestId) {

		}

		@Override
		public void onProgress(long count, long current, int requestId) {

		}

		@Override
		public void onSuccess(int request, ResponseData responseData, int offset) {

			if (request == 150) {
				// The cast requires the response for this id to be a QuickPlayResult; any other
				// type throws ClassCastException.
				QuickPlayResult quickPlayResult = (QuickPlayResult) responseData;
				if (quickPlayResult != null && responseData.getErrorCode() == 0) {
					// 统计快速试玩账号生成次数(每产生快速试玩一个账号,统计一次)
					SdkFacade.getInstance().sendRecommendStatistics("statistics_quick_play_success", "", "", 1);
					// The first text is used as the new account name and the second as its token.
					// The name is stored under "share_quick_playing", and every failure path
					// writes "" there instead.
					String newName = quickPlayResult.getFirstText();
					String token = quickPlayResult.getSecondText();
					PreferenceStore.getInstance(mContext)
							.putString("share_quick_playing", newName);
					((DKAccountContainerActivity) mContext).dismissLoading();
					((DKAccountContainerActivity) mContext).finish();
					BaiduPassManager.getInstance().notifyResult(mContext,
							newName, token, 7007);
				} else {
					PreferenceStore.getInstance(mContext).putString(
							"share_quick_playing", "");
					((DKAccountContainerActivity) mContext).dismissLoading();
					ToastUtil.showToast(mContext, "账号生成失败，请稍后再试!", Toast.LENGTH_LONG);
					BaiduPassManager.getInstance().notifyLoginResult(mContext,
							"", 7001);
				}

			} else {
				PreferenceStore.getInstance(mContext).putString(
						"share_quick_playing", "");
				((DKAccountContainerActivity) mContext).dismissLoading();
				ToastUtil.showToast(mContext, "账号生成失败，请稍后再试!", Toast.LENGTH_LONG);
				BaiduPassManager.getInstance()
						.notifyLoginResult(mContext, "", 7001);
			}

		}

		/**
		 * Each failure clears the stored quick-play name and removes the loading indicator. Only
		 * error code 10028 shows the server's own message; every other code shows the generic
		 * toast.
		 */
		@Override
		public void onFailure(int request, int extra, int errorCode,
				String errorMsg) {
			PreferenceStore.getInstance(mContext).putString(
					"share_quick_playing", "");
			((DKAccountContainerActivity) mContext).dismissLoading();
			if (errorCode == 10028) {
				ToastUtil.showToast(mContext, errorMsg, Toast.LENGTH_LONG);
			} else {
				ToastUtil.showToast(mContext, "账号生成失败，请稍后再试!", Toast.LENGTH_LONG);
			}
			BaiduPassManager.getInstance().notifyLoginResult(mContext, "", 7001);

		}

		@Override
		public void start(Context con) {
			// The body is the shared common parameter string from ParamEncoder; the id 150 passed
			// with it is what onSuccess checks.
			String params = ParamEncoder.getInstance().getCommonParams();
			String contactUrl = "https://gamesdk.example/standalone/fastPlay";
			NetworkManager.getRequestSender().sendRequest(contactUrl, 150, params, this);
		}
	}

	private void showAccountDropDown(View anchor) {
		if (accountAdapter.getCount() > 0) {
			accountPopup.showAsDropDown(anchor);
		}
	}

	private void focusPassword() {
		passwordInput.requestFocus();
	}

	private void focusUsername() {
		accountInput.requestFocus();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus changes reported while ClickThrottle flags a rapid click are ignored, so the clear
		// buttons keep their current visibility.
		if (ClickThrottle.getInstance().isRapidClick()) {
			return;
		}
		int viewID = v.getId();
		if (viewID == ResourceUtil.getViewId(mContext, "bd_account_input_edit")) {
			FocusHelper.updateClearVisibility(clearUsernameButton, accountInput);
			// When the field loses focus, its clear button is hidden, whatever FocusHelper just
			// set.
			if (!hasFocus) {
				clearUsernameButton.setVisibility(View.INVISIBLE);
			}
		} else if (viewID == ResourceUtil
				.getViewId(mContext, "bd_pwd_input_edit")) {
			FocusHelper.updateClearVisibility(clearPasswordButton, passwordInput);
			// Same rule for the password field: its clear button is hidden when it loses focus.
			if (!hasFocus) {
				clearPasswordButton.setVisibility(View.INVISIBLE);
			}
		}

	}
}
