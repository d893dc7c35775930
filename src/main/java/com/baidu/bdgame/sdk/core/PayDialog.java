package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The cashier's first page: the balance while it loads, then, when the account has a pay
 * password, the password asked before paying. A new login while it shows loads the balance again.
 */
public class PayDialog extends BaseController {

    private TextView userNameText;
    private TextView balanceText;
    private TextView errorText;
    private View passwordLayout;
    private EditText passwordInput;
    private Button confirmButton;
    private Button cancelButton;
    private LoginResetListener loginResetListener;
    private OnDialogActionListener actionListener;

    public PayDialog(ControllerStack host) {
        super(host);
    }

    @Override
    protected View createContentView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "bdp_paycenter_dialog_password"), null);
        userNameText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txt_user_name"));
        balanceText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txt_balance"));
        errorText = (TextView) view.findViewById(ResourceUtil.getViewId(activity, "txt_error"));
        passwordLayout = view.findViewById(ResourceUtil.getViewId(activity, "lin_password"));
        passwordInput = (EditText) view.findViewById(ResourceUtil.getViewId(activity, "edt_password"));
        confirmButton = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_confirm"));
        cancelButton = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_cancel"));
        return view;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        passwordLayout.setVisibility(View.GONE);
        balanceText.setText(ResourceUtil.getStringId(activity, "bdp_dialog_loading"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onConfirm(passwordInput.getText().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCancel();
                }
            }
        });
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("result_code", -1001) == 0 && loginResetListener != null) {
                    loginResetListener.onLoginReset();
                }
            }
        }, new IntentFilter("com.baidu.platformsdk.intent.login"));
    }

    public void setLoginResetListener(LoginResetListener listener) {
        this.loginResetListener = listener;
    }

    public void setActionListener(OnDialogActionListener listener) {
        this.actionListener = listener;
    }

    public void setUserName(String name) {
        userNameText.setText(name);
    }

    public void setBalance(String balance) {
        balanceText.setText(balance);
    }

    public void setBalanceText(String text) {
        balanceText.setText(text);
    }

    public void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /** Asks the password. */
    public void show() {
        passwordLayout.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        showMessageCode(ResourceUtil.getStringId(getActivity(), "bdp_dialog_loading"));
    }

    public void hideLoading() {
        dismissToast();
    }
}
