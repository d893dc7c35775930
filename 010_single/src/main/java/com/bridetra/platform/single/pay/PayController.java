/*
 * Routes payment UI events to the handler object for each pay channel, and turns the final
 * recharge result into either a callback to the game or a failure dialog. onCallback switches on
 * the event. Most cases create a channel handler on first use, keep it in a field and hand it the
 * event payload. The end-of-upload and end-of-pay events go back to the SDK controller's
 * dispatchEvent instead. onPlatformRechargeResult needs setCallback to have run first; with no
 * callback it returns without saving or reporting anything.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.widget.DialogBuilder;

/**
 * 充值视图控制器 控制底层page页面以及处理page页面回调的一系列事件。
 */
public class PayController implements PaymentCallback {

    /**
     * Channel handlers are created lazily in onCallback and then reused for every later event of
     * the same kind, so any state a handler keeps between calls carries over to the next event.
     */
    private PayChannelSelector cmmmPayView;
    private SendSmsView sendSmsView;
    private AlipayPayment alipayView;
    private WoReaderView woReaderView;
    private WoStorePayChannel woShopView;
    private YeeCardPayView yeeCardView;
    private WeixinPayHandler tencentPayViewType1;
    private TencentPayView2 tencentPayViewType2;
    private TencentPayView3 tencentPayViewType3;
    private WxH5PayWorker tencentPayViewType4;
    private WechatPayWorker tencentDefaultView;

    /**
     * Receives every result delivered by onPlatformRechargeResult, as the string built by
     * ConfigManager.makePayResult from the code and order data; null until setCallback runs.
     */
    private IDKSDKCallBack callback = null;

    public void setCallback(IDKSDKCallBack callback) {
        this.callback = callback;
    }

    private GameCardPayChannel gameCardView;
    private MmPayment cmmmView;
    private CmGbPayChannel cmGbView;
    /**
     * Failure dialog built in onPlatformRechargeResult; it is held in a field so the button
     * listener can dismiss it.
     */
    private Dialog dialog;

    public PayController() {
        // The SMS handler is created eagerly, but onCallback still re-creates it if the field is
        // null.
        sendSmsView = new SendSmsView();
    }

    @Override
    public void onCallback(ViewType type, EventType event, Object from, int locale) {
        // The type argument is forwarded only to the Yee card and game card handlers, which need
        // it for their later UI command; the other handlers get the payload, and some of them also
        // get locale.
        switch (event) {
            case ET_ConfirmSendSMS:
                if (sendSmsView == null)
                    sendSmsView = new SendSmsView();
                sendSmsView.execute(from, locale);
                break;

            case ET_GOAlipayView:
                if (alipayView == null)
                    alipayView = new AlipayPayment();
                alipayView.execute(from, locale);
                break;

            case ET_GOWoReaderView:
                if (woReaderView == null)
                    woReaderView = new WoReaderView();
                woReaderView.execute(from);
                break;

            case ET_GOCPWoShopView:
                if (woShopView == null)
                    woShopView = new WoStorePayChannel();
                woShopView.execute(from);
                break;

            // Both Yee card events, upload and start, share one YeeCardPayView instance and pass
            // it the full type, event, payload and locale.
            case ET_UploadYeeCardPay:
                if (yeeCardView == null) {
                    yeeCardView = new YeeCardPayView();
                }
                yeeCardView.execute(type, event, from, locale);
                break;

            // The end events of both card flows are not handled here; they go back to the SDK
            // controller unchanged, with the same payload and locale.
            case ET_UploadEndPay:
                SdkManager.getInstance().getController().dispatchEvent(event, from, locale);
                break;

            case ET_StartYeeCardPay:
                if (yeeCardView == null) {
                    yeeCardView = new YeeCardPayView();
                }
                yeeCardView.execute(type, event, from, locale);
                break;

            case ET_EndYeeCardPay:
                SdkManager.getInstance().getController().dispatchEvent(event, from, locale);
                break;

            // GameCardPayChannel reads the params as view type, event, request body and page id,
            // and posts to a different endpoint for upload and for start.
            case ET_UploadGameCardPay:
                if (gameCardView == null) {
                    gameCardView = new GameCardPayChannel();
                }
                gameCardView.execute(type, event, from, locale);
                break;

            case ET_UploadGameCardPayEnd:
                SdkManager.getInstance().getController().dispatchEvent(event, from, locale);
                break;

            case ET_StartGameCardPay:
                if (gameCardView == null) {
                    gameCardView = new GameCardPayChannel();
                }
                gameCardView.execute(type, event, from, locale);
                break;

            case ET_EndGameCardPay:
                SdkManager.getInstance().getController().dispatchEvent(event, from, locale);
                break;

            // MmPayment comes from its own getInstance and is cached in cmmmView after the first
            // call.
            case ET_GOCMMMView:
                if (cmmmView == null) {
                    cmmmView = MmPayment.getInstance();
                }
                cmmmView.execute(from);
                break;

            case ET_GOCMGBView:
            	// Fetched on every event, because getInstance also replaces the static activity
            	// that CmGbPayChannel uses with the controller's current one.
            	cmGbView = CmGbPayChannel.getInstance(SdkManager.getInstance().getController().getActivity());
            	cmGbView.doPay(from);
            	break;

            case ET_GOTencentMMView:
                // The handler is chosen by the stored tencentpay_type. Values 1 to 4 pick
                // WeixinPayHandler, TencentPayView2, TencentPayView3 and WxH5PayWorker; any other
                // value, including the default 0 when the key is absent, picks WechatPayWorker.
                // For example, a stored 3 runs TencentPayView3 and a stored 7 runs
                // WechatPayWorker.
                int payLocale = PreferenceUtil.getInstance(
                        SdkManager.getInstance().getController().getActivity()
                ).getInt("tencentpay_type", 0);
                if (payLocale == 1) {
                    if (tencentPayViewType1 == null)
                        tencentPayViewType1 = new WeixinPayHandler();
                    tencentPayViewType1.execute(from);
                } else if (payLocale == 2) {
                    if (tencentPayViewType2 == null)
                        tencentPayViewType2 = new TencentPayView2();
                    tencentPayViewType2.execute(from);
                } else if (payLocale == 3) {
                    if (tencentPayViewType3 == null)
                        tencentPayViewType3 = new TencentPayView3();
                    tencentPayViewType3.execute(from);
                } else if (payLocale == 4) {
                    if (tencentPayViewType4 == null)
                        tencentPayViewType4 = new WxH5PayWorker();
                    tencentPayViewType4.execute(from);
                }else {
                    if(tencentDefaultView==null){
                    	tencentDefaultView = new WechatPayWorker();
                    }
                    tencentDefaultView.execute(from);
                }

                break;
            case ET_CM_YBK_VIEW:

                // Unlike the other channels, a new CmYbkView is created for every event and is not
                // kept.
                CmYbkView yinbUtil = new CmYbkView();
                yinbUtil.execute(from);

                break;

            default:
                break;
        }
    }

