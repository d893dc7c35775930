/*
 * Represents one payment order: it holds the order's fields, stores itself as a row in the local
 * payment database, sends create-order and query requests, and turns query answers and payment
 * outcomes into a DKOrderInfoData passed to the SDK's order listener. register or registerPending
 * inserts the row and submit sends the create request. query sends a type-4 request with this
 * object as listener, so the answer comes back through onTaskResult. onPaymentSuccess,
 * onPaymentFailed, onFailed and onError each close the order. The status string is shared state:
 * "3" is set on success, "2" on failure paths, and "1" is written while a retryable query is still
 * pending. The succeeded and failed flags override the server's answer in onTaskResult and choose
 * the outcome in run.
 */
package com.bridetra.platform.single.order;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.bridetra.platform.single.callback.PayCallback2;
import com.bridetra.platform.single.channel.PaymentDatabase;
import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.service.SdkHolder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.SmsInfoResult;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.mo9pay.ButtonDialog;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.PayChannelMapper;
import com.bridetra.platform.single.util.SharedPrefs;
import com.bridetra.platform.single.util.ToastUtil;

import java.io.Serializable;

public class PayOrder implements DownloadListener, ResponseListener, OrderOperation, Serializable, Runnable {

    public String orderId;
    public String channel;
    public String price;
    public String itemId;
    public String itemName;
    public String status;
    public String desc;
    public String extra;
    public String remark;
    public long timestamp;
    /**
     * Starts empty rather than null because it is passed straight into both create-order request
     * builders.
     */
    public String extInfo = "";
    public long createTime;
    public long orderTime;

    public boolean pendingFlag = false;
    /**
     * Read only when a query returns error code 0 with a status other than "3" or "2". Only then
     * is the row set to "1" and a dealing result reported; otherwise that response reports
     * nothing.
     */
    public boolean retryable = false;
    public PayCallback2 callback = null;
    /**
     * These two flags are checked before the server's status in onTaskResult. failed is tested
     * first, so if both are true the order is reported as failed.
     */
    public boolean succeeded = false;
    public boolean failed = false;
    /**
     * Only the Context constructor sets this. Orders built from a Cursor or an id keep null here,
     * and every database, prefs, toast and dialog call receives this value.
     */
    private Context context = null;
    private int timeoutSeconds = 15;
    
    

