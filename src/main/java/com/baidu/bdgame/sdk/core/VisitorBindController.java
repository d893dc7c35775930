/*
 * Runs a screen that binds the current user to a phone number or email: the user requests a
 * verification code, then submits account, password and code. Guest and non-guest users use
 * separate BdGameApi calls at each step and see different titles and hints. A successful code
 * request records the account in boundAccount and starts a countdown of up to 60 seconds. The
 * complete button stays disabled until the typed account equals boundAccount and both password and
 * code are non-empty. A successful bind clears the session's bduss, sets the activity result, then
 * shows a follow-up screen or finishes.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.WebActivity;
import com.bridetra.platform.single.util.ResourceUtil;

public class VisitorBindController extends BaseController {

    /**
     * Current user read in the constructor; every later isGuest branch reads it.
     */
    private BDPlatformUser user;

    /**
     * View fields bound in createContentView and used by the listeners; VerifyCodeCountdown also
     * writes codeButton and sentTipView directly through its owner.
     */
    private TextView titleView;
    private ImageView closeButton;
    private TextView tipView;
    private AutoCompleteTextView accountInput;
    private ImageView clearAccountButton;
    private EditText passwordInput;
    private ImageView clearPasswordButton;
    private ImageView togglePasswordButton;
    private EditText verifyCodeInput;
    private ImageView clearVerifyCodeButton;
    private Button codeButton;
    private TextView sentTipView;
    private TextView loginMailView;
    private Button completeButton;

    /**
     * false means the next toggle click switches the field to the visible-password type.
     */
    private boolean passwordVisible = false;

    /**
     * Null until the first successful code request, then replaced with a new instance on each
     * later success.
     */
    private VerifyCodeCountdown countdown;
    /**
     * Normalized account that last received a code; isValidAccount requires the typed account to
     * equal it, and the mail link and guest success screen also use it.
     */
    private String boundAccount;

    /**
     * Asks the activity to finish when no current user is found.
     */
    public VisitorBindController(ControllerStack host) {
        super(host);
        user = UserManager.getInstance().getCurrentUser(getAppContext());
        if (user == null) {
            finishActivity();
        }
    }

    @Override
    protected View createContentView(Activity activity) {
        // Layout and view ids are looked up by name through ResourceUtil, so each name must exist
        // in the resources. Every view field is bound here, before onContentViewCreated wires the
        // listeners.
        View contentView = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(getAppContext(), "bdp_view_controller_account_visitor_bind"), null);
        titleView = (TextView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_title"));

        closeButton = (ImageView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "img_close"));

        tipView = (TextView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_tip"));

        accountInput = (AutoCompleteTextView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(),
                "actv_account"));
        clearAccountButton = (ImageView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "img_account_del"));

        passwordInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "edt_password"));
        clearPasswordButton = (ImageView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "img_password_del"));
        togglePasswordButton = (ImageView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(),
                "img_password_show"));

        verifyCodeInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "edt_verifycode"));
        clearVerifyCodeButton = (ImageView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(),
                "img_verifycode_del"));
        codeButton = (Button) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "btn_get_verifycode"));

        sentTipView = (TextView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_sent_tip"));

        loginMailView = (TextView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_login_mail"));

        completeButton = (Button) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "btn_complete"));

        return contentView;
    }

    /**
     * Wires all listeners once the views are bound, sets the initial button state, and calls the
     * base implementation last.
     */
    @Override
    protected void onContentViewCreated(final Activity activity, View contentView) {
        accountInput.setHintTextColor(ResourceUtil.getColorValue(activity, "bdp_color_text_hint"));

        // Guests also submit session record 16 when the screen opens.
        if (user.isGuest()) {
            TagUploader.submit(activity, SessionRecord.create(16));
            titleView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_title"));
            tipView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_tip"));
            accountInput.setHint(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_hint_account"));
        } else {
            titleView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_title_not_baidu"));
            tipView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_tip_not_baidu"));
            accountInput.setHint(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_hint_account_not_baidu"));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Suggests email completions while the account is typed.
        EmailAutoComplete.attachAutoComplete(accountInput);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field is focused and non-empty.
                if (accountInput.isFocused() && s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }

                // Every edit rechecks whether the complete button may be enabled.
                updateCompleteButton();

                // Editing the account stops any running countdown. boundAccount keeps its old
                // value, so the complete button stays disabled until the typed account matches it
                // again.
                if (countdown != null && countdown.isRunning()) {
                    countdown.stop();
                }
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the same visibility rule as the watcher when focus moves in or out.
                if (hasFocus && accountInput.getText().length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the text watcher, which hides this button, rechecks the
                // complete button and stops the countdown.
                accountInput.setText("");
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordInput.isFocused() && s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    // This clear button uses GONE where the other two use INVISIBLE, so its space
                    // collapses when it is hidden.
                    clearPasswordButton.setVisibility(View.GONE);
                }

                updateCompleteButton();
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the password watcher, applied on focus change.
                if (hasFocus && passwordInput.getText().length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        // Any editor action only hides the keyboard; returning true consumes the action.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getHost().hideKeyboard();
                return true;
            }
        });

        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        // Switches between the hidden and visible password input types and swaps the icon to
        // match.
        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    // Both class and variation are set each way; a variation alone leaves the
                    // field without the text class.
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    passwordVisible = false;
                    togglePasswordButton.setImageResource(ResourceUtil.getDrawableId(getAppContext(),
                             "bdp_icon_password_unshow"));
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    passwordVisible = true;
                    togglePasswordButton.setImageResource(ResourceUtil.getDrawableId(getAppContext(),
                            "bdp_icon_password_show"));
                }
                // Reapplied after every setInputType call so the field keeps the same typeface in
                // both modes.
                passwordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    clearVerifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeButton.setVisibility(View.INVISIBLE);
                }

                updateCompleteButton();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the code watcher, applied on focus change.
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    clearVerifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.setText("");
            }
        });

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is normalized before the checks, and that same value is captured for
                // the callbacks, so boundAccount later holds exactly what was sent.
                final String account = AccountFormat.normalize(accountInput.getText().toString());
                final boolean isPhone = PhoneDialer.isPhoneNumber(account);
                final boolean isEmail = AccountFormat.isEmail(account);

                // Only phone numbers or emails may request a code; anything else shows a toast and
                // sends nothing.
                if (!isPhone && !isEmail) {
                    ToastUtil.show(getAppContext(),
                            ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_wrong_account"));
                    return;
                }

                boolean success = false;
                if (user.isGuest()) {
                    // Both callbacks receive the captured isPhone and account, so the result
                    // refers to the account at click time even if the field has changed since.
                    success = BdGameApi.sendGuestBindVerifyCode(getAppContext(), account, new Callback2<Void>() {
                        @Override
                        public void onResult(int resultCode, String resultMsg, Void result) {
                            handleVerifyCodeResult(resultCode, resultMsg, isPhone, account);
                        }
                    });
                } else {
                    success = BdGameApi.sendNonGuestBindVerifyCode(getAppContext(), account, new Callback2<Void>() {
                        @Override
                        public void onResult(int resultCode, String resultMsg, Void result) {
                            handleVerifyCodeResult(resultCode, resultMsg, isPhone, account);
                        }
                    });
                }

                // Only when the API call returns true is the button disabled and relabeled.
                // handleVerifyCodeResult re-enables it on failure, and after a success the
                // countdown's onFinish does.
                if (success) {
                    codeButton.setEnabled(false);
                    codeButton.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_verifycode_getting"));
                }
            }
        });

        loginMailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is shown only after a code was sent to an email. If AccountFormat gives
                // no URL for boundAccount, a fixed default address is opened instead.
                String url = AccountFormat.getMailLoginUrl(boundAccount);
                if (TextUtils.isEmpty(url)) {
                    url = "http://www.baidu.com/";
                }
                WebActivity.start(getAppContext(), getAppContext().getString(
                        ResourceUtil.getStringId(getAppContext(),
                                "bdp_account_visitor_bind_login_mail")), url);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the same three inputs as updateCompleteButton, with the account normalized
                // the same way.
                String account = AccountFormat.normalize(accountInput.getEditableText().toString());
                String password = passwordInput.getEditableText().toString();
                String verifyCode = verifyCodeInput.getEditableText().toString();

                boolean success = false;
                // Guests complete through bindGuest and get the success screen; other accounts
                // use bindNonGuest, whose result may carry an alert.
                if (user.isGuest()) {
                    success = BdGameApi.bindGuest(getAppContext(), account, verifyCode, password,
                            new Callback2<Object>() {
                                @Override
                                public void onResult(int resultCode, String resultMsg, Object result) {
                                    handleBindResult(resultCode, resultMsg);
                                }
                            });
                } else {
                    success = BdGameApi.bindNonGuest(getAppContext(), account, verifyCode, password,
                            new Callback2<Object>() {
                                @Override
                                public void onResult(int resultCode, String resultMsg, Object result) {
                                    handleBindDataResult(resultCode, resultMsg, result);
                                }
                            });
                }

                // Both result handlers call dismissToast when they finish, on success and on
                // failure.
                if (success) {
                    showToast(null);
                }
            }
        });

        // Sets the initial state; boundAccount is still null, so the complete button starts
        // disabled.
        updateCompleteButton();

        // The base setup runs after all listeners are attached.
        super.onContentViewCreated(activity, contentView);
    }

    /**
     * Checks in order a valid account matching boundAccount, a non-empty password and a non-empty
     * code, and enables the button only if all pass. For example, a code sent to one address
     * followed by an edit to another address leaves the button disabled.
     */
    private void updateCompleteButton() {
        String account = AccountFormat.normalize(accountInput.getEditableText().toString());
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        if (!isValidAccount(account)) {
            completeButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            completeButton.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            completeButton.setEnabled(false);
            return;
        }

        completeButton.setEnabled(true);
    }

    /**
     * resultCode 0 means the code was sent: the account is recorded, the complete button is
     * rechecked (it may enable now if the other fields are filled), and a new countdown starts.
     * Phone accounts get the SMS tip and hide the mail link; emails get the mail tip and show the
     * link. Any other code restores the get-code button and toasts resultMsg.
     */
    private void handleVerifyCodeResult(int resultCode, String resultMsg, boolean isPhone, String account) {
        if (resultCode == 0) {
            boundAccount = account;

            updateCompleteButton();

            sentTipView.setVisibility(View.VISIBLE);
            countdown = new VerifyCodeCountdown(this);
            countdown.start();

            if (isPhone) {
                loginMailView.setVisibility(View.INVISIBLE);
                sentTipView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_sent_tip_sms"));
            } else {
                loginMailView.setVisibility(View.VISIBLE);
                sentTipView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_sent_tip_mail"));
            }
        } else {
            codeButton.setEnabled(true);
            codeButton.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_verifycode_get"));
            ToastUtil.show(getAppContext(), resultMsg);
        }
    }

    /**
     * Receives the elapsed seconds from the PeriodicTimerHandler base and updates the owner's
     * views on each tick.
     */
    static class VerifyCodeCountdown extends PeriodicTimerHandler<VisitorBindController> {
        public VerifyCodeCountdown(VisitorBindController owner) {
            super(owner);
        }

        @Override
        protected void onStart(VisitorBindController owner) {
        }

        @Override
        protected void onTick(VisitorBindController owner, int elapsedSeconds) {
            // Stops at 60 seconds or when the activity is finishing; otherwise it shows the
            // seconds left, so 15 elapsed shows 45 in the reget label.
            if (elapsedSeconds >= 60 || owner.getActivity().isFinishing()) {
                stop();
            } else {
                owner.codeButton
                        .setText(owner.getAppContext().getString(
                                ResourceUtil.getStringId(owner.getAppContext(),
                                        "bdp_account_visitor_bind_verifycode_reget"),
                                new Object[] {60 - elapsedSeconds}));
            }
        }

        @Override
        protected void onFinish(VisitorBindController owner) {
            owner.codeButton.setText(ResourceUtil.getStringId(owner.getAppContext(), "bdp_account_visitor_bind_verifycode_get"));
            owner.codeButton.setEnabled(true);
            owner.sentTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Guest bind completion. On success it clears the session account's bduss, submits record 17,
     * sets result 0 with the bind message, and replaces this screen with AccountSuccessController.
     * The bundle carries the title, boundAccount, the tip and a remark for phone or mail. On
     * failure, codes of 1000 or above submit record 18, and every failure toasts resultMsg.
     */
    private void handleBindResult(int resultCode, String resultMsg) {
        if (resultCode == 0) {
            UserAccount userAccount = SessionManager.getInstance().getAccount();
            if (userAccount != null) {
                // With bduss cleared, a later Passport.fromUser for this account stores no bs
                // token.
                userAccount.setBduss(null);
            }

            TagUploader.submit(getActivity(), SessionRecord.create(17));

            setResultWithData(0, getAppContext().getString(
                    ResourceUtil.getStringId(getAppContext(), "bdp_passport_visitor_bind")), null);

            // 绑定成功直接进入成功提示
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_title",
                    getAppContext().getString(
                    ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_title")));
            bundle.putString("bundle_key_account", boundAccount);
            bundle.putString("bundle_key_tip",
                    getAppContext().getString(
                            ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_success_tip")));

            final String remark;
            // The remark is chosen by account kind; anything that is not a phone number gets the
            // mail remark.
            if (PhoneDialer.isPhoneNumber(boundAccount)) {
                remark = getAppContext().getString(
                        ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_success_remark_phone"));
            } else {
                remark = getAppContext().getString(
                        ResourceUtil.getStringId(getAppContext(), "bdp_account_visitor_bind_success_remark_mail"));
            }
            bundle.putString("bundle_key_remark", remark);

            AccountSuccessController success = new AccountSuccessController(getHost());
            replaceController(success, bundle);
        } else {
            if (resultCode >= 1000) {
                TagUploader.submit(getActivity(), SessionRecord.create(18));
            }

            ToastUtil.show(getAppContext(), resultMsg);
        }
        // Runs on the success path and the failure path alike.
        dismissToast();
    }

    /**
     * Non-guest bind completion. Success clears bduss and sets result 0 as the guest path does,
     * then finishes unless the result is a LoginInfo with an alert. In that case
     * UpgradeDoneController shows the alert title and body and finishes the activity when OK is
     * pressed. Failure only toasts resultMsg.
     */
    private void handleBindDataResult(int resultCode, String resultMsg, Object result) {
        if (resultCode == 0) {
            UserAccount userAccount = SessionManager.getInstance().getAccount();
            if (userAccount != null) {
                userAccount.setBduss(null);
            }

            setResultWithData(0, getAppContext().getString(
                    ResourceUtil.getStringId(getAppContext(), "bdp_passport_visitor_bind")), null);

            if (result == null || !(result instanceof LoginInfo)) {
                finishActivity();
            } else {
                LoginInfo loginInfo = (LoginInfo) result;
                if (loginInfo.getAlert() == null) {
                    finishActivity();
                } else {
                    UpgradeDoneController upgradeDone = new UpgradeDoneController(getHost(),
                            loginInfo.getAlert().getTitle(), loginInfo.getAlert().getBody());
                    upgradeDone.setOnOkListener(new UpgradeDoneController.OnUpgradeOkListener() {
                        @Override
                        public void onOk() {
                            finishActivity();
                        }
                    });
                    replaceController(upgradeDone, null);
                }
            }
        } else {
            ToastUtil.show(getAppContext(), resultMsg);
        }
        dismissToast();
    }

    /**
     * Requires a non-empty account that equals boundAccount and is a phone number or email. While
     * boundAccount is null nothing passes, so the complete button cannot enable until a code
     * request has succeeded.
     */
    private boolean isValidAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }

        if (!account.equals(boundAccount)) {
            return false;
        }

        if (!PhoneDialer.isPhoneNumber(account) && !AccountFormat.isEmail(account)) {
            return false;
        }

        return true;
    }
}
