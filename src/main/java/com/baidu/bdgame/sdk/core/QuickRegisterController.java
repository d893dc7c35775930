/*
 * Drives a quick account-registration form with username and password fields and an optional
 * captcha row. Each field's listeners show its clear icon only while the field is focused and
 * non-empty, and recompute the register button's enabled state after every edit. Pressing register
 * starts a PassportSdkComponent task whose onStart runs submitRegistration, which sends a
 * QuickUserRegDTO through the SapiAccountManager account service. A captcha demand reveals the
 * captcha row and loads an image, and a taken username offers suggestions. On success the
 * controller logs in with the new session's bduss and finishes with result 0.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.QuickUserRegResult;
import com.baidu.sapi2.utils.StatEvent;
import com.baidu.sapi2.utils.StatService;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 快速注册控制器
 */
public class QuickRegisterController extends BaseController implements View.OnTouchListener {
    public QuickRegisterController(ControllerStack stack) {
        super(stack);

        // The page-view event is sent once per controller instance, at construction time, before
        // any view exists.
        StatService.onEvent(StatEvent.PV_QUICK_USER_REG);
    }

    private TextView backText;
    private ImageView closeIcon;
    private EditText accountInput;
    private ImageView accountClearIcon;
    private EditText passwordInput;
    private ImageView passwordClearIcon;
    private ImageView passwordToggleIcon;
    private LinearLayout captchaLayout;
    private EditText captchaInput;
    private ImageView captchaClearIcon;
    private ImageView captchaImage;
    private ImageView captchaLoadingIcon;
    private ImageView captchaRefreshIcon;
    private Button registerButton;

    @Override
    protected View createContentView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view fields stay null until this method assigns them, and every listener wired in
        // onContentViewCreated dereferences them.
        View contentView = inflater.inflate(ResourceUtil
                .getLayoutId(activity, "bdp_view_controller_account_register_baidu"), null);

