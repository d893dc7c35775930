/*
 * Runs one purchase through the GameInterface billing library and reports the result to the SDK's
 * pay container. payFromIntent builds the order from an intent and gives it a random 15-character
 * id. It posts the order when the network is up, records it in BillingStats and calls doBilling,
 * whose callback ends in onPaySuccess or onPayFailed; both read the order field set there. A
 * separate path, loadDiscount then startPayView, builds a possibly discounted order from the
 * activity's intent and hands it to a pay view.
 */
package com.bridetra.platform.single.payment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.view.model.ChannelViewData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PayOrderHelper;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.PrefsStore;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.util.StringUtils;

/**
 * 移动游戏基地SDK支付
 */
public class CmgbPayHandler {

    /**
     * Static and replaced on every getInstance call, so all later work uses the activity passed in
     * most recently, even on an existing instance.
     */
    static Activity activity;
    private static CmgbPayHandler instance;
    private Logger logger = Logger.getLogger(CmgbPayHandler.class
            .getSimpleName());
    private DKCMGBData gbData;
    private PayOrder order;
    /**
     * Callback passed to doBilling: result code 1 counts as success, and every other code,
     * including 2, is handled as a failure.
     */
    private GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
        public void onResult(int resultcode, String remark, Object obj) {
            logger.info("china mobile base pay resultCode is " + resultcode);
            switch (resultcode) {
                case 1: // 支付成功
                    onPaySuccess();
                    break;
                case 2: // 支付失败
                    onPayFailed();
                    break;
                default:
                    onPayFailed();
                    break;
            }
        }
    };
    /**
     * Only loadDiscount sets this, only to true, and nothing resets it to false.
     */
    boolean hasDiscount;
    String discountRate;
    PayOrder propsOrder;

    private CmgbPayHandler(Activity mActivity) {
        if (activity == null)
            activity = mActivity;
    }

    public static CmgbPayHandler getInstance(Activity mActivity) {
        activity = mActivity;
        if (instance == null) {
            instance = new CmgbPayHandler(activity);
        }
        return instance;
    }

    public void initSdk(String... strings) {
        try {
            // Exactly three strings with a non-null first one use the five-argument initializer; a
            // null array, any other count or a null first string falls back to the activity-only
            // initializer.
            if (strings != null && strings.length == 3) {
                if (strings[0] != null) {
                    GameInterface.initializeApp(activity, strings[0],
                            strings[1], strings[2], null, null);
                } else {
                    GameInterface.initializeApp(activity);
                }
            } else {
                GameInterface.initializeApp(activity);
            }
        } catch (Exception e) {
        }
        DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK = true;
    }

    /**
     * params[0] must be an Intent carrying a serializable PayOrder under "order" and a
     * ChannelViewData under "channel_view_value"; if either is missing, a later call on it throws.
     */
    public void payFromIntent(Object... params) {
        Intent intent = (Intent) params[0];
        order = (PayOrder) intent.getSerializableExtra("order");
        ChannelViewData channelViewData = (ChannelViewData) intent
                .getSerializableExtra("channel_view_value");
        gbData = channelViewData.getGbData();
        // The new id replaces any id the order arrived with, and onPaySuccess later resends it
        // through order.orderId.
        String orderId = RandomUtil.randomString(15);
        order.setOrderId(orderId);
        order.setPayChannel("gb_sdk");
        boolean isFail = false;
        // Posted with isSuccess false, so sendOrder builds the plain order body; recording and
        // billing run whether or not the network is available.
        if (NetworkUtil2.isNetworkAvailable()) {
            sendOrder(orderId, isFail);
        }
        BillingStats.getInstance(activity).recordOrder(order);
        doBilling();
    }

    /**
     * 计费请求
     */
    private void doBilling() {
        int propsType = gbData.getPropsType();
        // Non-repeated items pass false for the repeat flag. Repeated items of props type 1, 2 or
        // 4 use the overload that takes 2 and the props type, and other repeated types pass the
        // stored SMS and repeat flags.
        if (!gbData.isRepeated()) { // 非多次性道具计费
            GameInterface.doBilling(activity, gbData.isUserSms(), false,
                    gbData.getBillingIndex(), gbData.getCpParam(), payCallback);
        } else {
            // 多次性道具计费
            if (2 == propsType || 1 == propsType || 4 == propsType) {
                GameInterface.doBilling(activity, 2, propsType,
                        gbData.getBillingIndex(), gbData.getCpParam(),
                        payCallback);
            } else {
                GameInterface.doBilling(activity, gbData.isUserSms(),
                        gbData.isRepeated(), gbData.getBillingIndex(),
                        gbData.getCpParam(), payCallback);
            }
        }
    }

    private void onPaySuccess() {
        // This post uses isSuccess true, so the same order id is resent with the body from
        // buildDiscountOrder.
        if (NetworkUtil2.isNetworkAvailable()) {
            sendOrder(order.orderId, true);
        }
        String date = DateUtils.currentDate();
        // When the phone check passes, the payment is recorded twice: under "game_base", and under
        // PHONE_MNC with the order's pay channel.
        if (PlatformApiImpl.getInstance().isPhoneFound()) {
            BillingStats.getInstance(activity).recordPayment(date,
                    "game_base", order.getPrice(), false);
        }
        BillingStats.getInstance(activity).recordPayment(date,
                DKSingleSDKSettings.PHONE_MNC, order.payChannel,
                order.getPrice(), false);
        DKOrderInfoData infoData = new DKOrderInfoData();
        infoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB);
        infoData.setDkOrderPrice(order.getPrice());
        infoData.setDkOrderProductId(order.productId);
        infoData.setDkOrderId(order.orderId);
        infoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        infoData.setPayChannelString(order.payChannel);
        // Result code 3010 is sent with the success status set above, and then the pay container
        // is closed.
        SdkInitManager.getInstance().getConnector().getPayResultHandler()
                .onPayResult(3010, infoData);
        SdkInitManager.getInstance().getConnector().getPayContainer().finish();
    }

    public void onPayFailed() {
        DKOrderInfoData infoData = new DKOrderInfoData();
        infoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB);
        infoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        infoData.setDkOrderId(order.orderId);
        infoData.setDkOrderPrice(order.getPrice());
        infoData.setDkOrderProductId(order.productId);
        infoData.setPayChannelString(order.payChannel);

        // Only one outcome runs. With need_weinxin_show on the activity intent, checkPriceAndPay
        // is called. With need_cashier_desk_show on the container's intent, a short toast is shown
        // and the flag is cleared, so the next failure takes the last branch. Otherwise the order
        // info is reported with code 3011, a long toast is shown and the container is closed.
        if (activity.getIntent().getBooleanExtra("need_weinxin_show", false)) {
            PayOrderHelper.checkPriceAndPay();
        } else if (SdkInitManager.getInstance().getConnector()
                .getPayContainer().getIntent()
                .getBooleanExtra("need_cashier_desk_show", false)) {
            Toast.makeText(
                    activity,
                    R.getString(activity,
                            "dk_payment_order_failed_choice_other"),
                    Toast.LENGTH_SHORT).show();
            SdkInitManager.getInstance().getConnector().getPayContainer()
                    .getIntent().putExtra("need_cashier_desk_show", false);
        } else {
            SdkInitManager.getInstance().getConnector().getPayResultHandler()
                    .onPayResult(3011, infoData);
            Toast.makeText(activity,
                    R.getString(activity, "dk_payment_order_failed"),
                    Toast.LENGTH_LONG).show();
            SdkInitManager.getInstance().getConnector().getPayContainer()
                    .finish();
        }

    }

    /**
     * 回传订单数据
     */
    private void sendOrder(String orderId, boolean isSuccess) {
        // The same empty extra-date argument is passed to both body builders.
        String extraDate = "";
        String body;
        if (isSuccess) {
            body = UserSession.getInstance().buildDiscountOrder(
                    order.payChannel, orderId, order.getPrice(),
                    order.productId, extraDate, order.description,
                    order.extraParams);
        } else {
            body = UserSession.getInstance().buildOrder(order.payChannel,
                    orderId, order.getPrice(), order.productId, extraDate,
                    order.description, order.extraParams);
        }
        // No callback is given, so the response and any error are not handled here.
        HttpClient2.getInstance().request("http://gamesdk.vendor.example/standalone/makeOrder",
                3, body, null);
    }


    /**
     * 加载折扣
     */
    public void loadDiscount() {
        // A discount applies only when the stored rate has content and is not exactly the string
        // "1.00".
        discountRate = ThirdPayDao.getInstance(activity).getTencentDiscount();
        if (!"1.00".equals(discountRate)
                && StringUtils.haveContent(discountRate)) {
            hasDiscount = true;
        }
        startPayView();
    }

    /**
     * 公用的启动入口
     */
    private void startPayView() {
        // Props info is read under "cp_to_bridetra_data"; setPropsInfo calls methods on it, so a
        // missing extra throws there.
        Intent orderData = activity.getIntent();
        GamePropsInfo mPropsInfo = (GamePropsInfo) orderData
                .getParcelableExtra("cp_to_bridetra_data");
        setPropsInfo(mPropsInfo);

        String channelName = PrefsStore.getInstance(activity).getString(
                "tencentpay_name", "tencentmm");
        propsOrder.setPayChannel(channelName);

        PayOrder newOrder = new PayOrder(activity);
        newOrder.setPayChannel(propsOrder.payChannel);
        newOrder.setOrderId(propsOrder.orderId);
        newOrder.setProductId(propsOrder.productId);
        newOrder.description = propsOrder.description;
        newOrder.setDescription(propsOrder.description);
        newOrder.extraParams = propsOrder.extraParams;
        newOrder.setPrice(propsOrder.price);
        newOrder.setOriginalPrice(propsOrder.getPrice());
        // Only the price is discounted; the original price was already set from the undiscounted
        // value.
        if (hasDiscount) {
            String price = newOrder.getPrice();
            price = StringUtils.discoutPrice(price, discountRate);
            newOrder.setPrice(price);
        }
        if (!"1.00".equals(discountRate)
                && StringUtils.haveContent(discountRate)) {
            // Takes the text after the first dot: a rate of "0.85" gives pos 2 and extra "DK85DK".
            // A rate with no dot gives pos 0, so the whole string is used.
            int pos = discountRate.indexOf(".") + 1;
            String rateStr = discountRate.substring(pos).toString();
            newOrder.extra = "DK" + rateStr + "DK";
        }
        SdkInitManager
                .getInstance()
                .getConnector()
                .getPayContainer()
                .onUICommand(ViewType.VT_PayMainBaseView,
                        EventType.ET_GOTencentMMView, newOrder, 1);
    }

    /**
     * 设置订单
     */
    public void setPropsInfo(GamePropsInfo data) {
        // make order
        propsOrder = new PayOrder(activity);
        propsOrder.setPrice(data.getPrice());
        propsOrder.setDescription(data.getTitle());
        propsOrder.setProductId(data.getPropsId());
        propsOrder.description = data.getTitle();
        propsOrder.extraParams = data.getUserdata();
        propsOrder.setStatus("0");
        // The order starts with status "0" and the current time; no order id is set here, so
        // newOrder copies whatever id PayOrder holds by default.
        propsOrder.createTime = System.currentTimeMillis();
    }
}
