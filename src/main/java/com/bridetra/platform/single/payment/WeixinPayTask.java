/*
 * Drives a Weixin payment for a PayOrder through the BDPWXPaySDK plug-in. start gives the order a
 * fresh random id and compares the installed plug-in version with the stored paytools_version. If
 * the plug-in is too old it shows an install or update dialog; otherwise it creates the order on
 * the server. Replies reach onSuccess keyed by request id: 3 (create order) may retry with a new
 * id or go on to startWeixinPay, and 170 hands the pay info to the plug-in. WeixinPayCallback
 * reports the outcome and closes the container activity.
 */
package com.bridetra.platform.single.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.wxpay.BDPWXPaySDK;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.OrderResponse;
import com.bridetra.platform.single.network.response.PayResponse;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.main.PayMainView;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.PayDialog;

public class WeixinPayTask extends BasePayTask implements HttpCallback {

    Activity activity = null;
    PrefsStore settings;
    /**
     * Static and replaced by every start; WeixinPayCallback reads whatever order is stored here
     * when the plug-in answers, so it is shared by all instances.
     */
    public static PayOrder currentOrder = null;
    int paytoolsVersion;
    /**
     * Set in start from plug-in version w and paytools_version p: install when w is 0 and p > 1,
     * download when w is 0 and p is 0 or 1, update when w is non-zero and p > 1.
     */
    boolean showInstallPrompt;
    boolean showDownloadPrompt;
    boolean showUpdatePrompt;
    /**
     * True when the container's current view is a PayMainView that is not showing; the dialog
     * handlers then finish the activity or reopen the pay center.
     */
    boolean inWxContainer;
    Logger logger = Logger.forTag(WeixinPayTask.class.getSimpleName());

    @Override
    public void start(Object... params) {
        activity = SdkInitManager.getInstance().getConnector().getContainer();

        settings = PrefsStore.getInstance(activity);

        // The caller's PayOrder itself becomes currentOrder, so the id and channel set below
        // change the caller's object.
        PayOrder data = (PayOrder) params[0];

        currentOrder = data;
        currentOrder.setOriginalPrice(data.getOriginalPrice());

        // Every start drops any existing id for a 15-character random one, prefixed with
        // orderPrefix when that has content.
        currentOrder.orderId = RandomUtil.randomString(15);
        // Channel name comes from stored preferences and is sent with both server requests.
        currentOrder.payChannel = settings
                .getString("tencentpay_name");
        if (StringUtils.haveContent(data.orderPrefix)) {
            currentOrder.orderId = data.orderPrefix + currentOrder.orderId;
        }

        int weixinVersion = BDPWXPaySDK.getBDPWXPayVersion(activity)
                .getWeiXinPlugInVersion();
        this.paytoolsVersion = settings.getInt("paytools_version",
                0);
        // Examples: w=0, p=3 gives install; w=0, p=1 gives download; w=2, p=3 gives update.
        showInstallPrompt = (weixinVersion == 0 && this.paytoolsVersion > 1);
        showDownloadPrompt = (weixinVersion == 0 && (this.paytoolsVersion == 1 || this.paytoolsVersion == 0));
        showUpdatePrompt = (weixinVersion != 0 && this.paytoolsVersion > 1);

        BaseView currentView = ((DKContainerActivity) activity)
                .getCurrentView();

        inWxContainer = currentView instanceof PayMainView
                && !currentView.isShow();

        // 未安装或版本过低
        if (weixinVersion == 0 || weixinVersion < this.paytoolsVersion) {
            // Shown when the plug-in is absent or older than required; w=2, p=3 gets the dialog in
            // update mode, while w=5, p=3 goes straight to the order request even though the
            // update flag is set.
            showInstallDialog();
        } else {
            SdkInitManager.getInstance().getConnector().getContainer()
                    .showLoading("正在加载中...");
            requestOrder();
        }
    }

