/*
 * Sends a carrier SMS payment for one order and reports the send result back to that order.
 * execute unpacks its arguments, gives the order a random id, registers a receiver for the
 * sent-status broadcast, saves the order locally, sends the text and then posts a make-order
 * request over HTTP. The sent status arrives later in SmsResultReceiver, which unregisters itself
 * and marks the shared order as succeeded or failed. The fields context and order are set by
 * execute and read by the receiver, so execute must run before any broadcast arrives.
 */
package com.bridetra.platform.single.pay;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import com.bridetra.platform.single.db.OrderDataStore;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.order.PayParams;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.ChannelInfoUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.RandomHelper;

public class SmsPayment extends Task {
    Context context;
    PayParams order;
    String code;
    String dest;
    /**
     * Kept so the receiver can unregister itself once the first sent-status broadcast comes in.
     */
    SmsResultReceiver sentReceiver;

    Logger log = Logger.getLogger(SmsPayment.class.getName());

    @Override
    public void execute(Object... params) {
        // The params must be, in order, a Context, the SMS code, the destination number and the
        // PayParams; a wrong type throws ClassCastException and fewer than four throws
        // ArrayIndexOutOfBoundsException.
        context = (Context)params[0];
        code = (String)params[1];
        dest = (String)params[2];
        order = (PayParams)params[3];

        // Null and empty both count as missing; order is not checked, so a null order fails at
        // order.channel instead.
        if(code==null || code.equals("") || dest==null || dest.equals("")){
            throw new NullPointerException("Neither dest nor code can be null or empty.");
        }

        String orderId = "";

        // The mdo channel gets a 12-character id and every other channel gets 15; the id is stored
        // on the order before sendSms, which writes it into the message text.
        if ("mdo".equals(order.channel)) {
            orderId = RandomHelper.generate(12);
        }
        else {
            // 生成随机订单号
            orderId = RandomHelper.generate(15);
        }

        order.setOrderId(orderId);

        sentReceiver = new SmsResultReceiver();
        // On API 33 and later a receiver registered at runtime takes an explicit export flag; here
        // it is registered as not exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(sentReceiver, new IntentFilter("com.bridetra.sms.send"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(sentReceiver, new IntentFilter("com.bridetra.sms.send"));
        }

        // Registration happens before sendSms, because a receiver registered after the message
        // left could miss the sent broadcast.
        isOrderRecorded(order);

        sendSms(dest, code, order);

