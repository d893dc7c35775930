/*
 * Drives a check by mailbox code that comes before binding a phone. createContentView inflates the
 * layout and finds each view by resource name; onContentViewCreated must follow it and attaches
 * the listeners. The get-code button asks the server to mail a code. On success a 60-tick
 * countdown keeps the button disabled and the mailbox from the response is shown masked. The next
 * button sends the typed code for verification; on success BindPhonePage is pushed with the saved
 * state plus the binding type and the code. The fields mail and verifyCode carry values between
 * these callbacks.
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

import com.baidu.platformsdk.WebActivity;
import com.bridetra.platform.single.util.ResourceUtil;

public class BindMailVerifyController extends BaseController {
    
    private ImageView closeView;
    private TextView descView;
    private LinearLayout bindedMailLayout;
    private TextView bindedMailView;
    private TextView loginMailView;
    private TextView sentTipView;
    private EditText verifyCodeInput;
    private ImageView clearVerifyButton;
    private Button getCodeButton;
    private Button nextButton;
    /**
     * Mailbox address from the last successful send response. It feeds the masked label and the
     * web login link, and stays null until such a response carries data.
     */
    private String mail;
    /**
     * Captured when next is clicked, so the code passed on after a successful check is the one
     * that was verified, even if the input changes while the request runs.
     */
    private String verifyCode;
    
    public BindMailVerifyController(ControllerStack stacker) {
        super(stacker);
    }
    
    @Override
    protected View createContentView(Activity activity) {
        
        // Views are looked up by resource name at run time. onContentViewCreated dereferences
        // every field set here, so each name must exist in this layout.
        int viewId = ResourceUtil.getLayoutId(getAppContext(),
                "bdp_view_controller_account_bind_phone_check_mail");
        View contentView = LayoutInflater.from(activity).inflate(viewId, null);
        
        int imgCloseId = ResourceUtil.getViewId(getAppContext(), "img_close");
        closeView = (ImageView) contentView.findViewById(imgCloseId);
        
        int txtDesId = ResourceUtil.getViewId(getAppContext(), "txt_des");
        descView = (TextView) contentView.findViewById(txtDesId);
        
        int linMailId = ResourceUtil.getViewId(getAppContext(), "lin_binded_mail");
        bindedMailLayout = (LinearLayout) contentView.findViewById(linMailId);
        
        int txtMailId = ResourceUtil.getViewId(getAppContext(), "txt_binded_mail");
        bindedMailView = (TextView) contentView.findViewById(txtMailId);
        
        int loginTxtMailId = ResourceUtil.getViewId(getAppContext(), "txt_login_mail");
        loginMailView = (TextView) contentView.findViewById(loginTxtMailId);
        
        int getCodeId = ResourceUtil.getViewId(getAppContext(), "btn_get_verifycode");
        getCodeButton = (Button) contentView.findViewById(getCodeId);
        
        int sentTipId = ResourceUtil.getViewId(getAppContext(), "txt_sent_tip");
        sentTipView = (TextView) contentView.findViewById(sentTipId);
        
        int verifyInputId = ResourceUtil.getViewId(getAppContext(), "edt_verifycode");
        verifyCodeInput = (EditText) contentView.findViewById(verifyInputId);
        
        int clearVerifyId = ResourceUtil.getViewId(getAppContext(), "img_verifycode_del");
        clearVerifyButton = (ImageView) contentView.findViewById(clearVerifyId);
        
        int nextButtonId = ResourceUtil.getViewId(getAppContext(), "btn_next");
        nextButton = (Button) contentView.findViewById(nextButtonId);
        
        return contentView;
    }
    
    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        
        closeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        
        loginMailView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                String url = AccountFormat.getMailLoginUrl(mail);
                // When no login URL can be derived for the mailbox, a fixed fallback page opens
                // instead.
                if (TextUtils.isEmpty(url)) {
                    url = "http://www.baidu.com/";
                }
                
                WebActivity.start(getAppContext(),
                        getAppContext().getString(ResourceUtil.getStringId(getAppContext(),
                                "bdp_account_bind_phone_check_mail_login")), url);
            }
            
        });
        
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                requestVerifyCode();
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
                // The clear icon shows only while the input is focused and non-empty. The focus
                // listener below uses the same rule, so the icon stays correct on both text and
                // focus changes.
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    clearVerifyButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyButton.setVisibility(View.INVISIBLE);
                }
                updateNextButtonState();
            }
        });
        
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    clearVerifyButton.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        clearVerifyButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, which hides the clear icon and disables next.
                verifyCodeInput.setText("");
            }
        });
        
        nextButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                verifyCode = verifyCodeInput.getText().toString();
                
                // Guards a click with empty input: shows a toast, moves focus back to the input
                // and sends no request.
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.show(getAppContext(), ResourceUtil.getStringId(getAppContext(),
                            "bdp_error_empty_verifycode"));
                    verifyCodeInput.requestFocus();
                    return;
                }
                boolean lancher = BdGameApi.verifySecurityCode(getAppContext(), verifyCode,
                        new Callback2<Void>() {
                            
                            @Override
                            public void onResult(int err, String msg, Void data) {
                                onBindEmailResult(err, msg);
                            }
                        });
                
                // The loading message is shown only when the request actually started;
                // onBindEmailResult begins with dismissToast.
                if (lancher) {
                    showMessageCode(ResourceUtil.getStringId(getAppContext(), "bdp_dialog_loading_verify"));
                }
            }
        });
        
        // Sets the initial state before anything is typed, disabled while the input is empty.
        updateNextButtonState();
        
        // The base hook runs only after all listeners are attached.
        super.onContentViewCreated(activity, contentView);
    }
    
    /**
     * While the send request runs, the button is disabled and shows a fetching label. A failure
     * re-enables it with the original label and toasts the server message. A success leaves it
     * disabled for the countdown, whose onFinish restores it. If the request cannot start, only a
     * token-invalid toast is shown and the button is left as it was.
     */
    private void requestVerifyCode() {
        
        boolean launcher = BdGameApi.sendSecurityCodeToMail(getAppContext(),
                new Callback2<SecurityInfo>() {
                    
                    @Override
                    public void onResult(int err, String msg, SecurityInfo data) {
                        
                        if (err == 0) {
                            new CountDownTask(BindMailVerifyController.this).start();
                            sentTipView.setVisibility(View.VISIBLE);
                            
                            // The masked mailbox replaces the description only when the response
                            // carries data; the countdown and the sent tip start either way.
                            if (data != null) {
                                mail = data.getInfo();
                                bindedMailView.setText(maskEmail(mail));
                                bindedMailLayout.setVisibility(View.VISIBLE);
                                descView.setVisibility(View.GONE);
                            }
                            
                        } else {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(ResourceUtil.getStringId(getAppContext(),
                                    "bdp_account_bind_phone_check_mail_verifycode_get"));
                            ToastUtil.show(getAppContext(), msg);
                        }
                        
                    }
                });
        
        if (launcher) {
            getCodeButton.setEnabled(false);
            getCodeButton.setText(ResourceUtil.getStringId(getAppContext(),
                    "bdp_account_bind_phone_check_mail_verifycode_getting"));
        } else {
            ToastUtil.show(getAppContext(),
                    ResourceUtil.getStringId(getAppContext(), "bdp_error_token_invalid"));
        }
    }
    
    private String maskEmail(String mail) {
        StringBuffer buffer = new StringBuffer();
        
        if (!TextUtils.isEmpty(mail)) {
            String[] array = mail.split("@", 2);
            if (array[0].length() > 6 && array.length == 2) {
                buffer.append(mail.subSequence(0, 6)).append("...").append("@").append(array[1]);
            } else {
                buffer.append(mail);
            }
        }
        return buffer.toString();
    }
    
    /**
     * 通过验证码的信息是否为空判断下一步按钮的状态。
     */
    private void updateNextButtonState() {
        if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }
    
    /**
     * On success, the bundle from getSavedState, or a new one when there is none, gets binding
     * type 1 and the code captured at click time, so earlier saved arguments travel on to
     * BindPhonePage. On failure only the server message is toasted.
     */
    private void onBindEmailResult(int err, String msg) {
        
        dismissToast();
        Bundle arguments;
        if (err == 0) {
            
            Bundle state = getSavedState();
            if (state == null) {
                state = new Bundle();
            }
            arguments = state;
            arguments.putInt("bundle_key_binding_type", 1);
            arguments.putString("bundle_key_email_code", verifyCode);
            
            pushController(new BindPhonePage(getHost()), arguments);
            
        } else {
            ToastUtil.show(getAppContext(), msg);
        }
    }
    
    /**
     * Runs the countdown on the get-code button through the inherited periodic timer, with the
     * controller as its target; onStart does nothing.
     */
    static class CountDownTask extends PeriodicTimerHandler<BindMailVerifyController> {
        
        public CountDownTask(BindMailVerifyController target) {
            super(target);
        }
        
        @Override
        protected void onStart(BindMailVerifyController target) {
        }
        
        @Override
        protected void onTick(BindMailVerifyController target, int countDown) {
            
            // The label shows total minus the tick count, so at countDown 15 it reads 45. At 60,
            // or once the activity is finishing, the timer is stopped.
            final int total = 60;
            if (countDown < total && !target.getActivity().isFinishing()) {
                target.getCodeButton.setText(target.getAppContext().getString(
                        ResourceUtil.getStringId(target.getAppContext(),
                                "bdp_account_bind_phone_check_mail_verifycode_reget"),
                        total - countDown));
            } else {
                stop();
            }
        }
        
        @Override
        protected void onFinish(BindMailVerifyController target) {
            // Restores the get-code label, re-enables the button and hides the sent tip, undoing
            // what a successful send set up.
            target.getCodeButton.setText(ResourceUtil.getStringId(target.getAppContext(),
                    "bdp_account_bind_phone_check_mail_verifycode_get"));
            target.getCodeButton.setEnabled(true);
            target.sentTipView.setVisibility(View.INVISIBLE);
        }
    }
}
