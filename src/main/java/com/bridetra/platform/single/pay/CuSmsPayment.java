/*
 * Runs one SMS-billed purchase. execute reads the context, SMS code, destination number and order
 * from its arguments and gives the order a random 15-character id. In the general case it then
 * registers a receiver for the send-status broadcast and posts a make-order request, with this
 * object as the HTTP callback. When the server answers, onSuccess either retries with a fresh id,
 * only hides the progress, or saves the order and calls sendSms. SmsSentReceiver then marks the
 * order as succeeded or failed. The context, order, code, dest and receiver fields are shared
 * across these steps, so execute must run before anything else.
 */
package com.bridetra.platform.single.pay;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.MakeOrderResponse;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.thread.PayThread;
import com.bridetra.platform.single.server.PayChannelInfo;
import com.bridetra.platform.single.server.ProductInfo;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.RandomHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtil;

public class CuSmsPayment extends Task implements HttpCallback {
    Context context;
    /**
     * The order being paid: execute and onSuccess set its id, sendSms sets its start time and
     * pending flag, and SmsSentReceiver sets its outcome.
     */
    PayParams order;
    String code;
    String dest;
    /**
     * Registered in the else branch of execute. It is unregistered either by its own onReceive or
     * by the CU branch of sendSms.
     */
    SmsSentReceiver sentReceiver;

    /**
     * Set in execute and read in sendSms for the daily cu_hj and cu_sfdx limits.
     */
    private PreferenceStore smsHelper;
    Logger log = Logger.getLogger(CuSmsPayment.class.getName());

