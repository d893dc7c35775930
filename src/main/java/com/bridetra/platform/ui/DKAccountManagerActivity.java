/*
 * Hosts an account management screen that keeps its pages (account info, bind phone, check old
 * phone, new phone, change password, recharge history) as sibling layouts in one content view and
 * switches between them by visibility. initViews finds every view and wires listeners, then
 * restoreState reads the account extras from the launching Intent and makes the account page the
 * root of pageStack. onClick dispatches every button by view id, and onBackPressed pops pageStack
 * to step back one page. Phone flows request a code, start a countdown Runnable on the shared
 * handler, keep the server's code, accept time and phone number in PrefsManager, and check the
 * user's input against them before the confirming request. A successful bind, phone change or
 * password change finishes the activity and reopens the account manager through LoginManager.
 */
package com.bridetra.platform.ui;

import com.bridetra.platform.DkErrorCode;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.account.AccountManager;
import com.bridetra.platform.account.RegisterCallback;
import com.bridetra.platform.account.RequestExecutor;
import com.bridetra.platform.adapter.RechargeHistoryAdapter;
import com.bridetra.platform.bindphone.ActivityBindPhoneHelper;
import com.bridetra.platform.bindphone.BindPhoneController;
import com.bridetra.platform.bindphone.BindPhoneHelper;
import com.bridetra.platform.client.ClientInfoManager;
import com.bridetra.platform.user.UserInfo;
import com.bridetra.platform.manager.LoginManager;
import com.bridetra.platform.manager.SessionManager;
import com.bridetra.platform.manager.UserService;
import com.bridetra.platform.i.RequestEngineHolder;
import com.bridetra.platform.i.ReplyListener;
import com.bridetra.platform.i.NetworkProxyHelper;
import com.bridetra.platform.j.ServerReply;
import com.bridetra.platform.protocol.KubiBalanceResult;
import com.bridetra.platform.protocol.PrePhoneVerifyResult;
import com.bridetra.platform.protocol.RechargeHistoryResult;
import com.bridetra.platform.protocol.VerifyCodeResult;
import com.bridetra.platform.userstore.StoreProvider;
import com.bridetra.platform.single.util.DensityUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.PrefsManager;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.ClickLimiter;
import com.bridetra.platform.single.pay.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One onClick serves every button and row registered with this; it tells them apart by comparing
 * the view id against ids resolved by name through ResourceUtil.
 */
