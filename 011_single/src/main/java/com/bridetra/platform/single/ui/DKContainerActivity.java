/*
 * Hosts a stack of payment and verification screens inside one activity. Each screen's view is
 * swapped into a single RelativeLayout, and the screens that ask for it are kept on a back stack.
 * onCreate reads verification flags from PayTracker to pick the first screen, and showView builds
 * a ContainerView for a ViewType and hands it to showViewWithData, which renders, sizes and stacks
 * it. Screens send commands through onUiCommand: back navigation is handled here, and everything
 * else goes to the SdkHub router, which onCreate binds to this activity and finish unbinds through
 * resetContainer. Lifecycle callbacks are forwarded to the current screen, and leaving the flow
 * reports an order result code through the router's order callback before finishing.
 */
package com.bridetra.platform.single.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.bdpass.BdPassView;
import com.bridetra.platform.single.callback.LoadingCallback;
import com.bridetra.platform.single.control.UiCommandListener;
import com.bridetra.platform.single.control.ViewEventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.pay.wostore.WeixinPayHandler;
import com.bridetra.platform.single.core.SdkHub;
import com.bridetra.platform.single.crash.CrashReporter;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.order.OrderRecord;
import com.bridetra.platform.single.stats.StatsReporter;
import com.bridetra.platform.single.util.LoadingDialogHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PayTracker;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.verify.VerifyChecker;
import com.bridetra.platform.single.view.ContainerView;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.widget.pay.GameCardView;
import com.bridetra.platform.single.widget.pay.PaymentAlertDialog;
import com.bridetra.platform.single.widget.pay.PrepaidCardView;
import com.bridetra.platform.single.widget.pay.QuickpayView;
import com.bridetra.platform.single.widget.pay.SmsPayView;
import com.bridetra.platform.single.widget.pay.VerifyIdView;

import java.util.Iterator;
import java.util.Stack;

public class DKContainerActivity extends DKBaseActivity implements LoadingCallback, UiCommandListener {
   /**
    * Back stack in push order, so the last index is the screen pushed most recently. Back
    * navigation reads index size-2 before popping the top.
    */
   private Stack<ContainerView> viewStack;
   /**
    * Lifecycle events, key presses and the automatic SMS check act on this screen. It can differ
    * from the stack top when a screen is shown without being stacked.
    */
   private ContainerView currentView;
   private boolean enabled;
   private LoadingDialog loadingDialog;
   /**
    * Result code of the most recent command sent on to the router; back commands leave it
    * unchanged.
    */
   private int lastResultCode;
   private PayTracker settings;
   private SharedPreferences prefs;
   /**
    * Read from PayTracker in onCreate and passed to VerifyIdView; it is "0" when nothing is
    * stored.
    */
   private String forceVerify;
   private static final String TAG = "DKContainerActivity";
   private static Logger LOG = Logger.getLogger(DKContainerActivity.class.getName());
   public RelativeLayout viewContainer;
   /**
    * Set only in onConfigurationChanged, so it stays 0 until the first configuration change.
    */
   public int orientation;