    private void showInstallDialog() {
        String ok = "";
        String msg = "";
        // Install and download both use the install texts; only the update case takes the else
        // branch. For example, w=0, p=0 is download, so installMode is true.
        final boolean installMode = (showInstallPrompt || showDownloadPrompt);
        if (installMode) {
            ok = ResourceUtil
                    .getString(activity, "dk_paycenter_weixin_app_install");
            msg = ResourceUtil.getString(activity,
                    "dk_paycenter_weixin_app_not_installed");
        } else {
            ok = ResourceUtil.getString(activity,
                    "dk_paycenter_weixin_app_update");
            msg = ResourceUtil.getString(activity,
                    "dk_paycenter_weixin_app_need_update");
        }
        final String cancel = ResourceUtil.getString(activity,
                "dk_paycenter_weixin_pay_by_others");

        final PayDialog dialog = new PayDialog(activity);

        // Cancel dismisses the dialog and, in the pay-main case, reopens the pay center with the
        // same props info and the action dispatcher's callback so another method can be chosen.
        dialog.addButton(cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Re-read at click time; the cast below needs the current view to still be a
                // PayMainView.
                BaseView currentView = ((DKContainerActivity) activity)
                        .getCurrentView();
                if (inWxContainer) {
                    ActionDispatcher actionDispatcher = (ActionDispatcher) SdkInitManager
                            .getInstance().getConnector().getActionHandler();
                    DKPlatform
                            .getInstance()
                            .invokePayCenterActivity(
                                    activity,
                                    ((PayMainView) currentView).getPropsInfo(),
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    actionDispatcher.getCallback());
                }
            }
        }, PayDialog.ButtonStyle.notSuggestion).addPositiveButton(ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The container is finished before the network check, so in the pay-main case it
                // closes even if the check then fails.
                if (inWxContainer) {
                    activity.finish();
                }

                // 更新失败处理，判断网络
                if ((showUpdatePrompt || showInstallPrompt)
                        && !NetworkUtil2.isNetworkAvailable()) {
                    Toast.makeText(
                            activity,
                            ResourceUtil
                                    .getIdentifier(activity,
                                            "dk_paycenter_weixin_app_update_neterror"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                dialog.dismiss();
                // Download mode shows the processing text; install and update show the downloading
                // text.
                if (showDownloadPrompt) {
                    Toast.makeText(
                            activity,
                            ResourceUtil.getIdentifier(activity,
                                    "dk_paycenter_weixin_app_processing"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            activity,
                            ResourceUtil.getIdentifier(activity,
                                    "dk_paycenter_weixin_app_downloading"),
                            Toast.LENGTH_SHORT).show();
                }

                // Stored download URL, or null when the key is absent; passed to updateApp with
                // the required plug-in version.
                String url = settings.getStringOrDefault(
                        "paytools_url", null);
                BDPWXPaySDK.updateApp(activity, paytoolsVersion, url,
                        new IPayCallback() {

                            @Override
                            public void onCallback(int result, String desc) {
                                // Any non-zero result counts as failure, and installMode picks the
                                // install error text over the update error text.
                                if (result != 0) {
                                    int identifier = ResourceUtil
                                            .getIdentifier(
                                                    activity,
                                                    "dk_paycenter_weixin_app_update_error");

                                    if (installMode) {
                                        identifier = ResourceUtil
                                                .getIdentifier(
                                                        activity,
                                                        "dk_paycenter_weixin_app_install_error");
                                    }

                                    Toast.makeText(activity, identifier,
                                            Toast.LENGTH_SHORT).show();
                                }

                                logger.log("update app finish ! result : "
                                        + result + " desc : " + desc);
                            }
                        });
            }
        }).setMessage(msg);

        dialog.show();
        // Cancelling the dialog, such as with the back key, finishes the container only in the
        // pay-main case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (inWxContainer) {
                    activity.finish();
                }
            }
        });
    }

    private void requestOrder() {

        // Built from currentOrder, so it always carries the latest id, including one regenerated
        // after a status 4 reply.
        String params = UserSession.getInstance().buildOrderParams(
                currentOrder.payChannel, currentOrder.orderId,
                currentOrder.price, currentOrder.productId,
                currentOrder.extra, currentOrder.description,
                currentOrder.extraParams);

        // Request id 3 routes the reply to the create-order branch of onSuccess.
        HttpClient2.getInstance().post("http://api.payment.example/standalone/makeOrder",
                3, params, this);
    }

    /**
     * 唤起微信支付，请求服务器获取订单信息
     */
    private void startWeixinPay() {
        SdkInitManager.getInstance().getConnector().getContainer()
                .showLoading("正在启动微信支付...");

        // Only id, price and channel are sent; the order must already exist on the server from
        // requestOrder.
        String params = UserSession.getInstance().buildPayParams(
                currentOrder.orderId, currentOrder.price,
                currentOrder.payChannel);

        // Request id 170 routes the reply to the pay branch of onSuccess.
        HttpClient2.getInstance().post(
                "http://api.payment.example/standalone/citicTenctentPay",
                170, params, this);
    }

    @Override
    public void onSuccess(int requestId, BaseResponse result, int tag) {
        if (requestId == 3) {
            OrderResponse response = (OrderResponse) result;
            // Result code 0 means the create-order call succeeded; the status then decides the
            // next step.
            if (response.getResultCode() == 0) {
                // success.
                if (response.getStatus() == 4) {
                    // re-order
                    currentOrder.orderId = RandomUtil.randomString(15);
                    if (StringUtils.haveContent(currentOrder.orderPrefix)) {
                        currentOrder.orderId = currentOrder.orderPrefix
                                + currentOrder.orderId;
                    }
                    requestOrder();
                } else if (response.getStatus() == 3) {
                    SdkInitManager.getInstance().getConnector().getContainer()
                            .hideLoading();
                } else {
                    startWeixinPay();
                }
            } else {
                // A non-zero result code hides the loading indicator and shows the generic payment
                // error toast.
                SdkInitManager.getInstance().getConnector().getContainer()
                        .hideLoading();
                Toast.makeText(
                        activity,
                        activity.getString(ResourceUtil.getIdentifier(activity,
                                "dk_payment_error_1001")),
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestId == 170) {
            PayResponse response = (PayResponse) result;
            if (response.getResultCode() == 0) {
                // The response's string form is the pay info handed to the plug-in, which reports
                // back through WeixinPayCallback.
                String payInfo = response.toString();
                BDPWXPaySDK.pay(activity, payInfo, new WeixinPayCallback());
            } else {
                Toast.makeText(
                        activity,
                        activity.getString(ResourceUtil.getIdentifier(activity,
                                "dk_payment_error_1001")),
                        Toast.LENGTH_LONG).show();
            }
            // The loading indicator is hidden on both outcomes of request 170.
            SdkInitManager.getInstance().getConnector().getContainer()
                    .hideLoading();
        }
    }

    @Override
    public void onError(HttpError error, int tag) {
        // Transport errors only hide the loading indicator; no toast is shown here.
        SdkInitManager.getInstance().getConnector().getContainer()
                .hideLoading();
    }

    @Override
    public void onProgress(long total, long current, int tag) {
        // Any progress report also hides the loading indicator.
        SdkInitManager.getInstance().getConnector().getContainer()
                .hideLoading();
    }

    /**
     * Turns the plug-in's response code into a DKOrderInfoData built from currentOrder. Code 0
     * sets success and reports 3010; 3 reports 3012 without setting a status; 2 and any other code
     * set fail and report 3011, and only unknown codes are also logged. Each case records its own
     * statistics event.
     */
    class WeixinPayCallback implements IPayCallback {
        @Override
        public void onCallback(int respCode, String respMsg) {
            DKOrderInfoData dkOrderInfo = new DKOrderInfoData();
            dkOrderInfo
                    .setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
            dkOrderInfo.setDkOrderId(currentOrder.orderId);
            dkOrderInfo.setDkOrderPrice(currentOrder.getPrice());
            dkOrderInfo.setDkOrderProductId(currentOrder.productId);
            dkOrderInfo.setPayChannelString(currentOrder.payChannel);
            dkOrderInfo.setDkOrderPrice_Original(currentOrder
                    .getOriginalPrice());
            logger.log("---weixin pay Result msg = " + respMsg + " ,respCode ="
                    + respCode + " ,orderId = " + currentOrder.orderId);
            if (respCode == 0) {
                dkOrderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                SdkInitManager
                        .getInstance()
                        .getConnector()
                        .getPayResultHandler()
                        .onPayResult(3010,
                                dkOrderInfo);
                StatisticsManager.getInstance().record(
                        "statistics_wechatpay_sucess", null, null, 1);
            } else if (respCode == 3) {
                SdkInitManager
                        .getInstance()
                        .getConnector()
                        .getPayResultHandler()
                        .onPayResult(3012,
                                dkOrderInfo);
                StatisticsManager.getInstance().record(
                        "statistics_wechatpay_cancel", null, null, 1);
            } else if (respCode == 2) {
                dkOrderInfo
                        .setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                SdkInitManager
                        .getInstance()
                        .getConnector()
                        .getPayResultHandler()
                        .onPayResult(3011,
                                dkOrderInfo);
                StatisticsManager.getInstance().record(
                        "statistics_wechatpay_fail", null, null, 1);
            } else {
                dkOrderInfo
                        .setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                SdkInitManager
                        .getInstance()
                        .getConnector()
                        .getPayResultHandler()
                        .onPayResult(3011,
                                dkOrderInfo);
                StatisticsManager.getInstance().record(
                        "statistics_wechatpay_fail", null, null, 1);
                logger.log("citic weixin response is error" + respCode
                        + " ,respMsg =" + respMsg);
            }
            ((DKContainerActivity) activity).hideLoading();
            // The container activity is finished after every outcome unless it is already
            // finishing.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }

    }

    @Override
    public void onFailure(int requestId, int errorType, int datatype,
            String message) {
        // The loading indicator is hidden only for this task's two request ids, while the error
        // toast is handed to ToastUtil for any id.
        if (requestId == 3 || requestId == 170) {
            SdkInitManager.getInstance().getConnector().getContainer()
            .hideLoading();
        }
        
        ToastUtil.handleNetworkError(activity, requestId, errorType, datatype, message);
    }
}
