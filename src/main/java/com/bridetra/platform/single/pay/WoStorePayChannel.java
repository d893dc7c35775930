/*
 * execute takes an OrderData, fills in extraParams if it is empty, builds a new order id, reports
 * the order to makeOrder when online, and starts the Unicom payment with the channel data's code.
 * The listener given to that pay call handles the outcome. On success it posts a success report,
 * records the amounts in BillingStats and sends 3010 to the pay result handler. On failure it
 * falls back to the WeChat check, then the cashier view, and otherwise sends a 3011 report.
 * PayController creates the class with the no-argument constructor, while getInstance keeps a
 * separate singleton and replaces the static activity that initUnipayContext uses.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.pay.wostore.PayTask;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PayOrderHelper;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.unicom.dcLoader.Utils;

/**
 * Pays through the Unicom store SDK from an order and its channel data (OrderData) and reports
 * the result to the pay controller; uses the same order-id scheme and makeOrder reporting as the
 * other channels.
 */
public class WoStorePayChannel extends PayTask {

    /**
     * Read only by initUnipayContext; execute uses the controller's current activity as its
     * context instead.
     */
    static Activity activity;

    /**
     * payChannelInfo, order, cpWoStore and context are set by each execute and read by the result
     * listener and sendMakeOrder, so they hold the values of the most recent execute.
     */
    private SmsAmountsItem payChannelInfo;
    private PayOrder order;
    private OrderData cpWoStore;
    private Context context;
    /**
     * The prefix GK already has length 2, so padWithZeros returns it unchanged.
     */
    private String orderPrefix = "GK";
    private Logger logger = Logger.getLogger(WoStorePayChannel.class.getSimpleName());
    private static WoStorePayChannel instance;

    /**
     * Used by PayController; an instance made this way is not the getInstance singleton and leaves
     * the static activity as it was.
     */
    WoStorePayChannel() {
    }

