/*
 * Runs one purchase through the GameInterface billing library and reports its outcome. pay() reads
 * the order and channel data from an Intent and gives the order a random 15-character id. It
 * reports the order to the server when online, records it locally, then starts billing with
 * payCallback. The callback sends result code 1 to onPaySuccess and every other code to
 * onPayFailed. Both report to the SDK controller's pay-result handler and finish the container
 * activity. orderInfo and gbData are instance state set by pay(), so the callbacks only work after
 * pay() has run on the same singleton.
 */
package com.bridetra.platform.single.dispatch.action;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.NetworkChecker;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.model.ChannelViewData;

public class ChinaMobileGbPay {
    private Logger logger = Logger.getLogger(ChinaMobileGbPay.class.getSimpleName());
    /**
     * Static and replaced on every getInstance call, so billing, toasts and stats always use the
     * activity passed most recently, even though the singleton is created only once.
     */
    static Activity activity = null;

    private DKCMGBData gbData;
    private PayOrder orderInfo;
    private static ChinaMobileGbPay instance;

    /**
     * Creates the singleton on the first call and returns the same object afterwards; the activity
     * argument is stored before construction on every call.
     */
    public static ChinaMobileGbPay getInstance(Activity activity) {
        ChinaMobileGbPay.activity = activity;
        if (instance == null) {
            instance = new ChinaMobileGbPay(activity);

        }

        return instance;
    }

    /**
     * Fills the static activity only when it is still null; through getInstance it has already
     * been set, so this assignment does not change it there.
     */
    private ChinaMobileGbPay(Activity act) {

        if (activity == null) {
            activity = act;
        }

    }

    /**
     * Uses the four-string initializeApp overload only when exactly three values are given and the
     * first is non-null. For example, initSdk() or initSdk(a, b) take the single-argument form.
     * The ready flag is set afterwards either way, and PayViewBuilder checks it before offering
     * this channel.
     */
    public void initSdk(String... info) {
        if (null != info && info.length == 3) {
            if (info[0] != null) {
                GameInterface.initializeApp(activity, info[0], info[1], info[2], null, null);
            }
            else {
                GameInterface.initializeApp(activity);
            }
        }
        else {
            GameInterface.initializeApp(activity);
        }

        DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK = true;
    }

    /**
     * Result code 1 is the only success; 2 and any other value take the same failure path.
     */
    private GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