public class DKAccountManagerActivity extends DKBaseActivity implements
		OnClickListener {
	// 标题栏
	private ViewGroup headerLayout;
	private ImageView closeButton;
	private TextView titleView;
	/**
	 * Both names are resolved to view ids at runtime in initViews, so they must match ids in the
	 * dk_account_manager layout.
	 */
	private String headResName = "dk_head";
	private String titleTextResName = "dk_titlebar_text";

	// 返回键相关的回退栈
	private Stack<View> pageStack;

	// 底部
	private LinearLayout bottomLayout;
	private TextView customerServiceView;

	// 通用变量
	private UserService userService;
	/**
	 * Read from the "login_type" extra, 0 when absent. Type 1 may always open the password page;
	 * any other type needs a non-empty bound phone, and types 2 and 3 get a tip toast instead.
	 */
	private int loginType;
	private Intent intent;
	private TextView accountNameView;
	/**
	 * Read from the "if_bind_phone" extra. It decides both the bind row's label in restoreState
	 * and whether tapping that row opens the bind page or the old-phone check page.
	 */
	private boolean boundPhone;
	/**
	 * Bound phone number from the "bind_phone" extra. The old-phone step only requests a code when
	 * the typed number equals this value exactly.
	 */
	private String bindPhone;
	private String userId;
	private String userName;
	private String sessionId;

	// 账户管理页面
	private LinearLayout accountInfoLayout;
	private LinearLayout bindPhoneLayout;
	private TextView kubiBalanceView;
	private TableRow modifyPassRow;
	private TableRow bindAccountRow;
	private TableRow changeAccountRow;
	private TextView bindAccountView;
	private TextView bindTipView;
	private View progressView;// 进度条显示
	private View userShadowView;// 影藏资料
	private ScrollView scrollView;
	private TextView customServiceView0;// 以下7个view是底部客服
	private LinearLayout bottomLayout0;
	private LinearLayout bottomLayout1;
	private LinearLayout bottomLayout2;
	private LinearLayout bottomLayout3;
	private LinearLayout bottomLayout4;
	private LinearLayout bottomLayout5;
	private LinearLayout bottomLayout6;
	private TextView customServiceView1;
	private TextView customServiceView2;
	private TextView customServiceView3;
	private TextView customServiceView4;
	private TextView customServiceView5;
	private TextView customServiceView6;
	/**
	 * Shared by every customer-service view in both orientations and by the no-history and footer
	 * views of the history page; it starts an ACTION_CALL intent for one fixed tel: URI.
	 */
	private OnClickListener callServiceListener;

	// 绑定手机页面
	private EditText bindPhoneEdit;
	private EditText verifyCodeEdit;
	private Button verifyCodeButton;
	private String phoneInput;
	private String verifyCodeInput;
	private Button commitBindButton;
	/**
	 * Guards against sending a second bind request while one is pending: set true just before
	 * bindPhone is called, and reset on each validation failure, on request failure and whenever
	 * the bind page is opened.
	 */
	private boolean bindSubmitting;

	// 充值历史页面
	private LinearLayout rechargeHistoryLayout;
	private TextView historyKubiView;

	// 修改密码页面
	private LinearLayout modifyPwdLayout;
	private EditText prePwdEdit;
	private EditText newPwdEdit;
	private EditText checkPwdEdit;
	private Button commitModifyPwdButton;
	private String prePwd;
	private String newPwd;
	private String checkPwd;
	/**
	 * Same guard for the password request: set true before modifyPassword, reset on every
	 * validation failure, on every failure code and when the password page is opened.
	 */
	private boolean pwdSubmitting;

	// 修改绑定手机页面
	private LinearLayout checkPrePhoneLayout;
	private LinearLayout modifyBindPhoneLayout;
	private TextView modifyPrePhoneView;
	private EditText prePhoneEdit;
	private Button modifyPrePhoneVerifyButton;
	private Button nextStepPrePhoneButton;
	private EditText preVerifyCodeEdit;
	private String prePhone;
	private String preVerifyCode;
	private EditText newPhoneEdit;
	private EditText newVerifyCodeEdit;
	private Button newPhoneVerifyButton;
	private Button nextStepNewPhoneButton;
	private String newPhone;
	private String newVerifyCode;

	/**
	 * One flag per countdown. A countdown tick only keeps counting while its flag is true; opening
	 * a page sets the matching flag false, so a countdown still queued from an earlier visit
	 * resets its button on the next tick and stops rescheduling.
	 */
	private boolean bindCountdownActive = true;
	private boolean prePhoneCountdownActive = true;
	private boolean newPhoneCountdownActive = true;

	/**
	 * Created with the activity, so it posts to the looper of the thread that builds the activity;
	 * every countdown tick and its removeCallbacks go through this one instance.
	 */
	Handler handler = new Handler();

	// 验证码自动填充
	private BindPhoneHelper accountHelper;
	/**
	 * The countdown only uses the helper and controller after checking both for null, so a tick
	 * that runs before onCreate assigns them skips the auto-fill step.
	 */
	private BindPhoneController accountTask;

	/**
	 * Shared between showLoading, which creates it inside a posted Runnable, dismissLoading and
	 * onDestroy; it may still be null when the dismiss Runnable runs, hence the null checks there.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * The content view has to be set before initViews, because initViews looks up every page and
	 * control with findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "dk_account_manager"));
		initViews();

		// 自动填验证码
		accountHelper = new ActivityBindPhoneHelper(this);
		accountTask = new BindPhoneController(accountHelper);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Other code reads the application context from DkPlatform, for example restartApp takes
		// the package name from it, so it is filled in here when nothing set it yet.
		if (DkPlatform.getInstance().getApplicationContext() == null) {
			DkPlatform.getInstance().setApplicationContext(
					this.getApplicationContext());
		}
	}

	/**
	 * Runs from onCreate and again from onNewIntent, so every lookup, listener and the back stack
	 * are rebuilt each time; it ends with restoreState, which needs all of these views.
	 */
	private void initViews() {
		userService = SessionManager.getInstance();
		userShadowView = findViewById(ResourceUtil.getViewId(this,
				"dk_account_user_shodow"));
		progressView = findViewById(ResourceUtil.getViewId(this,
				"dk_layout_progress_account"));
		scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(this,
				"dk_scrollview"));
		// Called as soon as the shadow, scroll and progress views are found, because
		// loadKubiBalance hides the first two and shows the progress view until the balance reply
		// arrives.
		loadKubiBalance();

		// The account page of the platform pages shares this layout and reads its header as a
		// LinearLayout.
		headerLayout = (ViewGroup) findViewById(ResourceUtil.getViewId(this,
				headResName));
		titleView = (TextView) headerLayout.findViewById(ResourceUtil
				.getViewId(this, titleTextResName));
		titleView.setText(ResourceUtil.getStringId(this,
				"dk_account_manager_title_text"));
		closeButton = (ImageView) headerLayout.findViewById(ResourceUtil
				.getViewId(this, "dk_close"));
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);

		// A new stack on each call, so after onNewIntent the back history starts again from the
		// account page that restoreState pushes.
		pageStack = new java.util.Stack<View>();

		// ACTION_CALL dials directly instead of opening the dialer, which the platform only allows
		// when the app holds the call permission.
		callServiceListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri packageUri = Uri.parse("tel:4000-000-000");
				Intent intent = new Intent(Intent.ACTION_CALL, packageUri);
				startActivity(intent);
			}
		};
		// Portrait uses one bottom bar, landscape seven separate ones, each holding its own
		// dk_customer_service view; only the fields of the current orientation are filled, so
		// bottomLayout stays null in landscape.
		if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
			bottomLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
					this, "dk_custom_bottom"));
			customerServiceView = (TextView) bottomLayout
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customerServiceView.setOnClickListener(callServiceListener);

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Each landscape bottom layout is searched for the same child id, so the lookup has to
			// be scoped to that layout to reach the right view.
			bottomLayout0 = (LinearLayout) findViewById(ResourceUtil
					.getViewId(this, "dk_custom_bottom0"));
			customServiceView0 = (TextView) bottomLayout0
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customServiceView0.setOnClickListener(callServiceListener);

			bottomLayout1 = (LinearLayout) findViewById(ResourceUtil
					.getViewId(this, "dk_custom_bottom1"));
			customServiceView1 = (TextView) bottomLayout1
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customServiceView1.setOnClickListener(callServiceListener);
			bottomLayout2 = (LinearLayout) findViewById(ResourceUtil
					.getViewId(this, "dk_custom_bottom2"));
			customServiceView2 = (TextView) bottomLayout2
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customServiceView2.setOnClickListener(callServiceListener);
			bottomLayout3 = (LinearLayout) findViewById(ResourceUtil
					.getViewId(this, "dk_custom_bottom3"));
			customServiceView3 = (TextView) bottomLayout3
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customServiceView3.setOnClickListener(callServiceListener);
			bottomLayout4 = (LinearLayout) findViewById(ResourceUtil
					.getViewId(this, "dk_custom_bottom4"));
			customServiceView4 = (TextView) bottomLayout4
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customServiceView4.setOnClickListener(callServiceListener);

			bottomLayout5 = (LinearLayout) findViewById(ResourceUtil
					.getViewId(this, "dk_custom_bottom5"));
			customServiceView5 = (TextView) bottomLayout5
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customServiceView5.setOnClickListener(callServiceListener);
			bottomLayout6 = (LinearLayout) findViewById(ResourceUtil
					.getViewId(this, "dk_custom_bottom6"));
			customServiceView6 = (TextView) bottomLayout6
					.findViewById(ResourceUtil.getViewId(this,
							"dk_customer_service"));
			customServiceView6.setOnClickListener(callServiceListener);

		}

		intent = getIntent();
		// Defaults to false, so an Intent without this extra leads to the bind page rather than
		// the old-phone check.
		boundPhone = intent.getBooleanExtra("if_bind_phone", false);

		kubiBalanceView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"dk_account_kubi_balance"));
		// Shows the cached balance with the unit label at once; the reply handled in
		// loadKubiBalance overwrites it with a fresh value.
		kubiBalanceView.setText("" + AccountManager.getInstance().getKubiBalance()
				+ getString(ResourceUtil.getStringId(this, "dk_kubi")));

		bindAccountView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"dk_tv_bind_account"));

		TextView accountHistoryView = (TextView) findViewById(ResourceUtil
				.getViewId(this, "dk_tv_account_history"));
		accountHistoryView.setOnClickListener(this);

		modifyPassRow = (TableRow) findViewById(ResourceUtil.getViewId(this,
				"dk_tr_modify_pass"));
		modifyPassRow.setOnClickListener(this);

		bindAccountRow = (TableRow) findViewById(ResourceUtil.getViewId(this,
				"dk_tr_bind_account"));
		bindAccountRow.setOnClickListener(this);

		changeAccountRow = (TableRow) findViewById(ResourceUtil.getViewId(this,
				"dk_tr_change_account"));
		changeAccountRow.setOnClickListener(this);

		accountInfoLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId(this, "dk_account_info_account_manager"));
		// Each page's tag holds its title text: the title bar is set from the tag whenever a page
		// is shown or uncovered by Back, and onBackPressed also compares a tag to a string
		// resource.
		accountInfoLayout.setTag(new String("账号管理"));

		bindPhoneLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
				this, "dk_bind_phone_account_manager"));
		bindPhoneLayout.setTag(new String("绑定手机"));

		checkPrePhoneLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId(this, "dk_check_pre_phone"));
		checkPrePhoneLayout.setTag(new String("核实绑定手机"));

		modifyBindPhoneLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId(this, "dk_modify_bind_phone_account_manager"));
		modifyBindPhoneLayout.setTag(new String("修改绑定手机"));

		modifyPwdLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
				this, "dk_modify_pwd_account_manager"));
		modifyPwdLayout.setTag(new String("修改密码"));

		rechargeHistoryLayout = (LinearLayout) findViewById(ResourceUtil
				.getViewId(this, "dk_layout_recharge_history_all"));
		// Unlike the other pages, this title comes from a string resource, so it follows the app's
		// localisation.
		rechargeHistoryLayout.setTag(new String(getString(ResourceUtil
				.getStringId(this, "dk_tv_string_charge_history"))));

		accountNameView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"dk_account_account_manager"));

		bindTipView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"dk_tv_tip_bind_account"));

		bindPhoneEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_phone_edit_account_manager"));
		verifyCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_verify_bind_phone_edit_account_manager"));

		bindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));

		// The focus listeners only restore the normal selector background when a field gains
		// focus, which clears the error background set by a failed check once the user returns to
		// the field.
		bindPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					bindPhoneEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(DKAccountManagerActivity.this,
									"dk_edittext_selector"));
				}
			}
		});

		verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					verifyCodeEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(DKAccountManagerActivity.this,
									"dk_edittext_selector"));
				}
			}
		});

		verifyCodeButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_bind_phone_get_verify_code_account_manager"));
		verifyCodeButton.setOnClickListener(this);

		commitBindButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"dk_btn_commit_account_manager"));
		commitBindButton.setOnClickListener(this);

		prePwdEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_account_manager_pre_pwd"));
		newPwdEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_account_manager_new_pwd"));
		checkPwdEdit = (EditText) findViewById(ResourceUtil
				.getViewId(this, "dk_account_manager_check_new_pwd"));

		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		prePwdEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							prePwdEdit.setBackgroundResource(ResourceUtil
									.getDrawableId(
											DKAccountManagerActivity.this,
											"dk_edittext_selector"));
						}
					}
				});

		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newPwdEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(DKAccountManagerActivity.this,
									"dk_edittext_selector"));
				}
			}
		});

		checkPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		checkPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkPwdEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(DKAccountManagerActivity.this,
									"dk_edittext_selector"));
				}
			}
		});

		commitModifyPwdButton = (Button) findViewById(ResourceUtil.getViewId(
				this, "dk_btn_commit_modify_pwd"));
		commitModifyPwdButton.setOnClickListener(this);

		modifyPrePhoneView = (TextView) findViewById(ResourceUtil.getViewId(
				this, "dk_modify_phone_pre_phone"));
		prePhoneEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_phone_edit_account_manager_mofidy_phone"));
		prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		prePhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					prePhoneEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(DKAccountManagerActivity.this,
									"dk_edittext_selector"));
				}
			}
		});

		modifyPrePhoneVerifyButton = (Button) findViewById(ResourceUtil
				.getViewId(this,
						"dk_bind_phone_get_verify_code_account_manager_modify_phone"));
		modifyPrePhoneVerifyButton.setOnClickListener(this);

		nextStepPrePhoneButton = (Button) findViewById(ResourceUtil.getViewId(
				this, "dk_btn_next_step_account_manager_modify_phone"));
		nextStepPrePhoneButton.setOnClickListener(this);

		preVerifyCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(
				this, "dk_pre_verifycode_account_manager"));
		preVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(
				this, "dk_edittext_selector"));
		preVerifyCodeEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							preVerifyCodeEdit.setBackgroundResource(ResourceUtil
									.getDrawableId(
											DKAccountManagerActivity.this,
											"dk_edittext_selector"));
						}
					}
				});

		newPhoneEdit = (EditText) findViewById(ResourceUtil.getViewId(this,
				"dk_phone_edit_account_manager_mofidy_phone_1"));
		newPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		newPhoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newPhoneEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(DKAccountManagerActivity.this,
									"dk_edittext_selector"));
				}
			}
		});

		newPhoneVerifyButton = (Button) findViewById(ResourceUtil.getViewId(
				this,
				"dk_bind_phone_get_verify_code_account_manager_modify_phone_1"));
		newPhoneVerifyButton.setOnClickListener(this);

		nextStepNewPhoneButton = (Button) findViewById(ResourceUtil.getViewId(
				this, "dk_btn_next_step_account_manager_modify_phone_1"));
		nextStepNewPhoneButton.setOnClickListener(this);

		newVerifyCodeEdit = (EditText) findViewById(ResourceUtil.getViewId(
				this, "dk_new_verifycode_account_manager"));
		newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(
				this, "dk_edittext_selector"));
		newVerifyCodeEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							newVerifyCodeEdit.setBackgroundResource(ResourceUtil
									.getDrawableId(
											DKAccountManagerActivity.this,
											"dk_edittext_selector"));
						}
					}
				});

		// Must come last: restoreState reads the Intent and uses the title view, the page layouts
		// and the bind row views found above.
		restoreState();
	}

	private void restoreState() {

		// Any missing extra leaves the field null; userName null simply empties the account name
		// view, and a null bindPhone leaves the old-phone view unchanged.
		userId = intent.getStringExtra("userid");
		userName = intent.getStringExtra("user_name");
		bindPhone = intent.getStringExtra("bind_phone");
		sessionId = intent.getStringExtra("sessionid");
		loginType = intent.getIntExtra("login_type", 0);

		// The account page is the only page visible after this method and is the bottom entry of
		// pageStack, so Back from it finishes the activity.
		accountInfoLayout.setVisibility(View.VISIBLE);
		titleView.setText((String) accountInfoLayout.getTag());
		pageStack.push(accountInfoLayout);

		bindPhoneLayout.setVisibility(View.GONE);
		checkPrePhoneLayout.setVisibility(View.GONE);
		modifyBindPhoneLayout.setVisibility(View.GONE);
		modifyPwdLayout.setVisibility(View.GONE);
		rechargeHistoryLayout.setVisibility(View.GONE);

		// Not bound: the tip line asks the user to bind and the row offers binding. Bound: the tip
		// is cleared and the row shows the modify label followed by the number in grey.
		if (!boundPhone) {
			bindTipView.setText(ResourceUtil.getStringId(this,
					"dk_tv_string_account_no_bind"));
			bindAccountView.setText(ResourceUtil.getStringId(this,
					"dk_btn_string_bind_phone"));
		} else {
			bindTipView.setText(null);
			// For bindPhone "12345678901" the HTML becomes the modify label plus "(12345678901)"
			// inside a font tag with color #666666, which Html.fromHtml renders as grey text.
			String modifyText = getString(ResourceUtil.getStringId(this,
					"dk_btn_string_modify_phone"))
					+ "<Html><font color = '#666666'>" + "(" + bindPhone + ")"
					+ "</font><Html>";
			bindAccountView.setText(Html.fromHtml(modifyText));
		}

		accountNameView.setText(userName);
		if (bindPhone != null)
			modifyPrePhoneView.setText(bindPhone);
	}

	@Override
	public void onClick(View v) {
		// The id is compared against a fresh name lookup in each branch, top to bottom, and the
		// first match handles the click.
		int id = v.getId();

		if (id == ResourceUtil.getViewId(this, "dk_tr_bind_account")) {
			// 绑定/修改手机
			bindSubmitting = false;
			// Opening either phone page hides the others, scrolls to the top and pushes the new
			// page; neither branch hides the recharge history layout.
			if (boundPhone) {
				accountInfoLayout.setVisibility(View.GONE);
				modifyBindPhoneLayout.setVisibility(View.GONE);
				bindPhoneLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.GONE);
				scrollView.scrollTo(0, 0);

				checkPrePhoneLayout.setVisibility(View.VISIBLE);
				pageStack.push(checkPrePhoneLayout);
				titleView.setText((String) checkPrePhoneLayout.getTag());

				// The old number is prefilled and locked, so the check in the get-code branch
				// compares against exactly the bound value.
				if (bindPhone != null) {
					prePhoneEdit.setText(bindPhone);
					prePhoneEdit.setEnabled(false);
				}
				preVerifyCodeEdit.setText("");
				preVerifyCodeEdit.setBackgroundResource(ResourceUtil
						.getDrawableId(this, "dk_edittext_selector"));

				// Stops any countdown left from an earlier visit: its next tick sees false and
				// re-enables the get-code button. The flag returns to true only when a new code is
				// requested.
				prePhoneCountdownActive = false;
			} else {
				accountInfoLayout.setVisibility(View.GONE);
				checkPrePhoneLayout.setVisibility(View.GONE);
				modifyBindPhoneLayout.setVisibility(View.GONE);
				modifyPwdLayout.setVisibility(View.GONE);
				scrollView.scrollTo(0, 0);

				bindPhoneLayout.setVisibility(View.VISIBLE);
				pageStack.push(bindPhoneLayout);
				titleView.setText((String) bindPhoneLayout.getTag());

				bindPhoneEdit.setText("");
				bindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
				verifyCodeEdit.setText("");
				verifyCodeEdit.setBackgroundResource(ResourceUtil
						.getDrawableId(this, "dk_edittext_selector"));
				bindPhoneEdit.requestFocus();
				// Same reset for the bind page's countdown, so a leftover tick restores the
				// get-code button instead of continuing the count.
				bindCountdownActive = false;
			}
		} else if (id == ResourceUtil.getViewId(this, "dk_tr_modify_pass")) {
			// 修改密码
			if (loginType == 1
					|| (bindPhone != null && !bindPhone.equals(""))) {
				// Opening the page clears all three password fields and their error backgrounds
				// and focuses the old-password field.
				pwdSubmitting = false;
				bindPhoneLayout.setVisibility(View.GONE);
				modifyBindPhoneLayout.setVisibility(View.GONE);
				accountInfoLayout.setVisibility(View.GONE);
				checkPrePhoneLayout.setVisibility(View.GONE);
				scrollView.scrollTo(0, 0);

				modifyPwdLayout.setVisibility(View.VISIBLE);
				pageStack.push(modifyPwdLayout);
				titleView.setText((String) modifyPwdLayout.getTag());

				prePwdEdit.setText("");
				prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
				newPwdEdit.setText("");
				newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
				checkPwdEdit.setText("");
				checkPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
				prePwdEdit.requestFocus();
			} else {
				// Types other than 1, 2 and 3 without a bound phone get no page and no message.
				if (loginType == 2)
					Toast.makeText(
							this,
							ResourceUtil.getStringId(this,
									"dk_account_baidu_nobind_modify_tip"),
							Toast.LENGTH_LONG).show();
				if (loginType == 3)
					Toast.makeText(
							this,
							ResourceUtil.getStringId(this,
									"dk_account_sina_nobind_modify_tip"),
							Toast.LENGTH_LONG).show();
			}
		} else if (id == ResourceUtil.getViewId(this, "dk_close")) {
			// 关闭账户管理页面
			finish();
		} else if (id == ResourceUtil.getViewId(this, "dk_tr_change_account")) {
			// 切换账户
			finish();
			// The activity finishes first and then logs out through DkPlatform, with this activity
			// passed as the context.
			DkPlatform.getInstance().dkLogout(this);
		} else if (id == ResourceUtil.getViewId(this,
				"dk_bind_phone_get_verify_code_account_manager")) {
			// 点击获取验证码
			phoneInput = bindPhoneEdit.getText().toString().trim();
			// Spaces inside the number are removed as well as at the ends, so "123 4567 8901"
			// becomes "12345678901". The number passes only with exactly 11 characters, a leading
			// "1" and a successful Long.parseLong; a letter anywhere makes parseLong throw and
			// marks it wrong.
			phoneInput = phoneInput.replaceAll(" ", "");
			boolean phoneError = false;
			if (phoneInput.length() != 11 || !phoneInput.startsWith("1")) {
				phoneError = true;
			}
			Exception e = null;
			// Used only as a digits check; the parsed value is discarded.
			try {
				long phoneNum = Long.parseLong(phoneInput);
			} catch (Exception ee) {
				e = ee;
			}
			if (e != null)
				phoneError = true;
			// On a bad number the phone field gets the error background and focus, and the code
			// field is reset to normal so only one field is marked.
			if (phoneError) {
				ToastUtil.showShort(this, "请输入正确的手机号！");
				bindPhoneEdit.requestFocus();
				bindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_editview_wrong"));
				verifyCodeEdit.setBackgroundResource(ResourceUtil
						.getDrawableId(this, "dk_edittext_selector"));
				return;
			}
			bindPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
					this, "dk_edittext_selector"));

			// The button is disabled and greyed before the request goes out, and the countdown
			// starts at 60: the first tick runs right away through post and then once a second.
			verifyCodeButton.setEnabled(false);
			verifyCodeButton.setBackgroundResource(ResourceUtil.getDrawableId(
					this, "dk_btn_small_01_dis"));
			bindCountdownActive = true;
			bindCountdownTask = new BindPhoneCountdown(60);
			this.handler.post(bindCountdownTask);
			// The request and the countdown run side by side; a failure removes the pending tick
			// and restores the button, while success leaves the countdown running.
			RequestExecutor.getInstance().requestBindVerifyCode(phoneInput,
					new RegisterCallback() {

						@Override
						public void onSuccess(int requestType,
								Object accountInfo) {
							// The server's code, accept time and phone number are kept in
							// PrefsManager under bind keys; the commit branch later reads all
							// three from there.
							VerifyCodeResult acc = (VerifyCodeResult) accountInfo;
							String lastAccessTime = acc.getAcceptTime();
							String verifyCode = acc.getVerifyCode();
							String phoneNumber = acc.getPhoneNumber();
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString("dk_bind_phone_verifycode",
											verifyCode);
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_bind_phone_verifycode_last_accesstime",
											lastAccessTime);
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_bind_phone_verifycode_phone_number",
											phoneNumber);
						}

						@Override
						public void onFailure(int requestType, int resultCode,
								String obj) {
							switch (resultCode) {
							// Failure codes map to messages: already bound to another account,
							// three network codes share one message, and anything else is a
							// generic failure.
							case DkErrorCode.DK_HAVE_BIND:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"该手机号已绑定其他账号！");
								break;
								
							case DkErrorCode.DK_NET_TIME_OUT:
							case DkErrorCode.DK_NET_DATA_ERROR:
							case DkErrorCode.DK_NET_GENER_ERROR:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"网络异常，请稍候重试！");
								break;

							default:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"获取验证码失败！");
								break;
							}

							// Removing the queued tick stops the countdown, and the button is
							// reset here because no tick will run again to do it.
							handler.removeCallbacks(bindCountdownTask);
							verifyCodeButton
									.setBackgroundResource(ResourceUtil
											.getDrawableId(
													DKAccountManagerActivity.this,
													"dk_btn_small_blue_selector"));
							verifyCodeButton.setText(ResourceUtil
									.getStringId(
											DKAccountManagerActivity.this,
											"dk_btn_string_get_verify_code"));
							verifyCodeButton.setEnabled(true);
						}

					});
		} else if (id == ResourceUtil.getViewId(this,
				"dk_btn_commit_account_manager")) {
			// 提交绑定手机验证码
			if (verifyCodeEdit.getText() != null) {
				// getText() is checked for null only once; the phone field is read again here, so
				// editing the number after requesting a code is caught by the stored-number
				// comparison below.
				verifyCodeInput = verifyCodeEdit.getText().toString().trim();
				phoneInput = bindPhoneEdit.getText().toString().trim();
				phoneInput = phoneInput.replaceAll(" ", "");
				String verifyCodeSaved = PrefsManager.getInstance(this)
						.getString("dk_bind_phone_verifycode");
				String lastAccessTime = PrefsManager.getInstance(this)
						.getString("dk_bind_phone_verifycode_last_accesstime");
				String phoneNumberSaved = PrefsManager.getInstance(this)
						.getString("dk_bind_phone_verifycode_phone_number");
				// Checks run in order: empty code, code different from the stored one, then stored
				// phone number different from the typed one; each failure resets bindSubmitting
				// and returns before any request.
				if (verifyCodeInput.equals("")) {
					ToastUtil.showShort(this, "请输入验证码!");
					verifyCodeEdit.requestFocus();
					verifyCodeEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(this, "dk_editview_wrong"));
					bindPhoneEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(this, "dk_edittext_selector"));
					bindSubmitting = false;
					return;
				}
				verifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
				if (!verifyCodeSaved.equals(verifyCodeInput)) {
					ToastUtil.showShort(this, getResources().getString(
							ResourceUtil.getStringId(this, "dk_verifycode_error")));
					verifyCodeEdit.requestFocus();
					verifyCodeEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(this, "dk_editview_wrong"));
					bindPhoneEdit.setBackgroundResource(ResourceUtil
							.getDrawableId(this, "dk_edittext_selector"));
					bindSubmitting = false;
					return;
				} else if (verifyCodeSaved.equals(verifyCodeInput)) {
					// Ties the code to the number it was sent to: a correct code typed with a
					// different number is rejected locally.
					boolean matched = phoneInput.equals(phoneNumberSaved);
					if (!matched) {
						ToastUtil.showShort(this, "手机号与验证码不匹配，请重新输入!");
						bindSubmitting = false;
						return;
					}
				}
				// A second tap while a bind request is pending only shows the tip; the flag is
				// cleared again by a failure callback or a new visit to the page.
				if (bindSubmitting) {
					ToastUtil.showShort(
							this,
							getString(ResourceUtil.getStringId(this,
									"dk_str_tip_bind_phone")));
					return;
				}
				bindSubmitting = true;
				// The accept time saved with the code is sent along with the number and the typed
				// code.
				RequestExecutor.getInstance().bindPhone(phoneInput,
						verifyCodeInput, lastAccessTime, new RegisterCallback() {

							@Override
							public void onSuccess(int requestType,
									Object accountInfo) {
								// All three stored bind values are cleared after success, so a
								// later commit without a new code finds no saved code to compare
								// with.
								PrefsManager
										.getInstance(
												DKAccountManagerActivity.this)
										.clearString("dk_bind_phone_verifycode");
								PrefsManager
										.getInstance(
												DKAccountManagerActivity.this)
										.clearString(
												"dk_bind_phone_verifycode_last_accesstime");
								PrefsManager
										.getInstance(
												DKAccountManagerActivity.this)
										.clearString(
												"dk_bind_phone_verifycode_phone_number");
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"手机绑定成功!");

								// Saves the user id with the new number through
								// RequestExecutor.saveUserInfo.
								UserInfo user = new UserInfo();
								user.setUserId(userId);
								user.setPhoneNumber(phoneInput);

								RequestExecutor.getInstance().saveUserInfo(
										user);
								// The activity finishes and a new account manager is opened from
								// DkProCallbackListener.callbackActivity, so the new screen is
								// built from fresh extras.
								finish();
								LoginManager.getInstance().openAccountManager(
										DkProCallbackListener.callbackActivity);
							}

							@Override
							public void onFailure(int requestType,
									int resultCode, String obj) {
								// Cleared before the message, so the user may commit again after
								// any failure.
								bindSubmitting = false;
								switch (resultCode) {

								case DkErrorCode.DK_NET_TIME_OUT:
								case DkErrorCode.DK_NET_DATA_ERROR:
								case DkErrorCode.DK_NET_GENER_ERROR:
									ToastUtil.showShort(
											DKAccountManagerActivity.this,
											"网络异常，请稍候重试！");
									break;
									
								case DkErrorCode.DK_VERIFYCODE_TIMEOUT:
									ToastUtil.showShort(DKAccountManagerActivity.this,
											"手机验证码已过期!");
									break;
									
								case DkErrorCode.DK_HAVE_BIND:
									ToastUtil.showShort(
											DKAccountManagerActivity.this,
											getResources()
													.getString(
															ResourceUtil.getStringId(
																			DKAccountManagerActivity.this,
																			"dk_phonenum_had_bind")));
									break;
								default:
									ToastUtil.showShort(
											DKAccountManagerActivity.this,
											"手机绑定失败，请稍候重试!");
									break;
								}
							}

						});
			}
		} else if (id == ResourceUtil.getViewId(this,
				"dk_btn_commit_modify_pwd")) {
			// 提交修改密码
			if (ClickLimiter.getInstance().shouldBlock()) {
				// A tap that ClickLimiter blocks is dropped with no message and no state change.
				return;
			}
			// Checks run in order: each field non-empty (old, new, confirm), old password format,
			// new password format, new different from old, confirm equal to new; the first failure
			// marks its field, resets pwdSubmitting and returns.
			prePwd = prePwdEdit.getText().toString();
			newPwd = newPwdEdit.getText().toString();
			checkPwd = checkPwdEdit.getText().toString();
			if (prePwd == null || prePwd.length() == 0) {
				ToastUtil.showShort(DKAccountManagerActivity.this, getResources().getString(
						ResourceUtil.getStringId(this, "dk_pre_pwd_null")));
				focusPrePwdError();
				pwdSubmitting = false;
				return;
			} 
			if (newPwd == null || newPwd.length() == 0) {
				ToastUtil.showShort(DKAccountManagerActivity.this, getResources().getString(
						ResourceUtil.getStringId(this, "dk_new_pwd_null")));
				focusNewPwdError();
				pwdSubmitting = false;
				return;
			}
			if (checkPwd == null || checkPwd.length() == 0) {
				ToastUtil.showShort(DKAccountManagerActivity.this, getResources().getString(
						ResourceUtil.getStringId(this, "dk_check_pwd_null")));
				focusCheckPwdError();
				pwdSubmitting = false;
				return;
			}
			// isValidPassword accepts 6 to 16 letters, digits or underscores, so "abc_12" passes
			// while "abc-12" and "abc12" fail; the old password is held to the same rule.
			if (!isValidPassword(prePwd)) {
				ToastUtil.showShort(DKAccountManagerActivity.this, getResources().getString(
						ResourceUtil.getStringId(this, "dk_pre_pwd_error")));
				focusPrePwdError();
				pwdSubmitting = false;
				return;
			}
			prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_edittext_selector"));
			if (!isValidPassword(newPwd)) {
				ToastUtil.showShort(DKAccountManagerActivity.this, getResources()
						.getString(
								ResourceUtil.getStringId(this,
										"dk_new_pwd_rule_error")));
				focusNewPwdError();
				pwdSubmitting = false;
				return;
			}
			newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_edittext_selector"));
			// When new equals old, both new fields are emptied, so the user retypes the new
			// password and its confirmation.
			if (newPwd.equals(prePwd)) {
				ToastUtil.showShort(this, "新密码与原密码一致，请重新输入!");
				newPwdEdit.setText("");
				checkPwdEdit.setText("");
				focusNewPwdError();
				pwdSubmitting = false;
				return;
			}
			if (!newPwd.equals(checkPwd)) {
				ToastUtil.showShort(DKAccountManagerActivity.this, getResources().getString(
						ResourceUtil.getStringId(this, "dk_new_pwd_check_error")));
				focusCheckPwdError();
				pwdSubmitting = false;
				return;
			}
			checkPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_edittext_selector"));
			// This tip is shown for every submit that passed validation, before the duplicate
			// check below.
			ToastUtil.showShort(
					this,
					getString(ResourceUtil.getStringId(this, "dk_str_tip_modify_pass")));
			if (pwdSubmitting) {
				ToastUtil.showShort(
						this,
						getString(ResourceUtil.getStringId(this,
								"dk_str_tip_modify_pass")));
				return;
			}
			pwdSubmitting = true;
			// Sends the user id from the Intent with the old and new password; success closes this
			// screen and reopens the account manager like the bind flow.
			RequestExecutor.getInstance().modifyPassword(userId, prePwd, newPwd,
					new RegisterCallback() {

						@Override
						public void onSuccess(int requestType,
								Object accountInfo) {
							ToastUtil.showShort(DKAccountManagerActivity.this,
									"修改密码成功!");
							finish();
							LoginManager.getInstance().openAccountManager(
									DkProCallbackListener.callbackActivity);
						}

						@Override
						public void onFailure(int requestType, int resultCode,
								String obj) {
							switch (resultCode) {

							// A wrong old password marks the old-password field; every failure
							// code resets pwdSubmitting so the user can try again.
							case DkErrorCode.DK_BADPWD:
								focusPrePwdError();
								pwdSubmitting = false;
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"修改密码失败，原密码输入不正确！");
								break;

							case DkErrorCode.DK_NET_TIME_OUT:
							case DkErrorCode.DK_NET_DATA_ERROR:
							case DkErrorCode.DK_NET_GENER_ERROR:
								pwdSubmitting = false;
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"网络异常，请稍候重试！");
								break;

							default:
								pwdSubmitting = false;
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"修改密码失败, 请重试!");
								break;
							}

						}

					});
		} else if (id == ResourceUtil
				.getViewId(this,
						"dk_bind_phone_get_verify_code_account_manager_modify_phone")) {
			// 核实绑定手机页面，获取原手机验证码
			prePhone = prePhoneEdit.getText().toString().trim();
			// The typed number must match bindPhone exactly, after trimming and removing spaces,
			// before the format checks run; the same toast is used for a mismatch and a bad
			// format.
			prePhone = prePhone.replaceAll(" ", "");
			if (!prePhone.equals(bindPhone)) {
				ToastUtil.showShort(this, "请输入正确的手机号！");
				prePhoneEdit.requestFocus();
				prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_editview_wrong"));
				return;
			} else {
				prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
			}
			// Same 11-character, leading "1", parseLong check as the bind page.
			boolean phoneError = false;
			if (prePhone.length() != 11 || !prePhone.startsWith("1")) {
				phoneError = true;
			}
			Exception e = null;
			try {
				long phoneNum = Long.parseLong(prePhone);
			} catch (Exception ee) {
				e = ee;
			}
			if (e != null)
				phoneError = true;

			if (phoneError) {
				ToastUtil.showShort(this, "请输入正确的手机号！");
				prePhoneEdit.requestFocus();
				prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_editview_wrong"));
				return;
			}

			prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
					"dk_edittext_selector"));
			// Starts the old-phone countdown at 60 the same way as the bind page, but this
			// countdown has no auto-fill step.
			modifyPrePhoneVerifyButton.setEnabled(false);
			modifyPrePhoneVerifyButton.setBackgroundResource(ResourceUtil
					.getDrawableId(this, "dk_btn_small_01_dis"));
			prePhoneCountdownActive = true;
			prePhoneCountdownTask = new ModifyPrePhoneCountdown(60);
			this.handler.post(prePhoneCountdownTask);
			// The old-phone code is kept under its own keys, separate from the bind keys, so a
			// bind flow and a phone change do not overwrite each other's stored code.
			RequestExecutor.getInstance().requestPrePhoneVerifyCode(prePhone,
					new RegisterCallback() {

						@Override
						public void onSuccess(int requestType,
								Object accountInfo) {
							PrePhoneVerifyResult acc = (PrePhoneVerifyResult) accountInfo;
							String lastAccessTime = acc.getAcceptTime();
							String verifyCode = acc.getVerifyCode();
							String phoneNumber = acc.getPhoneNumber();
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_modify_phone_verifycode_for_pre_phone",
											verifyCode);
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_modify_phone_verifycode_for_pre_phone_last_accesstime",
											lastAccessTime);
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_modify_phone_verifycode_for_pre_phone_phone_number",
											phoneNumber);
						}

						@Override
						public void onFailure(int requestType, int resultCode,
								String obj) {
							// Only network codes get their own message here; every other failure
							// shows the generic get-code failure.
							switch (resultCode) {
							case DkErrorCode.DK_NET_TIME_OUT:
							case DkErrorCode.DK_NET_DATA_ERROR:
							case DkErrorCode.DK_NET_GENER_ERROR:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"网络异常，请稍候重试！");
								break;
							default:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"获取验证码失败！");
								break;
							}

							// Stops the countdown and restores the button, since no tick will run
							// to do it.
							handler.removeCallbacks(prePhoneCountdownTask);
							modifyPrePhoneVerifyButton
									.setBackgroundResource(ResourceUtil
											.getDrawableId(
													DKAccountManagerActivity.this,
													"dk_btn_small_blue_selector"));
							modifyPrePhoneVerifyButton.setText(ResourceUtil
									.getStringId(
											DKAccountManagerActivity.this,
											"dk_btn_string_get_verify_code"));
							modifyPrePhoneVerifyButton.setEnabled(true);
						}

					});
		} else if (id == ResourceUtil.getViewId(this,
				"dk_btn_next_step_account_manager_modify_phone")) {
			// 核实绑定手机页面，下一步
			if (preVerifyCodeEdit.getText() == null
					|| prePhoneEdit.getText() == null) {
				return;
			}
			// Checks run in order: empty code, empty number, code different from the stored one,
			// stored number different from the typed one; each failure returns before the loading
			// dialog appears.
			preVerifyCode = preVerifyCodeEdit.getText().toString().trim();
			prePhone = prePhoneEdit.getText().toString().trim();
			prePhone = prePhone.replaceAll(" ", "");
			// Reads the values saved by the old-phone get-code success callback.
			String verifyCodeSaved = PrefsManager
					.getInstance(DKAccountManagerActivity.this).getString(
							"dk_modify_phone_verifycode_for_pre_phone");
			String phoneNumberSaved = PrefsManager
					.getInstance(DKAccountManagerActivity.this).getString(
							"dk_modify_phone_verifycode_for_pre_phone_phone_number");
			String lastAccessTime = PrefsManager
					.getInstance(DKAccountManagerActivity.this).getString(
							"dk_modify_phone_verifycode_for_pre_phone_last_accesstime");
			if (preVerifyCode.equals("")) {
				ToastUtil.showShort(this, "请输入验证码!");
				preVerifyCodeEdit.requestFocus();
				preVerifyCodeEdit.setBackgroundResource(ResourceUtil
						.getDrawableId(this, "dk_editview_wrong"));
				return;
			} else {
				preVerifyCodeEdit.setBackgroundResource(ResourceUtil
						.getDrawableId(this, "dk_edittext_selector"));
			}

			if (prePhone.equals("")) {
				ToastUtil.showShort(this, "请输入手机号!");
				prePhoneEdit.requestFocus();
				prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_editview_wrong"));
				return;
			} else {
				prePhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(
						this, "dk_edittext_selector"));
			}

			if (!verifyCodeSaved.equals(preVerifyCode)) {
				ToastUtil.showShort(this, getResources().getString(
						ResourceUtil.getStringId(this, "dk_verifycode_error")));
				preVerifyCodeEdit.requestFocus();
				preVerifyCodeEdit.setBackgroundResource(ResourceUtil
						.getDrawableId(this, "dk_editview_wrong"));
				return;
			} else if (verifyCodeSaved.equals(verifyCodeSaved)) {
				boolean matched = phoneNumberSaved.equals(prePhone);
				if (!matched) {
					ToastUtil.showShort(this, "手机号与验证码不匹配，请重新输入");
					return;
				}
			}

			// The dialog is built in a posted Runnable; cancelling it cancels the pending
			// RequestExecutor work.
			showLoading(this, "正在检测验证码...");
			RequestExecutor.getInstance().verifyPrePhone(preVerifyCode,
					lastAccessTime, new RegisterCallback() {

						@Override
						public void onSuccess(int requestType,
								Object accountInfo) {
							// Both callbacks dismiss the dialog first, so it never outlives the
							// check.
							dismissLoading();
							modifyBindPhoneLayout.setVisibility(View.VISIBLE);
							accountInfoLayout.setVisibility(View.GONE);
							bindPhoneLayout.setVisibility(View.GONE);
							checkPrePhoneLayout.setVisibility(View.GONE);
							modifyPwdLayout.setVisibility(View.GONE);

							// The old-phone page stays in pageStack under the new page, so Back
							// from the new page returns to the old-phone check.
							pageStack.push(modifyBindPhoneLayout);
							titleView.setText((String) modifyBindPhoneLayout
									.getTag());
							newPhoneEdit.setText("");
							newVerifyCodeEdit.setText("");
							newPhoneEdit.requestFocus();
						}

						@Override
						public void onFailure(int requestType, int resultCode,
								String obj) {
							dismissLoading();
							switch (resultCode) {
							case DkErrorCode.DK_VERIFYCODE_TIMEOUT:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"手机验证码已过期，请重新获取！");
								break;

							case DkErrorCode.DK_NET_TIME_OUT:
							case DkErrorCode.DK_NET_DATA_ERROR:
							case DkErrorCode.DK_NET_GENER_ERROR:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										"网络异常，请稍候重试！");
								break;

							default:
								break;
							}
						}

					});
		} else if (id == ResourceUtil.getViewId(this,
				"dk_btn_next_step_account_manager_modify_phone_1")) {
			// 修改绑定手机页面，提交新手机
			if (newVerifyCodeEdit.getText() == null) {
				return;
			}
			// Only the code field's getText() is checked for null here.
			newVerifyCode = newVerifyCodeEdit.getText().toString().trim();
			newPhone = newPhoneEdit.getText().toString().trim();
			newPhone = newPhone.replaceAll(" ", "");

			// Reads the values stored by the new-phone get-code success callback, under new-phone
			// keys.
			String verifyCodeSaved = PrefsManager
					.getInstance(DKAccountManagerActivity.this).getString(
							"dk_modify_phone_verifycode_for_new_phone");
			String lastAccessTime = PrefsManager
					.getInstance(DKAccountManagerActivity.this).getString(
							"dk_modify_phone_verifycode_for_new_phone_last_accesstime");
			String phoneNumberSaved = PrefsManager
					.getInstance(DKAccountManagerActivity.this).getString(
							"dk_modify_phone_verifycode_for_new_phone_phone_number");

			// Empty code and wrong code both mark the code field through focusNewVerifyError; a
			// number that differs from the one the code was sent to only shows a toast.
			if (newVerifyCode.equals("")) {
				ToastUtil.showShort(DKAccountManagerActivity.this,
						"请输入验证码!");
				focusNewVerifyError();
				return;
			} else {
				newVerifyCodeEdit.setBackgroundResource(ResourceUtil
						.getDrawableId(this, "dk_edittext_selector"));
			}
			if (!verifyCodeSaved.equals(newVerifyCode)) {
				ToastUtil.showShort(this, getResources().getString(
						ResourceUtil.getStringId(this, "dk_verifycode_error")));
				focusNewVerifyError();
				return;
			} else if (verifyCodeSaved.equals(newVerifyCode)) {
				boolean matched = newPhone.equals(phoneNumberSaved);
				if (!matched) {
					ToastUtil.showShort(DKAccountManagerActivity.this,
							"手机号与验证码不匹配，请重新输入");
					return;
				}

			}

			// Sends the new number, its code and that code's accept time; success clears the
			// stored old-phone and new-phone keys listed below and reopens the account manager.
			RequestExecutor.getInstance().changePhone(newPhone, newVerifyCode,
					lastAccessTime, new RegisterCallback() {

						@Override
						public void onSuccess(int requestType,
								Object accountInfo) {
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.clearString(
											"dk_modify_phone_verifycode_for_pre_phone");
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.clearString(
											"dk_modify_phone_verifycode_for_pre_phone_phone_number");
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.clearString(
											"dk_modify_phone_verifycode_for_new_phone");
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.clearString(
											"dk_modify_phone_verifycode_for_new_phone_last_accesstime");
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.clearString(
											"dk_modify_phone_verifycode_for_new_phone_phone_number");
							ToastUtil.showShort(DKAccountManagerActivity.this,
									"修改绑定手机成功！");
							// Saves the user id with the new number, as the bind flow does with
							// its number.
							UserInfo user = new UserInfo();
							user.setUserId(userId);
							user.setPhoneNumber(newPhone);

							RequestExecutor.getInstance().saveUserInfo(user);
							finish();
							LoginManager.getInstance().openAccountManager(
									DkProCallbackListener.callbackActivity);
						}

						@Override
						public void onFailure(int requestType, int resultCode,
								String obj) {
							switch (resultCode) {
							
							case DkErrorCode.DK_VERIFYCODE_TIMEOUT:
								ToastUtil.showShort(
										DKAccountManagerActivity.this,
										"手机验证码已过期!");
								break;
								
							case DkErrorCode.DK_HAVE_BIND:
								ToastUtil.showShort(DKAccountManagerActivity.this,
										DKAccountManagerActivity.this.getResources().getString(
												ResourceUtil.getStringId(DKAccountManagerActivity.this,
														"dk_phonenum_had_bind")));
								break;

							case DkErrorCode.DK_NET_TIME_OUT:
							case DkErrorCode.DK_NET_DATA_ERROR:
							case DkErrorCode.DK_NET_GENER_ERROR:
								ToastUtil.showShort(
										DKAccountManagerActivity.this,
										"网络异常，请稍候重试！");
								break;
							default:
								ToastUtil.showShort(
										DKAccountManagerActivity.this, "手机绑定失败，请稍候重试!");
								break;
							}
						}

					});
		} else if (id == ResourceUtil
				.getViewId(this,
						"dk_bind_phone_get_verify_code_account_manager_modify_phone_1")) {
			// 修改绑定手机页面，获取新手机验证码
			newPhone = newPhoneEdit.getText().toString().trim();
			// The number needs 11 characters and a leading "1"; a parseLong failure gets its own
			// toast, and both cases mark the new phone field and clear the code field's error.
			newPhone = newPhone.replaceAll(" ", "");
			if (newPhone.length() != 11 || !newPhone.startsWith("1")) {
				ToastUtil.showShort(this, "请输入的正确手机号！");
				focusNewPhoneError();
				return;
			}
			Exception e = null;
			try {
				long phoneNum = Long.parseLong(newPhone);
			} catch (Exception ee) {
				e = ee;
			}
			if (e != null) {
				ToastUtil.showShort(this, "请输入正确的手机号！");
				focusNewPhoneError();
				return;
			}

			// This countdown has no auto-fill step, unlike the bind page's.
			newPhoneVerifyButton.setEnabled(false);
			newPhoneVerifyButton.setBackgroundResource(ResourceUtil
					.getDrawableId(this, "dk_btn_small_01_dis"));
			newPhoneCountdownActive = true;
			newPhoneCountdownTask = new ModifyNewPhoneCountdown(60);
			this.handler.post(newPhoneCountdownTask);
			// The same request as the bind page, but the result is stored under the new-phone
			// keys.
			RequestExecutor.getInstance().requestBindVerifyCode(newPhone,
					new RegisterCallback() {

						@Override
						public void onSuccess(int requestType,
								Object accountInfo) {
							VerifyCodeResult acc = (VerifyCodeResult) accountInfo;
							String lastAccessTime = acc.getAcceptTime();
							String verifyCode = acc.getVerifyCode();
							String phoneNumber = acc.getPhoneNumber();
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_modify_phone_verifycode_for_new_phone",
											verifyCode);
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_modify_phone_verifycode_for_new_phone_last_accesstime",
											lastAccessTime);
							PrefsManager
									.getInstance(
											DKAccountManagerActivity.this)
									.putString(
											"dk_modify_phone_verifycode_for_new_phone_phone_number",
											phoneNumber);
						}

						@Override
						public void onFailure(int requestType, int resultCode,
								String obj) {
							switch (resultCode) {
							case DkErrorCode.DK_NET_TIME_OUT:
							case DkErrorCode.DK_NET_DATA_ERROR:
							case DkErrorCode.DK_NET_GENER_ERROR:
								ToastUtil.showShort(
										DKAccountManagerActivity.this,
										"网络异常，请稍候重试！");
								break;
								
							case DkErrorCode.DK_HAVE_BIND:
								ToastUtil.showShort(
										DKAccountManagerActivity.this,
										"该手机号已绑定其他账号！");
								break;
								
							default:
								ToastUtil.showShort(
										DKAccountManagerActivity.this, "获取验证码失败！");
								break;
							}

							// Stops the new-phone countdown and restores its button after any
							// failure.
							handler.removeCallbacks(newPhoneCountdownTask);
							newPhoneVerifyButton.setBackgroundResource(ResourceUtil
									.getDrawableId(
											DKAccountManagerActivity.this,
											"dk_btn_small_blue_selector"));
							newPhoneVerifyButton.setText(ResourceUtil.getStringId(
									DKAccountManagerActivity.this,
									"dk_btn_string_get_verify_code"));
							newPhoneVerifyButton.setEnabled(true);
						}

					});
		} else if (id == ResourceUtil.getViewId(this, "tv_kf_call_01_account_manager")
				|| id == ResourceUtil.getViewId(this, "tv_kf_call_02_account_manager")
				|| id == ResourceUtil.getViewId(this, "tv_kf_call_03_account_manager")
				|| id == ResourceUtil.getViewId(this, "tv_kf_call_04_account_manager")
				|| id == ResourceUtil.getViewId(this, "tv_kf_call_05_account_manager")) {
			// Dials whatever number the tapped TextView shows, so the text must be a dialable
			// number.
			TextView tv = (TextView) v;
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + tv.getText()));
			startActivity(intent);
		} else if (id == ResourceUtil
				.getViewId(this, "dk_tv_account_history")) {
			// The constructor does all the work: it pushes the history page, shows progress and
			// starts the request; the instance stays reachable only through its callbacks.
			RechargeHistoryPanel panel = new RechargeHistoryPanel();
		}

	}

	@Override
	public void onBackPressed() {
		// With only the account page left, Back closes the activity. With more, the top page is
		// popped and hidden and the new top is shown with its tag as title.
		if (pageStack.size() == 1) {
			finish();
		} else if (pageStack.size() > 1) {
			View popView = pageStack.pop();
			popView.setVisibility(View.GONE);

			View peekView = pageStack.peek();
			titleView.setText((String) peekView.getTag());
			peekView.setVisibility(View.VISIBLE);

			// Hides every entry below the new top, so only one page is visible even if a flow left
			// an older page showing.
			for (int i = 0; i < pageStack.size() - 1; i++) {
				pageStack.get(i).setVisibility(View.GONE);
			}

			// The orientation test comes first, so bottomLayout, which initViews sets only in
			// portrait, is read only in portrait. The bar is shown again only when the new top's
			// tag equals the dk_account_title string and the bar is hidden.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& peekView
							.getTag()
							.toString()
							.equals(getString(ResourceUtil.getStringId(this,
									"dk_account_title")))
					&& bottomLayout.getVisibility() == View.GONE) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
			// Back always refreshes the balance label from AccountManager, so a value saved by the
			// history page shows on the account page.
			kubiBalanceView.setText(""
					+ AccountManager.getInstance().getKubiBalance()
					+ getString(ResourceUtil.getStringId(this, "dk_kubi")));
		} else {
			return;
		}
	}

	/**
	 * Drives the recharge history page: initPanel shows the page with a progress view, loadHistory
	 * sends the request, and HistoryRequestCallback swaps the progress view for the list, an empty
	 * state or an error view with a retry action.
	 */
	private class RechargeHistoryPanel {
		private LinearLayout historyLayout;
		private ListView historyListView;
		private LinearLayout progressLayout;
		private LinearLayout netErrorLayout;
		private LinearLayout noHistoryLayout;
		private LinearLayout dataErrorLayout;
		private RechargeHistoryAdapter historyAdapter;
		private LayoutInflater inflater;

		public RechargeHistoryPanel() {
			initPanel();
		}

		private void initPanel() {
			// Pushed before the account page is hidden, so Back pops straight to the account page;
			// other pages were already hidden because this row sits on the account page.
			pageStack.push(rechargeHistoryLayout);
			accountInfoLayout.setVisibility(View.GONE);
			titleView.setText((String) rechargeHistoryLayout.getTag());
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView historyAccountName = (TextView) findViewById(ResourceUtil
					.getViewId(DKAccountManagerActivity.this,
							"dk_tv_history_account"));
			// The account name shown here comes from AccountManager.getDisplayName, not straight
			// from the user_name extra.
			String str = AccountManager.getInstance().getDisplayName(userName);

			historyAccountName.setText(str);
			historyKubiView = (TextView) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_tv_history_kubi_balance"));
			progressLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_layout_progress"));
			netErrorLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_layout_net_error"));
			noHistoryLayout = (LinearLayout) findViewById(ResourceUtil
					.getViewId(DKAccountManagerActivity.this,
							"dk_layout_recharge_no_history"));
			dataErrorLayout = (LinearLayout) findViewById(ResourceUtil
					.getViewId(DKAccountManagerActivity.this,
							"dk_layout_data_error"));
			historyListView = (ListView) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_list_view_recharge_history"));
			historyLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_layout_recharge_history"));
			// Every state view starts hidden and only progress is shown, so a second visit starts
			// from the same state whatever the last result was.
			dataErrorLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
			noHistoryLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			rechargeHistoryLayout.setVisibility(View.VISIBLE);

			// Without this, the ListView inside the outer ScrollView would lose vertical drags to
			// the ScrollView.
			historyListView.setOnTouchListener(touchListener);

			loadHistory();
		}

		// 加载充值历史数据
		private void loadHistory() {
			// The portrait bottom bar is hidden while loading and shown again by the callback on
			// success or a general network error.
			if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					&& bottomLayout != null) {
				bottomLayout.setVisibility(View.GONE);
			}

			// Client parameters from ClientInfoManager are the request body; the reply comes back
			// through HistoryRequestCallback.
			String params = ClientInfoManager.getInstance().getClientParams();
			RequestEngineHolder.getEngine().startRequest(
					"http://gamesdk.platform.example/gamesdk/askRechargeLog",
					34, params,
					new HistoryRequestCallback());
		}

		// 展示网络异常
		private void showNetError() {

			// The retry listener is set each time this runs; retry shows progress, hides the error
			// view and reloads.
			Button retryButton = (Button) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_btn_history_retry"));
			retryButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressLayout.setVisibility(View.VISIBLE);
					netErrorLayout.setVisibility(View.GONE);
					loadHistory();
				}

			});
			progressLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
		}

		private void showDataError() {

			// Both the image and the text of the data-error view retry the load the same way.
			ImageView iv = (ImageView) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_iv_data_fail_load"));
			TextView tv = (TextView) findViewById(ResourceUtil.getViewId(
					DKAccountManagerActivity.this, "dk_tv_data_fail_load"));

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressLayout.setVisibility(View.VISIBLE);
					dataErrorLayout.setVisibility(View.GONE);
					loadHistory();
				}

			});

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressLayout.setVisibility(View.VISIBLE);
					dataErrorLayout.setVisibility(View.GONE);
					loadHistory();
				}

			});

			progressLayout.setVisibility(View.GONE);
			dataErrorLayout.setVisibility(View.VISIBLE);
		}

		private OnTouchListener touchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the parent ScrollView not to intercept this gesture, and returns false so
				// the ListView still handles the event and scrolls.
				scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		};

		/**
		 * Only onResult and onTaskUpdate act; progress and state callbacks are left empty.
		 */
		private class HistoryRequestCallback implements ReplyListener {

			@Override
			public void onBytesProgress(long received, long total,
					int taskId) {

			}

			@Override
			public void onResult(int taskId, int httpStatus, int errType,
					String err) {
				// A general network error shows the network-error view when NetworkProxyHelper
				// reports no connection, otherwise the data-error view; a login-needed error opens
				// the session dialog; other error types change nothing.
				switch (errType) {
				case DkErrorCode.DK_NET_GENER_ERROR:
					if (!NetworkProxyHelper.isNetworkConnected()) {
						showNetError();
					} else {
						showDataError();
					}
					if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
							&& bottomLayout != null) {
						bottomLayout.setVisibility(View.VISIBLE);
					}
					break;

				case DkErrorCode.DK_NEEDLOGIN:
					showSessionInvalidDialog();
					break;

				default:
					break;
				}

			}

			@Override
			public void onTaskUpdate(int taskId, ServerReply result,
					int requestType) {
				// The reply is cast to RechargeHistoryResult, so this callback expects only the
				// history request's result.
				historyLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				RechargeHistoryResult rhr = (RechargeHistoryResult) result;
				String userId = rhr.getUserId();
				String kubiBalance = rhr.getKubiBalance();

				// 保存酷币余额
				UserInfo ui = new UserInfo();
				// The balance is saved for the current session user id from userService, while the
				// adapter below gets the user id from the reply.
				ui.setRemainKuBi(kubiBalance);
				ui.setUserId(userService.getUid());
				StoreProvider.getStore().saveUser(ui);
				historyKubiView.setText(""
						+ kubiBalance
						+ getString(ResourceUtil.getStringId(
								DKAccountManagerActivity.this, "dk_kubi")));
				// An empty record list shows the no-history view; in portrait its customer-service
				// view is wired to the call listener.
				if (rhr.getRecords().size() == 0) {
					historyListView.setVisibility(View.GONE);
					noHistoryLayout.setVisibility(View.VISIBLE);

					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						TextView tv = (TextView) findViewById(ResourceUtil
								.getViewId(DKAccountManagerActivity.this,
										"dk_customer_service"));
						tv.setOnClickListener(callServiceListener);
					}
				} else {
					historyListView.setVisibility(View.VISIBLE);
					noHistoryLayout.setVisibility(View.GONE);
					// The records list is passed as a raw ArrayList, so getRecords() must return
					// an ArrayList at runtime or the cast fails.
					historyAdapter = new RechargeHistoryAdapter(
							DKAccountManagerActivity.this,
							(ArrayList) rhr.getRecords(),
							userId);
					// The footer count check adds the logo footer only once, so retries and later
					// visits to the page do not stack footers on the same ListView.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
							&& historyListView.getFooterViewsCount() == 0) {
						View bottomView = inflater.inflate(ResourceUtil
								.getLayoutId(DKAccountManagerActivity.this,
										"dk_user_bottom_logo"), null);
						// Top padding 32 dp and bottom 8 dp, converted to pixels for this screen
						// through DensityUtil.
						bottomView
								.setPadding(
										0,
										DensityUtil
												.dpToPx(DKAccountManagerActivity.this,
														32),
										0,
										DensityUtil
												.dpToPx(DKAccountManagerActivity.this,
														8));
						historyListView.addFooterView(bottomView);
						TextView tv = (TextView) bottomView
								.findViewById(ResourceUtil.getViewId(
										DKAccountManagerActivity.this,
										"dk_customer_service"));
						tv.setOnClickListener(callServiceListener);
					}
					historyListView.setAdapter(historyAdapter);
				}

				// Restores the portrait bottom bar hidden by loadHistory.
				if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						&& bottomLayout != null) {
					bottomLayout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onStateChanged(
					ReplyListener.RequestState state, int taskId) {

			}

		}

	}

	private boolean isValidPassword(String password) {
		if (password == null) {
			return false;
		} else {
			// matches() requires the whole string to fit, so a 17-character password fails even
			// though its first 16 would match.
			Pattern p = Pattern.compile("\\w{6,16}");
			Matcher m = p.matcher(password);
			return m.matches();
		}
	}

	private void showLoading(final Activity activity, final String loadingText) {
		// new Handler() binds to the calling thread's looper, so the dialog is created after the
		// current callback returns; any exception while building or showing it is swallowed.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					loadingDialog = new LoadingDialog(activity);
					loadingDialog
							.setOnCancelListener(new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling the dialog cancels work through
									// RequestExecutor.cancel, not a specific request.
									RequestExecutor.getInstance().cancel();
								}
							});
					loadingDialog.showMessage(loadingText);
				} catch (Exception e) {
				}
			}
		});

	}

	private void dismissLoading() {
		// Posted like showLoading, so when both are queued on the same looper the dismiss runs
		// after the dialog was created.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The focus helpers put focus and the error background on one field and reset the other fields
	 * of the same page to normal, so only the field that failed is marked.
	 */
	private void focusPrePwdError() {
		prePwdEdit.requestFocus();
		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));
		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		checkPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	private void focusNewPwdError() {
		newPwdEdit.requestFocus();
		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));
		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		checkPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	private void focusCheckPwdError() {
		checkPwdEdit.requestFocus();
		checkPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));
		prePwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
		newPwdEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	/**
	 * Marks the new phone field and clears the code field's error on the new-phone page.
	 */
	private void focusNewPhoneError() {
		newPhoneEdit.requestFocus();
		newPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_editview_wrong"));
		newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(
				this, "dk_edittext_selector"));
	}

	private void focusNewVerifyError() {
		newVerifyCodeEdit.requestFocus();
		newVerifyCodeEdit.setBackgroundResource(ResourceUtil.getDrawableId(
				this, "dk_editview_wrong"));
		newPhoneEdit.setBackgroundResource(ResourceUtil.getDrawableId(this,
				"dk_edittext_selector"));
	}

	/**
	 * Countdown for the bind page that also tries to auto-fill the code through the
	 * BindPhoneController.
	 */
	class BindPhoneCountdown implements Runnable {
		/**
		 * Seconds still to show, counted down once per tick; requestSent turns true once
		 * fillVerifyCode reports success, which stops further auto-fill attempts.
		 */
		private int secondsLeft = 60;
		private boolean requestSent = false;

		public BindPhoneCountdown(int seconds) {
			secondsLeft = seconds;
			requestSent = false;
		}

		@Override
		public void run() {
			// While active, each tick shows the label with secondsLeft, decrements and reposts
			// itself a second later; starting at 60 the label runs from 60 down to 1, and the tick
			// that sees 0 restores the button without reposting.
			if (bindCountdownActive) {
				if (secondsLeft > 0) {
					verifyCodeButton.setText(getResources().getString(
							ResourceUtil.getStringId(
									DKAccountManagerActivity.this,
									"dk_get_verify_code_again"))
							+ "(" + secondsLeft + ")");
					secondsLeft--;
					handler.postDelayed(this, 1000);

					// The check runs after the decrement, so auto-fill is tried at 55, 50 and
					// every fifth second down to 0, until fillVerifyCode returns true.
					if ((secondsLeft % 5 == 0) && !requestSent) {
						if (accountHelper != null && accountTask != null) {
							accountHelper.query();
							requestSent = accountTask.fillVerifyCode(
									verifyCodeEdit, commitBindButton);
						}
					}
				} else {
					verifyCodeButton
							.setBackgroundResource(ResourceUtil.getDrawableId(
									DKAccountManagerActivity.this,
									"dk_btn_small_blue_selector"));
					verifyCodeButton.setText(ResourceUtil.getStringId(
							DKAccountManagerActivity.this,
							"dk_btn_string_get_verify_code"));
					verifyCodeButton.setEnabled(true);
				}
			} else {
				// When the flag is false, a queued tick restores the button and does not
				// reschedule, ending the countdown.
				verifyCodeButton.setBackgroundResource(ResourceUtil
						.getDrawableId(DKAccountManagerActivity.this,
								"dk_btn_small_blue_selector"));
				verifyCodeButton.setText(ResourceUtil.getStringId(
						DKAccountManagerActivity.this,
						"dk_btn_string_get_verify_code"));
				verifyCodeButton.setEnabled(true);
			}

		}

	}

	/**
	 * Same countdown as the bind page but for the old-phone get-code button and its flag, without
	 * auto-fill.
	 */
	class ModifyPrePhoneCountdown implements Runnable {
		private int secondsLeft = 60;

		public ModifyPrePhoneCountdown(int seconds) {
			secondsLeft = seconds;
		}

		@Override
		public void run() {
			if (prePhoneCountdownActive) {
				if (secondsLeft > 0) {
					modifyPrePhoneVerifyButton.setText(getResources().getString(
							ResourceUtil.getStringId(
									DKAccountManagerActivity.this,
									"dk_get_verify_code_again"))
							+ "(" + secondsLeft + ")");
					secondsLeft--;
					handler.postDelayed(this, 1000);
				} else {
					modifyPrePhoneVerifyButton
							.setBackgroundResource(ResourceUtil.getDrawableId(
									DKAccountManagerActivity.this,
									"dk_btn_small_blue_selector"));
					modifyPrePhoneVerifyButton.setText(ResourceUtil
							.getStringId(DKAccountManagerActivity.this,
									"dk_btn_string_get_verify_code"));
					modifyPrePhoneVerifyButton.setEnabled(true);
				}
			} else {
				modifyPrePhoneVerifyButton.setBackgroundResource(ResourceUtil
						.getDrawableId(DKAccountManagerActivity.this,
								"dk_btn_small_blue_selector"));
				modifyPrePhoneVerifyButton.setText(ResourceUtil.getStringId(
						DKAccountManagerActivity.this,
						"dk_btn_string_get_verify_code"));
				modifyPrePhoneVerifyButton.setEnabled(true);
			}

		}

	}

	/**
	 * Same countdown for the new-phone get-code button and its flag.
	 */
	class ModifyNewPhoneCountdown implements Runnable {
		private int secondsLeft = 60;

		public ModifyNewPhoneCountdown(int seconds) {
			secondsLeft = seconds;
		}

		@Override
		public void run() {
			if (newPhoneCountdownActive) {
				if (secondsLeft > 0) {
					newPhoneVerifyButton.setText(getResources().getString(
							ResourceUtil.getStringId(
									DKAccountManagerActivity.this,
									"dk_get_verify_code_again"))
							+ "(" + secondsLeft + ")");
					secondsLeft--;
					handler.postDelayed(this, 1000);
				} else {
					newPhoneVerifyButton
							.setBackgroundResource(ResourceUtil.getDrawableId(
									DKAccountManagerActivity.this,
									"dk_btn_small_blue_selector"));
					newPhoneVerifyButton.setText(ResourceUtil.getStringId(
							DKAccountManagerActivity.this,
							"dk_btn_string_get_verify_code"));
					newPhoneVerifyButton.setEnabled(true);
				}
			} else {
				newPhoneVerifyButton.setBackgroundResource(ResourceUtil
						.getDrawableId(DKAccountManagerActivity.this,
								"dk_btn_small_blue_selector"));
				newPhoneVerifyButton.setText(ResourceUtil.getStringId(
						DKAccountManagerActivity.this,
						"dk_btn_string_get_verify_code"));
				newPhoneVerifyButton.setEnabled(true);
			}

		}

	}

	/**
	 * Each field holds the latest countdown of its page so a failure callback can remove it from
	 * the handler; a new request replaces the field.
	 */
	private Runnable bindCountdownTask;
	private Runnable prePhoneCountdownTask;
	private Runnable newPhoneCountdownTask;

	/**
	 * Used when a request reports that login is needed; the dialog cannot be cancelled, so its
	 * button is the only way out, and that button restarts the app.
	 */
	private void showSessionInvalidDialog() {
		final Dialog dialog = createTipDialog(null,
				getResources().getString(ResourceUtil.getStringId(this, "dk_pay_session_invalid")));
		dialog.setCancelable(false);
		Button okBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(
				this, "dk_btn_dialog_back"));
		okBtn.setText("确定");
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				restartApp();
			}
		});
		dialog.show();
	}

	// 创建弹窗
	protected Dialog createTipDialog(String title, String info) {
		// The content layout is chosen by getOrientation() from DKBaseActivity, and both layouts
		// must hold the title, info and back-button ids used below.
		Dialog dialog = new Dialog(this,
				ResourceUtil.getStyleId(this, "payment_dialog_style"));
		if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT) {
			dialog.setContentView(ResourceUtil.getLayoutId(this,
					"dk_payment_layout_dialog"));
		} else if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE) {
			dialog.setContentView(ResourceUtil.getLayoutId(this,
					"dk_payment_layout_dialog_landscape"));
		}

		TextView tiTextView = (TextView) dialog.findViewById(ResourceUtil
				.getViewId(this, "dk_tv_dialog_tip_title"));
		TextView infoTextView = (TextView) dialog.findViewById(ResourceUtil
				.getViewId(this, "dk_tv_dialog_tip_info"));
		tiTextView.setText(title);
		infoTextView.setText(info);
		// In portrait the info text is set to 80% of the display width, for example 864 px on a
		// 1080 px wide display.
		if (getOrientation() == DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT)
			infoTextView.setWidth((int) (getWindowManager().getDefaultDisplay()
					.getWidth() * 0.8));

		return dialog;
	}

	// 重启应用并注销当前账号
	private void restartApp() {
		// Uses the launch intent of the package from DkPlatform's application context, so that
		// context must have been set, as onResume does.
		Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(
				DkPlatform.getInstance().getApplicationContext()
						.getPackageName());
		// FLAG_ACTIVITY_CLEAR_TOP brings back the launch activity and finishes activities above it
		// if it is already in the task.
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);

		// The activity finishes and then logs out, the same order as switching accounts.
		this.finish();
		DkPlatform.getInstance().dkLogout(this);
	}

	  /**
	   * Hides the content behind the progress view and asks the server for the balance; success
	   * saves it and refreshes the label, a login-needed error opens the session dialog, and any
	   * other error shows the cached balance.
	   */
	  private void loadKubiBalance() {  
		  userShadowView.setVisibility(View.GONE);
		  scrollView.setVisibility(View.GONE);
		  progressView.setVisibility(View.VISIBLE);
		  // Unlike the history request, this one sends getSecureParams.
		  String params = ClientInfoManager.getInstance().getSecureParams();
		  RequestEngineHolder.getEngine().startRequest("https://gamesdk.platform.example/gamesdk/checkKubiRemain", 103, params,
			new ReplyListener() {

				  @Override
				  public void onStateChanged(RequestState state,
						  int taskId) {

				  }

				  @Override
				  public void onTaskUpdate(int taskId,
						  ServerReply result, int requestType) {
					  // Saves the reply's balance for the session user through StoreProvider, then
					  // the label reads the balance from AccountManager.
					  String kubiBalance = ((KubiBalanceResult) result).getBalance();
					  UserInfo user = new UserInfo();
					  user.setRemainKuBi(kubiBalance);
					  user.setUserId(userService.getUid());
					  StoreProvider.getStore().saveUser(user);
					  kubiBalanceView.setText(""
							  + AccountManager.getInstance().getKubiBalance()
							  + getString(ResourceUtil.getStringId(
									  DKAccountManagerActivity.this, "dk_kubi")));
					  showContent();
				  }

				  @Override
				  public void onResult(int taskId, int httpStatus,
						  int errType, String err) {
					  // On a login-needed error showContent is not called, so the content stays
					  // hidden behind the session dialog.
					  if(errType == DkErrorCode.DK_NEEDLOGIN){
						  showSessionInvalidDialog();
					  }else{
						  // Any other error falls back to the balance AccountManager already holds
						  // and shows the content.
						  kubiBalanceView.setText(""
								  + AccountManager.getInstance().getKubiBalance()
								  + getString(ResourceUtil.getStringId(
										  DKAccountManagerActivity.this, "dk_kubi")));
						  showContent();
					  }
				  }


				  @Override
				  public void onBytesProgress(long received, long total,
						  int taskId) {

				  }

			  });
	  }

	  /**
	   * Undoes the hiding done by loadKubiBalance: content shown, progress hidden.
	   */
	  private void showContent() {
		  int orientation =  this.getResources().getConfiguration().orientation  ;
		  userShadowView.setVisibility(View.VISIBLE);
		  scrollView.setVisibility(View.VISIBLE);
		  progressView.setVisibility(View.GONE);
	  }
	  
	  @Override
	  protected void onNewIntent(Intent intent) {
	  	super.onNewIntent(intent);
	  	// setIntent first, because initViews reads getIntent; the extras of the new Intent replace
	  	// the stored account fields and the page stack starts again at the account page.
	  	setIntent(intent);
	  	initViews();
	  }

	  @Override
	  protected void onDestroy() {
	  	super.onDestroy();
	  	// A dialog still showing is dismissed so it does not outlive the activity.
	  	if (loadingDialog != null && loadingDialog.isShowing()) {
	  		loadingDialog.dismiss();
	  		loadingDialog = null;
	  	}
	  }
	  
}