        sendMakeOrderRequest(orderId);
    }

    /**
     * The request goes out only after the SMS has been handed to SmsManager, using the id already
     * stored on the order.
     */
    private void sendMakeOrderRequest(String orderId) {
        String requestStr = RequestBuilder.getInstance().buildOrderRequest(order.channel, orderId,
                order.price, order.productId, "", order.description);
        String url = "https://api.example/standalone/makeOrder";
        HttpClient.getInstance().request(url, 3, requestStr, null);
    }

    /**
     * Returns false only when saveOrder reports -1; any other row value, including 0, counts as
     * recorded.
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

    private void sendSms(String dest, String smsCode, PayParams order) {
        // The delivery broadcast carries every order field it needs, so a receiver can handle it
        // without this object.
        Intent deliveryIntent = new Intent("com.bridetra.sms.delivery");
        deliveryIntent.putExtra("orderid", order.orderId);
        deliveryIntent.putExtra("channel", order.channel);
        deliveryIntent.putExtra("price", order.price);
        deliveryIntent.putExtra("item", order.productId);
        deliveryIntent.putExtra("desc", order.description);
        deliveryIntent.putExtra("status", order.status);


        // Both pending intents use request code 0 and intent matching ignores extras, so a later
        // payment reuses the same slot: FLAG_UPDATE_CURRENT overwrites the extras and
        // FLAG_CANCEL_CURRENT replaces the earlier sent intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent("com.bridetra.sms.send");
        intent.putExtra("orderid", order.orderId);
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        order.startTime = System.currentTimeMillis();
        PayParams tmpOrder = order;
        tmpOrder.pending = false;

        SmsManager sm = SmsManager.getDefault();

        // For example, ct_sfdx priced "10" gives ",", ct_sfdx priced "5" gives "#", and tcdc gives
        // "_"; a non-numeric ct_sfdx price makes Float.valueOf throw NumberFormatException.
        String separator = "";
        if ("ct_apex".equals(order.channel) || "game_base".equals(order.channel)
                || "mdo".equals(order.channel) || "ct_sfyz".equals(order.channel)) {
            separator = ",";
        }
        else {
            if ("ct_sfdx".equals(order.channel) && Float.valueOf(order.price) >= 10) {
                separator = ",";
            }
            else if ("tcdc".equals(order.channel)) {
                separator = "_";
            }
            else {
                separator = "#";
            }
        }

        // The code and order id are joined with no separator between them; with the default layout
        // and "#", the text reads code, orderId, #appId, #channel, #productId, #price, #1.3.2,
        // #channelId.
        StringBuffer messageTxt = new StringBuffer();
        if ("mdo".equals(order.channel)) {
            messageTxt.append(smsCode);
            messageTxt.append(order.orderId);
            messageTxt.append(separator);
            messageTxt.append(DKSingleSDKSettings.SDK_APPID);
        }
        else if ("ct_sfdx".equals(order.channel) && Float.valueOf(order.price) >= 10) {
            messageTxt.append(smsCode);
            messageTxt.append(order.orderId);
            messageTxt.append(separator);
            messageTxt.append(DKSingleSDKSettings.SDK_APPID);
        }
        else if ("ct_sfyz".equals(order.channel)) {
            messageTxt.append(smsCode);
            messageTxt.append(order.orderId);
            messageTxt.append(separator);
            messageTxt.append(DKSingleSDKSettings.SDK_APPID);
            messageTxt.append(separator);
            messageTxt.append("");
            messageTxt.append(separator);
            messageTxt.append(order.productId);
        }
        else if ("tcdc".equals(order.channel)) {
            messageTxt.append(smsCode);
            messageTxt.append(order.orderId);
            messageTxt.append(separator);
            messageTxt.append(DKSingleSDKSettings.SDK_APPID);
            messageTxt.append(separator);
            messageTxt.append("");
            messageTxt.append(separator);
            messageTxt.append(order.productId);
            messageTxt.append(separator);
            messageTxt.append(order.price);
            messageTxt.append(separator);
            messageTxt.append("1.3.2");
        }
        else {
            messageTxt.append(smsCode);
            messageTxt.append(order.orderId);
            messageTxt.append(separator);
            messageTxt.append(DKSingleSDKSettings.SDK_APPID);
            messageTxt.append(separator);
            messageTxt.append(order.channel);
            messageTxt.append(separator);
            messageTxt.append(order.productId);
            // The comparison is on strings, so only a game_base price of exactly "0.01" puts the
            // word test in place of the price.
            if ("0.01".equals(order.price) && "game_base".equals(order.channel)) {
                messageTxt.append(separator);
                messageTxt.append("test");
            }
            else {
                messageTxt.append(separator);
                messageTxt.append(order.price);
            }
            messageTxt.append(separator);
            messageTxt.append("1.3.2");
            messageTxt.append(separator);
            messageTxt.append(ChannelInfoUtil.getChannelId(context));
        }

        log.info(messageTxt.toString());

        // A null service centre uses the default one; sentPI wakes SmsResultReceiver, and pi fires
        // the delivery broadcast.
        sm.sendTextMessage(dest, null, messageTxt.toString(), sentPI, pi);

        new Thread(order).start();
    }

    class SmsResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // -1 is Activity.RESULT_OK, the code the sent intent carries on success; any other
            // code counts as failure.
            int resultCode = getResultCode();

            if (sentReceiver != null) {
                // Unregistering a receiver that is no longer registered throws
                // IllegalArgumentException, so it is caught here and the result is still reported.
                try {
                    SmsPayment.this.context.unregisterReceiver(sentReceiver);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // 成功
            if (resultCode == -1) {
                SmsPayment.this.order.succeeded = true;
                SmsPayment.this.order.notifySuccess();
            }
            // 失败
            else {
                // On failure, a set listener is also told the order is complete.
                SmsPayment.this.order.failed = true;
                SmsPayment.this.order.notifyFailure();
                if (SmsPayment.this.order.listener != null) {
                    SmsPayment.this.order.listener.onComplete();
                }
            }

        }
    }

}
