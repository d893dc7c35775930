/*
 * Holds one payment order, stores it through OrderDbManager, sends its make-order and status-query
 * requests, and turns each outcome into a DKOrderInfoData for the connector's pay result handler.
 * An order is built with a Context, or read back from a database row, and filled through its
 * fields; register() inserts it, submitOrder sends command 3 to a caller's listener, and
 * queryOrderStatus sends command 4 with this object as listener, so onSuccess and onFailure handle
 * that answer. The status string moves among "1" (waiting), "2" (failed) and "3" (paid). The
 * failure paths write it back through unregister() or updateOrder. The public paySuccess and
 * payFailed flags steer both the query handler and the 60-second timeout in run().
 */
package com.bridetra.platform.single.order;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.bridetra.platform.single.callback.PayCallback;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.database.OrderDbManager;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.GameCardPayResult;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.pay.dialog.PayDialog;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PayChannelResolver;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.util.PayOrderHelper;

import java.io.Serializable;

/**
 * Description: 支付相关操作
 */

public class PayOrder implements ResponseListener, OrderRegistration,
        OrderListener, Serializable, Runnable {

    /**
     * Only the Context constructor sets this; an order read from a Cursor keeps it null, and the
     * methods that reach the database, preferences, toasts or dialogs pass this value on.
     */
    private Context context = null;
    private int maxRetry = 15;
    public String payerInfo;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private String sessionId;


    /**
     * 从数据库构造订单信息的构造函数
     */
    public PayOrder(Cursor cursor) {
        super();
        // Columns are read by position 0 to 7, so the query behind the cursor must return
        // channel-related fields in exactly this order; createTime, remark, originalPrice,
        // extraParams and the flags keep their defaults.
        orderId = cursor.getString(0);
        payChannel = cursor.getString(1);
        price = cursor.getString(2);
        productId = cursor.getString(3);
        itemName = cursor.getString(4);
        status = cursor.getString(5);
        description = cursor.getString(6);
        extra = cursor.getString(7);
    }

    /**
     * 默认的构造函数
     */
    public PayOrder(Context context) {
        super();
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ContentValues toContentValues() {
        // Builds a row for OrderDbManager. The extra, remark, originalPrice and createTime fields
        // are not put, and both time columns get the same formatted moment of this call, not the
        // createTime field.
        ContentValues values = new ContentValues();
        values.put("channel", payChannel);
        values.put("orderid", orderId);
        values.put("itemid", productId);
        values.put("itemname", itemName);
        values.put("status", status);
        values.put("desc", description);
        values.put("price", price);
        values.put("order_time", DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        values.put("create_time", DateUtils.format("yyyy-MM-dd HH:mm:ss"));
        return values;
    }

    public PayOrder(String url) {

    }

    /**
     * May stay null; each use in this class checks for null before calling it.
     */
    public PayCallback callback = null;

    /**
     * 设置支付结果的回调接口。在支付结果返回后回调该接口的相应方法
     *
     * @param callback
     */
    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    // 订单创建时间
    public long createTime;

    /**
     * Read by onSuccess for command 4 and by run(); no method in this class assigns them after
     * initialisation, so callers set them. payFailed is checked first, so if both are true the
     * order is reported as failed.
     */
    public boolean paySuccess = false;
    public boolean payFailed = false;

    /**
     * 获取订单创建时间。
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 设置订单创建时间。
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    // 订单ID
    public String orderId;
    // 订单描述
    public String description;
    // 订单扩展字段
    public String extra;
    // 订单状态
    public String status;
    // 使用的充值渠道
    public String payChannel;
    // 商品价格
    public String price;
    // 折扣前的商品价格
    public String originalPrice;
    // 商品ID
    public String productId;
    // 商品名称
    public String itemName;
    // 订单的备注信息
    public String remark;
    /**
     * Starts empty so the request encoders get "" rather than null when no extra parameters were
     * set.
     */
    public String extraParams = "";
    // 订单号前缀
    public String orderPrefix;

    public boolean cancelled = false;
    // 是否等待订单结果
    public boolean waitingResult = false;
    public long lastQueryTime;
    public long retryTime;

    /**
     * 获取订单ID。
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 设置订单ID
     *
     * @param orderId
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 获取订单的描述
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getStatus() {
        return status;
    }

    /**
     * 设置订单的当前状态。
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 获取订单的支付渠道
     *
     * @return
     */
    public String getPayChannel() {
        return payChannel;
    }

    /**
     * 设置订单的支付渠道
     */
    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * 获取商品价格
     *
     * @return
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The price before a channel's discount (the order a discount makes keeps the original's
     * price here; the game's result reports both).
     */
    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * 获取商品ID
     *
     * @return
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 设置商品ID
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void onSuccess(int cmd, ResponseData response, int requestId) {
        // Only command 4 is handled, the one queryOrderStatus sends with this object as listener;
        // any other command, such as 3 when this is passed to submitOrder, is ignored.
        switch (cmd) {
            // 查询订单状态的响应
            case 4:
                // Assumes the command 4 response is a GameCardPayResult; any other subtype would
                // throw ClassCastException here.
                GameCardPayResult gameCardPayResult = (GameCardPayResult) response;
                // This diagnostic toast appears for every query response, before any branch is
                // chosen.
                ToastUtil.showToast(context, "tag:" + gameCardPayResult.getTag()
                        + "\nerrorcode:" + gameCardPayResult.getErrorCode()
                        + "\nerrormessage:" + gameCardPayResult.getErrorMessage()
                        + "\norderstatus:" + gameCardPayResult.getOrderStatus()
                        + "\norderprice:"
                        + gameCardPayResult.getOrderPrice(), Toast.LENGTH_LONG);
                Logger.getLogger(PayOrder.class.getSimpleName()).info("gamecard_test:onNetResponse price " + price + "&" + gameCardPayResult.getOrderPrice());
                // The server's status overwrites the local one, e.g. an order status of 3 becomes
                // "3"; the branches below read this string.
                status = gameCardPayResult.getOrderStatus() + "";
                // Shared report data; the price stays the local one unless a branch replaces it
                // with the server's order price.
                DKOrderInfoData orderInfo = new DKOrderInfoData();
                orderInfo.setDkOrderPayChannel(PayChannelResolver.resolveChannel(payChannel));
                orderInfo.setDkOrderPrice(price);
                orderInfo.setDkOrderProductId(productId);
                orderInfo.setDkOrderId(orderId);
                orderInfo.setPayChannelString(payChannel);

                // Takes precedence over the server answer: reports failure, sets "2" and persists
                // the whole row through unregister() before returning.
                if (payFailed) {
                    orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();


                    if (callback != null) {
                        callback.onPayFinished();
                    }
                    status = "2";
                    unregister();
                    SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfo);
                    return;
                }

                // Reports success with the server's order price instead of the local price, and
                // shows a toast.
                if (paySuccess) {
                    orderInfo.setDkOrderPrice(String.valueOf(gameCardPayResult.getOrderPrice()));
                    orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                    SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                    if (callback != null) {
                        callback.onPaySuccess();
                        callback.onPayFinished();
                    }
                    SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3010, orderInfo);
                    ToastUtil.showToast(context, "充值成功", Toast.LENGTH_LONG);
                    return;
                }
                /*请求网络成功,查询结果为成功或者失败*/
                if (gameCardPayResult.getErrorCode() == 0) {

                    if (status.equals("3") || status.equals("2")) {
                        // The status is stored first, so the later steps see the database already
                        // updated.
                        OrderDbManager.getInstance(context).updateOrderStatus(
                                orderId, status);
                        SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                        orderInfo.setDkOrderPrice(String.valueOf(gameCardPayResult.getOrderPrice()));
                        if (status.equals("3")) {
                            saveLastThirdPayChannel();
                            // For gamecard and yeepay channels the full row is also rewritten
                            // before the success report, and the dialog text differs.
                            if (DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD == PayChannelResolver.resolveChannel(payChannel) || DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY == PayChannelResolver.resolveChannel(payChannel)) {
                                //充值卡支付操作,更新数据库中的订单,而后上报
                                OrderDbManager.getInstance(context).updateOrder(this);
                                orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                                SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3010, orderInfo);
                                showPaySuccessDialog("充值卡支付成功,点击返回继续游戏!");
                                ToastUtil.showToast(context, "充值成功", Toast.LENGTH_LONG);
                            } else {
                                orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                                SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3010, orderInfo);
                                showPaySuccessDialog("支付成功,点击返回继续游戏!");
                                ToastUtil.showToast(context, "充值成功", Toast.LENGTH_LONG);
                            }
                        } else if (status.equals("2")) {
                            orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                            SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfo);
                        }
                        return;

                    } else if (waitingResult) {
                        // Marks the row as "1" in the database, while the status field keeps the
                        // server's value.
                        SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                        OrderDbManager.getInstance(context)
                                .updateOrderStatus(orderId, "1");
                        // The dealing status is set only when a PlatformApiImpl instance exists;
                        // otherwise the report carries whatever status DKOrderInfoData starts
                        // with.
                        if (PlatformApiImpl.getInstance() != null) {
                            orderInfo
                                    .setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
                        }
                        // 支付中,当不是 yeepay 渠道时关闭界面
                        if (!payChannel.equals("yeepay")) {
                            // Channels other than yeepay close the container activity here.
                            // payChannel must not be null at this point.
                            SdkInitManager.getInstance().getConnector().getContainerActivity().finish();
                        }
                        SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfo);
                        return;
                    }
                }
                /*错误码1001,订单按处理中上报*/
                if (gameCardPayResult.getErrorCode() == 1001) {
                    SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                    orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
                    SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfo);
                }
                /*错误码3000,订单按处理中上报*/
                if (gameCardPayResult.getErrorCode() == 3000) {
                    SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
                    orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
                    SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfo);
                }
        }
    }


    @Override
    public void onStatus(DownloadState state, int requestId) {

    }

    @Override
    public void onProgress(long downloaded, long total, int requestId) {

    }

    @Override
    public void onFailure(int cmd, int requestId, int errCode, String errMsg) {
        SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
        status = "2";
        OrderDbManager.getInstance(context).updateOrder(this);
        DKOrderInfoData orderInfoData = new DKOrderInfoData();
        orderInfoData.setDkOrderPayChannel(PayChannelResolver.resolveChannel(payChannel));
        orderInfoData.setDkOrderPrice(price);
        orderInfoData.setDkOrderProductId(productId);
        orderInfoData.setDkOrderId(orderId);
        orderInfoData.setPayChannelString(payChannel);
        orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        if (PlatformApiImpl.getInstance() != null) {
            SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfoData);
        }
    }

    /**
     * 注册支付订单信息。
     *
     * @return 如果保存成功则返回true.
     */
    public boolean registerOrder() {
        // insertOrder returning -1 means the insert failed. register() below performs the same
        // check.
        if (OrderDbManager.getInstance(context).insertOrder(this) == -1) {
            return false;
        }
        return true;
    }

    @Override
    public void submitOrder(ResponseListener context) {
        // Unlike markPaySuccess, the cpId slot is always empty here, and the response goes to the
        // caller's listener under command 3.
        String param = ParamEncoder.getInstance().buildMakeOrderParams(payChannel, orderId, price, productId, "", description, extraParams);
        NetworkManager.getRequestSender().sendRequest("https://payserver.example/standalone/makeOrder", 3, param, context);
    }

    @Override
    public void queryOrderStatus() {
        // The channel is sent in its resolved form; the answer returns to this object's onSuccess
        // or onFailure as command 4.
        String param = ParamEncoder.getInstance().encodeOrderQuery(orderId, PayChannelResolver.resolveChannel(payChannel));
        NetworkManager.getRequestSender().sendRequest("https://payserver.example/standalone/queryOrderById", 4, param, this);
    }

    @Override
    public boolean register() {
        if (OrderDbManager.getInstance(context).insertOrder(this) == -1) {
            return false;
        }
        return true;
    }

    @Override
    public synchronized boolean unregister() {
        OrderDbManager.getInstance(context).updateOrder(this);
        return false;
    }

    /**
     * 标记支付成功
     *
     * @param isOld 为 true 时显示支付成功提示框
     */

    public void markPaySuccess(boolean isOld) {
        // The statistic is sent on every call, including repeat calls for an order already marked
        // paid.
        SdkFacade.getInstance().sendRecommendStatistics("sms_succ_show", "", "", 1);
        if (status != "3") {
            // When the status check passes, the status becomes "3" and the per-day pay counters
            // are recorded under today's date string.
            status = "3";
            String number = DateUtils.currentDate();
            // The SIM day total is recorded only for the "cu" or "ct" MNC setting, and only when a
            // phone was found.
            if ((DKSingleSDKSettings.PHONE_MNC == "cu" || DKSingleSDKSettings.PHONE_MNC == "ct") && PlatformApiImpl.getInstance().isPhoneFound()) {
                OrderDbManager.getInstance(context).recordSimDayPayMoney(number, payChannel, price, false);
            }
            OrderDbManager.getInstance(context).recordPayNumber(number, DKSingleSDKSettings.PHONE_MNC, payChannel, price);
            OrderDbManager.getInstance(context).recordUdidDayPayMoney(number, DKSingleSDKSettings.PHONE_MNC, payChannel, price, false);
            if (NetworkUtils.isNetworkAvailable()) {
                MTAReportUtil.getInstance(context).reportKVEvent("pay_sms_pay_success");
                String cpId = "";
                // Only the "hfb" channel sends a non-empty cpId in the make-order report.
                if ("hfb".equals(payChannel)) {
                    cpId = "5328";
                }
                String param = ParamEncoder.getInstance().buildMakeOrderParams(payChannel, orderId, price, productId, cpId, description, extraParams);
                // With a null listener, the response to this report is not handled by anything
                // here.
                NetworkManager.getRequestSender().sendRequest("https://payserver.example/standalone/makeOrder", 3, param, null);
            }
        }
        // From here on, every step runs on each call, whether or not the block above ran: channel
        // preference, timestamp, database status, success report and hiding the loading view.
        saveLastThirdPayChannel();
        // 记录上次 cu_sfdx 渠道10元计费点支付的时间
        if ("10".equals(price)) {
            if ("cu_sfdx".equals(payChannel)) {
                PreferenceStore.getInstance(context).putLong(
                        "dk_cu_sf_ten",
                        Long.valueOf(System.currentTimeMillis()));
            }
        }
        OrderDbManager.getInstance(context).updateOrderStatus(orderId, status);
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(PayChannelResolver.resolveChannel(payChannel));
        orderInfo.setDkOrderPrice(price);
        orderInfo.setDkOrderProductId(productId);
        orderInfo.setDkOrderId(orderId);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        orderInfo.setPayChannelString(payChannel);
        SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3010, orderInfo);

        SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();

        // A true flag shows the default operator-SMS message, because the tip is null; dismissing
        // that dialog exits all screens.
        if (isOld) {
            showPaySuccessDialog(null);
        }
    }

    public void handlePayFailure() {
        // The failure report is built before any branch, but only the last branch sends it.
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(PayChannelResolver.resolveChannel(payChannel));
        orderInfo.setDkOrderPrice(price);
        orderInfo.setDkOrderProductId(productId);
        orderInfo.setDkOrderId(orderId);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        orderInfo.setPayChannelString(payChannel);

        SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
        // Sets status "2" and persists it before choosing where to go next.
        status = "2";
        unregister();
        // With the need_weinxin_show extra set, control goes to PayOrderHelper.checkPriceAndPay
        // and no failure is reported.
        if (SdkInitManager.getInstance().getConnector().getContainerActivity().getIntent().getBooleanExtra("need_weinxin_show", false)) {
            PayOrderHelper.checkPriceAndPay();
        } else if (
                SdkInitManager.getInstance().getConnector().getContainerActivity().getIntent().getBooleanExtra("need_cashier_desk_show", false)) {
            // Clears the cashier-desk flag, so a second failure in the same activity takes the
            // reporting branch instead of returning to the view again.
            SdkInitManager.getInstance().getConnector().getContainerActivity().getIntent().putExtra("need_cashier_desk_show", false);
            Toast.makeText(
                    SdkInitManager.getInstance().getConnector().getContainerActivity(),
                    ResourceUtil.getStringId(
                            SdkInitManager.getInstance().getConnector().getContainerActivity(),
                            "dk_payment_order_failed_choice_other"),
                    Toast.LENGTH_SHORT).show();
            SdkInitManager.getInstance().getConnector().getContainerActivity().onUICommand(ViewType.VT_PayCPWoShopView,
                    EventType.ET_BackToLastView,
                    null,
                    1);
        } else {
            SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfo);
        }
    }

    /**
     * The parameter shadows the status field, which is why this.status is assigned; the field is
     * the value persisted by unregister().
     */
    public void onPayFailure(int status) {
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(PayChannelResolver.resolveChannel(payChannel));
        orderInfo.setDkOrderPrice(price);
        orderInfo.setDkOrderProductId(productId);
        orderInfo.setDkOrderId(orderId);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        orderInfo.setPayChannelString(payChannel);

        SdkInitManager.getInstance().getConnector().getContainerActivity().hideLoading();
        this.status = "2";
        unregister();
        // As in handlePayFailure, the need_weinxin_show extra sends control to checkPriceAndPay
        // and returns before any failure is reported.
        if (
                SdkInitManager.getInstance().getConnector().getContainerActivity().getIntent().getBooleanExtra(
                        "need_weinxin_show", false)) {
            PayOrderHelper.checkPriceAndPay();
            return;
        }
        SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3011, orderInfo);
        //失败后需要退出智能计费界面
        if ("mdo".equals(payChannel) || "mdo".equals(payChannel)) {
            SdkInitManager.getInstance().getConnector().getContainerActivity().exitAll();
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(60000);
            if (!paySuccess && !payFailed) {
                Logger.getLogger(PayOrder.class.getSimpleName()).info("run  in");
                SdkInitManager.getInstance().getConnector().getContainerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handlePayFailure();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showPaySuccessDialog(final String tip) {
        // A null tip selects the default operator-SMS text, and also makes the button send the
        // back-to-game statistic.
        String message = null;
        if (tip != null) {
            message = tip;
        } else {
            message = "提交成功,稍后将收到运营商下发的短信提示,此短信可能会有一定时间延迟,请您知晓。";
        }

        final PayDialog dialog = PayDialog.getInstance(context);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tip == null) {
                    SdkFacade.getInstance().sendRecommendStatistics(SdkConstants.BTN_BACK_GAME, "", "", 2);
                }
                dialog.getDialog().dismiss();
            }
        };
        // Dismissal by any means, including the button's dismiss() call, exits all container
        // screens.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SdkInitManager.getInstance().getConnector().getContainerActivity().exitAll();
            }
        }).setClickListener(listener).
                showSingleButtonDialog("温馨提示",
                        message, "返回游戏", listener, false, "Order.showPaySuccessDialog");
    }

    public void saveLastThirdPayChannel() {
        // Only alipay, quickpay and yeepay are saved; other channels leave the previously stored
        // value in place.
        if ("alipay".equals(payChannel)
                || "quickpay".equals(payChannel)
                || "yeepay".equals(payChannel)) {
            //保存
            PreferenceStore.getInstance(context).putString(
                    "share_last_thirdpay_success",
                    payChannel);
        }
    }


    /**
     * 上报订单支付的结果
     *
     * @param status true为成功 false为失败
     */
    public void reportOrderStatus(boolean status) {
        String finalSTatus;
        // true maps to "3" and false to "2", the same codes the status field uses. The report
        // includes itemName and is sent without a listener.
        if (status) {
            finalSTatus = "3";
        } else {
            finalSTatus = "2";
        }
        String param = ParamEncoder.getInstance().buildCardOrderParams(payChannel, orderId, productId, itemName, extraParams, finalSTatus);
        NetworkManager.getRequestSender().sendRequest("https://payserver.example/standalone/makeOrder", 3, param, null);
    }
}
