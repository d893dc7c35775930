/*
 * Hosts a VisitorBindController on a new ControllerStack, in a window whose content width comes
 * from DeviceInfo. Before the view is built, unregisterWatcher stores a cancel result, so leaving
 * without a later setResult reports code -2001 with a cancel message. The intent's extras go
 * unchanged to the pushed controller. Activity results and back presses are handed to the stack.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.baidu.bdgame.sdk.core.ControllerStack;
import com.bridetra.platform.single.util.ResourceUtil;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.VisitorBindController;

@SuppressLint("NewApi")
public class VisitorBindActivity extends LoginWatchActivity {

    private ControllerStack controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unregisterWatcher();

        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "bdp_blank"), null);
        LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // Inflating with a null parent can leave no layout params, in which case new ones are
            // made with the content width; otherwise only the width is replaced.
            layoutParams = new LayoutParams(DeviceInfo.getContentWidth(this), LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = DeviceInfo.getContentWidth(this);
        }

        setContentView(view, layoutParams);
        // The inflated root also serves as the stack's container, so the layout's root must be a
        // ViewGroup.
        controller = ControllerStack.create(this, (ViewGroup) view);
        Bundle bundle = getIntent().getExtras();
        VisitorBindController c = new VisitorBindController(controller);
        // The extras bundle is forwarded as it is, and is null when the intent carries none.
        controller.pushController(c, bundle);
    }

    /**
     * 预设取消绑定的返回结果
     */
    private void unregisterWatcher() {
        Intent intent = new Intent();

        intent.putExtra("intent_key_callback_result_code", -2001);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtil.getStringId(this, "bdp_passport_visitor_bind_cancel")));
        // The cancel is signalled by the -2001 extra, not by the result code, which is RESULT_OK.
        setResult(Activity.RESULT_OK, intent);

    }

    @Override
    public void onBackPressed() {
        if (!controller.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the stack, and super is not called.
        controller.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.hideTop();
    }

    @Override
    public ControllerStack getController() {

        return controller;
    }
}
