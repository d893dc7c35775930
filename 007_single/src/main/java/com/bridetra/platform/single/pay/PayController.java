/*
 * Routes pay events to per-channel handlers and turns a finished recharge into the result string
 * given to the registered callback. onPayEvent creates most handlers on first use and keeps them
 * in fields, so later events of the same kind reuse one instance, while completion events are
 * forwarded to the startup statistics object. onPlatformRechargeResult either reports the result
 * at once or, for other channels and result codes, shows a one-button failure dialog and reports
 * only after the user taps it. Each path that reaches the callback first records the last order's
 * id, channel and success flag in PreferenceStore.
 */
package com.bridetra.platform.single.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.pay.dialog.PayDialog;

public class PayController implements PayEventListener {
    /**
     * Receives the encoded pay result; while it is null, onPlatformRechargeResult does nothing at
     * all.
     */
    private IDKSDKCallBack callback = null;
    private AlipayView alipayHandler;
    private PayChannelResolver cashierPresenter;
    private SmsPayment smsConfirmHandler;
    private WeChatH5Payment tencentMmHandler;
    private UnicomWoreadSmsPayment woReaderHandler;
    private YeeCardPayTask yeeCardHandler;
    private GameCardPayHandler gameCardHandler;
    private Dialog rechargeDialog;

    @Override
    public void onPayEvent(ViewType currentView, EventType eventType, Object message,
            int requestId) {

        // Event types with no case here are ignored. Upload and start events for the same card
        // type share one handler instance, so its stored view, event and request id are
        // overwritten by each new start.
        switch (eventType) {
        case ET_UploadYeeCardPay:
            if (yeeCardHandler == null)
                yeeCardHandler = new YeeCardPayTask();

            yeeCardHandler.start(currentView, eventType, message, requestId);
            break;
        case ET_StartYeeCardPay:
            if (yeeCardHandler == null)
                yeeCardHandler = new YeeCardPayTask();

            yeeCardHandler.start(currentView, eventType, message, requestId);
            break;
        // End events are not handled locally; they are passed with their message and request id to
        // the startup statistics object.
        case ET_EndYeeCardPay:
            SdkInitManager.getInstance().getStartupStatistics().postEventResult(eventType, message, requestId);
            break;
        case ET_UploadGameCardPay:
            if (gameCardHandler == null)
                gameCardHandler = new GameCardPayHandler();

            gameCardHandler.start(currentView, eventType, message, requestId);
            break;
        case ET_StartGameCardPay:
            if (gameCardHandler == null)
                gameCardHandler = new GameCardPayHandler();

            gameCardHandler.start(currentView, eventType, message, requestId);
            break;
        case ET_EndGameCardPay:
            SdkInitManager.getInstance().getStartupStatistics().postEventResult(eventType, message, requestId);
            break;
        case ET_UploadGameCardPayEnd:
            SdkInitManager.getInstance().getStartupStatistics().postEventResult(eventType, message, requestId);
            break;
        case ET_UploadEndPay:
            SdkInitManager.getInstance().getStartupStatistics().postEventResult(eventType, message, requestId);
            break;
        case ET_GOWoReaderView:
            if (woReaderHandler == null)
                woReaderHandler = new UnicomWoreadSmsPayment();

            woReaderHandler.start(message);
            break;
        case ET_GOTencentMMView:
            // Tencent MM payment starts only when the stored tencentpay_type is 4; a missing key
            // reads as 0, so the event is then dropped.
            if (PreferenceStore.getInstance(SdkInitManager.getInstance().getStartupStatistics().getActivity()).getInt(
                    "tencentpay_type", 0) == 4) {
                if (tencentMmHandler == null)
                    tencentMmHandler = new WeChatH5Payment();

                tencentMmHandler.start(message);
            }
            break;
        case ET_GOAlipayView:
            if (alipayHandler == null)
                alipayHandler = new AlipayView();

            alipayHandler.start(message, requestId);
            break;
        case ET_ConfirmSendSMS:
            if (smsConfirmHandler == null)
                smsConfirmHandler = new SmsPayment();

            smsConfirmHandler.start(message,requestId);
            break;
        // Unlike the other views, a new CmYbkView is created for every event and not kept.
        case ET_CM_YBK_VIEW:
            (new CmYbkView()).start(message);
            break;
        }
    }

    public void setCallback(IDKSDKCallBack callBack) {
        this.callback = callBack;
    }

    public IDKSDKCallBack getCallback() {
    	return this.callback;
    }
    /**
     * Creates the SMS handler eagerly, so the lazy check in ET_ConfirmSendSMS never fires for this
     * instance and one SmsPayment serves every confirm event.
     */
    public PayController() {
        smsConfirmHandler = new SmsPayment();
    }

