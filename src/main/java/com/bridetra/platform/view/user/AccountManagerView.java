/*
 * Runs the account management screen: setData binds the helper app's user service, inflates a
 * portrait or landscape layout, and initViews looks up and wires every panel, button and input by
 * resource name. Account details come from an HTTP request in refreshAccountInfo, whose callback
 * fills level, points, notice and prize state, while the kubi balance arrives separately through
 * UserManager.queryBalance. Panels are navigated through viewStack, a stack of String-tagged
 * layouts that onClick pushes and goBack pops. The bound IDKUserService is shared by
 * sendPrizeRequest and the sub views opened from onClick, and onDestroy unbinds it and shows the
 * float window again unless restarting is set. onResume writes to views that only initViews
 * assigns, so setData must run first.
 */
package com.bridetra.platform.view.user;

import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.util.ClickThrottle;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bdgame.sdk.core.Callback2;
import com.baidu.bdgame.sdk.core.UserManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.game.helper.ex.uservice.IDKUserService;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.loader.ActivityLoader;
import com.bridetra.platform.model.ResponseData;
import com.bridetra.platform.model.UserInfo;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkChecker;
import com.bridetra.platform.request.RequestFactory;
import com.bridetra.platform.statistics.Statistics;
import com.bridetra.platform.ui.helper.DialogManager;
import com.bridetra.platform.ui.manager.OverlayManager;
import com.bridetra.platform.util.ApkInstallChecker;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkLog;
import com.bridetra.platform.util.DebugConfig;
import com.bridetra.platform.util.LoginUtil;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.BaseView;

import java.util.Stack;

public class AccountManagerView extends BaseView {
	/**
	 * Created by bindUserService and set back to null by onDestroy after unbinding, so a non-null
	 * value means a bind is still held.
	 */
	public UserServiceConnection serviceConnection;
	private String uid;
	private String displayName;
	private String subtitle;
	private String level;
	TextView titleText;
	public ScrollView mainScroll;
	private LinearLayout headLayout, errorLayout;
	private ImageView closeButton;
    private LinearLayout bindPhoneLayout, modifyBindPhoneLayout,
	modifyPwdLayout;
	LinearLayout personalCenterLayout;
	public LinearLayout bottomLayout;
	public LinearLayout versionLayout;
	private LinearLayout checkPhoneLayout, identifyLayout;
	private TableRow modifyPassRow, bindAccountRow, changeAccountRow, notifyRow;
	LinearLayout recordLayout,toolsLayout,introduceLayout,numberBoxLayout;
	RelativeLayout upgradeLayout;
	/**
	 * Holds the panels the user has drilled into; showPersonalCenter pushes the base entry, the
	 * identify branch of onClick pushes another, and goBack uses the depth to decide what to hide
	 * or whether to finish.
	 */
	Stack<View> viewStack;
	private TextView accountLabel, pointManager, customerServiceText,
			bindAccountText, bindNotice;
	public TextView versionText;
	private TextView accountTitle;
	private CircleImage avatar;
	private TextView levelTitle, levelManager;
	private LinearLayout toastLayout;
	private TextView toastText;
	private String notifyFlag;
	private String notifyText;
	private String notifyUrl;
	private String customerPhone = "";
	private ImageView prizeIcon;
	private TextView prizeText;
	private Animation rotateAnim;
	/**
	 * Starts at "2" until an account response replaces it; with "2" a prize click shows the
	 * already-prized message instead of sending a draw.
	 */
	private String prizeState = "2";
	private String sessionToken;
	private int userType;
	/**
	 * Starts empty and is handed to buildAccountInfoParam through getToken for every known user
	 * type.
	 */
	private String token = "";
	private String pendingInfo = "";
	private String pendingKey = "";
	private String pendingName = "";
	private String pendingValue = "";
	private String pendingTitle = "";
	private String pendingNote = "";
	private String pendingCode = "";
	private String pendingExtra = "";
	private String prizeId;
	private int prizeType;
	private String prizeCount;
	private String prizeParam;
	/**
	 * Set to true by the last step of a valid password submission and set back to false by each
	 * failed check and by the identify network-error case, so a second valid tap only shows the
	 * reminder toast.
	 */
	private boolean submitting;
	public ScrollView userInfoScroll;
	private TextView kubiBalance;
	private EditText prePwdInput, newPwdInput, checkPwdInput;
	/**
	 * Holds the last balance reported by queryBalance; it is only used to format the balance text.
	 */
	private double kubiAmount;
	private Button commitPwdButton;
	private String prePwdText, newPwdText, checkPwdText;
	/**
	 * Read only while prizeState is "1"; refreshAccountInfo copies the response's prize status
	 * into it in that case, and otherwise it keeps its previous value.
	 */
	private String prizeEnabled = "2";
	private Button bindGetCodeButton, bindGetCodeButtonTop, commitButton,
			nextStepButton, modifyNextStepButton, modifyGetCodeButton,
			identifyConfirmButton, oldPhoneButton;
	private EditText phoneInput, verifyInput, modifyPrePwdInput,
			preVerifyCodeInput, modifyPhoneInput, newVerifyCodeInput,
			identifyName, identifyNumber;
	private TextView prePhoneText;
	private TextView bindTip, identifyNotify;
	/**
	 * Read by CountdownTask on every tick; while true the countdown keeps running, and when false
	 * the next tick restores the button at once.
	 */
	private boolean countdownRunning = true;
	/**
	 * Created with the constructing thread's Looper, so CountdownTask posts and reposts itself
	 * onto that thread and may touch the buttons from there.
	 */
	private Handler handler = new Handler();
	private Runnable countdownTask;
	private LinearLayout old91VerifyLayout, oldBridetraVerifyLayout;
	private ActivityLoader loadingDialog;
	/**
	 * Set by account switching and by the relogin paths of the prize and point mall clicks;
	 * onDestroy checks it to keep the float window hidden.
	 */
	public boolean restarting = false;
	public View.OnClickListener dialListener;
	private boolean visibleFlag = true;
	/**
	 * Static, so the values from the latest account response are shared by every instance and are
	 * what the install dialog and ApkInstallChecker receive.
	 */
	public static String installUrl = "";
	public static String installSign = "";
	private boolean enabledFlag = true;
	/**
	 * Filled by loadIdentification from per-uid preferences each time the identify panel opens;
	 * identifiedNumber is then overwritten by its masked form.
	 */
	private boolean identified;
	private String identifiedName;
	private String identifiedNumber;
	private View userShadow;
	private View progressView;

	/**
	 * Only forwards to BaseView; no views exist until setData inflates the layout.
	 */
	public AccountManagerView(Context ctx) {
		super(ctx);
	}

	@Override
	public void onResume() {
        // The bind row is refreshed on every resume so that a phone bound or changed through the
        // bindPhone or modifyBindPhone flows started from onClick shows on return.
        super.onResume();	
		DebugConfig.showConfigDialog(context);
		// The float window is hidden while this view is showing and shown again in onDestroy
		// unless a restart is pending.
		OverlayManager.getInstance().setShowing(false);
		// When a phone is bound, the tip is cleared and the row reads the modify-phone text,
		// parsed with Html.fromHtml because that resource may carry markup; otherwise the tip and
		// the bind-phone text are shown.
		if (UserManager.getInstance().isPhoneBound(DkPlatformManager.getInstance().getCurrentActivity())) {
			bindTip.setText(null);
			String bindPhone = context.getString(ResourceUtil.getStringId(context, "dk_btn_string_modify_phone"));
			bindAccountText.setText(Html.fromHtml(bindPhone));
		} else {
			bindTip.setText(ResourceUtil.getStringId(context, "dk_tv_string_account_no_bind"));
			bindAccountText.setText(ResourceUtil.getStringId(context,"dk_btn_string_bind_phone"));
		}
	}