    public PayOrder(String orderId) {

    }
    public PayOrder(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Reads columns by position, so the query behind the cursor must select, in this order:
	 * orderId, channel, price, itemId, itemName, status, desc, extra. Timestamps and extInfo are
	 * not read.
	 */
	public PayOrder(Cursor cursor){
        this.orderId = cursor.getString(0);
        this.channel = cursor.getString(1);
        this.price=  cursor.getString(2);
        this.itemId = cursor.getString(3);
        this.itemName = cursor.getString(4);
        this.status = cursor.getString(5);
        this.desc = cursor.getString(6);
        this.extra = cursor.getString(7); 
    }
    
    public Context getContext(){
    	return context;
    }
    
    /**
     * Keys are the payment table's column names. extra and extInfo are not written. Both time
     * columns are stamped with the current time at conversion; the createTime and orderTime fields
     * are not used.
     */
    public ContentValues toContentValues(){
    	ContentValues contentvalues = new ContentValues();
    	contentvalues.put("channel", channel);
    	contentvalues.put("orderid", orderId);
    	contentvalues.put("itemid", itemId);
    	contentvalues.put("itemname", itemName);
    	contentvalues.put("status", status);
    	contentvalues.put("desc", desc);
    	contentvalues.put("price", price);
    	contentvalues.put("order_time", ApkUtil.getCurrentTime());
    	contentvalues.put("create_time", ApkUtil.getCurrentTime());
    	return contentvalues;
    }
    
    public void setCallback(PayCallback2 payCallback2){
        callback = payCallback2;
    }
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    
    
	@Override
	public void onTaskResult(int type, BaseResult result, int flag) {
		if (type == 4) {
			SmsInfoResult queryResult = (SmsInfoResult) result;
			ToastUtil.showIfDebug(context, 
					"tag:" + queryResult.getTag() + "\n" + "errorcode:"
							+ queryResult.getErrorCode() + "\n"
							+ "errormessage:" + queryResult.getErrorString()
							+ "\n" + "orderstatus:"
							+ queryResult.getSmsCount(),
					Toast.LENGTH_LONG);
			// The server's count replaces the local status, for example 3 becomes "3". The
			// branches below compare this string.
			status = queryResult.getSmsCount() + "";
			DKOrderInfoData orderInfo = new DKOrderInfoData();
			orderInfo.setDkOrderPayChannel(PayChannelMapper
					.getPayChannel(channel));
			orderInfo.setDkOrderPrice(price);
			orderInfo.setDkOrderProductId(itemId);
			orderInfo.setDkOrderId(orderId);
			if (failed) {
				orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
				SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
				if (callback != null) {
					callback.onFinish();
				}
				// Set after the callback and before the row is deleted, so the in-memory order
				// ends up marked failed.
				status = "2";
				unregister();
				SdkHolder.getInstance().getManager().getOrderListener().onOrderResult(3011,
						orderInfo);
				return;
			}

			if (succeeded) {
				// The reported price is the server's value, not the local price field.
				orderInfo.setDkOrderPrice(String.valueOf(queryResult.getSmsPrice()));
				orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
				SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
				if (callback != null) {
					callback.onSuccess();
					callback.onFinish();	
				}
				SdkHolder.getInstance().getManager().getOrderListener().onOrderResult(3010,
						orderInfo);
				ToastUtil.showToast(context, "充值成功",Toast.LENGTH_LONG);
			} else if (queryResult.getErrorCode() == 0) {
				if (status.equals("3") || status.equals("2")) {
					// The server status is saved to the row before branching, so a failed order
					// keeps a "2" row instead of being deleted.
					PaymentDatabase.getInstance(context).updateStatus(orderId, status);
					SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
					orderInfo.setDkOrderPrice(String.valueOf(queryResult.getSmsPrice()));
					if (status.equals("3")) {
						saveLastThirdPaySuccess();// 已经付费成功了
						// For this one channel the row is also deleted and the dialog text
						// differs. Other channels keep their row with status "3".
						if ("yeepay".equals(channel)) {
							PaymentDatabase.getInstance(context).delete(this);
							orderInfo
									.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
							SdkHolder.getInstance()
									.getManager()
									.getOrderListener()
									.onOrderResult(3010, orderInfo);
							showDialog("充值卡支付成功,点击返回继续游戏!");
							ToastUtil.showToast(context, "充值成功",Toast.LENGTH_LONG);
						} else {
							orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
							SdkHolder.getInstance()
									.getManager()
									.getOrderListener()
									.onOrderResult(3010, orderInfo);
							showDialog("支付成功,点击返回继续游戏!");
							ToastUtil.showToast(context, "充值成功",Toast.LENGTH_LONG);
						}
					} else if (status.equals("2")) {
						orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
						SdkHolder
								.getInstance()
								.getManager()
								.getOrderListener()
								.onOrderResult(3011,
										orderInfo);
					}
					return;
				}

				// 查询结果没有成功，也没有错误
				if (retryable) {
					SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
					// "1" marks the row as still pending, so it stays in the database for a later
					// query.
					PaymentDatabase.getInstance(context).updateStatus(orderId, "1");
					// The DEALING status is set only when a config instance exists. Without one,
					// the result is reported with no status set.
					if (AppConfig.getInstance() != null) {
						orderInfo
								.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
					}
					// The pay activity is closed for every channel except this one, whose page
					// stays open.
					if (!channel.equals("yeepay")) {
						SdkHolder.getInstance().getManager().getPayActivity().finish();
					}
					SdkHolder.getInstance().getManager().getOrderListener()
							.onOrderResult(3011, orderInfo);
					return;
				}
			} else if (queryResult.getErrorCode() == 1001) {
				SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
				orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
				SdkHolder.getInstance().getManager().getOrderListener().onOrderResult(3011,
						orderInfo);
				return;
			} else if (queryResult.getErrorCode() == 3000) {
				SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
				orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
				SdkHolder.getInstance().getManager().getOrderListener().onOrderResult(3011,
						orderInfo);
				return;
			}
		}
		
	}

    @Override
    public void onStateChanged(DownloadState state, int index) {
        
    }

    @Override
    public void onProgressUpdate(long downloaded, long total,
            int downloadSpeed) {

        
    }

    @Override
    public void onError(int status, int tag, int index, String url) {
    	SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
    	this.status = "2"; 
    	PaymentDatabase.getInstance(context).delete(this);
    	DKOrderInfoData orderInfo = new DKOrderInfoData();
		orderInfo.setDkOrderPayChannel(PayChannelMapper.getPayChannel(channel));
		orderInfo.setDkOrderPrice(price);
		orderInfo.setDkOrderProductId(itemId);
		orderInfo.setDkOrderId(orderId);
		orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
		if (AppConfig.getInstance() != null) {
			SdkHolder.getInstance().getManager().getOrderListener().onOrderResult(3011,orderInfo);
		}
    }
    
    /**
     * An insert result of -1 means the row was not stored, and the method returns false.
     * registerPending does exactly the same thing.
     */
    public boolean register() {
        if (PaymentDatabase.getInstance(context).insert(this) == -1) {
            return false;
        } else
            return true;
    }
    
    @Override
    public void submit(DownloadListener listener) {
    	String param = RequestBuilder.getInstance().buildOrderParams(channel, orderId,price, itemId, "", desc, extInfo);
		NetworkServiceHolder.getNetworkClient().sendRequest(
				"https://gamesdk.example/standalone/makeOrder",
				3, param, listener);  
    }
    
    @Override
    public void query() {
    	// The query's second parameter is the channel name for one channel and empty for all
    	// others.
    	String smsNumber = "";
		if("yeepay".equals(channel)){
			smsNumber = "yeepay";
		}
		String param2 = RequestBuilder.getInstance().buildQueryParams(orderId,smsNumber);
		NetworkServiceHolder.getNetworkClient().sendRequest(
				"https://gamesdk.example/standalone/queryOrderById",
				4, param2, this);
    }
    
    @Override
    public boolean registerPending() {
        if (PaymentDatabase.getInstance(context).insert(this) == -1) {
            return false;
        } else
            return true;
    }

    @Override
    public synchronized boolean unregister() {
        PaymentDatabase.getInstance(context).delete(this);
        return false;

    }
    
    
    /**
     * The block guarded by status "3" runs once per order. A repeat call does not save the
     * operator, MNC and generic records again or resend the paid-order request, but the steps
     * after the block run every time.
     */
    public void onPaymentSuccess(boolean showdialog) {
        if (!"3".equals(status)) {
            status="3";
            
            // One new id ties together the records saved below. It is separate from orderId.
            String tapingyyborderid = ApkUtil.generateId();
            if ((DKSingleSDKSettings.PHONE_MNC == "cu" || DKSingleSDKSettings.PHONE_MNC == "ct") && AppConfig.getInstance().isReportEnabled()) {
            	PaymentDatabase.getInstance(context).saveOperatorRecord(tapingyyborderid, channel, price, false);
            }
            PaymentDatabase.getInstance(context).saveMncRecord(tapingyyborderid,
                    DKSingleSDKSettings.PHONE_MNC, channel, price);
            PaymentDatabase.getInstance(context).saveRecord(tapingyyborderid, DKSingleSDKSettings.PHONE_MNC, channel, price, false);
            
            // With no network the paid-order request is skipped, and nothing here queues it for
            // later. A null listener means its response is not handled.
            if (NetworkUtil.isNetworkAvailable()) {
				String serviceid = "";
                // Only this channel sends a service id; every other channel sends an empty one.
                if("hfb".equals(channel)){
                    serviceid = "5328";
                }
                String param1 = RequestBuilder.getInstance().buildPaidOrderParams(channel,orderId,price, itemId, serviceid, desc, extInfo);
    			NetworkServiceHolder.getNetworkClient().sendRequest(
    					"https://gamesdk.example/standalone/makeOrder",
    					3, param1, null); 
            }
        }
        saveLastThirdPaySuccess();
        // Both conditions must hold: price "10" and that channel. The current time is then stored
        // under this key.
        if ("10".equals(price)) {
            if ("cu_sfdx".equals(channel)) {
                SharedPrefs.getInstance(this.context).putLong(
                        "dk_cu_sf_ten", System.currentTimeMillis());
            }
        }
        // Writes "3" to the row, including on repeat calls where the guarded block was skipped.
        PaymentDatabase.getInstance(context).updateStatus(orderId,
                status);
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(PayChannelMapper.getPayChannel(channel));
        orderInfo.setDkOrderPrice(price);
        orderInfo.setDkOrderProductId(itemId);
        orderInfo.setDkOrderId(orderId);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        SdkHolder
                .getInstance()
                .getManager()
                .getOrderListener()
                .onOrderResult(3010,
                        orderInfo);
        SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
        // Passing null makes showDialog use its default message.
        if (showdialog)
            showDialog(null);
    }

    
    /**
     * Uses the same steps as onFailed. The row is deleted after status is set to "2", and the
     * failure is reported with code 3011.
     */
    public void onPaymentFailed() {
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(PayChannelMapper.getPayChannel(channel));
        orderInfo.setDkOrderPrice(price);
        orderInfo.setDkOrderProductId(itemId);
        orderInfo.setDkOrderId(orderId);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
        status = "2";
        unregister();
        SdkHolder
                .getInstance()
                .getManager()
                .getOrderListener()
                .onOrderResult(3011,
                        orderInfo);
    }
    
    public void onFailed(int failedCode) {
        DKOrderInfoData orderInfo = new DKOrderInfoData();
        orderInfo.setDkOrderPayChannel(PayChannelMapper.getPayChannel(channel));
        orderInfo.setDkOrderPrice(price);
        orderInfo.setDkOrderProductId(itemId);
        orderInfo.setDkOrderId(orderId);
        orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        SdkHolder.getInstance().getManager().getPayActivity().dismissLoading();
        status = "2";
        unregister();
        SdkHolder.getInstance().getManager().getOrderListener().onOrderResult(3011, orderInfo);
    }
    
    @Override
    public void run() {
        try {
            Thread.sleep(45000L);
            if (!succeeded && !failed) {
                onPaymentSuccess(true);
            } else {
                onPaymentFailed();
            }
            return;
        } catch (Exception exception1) { 
            exception1.printStackTrace();
        }
    }
    
    /**
     * The dialog has one button, which dismisses it. Any dismissal, by the button or otherwise,
     * runs the dismiss listener that returns to the game.
     */
    public void showDialog(String msg) {
        String showMessage = "提交成功,稍后将收到运营商下发的短信提示,此短信可能会有一定时间延迟,请您知晓。";
    	if(msg!=null) {
    		showMessage = msg;
    	}
		final ButtonDialog dialog = ButtonDialog.getInstance(context);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.getDialog().dismiss();
			}
			
		};
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				SdkHolder.getInstance().getManager().getPayActivity().returnToGame();
			}
		}).setClickListener(back).showOneButton("温馨提示", showMessage, "返回游戏", back, false);
    }

   
    
    /**
     * Only these four channels are recorded under this key. Any other channel leaves the
     * previously stored value in place.
     */
    public void saveLastThirdPaySuccess() {
        if ("alipay".equals(channel)
    			|| "quickpay".equals(channel)
    			|| "mo9".equals(channel)
    			|| "yeepay".equals(channel)) {
            SharedPrefs.getInstance(context).putString(
                    "share_last_thirdpay_success", channel);
        }
    }
	
}