        @Override
        public void onResult(int resultCode, String billingIndex, Object obj) {
            logger.debug("china mobile base pay resultCode is " + resultCode);
            switch (resultCode) {

                case 1:
                    onPaySuccess();
                    break;
                case 2:
                    onPayFailed();
                    break;
                default:
                    onPayFailed();

            }
        }
    };

    /**
     * objs[0] must be an Intent with a PayOrder under "order" and a ChannelViewData under
     * "channel_view_value"; if either extra is missing, the dereferences below throw
     * NullPointerException.
     */
    public void pay(Object... objs) {
        Intent intent = (Intent) objs[0];
        orderInfo = (PayOrder) intent.getSerializableExtra("order");
        ChannelViewData value = ((ChannelViewData) intent
                .getSerializableExtra("channel_view_value"));
        gbData = value.getGbData();


        // The fresh id replaces the order id and is reused in both server reports and in the
        // success and failure results.
        String sessionId = RandomUtil.randomString(15);
        orderInfo.setOrderId(sessionId);
        orderInfo.setPayChannel("gbSDK");
        // The placement report is skipped when offline, but local recording and billing still go
        // ahead, so billing never waits on the network.
        if (NetworkChecker.isConnected()) {

            submitOrder(sessionId, false);
        }
        BillingStats.getInstance(activity).recordOrder(orderInfo);
        doBilling();

    }

    /**
     * Picks one of three doBilling calls. Non-repeated items pass the user-SMS flag with repeat
     * false. Repeated items with propsType 1, 2 or 4 pass a fixed 2 and the props type. Any other
     * repeated item passes both stored booleans unchanged.
     */
    private void doBilling() {
        int propsType = gbData.getPropsType();
        if (!gbData.isRepeated()) {
            GameInterface.doBilling(activity, gbData.isUserSms(), false, gbData.getBillingIndex(),
                    gbData.getCpParam(),
                    payCallback);
        }

        else {

            if (2 == propsType || 1 == propsType || 4 == propsType) {

                GameInterface.doBilling(activity, 2, propsType, gbData.getBillingIndex(),
                        gbData.getCpParam(),
                        payCallback);

            }
            else {
                GameInterface.doBilling(activity, gbData.isUserSms(), gbData.isRepeated(),
                        gbData.getBillingIndex(),
                        gbData.getCpParam(), payCallback);

            }

        }

    }

    /**
     * Sends the completion report only when connected, then records today's payment locally before
     * notifying the handler.
     */
    private void onPaySuccess() {
        if (NetworkChecker.isConnected()) {
            submitOrder(orderInfo.orderId, true);

        }

        String date = DateUtil.getDate();

        // When isPhoneFound is true, the price is also recorded under "MM", in addition to the
        // entry below keyed by MNC and pay channel, which pay() set to "gbSDK".
        if (PlatformApiImpl.getInstance().isPhoneFound()) {
            BillingStats.getInstance(activity).recordPayment(date, "MM",
                    orderInfo.getPrice(), false);

        }

        BillingStats.getInstance(activity).recordPayment(date, DKSingleSDKSettings.PHONE_MNC,
                orderInfo.payChannel, orderInfo.getPrice(),
                false);

        // All fields come from orderInfo, so the result carries the random id assigned in pay().
        DKOrderInfoData payResultData = new DKOrderInfoData();
        payResultData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB);
        payResultData.setDkOrderPrice(orderInfo.getPrice());
        payResultData.setDkOrderProductId(orderInfo.productId);
        payResultData.setDkOrderId(orderInfo.orderId);
        payResultData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);

        // The handler is notified before the container activity is finished.
        SdkManager.getInstance().getController().getPayResultHandler().onPayResult(3010,
                payResultData);
        SdkManager.getInstance().getController().getContainerActivity().finish();

    }

    /**
     * Public, but it reads orderInfo, so calling it before pay() throws NullPointerException.
     */
    public void onPayFailed() {
        DKOrderInfoData dataInfoData = new DKOrderInfoData();
        dataInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB);
        dataInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        dataInfoData.setDkOrderId(orderInfo.orderId);
        dataInfoData.setDkOrderPrice(orderInfo.getPrice());
        dataInfoData.setDkOrderProductId(orderInfo.productId);

        SdkManager.getInstance().getController().getPayResultHandler().onPayResult(3011, dataInfoData);
        Toast.makeText(activity, ResourceUtil.getString(activity, "dk_payment_order_failed"),
                Toast.LENGTH_LONG).show();
        SdkManager.getInstance().getController().getContainerActivity().finish();

    }

    /**
     * isOver chooses the completion request (after success) or the placement request (before
     * billing). Both send the same channel, id, price, product, description and extra params to
     * the same endpoint. With a null callback, the response is not examined.
     */
    private void submitOrder(String sessionId, boolean isOver) {
        String extra = "";
        String submitOrderCmd = null;
        HttpCallback callback = null;
        if (isOver) {
            submitOrderCmd = ConfigManager.getInstance().makeSuccessOrderRequest(orderInfo.payChannel, sessionId,
                    orderInfo.getPrice(),
                    orderInfo.productId, extra, orderInfo.description,
                    orderInfo.extraParams);
        }

        else {
            submitOrderCmd = ConfigManager.getInstance().makeOrderRequest(orderInfo.payChannel, sessionId,
                    orderInfo.getPrice(),
                    orderInfo.productId, extra, orderInfo.description,
                    orderInfo.extraParams);
        }


        callback = null;
        HttpClient.getInstance().sendRequest("http://sdk.example/standalone/makeOrder", 3,
                submitOrderCmd, callback);
    }

}