	@Override
	public void setData(Object obj) {
		// obj is not read; the service bind starts before the layout is built so the connection
		// can complete while the views are wired.
		bindUserService();
		loadingDialog = new ActivityLoader(context);
		// The two layouts are interchangeable only because initViews finds every child by resource
		// name, so both must define the same ids.
		if (!DkPlatformManager.getInstance().isLandscape()) {
			contentView = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context,
					"dk_account_manager"), null);
		} else {
			contentView = (ViewGroup) View.inflate(context, ResourceUtil.getLayoutId(context,
					"dk_account_manager_landscape"), null);
		}
		initViews();
	}
	
	/**
	 * Receives bind callbacks for the helper service and keeps userService in step with the
	 * connection state.
	 */
	public class UserServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the AIDL proxy; until this runs, userService
			// is null and prize or point mall requests return without effect.
			userService = IDKUserService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect so sendPrizeRequest returns early and ensureUserService
			// rebinds.
			userService = null;
		}		
	}

	/**
	 * Binds to the helper package's user service with BIND_AUTO_CREATE so the service starts if it
	 * is not running; the connection is kept so onDestroy can unbind it.
	 */
	private void bindUserService() {
		Intent intent = new Intent();
		// Setting both the package and the action makes the intent explicit, which Android
		// requires for bindService from API 21 on; without the package the call throws
		// IllegalArgumentException.
		intent.setPackage("com.bridetra.game.helper");
		intent.setAction("com.bridetra.game.helper.ex.uservice.IDKUserService");
		serviceConnection = new UserServiceConnection();
		context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Leaves uid, userType and the customer phone unset when nobody is logged in, so later
	 * requests go out with the default userType of 0.
	 */
	private void loadUser() {
		BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getCurrentActivity());
		// With no user the early return leaves uid null, so the identification preference keys
		// built from it end in the text "null".
		if (user == null) {
			return;
		}
		uid = user.getUid();
		// userType is cached here once; later clicks and the countdown read this cached value
		// rather than asking UserManager again.
		userType = getUserType();
		loadServicePhone();
	}

	/**
	 * Maps the login user to the codes used across this view: 3 for Baidu, 0 for a guest Baidu
	 * user in guest mode, 2 for 91, 1 for Bridetra, -1 when no user or type is known, and 0 for any
	 * other type.
	 */
	public int getUserType() {
		BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getCurrentActivity());

		if (user == null) {
			return -1;
		}
		BDPlatformUser.UserType uType = user.getUserType();
		if (uType == null) {
			return -1;
		}
		int type = 0;
		if (uType == BDPlatformUser.UserType.Baidu) {
			type = 3;
			// A Baidu user drops to 0 only when guest mode is on and the user itself is a guest.
			if (UserManager.getInstance().isGuestMode(DkPlatformManager.getInstance().getCurrentActivity())) {
				if (user.isGuest()) {
					type = 0;
				}
			}
		} else if (uType == BDPlatformUser.UserType._91) {
			type = 2;
		} else if (uType == BDPlatformUser.UserType.Bridetra) {
			type = 1;
		}
		return type;
	}

	/**
	 * A stored service number takes priority; an empty stored value falls back to the bundled
	 * string resource.
	 */
	private void loadServicePhone() {
		setCustomerPhone(DkPreferences.getInstance(context).getString(
				"servicephonenum"));
		if ("".equals(getCustomerPhone())) {
			setCustomerPhone(context
					.getString(ResourceUtil.getStringId(context,
							"dk_customer_service_number")));
		}
	}

	/**
	 * Order matters: loadUser must set userType before refreshAccountInfo builds its parameters
	 * and before the account title is chosen.
	 */
	private void initViews() {
		loadUser();
		// The title, close and back controls are looked up inside the header layout, not the whole
		// content view.
		headLayout = (LinearLayout) findChild(ResourceUtil
				.getId(context, "dk_head"));
		titleText = (TextView) headLayout.findViewById(ResourceUtil
				.getId(context, "dk_tv_title"));
		titleText.setText(getLocalString("dk_account_manager_title_text"));
		closeButton = (ImageView) headLayout.findViewById(ResourceUtil
				.getId(context, "dk_payment_iv_close"));
		closeButton.setOnClickListener(this);
		userShadow = findChild(ResourceUtil.getId(context, "dk_account_user_shodow"));
		progressView = findChild(ResourceUtil.getId(context, "dk_layout_progress_account"));
		mainScroll = (ScrollView) findChild(ResourceUtil.getId(context,
				"dk_scrollview"));
		errorLayout = (LinearLayout) findChild(ResourceUtil.getId(context, "dk_layout_net_error_account"));
		Button retryBtn = (Button) findChild(ResourceUtil.getId(context, "dk_btn_history_retry_account"));
		// The retry button reruns the whole account request, which again hides the content and
		// shows the progress view until it answers.
		retryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshAccountInfo();
			}
		});
		// The response callback writes levelTitle, pointManager, toastLayout and other views that
		// are only assigned further down this method, so it relies on the callback arriving after
		// initViews has returned.
		refreshAccountInfo();
		kubiBalance = (TextView) findChild(ResourceUtil.getId(context, "dk_account_kubi_balance"));
		// The balance callback can arrive at any time after this line; kubiBalance is assigned
		// just above so the callback can write to it.
		UserManager.getInstance().queryBalance(DkPlatformManager.getInstance().getCurrentActivity(), new Callback2<Double>() {

			@Override
			public void onResult(int resultCode, String desc, Double result) {
				// Any non-zero result code leaves the balance text as the layout defines it; there
				// is no retry.
				if (resultCode == 0) {
					// Unboxing throws NullPointerException if a zero result code ever arrives with
					// a null amount.
					kubiAmount = result;
					// Drops the ".0" when the balance is whole, so 12.0 shows as "12" while 12.5
					// stays "12.5".
					String am = kubiAmount - (int) kubiAmount == 0 ? (int) kubiAmount+"" : kubiAmount+"";
					kubiBalance.setText(am + " "+getLocalString("dk_dou"));
				}
				
			}
		});
		// kubiClickListener is a field initialised during construction, so it is already non-null
		// here.
		kubiBalance.setOnClickListener(kubiClickListener);
		final ImageView backIcon = (ImageView) headLayout.findViewById(ResourceUtil.getId(context, "dk_iv_payment_back"));
		final View backLayout = headLayout.findViewById(ResourceUtil.getId(context, "dk_layout_payment_back"));
		accountTitle = (TextView) findChild(ResourceUtil.getId(context, "dk_tv_account_title"));
		// Types 0 and -1 match none of these branches, leaving the account title with the layout's
		// own text.
		if (userType == 1){
			accountTitle.setText("多酷"+getLocalString("dk_account_with_colon"));
		} else if (userType == 2) {
			accountTitle.setText("91"+getLocalString("dk_account_with_colon"));
		} else if (userType == 3) {
			accountTitle.setText("百度"+getLocalString("dk_account_with_colon"));
		}
		closeButton.setVisibility(View.VISIBLE);
		// This id is the same one modifyGetCodeButton is first read from further down, so both
		// fields start out as one button and it receives the same listener twice.
		bindGetCodeButtonTop = (Button) findChild(getViewId("dk_bind_phone_get_verify_code_account_manager_modify_phone"));
		oldPhoneButton = (Button) findChild(getViewId("dk_bind_phone_91_get_verify_code_account_manager_modify_phone"));
		bindGetCodeButtonTop.setOnClickListener(this);
		// The back icon and the wider back area behind it both run BaseView's onBack first and
		// then this class's stack-based goBack.
		backIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
				goBack();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
				goBack();
			}
		});
		// Created before showPersonalCenter runs at the end of this method, which pushes the first
		// entry.
		viewStack = new Stack<View>();
		// The number is read at click time through getCustomerPhone, so a later setCustomerPhone
		// takes effect; ACTION_DIAL only opens the dialer and needs no call permission.
		dialListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:" + getCustomerPhone());
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				context.startActivity(it);
			}
		};
		versionLayout = (LinearLayout) findChild(ResourceUtil.getId(
				context, "dk_customer_version"));
		versionLayout.setVisibility(View.VISIBLE);
		// Portrait and landscape layouts both carry the bottom bar under the same ids, so both
		// branches wire the version text and the dial link the same way.
		if (!DkPlatformManager.getInstance().isLandscape()) {
			bottomLayout = (LinearLayout) findChild(ResourceUtil.getId(context,
					"dk_custom_bottom"));
			versionText = (TextView) bottomLayout
					.findViewById(ResourceUtil.getId(context,
							"dk_customer_version_tv"));
			versionText.setText(UserManager.getInstance().getVersion());
			customerServiceText = (TextView) bottomLayout
					.findViewById(ResourceUtil.getId(context,
							"dk_customer_service"));
			customerServiceText.setText(getCustomerPhone());
			customerServiceText.setOnClickListener(dialListener);
		} else {
			bottomLayout = (LinearLayout) findChild(ResourceUtil.getId(context,
					"dk_custom_bottom"));
			versionText = (TextView) bottomLayout
					.findViewById(ResourceUtil.getId(context, "dk_customer_version_tv"));
			versionText.setText(UserManager.getInstance().getVersion());
			customerServiceText = (TextView) bottomLayout
					.findViewById(ResourceUtil.getId(context, "dk_customer_service"));
			customerServiceText.setText(getCustomerPhone());
			customerServiceText.setOnClickListener(dialListener);
		}
		kubiBalance = (TextView) findChild(ResourceUtil.getId(context, "dk_account_kubi_balance"));
		bindAccountText = (TextView) findChild(ResourceUtil.getId(context, "dk_tv_bind_account"));
		// These rows and buttons all route to this class's onClick, which tells them apart by view
		// id.
		LinearLayout prizeLayout = (LinearLayout) findChild(ResourceUtil.getId(context, "bd_ll_prize"));
		prizeLayout.setOnClickListener(this);
		
		TableRow pointMall = (TableRow) findChild(ResourceUtil.getId(context, "dk_tr_pointmall"));
		pointMall.setOnClickListener(this);
		
		TableRow userRecharge = (TableRow) findChild(ResourceUtil.getId(context, "dk_user_recharge"));
		userRecharge.setOnClickListener(this);
		
		TableRow kubiRecord = (TableRow) findChild(ResourceUtil.getId(context, "dk_tr_point"));
		kubiRecord.setOnClickListener(this);
		
		TableRow numberbox = (TableRow) findChild(ResourceUtil.getId(context, "dk_user_numberbox"));
		numberbox.setOnClickListener(this);
		
		TableRow myTools = (TableRow) findChild(ResourceUtil.getId(context, "dk_tr_mytools"));
		myTools.setOnClickListener(this);
		
		Button completeUserInfo = (Button) findChild(ResourceUtil.getId(context, "dk_completeuserinfo"));
		completeUserInfo.setOnClickListener(this);
		
		Button vipIntroduce = (Button) findChild(ResourceUtil.getId(context, "dk_vip_introduce"));
		vipIntroduce.setOnClickListener(this);
		
		avatar = (CircleImage) findChild(ResourceUtil.getId(
				context, "dk_account_pic"));
		levelTitle = (TextView) findChild(ResourceUtil.getId(context, "dk_tv_level_title"));
		levelManager = (TextView) findChild(ResourceUtil.getId(context, "dk_level_level_manager"));
		toastLayout = (LinearLayout) findChild(ResourceUtil.getId(context, "dk_account_toast"));
		toastText = (TextView) findChild(ResourceUtil.getId(context, "dk_account_toast_text"));
		toastText.requestFocus();
		// Clicking the notice text asks the host activity to open the extended view, passing this
		// view's type and data; the URL it needs is the one refreshAccountInfo saved to
		// preferences.
		toastText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DkPlatformManager.getInstance()
						.getCurrentActivity()
						.sendEvent(getViewType(), EventType.ET_GOExtendview,
								null, getData());
			}
		});

		pointManager = (TextView) findChild(ResourceUtil.getId(context,
				"dk_point_point_manager"));

		prizeText = (TextView) findChild(ResourceUtil.getId(context, "bd_tv_prize"));
		prizeIcon = (ImageView) findChild(ResourceUtil.getId(context, "bd_iv_prize"));
		rotateAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context,
				"dk_iamgeview_rotate"));
		// 采用 LinearInterpolator 匀速旋转
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnim.setInterpolator(lin);

		// The modify password and bind rows hand off to UserManager flows, and the change account
		// row closes this view, as onClick shows.
		modifyPassRow = (TableRow) findChild(getViewId("dk_tr_modify_pass"));
		modifyPassRow.setOnClickListener(this);

		bindAccountRow = (TableRow) findChild(getViewId("dk_tr_bind_account"));
		bindAccountRow.setOnClickListener(this);

		changeAccountRow = (TableRow) findChild(getViewId("dk_tr_change_account"));
		changeAccountRow.setOnClickListener(this);
		old91VerifyLayout = (LinearLayout) findChild(getViewId("dk_get_old_91_verify"));
		oldBridetraVerifyLayout = (LinearLayout) findChild(getViewId("dk_get_old_bridetra_verify"));
		notifyRow = (TableRow) findChild(getViewId("dk_user_notify"));
		notifyRow.setOnClickListener(this);
		personalCenterLayout = (LinearLayout) findChild(getViewId("dk_account_info_account_manager"));
		bindPhoneLayout = (LinearLayout) findChild(getViewId("dk_bind_phone_account_manager"));
		checkPhoneLayout = (LinearLayout) findChild(getViewId("dk_check_pre_phone"));
		modifyPwdLayout = (LinearLayout) findChild(getViewId("dk_modify_pwd_account_manager"));
		modifyBindPhoneLayout = (LinearLayout) findChild(getViewId("dk_modify_bind_phone_account_manager"));
		// Panel tags double as the titles shown by showPersonalCenter and goBack, so each stacked
		// panel needs a String tag.
		personalCenterLayout.setTag(new String("个人中心"));
		bindPhoneLayout.setTag(new String("绑定手机"));
		checkPhoneLayout.setTag(new String("核实绑定手机"));
		modifyBindPhoneLayout.setTag(new String("修改绑定手机"));
		modifyPwdLayout.setTag(new String("修改密码"));
		identifyLayout = (LinearLayout) findChild(getViewId("dk_user_identify"));
		identifyLayout.setTag(new String("实名认证"));
		identifyNotify = (TextView) findChild(getViewId("dk_identify_notify"));
		identifyName = (EditText) findChild(getViewId("dk_identify_name"));
		identifyName.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		// Restores the normal selector background whenever the field gains focus.
		identifyName.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					identifyName.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				}
				
			}
		});
		identifyNumber = (EditText) findChild(getViewId("dk_identify_number"));
		identifyNumber.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		identifyNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					identifyName.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				}
				
			}
		});
		identifyConfirmButton = (Button) findChild(getViewId("dk_identify_confirm"));
		identifyConfirmButton.setOnClickListener(this);
		bindNotice = (TextView) findChild(getViewId("dk_bind_phone_notice"));
		recordLayout = (LinearLayout) findChild(getViewId("dk_layout_recharge_history_all"));
		// The record layout's tag is a localized string so goBack can show it as the title when
		// this panel is on top.
		recordLayout.setTag(new String(getLocalString("dk_tv_string_tools")));
		introduceLayout = (LinearLayout)findChild(getViewId("bd_ll_introduceview"));
		
		toolsLayout = (LinearLayout)findChild(getViewId("dk_ll_toolsdetail"));
		// numberBoxLayout is found inside recordLayout, so hiding recordLayout also hides it,
		// whatever its own visibility.
		numberBoxLayout = (LinearLayout)recordLayout.findViewById(getViewId("dk_ll_numberbox"));
		upgradeLayout = (RelativeLayout)findChild(getViewId("bd_ll_upgradeview"));
		upgradeLayout.setTag("账号升级");
		userInfoScroll = (ScrollView)findChild(getViewId("rl_userinfo_land"));
		accountLabel = (TextView)findChild(getViewId("dk_account_account_manager"));
		avatar = (CircleImage)findChild(getViewId("dk_account_pic"));
		levelTitle = (TextView)findChild(getViewId("dk_tv_level_title"));
		pointManager = (TextView)findChild(getViewId("dk_point_point_manager"));
		bindTip = (TextView) findChild(getViewId("dk_tv_tip_bind_account"));
		phoneInput = (EditText) findChild(getViewId("dk_phone_edit_account_manager"));
		verifyInput = (EditText) findChild(getViewId("dk_verify_bind_phone_edit_account_manager"));
		phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		// Unlike the password fields, this listener resets the background on both gaining and
		// losing focus.
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				phoneInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
			}
		});
		verifyInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		verifyInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				verifyInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
			}
		});
		bindGetCodeButton = (Button) findChild(getViewId("dk_bind_phone_get_verify_code_account_manager"));
		bindGetCodeButton.setOnClickListener(this);
		commitButton = (Button) findChild(getViewId("dk_btn_commit_account_manager"));
		commitButton.setOnClickListener(this);
		prePwdInput = (EditText) findChild(getViewId("dk_account_manager_pre_pwd"));
		newPwdInput = (EditText) findChild(getViewId("dk_account_manager_new_pwd"));
		checkPwdInput = (EditText) findChild(getViewId("dk_account_manager_check_new_pwd"));
		prePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		// focusPrePwdError calls requestFocus before setting the wrong background, so this
		// listener fires first and the red background set afterwards stays; the same order holds
		// for the new and confirm fields.
		prePwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) prePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				
			}
		});
		newPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		newPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) newPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
			}
		});
		checkPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		checkPwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) checkPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				
			}
		});
		commitPwdButton = (Button) findChild(ResourceUtil.getId(context,"dk_btn_commit_modify_pwd"));
		commitPwdButton.setOnClickListener(this);
		prePhoneText = (TextView) findChild(ResourceUtil.getId(context, "dk_modify_phone_pre_phone"));
		// This reads the same view id as prePwdInput, so both fields refer to one input.
		modifyPrePwdInput = (EditText) findChild(ResourceUtil.getId(context, "dk_account_manager_pre_pwd"));
		modifyPrePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		modifyPrePwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) modifyPrePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				
			}
		});
		// modifyGetCodeButton is read twice in this method; only the second lookup, to the
		// second-step button, remains in the field.
		modifyGetCodeButton = (Button) findChild(ResourceUtil.getId(context, "dk_bind_phone_get_verify_code_account_manager_modify_phone"));
		oldPhoneButton.setOnClickListener(this);
		modifyGetCodeButton.setOnClickListener(this);
		nextStepButton = (Button) findChild(ResourceUtil.getId(context, "dk_btn_next_step_account_manager_modify_phone"));
		nextStepButton.setOnClickListener(this);
		preVerifyCodeInput = (EditText) findChild(ResourceUtil.getId(context, "dk_pre_verifycode_account_manager"));
		preVerifyCodeInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		preVerifyCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) preVerifyCodeInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				
			}
		});
		modifyPhoneInput = (EditText) findChild(ResourceUtil.getId(context, "dk_phone_edit_account_manager_mofidy_phone_1"));
		modifyPhoneInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		modifyPhoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) modifyPhoneInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));	
			}
		});
		// Reassigns modifyGetCodeButton to the second-step button; the first-step button keeps its
		// listener set above.
		modifyGetCodeButton = (Button) findChild(ResourceUtil.getId(context, "dk_bind_phone_get_verify_code_account_manager_modify_phone_1"));
		modifyGetCodeButton.setOnClickListener(this);
		modifyNextStepButton = (Button) findChild(ResourceUtil.getId(context, "dk_btn_next_step_account_manager_modify_phone_1"));
		modifyNextStepButton.setOnClickListener(this);
		newVerifyCodeInput = (EditText) findChild(ResourceUtil.getId(context, "dk_new_verifycode_account_manager"));
		newVerifyCodeInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		newVerifyCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) newVerifyCodeInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				
			}
		});
		// Runs last because it hides panels and writes text views that are all looked up above.
		showPersonalCenter();
	}

	/**
	 * Hides content and shows the progress view until the account request answers; success or a
	 * non-session failure calls showContent.
	 */
	private void refreshAccountInfo(){
		userShadow.setVisibility(View.GONE);
		mainScroll.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		// For userType 0 or -1 the session-invalid dialog is shown and the request is still sent
		// with an empty parameter string.
		String requestParam = "";
		if (userType == 1){
			requestParam = RequestFactory.getInstance().buildAccountInfoParam(1, getToken(), sessionToken);
		} else if (userType == 2 ){
			requestParam = RequestFactory.getInstance().buildAccountInfoParam(2, getToken(), sessionToken);
		} else if (userType == 3){
			requestParam = RequestFactory.getInstance().buildAccountInfoParam(3, getToken(), sessionToken);
		} else {
			DialogManager.getDialogInstance().setActivity(DkPlatformManager.getInstance().getCurrentActivity());
			DialogManager.getDialogInstance().showSessionInvalid();
		}
		// The success callback casts the response straight to UserInfo, so the parser behind this
		// request must produce that type.
		HttpManager.getInstance().sendRequest(Constants.DK_ACCOUNT_REMAIN_KUBI, 103, requestParam, new HttpCallback() {
			
			@Override
			public void onStatus(HttpCallback.CallbackStatus status, int requestType) {

			}
			
			@Override
			public void onProgress(long progress, long total, int requestType) {

			}
			
			@Override
			public void onSuccess(int requestType, ResponseData responseData,
					int responseFlag) {
				// The error layout is hidden and both scrolls shown before the fields are filled,
				// so a successful retry after a failure brings the content back.
				errorLayout.setVisibility(View.GONE);
				userInfoScroll.setVisibility(View.VISIBLE);
				mainScroll.setVisibility(View.VISIBLE);
				UserInfo userInfo = (UserInfo)responseData;
				levelTitle.setText(userInfo.getLevelTitle());
				levelManager.setText(userInfo.getLevel());
				pointManager.setText(userInfo.getPoints());
				// These static values are overwritten on every successful response, so the install
				// checks in onClick use the latest signature and URL.
				installUrl = userInfo.getDownloadUrl();
				AccountManagerView.this.subtitle = userInfo.getNumberBoxInfo();
				installSign = userInfo.getInstallSign();
				notifyFlag = userInfo.getNotifyFlag();
				notifyText = userInfo.getNotifyText();
				notifyUrl = userInfo.getNotifyUrl();
				// The notice bar only appears for flag "1"; its URL is saved to preferences for
				// the extended view the toast text opens.
				if ("1".equals(notifyFlag)) {
					toastLayout.setVisibility(View.VISIBLE);
					toastText.setText(notifyText);
					DkPreferences.getInstance(context).putString("notificationurl",
							notifyUrl);
				}
				prizeState = userInfo.getPrizeState();
				level = userInfo.getLevel();
				prizeId = userInfo.getPrizeId();
				prizeCount = userInfo.getPrizeCount();
				// The spinning prize icon starts only when state is "1" and status is "2", the
				// same pair that lets a prize click send a draw request.
				if (prizeState.equals("1")) {
					prizeEnabled = userInfo.getPrizeStatus();
					if (prizeEnabled.equals("2")) {
						if (rotateAnim != null)
							prizeIcon.startAnimation(rotateAnim);
					}
				}
				showContent();
			}
			
			@Override
			public void onFailure(int requestType, int queueSize, int flag, String errMsg) {
				// Flag 1004 means the session expired; every other failure shows the retry layout,
				// whose button calls this method again.
				if (flag == DkErrorCode.DK_NEEDLOGIN){
					DialogManager.getDialogInstance().setActivity(DkPlatformManager.getInstance().getCurrentActivity());
					DialogManager.getDialogInstance().showSessionInvalid();
				} else {
					showContent();
					errorLayout.setVisibility(View.VISIBLE);
					mainScroll.setVisibility(View.GONE);
					userInfoScroll.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Leaves errorLayout as it is; the failure path calls this and then hides the scrolls itself
	 * so the error layout stays in view.
	 */
	private void showContent(){
		userShadow.setVisibility(View.VISIBLE);
		mainScroll.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * Each call pushes the personal centre again; it is called once, from initViews, which keeps
	 * it as the single base entry.
	 */
	private void showPersonalCenter(){
		personalCenterLayout.setVisibility(View.VISIBLE);
		titleText.setText((String)personalCenterLayout.getTag());
		// The personal centre is the bottom of the stack; goBack relies on it being there to
		// decide when to finish the activity.
		viewStack.push(personalCenterLayout);	
		bindPhoneLayout.setVisibility(View.GONE);
		checkPhoneLayout.setVisibility(View.GONE);
		modifyBindPhoneLayout.setVisibility(View.GONE);
		modifyPwdLayout.setVisibility(View.GONE);
		identifyLayout.setVisibility(View.GONE);
		recordLayout.setVisibility(View.GONE);
		// Same bound or unbound text choice as onResume, made here for the first display.
		if (UserManager.getInstance().isPhoneBound(DkPlatformManager.getInstance().getCurrentActivity())) {
			bindTip.setText(null);
			String bindPhone = context.getString(ResourceUtil.getStringId(context, "dk_btn_string_modify_phone"));
			bindAccountText.setText(Html.fromHtml(bindPhone));
		} else {
			bindTip.setText(ResourceUtil.getStringId(context, "dk_tv_string_account_no_bind"));
			bindAccountText.setText(ResourceUtil.getStringId(context,"dk_btn_string_bind_phone"));
		}
		if (DkPlatformManager.getInstance().getCurrentActivity() != null) {
			BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getCurrentActivity());
			if (user != null) {
				displayName = user.getDisplayName();
				accountLabel.setText(displayName);
			}
		}
	}
	
	/**
	 * Worked example: with the personal centre and the identify panel on the stack (size 2), the
	 * record panels are hidden, the user info scroll is shown, identify is popped and hidden, and
	 * the personal centre becomes visible with its tag as the title; pressing back again at size 1
	 * finishes the activity.
	 */
	public void goBack() {
		Log.e("mViewStack", viewStack.size() + "");
		// Stack depth picks which nested panels to hide before popping: depth 3 hides the tool
		// detail list in the host activity, depth 2 hides the record, point, number box and tools
		// panels and brings the user info scroll back.
		if (viewStack.size() == 3) {
			((Activity)context).findViewById(ResourceUtil.getId(context, "lv_tooldetail")).setVisibility(View.GONE);
		}
		// The nested point and number box lists are hidden before their containers so they start
		// hidden the next time a sub view opens them.
		if (viewStack.size() == 2) {
			recordLayout.findViewById(ResourceUtil.getId(context, "dk_ll_point")).findViewById(ResourceUtil.getId(context, "dk_point_message_list")).setVisibility(View.GONE);
			recordLayout.findViewById(ResourceUtil.getId(context, "dk_ll_point")).setVisibility(View.GONE);
			recordLayout.findViewById(ResourceUtil.getId(context, "dk_ll_numberbox")).findViewById(ResourceUtil.getId(context, "dk_list_mynumberbox")).setVisibility(View.GONE);
			recordLayout.findViewById(ResourceUtil.getId(context, "dk_ll_numberbox")).setVisibility(View.GONE);
			toolsLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.GONE);
			numberBoxLayout.setVisibility(View.GONE);
		}
		if (viewStack.size() == 2) {
			userInfoScroll.setVisibility(View.VISIBLE);
			toolsLayout.setVisibility(View.GONE);
			recordLayout.setVisibility(View.GONE);
			numberBoxLayout.setVisibility(View.GONE);
		}
		// With only the personal centre left on the stack, going back closes the host activity
		// instead of popping the last entry.
		if (viewStack.size() == 1){
			DkPlatformManager.getInstance().getCurrentActivity().finish();
		} else if (viewStack.size() > 1) {
			// Pops the top panel, shows the one beneath with its tag as the title, and hides every
			// panel below that one.
			View pop = viewStack.pop();
			pop.setVisibility(View.GONE);
			View popPeek = viewStack.peek();
			titleText.setText(popPeek.getTag()+"");
			popPeek.setVisibility(View.VISIBLE);
			// Only the new top stays visible; the loop runs to size - 1 so the peeked panel is
			// skipped.
			for (int i = 0; i < viewStack.size() - 1; i++) {
				viewStack.get(i).setVisibility(View.GONE);
			}
		} else {
			return;
		}
	}

	/**
	 * Events are ignored; every change in this view is driven by clicks and HTTP callbacks.
	 */
	@Override
	public void onEvent(EventType eventType, Object eventObj) {

	}

	@Override
	protected void initViewType() {
		// This type is what getViewType returns for the notice click and for removing the view
		// after identification succeeds.
		viewType = ViewType.VT_DeskToolsAccountView;
	}

	@Override
	public void onClick(View v) {
		// The first chain handles account actions and the countdown; a separate chain that follows
		// handles dialing, history, prizes and sub views, so a single click is tested against
		// both.
		int resID = v.getId();
		// Each click is compared against ids one by one; ids looked up through getViewId and
		// ResourceUtil.getId are resolved again on every click.
		if (resID == getViewId("dk_tr_bind_account")) {
			Statistics.getInstance().onEventId("15");
			Statistics.getInstance().onEvent(context, "cp_account_bind_phonenumber");
			// A bound user goes to the modify-phone flow and an unbound one to the bind flow;
			// onResume updates the row text when this view comes back.
			if (UserManager.getInstance().isPhoneBound(DkPlatformManager.getInstance().getCurrentActivity())) {
				UserManager.getInstance().modifyBindPhone(DkPlatformManager.getInstance().getCurrentActivity());
			} else {
				UserManager.getInstance().bindPhone(DkPlatformManager.getInstance().getCurrentActivity());
			}
		} else if (resID == getViewId("dk_tr_modify_pass")) {
			Statistics.getInstance().onEventId("14");
			Statistics.getInstance().onEvent(context, "cp_account_modify_password");
			UserManager.getInstance().modifyPassword(DkPlatformManager.getInstance().getCurrentActivity());
		} else if (resID == getViewId("dk_payment_iv_close")) {
			// The close button finishes the host activity rather than popping the stack, so it
			// leaves the screen from any depth.
			DkPlatformManager.getInstance().getCurrentActivity().finish();
		} else if (resID == getViewId("dk_tr_change_account")) {
			Statistics.getInstance().onEventId("16");
			Statistics.getInstance().onEvent(context, "cp_account_change_accountid");
			// Setting restarting before the close click keeps onDestroy from showing the float
			// window again during the account switch.
			try {
				restarting = true;
				closeButton.performClick();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Result code 2005 tells the host the user asked to change accounts from this view.
			DKProCallbackListener.onSuspendWindowChangeUser(RequestFactory.getInstance()
					.buildCallbackResult(2005, null, null, null));
		} else if (resID == getViewId("dk_btn_commit_modify_pwd")) {
			// Repeated taps within the guard window are ignored before any validation runs.
			if (ClickThrottle.getInstance().isThrottled()) {
				return;
			}
			// The old password field is looked up again on every submit; it resolves to the same
			// view as prePwdInput.
			modifyPrePwdInput = (EditText) findChild(ResourceUtil.getId(context,
					"dk_account_manager_pre_pwd"));
			prePwdText = modifyPrePwdInput.getText().toString();
			newPwdText = newPwdInput.getText().toString();
			checkPwdText = checkPwdInput.getText().toString();
			// Checks run in order: each field not empty, old then new password format, new differs
			// from old, confirmation matches; each failure marks the offending field and clears
			// the submitting flag.
			if (prePwdText == null || prePwdText.length() == 0) {
				ToastUtil.show(context, context.getResources().getString(
						ResourceUtil.getStringId(context, "dk_pre_pwd_null")));
				focusPrePwdError();	
				submitting = false;
				return;
			} else if (newPwdText == null || newPwdText.length() == 0) {
				ToastUtil.show(context, context.getResources().getString(
						ResourceUtil.getStringId(context, "dk_new_pwd_null")));
				focusNewPwdError();
				submitting = false;
				return;
			} else if (checkPwdText == null || checkPwdText.length() == 0) {
				ToastUtil.show(context, context.getResources().getString(
						ResourceUtil.getStringId(context, "dk_check_pwd_null")));
				focusCheckPwdError();
				submitting = false;
				return;
			} else if (isPasswordValid(prePwdText) == false) {
				ToastUtil.show(context, context.getResources().getString(
						ResourceUtil.getStringId(context, "dk_pre_pwd_error")));
				focusPrePwdError();
				submitting = false;
				return;
			} else {
				// Each field that passes has its normal background restored before the next check,
				// so after a correction the earlier red mark clears.
				prePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				if (isPasswordValid(newPwdText) == false) {
					ToastUtil.show(context, context.getResources().getString(
							ResourceUtil.getStringId(context, "dk_new_pwd_rule_error")));
					focusNewPwdError();
					submitting = false;
					return;
				} else {
					newPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
					if (newPwdText.equals(prePwdText)) {
						// For example an old and new password both "abc123" fails here: the new
						// and confirm fields are cleared and the new field is marked, even though
						// both passed the format check.
						ToastUtil.show(context, "新密码与原密码一致，请重新输入!");
						newPwdInput.setText("");
						checkPwdInput.setText("");
						focusNewPwdError();
						submitting = false;
						return;
					}
					if (newPwdText.equals(checkPwdText) == false) {
						ToastUtil.show(context, context.getResources().getString(
								ResourceUtil.getStringId(context, "dk_new_pwd_check_error")));
						focusCheckPwdError();
						submitting = false;
						return;
					} else {
						checkPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
						// A second valid submission while one is pending only shows a reminder
						// toast.
						if (submitting) {
							ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "dk_str_tip_modify_pass")));
							return;
							
						}
						// Marks the submission as pending; every path that clears this flag is a
						// failed check or the identify timeout and data-error case.
						submitting = true;
					}
				}
			}			
		} else if (resID == getViewId("dk_bind_phone_get_verify_code_account_manager_modify_phone")) {
			// Only Bridetra (1) and 91 (2) users have a countdown button; other types still start the
			// countdown task but it changes no button.
			if (userType == 1){
				bindGetCodeButtonTop.setEnabled(false);
				bindGetCodeButtonTop.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_btn_small_01_dis"));
			} else if (userType == 2){
				oldPhoneButton.setEnabled(false);
				oldPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_btn_small_01_dis"));
			}
			// Set before posting so the first tick takes the counting path instead of restoring
			// the button.
			countdownRunning = true;
			// Counts down from 60 once per second, labelling the button "(60)" through "(1)"
			// before re-enabling it.
			countdownTask = new CountdownTask(60);
			handler.post(countdownTask);
		}
		// The number dialed is whatever text the clicked TextView shows, so these five entries
		// must display a dialable number.
		if (resID == getViewId("tv_kf_call_01_account_manager") || resID == ResourceUtil.getId(context, "tv_kf_call_02_account_manager") || resID == ResourceUtil.getId(context, "tv_kf_call_03_account_manager") || resID == ResourceUtil.getId(context, "tv_kf_call_04_account_manager") || resID == ResourceUtil.getId(context, "tv_kf_call_05_account_manager")) {
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+((TextView)v).getText()));
			context.startActivity(it);
		} else if (resID == getViewId("dk_user_recharge")) {
			Statistics.getInstance().onEventId("13");
			Statistics.getInstance().onEvent(context, "cp_account_recharge_history");
			UserManager.getInstance().showRechargeHistory(DkPlatformManager.getInstance().getCurrentActivity());
		} else if (resID == getViewId("bd_ll_prize")) {
			Statistics.getInstance().onEventId("12");
			Statistics.getInstance().onEvent(context, "cp_draw_statistic");
			// The statistics above are recorded before the throttle check, so even throttled taps
			// are counted.
			if (ClickThrottle.getInstance().isThrottled()) {
				return;
			}
			// With no current user the click does nothing beyond the statistics.
			BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getCurrentActivity());
			if (user != null) {
				// Baidu and guest users may draw; a Baidu user with no BDUSS must log in again
				// first, everyone else is sent to Baidu login.
				if (user.getUserType() == BDPlatformUser.UserType.Baidu
						|| user.isGuest()) {
					if (user.getUserType() == BDPlatformUser.UserType.Baidu
							&& (user.getBaiduBDUSS() == null || user
									.getBaiduBDUSS().equals(""))) {
						restarting = true;
						LoginUtil
								.relogin(context);
					} else {
						// Prize and point mall requests go through the helper app; if it is
						// missing, an install dialog is shown unless a download is already
						// running.
						if (!ApkInstallChecker.isInstalled(context,
								"com.bridetra.game.helper", installSign)) {
							// While a download thread is still running, only a toast is shown so a
							// second install dialog is not opened on top of the running download.
							if (ApkInstallChecker.getDownloadThread().isAlive()) {
								ToastUtil
										.showLong(context, getLocalString("dk_toast_down_text"));
								return;
							}
							DialogManager.getDialogInstance()
									.setActivity(DkPlatformManager.getInstance().getCurrentActivity());
							DialogManager.getDialogInstance().showInstallDialog(
									getLocalString("dk_dialog_install_content_msg"),
									installUrl, installSign);
						} else {
							// State "1" with status "2" sends a draw, status "1" means today's
							// draw is already used, and state "2" shows the prized message.
							if (prizeState.equals("1")
									&& prizeEnabled.equals("2")) {
								// Integer.valueOf throws NumberFormatException if prizeCount is
								// null or not numeric, so this relies on the account response
								// supplying a number.
								prizeType = 1;
								prizeParam = RequestFactory
										.getInstance()
										.buildPrizeParam(prizeType,
												prizeId,
												"",
												"每日抽奖",
												Integer.valueOf(prizeCount));
								sendPrizeRequest();
							} else if (prizeState.equals("1")
									&& prizeEnabled.equals("1")) {
								Toast.makeText(context, "您今天已经抽过奖了！",
										Toast.LENGTH_SHORT).show();
							} else if (prizeState.equals("2")) {
								DialogManager.getDialogInstance().setActivity(
										DkPlatformManager.getInstance().getCurrentActivity());
								DialogManager.getDialogInstance().showMessageDialog(
										getLocalString("dk_tv_string_prized_content"),
										AccountManagerView.this);
							}
						}
					}
				} else {
					LoginUtil
							.showAccountTip();
				}
			}
		} else if (resID == getViewId("dk_tr_pointmall")) {
			Statistics.getInstance().onEventId("17");
			Statistics.getInstance().onEvent(context, "cp_integral_shop_statistic");
			if (ClickThrottle.getInstance().isThrottled()) {
				return;
			}
			if (null != DkPlatformManager.getInstance().getCurrentActivity()) {
				BDPlatformUser user = UserManager.getInstance().getCurrentUser(DkPlatformManager.getInstance().getCurrentActivity());
				if (null != user) {
					if (user.getUserType() == BDPlatformUser.UserType.Baidu
							|| user.isGuest()) {
						if (user.getUserType() == BDPlatformUser.UserType.Baidu
								&& (user.getBaiduBDUSS() == null || user
										.getBaiduBDUSS().equals(""))) {
							restarting = true;
							LoginUtil
									.relogin(context);
						} else {
							if (!ApkInstallChecker.isInstalled(context,
									"com.bridetra.game.helper",
									installSign)) {
								if (ApkInstallChecker.getDownloadThread().isAlive()) {
									ToastUtil.showLong(context,
											getLocalString("dk_toast_down_text"));
									return;
								}
								DialogManager.getDialogInstance().setActivity(DkPlatformManager.getInstance().getCurrentActivity());
								DialogManager.getDialogInstance().showInstallDialog(
										getLocalString("dk_dialog_install_content_msg"),
										installUrl, installSign);
							} else {
								// The point mall uses the same helper-service call as the draw,
								// with its own type code and a parameter built without account
								// fields.
								prizeType = 16;
								prizeParam = RequestFactory.getInstance().buildPointMallParam();
								sendPrizeRequest();
							}
						}
					} else {
						LoginUtil
								.showAccountTip();
					}
				}
			}
		} else if (resID == getViewId("dk_tr_point")) {
			// The user info scroll is hidden so the sub view can take its place; goBack shows it
			// again when the stack returns to depth 2.
			userInfoScroll.setVisibility(View.GONE);
			new PointHistoryView(this, context);
		} else if (resID == getViewId("dk_user_numberbox")) {
			Statistics.getInstance().onEventId("18");
			Statistics.getInstance().onEvent(context, "cp_number_storage_statistic");
			userInfoScroll.setVisibility(View.GONE);
			// The current userService reference is passed as it is, which is null until
			// onServiceConnected has run.
			new NumberBoxView(this, context, userService, "",subtitle);
		} else if(resID == getViewId("dk_tr_mytools")) {
			Statistics.getInstance().onEventId("19");
			Statistics.getInstance().onEvent(context, "cp_tools_statistic");
			userInfoScroll.setVisibility(View.GONE);
			new ToolsMenuView(this, context, userService, "");
		} else if(resID == getViewId("dk_completeuserinfo")) {
			
		} else if(resID == getViewId("dk_vip_introduce")) {
			userInfoScroll.setVisibility(View.GONE);
			new IntroduceView(this,context,1);
		} else if (resID == getViewId("dk_user_notify")) {
			Statistics.getInstance().onEventId("14");
			Statistics.getInstance().onEvent(context, "cp_account_modify_password");
			bindPhoneLayout.setVisibility(View.GONE);
			modifyBindPhoneLayout.setVisibility(View.GONE);
			personalCenterLayout.setVisibility(View.GONE);
			checkPhoneLayout.setVisibility(View.GONE);
			// Scrolls to the top so the identify panel opens from its first field rather than at
			// the personal centre's scroll position.
			mainScroll.scrollTo(0, 0);
			modifyPwdLayout.setVisibility(View.GONE);
			identifyLayout.setVisibility(View.VISIBLE);
			// Pushing the identify panel gives goBack a level to pop back to the personal centre.
			viewStack.push(identifyLayout);
			titleText.setText((String)identifyLayout.getTag());
			loadIdentification();
			// loadIdentification has just reloaded the stored raw number, so masking below runs on
			// a fresh value and is not applied twice.
			if (identified){
				if (DkPlatformManager.getInstance().isLandscape()){
					bottomLayout.setVisibility(View.VISIBLE);
				}
				identifyName.setBackgroundResource(ResourceUtil.getDrawableId(context,"@drawable/dk_editview_normal"));
				// The stored number is masked before display; it is kept in identifiedNumber so
				// the field shows only the masked form.
				identifiedNumber = maskIdNumber(identifiedNumber);
				identifyNotify.setText(context.getResources().getString(ResourceUtil.getStringId(context, "dk_identify_get")));
				identifyName.setText(identifiedName);
				identifyName.setEnabled(false);
				identifyNumber.setText(identifiedNumber);
				identifyNumber.setEnabled(false);
				identifyConfirmButton.setVisibility(View.GONE);
			} else {
				identifyNotify.setText(context.getResources().getString(ResourceUtil.getStringId(context, "dk_identify_inter")));
				identifyConfirmButton.setVisibility(View.VISIBLE);
				identifyName.setText("");
				identifyName.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				identifyNumber.setText("");
				identifyNumber.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
				identifyName.requestFocus();
			}
			
		} else if (resID == getViewId("dk_identify_confirm")) {
			// Both inputs are trimmed, so surrounding spaces do not count against the length and
			// pattern checks.
			identifiedName = identifyName.getText().toString().trim();
			identifiedNumber = identifyNumber.getText().toString().trim();
			// Names must be 2 to 5 characters in the CJK range U+4E00 to U+9FA5.
			if (identifiedName.equals("")
					|| !identifiedName.matches("^[\u4E00-\u9FA5]{2,5}$")) {
				ToastUtil.show(context, "请输入真实姓名");
				identifyName.requestFocus();
				return;
			} else if (identifiedNumber.length() != 18
					|| !identifiedNumber.matches("[0-9]{17}[0-9xX]")
					|| !LoginUtil
							.isValidIdCard(identifiedNumber)) {
				// The number must be exactly 18 characters, 17 digits followed by a digit, x or X,
				// and must also pass LoginUtil.isValidIdCard; a failure in any part shows this
				// toast and focuses the number field.
				ToastUtil.show(context, "请输入真实身份证号");
				identifyNumber.requestFocus();
				return;
			} else {				
				// The network check runs after the inputs are valid, so the user fixes format
				// problems before being told about connectivity.
				if (!NetworkChecker.isNetworkAvailable()) {
					ToastUtil.show(context, getLocalString("dk_phone_send_msg_noNetwork"));
					return;
				}
				String identifyParams = RequestFactory.getInstance().buildIdentifyParam(
						identifiedName, identifiedNumber);
				// The unmasked trimmed number is what gets sent and, on success, stored.
				HttpManager.getInstance().sendRequest(Constants.DK_IDENTIFY_URL, 47, identifyParams, new HttpCallback() {
					
					@Override
					public void onStatus(CallbackStatus status, int requestType) {

					}
					
					@Override
					public void onProgress(long progress, long total, int requestType) {

					}
					
					@Override
					public void onSuccess(int requestType, ResponseData responseData,
							int responseFlag) {
						// The view is removed and the previous one shown before the preferences
						// are written; the writes use only context, uid and the identify fields.
						ToastUtil.show(context, AccountManagerView.this.getLocalString("dk_identify_sucess"));
						DkPlatformManager.getInstance().getCurrentActivity().removeView(AccountManagerView.this.getViewType(), (Object) null);
						DkPlatformManager.getInstance().getCurrentActivity().showPrevious();
						DkPreferences pref = DkPreferences.getInstance(context);
						// Identification results are stored per uid, so loadIdentification sees
						// them only for the same logged-in user.
						pref.putBoolean("identification"+uid, true);
						pref.putString("identifyname"+uid, identifiedName);
						pref.putString("identifynumber"+uid, identifiedNumber);	
					}
					
					@Override
					public void onFailure(int requestType, int queueSize, int flag, String errMsg) {
						// 504 and 1000 are reported as network errors, 1001 as a rejected
						// identification and 1004 as an expired session.
						switch(flag) {
						case DkErrorCode.DK_NET_TIME_OUT:
						case DkErrorCode.DK_NET_DATA_ERROR:
							// Only this case resets submitting; a rejected identification and an
							// expired session leave it unchanged, and unknown flags do nothing.
							submitting = false;
							ToastUtil.show(context, "网络异常，请稍候重试！");
							break;
						case DkErrorCode.DK_NET_GENER_ERROR:
							ToastUtil.show(context, context.getResources()
									.getString(ResourceUtil.getStringId(context, "dk_identify_fail")));
							break;
						case DkErrorCode.DK_NEEDLOGIN:
							DialogManager.getDialogInstance().setActivity(DkPlatformManager.getInstance().getCurrentActivity());
							DialogManager.getDialogInstance().showSessionInvalid();
							break;
						default:
							break;
						}
					}
				});
			}
		} 
	}
	
	// Masks all but the first three and the last four characters of an
	// 18-character ID number; any other length yields an empty string.
	public static String maskIdNumber(String num){
		// Built by string concatenation one character at a time; for example "12345678901234567X"
		// becomes "123***********567X".
		String maskedNum = new String();
		// Any length other than 18, including an empty string, returns the empty string; a null
		// argument throws NullPointerException.
		if (num.length() == 18){
			for (int i = 0; i < num.length(); i++) {
				char temp = num.charAt(i);
				// Keeps indices 0-2 and the last four (14-17) and masks 3-13, so an 18-character
				// number shows three digits, eleven asterisks, then four characters.
				if ( i >= 3 && i <= num.length() - 5){
					maskedNum += "*";
				} else {
					maskedNum += temp;
				}
			}
		}
		return maskedNum;
	}
	
	/**
	 * Keys are suffixed with uid, so a null uid reads the keys ending in "null"; the stored values
	 * are what the identify success callback wrote.
	 */
	private void loadIdentification(){
		identified = DkPreferences.getInstance(context).getBoolean("identification"+uid);
		identifiedName = DkPreferences.getInstance(context).getString("identifyname"+uid);
		identifiedNumber = DkPreferences.getInstance(context).getString("identifynumber"+uid);
	}
	
	/**
	 * Each of these three helpers marks one password field red and focuses it while resetting the
	 * other two, so only one error highlight shows at a time.
	 */
	private void focusPrePwdError() {
		prePwdInput.requestFocus();
		prePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_editview_wrong"));
		newPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		checkPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
	}

	private void focusNewPwdError() {
		newPwdInput.requestFocus();
		newPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_editview_wrong"));
		prePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		checkPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
	}
	
	private void focusCheckPwdError() {		
		checkPwdInput.requestFocus();
		checkPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_editview_wrong"));
		prePwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
		newPwdInput.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_edittext_selector"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds once and nulls the connection so a second onDestroy does not unbind again.
		if (serviceConnection != null){
			context.unbindService(serviceConnection);
			serviceConnection = null;
		}
		// A flag set by account switching or relogin keeps the float window hidden while the host
		// restarts; otherwise it is shown again when this view closes.
		if (!restarting)
			OverlayManager.getInstance().setShowing(true);
	}

	/**
	 * Filled by loadServicePhone from preferences or the bundled resource; stays empty if no user
	 * was logged in when initViews ran.
	 */
	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	/**
	 * Returns the token field, which starts as the empty string.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Worked trace from 60: the first run shows "(60)" and posts again after one second; the run
	 * that shows "(1)" leaves time at 0, and the next run restores the button without posting,
	 * about sixty seconds in all. For user types other than 1 and 2 the first run neither updates
	 * nor reposts, so the task ends at once.
	 */
	class CountdownTask implements Runnable {
		private int time = 60;

		public CountdownTask(int time) {
			this.time = time;
		}

		@Override
		public void run() {
			// Each tick decides between counting and restoring from countdownRunning and time,
			// both read fresh, so a change to the flag takes effect on the next tick.
			if (countdownRunning == true) {
				// At zero the button is restored and no further post is made, which ends the
				// countdown.
				if (time > 0) {
					if (userType == 1){
						bindGetCodeButtonTop.setText(context
								.getResources()
								.getString(
										ResourceUtil.getStringId(context,
												"dk_get_verify_code_again"))
								+ "(" + time + ")");
						time--;
						handler.postDelayed(this, 1000);
					} else if (userType == 2 ){
						oldPhoneButton.setText(context
								.getResources()
								.getString(
										ResourceUtil.getStringId(context,
												"dk_get_verify_code_again"))
								+ "(" + time + ")");
						time--;
						handler.postDelayed(this, 1000);
					}
				} else {
					if (userType == 1){
						bindGetCodeButtonTop.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_btn_small_blue_selector"));
						bindGetCodeButtonTop.setText(ResourceUtil.getStringId(context, "dk_btn_string_get_verify_code"));
						bindGetCodeButtonTop.setEnabled(true);
					} else if (userType == 2) {
						oldPhoneButton.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_btn_small_blue_selector"));
						oldPhoneButton.setText(ResourceUtil.getStringId(context, "dk_verify_to_old_phone"));
						oldPhoneButton.setEnabled(true);
					}
				}
			} else {
				// The user type chooses between the top bind button and the old-phone button and
				// their original labels when restoring.
				if (userType == 1){
					bindGetCodeButtonTop
					.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_btn_small_blue_selector"));
					bindGetCodeButtonTop.setText(ResourceUtil.getStringId(context, "dk_btn_string_get_verify_code"));
					bindGetCodeButtonTop.setEnabled(true);
				} else if (userType == 2){
					oldPhoneButton
					.setBackgroundResource(ResourceUtil.getDrawableId(context,"dk_btn_small_blue_selector"));
					oldPhoneButton.setText(ResourceUtil.getStringId(context, "dk_verify_to_old_phone"));
					oldPhoneButton.setEnabled(true);
				}				
			}
		}
	}

	/**
	 * Rebinds only when no service proxy is held; bindUserService replaces serviceConnection with
	 * a new connection object.
	 */
	public void ensureUserService() {
		if (userService == null) {
			bindUserService();
		}
	}

	public IDKUserService getUserService() {
		return userService;
	}
	private IDKUserService userService;

	/**
	 * Does nothing when the helper service is not bound; a RemoteException from the call is only
	 * logged.
	 */
	private void sendPrizeRequest() {
		// Returns at once when no proxy is held, so a click before onServiceConnected or after a
		// disconnect has no effect.
		try {
			if (userService == null){
				return;
			}
			int code = userService
					.requestWithCode(prizeType, prizeParam);
			// The returned code is only written to the log; nothing is shown to the user and no
			// state changes.
			DkLog.getLogger(this.getClass().getName())
					.error("code:" + code);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing before initViews has assigned closeButton; afterwards it runs the close branch
	 * of onClick, which finishes the host activity.
	 */
	public void clickClose() {
		if (closeButton != null){
			closeButton.performClick();		
		}
	}
	
	/**
	 * Opens the SDK's balance detail screen on the current activity; the balance text itself is
	 * only set by the queryBalance callback.
	 */
	private View.OnClickListener kubiClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UserManager.getInstance().showBalanceDetail(DkPlatformManager.getInstance().getCurrentActivity());
		}
	};

}
