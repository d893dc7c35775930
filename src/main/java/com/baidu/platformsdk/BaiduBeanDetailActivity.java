/*
 * Transparent, full-window host for the bean detail page. onCreate inflates a blank layout, builds
 * a ControllerStack over its main container and pushes a BeanDetailPage with the intent's extras.
 * Back presses and activity results go to the stack first, and getController exposes the stack.
 * Content padding is set by orientation at creation and again on configuration changes, and a
 * configuration change also calls hideTop.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.core.BeanDetailPage;
import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The NewApi warning is suppressed because the one API-11 call is guarded by an SDK_INT check.
 */
@SuppressLint("NewApi")
public class BaiduBeanDetailActivity extends LoginWatchActivity {
	    private ControllerStack payController;
	    private ViewGroup contentView;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The background drawable is looked up by resource name at runtime through
	        // ResourceUtil.
	        getWindow()
	                .setBackgroundDrawableResource(
	                        ResourceUtil.getDrawableId(getBaseContext(), "bdp_transparent"));

	        if (Build.VERSION.SDK_INT >= 11) {
	            // Stops taps outside the window from finishing the activity; the guard is needed
	            // because the method exists only from API 11.
	            setFinishOnTouchOutside(false);
	        }
	        setContentView(ResourceUtil.getLayoutId(this, "bdp_paycenter_blank"));

	        contentView =
	                (ViewGroup) findViewById(ResourceUtil.getViewId(this, "bdp_paycenter_main"));
	        // The stack must exist before pushController and before any back press or result is
	        // routed.
	        payController = ControllerStack.create(this, contentView);

	        Bundle extras = getIntent().getExtras();
	        // The extras may be null when the intent has none, and they are passed on unchanged.
	        payController.pushController(new BeanDetailPage(payController), extras);
	        // Sets the starting padding: portrait gets full side padding with half top and bottom,
	        // an orientation value of 0 gets the reverse, and any other value leaves padding
	        // untouched.
	        unregisterWatcher();
	        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the window fills the screen in both
	        // directions.
	        getWindow().setLayout(-1, -1);
	    }

	    private void unregisterWatcher() {
	        int orientation = DeviceInfo.getScreenOrientation(getBaseContext());
	        // Padding is derived from 0 dp; halves use integer division, so an odd pixel count
	        // rounds down.
	        int padding = DeviceInfo.dipToPx(getBaseContext(), 0);

	        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	            contentView.setPadding(padding, padding / 2, padding, padding / 2);
	        } else if (orientation == 0) {
	            contentView.setPadding(padding / 2, padding, padding / 2, padding);
	        }
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        int padding = DeviceInfo.dipToPx(getBaseContext(), 0);
	        // Applied after each rotation, so the padding follows the new orientation instead of
	        // the one seen at creation.
	        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            contentView.setPadding(padding, padding / 2, padding, padding / 2);
	        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	            contentView.setPadding(padding / 2, padding, padding / 2, padding);
	        }
	        payController.hideTop();
	    }

	    @Override
	    public void onBackPressed() {
	        // The platform default (finishing) runs only when the stack does not consume the back
	        // press.
	        if (!payController.handleBackPressed()) {
	            super.onBackPressed();
	        }
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // super is not called, so results reach only the controller stack.
	        payController.dispatchActivityResult(requestCode, resultCode, data);
	    }

	    @Override
	    public ControllerStack getController() {
	        return payController;
	    }

}
