package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * Asks how an account is upgraded to a Baidu account: with the Baidu account already logged in on
 * this device, or by a new one that quick registration makes by SMS.
 */
public class UpgradeViewController extends BaseController {

    public interface UpgradeListener {
        /** Upgrade with the Baidu account of this BDUSS. */
        void onSessionUpgrade(String bduss);

        /** Upgrade with a new account, made by SMS. */
        void onSmsUpgrade();
    }

    private UpgradeListener listener;
    private Button sessionButton;
    private Button smsButton;

    public UpgradeViewController(ControllerStack host) {
        super(host);
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContentView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_upgrade"), null);
        sessionButton = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_upgrade_session"));
        smsButton = (Button) view.findViewById(ResourceUtil.getViewId(activity, "btn_upgrade_sms"));
        return view;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        final SapiAccount session = SapiAccountManager.getInstance().getSession();
        sessionButton.setVisibility(session == null ? View.GONE : View.VISIBLE);
        sessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSessionUpgrade(session.bduss);
                }
            }
        });
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSmsUpgrade();
                }
            }
        });
    }
}