    /**
     * Results for the CMMM_CP, TENCENTMM and CM_GB channels, and any result with code 3010 or 3014
     * whatever the channel, are saved and passed straight to the callback. All other results show
     * a dialog and reach the callback only when its button is pressed.
     */
    public void onPlatformRechargeResult(final int code, DKOrderInfoData data) {
        if (callback == null)
            return;

        /*
         * 编辑String语句支付结果信息通知
		 */
        if ((data != null && data.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP) ||
                (data != null && data.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM) ||
                (data != null && data.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB) ||
                (code == 3010) ||
                (code == 3014)) {
            Logger.getLogger(PayController.class.getName()).info(
                    "onPlatformRechargeResult DKOrderInfoData:" + data
                            + " code:" + code
            );
            // Only code 3010 is reported as pay_success through MTAReportUtil; code 3014 takes
            // this branch without that report.
            if (code == 3010) {
                MTAReportUtil.getInstance(SdkManager.getInstance().getController().getActivity())
                        .reportKVEvent("pay_success");
            }
            if (data != null) {
            	boolean payResult;
                // A missing order status counts as a failed payment; only DK_ORDER_STATUS_SUCCESS
                // saves true.
                if (data.getDkOrderStatus() == null) {
                	payResult = false;
                } else {
                	payResult = data.getDkOrderStatus() == DKOrderStatus.DK_ORDER_STATUS_SUCCESS ? true : false;
                }
                
                PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity())
                				.saveOrderResult(data.getDkOrderId(),data.getPayChannelString(),payResult);
            } else {
                // With no order data, an empty order id and an empty channel are saved with a
                // false result.
                PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity()).saveOrderResult(
                        "",
                        "",
                        false);
            }
            String info = ConfigManager.getInstance().makePayResult(code, data);
            callback.onResponse(info);
        } else {
            // When there is no activity or it is finishing, no dialog is shown and the callback is
            // not called for this result.
            final Activity activity = SdkManager.getInstance().getController().getActivity();
            if (activity != null && !activity.isFinishing()) {
                SdkManager.getInstance().getController().getActivity().hideLoading();
                // Copied into a final local so the click listener can read it.
                final DKOrderInfoData orderInfoData = data;
                dialog = DialogBuilder
                        .getInstance(activity)
                        .setup("温馨提示", "\n购买未成功,请返回游戏重新购买\n", "返回游戏", new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // On the button press, the result is saved as failed, the dialog
                                // is dismissed and the activity is finished, and only then does
                                // the game callback receive the result string.
                                PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity()).saveOrderResult(
                                        orderInfoData != null ? orderInfoData.getDkOrderId() : "",
                                        orderInfoData != null ? orderInfoData.getPayChannelString() : "",
                                        false);
                                String info = ConfigManager.getInstance().makePayResult(code,
                                        orderInfoData);
                                dialog.dismiss();
                                activity.finish();
                                callback.onResponse(info);
                            }
                        }, false, "DKPayController.onPlatformRechargeResult")

                        .create();
                // Hides the dkMainHeadBack view inside the dialog and centres the
                // dk_dialog_tv_main message text.
                dialog.findViewById(
                        ResourceUtil.getId(activity, "dkMainHeadBack"))
                        .setVisibility(View.GONE);
                TextView msg = (TextView) dialog.findViewById(ResourceUtil.getId(activity,
                        "dk_dialog_tv_main"));
                msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            }
        }
    }

    public IDKSDKCallBack getCallback() {
        return callback;
    }

}
