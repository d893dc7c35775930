/*
 * First step of changing a bound phone. The user requests an SMS code for the current phone and
 * types it; the page checks the code with BdGameApi and then pushes BindPhonePage.
 * createContentView inflates the layout and binds the view fields, which onContentViewCreated then
 * wires with listeners, so it relies on those fields. The phone returned when the code is sent and
 * the typed code are kept in fields and passed to the next page in a Bundle with binding type 2.
 * After a successful send, a PeriodicTimerHandler subclass counts down on the get-code button.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

public class BindPhoneCheckPage extends BaseController {

    private ImageView closeButton;
    private TextView titleView;
    private LinearLayout boundPhoneLayout;
    private TextView boundPhoneText;
    private Button getCodeButton;
    private TextView sentTip;
    private EditText codeInput;
    private ImageView clearButton;
    private Button nextButton;

    /**
     * Null until a send succeeds with a SecurityInfo; if none comes back, null is what goes into
     * the Bundle as the old phone.
     */
    private String phone;
    /**
     * Set on each Next click, so onCodeVerified passes on the code that was verified.
     */
    private String code;

    public BindPhoneCheckPage(ControllerStack stack) {
        super(stack);
    }

    @Override
    protected View createContentView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // All resource lookups use the application context, not the activity passed in.
        View rootView = inflater.inflate(ResourceUtil.getLayoutId(getAppContext(), "bdp_view_controller_account_bind_phone_check_phone"), null);
        closeButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "img_close"));
        titleView = (TextView) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_des"));
        boundPhoneLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "lin_binded_phone"));
        boundPhoneText = (TextView) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_binded_phone"));
        getCodeButton = (Button) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "btn_get_verifycode"));
        sentTip = (TextView) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_sent_tip"));
        codeInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "edt_verifycode"));
        clearButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "img_verifycode_del"));
        nextButton = (Button) rootView.findViewById(ResourceUtil.getViewId(getAppContext(), "btn_next"));
        return rootView;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCode();
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the field is focused and non-empty. Next
                // is re-evaluated on every edit.
                if (codeInput.isFocused() && editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                updateNextButton();
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Applies the same rule on focus changes, because the text watcher alone would not
                // hide the button when focus leaves.
                if (focused && codeInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeInput.setText("");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    // Although Next is disabled while the field is empty, the click still guards
                    // against an empty code and returns focus to the field.
                    ToastUtil.show(getAppContext(), ResourceUtil.getStringId(getAppContext(), "bdp_error_empty_verifycode"));
                    codeInput.requestFocus();
                    return;
                }
                // verifySecurityCode returns whether the request started, and only then is the
                // loading message shown; onCodeVerified dismisses it. Inside the callback, the
                // parameter code shadows the field code.
                boolean succ = BdGameApi.verifySecurityCode(getAppContext(), code, new Callback2<Void>() {
                    @Override
                    public void onResult(int code, String desc, Void junk) {
                        onCodeVerified(code, desc);
                    }
                });
                if (succ) {
                    showMessageCode(ResourceUtil.getStringId(getAppContext(), "bdp_dialog_loading_verify"));
                }
            }
        });

        // Sets Next's initial state; it is disabled while the field starts empty.
        updateNextButton();

        // The superclass hook runs last, after every listener is attached.
        super.onContentViewCreated(activity, contentView);
    }

    private void requestCode() {
        // Result 0 shows the sent tip and starts the countdown. If a SecurityInfo is present, its
        // phone replaces the title. Any other result re-enables the button with its original text
        // and shows the server's description.
        boolean ok = BdGameApi.sendSecurityCodeToPhone(getAppContext(), new Callback2<SecurityInfo>() {
            @Override
            public void onResult(int code, String desc, SecurityInfo si) {
                if (code == 0) {
                    sentTip.setVisibility(View.VISIBLE);
                    new PhoneCodeCountdown(BindPhoneCheckPage.this).start();
                    if (si != null) {
                        phone = si.getInfo();
                        boundPhoneText.setText(phone);
                        boundPhoneLayout.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.GONE);
                    }
                } else {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_get"));
                    ToastUtil.show(getAppContext(), desc);
                }
            }
        });
        // Once the request has started, the button is disabled and shows the getting text. If it
        // cannot start, the button stays as it was and a token-invalid message is shown.
        if (ok) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(ResourceUtil.getStringId(getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_getting"));
        } else {
            ToastUtil.show(getAppContext(), ResourceUtil.getStringId(getAppContext(), "bdp_error_token_invalid"));
        }
    }

    private void updateNextButton() {
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    private void onCodeVerified(int resultCode, String desc) {
        // Dismisses the loading message shown on Next. On result 0 the saved-state Bundle is
        // reused, or a new one is made, and it is filled before BindPhonePage is pushed.
        dismissToast();
        if (resultCode == 0) {
            Bundle b = getSavedState();
            if (b == null) {
                b = new Bundle();
            }
            b.putInt("bundle_key_binding_type", 2);
            b.putString("bundle_key_old_phone_no", phone);
            b.putString("bundle_key_old_phone_code", code);
            pushController(new BindPhonePage(getHost()), b);
        } else {
            ToastUtil.show(getAppContext(), desc);
        }
    }

    static class PhoneCodeCountdown extends PeriodicTimerHandler<BindPhoneCheckPage> {

        public PhoneCodeCountdown(BindPhoneCheckPage activity) {
            super(activity);
        }

        @Override
        protected void onStart(BindPhoneCheckPage target) {
        }

        @Override
        protected void onTick(BindPhoneCheckPage target, int seconds) {
            // seconds counts upward; while it is under 60 and the activity is not finishing, the
            // button shows 60 - seconds, for example 60 - 15 = 45. At 60, or once the activity is
            // finishing, the timer is stopped.
            if (seconds < 60 && !target.getActivity().isFinishing()) {
                target.getCodeButton.setText(target.getAppContext().getString(ResourceUtil.getStringId(target.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_reget"), 60 - seconds));
            } else {
                stop();
            }
        }

        @Override
        protected void onFinish(BindPhoneCheckPage target) {
            // Restores the button's get text, enables it and hides the sent tip.
            target.getCodeButton.setText(ResourceUtil.getStringId(target.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_get"));
            target.getCodeButton.setEnabled(true);
            target.sentTip.setVisibility(View.INVISIBLE);
        }
    }
}
