/*
 * Runs an SMS payment through UniPay and reports the result to the platform. execute reads a
 * Context, a ProductInfo and PayParams, builds an order id, and writes the id and the channel onto
 * the params. It reports the order to the server when online, then starts UniPay.pay with the
 * handler. The handler calls notifySuccess or notifyFailure, which depend on the context and
 * params that execute set. Both build a DKOrderInfoData for the platform listener and end by
 * calling the params listener.
 */
package com.bridetra.platform.single.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.server.ProductInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.AppIdentity;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.RandomHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.unipay.beans.GameBaseBean;
import com.unipay.beans.PayValueBean;
import com.unipay.unipay_sdk.UniPay;

public class UnicomWoStorePay extends Task {

    private ProductInfo amountEntry;
    private Context context;
    private String prefix;
    private PreferenceStore prefs;
    private PayParams params;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this task, so that
     * thread needs a Looper and the result callbacks run on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 表示支付成功，其余均按失败处理
            switch (msg.arg1) {
            case 1:
                notifySuccess();
                break;
            case 2:
                notifyFailure(0, msg.obj.toString());
                break;
            case 3:
                notifyFailure(0, msg.obj.toString());
                break;
            default:
                notifyFailure(0, msg.obj.toString());

                break;
            }
        }
    };

    @Override
    public void execute(Object... args) {

        this.context = (Context) args[0];
        this.amountEntry = (ProductInfo) args[1];
        this.params = (PayParams) args[2];

        if (null == amountEntry || null == params) {
            throw new NullPointerException("Neither smscode nor order can be null or empty.");
        }

        prefs = PreferenceStore.getInstance(context);
        StringBuffer buf = new StringBuffer();
        // The key is the app key plus the literal text _prefix, so each app reads its own prefix.
        buf.append(AppIdentity.getAppKey(context)).append("_").append("prefix");
        this.prefix = prefs.getString(buf.toString());

        // The id is 15 random characters, then the price padded to 3, the product id padded to 6
        // and the SDK app id padded to 8. Price 5 and product 12 add 005000012 before the app id.
        // Longer values are kept whole, so 32 is only the minimum length.
        StringBuilder sb = new StringBuilder(RandomHelper.generate(15));
        sb.append(padWithZeros(params.price, 3))
                .append(padWithZeros(params.productId, 6))
                .append(padWithZeros(DKSingleSDKSettings.SDK_APPID, 8));
        final String orderId = sb.toString();

        // These are set before submitOrder and the handler read the params.
        params.setOrderId(orderId);
        params.setPayChannel("cu_wostore");

        // The stored prefix is padded to 4 (null gives 0000) and followed by the order id.
        StringBuffer extInfo = new StringBuffer(padWithZeros(prefix, 4));
        extInfo.append(orderId);

        GameBaseBean gridParam = new GameBaseBean("YOUR_APP_ID",
                "YOUR_CP_CODE", "YOUR_CP_ID", "示例应用", "4000-000-000",
                AppHelper.getAppInfo(context), "", "YOUR_CHANNEL_ID");

        // The amount name is read as whole units and multiplied by 100, so "5" becomes "500". A
        // non-numeric name throws NumberFormatException before anything is sent.
        PayValueBean valueBean = new PayValueBean(amountEntry.getDescription(), params.getProductName(),
                String.valueOf(Integer.parseInt(amountEntry.getName()) * 100), extInfo.toString());

        // When offline, the order is not reported before payment; notifySuccess tries again after
        // a success.
        if (NetworkUtil.isNetworkAvailable()) {
            this.submitOrder(orderId);
        }

        UniPay.getInstance().pay(context, gridParam, valueBean,
                UniPay.payType.SMS, handler);

    }

    /**
     * Left-pads with zeros and never truncates: ("7", 3) gives "007", ("1234", 3) stays as is, and
     * null becomes all zeros.
     */
    public String padWithZeros(String str, int expectSize) {
        if (null == str) {
            str = "";
        }
        if (str.length() >= expectSize) {
            return str;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < expectSize - str.length(); i++) {
                sb.append("0");
            }
            sb.append(str);
            return sb.toString();
        }
    }

    /**
     * Sends a failed order built from params to the platform listener, shows a toast, then calls
     * the params listener.
     */
    public void notifyFailure(int errCode, String msg) {
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        orderInfo.setDkOrderId(params.orderId);
        orderInfo.setDkOrderPrice(params.price);
        orderInfo.setDkOrderProductId(params.productId);
        DKPlatform.getInstance().getPaymentResultListener()
                .onPaymentFailed(orderInfo, errCode, msg);
		Toast.makeText(context,
				ResourceUtil.getString(context, "dk_payment_order_failed"),
				Toast.LENGTH_LONG).show();

        if (null != params.listener) {
            params.listener.onComplete();
        }
    }

    /**
     * Local totals use channel cu_wostore and the order price. The per-account total is updated
     * only for a logged-in user; the daily total and the sent record are always updated.
     */
    public void notifySuccess() {
        if (NetworkUtil.isNetworkAvailable()) {
            this.submitOrder(params.orderId);
        }

        // 刷新dao层缓存
        String account = AppHelper.getUserKey();
        if (DKPlatform.getInstance().isLoggedIn()) {
            OrderDataStore.getInstance(context).updateAccountPayment(
                    account, "cu_wostore", params.price, false);
        }

        OrderDataStore.getInstance(context).updateDailyPayment(account,
                DKSingleSDKSettings.PHONE_MNC, "cu_wostore", params.price);

        OrderDataStore.getInstance(context).recordSent(
                account, DKSingleSDKSettings.PHONE_MNC, "cu_wostore", params.price,
                false);

        // 回调支付成功
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_UNICOM_CPWOSTORE);
        orderInfo.setDkOrderPrice(params.price);
        orderInfo.setDkOrderProductId(params.productId);
        orderInfo.setDkOrderId(params.orderId);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        DKPlatform.getInstance().getPaymentResultListener()
                .onPaymentSuccess(orderInfo);
        if (null != params.listener) {
            params.listener.onComplete();
        }

    }

    /**
     * 提交订单
     */
    private void submitOrder(String orderId) {
        // The request uses action 3 with a null callback, so the server reply and any failure are
        // ignored.
        String results = RequestBuilder.getInstance().buildOrderRequest(
                params.payChannel, orderId, params.price, params.productId, "", params.extraInfo);
        HttpClient.getInstance().sendRequest("http://gamesdk.example/standalone/makeOrder", 3,
                results, null);
    }
}