        backText = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "txt_back"));
        closeIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(activity, "img_close"));

        accountInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "edt_account"));
        accountClearIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(
                activity, "img_account_del"));

        passwordInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "edt_pass"));
        passwordClearIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(activity, "img_pass_del"));
        // Unlike the other ids, this one is looked up with the application context rather than the
        // activity.
        passwordToggleIcon = (ImageView) contentView.findViewById(ResourceUtil
                .getViewId(getAppContext(), "img_password_show"));

        captchaLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity, "lin_verifycode"));
        captchaInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity, "edt_verifycode"));
        captchaClearIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(
                activity, "img_verifycode_del"));
        captchaImage = (ImageView) contentView.findViewById(ResourceUtil.getViewId(activity, "img_verifycode"));
        captchaLoadingIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(
                activity, "img_verifycode_loading"));
        captchaRefreshIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(
                activity, "img_change_verifycode"));

        registerButton = (Button) contentView.findViewById(ResourceUtil.getViewId(activity, "btn_register"));

        return contentView;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {

        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0. 如果可以回退，则回退到上一级页面
                if (!popController(null)) {
                    // 1. 如果不可以回退，则结束 Activity
                    finishActivity();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1. 结束 Activity
                finishActivity();
            }
        });

        // All three inputs and the register button share this controller as their touch listener.
        // onTouch returns false, so normal touch handling continues and only the one-time
        // statistic is added.
        accountInput.setOnTouchListener(this);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon needs both focus and text. Text set into an unfocused field, such
                // as a name picked from the suggestion dialog, leaves the icon hidden.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);

                } else {
                    accountClearIcon.setVisibility(View.GONE);
                }

                // The button state is re-evaluated after every change, including the programmatic
                // clears done by the clear icons.
                updateRegisterButton();

            }
        });

        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // This covers focus changes. Gaining focus with text present shows the icon, and
                // losing focus hides it even when text remains.
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);

                } else {
                    accountClearIcon.setVisibility(View.GONE);
                }
            }
        });

        accountClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing a non-empty field runs the TextWatcher above, which hides the icon and
                // disables the register button.
                accountInput.setText("");
            }
        });

        passwordInput.setOnTouchListener(this);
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
                    passwordClearIcon.setVisibility(View.VISIBLE);

                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }

                updateRegisterButton();

            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);

                } else {
                    passwordClearIcon.setVisibility(View.GONE);
                }
            }
        });

        // Any editor action on the password field only hides the keyboard. Returning true consumes
        // the action, so the keyboard's action key never submits the form.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 先隐藏键盘
                getHost().hideKeyboard();
                return true;
            }
        });

        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        // Each click swaps between the masked and the visible-password input types, flips
        // passwordHidden, and changes the icon drawable to match.
        passwordToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordHidden) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordHidden = false;
                    passwordToggleIcon.setImageResource(ResourceUtil
                            .getDrawableId(getAppContext(), "bdp_account_icon_pwd_hidden"));

                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordHidden = true;
                    passwordToggleIcon.setImageResource(ResourceUtil
                            .getDrawableId(getAppContext(), "bdp_account_icon_pwd_shown"));
                }

                // Changing to a password input type can switch the field to a monospace typeface,
                // so the sans-serif face is set again after every toggle.
                passwordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        captchaInput.setOnTouchListener(this);
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (captchaInput.isFocused() && s.length() > 0) {
                    captchaClearIcon.setVisibility(View.VISIBLE);

                } else {
                    captchaClearIcon.setVisibility(View.GONE);
                }

                updateRegisterButton();

            }
        });

        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && captchaInput.getText().length() > 0) {
                    captchaClearIcon.setVisibility(View.VISIBLE);

                } else {
                    captchaClearIcon.setVisibility(View.GONE);
                }
            }
        });

        captchaClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaInput.setText("");
            }
        });

        // Refresh requests a new image through loadCaptcha. It does nothing when the account
        // service holds no captcha key.
        captchaRefreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        registerButton.setOnTouchListener(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameLifecycle.onEventStart(getAppContext(), 6);

                // The registration itself runs inside this task. onStart submits the form,
                // onResult only toasts the message it is given, and both dismiss the loading
                // indicator shown just below.
                PassportSdkComponent sdkComponent = new PassportSdkComponent(getAppContext()) {
                    @Override
                    protected void onStart(Context context) {
                        submitRegistration();
                        dismissToast();
                    }

                    @Override
                    protected void onResult(Context context, int code, String message) {
                        ToastUtil.show(context, message);
                        dismissToast();
                    }
                };

                // The indicator is shown before the task starts; both component callbacks dismiss
                // it.
                showToast(null);

                BdGameApi.startTask(getAppContext(), sdkComponent);
            }
        });

        // This is evaluated once after wiring, so the button reflects whatever the fields hold
        // before the first edit.
        updateRegisterButton();

    }

    /**
     * The flag starts true; the toggle listener reads it and flips it on each click.
     */
    private boolean passwordHidden = true;

    private void submitRegistration() {
        // Only the username is normalized through AccountFormat; the password and captcha are sent
        // exactly as typed. username is final because the success path reuses it for the follow-up
        // loginWithBduss call.
        final String username = AccountFormat.normalize(accountInput.getEditableText().toString());
        String password = passwordInput.getEditableText().toString();
        String captcha = captchaInput.getEditableText().toString();

        QuickUserRegDTO regDTO = new QuickUserRegDTO();
        regDTO.username = username;
        regDTO.password = password;
        regDTO.captcha = captcha;

        // onStart shows the registering message and onFinish dismisses it. The outcome callbacks
        // in between only route to the handler methods defined inside this callback.
        SapiAccountManager.getInstance().getAccountService().quickUserReg(new QuickUserRegCallback() {
            @Override
            public void onStart() {
                showMessageCode(
                        ResourceUtil.getStringId(getAppContext(), "bdp_dialog_loading_register"));

            }

            @Override
            public void onFinish() {
                dismissToast();
            }

            @Override
            public void onCaptchaRequired(QuickUserRegResult result) {
                handleCaptchaRequired(result);
            }

            @Override
            public void onFailure(QuickUserRegResult result) {
                handleRegisterFailure(result);
            }

            @Override
            public void onSuccess(QuickUserRegResult result) {
                handleRegisterSuccess(result);
            }

            public void handleRegisterSuccess(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg success");
                // Success is judged by the current session, not by the result object. If there is
                // no session, or its bduss is empty, the registration-failure string is shown
                // instead of logging in.
                SapiAccount account = SapiAccountManager.getInstance().getSession();
                if (account != null && !TextUtils.isEmpty(account.bduss)) {
                    ToastUtil.show(getAppContext(), ResourceUtil
                            .getStringId(getAppContext(), "bdp_passport_register"));

                    // The login message replaces the registering message and is dismissed when
                    // loginWithBduss answers.
                    showMessageCode(ResourceUtil
                            .getStringId(getAppContext(), "bdp_dialog_loading_login"));

                    // 通过通行证帐号登录
                    BdGameApi.loginWithBduss(getAppContext(), username, account.bduss, new Callback2<Object>() {
                        @Override
                        public void onResult(int code, String message, Object reserved) {

                            dismissToast();

                            // Only code 0 finishes the controller, passing 0 and the localized
                            // login text. Any other code keeps the form open and toasts the
                            // returned message.
                            if (code == 0) {
                                finishWithResult(0, getAppContext().getString(ResourceUtil
                                        .getStringId(getAppContext(), "bdp_passport_login")), null);

                            } else {
                                ToastUtil.show(getAppContext(), message);
                            }
                        }
                    });

                } else {
                    ToastUtil.show(getAppContext(), ResourceUtil
                            .getStringId(getAppContext(), "bdp_error_fail_register"));
                }
            }

            @Override
            public void onUsernameExist(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg username exist");
                // sugUsernameList goes straight to the dialog. Choosing a name replaces the
                // account text, which re-runs the account TextWatcher and the button check, but
                // nothing is resubmitted automatically.
                UsernameSuggestionDialog.show(getActivity(), result.sugUsernameList, new UsernameSuggestionDialog.SuggestionSelectListener() {
                    @Override
                    public void onSelect(String username) {
                        accountInput.setText(username);
                    }

                    @Override
                    public void onClose() {

                    }
                });
            }

            public void handleRegisterFailure(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg fail");

                String tip;
                // A null result falls back to the generic registration-failure string, resolved
                // through the activity.
                if (result != null) {
                    tip = result.getResultMsg();
                } else {
                    tip = getActivity().getString(ResourceUtil
                            .getStringId(getActivity(), "bdp_error_fail_register"));
                }

                ToastUtil.show(getAppContext(), tip);

                // Every failure, whether or not a result was given, is also submitted through
                // TagUploader.
                TagUploader.submit(getAppContext(), SessionRecord.create(44));
            }

            public void handleCaptchaRequired(QuickUserRegResult result) {
                Logger.debug("BaiduPlatformSDK", "pass quickUserReg captcha required");
                // The row is shown before the image loads so the loading animation is visible.
                // While the row is visible, updateRegisterButton also requires a non-empty
                // captcha.
                setCaptchaVisible(true);
                loadCaptcha();
            }
        }, regDTO);

    }

    private void loadCaptcha() {
        // No request is made when the account service has no captcha key, so the image keeps its
        // previous content.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onStart() {
                    // Starting a load swaps the image for the spinner and clears any typed answer,
                    // since that answer belonged to the previous image.
                    setCaptchaLoading(true);
                    captchaInput.setText("");
                }

                @Override
                public void onFinish() {
                    setCaptchaLoading(false);

                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    handleCaptchaFailure(result);
                }

                @Override
                public void onSuccess(GetCaptchaResult result) {
                    handleCaptchaSuccess(result);
                }

                public void handleCaptchaSuccess(GetCaptchaResult result) {
                    Logger.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null for bytes it cannot decode, and setting a null
                    // bitmap leaves the image view empty.
                    Bitmap b = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    captchaImage.setImageBitmap(b);
                }

                public void handleCaptchaFailure(GetCaptchaResult result) {
                    // A failure is only logged. onFinish still stops the spinner, and the image
                    // view shows whatever it already had.
                    Logger.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

            });
        }
    }

    // 更新 UI：注册按钮状态
    private void updateRegisterButton() {
        String username = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String captcha = captchaInput.getEditableText().toString();

        // The checks run in order, and the first failing one disables the button. For example,
        // "abc" with "12345" is disabled because the password is under 6 characters. "abc" with
        // "123456" and the captcha row hidden is enabled. The same input with the row visible and
        // an empty captcha is disabled.
        if (TextUtils.isEmpty(username)) {
            registerButton.setEnabled(false);

        } else if (TextUtils.isEmpty(password) || !(password.length() >= 6)) {
            registerButton.setEnabled(false);

        } else if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captcha)) {
            registerButton.setEnabled(false);

        } else {
            // 1. 允许注册
            registerButton.setEnabled(true);
        }
    }

    // 更新 UI：是否显示验证码
    private void setCaptchaVisible(boolean visible) {
        // Only the visibility changes here; the button state is recomputed on the next field edit.
        if (visible) {
            captchaLayout.setVisibility(View.VISIBLE);
        } else {
            captchaLayout.setVisibility(View.GONE);
        }
    }

    // 更新 UI：验证码图片显示还是加载中动画
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingIcon.setVisibility(View.VISIBLE);
            // The loading icon's background must be an AnimationDrawable in the layout, otherwise
            // this cast throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoadingIcon.getBackground();
            animationDrawable.start();

        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingIcon.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) captchaLoadingIcon.getBackground();
            animationDrawable.stop();
        }
    }

    /**
     * statReported starts true, so the first call sends the event and clears the flag. Every later
     * call on this instance returns without reporting.
     */
    protected void reportOnce(StatEvent event) {
        if (statReported) {
            statReported = false;
            StatService.onEvent(event);
        }
    }

    private boolean statReported = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touched view still handle the event normally.
        reportOnce(StatEvent.OP_QUICK_USER_REG);
        return false;
    }

}
