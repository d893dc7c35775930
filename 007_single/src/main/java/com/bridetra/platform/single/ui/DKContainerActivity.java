/*
 * Hosts the cashier screens in one activity by swapping BaseView objects into a RelativeLayout
 * container and keeping a stack of them, so going back can restore the previous screen. On create
 * it reads stored flags and the last order status. handleIntent then either sends a real-name
 * certification request, whose reply VerifyResponseListener handles, or picks a pay view from the
 * intent extras and a PayChannelResolver result. Non-back view events go to the startup statistics
 * object, which calls back in through the ViewEventListener methods. Lifecycle calls reach the
 * current view, every finish clears the stack and unregisters the listener, and onActivityResult
 * queries the order after the WeChat H5 page returns.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.ads.OrderStatus;
import com.bridetra.platform.single.bdpass.FindPasswordView;
import com.bridetra.platform.single.callback.CashierCallback;
import com.bridetra.platform.single.callback.WeChatH5Callback;
import com.bridetra.platform.single.core.SdkInitManager;
import com.bridetra.platform.single.crash.CrashHandler;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.event.ViewEventListener;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.pay.PayChannelResolver;
import com.bridetra.platform.single.pay.PayEventListener;
import com.bridetra.platform.single.event.payment.PayOrderCache;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.UserVerityData;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.param.ParamEncoder;
import com.bridetra.platform.single.pay.dialog.GameCardPayView;
import com.bridetra.platform.single.pay.dialog.PayDialog;
import com.bridetra.platform.single.pay.dialog.PayMainView;
import com.bridetra.platform.single.pay.dialog.PayMainView2;
import com.bridetra.platform.single.pay.dialog.PrepaidCardView;
import com.bridetra.platform.single.pay.dialog.QuickPayView;
import com.bridetra.platform.single.pay.dialog.RealNameVerifyView;
import com.bridetra.platform.single.pay.model.PayChannelViewValue;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.AppInstallChecker;
import com.bridetra.platform.single.util.CashierHelper;
import com.bridetra.platform.single.util.GoodGameDialogHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.DKVerifyView;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.wechat.WeChatH5Request;

import java.util.Stack;

public class DKContainerActivity extends DKBaseActivity
        implements CashierCallback, ViewEventListener, PayEventListener {
    /**
     * Set only by handleIntent, on the first-entry branch that opens the SMS-mode main pay view.
     */
    public boolean needLoadFirstView = false;
    private static final String TAG = "DKContainerActivity";
    /**
     * 当前显示View对象
     */
    private BaseView currentView = null;
    /**
     * View栈容器对象
     */
    private Stack<BaseView> viewStack;
    private static Logger logger = Logger.getLogger(DKContainerActivity.class
            .getName());
    /**
     * 上一次更新事件处理的View的id
     */
    private int lastUpdateViewId;
    /**
     * Loading对话框
     */
    private LoadingDialog loadingDialog;
    /**
     * 屏幕当前朝向
     */
    public int orientation;

    /**
     * Loaded in onCreate from the stored last order status, and its firstEnter flag is passed to
     * handleIntent.
     */
    public OrderStatus payInfo;

    /**
     * 显示了的View容器
     */
    public RelativeLayout viewContainer;
    /**
     * Preference store that supplies the verification flags, the "isEnter" marker and the title
     * and comment text used by showTitleDialog.
     */
    private PreferenceStore dataManager;
    /**
     * Read in handleIntent with a default of "0" when nothing is stored, then passed to
     * RealNameVerifyView.
     */
    private String forceVerify;

    private boolean isFirstEnter = true;
    /**
     * Resolved in handleIntent's view-choosing branch, and read again by showView when the current
     * view is a PayMainView2.
     */
    private PayChannelViewValue payChannelInfo;
    /**
     * Preferences file "isShow", whose "isView" flag is true from onCreate until onDestroy resets
     * it.
     */
    private SharedPreferences cashierPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getLogger("DKContainerActivity").info("onCreate");
        // A recommend dialog that is still showing is dismissed before the cashier layout is set.
        if (GoodGameDialogHelper.mRecommendDialogView != null) {
            if (GoodGameDialogHelper.mRecommendDialogView.isShowing()) {
                GoodGameDialogHelper.mRecommendDialogView.dismiss();
            }
        }
        setContentView(ResourceUtil.getLayoutId(DKContainerActivity.this,
                "dk_container"));
        dataManager = PreferenceStore.getInstance(DKContainerActivity.this);
        cashierPrefs = getSharedPreferences("isShow", MODE_PRIVATE);
        // commit() writes the flag synchronously, so it is stored before the rest of onCreate
        // runs.
        cashierPrefs.edit().putBoolean("isView", true).commit();
        viewContainer = (RelativeLayout) findViewById(ResourceUtil
                .getViewId(this, "dk_viewcontainer"));
        // The stack must exist before handleIntent, because createAndShowView pushes into it.
        viewStack = new Stack<BaseView>();
        // Registers this activity to receive view callbacks, and clearAndRelease removes the
        // registration when the activity finishes.
        SdkInitManager.getInstance().getStartupStatistics()
                .setViewEventListener(DKContainerActivity.this);
        loadingDialog = new LoadingDialog(DKContainerActivity.this);

        //MTA统计游戏收银台入口被点击事件
        MTAReportUtil.getInstance(this).reportKVEvent("cashier");
        payInfo = dataManager.getLastOrderStatus();
        // The stored order status's firstEnter flag decides whether handleIntent may take the
        // first-entry branch.
        handleIntent(payInfo.firstEnter);
        // A failing crash handler setup is reported through reportCrash instead of aborting
        // onCreate.
        try {
            CrashHandler.getInstance().init(this);
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
        }
    }

    /**
     * Acts only when the intent's "sdk_view_id" equals the main pay view id, so any other id
     * leaves the container empty. With a network, verity 1, loginVerify 2 and "isEnter" unset, it
     * sends the certification request. Otherwise it chooses a view in this order: the first-entry
     * case, the SMS-with-WeChat case, the CMMM/CMGB cashier-desk case, and then the plain main
     * view. VerifyResponseListener sets "isEnter" and calls this method again, so the second pass
     * skips the request.
     */
    public void handleIntent(boolean isFirst) {
        Intent intent = getIntent();
        int viewId = intent.getIntExtra("sdk_view_id", 0);
        GamePropsInfo propsInfo = intent
                .getParcelableExtra("cp_to_bridetra_data");
        // The defaults matter: with nothing stored, verity is 2, so the test below fails and no
        // certification request is sent.
        forceVerify = dataManager.getStringOrDefault("isforceverify", "0");
        int verity = dataManager.getInt("isNeedVerify", 2);
        int loginVerify = dataManager.getInt("isLoginVerify", 1);
        boolean isEnter = dataManager.getBoolean("isEnter");
        logger.debug("xxxxDKContain" + verity + "  " + loginVerify);
        if (viewId == ViewType.VT_PayMainBaseView.getId()) {
            if (NetworkUtils.isNetworkAvailable() && verity == 1
                    && loginVerify == 2 && !isEnter) {
                String token = ParamEncoder.getInstance().getToken();
                // onSuccess2 acts only when its first argument equals this same 156.
                NetworkManager.getRequestSender().sendRequest(
                        "https://gamesdk.example/standalone/getUserCertificationInfo", 156, token,
                        new VerifyResponseListener());
            } else {
                DKCMMdoData cmmData = intent
                        .getParcelableExtra("cm_mdo_data");
                DKCMYBKData cmybkData = intent
                        .getParcelableExtra("cm_ybk_data");
                String paystyle = intent.getStringExtra("PAYMETHOD");
                PayChannelResolver pv = new PayChannelResolver();
                // propsInfo comes from the "cp_to_bridetra_data" extra and is dereferenced without a
                // check, so the caller must supply it.
                payChannelInfo = pv.resolvePayView(propsInfo.getPropsId(), propsInfo.getPrice(),
                        cmmData, cmybkData, propsInfo.getThirdPay());
                logger.debug("启动时获取的上一订单状态:" + dataManager.getLastOrderStatus() + "ConnectManager.isNetworkConnected(this):" +
                                NetworkUtil.isNetworkConnected(this) + " ConnectManagerHelper.isNetConnect():" +
                                NetworkUtils.isNetworkAvailable()
                );
                // On first entry, with a connection and no "PAYMETHOD" extra, the SMS-mode main
                // view opens whatever channel was resolved.
                if (isFirst &&
                        NetworkUtil.isNetworkConnected(this)
                        && TextUtils.isEmpty(paystyle)
                ) {
                    needLoadFirstView = true;
                    logger.debug(" if  isFirstEnter  +needload:" + needLoadFirstView);
                    createAndShowView(ViewType.VT_PayMainSMSView, intent);
                } else {
                    logger.debug("channelViewValue:" + payChannelInfo);
                    // This case applies when the resolved view is not the other-view type, the
                    // resolver reports "phone_sms" then "weixin_desk", WeChat is installed, the
                    // pay method is neither "tencentmm" nor "alipay" and there is a connection.
                    // Example: if paystyle is null and the resolver gives phone_sms/weixin_desk,
                    // the SMS view opens with "need_weinxin_show" set to true.
                    if (ViewType.VT_PayMainOtherView != payChannelInfo.getViewType()
                            && "phone_sms".equals(pv.getPayShow()) && "weixin_desk".equals(pv.getPayShowSecond())
                            && AppInstallChecker.isWeixinInstalled(this)
                            && !"tencentmm".equals(paystyle)
                            && !"alipay".equals(paystyle)
                            && NetworkUtil.isNetworkConnected(this)) {
                        logger.debug("channelViewValue enter:"
                                + payChannelInfo);
                        // Only a null pay method sets the flag; an empty string still shows the
                        // SMS view but without "need_weinxin_show".
                        if (paystyle == null) {
                            intent.putExtra("need_weinxin_show", true);
                        }
                        createAndShowView(ViewType.VT_PayMainSMSView, intent);
                    } else if ((ViewType.VT_PayCMMMView == payChannelInfo.getViewType()
                            || ViewType.VT_PayCMGBView == payChannelInfo.getViewType())
                            && "phone_sms".equals(pv.getPayShow())
                            && "cashier_desk".equals(pv.getPayShowSecond())
                            && !"tencentmm".equals(paystyle)
                            && !"alipay".equals(paystyle)
                            && NetworkUtil.isNetworkConnected(this)) {
                        // getIntent() is the same intent object held in intent, so the PayMainView
                        // built for VT_PayMMGBView receives this flag.
                        getIntent().putExtra("need_cashier_desk_show", true);
                        createAndShowView(ViewType.VT_PayMMGBView, intent);
                    } else {
                        logger.debug(" if else  isFirstEnter");
                        // Every remaining combination falls back to the non-SMS main pay view.
                        createAndShowView(ViewType.VT_PayMainBaseView, intent);
                    }
                }
            }
        }
    }

    /**
     * Shows the not-allowed dialog and replaces its default title and text only with the non-empty
     * "title" and "comment" values that VerifyResponseListener stored. The OK button and the back
     * key both send event 3014, empty the container and finish. Only OK also reports
     * "cashier_close".
     */
    private void showTitleDialog() {
        final Dialog dialog = GoodGameDialogHelper.createNotAllowPayDialog(this);
        Button btnOK = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "bd_ok"));
        TextView tv_title = (TextView) dialog.findViewById(ResourceUtil.getViewId(this, "title"));
        TextView tv_content = (TextView) dialog.findViewById(ResourceUtil.getViewId(this, "content"));

        if (dataManager.getString("title") != null && !dataManager.getString("title").equals("")) {
            tv_title.setText(dataManager.getString("title"));
        }

        if (dataManager.getString("comment") != null
                && !dataManager.getString("comment").equals("")) {
            tv_content.setText(dataManager.getString("comment"));
        }
        dialog.show();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SdkInitManager.getInstance().getStartupStatistics().getEventSender()
                        .sendEvent(3014, null);
                if (null != viewContainer) {
                    viewContainer.removeAllViews();
                }
                //MTA统计收银台以x形式退出(在支付页或登录页)
                MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("cashier_close");
                finish();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Checking for a repeat count of 0 makes a held back key act once. The listener
                // returns false in every case, so the dialog's own key handling still runs.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                    dialog.dismiss();
                    SdkInitManager.getInstance().getStartupStatistics().getEventSender()
                            .sendEvent(3014, null);
                    if (null != viewContainer) {
                        viewContainer.removeAllViews();
                    }
                    finish();
                }
                return false;
            }
        });

    }

    @Override
    public void onViewEvent(ViewType viewType, EventType eventType, Object extInfo, int viewId) {
        if (EventType.ET_BackToLastView == eventType) {
            BaseView baseView = getPreviousView();
            logger.debug(viewStack.toString() + "_view" + baseView);
            if (baseView != null) {
                currentView = baseView;
                viewContainer.removeAllViews();
                viewContainer.addView(currentView.getView());
                boolean flag = currentView.isThinFlag();
                if (flag) {
                    setHalfWidth();
                } else {
                    setFullWidth();
                }
                // The pop happens after the previous view is displayed, and it removes the view
                // being left, which is the old top.
                popView();
            } else {
                SdkFacade.getInstance().sendRecommendStatistics("cancel_pay_show", "", "", 1);
                // The flag is read from the intent of the activity held by the startup statistics
                // object.
                if (SdkInitManager.getInstance().getStartupStatistics().getActivity().getIntent().getBooleanExtra("need_weinxin_show", false)) {
                    viewContainer.removeAllViews();
                    CashierHelper.closeCashier(false);
                } else {
                    PayDialog.getInstance(DKContainerActivity.this)
                            .showDialog(
                                    null,
                                    getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")),
                                    "继续购买",
                                    null,
                                    "返回游戏",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SdkInitManager.getInstance().getStartupStatistics().getEventSender()
                                                    .sendEvent(3014, null);
                                            //MTA统计收银台以x形式退出(在支付页或登录页)
                                            MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("cashier_close");
                                            finish();
                                        }
                                    }, false, "DKContainerActivity.onUICommend", !currentView.isThirdPay())
                            .applyButtonStyle("{\"isButtonStyleFlip\":true}");

                }
            }
            logger.debug(viewStack.toString());
        } else {
            lastUpdateViewId = viewId;
            SdkInitManager.getInstance().getStartupStatistics()
                    .dispatchViewEvent(viewType, eventType, extInfo, viewId);
        }
    }

    @Override
    public void createAndShowView(ViewType viewType, Object extInfo) {
        switch (viewType) {
            case VT_PayVerifyIDView:
                currentView = new RealNameVerifyView(this, forceVerify);
                break;
            case VT_VerifyView:
                currentView = new DKVerifyView(this);
                break;
            case VT_PayMainBaseView:
                currentView = new PayMainView2(this, false);
                break;
            case VT_PayMainSMSView:
                currentView = new PayMainView2(this, true);
                break;
            case VT_PayMainGameCardView:
                currentView = new GameCardPayView(this);
                break;
            case VT_PayMainPrepaidCardView:
                currentView = new PrepaidCardView(this);
                break;
            case VT_PayQuickpayView:
                currentView = new QuickPayView(this, false);
                break;
            case VT_PayQuickpayDefaultView:
                currentView = new QuickPayView(this, true);
                break;
            case VT_AccountForgetPwd:
                currentView = new FindPasswordView(this);
                break;
            case VT_PayMainOtherView:
                currentView = new PayMainView2(this, true);
                break;
            case VT_PayMMGBView:
                currentView = new PayMainView(this, true);
                break;
            default:
                break;
        }
        if (null != currentView) {
            showView(extInfo, currentView);
        }
    }

    /**
     * 显示指定的View
     *
     * @param extInfo 可传递的数据对象
     * @param baseView 待切换显示的View
     */
    public void showView(Object extInfo, BaseView baseView) {
        // Data is applied before isShow is checked, so a view can decide from its data whether it
        // is displayed. A view that is not displayed can still be pushed onto the stack below.
        baseView.initWithData(extInfo);
        if (baseView.isShow()) {
            viewContainer.removeAllViews();// 每次新创建一个View，先清空容器
            viewContainer.addView(baseView.getView());
            boolean flag = baseView.isThinFlag();
            if (flag) {
                setHalfWidth();
            } else {
                setFullWidth();
            }
        }
        // Only views that opt in are stacked, so back navigation and onViewUpdate can never reach
        // the views that are not stacked.
        if (baseView.isAddViewStack()) {
            pushView(baseView);
        }

        // This test uses currentView rather than baseView. It jumps straight to SMS when the view
        // is not in still mode, SMS is allowed, payMethod or orderId is "phone_sms", there is a
        // connection, the method is not alipay or tencentmm, the resolved channel is not CMGB or
        // CMMM, and either orderExtra is not "weixin_desk" or WeChat is missing.
        if (currentView instanceof PayMainView2 && !((PayMainView2) currentView).isStillMode && ((PayMainView2) currentView).smsAllowed
                && ("phone_sms".equals(((PayMainView2) currentView).payMethod)
                || "phone_sms".equals(((PayMainView2) currentView).orderId))
                && NetworkUtil.isNetworkConnected(this)
                && !"alipay".equals(((PayMainView2) currentView).payMethod)
                && !"tencentmm".equals(((PayMainView2) currentView).payMethod)
                && ViewType.VT_PayCMGBView != payChannelInfo.getViewType()
                && ViewType.VT_PayCMMMView != payChannelInfo.getViewType()
                && (!"weixin_desk".equals(((PayMainView2) currentView).orderExtra)
                || !AppInstallChecker.isWeixinInstalled(this))) {
            logger.debug("goSmsWithBackKey");
            // The cashier-desk flag is placed on the intent before navigateToSms runs.
            getIntent().putExtra("need_cashier_desk_show", true);
            ((PayMainView2) currentView).navigateToSms();
        }
    }

    @Override
    public void onViewUpdate(EventType eventType, Object extInfo, int viewId) {
        // Ids of zero or less are ignored. Other ids are matched against stacked views by
        // hashCode, so a view that was never pushed cannot be updated.
        if (viewId <= 0) {
            return;
        }
        BaseView view = findViewInStack(viewId);
        if (null != view) {
            view.updateWithData(eventType, extInfo);
        } else {
            logger.debug("update view failed because couldn't find view by viewid");
        }
    }

    @Override
    public void onViewCommand(EventType eventType, int commandId, int viewId) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the new orientation is stored, and the displayed views are not rebuilt here.
        orientation = newConfig.orientation;
    }

    @Override
    protected void onDestroy() {
        // Clears the flag that onCreate set.
        cashierPrefs.edit().putBoolean("isView", false).commit();
        super.onDestroy();
        logger.debug("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle callbacks reach only the current view, not the views lower in the stack.
        if (null != currentView) {
            currentView.onPause();
        }
        logger.debug("onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (null != currentView) {
            currentView.onRestart();
        }
        logger.debug("onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != currentView) {
            currentView.onResume();
        }
        logger.debug("onResume");

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != currentView) {
            currentView.onStart();
        }
        logger.debug("onStart");

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != currentView) {
            currentView.onStop();
        }
        // Any soft keyboard left open by the current view is hidden when the activity stops.
        hideKeyboard();
        logger.debug("onStop");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The current view only gets first refusal once a view has been shown.
            if (currentView != null && currentView.onBackwards())
                return true;
            if (viewStack.size() > 1) {
                BaseView topView = getTopView();
                onViewEvent(topView.getViewType(), EventType.ET_BackToLastView, null,
                        topView.getViewId());
                return true;
            } else if (viewStack.size() == 1) {
                SdkFacade.getInstance().sendRecommendStatistics("cancel_pay_show", "", "", 1);
                if (SdkInitManager.getInstance().getStartupStatistics().getActivity().getIntent().getBooleanExtra("need_weinxin_show", false)) {
                    viewContainer.removeAllViews();
                    CashierHelper.closeCashier(false);
                } else {
                    PayDialog.getInstance(DKContainerActivity.this)
                            .showDialog(
                                    null,
                                    getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")),
                                    "继续购买",
                                    null,
                                    "返回游戏",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SdkInitManager.getInstance().getStartupStatistics().getEventSender()
                                                    .sendEvent(3014, null);
                                            //MTA统计收银台以x形式退出(在支付页或登录页)
                                            MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("cashier_close");
                                            finish();
                                        }
                                    }, false, "DKContainerActivity.onKeyDown", !currentView.isThirdPay())
                            .applyButtonStyle("{\"isButtonStyleFlip\":true}");
                }
                return true;
            }
        }
        // Other keys, and the back key with an empty stack, go to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据viewId从栈中查找对应的View
     */
    private BaseView findViewInStack(int viewId) {
        BaseView targetView = null;
        for (BaseView baseView : viewStack) {
            if (baseView.hashCode() == viewId) {
                targetView = baseView;
                break;
            }
        }
        return targetView;
    }

    /**
     * 返回上一级View,出栈操作
     */
    private void popView() {
        // Stack.pop throws on an empty stack. The only caller pops after getPreviousView found a
        // view, which means at least two are stacked.
        viewStack.pop();
    }

    /**
     * 进入下一级View,入栈操作
     *
     * @param view 待显示的View对象
     */
    private void pushView(BaseView view) {
        viewStack.push(view);
    }

    /**
     * 清空栈元素
     */
    public void clearViewStack() {
        viewStack.clear();
    }

    /**
     * @brief:获取上一级View
     */
    private BaseView getPreviousView() {
        // Returns the element below the top, or null for a stack of 0 or 1. Example: size 3 gives
        // index 1.
        BaseView baseView = null;
        int size = viewStack.size();
        if (size > 1) {
            baseView = viewStack.get(size - 2);
        }
        return baseView;
    }

    /**
     * @brief:获取栈顶的View
     */
    private BaseView getTopView() {
        // Returns null when the stack is empty. onKeyDown calls this only when the size is above
        // 1.
        BaseView baseView = null;
        int size = viewStack.size();
        if (size > 0) {
            baseView = viewStack.get(size - 1);
        }
        return baseView;
    }

    /**
     * @brief:获取栈容器
     */
    private Stack<BaseView> getViewStack() {
        return viewStack;
    }

    public void hideKeyboard() {
        // Uses the focused view's window token and does nothing when no view has focus.
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            View view = this.getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    public RelativeLayout getViewContainer() {
        return viewContainer;
    }

    /**
     * Sets the width to half the display width in pixels, for example 1920 becomes 960, by
     * changing the container's existing params object in place. Callers run it right after
     * addView.
     */
    public void setHalfWidth() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) (viewContainer.getLayoutParams());
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        params.width = outMetrics.widthPixels / 2;
    }

    public void setFullWidth() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) viewContainer.getLayoutParams();
        // Setting MATCH_PARENT undoes setHalfWidth, so the container spans its parent again.
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void close() {
        // The loading dialog is dismissed before finishing, so it does not outlive the activity.
        dismissLoading();
        //MTA统计收银台以x形式退出(在支付页或登录页)
        MTAReportUtil.getInstance(this).reportKVEvent("cashier_close");
        finish();
    }

    @Override
    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading(String content) {
        // The message is set only while the dialog is not showing.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.setMessage(content);
        }
    }

    public BaseView getCurrentView() {
        return currentView;
    }

    /**
     * @brief:清除支付过程中产生的所有中间对象
     */
    public void clearAndRelease() {
        // Removing the listener means the startup statistics object no longer calls back into this
        // activity.
        clearViewStack();
        SdkInitManager.getInstance().getStartupStatistics().setViewEventListener(null);
    }

    @Override
    public void finish() {
        //退出收银台时关闭PayDialog
        PayDialog.getInstance(this).dismiss();
        clearAndRelease();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("requestCode=" + requestCode + " resultCode=" + resultCode);
        // 微信H5支付页面返回后查询订单结果
        if (requestCode == 10 || requestCode == 11) {
            final DKOrderInfoData orderInfo = new DKOrderInfoData();
            if (data != null && data.getExtras() != null) {
                data.getExtras().getString("respCode");
            }
            final PayOrder order = PayOrderCache.currentOrder;
            // The order info is always tagged with the tencentmm channel, whichever of the two
            // request codes returned.
            orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM);
            final int successState = 4;
            orderInfo.setDkOrderId(order.orderId);
            orderInfo.setDkOrderPrice(order.getPrice());
            orderInfo.setDkOrderProductId(order.productId);
            orderInfo.setPayChannelString("tencentmm");
            orderInfo.setDkOrderPrice_Original(order.getOriginalPrice());
            WeChatH5Request request = new WeChatH5Request();
            // The query result arrives here. Success marks the order paid, sends event 3010 and
            // reports the WeChat success statistics. Failure marks it unpaid and sends 3011. Both
            // branches dismiss loading and finish.
            request.setListener(new WeChatH5Callback() {
                @Override
                public void onSuccess(String response) {
                    orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                    order.setPaySuccess(true);
                    dismissLoading();
                    SdkInitManager.getInstance().getStartupStatistics().getEventSender()
                            .sendEvent(3010, orderInfo);
                    SdkFacade.getInstance().sendRecommendStatistics("statistics_wechatpay_sucess", null, null, successState);
                    logger.debug("weixinH5 response is success");
                    MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("pay_wechat_success");
                    finish();
                }

                @Override
                public void onFailure(String response) {
                    orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    order.setPaySuccess(false);
                    dismissLoading();
                    SdkInitManager.getInstance().getStartupStatistics().getEventSender()
                            .sendEvent(3011, orderInfo);
                    logger.debug("weixinH5 response is error");
                    // On failure, finish runs before the failure statistic is sent.
                    finish();
                    SdkFacade.getInstance().sendRecommendStatistics("statistics_wechatpay_fail", null, null, 3);
                }
            });
            request.queryOrder(order.orderId);
        }
    }

    /**
     * Handles the reply to the certification request sent by handleIntent.
     */
    private class VerifyResponseListener implements ResponseListener {
        @Override
        public void onStatus(ResponseListener.DownloadState status, int requestTag) {
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize, int requestTag) {
        }

        @Override
        public void onSuccess2(int statusCode, ResponseData response, int requestId) {
            // Any other value of the first argument is ignored.
            if (statusCode == 156) {
                UserVerityData userVerityData = (UserVerityData) response;
                String isRealNameAuth = userVerityData.getIsRealNameAuth();//是否实名认证
                String userIdCard = userVerityData.getUserIdCard();
                String userPhoneNum = userVerityData.getUserPhoneNum();
                String userRealName = userVerityData.getUserRealName();
                int userAuthType = userVerityData.getCertificationType();
                String isEnterCashier = userVerityData.getIsEnterCashier();
                String comment = userVerityData.getComment();
                // Title and comment are stored before the decision below, so showTitleDialog can
                // read them.
                PreferenceStore.getInstance(DKContainerActivity.this).putString("comment", comment);
                String title = userVerityData.getTitle();
                PreferenceStore.getInstance(DKContainerActivity.this).putString("title", title);

                // The keys are read as they stand: "isLoginVerify" goes into isNeedVerify, and
                // "isForceVerify" goes into isUserHaveTheCard.
                int isNeedVerify = PreferenceStore.getInstance(DKContainerActivity.this)
                        .getInteger("isLoginVerify");
                int isUserHaveTheCard =
                        PreferenceStore.getInstance(DKContainerActivity.this).getInteger(
                                "isForceVerify");//是否强制实名认证

                // There are three outcomes: an unverified user with login verify 2 gets the verify
                // view; a cashier-entry flag of "1" with force verify 1 clears the screen and
                // shows the refusal dialog; anything else marks "isEnter" and reruns handleIntent.
                // Example: isRealNameAuth "1" and isEnterCashier "0" take the third branch.
                if (isRealNameAuth.equals("0") && isNeedVerify == 2) {
                    createAndShowView(ViewType.VT_VerifyView, null);
                } else if (isEnterCashier.equals("1") &&
                        isUserHaveTheCard == 1) {
                    if (viewContainer != null) {
                        viewContainer.removeAllViews();
                    }
                    showTitleDialog();
                } else {
                    dataManager.putBoolean("isEnter", true);
                    handleIntent(dataManager.getLastOrderStatus().firstEnter);   //重新走流程
                }
            }
        }

        @Override
        public void onFailure2(int statusCode, int arg2, int arg3, String response) {
            logger.info("requestTag:" + statusCode + "  requestId:" + arg2 + "  errorCode:" + arg3
                    + "  msg:" + response);
            SdkInitManager.getInstance().getStartupStatistics().getEventSender()
                    .sendEvent(3014, null);
            finish();
        }

    }

}
