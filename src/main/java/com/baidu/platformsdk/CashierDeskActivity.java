/*
 * Hosts the payment flow in a full-window screen. onCreate stores a cancel result, builds a
 * ControllerStack inside the blank pay-center layout, and hands a PayFlowController the order read
 * from the launching intent before starting it. The main container's padding follows orientation
 * at start and again on configuration changes. Back presses go to the controller stack before the
 * activity's own handling. The watcher inherited from LoginWatchActivity finishes the stack when a
 * login broadcast arrives.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.bdgame.sdk.core.ActionInfo;
import com.baidu.bdgame.sdk.core.ControllerStack;
import com.baidu.bdgame.sdk.core.DeviceInfo;
import com.baidu.bdgame.sdk.core.GameLifecycle;
import com.baidu.bdgame.sdk.core.OrderInfo2;
import com.baidu.bdgame.sdk.core.PayFlowController;
import com.baidu.bdgame.sdk.core.ProductInfo;
import com.bridetra.platform.single.util.ResourceUtil;

public class CashierDeskActivity extends LoginWatchActivity {

    private ControllerStack payCenter;
    private PayFlowController payFlow;
    private ViewGroup mainContainer;
    static final String userExtraKey = "user";
    /**
     * Intent extra keys: orderExtraKey carries the PayOrderInfo parcelable, and callbackExtraKey
     * carries a plain string that is copied into the product info.
     */
    public static final String orderExtraKey = "order";
    static final String callbackExtraKey = "callback_extra";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving the screen without any later setResult reports code -3001 with the
        // pay-cancel text; a later setResult replaces it.
        setCancelResult();
        // setFinishOnTouchOutside was added in API 11, hence the guard; with false, touches
        // outside the window do not finish the activity.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        setContentView(ResourceUtil.getLayoutId(this, "bdp_paycenter_blank"));

        mainContainer = (ViewGroup) findViewById(ResourceUtil.getViewId(this, "bdp_paycenter_main"));
        payCenter = ControllerStack.create(this, mainContainer);

        payFlow = new PayFlowController(payCenter);
        // The intent must carry a PayOrderInfo under orderExtraKey, since its ext info is read a
        // few lines below.
        PayOrderInfo orderInfo = getIntent().getParcelableExtra(orderExtraKey);

        ProductInfo productInfo = new ProductInfo();
        productInfo.setCallbackExtra(getIntent().getStringExtra(callbackExtraKey));
        productInfo.setExtInfo(orderInfo.getExtInfo());

        payFlow.setOrderInfo(OrderInfo2.fromPayOrderInfo(orderInfo));
        payFlow.setProductInfo(productInfo);
        // The cast picks the ActionInfo overload for the null argument.
        payFlow.setChannelInfo((ActionInfo) null);

        // Order, product and channel info are all set before the flow starts.
        payFlow.startPayFlow();

        applyPadding();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        GameLifecycle.onCreate(this);
    }

    /**
     * Screen orientation from DeviceInfo: 1 is landscape, 0 is portrait.
     */
    private void applyPadding() {
        final int orientation = DeviceInfo.getScreenOrientation(getBaseContext());
        final int padding = DeviceInfo.dipToPx(getBaseContext(), 0.0F);

        if (orientation == 1) {
            // With a padding p, landscape gives (p, p/2, p, p/2) as left, top, right, bottom;
            // portrait swaps the halves to (p/2, p, p/2, p).
            mainContainer.setPadding(padding, padding / 2, padding, padding / 2);
        } else if (orientation == 0) {
            mainContainer.setPadding(padding / 2, padding, padding / 2, padding);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int padding = DeviceInfo.dipToPx(getBaseContext(), 0.0F);

        // Uses the orientation from the new Configuration rather than DeviceInfo, with the same
        // split as applyPadding.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainContainer.setPadding(padding, padding / 2, padding, padding / 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainContainer.setPadding(padding / 2, padding, padding / 2, padding);
        }
        payCenter.hideTop();
    }

    @Override
    public void onBackPressed() {
        // The stack handles back first; only when it returns false does the default handling
        // finish the activity, which returns the cancel result from onCreate unless it was
        // replaced.
        if (!payCenter.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private void setCancelResult() {
        Intent in = new Intent();
        in.putExtra("intent_key_callback_result_code", -3001);
        in.putExtra("intent_key_callback_result_desc", getString(
                ResourceUtil.getStringId(this, "bdp_passport_pay_cancel")));
        setResult(Activity.RESULT_OK, in);
    }

    @Override
    public ControllerStack getController() {
        return payCenter;
    }
}