   public DKContainerActivity() {
      this.currentView = null;
      this.enabled = true;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Logger.getLogger("DKContainerActivity").trace("onCreate");
      // A loading dialog left open in the shared holder is closed before this activity sets up its
      // own layout.
      if(LoadingDialogHolder.dialog != null && LoadingDialogHolder.dialog.isShowing()) {
         LoadingDialogHolder.dialog.dismiss();
      }

      this.setContentView(ResourceUtil.getLayoutId(this, "dk_container"));
      this.settings = PayTracker.getInstance(this);
      // The "isView" flag is set true here and false in onDestroy, so the "isShow" preferences
      // record whether this container is alive.
      this.prefs = this.getSharedPreferences("isShow", 0);
      this.prefs.edit().putBoolean("isView", true).commit();
      this.viewContainer = (RelativeLayout)this.findViewById(ResourceUtil.getId(this, "dk_viewcontainer"));
      this.viewStack = new Stack<>();
      // The router is bound to this activity before any screen is shown, because screen commands
      // are dispatched through it.
      SdkHub.getInstance().getRouter().init(this);
      this.loadingDialog = new LoadingDialog(this);
      Intent intent = this.getIntent();
      // Only VT_PayMainBaseView is handled at start. Any other id, or a missing extra that reads
      // as 0, leaves the container empty with no current view.
      int viewId = intent.getIntExtra("sdk_view_id", 0);
      String needVerify = this.settings.getString("isneedverify", "0");
      String verified = this.settings.getString("isverified", "0");
      this.forceVerify = this.settings.getString("isforceverify", "0");
      String verifiedLocal = this.settings.getString("isverified_local", "0");
      LOG.debug("147 读取存储的实名认证信息：isneedverify" + needVerify + "  isverified:" + verified + "  isforceverify:" + this.forceVerify + "  isverified_local:" + verifiedLocal);
      if(viewId == ViewType.VT_PayMainBaseView.getId()) {
         // Verification comes first only when the checker is enabled, the local flag is not "1",
         // isneedverify is not "0" and isverified is not "1". For example, flags "1", "0", "0"
         // route to VT_PayVerifyIDView, while isverified "1" goes straight to the payment screen.
         if(VerifyChecker.isEnabled() && !"1".equals(verifiedLocal) && !"0".equals(needVerify) && !"1".equals(verified)) {
            this.showView(ViewType.VT_PayVerifyIDView, intent);
         } else {
            this.showView(ViewType.VT_PayMainBaseView, intent);
         }
      }

      // Failures while setting up crash reporting are reported rather than thrown, so onCreate
      // still completes.
      try {
         CrashReporter.getInstance().init(this);
      } catch (Exception e) {
         CrashReporter.getInstance().report(e);
      }
   }