    @Override
    public void execute(Object... params) {
        context = (Context)params[0];
        code = (String)params[1];
        dest = (String)params[2];
        order = (PayParams)params[3];

        // Both the code and the destination must be non-empty before anything is registered or
        // sent. An empty string fails the same way as null, with a NullPointerException.
        if(code==null || code.equals("") || dest==null || dest.equals("")){
            throw new NullPointerException("Neither dest nor code can be null or empty.");
        }

        smsHelper = PreferenceStore.getInstance(context);

        // 生成随机订单号
        String orderId = RandomHelper.generate(15);
        // This replaces any id the order already had. A type 4 answer in onSuccess replaces it
        // again.
        order.setOrderId(orderId);

        sentReceiver = new SmsSentReceiver();

        // Amounts are compared as text, so each CUSMSAmount value is turned into a string with ""
        // + value. An order amount matches only if its string is exactly equal to that text.
        if(DKSingleSDKSettings.PHONE_MNC == "cu" && (order.getAmount().equals("" + DKSingleSDKSettings.CUSMSAmount.CUAmountFour.getValue())
                || order.getAmount().equals(""+DKSingleSDKSettings.CUSMSAmount.CUAmountSix.getValue()))){
            order.startTime = System.currentTimeMillis();
            order.pending = false;

            PayThread payThread = null;
            if(order.getAmount().equals("" + DKSingleSDKSettings.CUSMSAmount.CUAmountFour.getValue())
                    && order.getAmount().equals(""+DKSingleSDKSettings.CUSMSAmount.CUAmountSix.getValue())
                    && payThread != null){
                payThread.prepare();
                payThread.start();
            }
        }else {
            // API 33 added receiver export flags. RECEIVER_NOT_EXPORTED limits this receiver to
            // broadcasts from the app itself, such as the sent PendingIntent built in sendSms.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(sentReceiver, new IntentFilter("com.bridetra.sms.send"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(sentReceiver, new IntentFilter("com.bridetra.sms.send"));
            }

            // No SMS is sent here. Sending waits for a code-0 answer to this request, handled in
            // onSuccess.
            sendMakeOrderRequest(order.orderId);
        }
    }

    private void sendMakeOrderRequest(String orderId) {
        // Request type 3 is the only type onSuccess acts on, which links the answer back to this
        // payment. The empty string fills one field of the order request.
        String requestStr = RequestBuilder.getInstance().buildOrderRequest(order.channel, orderId,
                order.price, order.productId, "", order.description);
        String url = "http://api.example/standalone/makeOrder";
        HttpClient.getInstance().request(url, 3, requestStr, this);
    }

    /**
     * Saves the order through OrderDataStore. A -1 from saveOrder counts as failure, any other
     * value as success; the callers in this class ignore the result.
     */
    public boolean isOrderRecorded(PayParams order) {
        long ret = OrderDataStore.getInstance(context).saveOrder(order);

        if (ret == -1) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Builds the delivery and sent PendingIntents, marks the order as started and not pending,
     * then picks the destination and text for the SMS. The CU amount branch unregisters the
     * receiver and sends no SMS.
     */
    private void sendSms(String dest, String smsCode, String orderId, PayParams order) {
        // The delivery broadcast carries the order's details so a delivery report can be matched
        // to the order. This class registers no receiver for it.
        Intent deliveryIntent = new Intent("com.bridetra.sms.delivery");
        deliveryIntent.putExtra("orderid", orderId);
        deliveryIntent.putExtra("channel", order.channel);
        deliveryIntent.putExtra("price", order.price);
        deliveryIntent.putExtra("item", order.productId);
        deliveryIntent.putExtra("desc", order.description);
        deliveryIntent.putExtra("status", order.status);


        // A PendingIntent is identified by its action and request code, not its extras. With
        // request code 0 and FLAG_UPDATE_CURRENT, a later payment overwrites the extras of an
        // earlier, still-pending delivery intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent("com.bridetra.sms.send");
        intent.putExtra("orderid", orderId);
        // FLAG_CANCEL_CURRENT cancels any earlier sent intent with the same action and request
        // code, so only this payment's intent can reach the receiver.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        order.startTime = System.currentTimeMillis();
        // tmpOrder refers to the same object as order, so pending is cleared on the order itself.
        PayParams tmpOrder = order;
        tmpOrder.pending = false;

        if(DKSingleSDKSettings.PHONE_MNC == "cu" && (order.getAmount().equals("" + DKSingleSDKSettings.CUSMSAmount.CUAmountFour.getValue())
                || order.getAmount().equals(""+DKSingleSDKSettings.CUSMSAmount.CUAmountSix.getValue()))){
            // No SMS is sent on this path, so no sent broadcast will come to unregister the
            // receiver; it is released here instead.
            context.unregisterReceiver(sentReceiver);
            PayThread payThread = null;
            if(order.getAmount().equals("" + DKSingleSDKSettings.CUSMSAmount.CUAmountFour.getValue())
                    && order.getAmount().equals(""+DKSingleSDKSettings.CUSMSAmount.CUAmountSix.getValue())
                    && payThread != null){
                payThread.prepare();
                payThread.start();
            }
        }else {
            SmsManager sm = SmsManager.getDefault();

            ProductInfo sendPro = null;
            // When the operator is cu and auto pay is off, the number and text come from the
            // server channel list, not from dest and smsCode.
            if (DKSingleSDKSettings.PHONE_MNC == "cu" && !DKPlatform.getInstance().isAutoPayEnabled()) {
                int cusfdx_limit = smsHelper.getInteger("cu_sfdx_limits");
                int cuhj_limit = smsHelper.getInteger("cu_hj_limits");

                String user = AppHelper.getUserKey();
                int cuhj_count = OrderDataStore.getInstance(context).countSentToday(user, "cu", "cuhj");
                int cusfdx_count = OrderDataStore.getInstance(context).countSentToday(user, "cu", "cu_sfdx");

                // cuhj is used until today's count reaches its limit. Only after that is cu_sfdx
                // tried, allowed up to cusfdx_limit minus cuhj_limit. For example, with limits 10
                // and 6 and 6 cuhj messages already sent, cu_sfdx is used while its count is below
                // 4.
                if (cuhj_count < cuhj_limit) {
                    int size = DKSingleSDKSettings.validChannelAmountList.size();
                    // The first cuhj entry whose amountMap holds a product for this amount wins.
                    // Entries for other channels are skipped.
                    for (int i = 0; i < size; i++) {
                        PayChannelInfo payChannelInfo = DKSingleSDKSettings.validChannelAmountList.get(i);
                        if ("cuhj".equals(payChannelInfo.channelName)) {
                            sendPro = payChannelInfo.amountMap.get(order.getAmount() + "");
                            if (sendPro != null) {
                                break;
                            }
                        }
                    }
                } else {
                    if (cusfdx_count < cusfdx_limit - cuhj_limit) {
                        int size = DKSingleSDKSettings.validChannelAmountList.size();
                        for (int i = 0; i < size; i++) {
                            PayChannelInfo payChannelInfo = DKSingleSDKSettings.validChannelAmountList.get(i);
                            if ("cu_sfdx".equals(payChannelInfo.channelName)) {
                                sendPro = payChannelInfo.amountMap.get( order.getAmount() + "");
                                if (sendPro != null) {
                                    break;
                                }
                            }
                        }
                    }
                }

                // If no channel has a product for the amount, or both limits are used up, no SMS
                // is sent and the order thread is not started.
                if (sendPro != null) {
                    // The product's icon value is used as the destination number. The message is
                    // the product's description directly followed by the order id.
                    sm.sendTextMessage(sendPro.getIcon(), null, sendPro.getDescription() + orderId, sentPI, pi);
                    // The order is a Runnable started on its own thread once the SMS has been
                    // handed to SmsManager.
                    new Thread(order).start();
                    log.info(sendPro.getDescription() + orderId);
                }
            } else {
                log.info(smsCode + orderId);
                // Otherwise the text is the caller's code directly followed by the order id, sent
                // to dest; for example, code C and id X give CX.
                sm.sendTextMessage(dest, null, smsCode + orderId, sentPI, pi);

                new Thread(order).start();
            }
        }
    }

    /**
     * Handles the sent broadcast and unregisters itself, so it acts once per payment. A result of
     * -1 (Activity.RESULT_OK) marks success; any other code marks failure. Only the failure path
     * calls listener.onComplete here.
     */
    class SmsSentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = getResultCode();

            if (sentReceiver != null) {
                // Uses the outer context, the one the receiver was registered with, rather than
                // the context passed in.
                CuSmsPayment.this.context.unregisterReceiver(sentReceiver);
            }

            // 成功
            if (resultCode == -1) {
                CuSmsPayment.this.order.succeeded = true;
                CuSmsPayment.this.order.notifySuccess();

            }
            // 失败
            else {
                CuSmsPayment.this.order.failed = true;
                CuSmsPayment.this.order.notifyFailure();
                if (CuSmsPayment.this.order.listener != null) {
                    CuSmsPayment.this.order.listener.onComplete();
                }
            }
        }
    }


    /**
     * Only make-order answers (type 3) are handled. With code 0, type 4 means a new 15-character
     * id is made and the request is sent again, and this repeats for as long as the server answers
     * 4. Type 3 only hides the progress and sends no SMS. Any other type saves the order and sends
     * the SMS with the current id.
     */
    @Override
    public void onSuccess(int requestType, BaseResponse response, int id) {
        if (requestType == 3) {
            MakeOrderResponse res = (MakeOrderResponse)response;
            if (res.getCode() == 0) {
                // 重新生成订单号并再次下单
                if (res.getType() == 4) {
                    order.orderId = RandomHelper.generate(15);
                    sendMakeOrderRequest(order.orderId);
                }
                else if (res.getType() == 3) {
                    // 关掉本地进度提示
                    order.hideProgress();
                }
                else {
                    isOrderRecorded(order);
                    sendSms(dest, code, order.orderId, order);

                }
            }
            else {
                // 关掉本地进度提示
                order.hideProgress();

                // A non-zero code shows the error_1001 string for 1000 ms. The order's state is
                // left unchanged.
                String message = context.getString(ResourceUtil.getStringId(context, "dk_payment_error_1001"));
                ToastUtil.showToast(context, message, 1000);
            }
        }
    }

    @Override
    public void onError(HttpError e, int id) {

    }

    @Override
    public void onProgress(long total, long current, int id) {

    }

    /**
     * Any failed request, of any type, hides the progress and shows the timeout string. The order
     * is not marked as failed.
     */
    @Override
    public void onFailure(int requestType, int errorCode, int result, String message) {
        // 关掉本地进度提示
        order.hideProgress();

        String message_tmp = context.getString(ResourceUtil.getStringId(context, "dk_payment_yeepay_timeout"));
        ToastUtil.showToast(context, message_tmp, 1000);
    }
}
