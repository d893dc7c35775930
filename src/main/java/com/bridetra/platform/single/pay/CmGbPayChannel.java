/*
 * Runs a China Mobile game-base billing through GameInterface and reports the outcome to the SDK's
 * pay result handler. doPay takes an Intent with the order and channel view data. It gives the
 * order a fresh id and the gb_sdk channel, reports it to makeOrder when the network is up, records
 * it in BillingStats and starts billing; payCallback then routes to onPaySuccess or onPayFailed.
 * The class is a singleton whose static activity is replaced on each getInstance call, and order,
 * cmgbData and payCancelled hold the values stored by the last doPay, which the callback acts on.
 * checkDiscount and setPropsInfo instead build a possibly discounted Tencent order from the
 * activity intent.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.db.ThirdPayDao;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.util.HashUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PayOrderHelper;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.view.model.ChannelViewData;

import java.util.Date;

public class CmGbPayChannel {

    /**
     * Shared by every use of the class; getInstance overwrites it on each call, so it always holds
     * the most recently passed activity.
     */
    static Activity activity;

    private Logger logger = Logger.getLogger(CmGbPayChannel.class.getSimpleName());

    private DKCMGBData cmgbData;
    private PayOrder order;
    private static CmGbPayChannel instance;

    private CmGbPayChannel(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    /**
     * Set by the callback on a cancel (code 3 or any unknown code) and cleared at the start of
     * doPay; when true, onPayFailed skips both fallback payment routes.
     */
    boolean payCancelled = false;

    public static CmGbPayChannel getInstance(Activity activity) {
        CmGbPayChannel.activity = activity;
        if (instance == null) {
            instance = new CmGbPayChannel(activity);
        }

        return instance;
    }

    /**
     * Builds a cporderid from the first 16 characters of the MD5 hex of the current date's
     * toString. It then initialises GameInterface: with exactly three params and a non-null first
     * one it passes all three, otherwise it uses the short form. Exceptions are only printed, and
     * GAMEBASE_SDK_INIT_IS_OK is set to true afterwards in either case.
     */
    public void initGameBase(String... params) {
        String uuidStr = HashUtil.md5Hex(new Date().toString().getBytes(), false);
        String cporderid = uuidStr.substring(0, 16);
        try {
            if (params != null && params.length == 3) {
                if (params[0] != null) {
                    GameInterface.initializeApp(activity, params[0], params[1], params[2], cporderid, null);
                } else {
                    GameInterface.initializeApp(activity, cporderid, null);
                }
            } else {
                GameInterface.initializeApp(activity, cporderid, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DKSingleSDKSettings.GAMEBASE_SDK_INIT_IS_OK = true;
    }

    /**
     * params[0] must be an Intent carrying a serialized PayOrder under order and a ChannelViewData
     * under channel_view_value; the order id set here is what the later success or failure data
     * carries.
     */
    public void doPay(Object... params) {
        payCancelled = false;
        Intent msgIntent = (Intent) params[0];
        order = (PayOrder) msgIntent.getSerializableExtra("order");
        ChannelViewData viewValue = (ChannelViewData) msgIntent
                .getSerializableExtra("channel_view_value");
        cmgbData = viewValue.getGbData();
        // A new 15-character id from RandomUtil replaces any id the order had, so each attempt is
        // reported and recorded under its own id.
        String orderNum = RandomUtil.generate(15);
        order.setOrderId(orderNum);
        order.setPayChannel("gb_sdk");
        // The initial makeOrder report is skipped when offline, but BillingStats still records the
        // order and billing still goes ahead.
        if (NetworkUtil2.isNetworkAvailable()) {
            sendMakeOrder(orderNum, false);
        }
        BillingStats.getInstance(activity).recordOrder(order);

        doBilling();
    }

    private void doBilling() {
        // Chooses the GameInterface.doBilling form from cmgbData. A non-repeated item uses the
        // user-SMS flag with repeated set to false. A repeated item with props type 1, 2 or 4 uses
        // the form that takes 2 and the props type. Any other repeated item passes the SMS and
        // repeated flags as they are. For example, a repeated item with props type 4 calls
        // doBilling(activity, 2, 4, index, cpParam, payCallback).
        int propsType = cmgbData.getPropsType();
        if (!cmgbData.isRepeated()) {
            GameInterface.doBilling(activity, cmgbData.isUserSms(), false,
                    cmgbData.getBillingIndex(), // 计费ID
                    cmgbData.getCpParam(), // 透传参数
                    payCallback);
        } else if (2 == propsType || 1 == propsType || 4 == propsType) {
            GameInterface.doBilling(activity, 2, propsType,
                    cmgbData.getBillingIndex(), // 计费ID
                    cmgbData.getCpParam(), // 透传参数
                    payCallback);
        } else {
            GameInterface.doBilling(activity, cmgbData.isUserSms(), cmgbData.isRepeated(),
                    cmgbData.getBillingIndex(), // 计费ID
                    cmgbData.getCpParam(), // 透传参数
                    payCallback);
        }
    }


    /**
     * 支付回调处理
     */
    private GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

        @Override
        public void onResult(int code, String result, Object extra) {
            logger.info("china mobile base pay resultCode is " + code);
            // Code 1 is success and code 2 is failure; code 3 and every other code are treated as
            // a cancel, which sets payCancelled before taking the shared failure path.
            switch (code) {
                case 1:
                    // 购买成功
                    onPaySuccess();
                    MTAReportUtil.getInstance(activity).reportKVEvent(
                            "pay_sms_pay_success");
                    break;

                case 2:
                    logger.info("gb pay failed");
                    onPayFailed();
                    // 购买失败
                    break;
                case 3:
                default:
                    // 购买取消
                    logger.info("gb pay cancel");
                    payCancelled = true;
                    onPayFailed();
                    break;
            }
        }
    };

    private void onPaySuccess() {
        if (NetworkUtil2.isNetworkAvailable()) {// 发送成功单信息
            // The success report reuses the id set in doPay, so it matches the initial makeOrder
            // report.
            sendMakeOrder(order.orderId, true);
        }
        // IMSI holds the current date from DateUtils.currentDate() and is passed as the first
        // argument of both payment records. The game_base amount is recorded only when the
        // platform reports a phone found; the amount under PHONE_MNC is recorded every time.
        String IMSI = DateUtils.currentDate();
        if (PlatformApiImpl.getInstance().isPhoneFound()) {
            BillingStats.getInstance(activity).recordPayment(IMSI, "game_base", order.getPrice(), false);
        }
        BillingStats.getInstance(activity).recordPayment(IMSI, DKSingleSDKSettings.PHONE_MNC, order.payChannel,
                order.getPrice(), false);
        // 支付成功
        DKOrderInfoData data = new DKOrderInfoData();
        data.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB);
        data.setDkOrderPrice(order.getPrice());
        data.setDkOrderProductId(order.productId);
        data.setDkOrderId(order.orderId);
        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        data.setPayChannelString(order.payChannel);

        // The pay result handler gets code 3010 with a success-status order, and then the
        // controller's activity is finished.
        SdkManager.getInstance().getController().getPayResultHandler().onPayResult(
                3010, data);
        SdkManager.getInstance().getController().getActivity().finish();
    }


    /**
     * order must already be set by doPay, since its id, price and product are copied into the
     * failure data. The routes are checked in order. First, an uncancelled failure with
     * need_weinxin_show on the static activity's intent retries through
     * PayOrderHelper.checkPriceAndPay. Next, an uncancelled failure with need_cashier_desk_show on
     * the controller activity's intent shows a toast and returns to VT_PayMainBaseView. Anything
     * else, including every cancel, reports 3011, shows a long toast and finishes the activity.
     */
    public void onPayFailed() {

        DKOrderInfoData data = new DKOrderInfoData();
        data.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB);
        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        data.setDkOrderId(order.orderId);
        data.setDkOrderPrice(order.getPrice());
        data.setDkOrderProductId(order.productId);
        data.setPayChannelString(order.payChannel);

        if (activity.getIntent().getBooleanExtra("need_weinxin_show", false)
                && payCancelled == false) {
            PayOrderHelper.checkPriceAndPay();
        } else if (SdkManager.getInstance().getController().getActivity().getIntent()
                .getBooleanExtra("need_cashier_desk_show", false)
                && payCancelled == false) {
            Toast.makeText(activity,
                    ResourceUtil.getString(activity, "dk_payment_order_failed_choice_other"),
                    Toast.LENGTH_SHORT).show();
            // Clearing the flag on the same intent that is passed to showView means a later
            // uncancelled failure no longer takes this route.
            SdkManager.getInstance().getController().getActivity().getIntent().putExtra("need_cashier_desk_show", false);
            Intent needIntent = SdkManager.getInstance().getController().getActivity().getIntent();
            SdkManager.getInstance().getController().getActivity().showView(ViewType.VT_PayMainBaseView, needIntent);
        } else {
            SdkManager.getInstance().getController().getPayResultHandler().onPayResult(
                    3011, data);
            Toast.makeText(activity,
                    ResourceUtil.getString(activity, "dk_payment_order_failed"),
                    Toast.LENGTH_LONG).show();
            SdkManager.getInstance().getController().getActivity().finish();
        }

    }

    /**
     * 发送启动联网计费端
     */
    private void sendMakeOrder(String orderNum, boolean isPaySuccess) {
        String URL = "https://gamesdk.example/standalone/makeOrder";
        // This local order string shadows the order field: it starts empty and is passed as the
        // fifth argument of the request builder, while this.order supplies the other values.
        String order = "";
        if (isPaySuccess) {
            order = com.bridetra.platform.single.config.ConfigManager.getInstance().makeSuccessOrderRequest(this.order.payChannel, orderNum,
                    this.order.getPrice(), this.order.productId, order,
                    this.order.description, this.order.extraParams);
        } else {
            order = com.bridetra.platform.single.config.ConfigManager.getInstance().makeOrderRequest(this.order.payChannel, orderNum,
                    this.order.getPrice(), this.order.productId, order,
                    this.order.description, this.order.extraParams);
        }

        // Posted with flag 3 and no callback, so the response is not read here.
        HttpClient.getInstance().post(URL, 3,
                order, null);
    }

    boolean hasDiscount;
    String discountPrice;
    PayOrder propsOrder;

    public void checkDiscount() {
        discountPrice = ThirdPayDao.getInstance(activity).getTencentDiscount();
        // A discount applies when the stored Tencent discount has content and is not exactly 1.00.
        if (!"1.00".equals(discountPrice)
                && StringUtils.haveContent(discountPrice)) {
            hasDiscount = true;
        }
        openTencentPayView();
    }

    private void openTencentPayView() {
        // Requires a GamePropsInfo parcelable under cp_to_bridetra_data on the static activity's
        // intent; the channel name comes from the tencentpay_name preference, and is tencentmm
        // when that is absent.
        setPropsInfo((GamePropsInfo) activity.getIntent().getParcelableExtra("cp_to_bridetra_data"));
        String channelName = PreferenceUtil.getInstance(activity).getString("tencentpay_name", "tencentmm");
        propsOrder.setPayChannel(channelName);
        // 将所有必要信息保存进PayOrder。
        PayOrder payOrder = new PayOrder(activity);
        payOrder.setPayChannel(propsOrder.payChannel);
        payOrder.setOrderId(propsOrder.orderId);

        payOrder.setProductId(propsOrder.productId);
        payOrder.description = propsOrder.description;
        payOrder.setDescription(propsOrder.description);

        payOrder.extraParams = propsOrder.extraParams;
        payOrder.setPrice(propsOrder.price);
        // The undiscounted price is kept as the original price before a discount replaces the
        // price.
        payOrder.setOriginalPrice(propsOrder.getPrice());
        if (hasDiscount) {
            payOrder.setPrice(StringUtils.discoutPrice(payOrder.getPrice(), discountPrice));
        }
        if (!"1.00".equals(discountPrice)
                && StringUtils.haveContent(discountPrice)) {
            // The extra tag is the text after the decimal point wrapped in DK markers; for
            // example, a discount of 0.85 gives DK85DK.
            String payDiscount = discountPrice.substring(discountPrice.indexOf(".") + 1);
            payOrder.extra = "DK" + payDiscount + "DK";
        }

        // The built order goes to the UI as an ET_GOTencentMMView command on VT_PayMainBaseView
        // with locale 1.
        SdkManager.getInstance().getController().getActivity().onUICommand(ViewType.VT_PayMainBaseView, EventType.ET_GOTencentMMView, payOrder, 1);
    }

    /**
     * propsInfo must be non-null. The new order starts with status 0 and the current time as
     * createTime, and no order id is set here.
     */
    public void setPropsInfo(GamePropsInfo propsInfo) {
        propsOrder = new PayOrder(activity);
        propsOrder.setPrice(propsInfo.getPrice());
        propsOrder.setDescription(propsInfo.getTitle());
        propsOrder.setProductId(propsInfo.getPropsId());
        propsOrder.description = propsInfo.getTitle();
        propsOrder.extraParams = propsInfo.getUserdata();
        propsOrder.setStatus("0");
        propsOrder.createTime = System.currentTimeMillis();
    }


}
