/*
 * Hosts the phone or email binding flow in a ControllerStack over an inflated blank layout that is
 * sized to the screen width. A SessionView passed under EXTRA_USER picks the first page: the check
 * page if a phone is already bound, email verification if an email exists and needs verifying, and
 * the bind-phone page otherwise. With no user, the stack finishes and nothing is pushed. Back
 * presses, activity results and configuration changes go through the stack.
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

import com.baidu.bdgame.sdk.core.BindMailVerifyController;
import com.baidu.bdgame.sdk.core.BindPhoneCheckPage;
import com.baidu.bdgame.sdk.core.BindPhonePage;
import com.baidu.bdgame.sdk.core.ControllerStack;
import com.bridetra.platform.single.util.ResourceUtil;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.SessionView;

@SuppressLint("NewApi")
public class BindPhoneActivity extends LoginWatchActivity {

    /**
     * Intent extra key whose value must be a Parcelable SessionView.
     */
    public static final String EXTRA_USER = "bundle_key_user";

    private ControllerStack payController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        // Inflating with a null parent normally leaves the view without layout params, which is
        // why the null case below builds them.
        View view = LayoutInflater.from(this).inflate(
                ResourceUtil.getLayoutId(this, "bdp_blank"), null);
        ViewGroup.LayoutParams lps = view.getLayoutParams();
        if (lps == null) {
            // Width is the full screen width in pixels, and height wraps the content.
            lps = new ViewGroup.LayoutParams(DeviceInfo.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lps.width = DeviceInfo.getScreenWidth(this);
        }
        setContentView(view, lps);
        // The layout's root must be a ViewGroup for this cast to hold.
        payController = ControllerStack.create(this, (ViewGroup) view);

        SessionView user = getIntent().getParcelableExtra(EXTRA_USER);
        if (user == null) {
            // Returns before any page is pushed, so the extras are never read.
            payController.finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Checked first, so an already-bound phone wins even when an email still needs verifying.
        if (user.isPhoneBound()) {
            payController.pushController(new BindPhoneCheckPage(payController), extras);
        } else if (user.hasEmail() && user.needsEmailVerify()) {
            payController.pushController(new BindMailVerifyController(payController), extras);
        } else {
            payController.pushController(new BindPhonePage(payController), extras);
        }
    }

    @Override
    public void onBackPressed() {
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only hideTop runs on rotation; the width set in onCreate is not recomputed.
        payController.hideTop();
    }

    @Override
    public ControllerStack getController() {
        return payController;
    }

}
