/*
 * Hosts the payment screens in one container layout and keeps a stack of BaseView objects for back
 * navigation. showView builds a view for a Controller value, and attachView binds data to it,
 * swaps it into the container at half or full width and pushes it when visible. The back key and
 * ET_BackToLastView events return to the previous stacked view; at the bottom of the stack a
 * confirm dialog appears instead, and its return button reports pay result 3014 and finishes.
 * Other events go to the SDK view manager, which reaches stacked views through updateView by hash
 * code. finish clears the stack and unregisters this listener.
 */
package com.bridetra.platform.single.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bridetra.platform.single.callback.ViewCallback;
import com.bridetra.platform.single.control.Controller;
import com.bridetra.platform.single.control.Request;
import com.bridetra.platform.single.control.ViewUpdateListener;
import com.bridetra.platform.single.service.SdkHolder;
import com.bridetra.platform.single.crash.ErrorReporter;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.mo9pay.ButtonDialog;
import com.bridetra.platform.single.mo9pay.CardRechargeView;
import com.bridetra.platform.single.mo9pay.Mo9PayView;
import com.bridetra.platform.single.mo9pay.PayMainView;
import com.bridetra.platform.single.mo9pay.QuickpayView;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.LoadingDialog;

import java.util.Stack;

public class DKContainerActivity extends DKBaseActivity implements ViewCallback, ViewUpdateListener {

    /**
     * Back-navigation history with the most recently pushed visible view on top; getPreviousView
     * and getTopView read it by index instead of peeking.
     */
    private Stack<BaseView> viewStack;
    private RelativeLayout viewContainer;

    /**
     * The view last built by showView or restored by back navigation; lifecycle callbacks are
     * forwarded to it, and it stays null until a view has been shown.
     */
    private BaseView currentView = null;

    private static final String TAG = "DKContainerActivity";
    private static Logger LOG = Logger.getLogger(DKContainerActivity.class.getName());
    private int viewId;

    private LoadingDialog loadingDialog;

    /**
     * Written in this class only by onConfigurationChanged, so it holds 0 until the first
     * configuration change reaches the activity.
     */
    public int orientation;

    private boolean visible = true;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getLogger("DKContainerActivity").info("onCreate");
        // A suspension dialog left open by ExitDialogHelper is dismissed before this activity sets
        // its own layout.
        if (ExitDialogHelper.suspensionDialog != null && ExitDialogHelper.suspensionDialog.isShowing()) {
            ExitDialogHelper.suspensionDialog.dismiss();
        }
        setContentView(ResourceUtil.getLayoutId(this, "dk_container"));
        // These flags in the "isShow" preferences mark the container as on screen; onDestroy sets
        // isView and isInsertView back to false, while isBannerViewShow is only ever written false
        // here.
        prefs = getSharedPreferences("isShow", 0);
        prefs.edit().putBoolean("isView", true).commit();
        prefs.edit().putBoolean("isInsertView", true).commit();
        prefs.edit().putBoolean("isBannerViewShow", false).commit();
        viewContainer = (RelativeLayout) findViewById(ResourceUtil.getId(this, "dk_viewcontainer"));
        viewStack = new Stack<BaseView>();
        // Registering as the view listener lets the view manager call updateView; finish undoes
        // this through resetViews.
        SdkHolder.getInstance().getViewManager().setViewListener(this);

        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        // The launching intent can open only the base pay view; any other id leaves the container
        // empty until showView is called.
        int id = intent.getIntExtra("sdk_view_id", 0);
        if (id == Controller.VT_PayMainBaseView.getViewId()) {
            showView(Controller.VT_PayMainBaseView, intent);
        }

