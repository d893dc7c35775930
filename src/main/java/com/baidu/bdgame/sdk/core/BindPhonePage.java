/*
 * Drives a phone-binding screen hosted in a ControllerStack. It inflates the layout and wires the
 * phone and code inputs, their clear icons, and the get-code and submit buttons. On first show it
 * reads from the bundle a binding mode plus any email code or old phone number and code. The mode,
 * held in shared fields, picks which BdGameApi call sends the verification code and which submits
 * the bind. A successful code request starts a VerifyCountdown that relabels the get-code button
 * each tick, and its onFinish restores the button. A successful bind hands a bundle of display
 * strings to a new AccountSuccessController, while failures are shown as toasts.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

public class BindPhonePage extends BaseController {

    /**
     * Bundle keys read in onShow: KEY_BINDING_TYPE holds one of the BINDING_TYPE_* values, and the
     * other three carry the codes the email and old-phone modes send to the server.
     */
    public static final String KEY_BINDING_TYPE = "bundle_key_binding_type";
    public static final String KEY_EMAIL_CODE = "bundle_key_email_code";
    public static final String KEY_OLD_PHONE_NO = "bundle_key_old_phone_no";
    public static final String KEY_OLD_PHONE_CODE = "bundle_key_old_phone_code";

    /**
     * Binding modes; PLAIN is also what onShow uses when the bundle lacks KEY_BINDING_TYPE. Any
     * other value matches no case in the click handlers, so get-code shows the token-invalid toast
     * and submit does nothing.
     */
    public static final int BINDING_TYPE_PLAIN = 0;
    public static final int BINDING_TYPE_EMAIL = 1;
    public static final int BINDING_TYPE_OLD_PHONE = 2;

    private TextView titleView;
    private TextView backView;
    private ImageView closeImage;
    private TextView tipView;
    private EditText phoneInput;
    private ImageView phoneClearButton;
    private Button getCodeButton;
    private TextView sentTip;
    private EditText codeInput;
    private ImageView codeClearButton;
    private Button submitButton;
    private TextView newTip;

    /**
     * Null until the first successful code request; each success assigns a fresh instance, and the
     * phone watcher stops whichever one is current.
     */
    private VerifyCountdown countdown;
    /**
     * Set only on first show with a non-null bundle; otherwise it stays 0 (plain mode) and the
     * three code fields stay null.
     */
    private int bindingType;
    private String emailCode;
    private String oldPhoneNo;
    private String oldPhoneCode;

    public BindPhonePage(ControllerStack host) {
        super(host);
    }

    @Override
    protected View createContentView(Activity activity) {

        // Layout and view ids are looked up by resource name through ResourceUtil; views are kept
        // in fields so the listeners, onShow and the countdown can reach them later.
        View rootView = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(
                        getAppContext(), "bdp_view_controller_account_bind_phone"), null);

        titleView = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txt_title"));
        backView = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txt_back"));
        closeImage = (ImageView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "img_close"));
        tipView = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txt_tip"));
        phoneInput = (EditText) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "edt_phone_no"));
        phoneClearButton = (ImageView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "img_phone_no_del"));
        getCodeButton = (Button) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "btn_get_verifycode"));
        sentTip = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txt_sent_tip"));

        codeInput = (EditText) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "edt_verifycode"));
        codeClearButton = (ImageView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "img_verifycode_del"));

        submitButton = (Button) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "btn_submit"));

        newTip = (TextView) rootView.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txt_new_tip"));

        return rootView;
    }

    @Override
    protected void onContentViewCreated(final Activity activity, View contentView) {

        // Set back button visibility
        if (isHidden()) {
            // Back pops this controller with a null result and is offered only when isHidden()
            // returns true.
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popController(null);
                }
            });
        } else {
            // INVISIBLE keeps the back view's space in the layout, so the title does not shift
            // between the two cases.
            backView.setVisibility(View.INVISIBLE);
        }

        // Set close button listener
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close finishes the hosting activity rather than popping just this page.
                finishActivity();
            }
        });

        // Set phone edit text listener
        phoneInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The clear icon needs both focus and text, so text set while the field is unfocused
            // leaves it hidden; submit is re-evaluated on every edit.
            public void afterTextChanged(Editable s) {

                // Set delete button visibility
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }

                updateSubmitButton();

                // Stop countdown if phone no is modified
                if (countdown != null && countdown.isRunning()) {
                    // A running countdown belongs to the number the code was sent to, so any edit
                    // to the number, including clearing it, stops it.
                    countdown.stop();
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Applies the same focus-and-non-empty rule as the text watcher when focus moves in or
            // out.
            public void onFocusChange(View v, boolean hasFocus) {

                // Set delete button visibility if phone edit text is not empty
                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hide the keyboard on any editor action
                getHost().hideKeyboard();
                // Returning true marks the editor action as handled, so the keyboard is hidden and
                // no default action runs.
                return true;
            }
        });

        // Set phone delete button listener
        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing goes through afterTextChanged, which hides this icon, disables submit
                // and stops a running countdown.
                phoneInput.setText("");
            }
        });

        // Set get verify code button listener
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The number is not trimmed, and TextUtils.isEmpty only tests for null or length
                // 0, so " " passes this check and is sent as typed.
                final String phoneNo = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtil.show(getAppContext(),
                            ResourceUtil.getStringId(getAppContext(), "bdp_error_empty_phone_no"));
                    phoneInput.requestFocus();
                    return;
                }

                // Only result code 0 counts as sent. Any other code re-enables the button that was
                // disabled below while the request was pending, restores its label and toasts the
                // server's description.
                Callback2<Void> requestCallback = new Callback2<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultDesc, Void data) {
                        if (resultCode == 0) {
                            // start countdown timer
                            sentTip.setVisibility(View.VISIBLE);
                            countdown = new VerifyCountdown(BindPhonePage.this);
                            countdown.start();
                        } else {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(
                                    ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_verifycode_get"));

                            ToastUtil.show(getAppContext(), resultDesc);
                        }
                    }
                };

                // Each call's return value only says whether the request was dispatched; false
                // shows the token-invalid toast and leaves the button usable. The plain mode sends
                // just the number, email adds emailCode, and old-phone adds oldPhoneCode but not
                // oldPhoneNo.
                boolean success = false;
                switch (bindingType) {
                    case BINDING_TYPE_PLAIN:
                        success = BdGameApi.sendVerifyCode(getAppContext(), phoneNo, requestCallback);
                        break;
                    case BINDING_TYPE_EMAIL:
                        success = BdGameApi.sendVerifyCodeWithEmailCode(getAppContext(), phoneNo, emailCode, requestCallback);
                        break;
                    case BINDING_TYPE_OLD_PHONE:
                        success = BdGameApi.sendVerifyCodeWithOldPhoneCode(getAppContext(), phoneNo, oldPhoneCode, requestCallback);
                        break;
                }

                if (success) {
                    // Stays disabled with the "getting" label until the callback re-enables it on
                    // failure or the countdown's onFinish does so after success.
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(
                            ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_verifycode_getting"));
                } else {
                    ToastUtil.show(getAppContext(),
                            ResourceUtil.getStringId(getAppContext(), "bdp_error_token_invalid"));
                }
            }
        });

        // Set code edit text listener
        codeInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Unlike the phone watcher, edits to the code leave the countdown running, since the
            // sent code is still valid for the same number.
            public void afterTextChanged(Editable s) {

                // Set delete button visibility
                if (codeInput.isFocused() && s.length() > 0) {
                    codeClearButton.setVisibility(View.VISIBLE);
                } else {
                    codeClearButton.setVisibility(View.INVISIBLE);
                }

                updateSubmitButton();
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Set delete button visibility when the code edit view is focused and not empty
                if (hasFocus && codeInput.getText().length() > 0) {
                    codeClearButton.setVisibility(View.VISIBLE);
                } else {
                    codeClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Set code delete button listener
        codeClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // updateSubmitButton only enables this button when both fields are non-empty; the
                // values are read untrimmed.
                final String account = phoneInput.getText().toString();
                final String verifyCode = codeInput.getText().toString();

                Callback2<Void> requestCallback = new Callback2<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultDesc, Void data) {
                        showBindResult(resultCode, resultDesc, account);
                    }
                };

                // The three modes submit different proofs: plain sends number and code, email adds
                // emailCode, and old-phone adds both oldPhoneNo and oldPhoneCode. The loading
                // message appears only when the request was dispatched; showBindResult begins by
                // calling dismissToast.
                boolean success = false;
                switch (bindingType) {
                    case BINDING_TYPE_PLAIN:
                        success = BdGameApi.submitPhoneBind(getAppContext(), account, verifyCode, requestCallback);
                        break;
                    case BINDING_TYPE_EMAIL:
                        success = BdGameApi.submitPhoneBindWithEmailCode(getAppContext(), account, verifyCode, emailCode, requestCallback);
                        break;
                    case BINDING_TYPE_OLD_PHONE:
                        success = BdGameApi.submitPhoneBindWithOldPhoneCode(getAppContext(), account, verifyCode, oldPhoneNo, oldPhoneCode, requestCallback);
                        break;
                }

                if (success) {
                    showMessageCode(ResourceUtil.getStringId(getAppContext(), "bdp_dialog_loading_bind"));
                }
            }
        });

        // Sets the initial enabled state before any text change has fired the watchers; with both
        // fields empty, submit starts disabled.
        updateSubmitButton();

        // The base class runs only after every listener above is attached.
        super.onContentViewCreated(activity, contentView);
    }

    @Override
    protected void onShow(boolean firstShow, Bundle onShowBundle) {
        // Later shows skip this block, so the mode chosen on first show stays for the page's life.
        // Plain and email look the same; old-phone switches to the new-phone title, removes
        // tipView with GONE and shows newTip instead.
        if (firstShow && onShowBundle != null) {
            bindingType = onShowBundle.getInt(KEY_BINDING_TYPE, BINDING_TYPE_PLAIN);
            emailCode = onShowBundle.getString(KEY_EMAIL_CODE);
            oldPhoneNo = onShowBundle.getString(KEY_OLD_PHONE_NO);
            oldPhoneCode = onShowBundle.getString(KEY_OLD_PHONE_CODE);

            switch (bindingType) {
                case BINDING_TYPE_PLAIN:
                    titleView.setText(
                            ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_title"));
                    tipView.setVisibility(View.VISIBLE);
                    newTip.setVisibility(View.INVISIBLE);
                    break;
                case BINDING_TYPE_EMAIL:
                    titleView.setText(
                            ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_title"));
                    tipView.setVisibility(View.VISIBLE);
                    newTip.setVisibility(View.INVISIBLE);
                    break;
                case BINDING_TYPE_OLD_PHONE:
                    titleView.setText(
                            ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_new_title"));
                    tipView.setVisibility(View.GONE);
                    newTip.setVisibility(View.VISIBLE);
                    break;
            }
        }

        super.onShow(firstShow, onShowBundle);
    }

    /**
     * On result code 0, it builds the success screen's bundle, reusing getSavedState() when it is
     * non-null so its existing entries travel along with the four keys added here. Any other code
     * only toasts resultDesc and leaves the page up for another try.
     */
    private void showBindResult(int resultCode, String resultDesc, String account) {
        dismissToast();
        if (resultCode == 0) {
            Bundle bundle = getSavedState();
            if (bundle == null) {
                bundle = new Bundle();
            }

            String title;
            String tip;
            String remark;
            // Picks resource names per mode: old-phone gets the new-phone title and the
            // check-phone texts, while plain, email and any unknown mode share the plain texts.
            switch (bindingType) {
                case BINDING_TYPE_PLAIN:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
                case BINDING_TYPE_EMAIL:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
                    break;
                case BINDING_TYPE_OLD_PHONE:
                    title = "bdp_account_bind_phone_new_title";
                    tip = "bdp_account_bind_phone_check_phone_success_tip";
                    remark = "bdp_account_bind_phone_check_phone_success_remark";
                    break;
                default:
                    title = "bdp_account_bind_phone_title";
                    tip = "bdp_account_bind_phone_success_tip";
                    remark = "bdp_account_bind_phone_success_remark";
            }

            bundle.putString("bundle_key_title",
                    getAppContext().getString(ResourceUtil.getStringId(getAppContext(), title)));
            // The account is formatted only when PhoneDialer recognises it as a phone number;
            // otherwise it is shown exactly as typed.
            bundle.putString("bundle_key_account",
                    PhoneDialer.isPhoneNumber(account) ? PhoneDialer.formatPhoneNumber(account) : account);
            bundle.putString("bundle_key_tip",
                    getAppContext().getString(ResourceUtil.getStringId(getAppContext(), tip)));
            bundle.putString("bundle_key_remark",
                    getAppContext().getString(ResourceUtil.getStringId(getAppContext(), remark)));

            replaceController(new AccountSuccessController(getHost()), bundle);
        } else {
            ToastUtil.show(getAppContext(), resultDesc);
        }
    }

    /**
     * Enabled only when both fields are non-empty; for example, a typed number with an empty code
     * field leaves it disabled.
     */
    private void updateSubmitButton() {
        String phoneNo = phoneInput.getText().toString();
        String verifyCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(verifyCode)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to the page; the page is handed to
     * the superclass and passed back into each callback.
     */
    static class VerifyCountdown extends PeriodicTimerHandler<BindPhonePage> {

        public VerifyCountdown(BindPhonePage host) {
            super(host);
        }

        protected void onStart(BindPhonePage host) {
        }

        /**
         * Stops at tick 60 or once the host activity is finishing; otherwise it shows 60 - tick in
         * the reget string, so tick 15 shows 45.
         */
        protected void onTick(BindPhonePage host, int tick) {
            if (tick >= 60 || host.getActivity().isFinishing()) {
                stop();
                return;
            }

            host.getCodeButton.setText(
                    host.getAppContext().getString(
                            ResourceUtil.getStringId(host.getAppContext(), "bdp_account_bind_phone_verifycode_reget"), 60 - tick));
        }

        /**
         * Undoes what the code request set up: restores the get-code label, re-enables the button
         * and hides the sent tip.
         */
        protected void onFinish(BindPhonePage host) {
            host.getCodeButton.setText(
                    ResourceUtil.getStringId(host.getAppContext(), "bdp_account_bind_phone_verifycode_get"));
            host.getCodeButton.setEnabled(true);
            host.sentTip.setVisibility(View.INVISIBLE);
        }
    }
}
