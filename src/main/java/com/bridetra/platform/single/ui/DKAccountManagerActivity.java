/*
 * Runs an account-management screen for the signed-in user. initViews reads the user from
 * AccountServiceProvider and opens the first-in page for account type 1, or the normal page for
 * any other type. Child pages for changing the password, binding a phone, checking the old phone
 * and rebinding are swapped inside one FrameLayout; pushView and onBackPressed keep viewStack
 * matched to what is visible. Each page's click handlers check the phone, code and password input,
 * highlight the field at fault and show a toast. For SMS, sendVerifySms chooses a destination
 * number. The send-result broadcast and a 90-second alarm broadcast are passed through the two
 * receivers to smsStateListener.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.DKPlatformSettings.SdkMode;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.Calendar;
import java.util.Stack;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity itself listens only for the title bar's back and close images. Every page uses its
 * own listener object.
 */
public class DKAccountManagerActivity extends DKBaseActivity implements OnClickListener {
    /**
     * Action of the broadcast that sendVerifySms hands to SmsManager as the sent intent.
     * SmsSentReceiver is registered for it in onCreate and reads the send result from
     * getResultCode.
     */
    private static final String INTENT_ACTION_SMS_SEND_FOR_COMPLETE_INFO = "com.bridetra.sms.send.for.complete.info";

    /**
     * Action of the alarm broadcast timerIntent. It fires when startSmsTimer's 90 seconds pass
     * before stopTimer cancels the alarm, and SmsStateReceiver turns it into onSmsStateUnknown.
     */
    private static final String INTENT_ACTION_SMS_STATE_UNKNOWN = "com.bridetra.sms.state.unknown";

    /**
     * Each page tag is also a drawable name: the show methods and onBackPressed read the tag and
     * set titleImage's background from it. This key and KEY_PRE_VIEW hold the same string, so the
     * first-in and normal pages show the same title.
     */
    private static final String KEY_FIRST_VIEW = "dk_text_account_manager";

    private static final String KEY_PRE_VIEW = "dk_text_account_manager";

    private static final String KEY_MODIFY_PWD_VIEW = "dk_text_mofify_pwd_title";

    private static final String KEY_BIND_PHONE_VIEW = "dk_text_bind_title";

    /**
     * Holds the same string as KEY_MODIFY_BIND, so the check-old-phone page and the rebind page
     * share one title drawable.
     */
    private static final String KEY_CHECK_PRE_PHONE = "dk_text_modify_bind_title";

    private static final String KEY_MODIFY_BIND = "dk_text_modify_bind_title";

    /**
     * Dialog theme name that all three dialog builders resolve through ResourceUtil.getStyleId.
     */
    private static final String DIALOG_STYLE = "dk_dialog_style";

    private static final String LOGIN_TITLE = "dk_login_bridetra";

    private static final String DEFAULT_NICKNAME = "dk_user_nickname_default";

    private static final String USERNAME_ERROR = "dk_username_error";

    private static final String CURRENT_BINDING = "dk_current_binding";

    private static final String BRACKET_LEFT = "dk_bracket_left";

    private static final String BRACKET_RIGHT = "dk_bracket_right";

    /**
     * Copied from AppConfig.DEBUG when the instance is created; log writes nothing while it is
     * false.
     */
    private boolean debugEnabled = AppConfig.DEBUG;

    private Activity activity;

    private LayoutInflater layoutInflater;

    private PreferenceStore preferences;

    /**
     * Pages in the order they were pushed; the top entry is the visible page. pushView adds an
     * entry on every call, so a page shown twice is listed twice and is popped once per back
     * press.
     */
    Stack<View> viewStack;

    TelephonyManager telephonyManager;

    /**
     * Every page is inflated once in initViews and added here by pushView the first time it is
     * shown. After that it is only hidden or shown, never removed.
     */
    private FrameLayout contentContainer;

    /**
     * Title image whose background is swapped to the drawable named by the current page's tag.
     */
    private ImageView titleImage;

    private ImageView backImage;

    private ImageView closeImage;

    View firstInView;

    private View normalView;

    private View modifyPwdView;

    private View bindPhoneView;

    private View checkPrePhoneView;

    private View modifyBindView;

    ReentrantLock lock = new ReentrantLock();

    Condition condition = lock.newCondition();

    Handler handler = new Handler();

    int[] retryIntervals = {
            10, 10, 15, 25
    };

    int count = 0;

    CountdownTask countdownTask;

    /**
     * Countdown for the check-old-phone verify button. Each valid click builds a new task while
     * the button is disabled, so only one runs per disabled period.
     */
    CountdownTask checkPhoneCountdownTask;

    CountdownTask modifyBindCountdownTask;

    /** 判断运行商的业务处理对象 */
    private ChannelInfoUtil.Operator carrier;

    /**
     * The user fields are filled from UserInfo in initViews and are only read after that.
     */
    String userId = "";

    private String userName = "";

    String nickName = "";

    String sessionId = "";

    /**
     * An empty bindPhone means no phone is bound. It decides whether the bind row leads to the
     * bind page or to the check-old-phone page, and which list icon is shown.
     */
    String bindPhone = "";

    int index = 0;

    String pendingPhone;

    String pendingCode;

    /** The password the complete-info dialog sets, sent by SMS with the server's random code. */
    String password;

    /** 完善信息 */
    ImageView modifyNickNameImage, modifyNickNameImageNormal;

    TextView nickNameText;

    RelativeLayout completeInfoLayout;

    /** 完善普通信息 */
    TextView nickNameTextNormal;

    /**
     * bindLayout is looked up by both the first-in and the normal page under the same id.
     * Whichever show method ran its first-time setup last owns the field.
     */
    RelativeLayout modifyPwdLayout, bindLayout;

    RelativeLayout switchAccountLayout, switchAccountLayoutNormal;