        // Attaching the error reporter is guarded, so a failure is reported instead of aborting
        // onCreate.
        try {
            ErrorReporter.getInstance().attach(this);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public void handleViewEvent(Controller controller, Request event, Object param, int viewId) {
        // Back events are resolved locally against the stack; every other event records viewId and
        // is passed to the view manager.
        if (Request.ET_BackToLastView == event) {
            LOG.debug(viewStack.toString());
            // Example: with stack [A, B, C], preView is B; B goes into the container, the pop
            // below removes C, and the stack is left as [A, B] with B current.
            BaseView preView = getPreviousView();
            if (preView != null) {
            	viewContainer.removeAllViews();
                viewContainer.addView(preView.getContainer());
                if (preView.isRegistered()) {
                    setHalfWidth();
                } else {
                    setFullWidth();
                }
                // The pop removes the top entry whichever view raised the event, which keeps the
                // stack aligned with what is on screen.
                popView();
                currentView = preView;
            } else {
            	// With fewer than two stacked views there is nowhere to go back to, so the user is
            	// asked to confirm leaving; the return button reports result 3014 with no order
            	// and closes the activity.
            	ButtonDialog.getInstance(this).showTwoButtons(null,getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")), "继续购买", null, "返回游戏",new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						SdkHolder.getInstance().getViewManager().getPayCallback().onPayResult(3014, (DKOrderInfoData) null);
						DKContainerActivity.this.finish();
					}
            		
            	},false).applyStyle("{\"isButtonStyleFlip\":true}");
            }
            LOG.debug(viewStack.toString());
        } else {
            this.viewId = viewId;
            SdkHolder.getInstance().getViewManager().dispatchViewEvent(controller, event, param, viewId);
        }

    }

    @Override
    public void showView(Controller vt, Object obj) {
        // Each supported Controller builds a new view. The SMS and other pay views both use
        // PayMainView with the flag true, and the two quickpay variants differ only by their flag.
        switch (vt) {
        case VT_PayMainBaseView:
            currentView = new PayMainView(this,false);
            break;

        case VT_PayMainSMSView:
            currentView = new PayMainView(this,true);
            break;

        case VT_PayMainOtherView:
            currentView = new PayMainView(this,true);
            break;

        case VT_PayMainPrepaidCardView:
            currentView = new CardRechargeView(this);
            break;

        case VT_PayQuickpayView:
            currentView = new QuickpayView(this,false);
            break;

        case VT_PayMo9View:
            currentView = new Mo9PayView(this);
            break;

        case VT_PayQuickpayDefaultView:
            currentView = new QuickpayView(this,true);
            break;

        default:
            break;

        }
        if (null != currentView) {
            attachView(obj, currentView);
        }

    }

    public void attachView(Object obj, BaseView destView) {
        // Data is bound before the view is inspected, so isEnabled and isVisible may depend on it.
        destView.bindData(obj);
        // Only an enabled view replaces the container contents, taking half width when registered
        // and full width otherwise.
        if (destView.isEnabled()) {
            viewContainer.removeAllViews();
            viewContainer.addView(destView.getContainer());
            if (destView.isRegistered()) {
                setHalfWidth();
            } else {
                setFullWidth();
            }
        }
        // Only a visible view is pushed, so a view that is not visible never joins back navigation
        // even if it was placed in the container.
        if (destView.isVisible()) {
            pushView(destView);
        }
    }

    @Override
    public void onViewEvent(Request evt, int errCode, int viewId) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    @Override
    protected void onDestroy() {
        // Clears the on-screen flags written in onCreate; isBannerViewShow is left as it was.
        prefs.edit().putBoolean("isView", false).commit();
        prefs.edit().putBoolean("isInsertView", false).commit();
        super.onDestroy();

        LOG.debug("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != currentView)
            currentView.onPause();

        LOG.debug("onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (null != currentView)
            currentView.onShow();

        LOG.debug("onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != currentView)
            currentView.onResume();

        LOG.debug("onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != currentView)
            currentView.onHide();
        LOG.debug("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != currentView)
            currentView.onDestroy();
        // The soft keyboard is dismissed whenever the activity stops, using the focused view's
        // window token; with no focused view nothing happens.
        hideKeyboard();

        LOG.debug("onStop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the current view reports canShow, the back key is consumed and nothing else
            // happens.
            if (null != currentView && currentView.canShow()) {
                return true;
            } else {

                // With two or more views, back goes through handleViewEvent as though the top view
                // had asked for it, reusing the same pop logic.
                if (viewStack.size() > 1) {
                    BaseView topView = getTopView();
                    Controller cont = topView.getController();
                    handleViewEvent(cont, Request.ET_BackToLastView, null, topView.getIdentity());
                    return true;
                } else if (viewStack.size() == 1) {// 支付未完成提示

                    ButtonDialog.getInstance(this).showTwoButtons(null, getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")), "继续购买", null, "返回游戏", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SdkHolder.getInstance().getViewManager().getPayCallback().onPayResult(3014, (DKOrderInfoData) null);
                            DKContainerActivity.this.finish();
                        }
                    }, false).applyStyle("{\"isButtonStyleFlip\":true}");
                    return true;
                }

            }
        }
        // Other keys, and back with an empty stack, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches on hashCode, which is what updateView receives as its viewId; it scans from the
     * bottom of the stack upward and returns the first match, or null.
     */
    private BaseView findViewByHashCode(int hash) {
        BaseView foundView = null;
        for (BaseView view : viewStack) {
            if (view.hashCode() == hash) {
                foundView = view;
                break;
            }
        }
        return foundView;
    }

    private void popView() {
        viewStack.pop();
    }

    private void pushView(BaseView v) {
        viewStack.push(v);
    }

    public void clearViews() {
        while (!viewStack.isEmpty()) {
            viewStack.pop();
        }
    }

    /**
     * Returns the entry just below the top, or null when fewer than two views are stacked.
     */
    private BaseView getPreviousView() {// 获取当前显示的View的上级view

        BaseView preView = null;
        int size = viewStack.size();
        if (size > 1) {
            preView = viewStack.get(size - 2);
        }
        return preView;
    }

    /**
     * Returns the top entry without removing it, or null when the stack is empty.
     */
    private BaseView getTopView() {
        BaseView topView = null;
        int size = viewStack.size();
        if (size > 0) {
            topView = viewStack.get(size - 1);
        }
        return topView;
    }

    private Stack<BaseView> getViewStack() {
        return viewStack;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            View focusedView = getCurrentFocus();
            if (null != focusedView)
                imm.hideSoftInputFromWindow(focusedView.getApplicationWindowToken(), 0);
        }
    }

    public RelativeLayout getViewContainer() {
        return viewContainer;
    }

    /**
     * Writes half the screen width in pixels (for example 1080 becomes 540) into the container's
     * existing layout params; both callers do this right after addView, whose layout request picks
     * up the new width.
     */
    public void setHalfWidth() {
        LayoutParams lp = (LayoutParams) viewContainer.getLayoutParams();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        lp.width = displayMetrics.widthPixels / 2;

    }

    public void setFullWidth() {
        LayoutParams lp = (LayoutParams) viewContainer.getLayoutParams();
        // Same in-place update as setHalfWidth, restoring the container to its parent's width.
        lp.width = LayoutParams.MATCH_PARENT;
    }

    @Override
    public void close() {
        // Dismissing the loading dialog first keeps it from being left attached to a finished
        // activity.
        hideLoading();
        finish();
    }

    @Override
    public void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void showLoading(String message) {
        // A request made while the dialog is already showing is ignored, so the displayed message
        // is not replaced.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.showMessage(message);
        }

    }

    @Override
    public void updateView(Request evt, Object param, int viewId) {
        // Ids of 0 or below are ignored; a positive id is matched against the stacked views' hash
        // codes, so only views on the stack can receive updates.
        if (viewId <= 0) {
            return;
        }
        BaseView destView = findViewByHashCode(viewId);
        if (destView != null) {
            destView.onEvent(evt, param);
        } else {
            LOG.debug("update view failed because couldn't find view by viewid");
        }
    }

    public BaseView getCurrentView() {
        return currentView;
    }

    /**
     * Empties the stack and detaches this activity from the view manager, so no further updateView
     * calls arrive.
     */
    public void resetViews() {
        clearViews();
        SdkHolder.getInstance().getViewManager().setViewListener(null);
    }

    @Override
    public void finish() {
        // Every path that finishes, including close and the 3014 dialog, clears the stack and
        // listener before closing.
        resetViews();
        super.finish();
    }

}
