package com.bridetra.platform.single.payment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;
import mm.purchasesdk.PurchaseCode;

import com.bridetra.platform.single.db.BillingStats;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.order.PayOrder;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PayOrderHelper;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.view.model.ChannelViewData;

/**
 * 移动MM支付: the order is made with the server, then billed through the MM SDK with the game's
 * MM pay code (the cashier's ET_GOCMMMView, an Intent with the order and the channel view).
 */
public class MmPayment extends BasePayTask {

    private Logger logger = Logger.getLogger(MmPayment.class.getSimpleName());
    private Activity activity;
    private PayOrder order;
    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onBillingFinish(int code, HashMap<String, String> info) {
            logger.info("china mobile mm pay resultCode is " + code);
            if (code == PurchaseCode.ORDER_OK) {
                onPaySuccess();
            } else {
                onPayFailed();
            }
        }
    };

    @Override
    public void start(Object... params) {
        activity = SdkInitManager.getInstance().getConnector().getPayContainer();
        Intent intent = (Intent) params[0];
        order = (PayOrder) intent.getSerializableExtra("order");
        DKCMMMData mmData = ((ChannelViewData) intent
                .getSerializableExtra("channel_view_value")).getSecondaryInfo();
        order.setOrderId(RandomUtil.randomString(15));
        order.setPayChannel("MM");
        if (NetworkUtil2.isNetworkAvailable()) {
            sendOrder(false);
        }
        BillingStats.getInstance(activity).recordOrder(order);
        Purchase.getInstance().order(activity, mmData.getPaycode(), purchaseListener);
    }

    private void onPaySuccess() {
        if (NetworkUtil2.isNetworkAvailable()) {
            sendOrder(true);
        }
        String date = DateUtils.currentDate();
        if (PlatformApiImpl.getInstance().isPhoneFound()) {
            BillingStats.getInstance(activity).recordPayment(date, "MM",
                    order.getPrice(), false);
        }
        BillingStats.getInstance(activity).recordPayment(date,
                DKSingleSDKSettings.PHONE_MNC, order.payChannel,
                order.getPrice(), false);
        SdkInitManager.getInstance().getConnector().getPayResultHandler()
                .onPayResult(3010, orderInfo(DKOrderStatus.DK_ORDER_STATUS_SUCCESS));
        activity.finish();
    }

    private void onPayFailed() {
        if (activity.getIntent().getBooleanExtra("need_weinxin_show", false)) {
            PayOrderHelper.checkPriceAndPay();
        } else if (activity.getIntent().getBooleanExtra("need_cashier_desk_show", false)) {
            Toast.makeText(activity, R.getString(activity,
                    "dk_payment_order_failed_choice_other"), Toast.LENGTH_SHORT).show();
            activity.getIntent().putExtra("need_cashier_desk_show", false);
        } else {
            SdkInitManager.getInstance().getConnector().getPayResultHandler()
                    .onPayResult(3011, orderInfo(DKOrderStatus.DK_ORDER_STATUS_FAIL));
            Toast.makeText(activity, R.getString(activity, "dk_payment_order_failed"),
                    Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    private DKOrderInfoData orderInfo(DKOrderStatus status) {
        DKOrderInfoData infoData = new DKOrderInfoData();
        infoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP);
        infoData.setDkOrderStatus(status);
        infoData.setDkOrderId(order.orderId);
        infoData.setDkOrderPrice(order.getPrice());
        infoData.setDkOrderProductId(order.productId);
        infoData.setPayChannelString(order.payChannel);
        return infoData;
    }

    /**
     * 回传订单数据
     */
    private void sendOrder(boolean isSuccess) {
        String body;
        if (isSuccess) {
            body = UserSession.getInstance().buildDiscountOrder(order.payChannel,
                    order.orderId, order.getPrice(), order.productId, "",
                    order.description, order.extraParams);
        } else {
            body = UserSession.getInstance().buildOrder(order.payChannel,
                    order.orderId, order.getPrice(), order.productId, "",
                    order.description, order.extraParams);
        }
        HttpClient2.getInstance().request("http://gamesdk.vendor.example/standalone/makeOrder",
                3, body, null);
    }
}
