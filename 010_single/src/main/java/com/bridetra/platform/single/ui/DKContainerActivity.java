/*
 * Hosts the payment cashier screen, a stack of BaseView pages shown one at a time inside a single
 * RelativeLayout container. onCreate wires the activity to the SDK cashier and calls
 * routeByIntent, which picks the first page from intent extras, stored preferences and the
 * pay-channel selector, and may first run a remote certification check through
 * VerifyResponseCallback. openView builds a page, showView installs it and pushes it on viewStack,
 * and the back key or an ET_BackToLastView event walks that stack back down. onActivityResult
 * turns WeChat payment results into order info, sends it to the cashier callback and finishes.
 * finish always clears the stack and detaches the activity from the cashier.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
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

import com.bridetra.platform.single.bdpass.AccountForgetPwdView;
import com.bridetra.platform.single.callback.CashierCallback;
import com.bridetra.platform.single.callback.PayResultCallback;
import com.bridetra.platform.single.cashier.data.ChannelPayData;
import com.bridetra.platform.single.cashier.view.CmGameBillView;
import com.bridetra.platform.single.cashier.view.DialogBuilder;
import com.bridetra.platform.single.cashier.view.GameCardView;
import com.bridetra.platform.single.cashier.view.PayMainView;
import com.bridetra.platform.single.cashier.view.PrepaidCardView;
import com.bridetra.platform.single.cashier.view.QuickPayView;
import com.bridetra.platform.single.cashier.view.VerifyIdView;
import com.bridetra.platform.single.config.PayConfigInfo;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.control.ViewHost;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.pay.PayChannelSelector;
import com.bridetra.platform.single.pay.PaymentCallback;
import com.bridetra.platform.single.pay.TencentPayView3;
import com.bridetra.platform.single.pay.WechatPayWorker;
import com.bridetra.platform.single.control.pay.WechatSdkPayWorker;
import com.bridetra.platform.single.pay.WxH5PayWorker;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.crash.ExceptionReporter;
import com.bridetra.platform.single.item.CashierAuthInfo;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.manager.ConfigManager;
import com.bridetra.platform.single.net.ConnectManager;
import com.bridetra.platform.single.net.FeatureSwitch;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.HttpResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.stat.StatisticsReporter;
import com.bridetra.platform.single.task.WeixinH5PayTask;
import com.bridetra.platform.single.util.ExitDialogHelper;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PayWeixinHelper;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.WeixinUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.DKVerifyView;
import com.bridetra.platform.single.view.LoadingDialog;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import java.util.Iterator;
import java.util.Stack;

public class DKContainerActivity extends DKBaseActivity implements CashierCallback, ViewHost, PaymentCallback {

    private static final String TAG = "DKContainerActivity";
    /**
     * The page now on screen. lifecycle calls, back handling and the SMS shortcut in showView all
     * read it, and it can differ from the stack top when a page is not pushed.
     */
    private BaseView currentView = null;
    private boolean isVisible = true;
    /**
     * Pages that asked to be pushed, oldest at the bottom; the top is the page being left on back,
     * and the one below it is the page shown next.
     */
    private Stack<BaseView> viewStack;
    public RelativeLayout containerLayout;
    /**
     * Holds the fromViewId of the last event forwarded to the cashier in onCallback, not an event
     * code.
     */
    private int lastUiCode;
    private static Logger LOG = Logger.getLogger(DKContainerActivity.class.getName());
    private LoadingDialog loadingDialog;
    /**
     * Only updated in onConfigurationChanged, so it stays 0 until the first configuration change.
     */
    public int orientation;
    /**
     * Backs the "isShow" preferences file, whose "isView" key is true while this activity exists
     * (set in onCreate, cleared in onDestroy).
     */
    private SharedPreferences statePrefs;
    private PreferenceUtil prefStore;
    /**
     * Read from preferences in routeByIntent, defaulting to "0", and passed to VerifyIdView when
     * that page opens.
     */
    private String forceVerifyFlag;
    /**
     * Loaded once in onCreate; its firstEnter flag decides the first-entry branch of
     * routeByIntent.
     */
    public PayConfigInfo payConfig;
    /**
     * Set true only by the first-entry branch of routeByIntent, before the SMS main page is
     * opened.
     */
    public boolean needLoad = false;
    /**
     * Result of PayChannelSelector in routeByIntent; showView reads its view type to keep the SMS
     * shortcut off for the CM MM and CM GB bill pages.
     */
    private ChannelPayData channelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.getLogger("DKContainerActivity").debug("onCreate");
        // A leftover exit dialog from ExitDialogHelper is closed so it does not sit over the
        // cashier.
        if (null != ExitDialogHelper.currentDialog && ExitDialogHelper.currentDialog.isShowing()) {
            ExitDialogHelper.currentDialog.dismiss();
        }
        // The layout must be set before the container is looked up below, or findViewById would
        // return null.
        setContentView(ResourceUtil.getLayout(this, "dk_container"));
        WechatPayPlugin.getInstance().init(this);
        prefStore = PreferenceUtil.getInstance(this);
        // commit writes synchronously, so the "isView" flag is stored before routing starts.
        statePrefs = getSharedPreferences("isShow", MODE_PRIVATE);
        statePrefs.edit().putBoolean("isView", true).commit();
        containerLayout = (RelativeLayout)this.findViewById(ResourceUtil.getId(this, "dk_viewcontainer"));
        // The stack and the loading dialog are created before routeByIntent, because opening a
        // page pushes onto the stack right away.
        viewStack = new Stack<BaseView>();
        // The cashier holds this activity until resetCashier sets it back to null in finish; the
        // back handling reads intent extras through that reference.
        SdkManager.getInstance().getCashier().setActivity(this);
        loadingDialog = new LoadingDialog(this);
        MTAReportUtil.getInstance(this).reportKVEvent("cashier");
        payConfig = prefStore.getPayConfig();
        routeByIntent(payConfig.firstEnter);
        // Crash reporter setup runs after routing, and a failure in it is reported rather than
        // thrown, so the cashier still opens.
        try {
            ExceptionReporter.getInstance().init(this);
        }
        catch (Exception localException) {
            ExceptionReporter.getInstance().report(localException);
        }
    }

    /**
     * Runs only when the intent's "sdk_view_id" equals the main pay page id; any other id opens
     * nothing. Also called again from VerifyResponseCallback once verification lets the user
     * through.
     */
    public void routeByIntent(boolean isFirstEnter) {
        final Intent intent = getIntent();
        int viewID = intent.getIntExtra("sdk_view_id", 0);
        GamePropsInfo gamePropsInfo = (GamePropsInfo)intent.getParcelableExtra("cp_to_bridetra_data");
        // Verification settings come from stored preferences with defaults: force flag "0",
        // isNeedVerify 2, isLoginVerify 1.
        forceVerifyFlag = prefStore.getString("isforceverify", "0");
        int isNeedVerify = prefStore.getInt("isNeedVerify", 2);
        int isLoginVerify = prefStore.getInt("isLoginVerify", 1);
        boolean isEnter = prefStore.getBoolean("isEnter");
        LOG.info("xxxxDKContain" + isNeedVerify + "  " + isLoginVerify);
        if (viewID == ViewType.VT_PayMainBaseView.getId()) {
            // Example: network up, isNeedVerify 1, isLoginVerify 2 and "isEnter" false sends the
            // certification request and defers routing to its callback; once the callback stores
            // "isEnter" true, the next call skips this request.
            if (FeatureSwitch.isNetConnected() && 1 == isNeedVerify && 2 == isLoginVerify && !isEnter) {
                String sessionToken = ConfigManager.getInstance().getSessionToken();
                // Request id 156 is the same value VerifyResponseCallback switches on to handle
                // this response.
                HttpClient.getInstance().request("https://gamesdk.platform.example/standalone/getUserCertificationInfo", 156, sessionToken, new VerifyResponseCallback());
            } else {
                DKCMMdoData cmMdoData = (DKCMMdoData)intent.getParcelableExtra("cm_mdo_data");
                DKCMMMData cmMMData = (DKCMMMData)intent.getParcelableExtra("cm_mm_data");
                DKCMGBData cmGBData = (DKCMGBData)intent.getParcelableExtra("cm_gb_data");
                DKCMYBKData cmYBKData = (DKCMYBKData)intent.getParcelableExtra("cm_ybk_data");
                String about_payMethod = intent.getStringExtra("PAYMETHOD");
                PayChannelSelector payChannelSelector = new PayChannelSelector();
                // The selector returns the page to use for this price and carrier data, and also
                // records the payShow values read from it in the branches below.
                channelView = payChannelSelector.selectSmsPayResult(gamePropsInfo.getPropsId(), gamePropsInfo.getPrice(), cmMdoData, cmMMData, cmGBData, cmYBKData, gamePropsInfo.getThirdPay());
                LOG.info("启动时获取的上一订单状态:" + prefStore.getPayConfig() + "ConnectManager.isNetworkConnected(this):" + ConnectManager.isNetworkConnected(this) + " ConnectManagerHelper.isNetConnect():" + FeatureSwitch.isNetConnected());
                // First entry with network and no "PAYMETHOD" extra goes straight to the SMS
                // variant of the main page, whatever the selector chose.
                if (isFirstEnter && ConnectManager.isNetworkConnected(this) && TextUtils.isEmpty(about_payMethod)) {
                    needLoad = true;
                    LOG.info(" if  isFirstEnter  +needload:" + needLoad);
                    this.openView(ViewType.VT_PayMainSMSView, intent);
                } else {
                    LOG.info("channelViewValue:" + channelView);
                    // The WeChat desk case: the selector's page is not the "other" page, the
                    // primary channel is phone_sms and the secondary weixin_desk, WeChat is
                    // installed, no tencentmm or alipay method was asked for, and the network is
                    // up.
                    if (ViewType.VT_PayMainOtherView != channelView.getViewType() && "phone_sms".equals(payChannelSelector.getPayShow()) && "weixin_desk".equals(payChannelSelector.getPayShowSecond()) && WeixinUtil.isInstalled(this) && !"tencentmm".equals(about_payMethod) && !"alipay".equals(about_payMethod) && ConnectManager.isNetworkConnected(this)) {
                        LOG.info("channelViewValue enter:" + channelView);
                        // The flag is set only when no pay method was given; back handling later
                        // reads it to clear the container instead of asking to confirm leaving.
                        if (about_payMethod == null) {
                            intent.putExtra("need_weinxin_show", true);
                        }
                        this.openView(ViewType.VT_PayMainSMSView, intent);
                    } else if ((ViewType.VT_PayCMMMView == channelView.getViewType() || ViewType.VT_PayCMGBView == channelView.getViewType()) && "phone_sms".equals(payChannelSelector.getPayShow()) && "cashier_desk".equals(payChannelSelector.getPayShowSecond()) && !"tencentmm".equals(about_payMethod) && !"alipay".equals(about_payMethod) && ConnectManager.isNetworkConnected(this)) {
                        // Marks the intent so later code knows the cashier desk is shown beside
                        // the carrier bill page.
                        getIntent().putExtra("need_cashier_desk_show", true);
                        this.openView(ViewType.VT_PayMMGBView, intent);
                    } else {
                        LOG.info(" if else  isFirstEnter");
                        // Fallback when no SMS or WeChat shortcut applies.
                        this.openView(ViewType.VT_PayMainBaseView, intent);
                    }
                }
            }
        }
    }

    /**
     * Blocks payment: the dialog can only be closed, and closing it ends the cashier.
     */
    private void showForceVerifyDialog() {
        final Dialog dialog = ExitDialogHelper.createNotAllowPayDialog(this);
        Button okbtn = (Button)dialog.findViewById(ResourceUtil.getId(this, "bd_ok"));
        TextView title = (TextView)dialog.findViewById(ResourceUtil.getId(this, "title"));
        TextView content = (TextView)dialog.findViewById(ResourceUtil.getId(this, "content"));
        // Title and message fall back to the dialog's own text unless VerifyResponseCallback
        // stored a non-empty value.
        if(prefStore.getString("title") != null && !prefStore.getString("title").equals(""))
            title.setText(prefStore.getString("title"));
        if(prefStore.getString("comment") != null && !prefStore.getString("comment").equals(""))
            content.setText(prefStore.getString("comment"));
        dialog.show();
        // OK sends event 3014, empties the container, reports the close and finishes the activity.
        okbtn.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
                SdkManager.getInstance().getCashier().getCallback().sendEvent(3014, null);
                if(null != containerLayout)
                    containerLayout.removeAllViews();
                MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("cashier_close");
                DKContainerActivity.this.finish();
            }
        });
        // Key code 4 is the back key; the repeat-count check acts once per press. It does the same
        // as OK except for the close report, and returns false so the event is not marked
        // consumed.
        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == 4 && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    SdkManager.getInstance().getCashier().getCallback().sendEvent(3014, null);
                    if(null != containerLayout)
                        containerLayout.removeAllViews();
                    DKContainerActivity.this.finish();
                }
                return false;
            }

        });
    }

    /**
     * ET_BackToLastView is handled here as back navigation; every other event is forwarded to the
     * cashier.
     */
    public void onCallback(ViewType fromView, EventType uiCode, Object uiCommand, int fromViewId) {
        if(EventType.ET_BackToLastView == uiCode) {
            // Example: stack [A, B, C] returns B; B is shown and the pop below removes C, leaving
            // [A, B] with B current.
            BaseView view = peekPreviousView();
            LOG.info(viewStack.toString() + "_view" + view);
            if(view != null) {
                currentView = view;
                containerLayout.removeAllViews();
                // The previous page is installed before the pop, and gets the same width handling
                // as in showView.
                containerLayout.addView(currentView.getView());
                if(currentView.isThinFlag())
                    setHalfWidth();
                else
                    setFullWidth();
                popView();
            } else {
                StatisticsReporter.getInstance().report("cancel_pay_show", "", "", 1);
                // With one page or fewer there is nothing to go back to: if the WeChat desk flag
                // is set the container is emptied and the WeChat wait flag cleared; otherwise a
                // confirmation dialog opens whose second button sends 3014 and finishes.
                if(SdkManager.getInstance().getCashier().getActivity().getIntent().getBooleanExtra("need_weinxin_show", false)) {
                    containerLayout.removeAllViews();
                    PayWeixinHelper.setWaitingForResult(false);
                } else
                    DialogBuilder.create(this).setup(null, getString(ResourceUtil.getString(this, "payment_not_finish_tip")), "\u7EE7\u7EED\u8D2D\u4E70", null, "\u8FD4\u56DE\u6E38\u620F", new android.view.View.OnClickListener() {

                        public void onClick(View v) {
                            SdkManager.getInstance().getCashier().getCallback().sendEvent(3014, null);
                            MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("cashier_close");
                            DKContainerActivity.this.finish();
                        }

                    }, false, "DKContainerActivity.onUICommend", !currentView.isThirdPay()).setStyle("{\"isButtonStyleFlip\":true}");
            }
            LOG.info(viewStack.toString());
        } else {
            lastUiCode = fromViewId;
            // Other events go to the cashier with the original view type, event, payload and id
            // untouched.
            SdkManager.getInstance().getCashier().dispatchCallback(fromView, uiCode, uiCommand, fromViewId);
        }
    }

    /**
     * Builds a new page object for each call, then shows it with the given data; the SMS and
     * "other" main pages both use PayMainView with the flag true, the base main page with false.
     */
    public void openView(ViewType viewType, Object data) {
        switch(viewType) {
            case VT_PayVerifyIDView:
                currentView = new VerifyIdView(this, forceVerifyFlag);
                break;

            case VT_VerifyView:
                currentView = new DKVerifyView(this);
                break;

            case VT_PayMMGBView:
                currentView = new CmGameBillView(this, true);
                break;

            case VT_PayMainBaseView:
                currentView = new PayMainView(this, false);
                break;

            case VT_PayMainSMSView:
                currentView = new PayMainView(this, true);
                break;

            case VT_PayMainOtherView:
                currentView = new PayMainView(this, true);
                break;

            case VT_PayMainPrepaidCardView:
                currentView = new PrepaidCardView(this);
                break;

            case VT_PayMainGameCardView:
                currentView = new GameCardView(this);
                break;
            case VT_PayQuickpayView:
                currentView = new QuickPayView(this, false);
                break;
            case VT_PayQuickpayDefaultView:
                currentView = new QuickPayView(this, true);
                break;
            case VT_AccountForgetPwd:
                currentView = new AccountForgetPwdView(this);
                break;
            default:
                break;
        }
        if(null != currentView) {
            showView(data, currentView);
        }
    }

    /**
     * Order matters: the page gets its data first, since isShow, isThinFlag and isAddViewStack are
     * read from it afterwards.
     */
    public void showView(Object uiCommand, BaseView view) {
        view.initWithData(uiCommand);
        // A page that reports not shown is still initialised and may still be pushed; the
        // container keeps its previous content.
        if(view.isShow()) {
            containerLayout.removeAllViews();
            containerLayout.addView(view.getView());
            if(view.isThinFlag())
                setHalfWidth();
            else
                setFullWidth();
        }
        // Only pages that opt in are pushed, so back navigation skips the others.
        if(view.isAddViewStack())
            pushView(view);
        // Jump straight into SMS payment when the main pay view offers it and no other channel takes precedence
        if(currentView instanceof PayMainView) {
            // Example: channelName "phone_sms" with wechatChannel "weixin_desk" and WeChat
            // installed fails the last test, so the main page stays and WeChat remains offered;
            // with WeChat missing the page jumps to SMS.
            if(!((PayMainView)currentView).channelLocked && ((PayMainView)currentView).smsEnabled && ("phone_sms".equals(((PayMainView)currentView).channelName) || "phone_sms".equals(((PayMainView)currentView).secondaryChannel)) && ConnectManager.isNetworkConnected(this) && !"alipay".equals(((PayMainView)currentView).channelName) && !"tencentmm".equals(((PayMainView)currentView).channelName) && ViewType.VT_PayCMGBView != channelView.getViewType() && ViewType.VT_PayCMMMView != channelView.getViewType() && (!"weixin_desk".equals(((PayMainView)currentView).wechatChannel) || !WeixinUtil.isInstalled(this))) {
                LOG.info("goSmsWithBackKey");
                // The intent is marked before goToSms so the desk flag is already set when the SMS
                // step runs.
                getIntent().putExtra("need_cashier_desk_show", true);
                ((PayMainView)currentView).goToSms();
            }
        }
    }

    /**
     * Routes an update to a page still on the stack; ids zero or below are ignored.
     */
    public void updateView(EventType type, Object updateCommand, int viewId) {
        if(viewId <= 0)
            return;
        // A page not found, for example already popped, only logs and drops the update.
        BaseView view = findViewByViewId(viewId);
        if(view != null)
            view.updateWithData(type, updateCommand);
        else
            LOG.info("update view failed because couldn't find view by viewid");
    }

    public void onViewEvent(EventType type, int eventCode, int fromViewId) {
    }

    /**
     * Only records the new orientation; the activity is not rebuilt by this method.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    protected void onDestroy() {
        // Clears the live flag written in onCreate before the WeChat plugin is torn down.
        statePrefs.edit().putBoolean("isView", false).commit();
        WechatPayPlugin.getInstance().onActivityDestroy();
        super.onDestroy();
        LOG.info("onDestroy");
    }

    protected void onPause() {
        super.onPause();
        if(null != currentView) {
            currentView.onPause();
        }
        LOG.info("onPause");
    }

    protected void onRestart() {
        super.onRestart();
        if(null != currentView) {
            currentView.onRestart();
        }
        LOG.info("onRestart");
    }

    protected void onResume() {
        super.onResume();
        if(null != currentView) {
            currentView.onResume();
        }
        LOG.info("onResume");
    }

    protected void onStart() {
        super.onStart();
        if(null != currentView) {
            currentView.onStart();
        }
        LOG.info("onStart");
    }

    protected void onStop() {
        super.onStop();
        if(null != currentView) {
            currentView.onStop();
        }
        // The keyboard is hidden as the activity leaves the screen, using the focused view's
        // window.
        hideSoftInput();
        LOG.info("onStop");
    }

    /**
     * Back is offered to the current page first, then used to pop the stack, and with one page
     * left it leads to the leave flow; an empty stack falls through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // A page returning true from onBackwards consumes the press itself, such as closing
            // its own sub-step.
            if(currentView != null && currentView.onBackwards())
                return true;
            // Goes through onCallback so key presses and page events share one back path.
            if(viewStack.size() > 1) {
                BaseView view = peekCurrentView();
                onCallback(view.getViewType(), EventType.ET_BackToLastView, null, view.getViewId());
                return true;
            }
            // Same leave flow as in onCallback for the last page on the stack.
            if(viewStack.size() == 1) {
                StatisticsReporter.getInstance().report("cancel_pay_show", "", "", 1);
                if(SdkManager.getInstance().getCashier().getActivity().getIntent().getBooleanExtra("need_weinxin_show", false)) {
                    containerLayout.removeAllViews();
                    PayWeixinHelper.setWaitingForResult(false);
                } else
                    DialogBuilder.create(this).setup(null, getString(ResourceUtil.getString(this, "payment_not_finish_tip")), "\u7EE7\u7EED\u8D2D\u4E70", null, "\u8FD4\u56DE\u6E38\u620F", new android.view.View.OnClickListener() {

                        public void onClick(View v) {
                            SdkManager.getInstance().getCashier().getCallback().sendEvent(3014, null);
                            MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("cashier_close");
                            DKContainerActivity.this.finish();
                        }

                    }, false, "DKContainerActivity.onKeyDown", !currentView.isThirdPay()).setStyle("{\"isButtonStyleFlip\":true}");
                // Consumed in both cases, so the system never finishes the activity directly on
                // the last page.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans from the bottom of the stack and returns the first page whose hashCode equals id, or
     * null when none matches.
     */
    private BaseView findViewByViewId(int id) {
        BaseView retView = null;
        Iterator<BaseView> iterator = viewStack.iterator();
        do {
            if(!iterator.hasNext())
                break;
            retView = (BaseView)iterator.next();
            if(retView.hashCode() == id)
                break;
            retView = null;
        } while(true);
        return retView;
    }

    /**
     * Removes the top page only; it does not change currentView or the container.
     */
    private void popView() {
        viewStack.pop();
    }

    private void pushView(BaseView view) {
        viewStack.push(view);
    }

    /**
     * Empties the stack one pop at a time; an empty stack is left as is.
     */
    public void clearViewStack() {
        do {
            if(viewStack.isEmpty())
                break;
            viewStack.pop();
        } while(true);
    }

    /**
     * Returns the page second from the top, or null when the stack holds fewer than two pages; the
     * back path uses that null to start the leave flow.
     */
    private BaseView peekPreviousView() {
        int stackSize = viewStack.size();
        BaseView ret = null;
        if(stackSize > 1)
            ret = (BaseView)viewStack.get(stackSize - 2);
        return ret;
    }

    /**
     * Returns the top page, or null on an empty stack.
     */
    private BaseView peekCurrentView() {
        int stackSize = viewStack.size();
        BaseView ret = null;
        if(stackSize > 0)
            ret = (BaseView)viewStack.get(stackSize - 1);
        return ret;
    }

    private Stack<BaseView> getViewStack() {
        return viewStack;
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideSoftInput() {
        InputMethodManager inputManager = (InputMethodManager)getSystemService("input_method");
        if(inputManager != null) {
            View view = getCurrentFocus();
            if(view != null) {
                inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                return;
            }
        }
    }

    public RelativeLayout getContainerLayout() {
        return containerLayout;
    }

    /**
     * Sets the width on the container's existing layout params object to half the display width,
     * for example 540 px on a 1080 px wide display.
     */
    public void setHalfWidth() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)containerLayout.getLayoutParams();
        WindowManager wm = (WindowManager)getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.width = displayMetrics.widthPixels / 2;
    }

    public void setFullWidth() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)containerLayout.getLayoutParams();
        // -1 is MATCH_PARENT, so the container takes the full parent width.
        layoutParams.width = -1;
    }

    /**
     * Dismisses any loading dialog, reports the close, and ends the activity through the
     * overridden finish.
     */
    public void closeCashier() {
        dismissLoading();
        MTAReportUtil.getInstance(this).reportKVEvent("cashier_close");
        finish();
    }

    public void dismissLoading() {
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * A dialog already showing keeps its message; repeated calls do not restart it.
     */
    public void showLoading(String message) {
        if(loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.showMessage(message);
    }

    public BaseView getCurrentView() {
        return currentView;
    }

    /**
     * Empties the stack and drops the cashier's reference to this activity, undoing the
     * setActivity call in onCreate.
     */
    public void resetCashier() {
        clearViewStack();
        SdkManager.getInstance().getCashier().setActivity(null);
    }

    public void finish() {
        // Runs on every finish path, including dialog buttons and payment results, so no builder
        // dialog is left over and the cashier is detached before the activity closes.
        DialogBuilder.create(this).dismiss();
        resetCashier();
        super.finish();
    }

    // requestCode 1: WeChat SDK pay; 10 and 11: WeChat H5 pay; any other: aggregated WeChat pay
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.info("requestCode=" + requestCode + " " + "resultCode=" + resultCode);
        // Uses the order saved in WechatSdkPayWorker.payParams; with no result extras nothing is
        // sent and the activity stays open.
        if(requestCode == 1) {
            if(data != null && data.getExtras() != null) {
                String respMsg = data.getExtras().getString("respMsg");
                PayOrder order = WechatSdkPayWorker.payParams;
                DKOrderInfoData dkOrderInfoData = new DKOrderInfoData();
                dkOrderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM);
                dkOrderInfoData.setDkOrderId(order.orderId);
                dkOrderInfoData.setDkOrderPrice(order.getPrice());
                dkOrderInfoData.setDkOrderProductId(order.productId);
                dkOrderInfoData.setPayChannelString("tencentmm");
                dkOrderInfoData.setDkOrderPrice_Original(order.getOriginalPrice());
                String str = data.getExtras().getString("resultCode");
                LOG.info(" WTFweixin response is " + str + " ,respMsg =" + respMsg);
                // Only a "resultCode" extra equal to "success", case ignored, counts as paid; an
                // empty, missing or other value takes the fail branch and sends 3011.
                if(!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")) {
                    dkOrderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                    order.setPaySuccess(true);
                    SdkManager.getInstance().getCashier().getCallback().sendEvent(3010, dkOrderInfoData);
                    StatisticsReporter.getInstance().report("statistics_wechatpay_sucess", null, null, 2);
                    MTAReportUtil.getInstance(this).reportKVEvent("pay_wechat_success");
                    finish();
                } else {
                    dkOrderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    SdkManager.getInstance().getCashier().getCallback().sendEvent(3011, dkOrderInfoData);
                    finish();
                    StatisticsReporter.getInstance().report("statistics_wechatpay_fail", null, null, 2);
                    LOG.info(" WTFweixin response is error" + str + " ,respMsg =" + respMsg);
                }
            }
        } else if(requestCode == 10 || requestCode == 11) {
            PayOrder order;
            int num;
            // For codes 10 and 11 the returned extras do not decide the result; the order status
            // is checked with the server instead.
            DKOrderInfoData dkOrderInfoData = new DKOrderInfoData();
            if(data != null && data.getExtras() != null)
                data.getExtras().getString("respCode");
            // Code 10 uses TencentPayView3's saved order and statistics code 3; code 11 uses
            // WxH5PayWorker's and code 4.
            if(requestCode == 10) {
                order = TencentPayView3.payParams;
                dkOrderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM);
                num = 3;
            } else {
                order = WxH5PayWorker.payParams;
                dkOrderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM);
                num = 4;
            }
            // Final copies let the anonymous callback below capture the order info, order and
            // statistics code.
            final DKOrderInfoData info = dkOrderInfoData;
            final PayOrder order_1 = order;
            final int statCode = num;
            dkOrderInfoData.setDkOrderId(order.orderId);
            dkOrderInfoData.setDkOrderPrice(order.getPrice());
            dkOrderInfoData.setDkOrderProductId(order.productId);
            dkOrderInfoData.setPayChannelString("tencentmm");
            dkOrderInfoData.setDkOrderPrice_Original(order.getOriginalPrice());
            // The activity stays open until checkOrder reports back through this callback.
            WeixinH5PayTask task = new WeixinH5PayTask();
            task.setCallback(new PayResultCallback() {

                // Marks the order paid, closes the loading dialog, sends 3010 with the order info,
                // and finishes.
                public void onSuccess(String msg) {
                    info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                    order_1.setPaySuccess(true);
                    dismissLoading();
                    SdkManager.getInstance().getCashier().getCallback().sendEvent(3010, info);
                    StatisticsReporter.getInstance().report("statistics_wechatpay_sucess", null, null, statCode);
                    LOG.info("weixinH5 response is success");
                    MTAReportUtil.getInstance(DKContainerActivity.this).reportKVEvent("pay_wechat_success");
                    finish();
                }

                // Marks the order unpaid and sends 3011; the statistics code sent is fixed at 3
                // for both request codes.
                public void onFailure(String msg) {
                    info.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    order_1.setPaySuccess(false);
                    dismissLoading();
                    SdkManager.getInstance().getCashier().getCallback().sendEvent(3011, info);
                    LOG.info("weixinH5 response is error");
                    finish();
                    StatisticsReporter.getInstance().report("statistics_wechatpay_fail", null, null, 3);
                }

            });
            task.checkOrder(order.orderId);
        } else if(data != null && data.getExtras() != null && data.getExtras().getString("respCode") != null && WechatPayWorker.payParams != null) {
            // Aggregated WeChat results are handled only when "respCode" is present and
            // WechatPayWorker still holds an order; otherwise the result is ignored.
            String respCode = data.getExtras().getString("respCode");
            String respMsg = data.getExtras().getString("respMsg");
            PayOrder order = WechatPayWorker.payParams;
            DKOrderInfoData dkOrderInfoData = new DKOrderInfoData();
            dkOrderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM);
            dkOrderInfoData.setDkOrderId(order.orderId);
            dkOrderInfoData.setDkOrderPrice(order.getPrice());
            dkOrderInfoData.setDkOrderProductId(order.productId);
            // Unlike the other branches, the channel string comes from the saved order rather than
            // a fixed "tencentmm".
            dkOrderInfoData.setPayChannelString(order.payChannel);
            dkOrderInfoData.setDkOrderPrice_Original(order.getOriginalPrice());
            LOG.info("---juhe weixin pay Result msg = " + respMsg + " " + ",respCode =" + respCode + " ,orderId = " + order.orderId + "__requestCode:" + requestCode);
            //成功
            if(respCode.equals("00")) {
                // Sends 3010 with status success, marks the order paid, reports statistics code 0,
                // then finishes.
                dkOrderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                order.setPaySuccess(true);
                SdkManager.getInstance().getCashier().getCallback().sendEvent(3010, dkOrderInfoData);
                StatisticsReporter.getInstance().report("statistics_wechatpay_sucess", null, null, 0);
                MTAReportUtil.getInstance(this).reportKVEvent("pay_wechat_success");
                finish();
            } else //取消
            if(respCode.equals("02")) {
                // The cancel branch sends 3012 without setting an order status or changing the
                // order's paid flag.
                SdkManager.getInstance().getCashier().getCallback().sendEvent(3012, dkOrderInfoData);
                StatisticsReporter.getInstance().report("statistics_wechatpay_cancel", null, null, 0);
                finish();
            } else //错误返回
            if(respCode.equals("01") || respCode.equals("03")) {
                // Codes "01" and "03" mark the order unpaid and send 3011.
                dkOrderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                order.setPaySuccess(false);
                SdkManager.getInstance().getCashier().getCallback().sendEvent(3011, dkOrderInfoData);
                StatisticsReporter.getInstance().report("statistics_wechatpay_fail", null, null, 0);
                finish();
            } else {
                // Any other code, for example "99", is treated the same as a failure and also
                // logged.
                dkOrderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                order.setPaySuccess(false);
                SdkManager.getInstance().getCashier().getCallback().sendEvent(3011, dkOrderInfoData);
                finish();
                StatisticsReporter.getInstance().report("statistics_wechatpay_fail", null, null, 0);
                LOG.info("juHe weixin response is error" + respCode + " ,respMsg =" + respMsg);
            }
        }
    }

    /**
     * Handles the certification request sent from routeByIntent and decides whether to verify,
     * block payment, or continue routing.
     */
    private class VerifyResponseCallback implements HttpCallback{
        @Override
        public void onResponse(int respondType, HttpResponse Httpresp, int requestId) {
            // Only request id 156 is handled; other response types are ignored.
            switch(respondType) {
                case 156:
                    CashierAuthInfo info = (CashierAuthInfo)Httpresp;
                    String status = info.getStatus();
                    info.getTipType();
                    info.getUserId();
                    info.getAccount();
                    info.getToken();
                    String force = info.getForceVerify();
                    String comment = info.getComment();
                    // Title and comment are stored before any decision so showForceVerifyDialog
                    // can read them.
                    PreferenceUtil.getInstance(DKContainerActivity.this).putString("comment", comment);
                    String title = info.getTitle();
                    PreferenceUtil.getInstance(DKContainerActivity.this).putString("title", title);
                    int isLoginVerify = PreferenceUtil.getInstance(DKContainerActivity.this).getInt("isLoginVerify");
                    int isForce = PreferenceUtil.getInstance(DKContainerActivity.this).getInt("isForceVerify");
                    // Status "0" with login verify 2 opens the verification page instead of any
                    // payment page.
                    if(status.equals("0") && isLoginVerify == 2) {
                        openView(ViewType.VT_VerifyView, null);
                    } else {
                        // Force flag "1" from the server and stored "isForceVerify" 1 both have to
                        // hold before payment is blocked; the container is emptied before the
                        // blocking dialog shows.
                        if(force.equals("1") && isForce == 1) {
                            if(null != containerLayout)
                                containerLayout.removeAllViews();
                            showForceVerifyDialog();
                        } else {
                            // Storing "isEnter" true first makes the recursive routeByIntent skip
                            // the certification request and open a payment page.
                            prefStore.putBoolean("isEnter", true);
                            routeByIntent(prefStore.getPayConfig().firstEnter);
                        }
                    }
                    break;
            }

        }
        @Override
        public void onProgress(HttpProgress method, int current) {

        }
        @Override
        public void onDownloadProgress(long totalSize, long downloadedSize, int current) {

        }
        @Override
        public void onFailure(int respondType, int requestId, int errorCode, String errorString) {
            // A failed certification request sends 3014 and closes the cashier, so no payment page
            // opens without a response.
            LOG.debug("requestTag:" + respondType + "  requestId:" + requestId + "  errorCode:" + errorCode + "  msg:" + errorString);
            SdkManager.getInstance().getCashier().getCallback().sendEvent(3014, null);
            closeCashier();
        }

    }

}
