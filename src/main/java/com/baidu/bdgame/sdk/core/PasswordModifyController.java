/*
 * Change-password screen: an old and a new password field, each with a clear icon, a show/hide
 * toggle for the new one, and a confirm button. Text watchers and focus listeners show each clear
 * icon only while its field is focused and non-empty. updateConfirmState enables confirm only
 * while both fields hold text. Confirm sends both values through BdGameApi.modifyPassword, whose
 * callback reaches onModifyResult; on success that replaces this controller with a success screen.
 * onShow can adjust the new-password hint to the account type in the launch bundle.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import com.bridetra.platform.single.util.ResourceUtil;

public class PasswordModifyController extends BaseController {

    private ImageView closeButton;
    private EditText oldPasswordInput;
    private ImageView oldPasswordClear;
    private EditText newPasswordInput;
    private ImageView newPasswordClear;
    private ImageView passwordToggle;
    /**
     * Starts true and flips on each tap of passwordToggle, which swaps the new field's input type
     * and icon at the same time.
     */
    private boolean passwordHidden = true;
    private Button confirmButton;

    public PasswordModifyController(ControllerStack parent) {
        super(parent);
    }

    @Override
    protected View createContentView(Activity activity) {
        View root = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_modify_password"),
                null);
        // Views are looked up by resource name through the application context.
        closeButton = (ImageView) root.findViewById(ResourceUtil.getViewId(getAppContext(), "img_close"));
        oldPasswordInput = (EditText) root.findViewById(ResourceUtil.getViewId(getAppContext(), "edt_old_pwd"));
        oldPasswordClear = (ImageView) root.findViewById(ResourceUtil.getViewId(getAppContext(),
                "img_old_pwd_del"));
        newPasswordInput = (EditText) root.findViewById(ResourceUtil.getViewId(getAppContext(), "edt_new_pwd"));
        newPasswordClear = (ImageView) root.findViewById(ResourceUtil.getViewId(getAppContext(),
                "img_new_pwd_del"));
        passwordToggle = (ImageView) root.findViewById(ResourceUtil.getViewId(getAppContext(),
                "img_password_show"));
        confirmButton = (Button) root.findViewById(ResourceUtil.getViewId(getAppContext(), "btn_ok"));
        return root;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View view) {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        oldPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows only when the field has focus and text, so emptying the field
                // hides it.
                if (oldPasswordInput.isFocused() && s.length() > 0) {
                    oldPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    oldPasswordClear.setVisibility(View.GONE);
                }
                // Every edit re-evaluates the confirm button, keeping it in step with both fields.
                updateConfirmState();
            }
        });

        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the watcher's rule on focus changes, so leaving a filled field hides its
                // icon and coming back shows it again.
                if (hasFocus && oldPasswordInput.getText().length() > 0) {
                    oldPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    oldPasswordClear.setVisibility(View.GONE);
                }
            }
        });

        oldPasswordClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides the icon and disables
                // confirm.
                oldPasswordInput.setText("");
            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPasswordInput.isFocused() && s.length() > 0) {
                    newPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    newPasswordClear.setVisibility(View.GONE);
                }
                updateConfirmState();
            }
        });

        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && newPasswordInput.getText().length() > 0) {
                    newPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    newPasswordClear.setVisibility(View.GONE);
                }
            }
        });

        newPasswordClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newPasswordInput.setText("");
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Alternates the new field between TYPE_TEXT_VARIATION_PASSWORD and
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and swaps the icon to match.
                if (passwordHidden) {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordHidden = false;
                    passwordToggle.setImageResource(ResourceUtil.getDrawableId(getAppContext(),
                            "bdp_icon_password_unshow"));
                } else {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordHidden = true;
                    passwordToggle.setImageResource(ResourceUtil.getDrawableId(getAppContext(),
                            "bdp_icon_password_show"));
                }
                // A password input type can switch an EditText to a monospace font, so sans-serif
                // is set again after either branch.
                newPasswordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordInput.getEditableText().toString();
                String newPassword = newPasswordInput.getEditableText().toString();
                // Equal old and new values are rejected with a toast and no request is sent. Empty
                // values never get here because confirm is disabled while a field is empty.
                if (oldPassword.equals(newPassword)) {
                    ToastUtil.show(
                            getAppContext(),
                            ResourceUtil.getStringId(getAppContext(), "bdp_error_same_password"));
                    return;
                }
                // modifyPassword reports whether a request was started; false shows the
                // token-invalid toast instead of the loading message.
                boolean triggered = BdGameApi.modifyPassword(getAppContext(), oldPassword,
                        newPassword, new Callback2<Void>() {

                            @Override
                            public void onResult(int resultCode, String message, Void data) {
                                onModifyResult(resultCode, message);
                            }
                        });
                if (triggered) {
                    showMessageCode(
                            ResourceUtil.getStringId(getAppContext(), "bdp_dialog_loading_pwd_modify"));
                } else {
                    ToastUtil.show(
                            getAppContext(),
                            ResourceUtil.getStringId(getAppContext(), "bdp_error_token_invalid"));
                }
            }
        });
        // Applies the enable rule once before any edit, so confirm starts disabled unless both
        // fields already hold text.
        updateConfirmState();
    }

    @Override
    protected void onShow(boolean freshStart, Bundle bundle) {
        // Only a fresh start with a SessionInfo under bundle_key_user changes the hint. Type 2
        // accounts get the _91 hint and type 1 the _dk hint, while type 0 keeps the layout's own
        // hint. The hint colour is set for every such session.
        if (freshStart && bundle != null) {
            SessionInfo info = (SessionInfo) bundle.getParcelable("bundle_key_user");
            if (info != null) {
                newPasswordInput.setHintTextColor(ResourceUtil.getColorValue(getAppContext(),
                        "bdp_color_text_hint"));
                if (info.isSocialAccount()) {
                    newPasswordInput.setHint(ResourceUtil.getStringId(getAppContext(),
                            "bdp_account_pwd_modify_hint_new_pwd_91"));
                } else if (info.isDkAccount()) {
                    newPasswordInput.setHint(ResourceUtil.getStringId(getAppContext(),
                            "bdp_account_pwd_modify_hint_new_pwd_dk"));
                }
            }
        }

        super.onShow(freshStart, bundle);
    }

    /**
     * Calls dismissToast before handling the result. Code 0 fills a bundle with the title, tip,
     * remark and the current account's display name, empty when there is no session, and replaces
     * this controller with AccountSuccessController. Any other code shows the returned message as
     * a toast.
     */
    private void onModifyResult(int resultCode, String message) {
        dismissToast();
        if (resultCode == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_title", getAppContext().getString(
                    ResourceUtil.getStringId(getAppContext(), "bdp_account_pwd_modify_success_title")));
            String account = "";
            SessionInfo sessionInfo = BdGameApi.getCurrentSessionInfo(getAppContext());
            if (sessionInfo != null) {
                account = sessionInfo.resolveDisplayName();
            }

            bundle.putString("bundle_key_account", account);
            bundle.putString("bundle_key_tip", getAppContext().getString(
                    ResourceUtil.getStringId(getAppContext(), "bdp_account_pwd_modify_success_tip")));
            bundle.putString("bundle_key_remark", getAppContext().getString(
                    ResourceUtil.getStringId(getAppContext(), "bdp_account_pwd_modify_success_remark")));
            replaceController(new AccountSuccessController(getHost()), bundle);
        } else {
            ToastUtil.show(getAppContext(), message);
        }
    }

    /**
     * Confirm is enabled only when both fields are non-empty; e.g. old 'abc' with an empty new
     * field leaves it disabled. Spaces count as text.
     */
    private void updateConfirmState() {
        String oldPassword = oldPasswordInput.getEditableText().toString();
        String newPassword = newPasswordInput.getEditableText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            confirmButton.setEnabled(false);
        } else if (TextUtils.isEmpty(newPassword)) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }

}