   @Override
   public void onUiCommand(ViewType viewType, ViewEventType eventType, Object data, int resultCode) {
      // With at least two stacked screens, the one below the top is shown again and the top is
      // popped. With one or none, a leave-confirmation dialog appears instead, which needs
      // currentView to be set.
      if(ViewEventType.ET_BackToLastView == eventType) {
         LOG.debug(this.viewStack.toString());
         ContainerView previousView = this.peekPreviousView();
         if(previousView != null) {
            this.currentView = previousView;
            this.viewContainer.removeAllViews();
            this.viewContainer.addView(this.currentView.getView());
            if(this.currentView.isThinFlag()) {
               this.setHalfWidth();
            } else {
               this.setFullWidth();
            }

            // The pop comes after the previous view is re-added, so the stack top afterwards is
            // the screen now on display.
            this.popView();
         } else {
            StatsReporter.getInstance().report("cancel_pay_show", "", "", 1);
            android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // Confirming the exit reports result code 3014 with no order data, then closes
                  // the activity.
                  SdkHub.getInstance().getRouter().getOrderCallback().onOrderResult(3014, (DKOrderInfoData)null);
                  DKContainerActivity.this.finish();
               }
            };
            // No listener is passed for the continue button. The last argument depends on whether
            // the current screen is a third-party payment.
            PaymentAlertDialog.create(this).showAlert((String)null, this.getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")), "继续购买", (android.view.View.OnClickListener)null, "返回游戏", backListener, false, "DKContainerActivity.onUICommend", !this.currentView.isThirdPay()).setStyle("{\"isButtonStyleFlip\":true}");
         }

         LOG.debug(this.viewStack.toString());
      } else {
         // Every other event is forwarded to the router with its data and result code unchanged.
         this.lastResultCode = resultCode;
         SdkHub.getInstance().getRouter().dispatch(viewType, eventType, data, resultCode);
      }

   }

   @Override
   public void showView(ViewType viewType, Object data) {
      // Each case replaces currentView with a new screen; the SMS-related types differ only in the
      // boolean given to SmsPayView. An unlisted type leaves currentView as it was, so the
      // previous screen is re-initialized with the new data and may be stacked again.
      switch(viewType) {
      case VT_PayMainBaseView:
         this.currentView = new SmsPayView(this, false);
         break;
      case VT_PayMainSMSView:
         this.currentView = new SmsPayView(this, true);
         break;
      case VT_PayMainOtherView:
         this.currentView = new SmsPayView(this, true);
         break;
      case VT_PayMainPrepaidCardView:
         this.currentView = new PrepaidCardView(this);
         break;
      case VT_PayMainGameCardView:
         this.currentView = new GameCardView(this);
         break;
      case VT_PayQuickpayView:
         this.currentView = new QuickpayView(this, false);
         break;
      case VT_PayQuickpayDefaultView:
         this.currentView = new QuickpayView(this, true);
         break;
      case VT_PayVerifyIDView:
         this.currentView = new VerifyIdView(this, this.forceVerify);
         break;
      case VT_AccountForgetPwd:
         this.currentView = new BdPassView(this);
         break;
      default:
         break;
      }

      if(this.currentView != null) {
         this.showViewWithData(data, this.currentView);
      }

   }

   /**
    * initWithData runs before isShow and isAddViewStack are read, so a screen's data can decide
    * whether it is displayed and whether it is stacked. A screen can be stacked without being
    * shown, or shown without being stacked.
    */
   public void showViewWithData(Object data, ContainerView view) {
      view.initWithData(data);
      if(view.isShow()) {
         this.viewContainer.removeAllViews();
         this.viewContainer.addView(view.getView());
         // Thin screens get half the display width; all others fill the parent.
         if(view.isThinFlag()) {
            this.setHalfWidth();
         } else {
            this.setFullWidth();
         }
      }

      if(view.isAddViewStack()) {
         this.pushView(view);
      }

      // Start the SMS payment right away when SMS is the chosen channel
      if(this.currentView instanceof SmsPayView && !((SmsPayView)this.currentView).smsSent && ((SmsPayView)this.currentView).needsSms && ("phone_sms".equals(((SmsPayView)this.currentView).payChannel) || "phone_sms".equals(((SmsPayView)this.currentView).payType)) && !"alipay".equals(((SmsPayView)this.currentView).payChannel) && !"tencentmm".equals(((SmsPayView)this.currentView).payChannel)) {
         ((SmsPayView)this.currentView).sendSms();
      }

   }

   @Override
   public void updateView(ViewEventType eventType, Object data, int viewId) {
      // A viewId of 0 or less is ignored. Positive ids are matched against the hash codes of
      // stacked screens, so only stacked screens can be updated.
      if(viewId > 0) {
         ContainerView view = this.findViewByHash(viewId);
         if(view != null) {
            view.updateWithData(eventType, data);
         } else {
            LOG.debug("update view failed because couldn\'t find view by viewid");
         }

      }
   }

   @Override
   public void onCommandResult(ViewEventType eventType, int first, int second) {
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Only the orientation is recorded here; screens already shown are not rebuilt.
      this.orientation = newConfig.orientation;
   }

   @Override
   protected void onDestroy() {
      // The flag is cleared before the base class tears down, so readers see the container as gone
      // from this point.
      this.prefs.edit().putBoolean("isView", false).commit();
      super.onDestroy();
      LOG.debug("onDestroy");
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Lifecycle calls are forwarded only when a screen exists, since onCreate can leave
      // currentView null.
      if(this.currentView != null) {
         this.currentView.onPause();
      }

      LOG.debug("onPause");
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      if(this.currentView != null) {
         this.currentView.onRestart();
      }

      LOG.debug("onRestart");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(this.currentView != null) {
         this.currentView.onResume();
      }

      LOG.debug("onResume");
   }

   @Override
   protected void onStart() {
      super.onStart();
      if(this.currentView != null) {
         this.currentView.onStart();
      }

      LOG.debug("onStart");
   }

   @Override
   protected void onStop() {
      super.onStop();
      if(this.currentView != null) {
         this.currentView.onStop();
      }

      // The soft keyboard is hidden whenever the activity stops, so it is not left open once the
      // activity is in the background.
      this.hideKeyboard();
      LOG.debug("onStop");
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is the Android back key. The current screen gets the first chance to consume it
      // through onBackwards, which needs currentView to be set.
      if(keyCode == 4) {
         if(this.currentView.onBackwards()) {
            return true;
         }

         // With two or more stacked screens, back becomes an ET_BackToLastView command for the top
         // screen and reuses the onUiCommand path.
         if(this.viewStack.size() > 1) {
            ContainerView topView = this.peekTopView();
            this.onUiCommand(topView.getViewType(), ViewEventType.ET_BackToLastView, (Object)null, topView.getViewId());
            return true;
         }

         // With exactly one stacked screen, the same leave-confirmation dialog as in onUiCommand
         // is shown. With an empty stack, the key falls through to the default handling.
         if(this.viewStack.size() == 1) {
            StatsReporter.getInstance().report("cancel_pay_show", "", "", 1);
            android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  SdkHub.getInstance().getRouter().getOrderCallback().onOrderResult(3014, (DKOrderInfoData)null);
                  DKContainerActivity.this.finish();
               }
            };
            PaymentAlertDialog.create(this).showAlert((String)null, this.getString(ResourceUtil.getStringId(this, "payment_not_finish_tip")), "继续购买", (android.view.View.OnClickListener)null, "返回游戏", backListener, false, "DKContainerActivity.onKeyDown", !this.currentView.isThirdPay()).setStyle("{\"isButtonStyleFlip\":true}");
            return true;
         }
      }

      return super.onKeyDown(keyCode, event);
   }

   // Views on the stack are identified by their hash code
   private ContainerView findViewByHash(int hash) {
      // The search runs from the bottom of the stack upward, so if two stacked screens share a
      // hash code the older one is returned. The result is null when none match.
      ContainerView found = null;
      Iterator iterator = this.viewStack.iterator();

      while(iterator.hasNext()) {
         ContainerView candidate = (ContainerView)iterator.next();
         if(candidate.hashCode() == hash) {
            found = candidate;
            break;
         }
      }

      return found;
   }

   private void popView() {
      // Stack.pop throws EmptyStackException on an empty stack; the back path pops only after
      // confirming at least two entries.
      this.viewStack.pop();
   }

   private void pushView(ContainerView view) {
      this.viewStack.push(view);
   }

   public void clearViewStack() {
      while(!this.viewStack.isEmpty()) {
         this.viewStack.pop();
      }

   }

   /**
    * Returns the screen just below the top, or null when fewer than two are stacked. For example,
    * with three screens at indexes 0 to 2 it returns index 1.
    */
   private ContainerView peekPreviousView() {
      ContainerView view = null;
      int size = this.viewStack.size();
      if(size > 1) {
         view = (ContainerView)this.viewStack.get(size - 2);
      }

      return view;
   }

   private ContainerView peekTopView() {
      ContainerView view = null;
      int size = this.viewStack.size();
      // Returns null on an empty stack; the key handler calls this only when the stack holds more
      // than one screen.
      if(size > 0) {
         view = (ContainerView)this.viewStack.get(size - 1);
      }

      return view;
   }

   private Stack<ContainerView> getViewStack() {
      return this.viewStack;
   }

   public void hideKeyboard() {
      // "input_method" is the input method service name. The keyboard is hidden only when some
      // view currently has focus, because its window token is needed.
      InputMethodManager inputManager = (InputMethodManager)this.getSystemService("input_method");
      if(inputManager != null) {
         View focused = this.getCurrentFocus();
         if(focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getApplicationWindowToken(), 0);
         }
      }

   }

   public RelativeLayout getContainer() {
      return this.viewContainer;
   }

   public void setHalfWidth() {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.viewContainer.getLayoutParams();
      WindowManager windowManager = (WindowManager)this.getSystemService("window");
      DisplayMetrics metrics = new DisplayMetrics();
      Display display = windowManager.getDefaultDisplay();
      display.getMetrics(metrics);
      // For example, a display 1080 pixels wide gives a container width of 540. The container's
      // existing layout params object is changed in place.
      int halfWidth = metrics.widthPixels / 2;
      layoutParams.width = halfWidth;
   }

   public void setFullWidth() {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.viewContainer.getLayoutParams();
      // -1 is MATCH_PARENT, so the container fills its parent's width.
      layoutParams.width = -1;
   }

   @Override
   public void closeAndFinish() {
      // Any loading dialog is closed first, then the overridden finish runs its reset.
      this.dismissLoading();
      this.finish();
   }

   @Override
   public void dismissLoading() {
      if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }

   }

   @Override
   public void showLoading(String message) {
      // A message is shown only when the dialog is not already showing, so a second call during
      // loading keeps the first message.
      if(this.loadingDialog != null && !this.loadingDialog.isShowing()) {
         this.loadingDialog.showMessage(message);
      }

   }

   public ContainerView getCurrentView() {
      return this.currentView;
   }

   public void resetContainer() {
      this.clearViewStack();
      // The router is unbound from this activity after the stack is emptied, so it no longer
      // points at a finishing activity.
      SdkHub.getInstance().getRouter().init(null);
   }

   @Override
   public void finish() {
      // Every exit path goes through here, including the order result branches in
      // onActivityResult. Each one dismisses any alert and resets the stack and router before the
      // activity finishes.
      PaymentAlertDialog.create(this).dismissAlert();
      this.resetContainer();
      super.finish();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only results that carry a respCode extra while WeixinPayHandler holds a current order are
      // handled; all other results are ignored.
      if(data != null && data.getExtras() != null && data.getExtras().getString("respCode") != null && WeixinPayHandler.currentOrder != null) {
         String respCode = data.getExtras().getString("respCode");
         String respMsg = data.getExtras().getString("respMsg");
         OrderRecord order = WeixinPayHandler.currentOrder;
         DKOrderInfoData orderInfo = new DKOrderInfoData();
         // The reported order copies id, prices and product from the current order, and its
         // channel is always DK_ORDER_CHANNEL_CMMM_CP.
         orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
         orderInfo.setDkOrderId(order.orderId);
         orderInfo.setDkOrderPrice(order.getPrice());
         orderInfo.setDkOrderProductId(order.productId);
         orderInfo.setDkOrderPrice_Original(order.getOriginalPrice());
         LOG.debug("---weixin pay Result msg = " + respMsg + " ,respCode =" + respCode + " ,orderId = " + order.orderId);
         // "00" reports 3010 with success status, and "02" reports 3012 without setting a status.
         // Every other code, including "01" and "03", reports 3011 with fail status, and codes
         // outside those four are also logged.
         if(respCode.equals("00")) {
            orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
            SdkHub.getInstance().getRouter().getOrderCallback().onOrderResult(3010, orderInfo);
            this.finish();
         } else if(respCode.equals("02")) {
            SdkHub.getInstance().getRouter().getOrderCallback().onOrderResult(3012, orderInfo);
            this.finish();
         } else if(!respCode.equals("01") && !respCode.equals("03")) {
            orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
            SdkHub.getInstance().getRouter().getOrderCallback().onOrderResult(3011, orderInfo);
            this.finish();
            LOG.debug("juHe weixin response is error" + respCode + " ," + "respMsg =" + respMsg);
         } else {
            orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
            SdkHub.getInstance().getRouter().getOrderCallback().onOrderResult(3011, orderInfo);
            this.finish();
         }
      }

   }
}