    private WoStorePayChannel(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    ;

    public static WoStorePayChannel getInstance(Activity activity) {
        WoStorePayChannel.activity = activity;
        if (instance == null) {
            instance = new WoStorePayChannel(activity);
        }
        return instance;
    }

    /**
     * Initialises the Unicom pay context with a listener that ignores its result; each payment's
     * outcome is handled by the listener given to pay in execute.
     */
    public void initUnipayContext() {
        Utils.getInstances().initPayContext(activity, new Utils.UnipayPayResultListener() {
            @Override
            public void PayResult(String result, int flag, int payId, String msg) {
            }
        });
    }

    @Override
    public void execute(Object... params) {
        logger.info("dopay >> cp沃商店");
        context = SdkManager.getInstance().getController().getActivity();
        // params[0] must be an OrderData; any other type throws ClassCastException before the null
        // check runs.
        cpWoStore = (OrderData) params[0];
        if (cpWoStore == null) {
            throw new NullPointerException("CpWoStore can not be null.");
        }
        order = cpWoStore.getOrder();
        // An empty or null extraParams gets the current time in milliseconds, unless the card-game
        // flag is set, in which case it is left as it is.
        if (order.extraParams == null || "".equals(order.extraParams)) {
            if (!DKCMMdoData.isCardgameFlag()) {
                order.extraParams = String.valueOf(System.currentTimeMillis());
            }
        }
        payChannelInfo = cpWoStore.getChannelView().getChannelData();
        // The order id is 9 random characters from RandomUtil followed by the product id, the SDK
        // channel id and extraParams, each run through StringUtils.format with widths 6, 8 and 11.
        StringBuilder orderSb = new StringBuilder(RandomUtil.generate(9));
        orderSb.append(StringUtils.format(order.productId, 6));
        orderSb.append(StringUtils.format(DKSingleSDKSettings.SDK_CHANNELID, 8));
        orderSb.append(StringUtils.format(order.extraParams, 11));
        String orderNum = orderSb.toString();
        order.setOrderId(orderNum);
        order.setPayChannel("wo_storecp");
        StringBuffer tempOrderId = new StringBuffer();
        // tempOrderId becomes GK followed by the order id, since padWithZeros leaves GK unchanged
        // at width 2.
        tempOrderId.append(padWithZeros(orderPrefix, 2)).append(orderNum);

        if (NetworkUtil2.isNetworkAvailable()) {
            sendMakeOrder(orderNum, false);
        }

        // The Unicom SDK is asked to pay the channel data's code, not the generated order id.
        final String channelOrderId = payChannelInfo.getCode();
        Utils.getInstances().pay(context, channelOrderId, new Utils.UnipayPayResultListener() {
            @Override
            public void PayResult(String result, int flag, int payId, String msg) {
                DKOrderInfoData data = new DKOrderInfoData();
                // Flag 1 is success; every other flag is handled as a failure.
                switch (flag) {
                    case 1:
                        if (NetworkUtil2.isNetworkAvailable()) {//发送成功单信息
                            // Reuses the id from the initial report, so the two makeOrder requests
                            // match.
                            sendMakeOrder(order.orderId, true);
                        }
                        // 通知上层，沃商店支付成功
                        data.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE);
                        data.setDkOrderPrice(order.getPrice());
                        data.setDkOrderProductId(order.productId);
                        data.setDkOrderId(order.orderId);
                        data.setPayChannelString(order.payChannel);
                        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                        String sdkPayChannelIMSI = DateUtils.currentDate();
                        if (PlatformApiImpl.getInstance().isPhoneFound()) {
                            // The per-channel amount is only recorded when device info is ready;
                            // the carrier amount below is recorded either way (the
                            // day's pay records keep amounts, no count).
                            BillingStats.getInstance(context).recordPayment(
                                    sdkPayChannelIMSI, "wo_storecp",
                                    order.getPrice(), false);
                        }

                        BillingStats.getInstance(context).recordPayment(
                                sdkPayChannelIMSI, DKSingleSDKSettings.PHONE_MNC,
                                "wo_storecp", order.getPrice(), false);
                        logger.info("oder::::" + order.getDescription());
                        // Code 3010 goes to the pay result handler with a success-status order;
                        // after the success event is reported, the order's callback is set to
                        // null.
                        SdkManager.getInstance().getController().getPayResultHandler()
                                .onPayResult(3010, data);
                        MTAReportUtil.getInstance(context).reportKVEvent(
                                "pay_sms_pay_success");
                        order.setCallback(null);
                        break;
                    default:
                        //支付失败的提示
                        data.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE);
                        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                        data.setDkOrderId(order.orderId);
                        data.setDkOrderPrice(order.getPrice());
                        data.setDkOrderProductId(order.productId);
                        data.setPayChannelString(order.payChannel);
                        // need_weinxin_show on the controller activity's intent retries through
                        // PayOrderHelper.checkPriceAndPay. Otherwise need_cashier_desk_show is
                        // cleared, a toast is shown and the UI is sent back from
                        // VT_PayCPWoShopView. Otherwise 3011 goes to the pay result handler.
                        // Unlike the game-base channel, there is no separate cancel case and the
                        // activity is not finished here.
                        if (SdkManager.getInstance().getController().getActivity().getIntent().getBooleanExtra("need_weinxin_show", false)) {
                            PayOrderHelper.checkPriceAndPay();
                        } else if (SdkManager.getInstance().getController().getActivity().getIntent().getBooleanExtra("need_cashier_desk_show", false)) {
                            SdkManager.getInstance().getController().getActivity().getIntent().putExtra("need_cashier_desk_show", false);
                            Toast.makeText(SdkManager.getInstance().getController().getActivity(),
                                    ResourceUtil.getString(SdkManager.getInstance().getController().getActivity(),
                                            "dk_payment_order_failed_choice_other"),
                                    Toast.LENGTH_SHORT).show();
                            SdkManager.getInstance().getController().getActivity().onUICommand(ViewType.VT_PayCPWoShopView, EventType.ET_BackToLastView, null, 1);
                        } else {
                            SdkManager.getInstance().getController().getPayResultHandler()
                                    .onPayResult(3011, data);
                        }
                        break;
                }
            }
        });
    }


    /**
     * Left-pads with zeros to the given length; null counts as empty and longer input is returned
     * as it is. For example, padWithZeros("7", 3) gives 007 and padWithZeros(null, 2) gives 00.
     */
    public String padWithZeros(String orderId, int length) {
        if (orderId == null) {
            orderId = "";
        }
        if (orderId.length() >= length) {
            return orderId;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < (length - orderId.length()); i++) {
            sb.append("0");
        }
        sb.append(orderId);
        return sb.toString();
    }

    /**
     * 发送启动联网计费端
     */
    private void sendMakeOrder(String orderNum, boolean isPaySuccess) {
        String URL = "https://gamesdk.example/standalone/makeOrder";
        // The local order string shadows the order field and starts empty as the fifth builder
        // argument, while this.order supplies the other values.
        String order = "";
        if (isPaySuccess) {
            order = ConfigManager.getInstance().makeSuccessOrderRequest(this.order.payChannel, orderNum, this.order.getPrice(),
                    this.order.productId, order, this.order.description, this.order.extraParams);
        } else {
            order = ConfigManager.getInstance().makeOrderRequest(this.order.payChannel, orderNum, this.order.getPrice(),
                    this.order.productId, order, this.order.description, this.order.extraParams);
        }
        // Posted with flag 3 and no callback, so the response is not read here.
        HttpClient.getInstance().post(URL, 3,
                order, null);
    }

}
