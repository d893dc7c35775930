/*
 * Hosts the password-change screen: a ControllerStack on a blank layout sized to the content
 * width, with a PasswordModifyController pushed first and given the intent's extras. Back presses
 * and activity results go to the stack. Through LoginWatchActivity, a login-success or
 * invalid-passport broadcast finishes the stack.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.PasswordModifyController;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 通用修改密码入口。
 */
@SuppressLint("NewApi")
public class ModifyPasswordActivity extends LoginWatchActivity{

    public static final String userExtraKey = "bundle_key_user";
    private ControllerStack controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setFinishOnTouchOutside exists only from API 11, so older devices skip it and keep the
        // default.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        final View view = LayoutInflater.from(this).inflate(ResourceUtil
                        .getLayoutId(this, "bdp_blank"),
                null);
        // The inflated root has no parent, so params are usually null; width is set to the content
        // width with wrap-content height.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(DeviceInfo.getContentWidth(this), ViewGroup.LayoutParams
                    .WRAP_CONTENT);
        } else {
            p.width = DeviceInfo.getContentWidth(this);
        }
        setContentView(view, p);

        controller = ControllerStack.create(this, (ViewGroup) view);
        // Extras are passed as they are, null when the intent carries none, so the pushed
        // controller must handle a null bundle.
        final Bundle extras = getIntent().getExtras();
        controller.pushController(new PasswordModifyController(controller), extras);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes on back only when no controller in the stack consumes it.
        if (!controller.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the stack; there is no one-shot listener here, unlike in
        // LoginActivity.
        controller.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike the pay screens, no padding is redone on rotation; only the top controller's
        // hideTop is called.
        controller.hideTop();
    }

    @Override
    public ControllerStack getController() {
        return controller;
    }
}