    /**
     * Also shared by both top pages and set in the same first-time setup as bindListImage.
     */
    private TextView boundPhoneText;

    private ImageView bindListImage;

    private TextView hintText;

    private OnClickListener firstInViewClickListener;

    private OnClickListener normalViewClickListener;

    private OnClickListener checkPhoneClickListener;

    private OnClickListener modifyBindClickListener;

    /** 绑定新手机 */
    EditText checkPhoneEdit, checkPhoneVerifyEdit, bindPhoneEdit, bindVerifyEdit,
            modifyBindPhoneEdit, modifyBindVerifyEdit;

    Button checkPhoneVerifyButton, bindVerifyButton, modifyBindVerifyButton;

    LinearLayout checkPhoneNextLayout, bindNowLayout, modifyBindConfirmLayout;

    private OnClickListener bindClickListener;

    /** 修改密码 */
    EditText prePwdEdit;

    EditText newPwdEdit;

    EditText checkNewPwdEdit;

    String sentSms;

    private LinearLayout modifyPwdConfirmLayout;

    private OnClickListener modifyPwdClickListener;

    String message;

    String verifyCode;

    /**
     * Receives the broadcast SmsManager sends once a text leaves the device. RESULT_OK goes to
     * onSmsSent; any other result code, which covers every failure reason, goes to onSmsFailed.
     * Both paths cancel the pending 90-second alarm.
     */
    class SmsSentReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    log("短信发送成功！");
                    onSmsSent();
                    break;
                default:
                    log("短信发送失败！");
                    onSmsFailed();
                    break;
            }
        }
    }

    /**
     * Both receivers are created and registered together in onCreate, and onDestroy checks both
     * before unregistering.
     */
    private SmsSentReceiver smsSentReceiver;

    private SmsStateReceiver smsStateReceiver;

    /**
     * Built in onCreate with request code 0 and no flags, so startSmsTimer and stopTimer always
     * work on the same PendingIntent and alarm.
     */
    PendingIntent timerIntent;

    AlarmManager alarmManager;

    /**
     * Callback for one SMS attempt. onSent and onFailed follow the send-result broadcast, and
     * onUnknown follows the alarm when no result arrived in time.
     */
    interface SmsStateListener {
        public void onSent();

        public void onFailed();

        public void onUnknown();
    }

    /**
     * While this is null, the three SMS outcome methods still run but skip the callback.
     */
    SmsStateListener smsStateListener;

    /**
     * Fires only from timerIntent's alarm. Because the alarm is one-shot and has already gone off,
     * onSmsStateUnknown does not cancel anything.
     */
    class SmsStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            log("smsStateUnknown");
            onSmsStateUnknown();
        }
    }

    /**
     * Self-reposting countdown on the activity's handler. With total 60, the first run ticks 60,
     * then each run one second apart ticks 59 down to 1. The 61st run, about 60 seconds after the
     * first post, calls onFinish and stops reposting. A total of 0 calls onFinish on the first
     * run.
     */
    class CountdownTask implements Runnable {
        /**
         * The default of 60 is always overwritten by the constructor.
         */
        private int secondsLeft = 60;

        private CountdownListener listener;

        public CountdownTask(int total, CountdownListener listener) {
            this.secondsLeft = total;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (secondsLeft > 0) {
                if (listener != null) {
                    listener.onTick(secondsLeft);
                }
                // The decrement comes after onTick so the listener shows the value before it
                // drops. The next run is queued one second later on the same handler.
                secondsLeft--;
                handler.postDelayed(this, 1000);
            } else {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }

    }

    /**
     * 倒计时的回调，每秒调用一次 onTick，结束时调用 onFinish。
     */
    interface CountdownListener {
        public void onTick(int secondsLeft);

        public void onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setOverlayEnabled(true);
        super.onCreate(savedInstanceState);
        // When the platform singleton has no application context, the host app's launch activity
        // is started with FLAG_ACTIVITY_CLEAR_TOP and this activity finishes. The early return
        // skips receiver registration, which is why onDestroy checks the receivers for null.
        if (DKPlatform.getInstance().getApplicationContext() == null) {
            Context mContext = this.getBaseContext();
            PackageManager pm = mContext.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(mContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // Window features must be requested before setContentView, so this call has to stay above
        // the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        carrier = ChannelInfoUtil.getOperator(getApplicationContext());
        preferences = PreferenceStore.getInstance(getApplicationContext());

        setContentView(getLayoutRes("dk_layout_account_manager"));

        contentContainer = (FrameLayout) findViewById(getIdRes("dk_content_container"));

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // The alarm PendingIntent is built once here so that later start and cancel calls match
        // it.
        Intent unknownIntent = new Intent();
        unknownIntent.setAction(INTENT_ACTION_SMS_STATE_UNKNOWN);
        timerIntent =
                PendingIntent.getBroadcast(this, 0, unknownIntent,
                        0);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Both receivers are registered only past the context check above, and onDestroy
        // unregisters them only when they were created.
        smsSentReceiver = new SmsSentReceiver();
        registerReceiver(smsSentReceiver, new IntentFilter(
                INTENT_ACTION_SMS_SEND_FOR_COMPLETE_INFO));

        smsStateReceiver = new SmsStateReceiver();
        registerReceiver(smsStateReceiver, new IntentFilter(INTENT_ACTION_SMS_STATE_UNKNOWN));
        // Runs after the receivers are registered. initViews may call finish when there is no user
        // info, and onDestroy still unregisters both receivers in that case.
        initViews();
    }

    /**
     * Inflates all six pages with no parent and tags each with its title key; they join the
     * container only when first pushed. The user is then read, and the starting page is chosen
     * from the account type.
     */
    private void initViews() {
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewStack = new Stack<View>();
        titleImage = (ImageView) findViewById(getIdRes("dk_titlebar_text_img"));
        backImage = (ImageView) findViewById(getIdRes("dk_back"));
        backImage.setOnClickListener(this);
        closeImage = (ImageView) findViewById(getIdRes("dk_close"));
        closeImage.setOnClickListener(this);

        firstInView = layoutInflater.inflate(getLayoutRes("dk_account_manager_first_in"), null);
        firstInView.setTag(KEY_FIRST_VIEW);
        normalView = layoutInflater.inflate(getLayoutRes("dk_account_manager_normal"), null);
        normalView.setTag(KEY_PRE_VIEW);
        modifyPwdView =
                layoutInflater.inflate(getLayoutRes("dk_account_manager_modify_pwd"), null);
        modifyPwdView.setTag(KEY_MODIFY_PWD_VIEW);
        bindPhoneView =
                layoutInflater.inflate(getLayoutRes("dk_account_manager_bind_phone"), null);
        bindPhoneView.setTag(KEY_BIND_PHONE_VIEW);
        checkPrePhoneView =
                layoutInflater.inflate(getLayoutRes("dk_account_manager_check_pre_phone"), null);
        checkPrePhoneView.setTag(KEY_CHECK_PRE_PHONE);
        modifyBindView =
                layoutInflater.inflate(getLayoutRes("dk_account_manager_modify_bind"), null);
        modifyBindView.setTag(KEY_MODIFY_BIND);

        // Without user info the activity finishes before any page is pushed, so viewStack stays
        // empty.
        UserInfo userInfo = AccountServiceProvider.getInstance().getAccountInfo();
        if (userInfo == null) {
            log("userInfo == null");
            finish();
            return;
        } else {
            log("userInfo != null");
        }
        int accountType = userInfo.getAccountType();
        userId = userInfo.getUserId();
        userName = userInfo.getUserName();
        nickName = userInfo.getNickName();
        sessionId = userInfo.getSessionId();
        bindPhone = userInfo.getPhoneNumber();
        log("mUserId == " + userId + ", mUserName == " + userName + ",mNickName == " + nickName
                + ",mSessionId == " + sessionId + ",mBindPhone == " + bindPhone
                + ", accountType == " + accountType);
        // Account type 1 opens the first-in page; every other value opens the normal page.
        if (accountType == 1) {
            showFirstInView();
        } else {
            showNormalView();
        }
    }

    /**
     * The title is reset on every call, but the view lookups, visibility choices and listeners are
     * set only when pushView reports a first-time add. Later calls reuse that state.
     */
    private void showFirstInView() {
        boolean isNew = pushView(firstInView);
        String key = (String) firstInView.getTag();
        titleImage.setBackgroundResource(getDrawableRes(key));
        if (isNew) {
            modifyNickNameImage = (ImageView) firstInView.findViewById(getIdRes("dk_modify_nick_name"));
            nickNameText = (TextView) firstInView.findViewById(getIdRes("dk_nick_name"));
            completeInfoLayout = (RelativeLayout) firstInView.findViewById(getIdRes("dk_rel_complete_info"));
            bindLayout = (RelativeLayout) firstInView.findViewById(getIdRes("dk_bind_or_modify_bind_normal"));
            boundPhoneText = (TextView) firstInView.findViewById(getIdRes("dk_bind_phone_yet"));
            bindListImage = (ImageView) firstInView.findViewById(getIdRes("dk_img_bind_or_modify_bind_list_id"));
            switchAccountLayout = (RelativeLayout) firstInView.findViewById(getIdRes("dk_switch_account"));
            // In the two account-UI SDK modes, the switch-account and complete-info rows are
            // hidden and the bind row is shown. In every other mode it is the reverse.
            if (DKPlatform.getInstance().getSdkMode() == SdkMode.SDK_DKACCOUNT_UI || DKPlatform.getInstance().getSdkMode() == SdkMode.SDK_PAY_AND_DKACCOUNT_UI) {
                switchAccountLayout.setVisibility(View.GONE);
                completeInfoLayout.setVisibility(View.GONE);
                bindLayout.setVisibility(View.VISIBLE);
            } else {
                switchAccountLayout.setVisibility(View.VISIBLE);
                completeInfoLayout.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.GONE);
            }

            firstInViewClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The nickname icon is handled by a fresh ManageClickListener each time it is
                    // clicked.
                    if (v == modifyNickNameImage) {
                        new ManageClickListener(DKAccountManagerActivity.this).onClick(v);
                    } else if (v == completeInfoLayout) {
                        new CompleteInfoAction().show();
                    } else if (v == bindLayout) {
                        // With a bound number, the user first confirms the old phone and then
                        // rebinds. With an empty bindPhone, the bind page opens directly.
                        if (!("".equals(bindPhone))) {
                            showCheckPrePhoneView();
                        } else {
                            showBindPhoneView();
                        }
                    } else if (v == switchAccountLayout) {
                        showLoginDialog();
                    }

                }
            };
            modifyNickNameImage.setOnClickListener(firstInViewClickListener);
            completeInfoLayout.setOnClickListener(firstInViewClickListener);
            bindLayout.setOnClickListener(firstInViewClickListener);
            switchAccountLayout.setOnClickListener(firstInViewClickListener);
            if (nickName != null && !("".equals(nickName))) {
                nickNameText.setText(nickName);
            } else {
                nickNameText
                        .setText(getStringRes(DEFAULT_NICKNAME));
            }

            // With a bound phone, the row shows the rebind icon and the number wrapped between the
            // two bracket strings. Otherwise it shows the bind icon and leaves the text as
            // inflated.
            if (bindPhone != null && !("".equals(bindPhone))) {
                bindListImage.setImageResource(getDrawableRes("dk_text_modify_bind_list"));
                String boundPhone = getStringValue(BRACKET_LEFT)
                        + bindPhone + getStringValue(BRACKET_RIGHT);
                boundPhoneText.setText(boundPhone);
            } else {
                bindListImage.setImageResource(getDrawableRes("dk_text_bind_list"));
            }
        }
    }

    /**
     * All four rows of the normal page share one ManageClickListener instance, created on the
     * first push only. The switch-account row is hidden in the two account-UI SDK modes.
     */
    final void showNormalView() {
        boolean isNew = pushView(normalView);
        String key = (String) normalView.getTag();
        titleImage.setBackgroundResource(getDrawableRes(key));
        if (isNew) {
            nickNameTextNormal = (TextView) findViewById(getIdRes("dk_nick_name_normal"));
            modifyNickNameImageNormal = (ImageView) normalView
                    .findViewById(getIdRes("dk_modify_nick_name_normal"));
            modifyPwdLayout = (RelativeLayout) normalView.findViewById(getIdRes("dk_moify_pwd_normal"));
            bindLayout = (RelativeLayout) normalView.findViewById(getIdRes("dk_bind_or_modify_bind_normal"));
            switchAccountLayoutNormal = (RelativeLayout) normalView.findViewById(getIdRes("dk_switch_account_normal"));
            if (DKPlatform.getInstance().getSdkMode() == SdkMode.SDK_DKACCOUNT_UI || DKPlatform.getInstance().getSdkMode() == SdkMode.SDK_PAY_AND_DKACCOUNT_UI) {
                switchAccountLayoutNormal.setVisibility(View.GONE);
            } else {
                switchAccountLayoutNormal.setVisibility(View.VISIBLE);
            }
            boundPhoneText = (TextView) normalView.findViewById(getIdRes("dk_bind_phone_yet"));
            bindListImage = (ImageView) normalView.findViewById(getIdRes("dk_img_bind_or_modify_bind_list_id"));

            normalViewClickListener = new ManageClickListener(this);
            modifyNickNameImageNormal.setOnClickListener(normalViewClickListener);
            modifyPwdLayout.setOnClickListener(normalViewClickListener);
            bindLayout.setOnClickListener(normalViewClickListener);
            switchAccountLayoutNormal.setOnClickListener(normalViewClickListener);
            if (nickName != null && !("".equals(nickName))) {
                nickNameTextNormal.setText(nickName);
            } else {
                nickNameTextNormal.setText(getStringRes(DEFAULT_NICKNAME));
            }
            if (bindPhone != null && !("".equals(bindPhone))) {
                bindListImage.setImageResource(getDrawableRes("dk_text_modify_bind_list"));
                String boundPhone = getStringValue(BRACKET_LEFT)
                        + bindPhone + getStringValue(BRACKET_RIGHT);
                boundPhoneText.setText(boundPhone);
            } else {
                bindListImage.setImageResource(getDrawableRes("dk_text_bind_list"));
            }
        }
    }

    /**
     * ModifyPasswordClickListener on the confirm row reads the three password fields found here.
     * The markPrePwdWrong, markNewPwdWrong and markCheckPwdWrong methods highlight those same
     * fields.
     */
    final void showModifyPwdView() {
        log("setModifyPwdView begin");
        boolean isNew = pushView(modifyPwdView);
        String key = (String) modifyPwdView.getTag();
        titleImage.setBackgroundResource(getDrawableRes(key));
        if (isNew) {
            prePwdEdit = (EditText) modifyPwdView
                    .findViewById(getIdRes("dk_account_manager_pre_pwd"));
            newPwdEdit = (EditText) modifyPwdView
                    .findViewById(getIdRes("dk_account_manager_new_pwd"));
            checkNewPwdEdit = (EditText) modifyPwdView
                    .findViewById(getIdRes("dk_account_manager_check_new_pwd"));
            modifyPwdConfirmLayout = (LinearLayout) modifyPwdView
                    .findViewById(getIdRes("dk_modify_pwd_confirm"));
            modifyPwdClickListener = new ModifyPasswordClickListener(this);
            modifyPwdConfirmLayout.setOnClickListener(modifyPwdClickListener);
        }
    }

    /**
     * A single BindPhoneClickListener serves both the get-code button and the bind-now row, so
     * that listener must tell the two views apart.
     */
    final void showBindPhoneView() {
        boolean isNew = pushView(bindPhoneView);
        String key = (String) bindPhoneView.getTag();
        titleImage.setBackgroundResource(getDrawableRes(key));
        if (isNew) {
            bindPhoneEdit = (EditText) bindPhoneView.findViewById(getIdRes("dk_phone_edit_account_manager"));
            bindVerifyButton = (Button) bindPhoneView.findViewById(getIdRes("dk_get_verfify_code_text"));
            bindVerifyEdit = (EditText) bindPhoneView
                    .findViewById(getIdRes("dk_verify_bind_phone_edit_account_manager"));
            bindNowLayout = (LinearLayout) bindPhoneView.findViewById(getIdRes("dk_bind_phone_now"));

            bindClickListener = new BindPhoneClickListener(this);
            bindVerifyButton.setOnClickListener(bindClickListener);
            bindNowLayout.setOnClickListener(bindClickListener);
        }
    }

    /**
     * The fields are found through the activity's findViewById, which only reaches attached views,
     * so pushView must add the page before the lookups. Listeners and the prefilled, disabled
     * phone field are set again on every call.
     */
    final void showCheckPrePhoneView() {
        boolean isNew = pushView(checkPrePhoneView);
        String key = (String) checkPrePhoneView.getTag();
        titleImage.setBackgroundResource(getDrawableRes(key));
        log("setCheckPrePhoneView()");
        if (isNew) {
            checkPhoneEdit = (EditText) findViewById(getIdRes("dk_check_phone_edit_account_manager"));
            checkPhoneVerifyButton = (Button) findViewById(getIdRes("dk_get_verfify_code_text_check_phone"));
            checkPhoneVerifyEdit = (EditText) findViewById(getIdRes("dk_verify_check_phone_edit_account_manager"));
            checkPhoneNextLayout = (LinearLayout) findViewById(getIdRes("dk_modify_phone_next_step"));

            checkPhoneClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The check uses bindPhone rather than the edit text, because the field holds
                    // a label plus the number and cannot be edited. The number must be exactly 11
                    // characters; for example, a 10-character value is rejected with the
                    // phone-wrong toast.
                    if (v == checkPhoneVerifyButton) {
                        final Button btn = (Button) v;
                        final String phone = bindPhone;
                        if (phone == null || "".equals(phone)) {
                            markCheckPhoneWrong();
                            showToast("dk_phone_null");
                            return;
                        } else if (phone.length() != 11) {
                            markCheckPhoneWrong();
                            showToast("dk_phone_wrong");
                            return;
                        }
                        disableVerifyButton(btn);
                        // The label is captured before the countdown overwrites the text, so
                        // onFinish can restore it. The button then counts from 60 down to 1 and is
                        // enabled again.
                        final CharSequence label = btn.getText();
                        checkPhoneCountdownTask = new CountdownTask(60, new CountdownListener() {
                            @Override
                            public void onTick(int secondsLeft) {
                                btn.setText(String.valueOf(secondsLeft));
                            }

                            @Override
                            public void onFinish() {
                                btn.setText(label);
                                enableVerifyButton(btn);
                            }
                        });
                        handler.post(checkPhoneCountdownTask);

                    } else if (v == checkPhoneNextLayout) {
                        String phone = bindPhone;
                        String verify = checkPhoneVerifyEdit.getText().toString();
                        if (phone == null || "".equals(phone)) {
                            showToast("dk_phone_null");
                            markCheckPhoneWrong();
                            return;
                        } else if (phone.length() != 11) {
                            markCheckPhoneWrong();
                            showToast("dk_phone_wrong");
                            return;
                        }
                        if (verify == null || "".equals(verify)) {
                            showToast("dk_verify_code_null");
                            markCheckVerifyWrong();
                            return;
                        }
                        showModifyBindView();
                    }

                }
            };
        }

        checkPhoneVerifyButton.setOnClickListener(checkPhoneClickListener);
        checkPhoneNextLayout.setOnClickListener(checkPhoneClickListener);

        log("111");
        // The field shows the CURRENT_BINDING string followed by the number and is disabled, so
        // the user only sees which phone is being checked.
        if (bindPhone != null && !("".equals(bindPhone))) {
            String checkPhoneText = getStringValue(CURRENT_BINDING)
                    + bindPhone;
            checkPhoneEdit.setText(checkPhoneText);
            checkPhoneEdit.setEnabled(false);
        }
    }

    /**
     * On the first show only, the phone and code fields are cleared and the phone field takes
     * focus. Later shows keep whatever text was left.
     */
    final void showModifyBindView() {
        boolean isNew = pushView(modifyBindView);
        String key = (String) modifyBindView.getTag();
        titleImage.setBackgroundResource(getDrawableRes(key));
        if (isNew) {
            modifyBindPhoneEdit =
                    (EditText) findViewById(getIdRes("dk_phone_edit_account_manager_modify_bind"));
            modifyBindVerifyButton =
                    (Button) findViewById(getIdRes("dk_get_verfify_code_text_modify_bind"));
            modifyBindVerifyEdit = (EditText) findViewById(getIdRes("dk_verify_bind_phone_edit_account_manager_modify_bind"));
            modifyBindConfirmLayout = (LinearLayout) findViewById(getIdRes("dk_bind_phone_now_modify_bind"));
            if (modifyBindConfirmLayout == null) {
                log("commitModifyPhone == null");
            } else {
                log("commitModifyPhone != null");
            }

            modifyBindClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The new number comes from the edit text and is checked by length only, so it
                    // must be exactly 11 characters of any kind. On success, the button is
                    // disabled and runs its own 60-second countdown.
                    if (v == modifyBindVerifyButton) {
                        final Button btn = (Button) v;
                        final String newPhone = modifyBindPhoneEdit.getText().toString();

                        if (newPhone == null || "".equals(newPhone)) {
                            markModifyBindPhoneWrong();
                            showToast("dk_phone_null");
                            return;
                        } else if (newPhone.length() != 11) {
                            markModifyBindPhoneWrong();
                            showToast("dk_phone_wrong");
                            return;
                        }
                        disableVerifyButton(btn);
                        final CharSequence label = btn.getText();
                        modifyBindCountdownTask = new CountdownTask(60, new CountdownListener() {
                            @Override
                            public void onTick(int secondsLeft) {
                                btn.setText(String.valueOf(secondsLeft));
                            }

                            @Override
                            public void onFinish() {
                                btn.setText(label);
                                enableVerifyButton(btn);
                            }
                        });
                        handler.post(modifyBindCountdownTask);

                    } else if (v == modifyBindConfirmLayout) {
                        String newPhone = modifyBindPhoneEdit.getText().toString();
                        String verify = modifyBindVerifyEdit.getText().toString();
                        if (newPhone == null || "".equals(newPhone)) {
                            markModifyBindPhoneWrong();
                            showToast("dk_phone_null");
                            return;
                        } else if (newPhone.length() != 11) {
                            markModifyBindPhoneWrong();
                            showToast("dk_phone_wrong");
                            return;
                        }
                        if (verify == null || "".equals(verify)) {
                            markModifyBindVerifyWrong();
                            showToast("dk_verify_code_null");
                            return;
                        }
                    }
                }
            };
            modifyBindPhoneEdit.setText("");
            modifyBindVerifyEdit.setText("");
            modifyBindPhoneEdit.requestFocus();
            modifyBindVerifyButton.setOnClickListener(modifyBindClickListener);
            modifyBindConfirmLayout.setOnClickListener(modifyBindClickListener);
        }
    }

    /**
     * Back hides the soft keyboard first, so it does not stay up over the previous page, and then
     * pops one page. Close finishes the whole activity whatever the stack depth.
     */
    @Override
    public void onClick(View v) {
        if (v == backImage) {
            hideKeyboard();
            onBackPressed();
        } else if (v == closeImage) {
            finish();
        }
    }

    /**
     * resName is a string resource name; getStringRes turns it into an id, and its text is shown
     * as a toast.
     */
    final void showToast(String resName) {
        ToastUtil.showToast(this, getResources().getString(getStringRes(resName)));

    }

    /**
     * \w allows ASCII letters, digits and underscore, and matches() needs the whole string to fit.
     * "abc_12" passes, "abc12" (5 chars) fails, and "abc 123" fails on the space. A null password
     * returns false.
     */
    final boolean isValidPassword(String pwd) {
        if (pwd != null) {
            Pattern pattern = Pattern.compile("\\w{6,16}");
            Matcher matcher = pattern.matcher(pwd);
            return matcher.matches();
        }

        return false;
    }

    /**
     * Spaces are trimmed from the ends and then removed inside before the check. "ab cd" becomes
     * "abcd" and passes: ASCII letters and digits, 4 to 14 characters. An empty name toasts
     * usernameHint and a bad one toasts USERNAME_ERROR, so callers only need to return on false.
     */
    protected boolean validateUsername(String username, String usernameHint) {
        boolean ret = false;
        username = username.trim();
        if (username != null && !"".equals(username)) {
            String user = username.replaceAll(" ", "");
            Pattern p = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
            Matcher m = p.matcher(user);
            if (m.matches() && user.length() >= 4 && user.length() <= 14) {
                ret = true;
            } else {
                ToastUtil.showToast(this, getResources()
                        .getString(getStringRes(USERNAME_ERROR)));
                ret = false;
            }
        } else {
            ToastUtil.showToast(this, usernameHint);
            ret = false;
        }
        return ret;
    }

    /**
     * The grey background and the disabled state show that a countdown is running.
     * enableVerifyButton restores the selector background and black text.
     */
    void disableVerifyButton(Button button) {
        button.setBackgroundResource(getDrawableRes("dk_get_verify_disabled"));
        button.setTextColor(getDimenRes("dk_color_666666"));
        button.setEnabled(false);
    }

    void enableVerifyButton(Button button) {
        button.setBackgroundResource(getDrawableRes("dk_get_verify_btn_selector"));
        button.setEnabled(true);
        button.setTextColor(Color.BLACK);
    }

    /**
     * Hides every page on the stack, then either re-shows the target already in the container or
     * adds it at index 0, and pushes it. It returns true only on the first add, which is what
     * gates each page's one-time setup. For example, [normal, bind] plus normal becomes [normal,
     * bind, normal].
     */
    private boolean pushView(View view) {
        if (viewStack.size() > 0) {
            for (int i = 0, len = viewStack.size(); i < len; i++) {
                View tempView = viewStack.get(i);
                if (tempView != null) {
                    tempView.setVisibility(View.GONE);
                }
            }
        }
        boolean ret = false;
        int index = contentContainer.indexOfChild(view);
        if (index != -1) {
            view.setVisibility(View.VISIBLE);
            ret = false;
        } else {
            contentContainer.addView(view, 0);
            ret = true;
        }
        viewStack.add(view);
        return ret;
    }

    /**
     * With one page, back finishes the activity. With more, the top is popped and hidden, and the
     * new top is shown with its title. Every lower page is hidden too, in case a duplicate entry
     * had made one visible. An empty stack does nothing.
     */
    @Override
    public void onBackPressed() {
        int size = viewStack.size();
        if (size == 1) {
            this.finish();
        } else if (size > 1) {
            viewStack.pop().setVisibility(View.GONE);
            View nextView = viewStack.peek();
            String key = (String) nextView.getTag();
            titleImage.setBackgroundResource(getDrawableRes(key));
            nextView.setVisibility(View.VISIBLE);
            for (int i = 0; i < viewStack.size() - 1; i++) {
                viewStack.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receivers exist only when the platform context was present during onCreate.
     */
    @Override
    protected void onDestroy() {
        // Calling unregisterReceiver for a receiver that was never registered throws, so both
        // receivers are unregistered only when onCreate got as far as creating them.
        if (smsSentReceiver != null && smsStateReceiver != null) {
            unregisterReceiver(smsSentReceiver);
            unregisterReceiver(smsStateReceiver);
        }
        super.onDestroy();
    }

    /**
     * Builds a title-less, transparent, vertically centred dialog and puts the complete-info
     * content into dk_dialog_content at full width. CompleteInfoAction then chooses the button
     * panel.
     */
    final Dialog createCompleteInfoDialog() {
        Dialog dialog = new Dialog(this, ResourceUtil.getStyleId(this, DIALOG_STYLE));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutRes("dk_layout_dialog_no_title"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout contentWrapped = (LinearLayout) dialog
                .findViewById(getIdRes("dk_dialog_content"));
        LinearLayout content = (LinearLayout) getLayoutInflater().inflate(
                getLayoutRes("dk_dialog_layout_complete_info"), null);
        ViewParent mExWeb = content.getParent();
        if (mExWeb != null) {
            ((ViewGroup) mExWeb).removeAllViews();
        }
        contentWrapped.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * The complete-info dialog of the first-in page: its confirm button takes the new password
     * (PasswordConfirmListener), whose callbacks reach this screen through {@code activity}.
     */
    final class CompleteInfoAction {
        /**
         * Exposes the outer activity to PasswordConfirmListener, which receives this action
         * object.
         */
        final DKAccountManagerActivity activity = DKAccountManagerActivity.this;

        /**
         * The dialog is shown first and then set to its single-button panel. The confirm button
         * gets the password field, loading row, hint text, dialog and the button itself, so the
         * listener can drive the whole dialog.
         */
        void show() {
            Dialog dialog = createCompleteInfoDialog();
            dialog.show();
            dialog.findViewById(getIdRes("dk_two_button")).setVisibility(View.GONE);
            dialog.findViewById(getIdRes("dk_one_button")).setVisibility(View.VISIBLE);
            ImageButton confirm = (ImageButton) dialog.findViewById(getIdRes("dk_dialog_one_btn"));
            confirm.setOnClickListener(new PasswordConfirmListener(this,
                    (EditText) dialog.findViewById(getIdRes("dk_complete_info_pwd")),
                    (LinearLayout) dialog.findViewById(getIdRes("dk_complete_info_loading")),
                    (TextView) dialog.findViewById(getIdRes("dk_complete_info_hint")), dialog, confirm));
        }
    }

    /**
     * The close icon, loading row and message are hidden at first. The login button checks, in
     * order: a non-empty name, the validateUsername rules, then a non-empty password. It stops at
     * the first failure, with a toast already shown.
     */
    final void showLoginDialog() {
        Dialog dialog = createLoginDialog();
        dialog.show();
        ((ImageView) dialog.findViewById(getIdRes("dk_dialog_close")))
                .setVisibility(View.GONE);
        final EditText username = (EditText) dialog
                .findViewById(getIdRes("dk_username_edit"));
        final EditText pwd = (EditText) dialog.findViewById(getIdRes("dk_pwd_edit"));
        final ImageButton loginBtn = (ImageButton) dialog
                .findViewById(ResourceUtil.getViewId(this, "dk_dialog_one_btn"));
        loginBtn.setImageResource(ResourceUtil.getDrawableId(DKAccountManagerActivity.this,
                "dk_login"));
        final LinearLayout loading = (LinearLayout) dialog
                .findViewById(getIdRes("dk_dialog_loading_login"));
        loading.setVisibility(View.GONE);
        final TextView message = (TextView) dialog
                .findViewById(getIdRes("dk_dialog_msg_hint_login"));
        message.setVisibility(View.GONE);
        loginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String user = username.getText().toString();
                if (user == null || "".equals(user)) {
                    ToastUtil.showToast(DKAccountManagerActivity.this, getStringValue
                            ("dk_please_input_username"));
                    return;
                }

                String validuser = getStringValue("dk_login_userhint");
                if (!validateUsername(user, validuser)) {
                    return;
                }

                String pass = pwd.getText().toString();
                if (pass == null || "".equals(pass)) {
                    ToastUtil.showToast(DKAccountManagerActivity.this, getStringValue
                            ("dk_please_input_pwd"));
                    return;
                }
            }
        });
    }

    /**
     * Uses the competition frame with a visible login title. The login content is placed into
     * dk_dialog_content, and only the one-button panel is left visible.
     */
    private Dialog createLoginDialog() {
        Dialog dialog = new Dialog(this, ResourceUtil.getStyleId(this, DIALOG_STYLE));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutRes("dk_layout_dialog_competiton"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        TextView title = (TextView) dialog.findViewById(getIdRes("dk_dialog_title"));
        title.setText(getStringRes(LOGIN_TITLE));
        title.setVisibility(View.VISIBLE);
        LinearLayout contentWrapped = (LinearLayout) dialog
                .findViewById(getIdRes("dk_dialog_content"));
        LinearLayout content = (LinearLayout) getLayoutInflater().inflate(
                getLayoutRes("dk_dialog_layout_login"), null);
        ViewParent mExWeb = content.getParent();
        if (mExWeb != null) {
            ((ViewGroup) mExWeb).removeAllViews();
        }
        contentWrapped.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        LinearLayout layout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(this, "dk_buttonPanel"));
        LinearLayout twoButtonPanel = (LinearLayout) dialog
                .findViewById(ResourceUtil.getViewId(this, "dk_two_button"));
        twoButtonPanel.setVisibility(View.GONE);
        LinearLayout oneButtonPanel = (LinearLayout) dialog
                .findViewById(ResourceUtil.getViewId(this, "dk_one_button"));
        oneButtonPanel.setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * Resolves the nickname layout through the given context and builds the dialog from it with
     * createDialog.
     */
    Dialog createCompleteNicknameDialog(Context applicationContext) {
        int layout_id = ResourceUtil.getLayoutId(applicationContext,
                "dk_dialog_layout_complete_nickname");
        return createDialog(applicationContext, layout_id);

    }

    /**
     * Unlike the other builders, style, frame layout, view ids and inflater all come from the
     * context passed in rather than from this activity.
     */
    private Dialog createDialog(Context context, int layoutResId) {
        Dialog dialog = new Dialog(context,
                ResourceUtil.getStyleId(context, DIALOG_STYLE));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayoutId(context,
                "dk_layout_dialog_competiton"));
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout contentWrapped = (LinearLayout) dialog
                .findViewById(ResourceUtil.getViewId(context, "dk_dialog_content"));
        LinearLayout content = (LinearLayout) LayoutInflater.from(context)
                .inflate(layoutResId, null);
        ViewParent mExWeb = content.getParent();
        if (mExWeb != null) {
            ((ViewGroup) mExWeb).removeAllViews();
        }
        contentWrapped.addView(content, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return dialog;
    }

    /**
     * Writes under the tag "wen", and only while debugEnabled is true.
     */
    final void log(String message) {
        if (debugEnabled) {
            Log.d("wen", message);
        }
    }

    /**
     * Each mark method focuses the field at fault and sets its wrong-input background. It resets
     * the sibling fields to the normal selector, so only one field of the page is highlighted at a
     * time.
     */
    final void markBindPhoneWrong() {
        bindPhoneEdit.requestFocus();
        bindPhoneEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
        bindVerifyEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
    }

    final void markBindVerifyWrong() {
        bindVerifyEdit.requestFocus();
        bindVerifyEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
        bindPhoneEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));

    }

    final void markPrePwdWrong() {
        prePwdEdit.requestFocus();
        prePwdEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
        newPwdEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
        checkNewPwdEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
    }

    final void markNewPwdWrong() {
        newPwdEdit.requestFocus();
        newPwdEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
        prePwdEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
        checkNewPwdEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
    }

    final void markCheckPwdWrong() {
        checkNewPwdEdit.requestFocus();
        checkNewPwdEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
        prePwdEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
        newPwdEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));

    }

    /**
     * Moves focus to the phone field and resets the code field's background.
     */
    final void markCheckPhoneWrong() {
        checkPhoneEdit.requestFocus();
        checkPhoneVerifyEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
    }

    final void markCheckVerifyWrong() {
        checkPhoneVerifyEdit.requestFocus();
        checkPhoneVerifyEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
    }

    final void markModifyBindPhoneWrong() {
        modifyBindPhoneEdit.requestFocus();
        modifyBindPhoneEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
        modifyBindVerifyEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
    }

    final void markModifyBindVerifyWrong() {
        modifyBindVerifyEdit.requestFocus();
        modifyBindVerifyEdit.setBackgroundResource(getDrawableRes("dk_editview_wrong"));
        modifyBindPhoneEdit.setBackgroundResource(getDrawableRes("dk_edittext_selector"));
    }

    /**
     * Uses the focused view's window token; when nothing has focus the keyboard is left as it is.
     */
    private void hideKeyboard() {
        InputMethodManager service = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service != null) {
            View view = getCurrentFocus();
            if (view != null) {
                service.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Each call builds the sent intent with FLAG_CANCEL_CURRENT, so the previous one is cancelled
     * and only the latest send can report back to SmsSentReceiver. No delivery intent is passed,
     * so only the send result is reported.
     */
    final void sendVerifySms(String msg) {
        SmsManager smgr = SmsManager.getDefault();
        Intent sendIntent = new Intent(INTENT_ACTION_SMS_SEND_FOR_COMPLETE_INFO);
        PendingIntent sentIntent =
                PendingIntent.getBroadcast(this,
                        0, sendIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        String smsSendAddr = "";
        // Strategy "0" uses the stored number for the detected carrier. Strategy "1" uses the
        // stored public number for every carrier. Any other value uses the built-in AppConfig
        // numbers and ignores stored ones. For example, with "0", ChinaUnicom and an empty stored
        // value, AppConfig.SMS_NUMBER_CHINA_UNICOM is used.
        String strategy = preferences
                .getString("file_str_sms_send_strategy");
        if ("0".equals(strategy)) { // 选择最优发送策略
            switch (carrier) {
                case ChinaMobile:
                    smsSendAddr = preferences
                            .getString("file_str_yidong_num");
                    // An empty stored number falls back to the built-in constant for that carrier.
                    if ("".equals(smsSendAddr)) {
                        smsSendAddr = AppConfig.SMS_NUMBER_CHINA_MOBILE;
                    }
                    break;
                case ChinaUnicom:
                    smsSendAddr = preferences
                            .getString("file_str_liantong_num");
                    if ("".equals(smsSendAddr)) {
                        smsSendAddr = AppConfig.SMS_NUMBER_CHINA_UNICOM;
                    }
                    break;
                case ChinaTelcom:
                    smsSendAddr = preferences
                            .getString("file_str_dianxin_num");
                    if ("".equals(smsSendAddr)) {
                        smsSendAddr = AppConfig.SMS_NUMBER_CHINA_TELECOM;
                    }
                    break;
                case UNKNOWN:
                    smsSendAddr = preferences
                            .getString("file_str_public_num");
                    if ("".equals(smsSendAddr)) {
                        smsSendAddr = AppConfig.SMS_NUMBER_PUBLIC;
                    }
                    break;
                // A carrier value outside the four listed cases leaves smsSendAddr as the empty
                // string.
                default:
                    break;
            }
        } else if ("1".equals(strategy)) { // 选择统一号码
            smsSendAddr = preferences
                    .getString("file_str_public_num");
            if ("".equals(smsSendAddr)) {
                smsSendAddr = AppConfig.SMS_NUMBER_PUBLIC;
            }
        } else { // 强制使用内置号码
            switch (carrier) {
                case ChinaMobile:
                    smsSendAddr = AppConfig.SMS_NUMBER_CHINA_MOBILE;
                    break;
                case ChinaUnicom:
                    smsSendAddr = AppConfig.SMS_NUMBER_CHINA_UNICOM;
                    break;
                case ChinaTelcom:
                    smsSendAddr = AppConfig.SMS_NUMBER_CHINA_TELECOM;
                    break;
                case UNKNOWN:
                    smsSendAddr = AppConfig.SMS_NUMBER_PUBLIC;
                    break;
                default:
                    break;
            }
        }
        // A null service-centre address means the device's default SMS centre is used.
        smgr.sendTextMessage(smsSendAddr, null, msg, sentIntent, null);
    }

    /**
     * Sets a one-shot alarm 90 seconds from now that can wake the device. Because the same
     * timerIntent is reused, calling this again replaces any alarm still pending.
     */
    final void startSmsTimer() {
        log("startTimer()");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.SECOND, 90);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                c.getTimeInMillis(), timerIntent);
    }

    /**
     * Cancels whichever alarm timerIntent currently has pending; it does nothing when none is set.
     */
    private void stopTimer() {
        log("stopTimer");
        alarmManager.cancel(timerIntent);
    }

    /**
     * The alarm is cancelled after a real send result, so the unknown-state broadcast cannot
     * follow a result that has already arrived.
     */
    private void onSmsSent() {
        if (smsStateListener != null) {
            smsStateListener.onSent();
        }
        stopTimer();
    }

    private void onSmsFailed() {
        if (smsStateListener != null) {
            smsStateListener.onFailed();
        }
        stopTimer();
    }

    /**
     * No stopTimer call here, because this path only runs after the alarm has gone off.
     */
    private void onSmsStateUnknown() {
        if (smsStateListener != null) {
            smsStateListener.onUnknown();
        }
    }

}
