/*
 * Root activity that hosts a ControllerStack in a transparent window, sizing the window to the
 * screen and padding the container by orientation. onCreate builds the stack on the
 * bdp_paycenter_main container, then unregisterWatcher applies the padding and window size.
 * Configuration changes repeat both steps and call hideTop on the stack. Back presses go to the
 * stack first and reach the default handling only when the stack declines them.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 所有控制器的根Activity
 */
public class TaskActivity extends LoginWatchActivity {

    /**
     * Created in onCreate and used by back handling, configuration changes and getController.
     */
    private ControllerStack controller;

    private ViewGroup container;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11) {
            // setFinishOnTouchOutside exists from API 11 on; with false, a touch outside the
            // window does not close it.
            setFinishOnTouchOutside(false);
        }
        setContentView(ResourceUtil.getLayoutId(this, "bdp_paycenter_blank"));
        container = (ViewGroup) findViewById(ResourceUtil.getViewId(this, "bdp_paycenter_main"));
        controller = ControllerStack.create(this, container);
        unregisterWatcher();
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getBaseContext(), "bdp_transparent"));
    }

    /**
     * 按屏幕方向设置内边距并调整窗口大小
     */
    private void unregisterWatcher() {
        int orientation = DeviceInfo.getScreenOrientation(getBaseContext());
        int padding = DeviceInfo.dipToPx(getBaseContext(), 0);
        int screenWidth = DeviceInfo.getScreenWidth(this);
        int screenHeight = DeviceInfo.getScreenHeight(this);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait gets the full padding left and right and half of it top and bottom; the
            // other branch swaps the two.
            container.setPadding(padding, padding / 2, padding, padding / 2);
        } else if (orientation == 0) {
            container.setPadding(padding / 2, padding, padding / 2, padding);
        }

        // onCreate sets MATCH_PARENT on the window after this call, which replaces this size until
        // the next configuration change.
        getWindow().setLayout(screenWidth, screenHeight);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int padding = DeviceInfo.dipToPx(getBaseContext(), 0);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container.setPadding(padding, padding / 2, padding, padding / 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setPadding(padding / 2, padding, padding / 2, padding);
        }
        int screenWidth = DeviceInfo.getScreenWidth(this);
        int screenHeight = DeviceInfo.getScreenHeight(this);
        getWindow().setLayout(screenWidth, screenHeight);

        // Runs after the padding and window size have been updated for the new configuration.
        controller.hideTop();
    }

    @Override
    public void onBackPressed() {
        // When handleBackPressed returns false the stack did not consume the press, so the
        // activity's default back behaviour runs.
        if (!controller.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public ControllerStack getController() {

        return controller;
    }

}
