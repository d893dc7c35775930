/*
 * Shows one order's detail page. onCreate makes the window transparent, builds a ControllerStack
 * in the pay-center blank layout and pushes an OrderDetailPage, passing all of the intent's extras
 * as its arguments. Container padding follows orientation at start and on configuration changes.
 * Back presses and activity results go to the stack. The inherited login watcher finishes the
 * stack when a login broadcast arrives.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.OrderDetailPage;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 展示用户的某个单个订单的状态
 */
@SuppressLint("NewApi")
public class OrderDetailActivity extends LoginWatchActivity {


    private ControllerStack controller;
    private ViewGroup container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Make activity background transparent.
         * Notice: surface view will be unavailable if no transparent background
         * setted when using surface view
         * */
        getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(
                getBaseContext(), "bdp_transparent"));
        // setFinishOnTouchOutside exists only from API 11; with false, touches outside the window
        // do not close the page.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        setContentView(ResourceUtil.getLayoutId(this, "bdp_paycenter_blank"));

        container = (ViewGroup) findViewById(ResourceUtil.getViewId(this, "bdp_paycenter_main"));
        controller = ControllerStack.create(this, container);
        // Null when the intent carries no extras; the page receives the bundle as it is.
        final Bundle extras = getIntent().getExtras();
        controller.pushController(new OrderDetailPage(controller), extras);

        applyPadding();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
    }

    /**
     * Screen orientation from DeviceInfo: 1 is landscape, 0 is portrait.
     */
    private void applyPadding() {
        final int orientation = DeviceInfo.getScreenOrientation(getBaseContext());
        final int padding = DeviceInfo.dipToPx(getBaseContext(), 0.0F);

        if (orientation == 1) {
            // With a padding p, landscape gives (p, p/2, p, p/2) as left, top, right, bottom, and
            // portrait gives (p/2, p, p/2, p).
            container.setPadding(padding, padding / 2, padding, padding / 2);
        } else if (orientation == 0) {
            container.setPadding(padding / 2, padding, padding / 2, padding);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int padding = DeviceInfo.dipToPx(getBaseContext(), 0.0F);

        // Uses the orientation from the new Configuration rather than DeviceInfo, with the same
        // split as applyPadding, then calls hideTop.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            container.setPadding(padding, padding / 2, padding, padding / 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            container.setPadding(padding / 2, padding, padding / 2, padding);
        }
        controller.hideTop();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when the stack does not handle the press.
        if (!controller.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed only to the stack; the activity does nothing else with them.
        controller.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ControllerStack getController() {
        return controller;
    }
}