    public void onPlatformRechargeResult(int resultCode, final DKOrderInfoData orderInfo) {
        if (callback == null) {
        } else {
            // Orders on the three listed channels, and result codes 3010 and 3014 on any channel,
            // are reported at once without a dialog; everything else takes the failure-dialog path
            // below. For example, a TENCENTMM order with code 3011 is reported directly, while an
            // order on another channel with code 3011 shows the dialog.
            if ((orderInfo != null && orderInfo.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_CMMM_CP)
                    || (orderInfo != null && orderInfo.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_TENCENTMM)
                    || (orderInfo != null && orderInfo.getDkOrderPayChannel() == DKOrderPayChannelData.DK_ORDER_CHANNEL_CM_GB)
                    || resultCode == 3010
                    || resultCode == 3014) {
                Logger.getLogger(PayController.class.getName()).log(
                        "onPlatformRechargeResult DKOrderInfoData:" + orderInfo
                                + " code:" + resultCode);

                // Code 3010 is treated as a paid order: it reports a pay_success event and, if the
                // logged-in platform user is a guest, asks BDPlatformSDK to turn that guest into a
                // full member, ignoring the callback's result.
                if (resultCode == 3010) {
                    MTAReportUtil.getInstance(SdkInitManager.getInstance().getStartupStatistics().getActivity()).reportKVEvent("pay_success");
                    final DKContainerActivity activity = SdkInitManager.getInstance().getStartupStatistics().getActivity();
                    if (BDPlatformSDK.getInstance()
                            .isLogined(activity)) {
                        BDPlatformUser loginUser = BDPlatformSDK.getInstance()
                                .getLoginUserInternal(activity);
                        if (loginUser != null && loginUser.isGuest()) {
                            BDPlatformSDK
                                    .getInstance()
                                    .guestToFullMember(
                                            activity,
                                            new ICallback<Void>() {

                                                @Override
                                                public void onCallback(
                                                        int code,
                                                        String message,
                                                        Void data) {
                                                }
                                            }, 1);

                        }
                    }

                }

                if (orderInfo != null) {
                    // Success means the order status is exactly DK_ORDER_STATUS_SUCCESS; a null or
                    // any other status is stored as false, whatever the result code.
                    boolean isSucess = true;
                    if (orderInfo.getDkOrderStatus() == null) {
                        isSucess = false;
                    } else if (orderInfo.getDkOrderStatus() == DKOrderStatus.DK_ORDER_STATUS_SUCCESS) {
                        isSucess = true;
                    } else {
                        isSucess = false;
                    }
                    // Recorded before the callback runs, so the stored status already matches when
                    // the game receives the result.
                    PreferenceStore.getInstance(SdkInitManager.getInstance().getStartupStatistics().getActivity()).putLastOrderStatus(
                            orderInfo.getDkOrderId(),
                            orderInfo.getPayChannelString(),
                            isSucess);
                } else {
                    // With no order info, an empty id and channel are stored with a false flag, so
                    // the previous last-order entry is still replaced.
                    PreferenceStore.getInstance(SdkInitManager.getInstance().getStartupStatistics().getActivity()).putLastOrderStatus("", "",
                            false);
                }
                String result = ParamEncoder.getInstance().buildPayResult(
                        resultCode,
                        orderInfo);
                callback.onResponse(result);
            } else {
                // Copied into a final local so the click listener below can use it.
                final int code = resultCode;
                final Activity activity = SdkInitManager.getInstance().getStartupStatistics().getActivity();
                // Without a live activity the dialog cannot be shown, so the method returns and
                // the callback is never called for this result.
                if (activity == null || activity.isFinishing())
                    return;
                SdkInitManager.getInstance().getStartupStatistics().getActivity().hideLoading();
                rechargeDialog = PayDialog
                        .create(activity)
                        .showSingleButtonDialog(
                                "温馨提示",
                                "\n购买未成功,请返回游戏重新购买\n",
                                "返回游戏",
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (orderInfo != null) {
                                            PreferenceStore.getInstance(
                                                    SdkInitManager.getInstance().getStartupStatistics().getActivity())
                                                    .putLastOrderStatus(
                                                            orderInfo.getDkOrderId(),
                                                            orderInfo.getPayChannelString(),
                                                            false);
                                        } else {
                                            PreferenceStore.getInstance(
                                                    SdkInitManager.getInstance().getStartupStatistics().getActivity())
                                                    .putLastOrderStatus("", "", false);
                                        }
                                        String result = ParamEncoder.getInstance().buildPayResult(code, orderInfo);
                                        // Dismisses the dialog and finishes the activity before
                                        // handing the result to the callback; rechargeDialog is
                                        // already assigned by the time a click can arrive.
                                        rechargeDialog.dismiss();
                                        activity.finish();
                                        callback.onResponse(result);
                                    }
                                }, false, "DKPayController.onPlatformRechargeResult")
                        .getDialog();
                // Hides the dialog's header back view and centers its main text, finding both
                // views by resource name through ResourceUtil.
                View imgView = rechargeDialog.findViewById(ResourceUtil.getViewId(activity,
                        "dkMainHeadBack"));
                imgView.setVisibility(View.GONE);
                TextView tv = (TextView) rechargeDialog.findViewById(
                        ResourceUtil.getViewId(activity,
                                "dk_dialog_tv_main"));
                tv.setGravity(Gravity.CENTER);
            }
        }

    }
}
