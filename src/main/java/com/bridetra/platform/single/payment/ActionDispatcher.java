package com.bridetra.platform.single.payment;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.launch2.SmsAmountsItem;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.pay.WoStorePayChannel;
import com.bridetra.platform.single.pay.wostore.ChannelPayTask;
import com.bridetra.platform.single.pay.wostore.YbkPay;
import com.bridetra.platform.single.pay.data.OrderData;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.view.model.ChannelViewData;

/**
 * Runs the pay commands of the cashier's events and hands their results to the game's callback.
 * A command's own result comes back here as an event and is shown on the view that asked.
 * The Wo store channel runs pay.WoStorePayChannel through the Unicom SDK, the
 * YBK channel YbkPay, the operator's SMS ChannelPayTask (with sms.OrderSmsSender), the MM channel
 * MmPayment, alipay AlipayView, the Wo reader UnicomWoreadSmsPayment.
 */
public class ActionDispatcher implements ActionHandler {
	private IDKSDKCallBack callback;
	private int functionCode;

	/** Keeps the game's callback of a call (its function code). */
	public void dispatch(int functionCode, IDKSDKCallBack callback) {
		this.functionCode = functionCode;
		this.callback = callback;
	}

	public IDKSDKCallBack getCallback() {
		return callback;
	}

	@Override
	public void onPayResult(int code, DKOrderInfoData orderInfo) {
		if (callback != null) {
			callback.onResponse(UserSession.getInstance().buildResult(code, orderInfo));
		}
	}

	public void dispatchViewEvent(ViewType viewType, EventType event, Object data, int viewId) {
		DKContainerActivity container = SdkInitManager.getInstance().getConnector().getContainerActivity();
		switch (event) {
		case ET_GOCMGBView:
			CmgbPayHandler.getInstance(container).payFromIntent(data);
			break;
		case ET_GOTencentMMView:
			new WeixinPayTask().start(data);
			break;
		case ET_UploadGameCardPay:
		case ET_StartGameCardPay:
			new CardPayHandler().start(viewType, event, data, viewId);
			break;
		case ET_UploadYeeCardPay:
		case ET_StartYeeCardPay:
			new YeeCardPayTask().start(viewType, event, data, viewId);
			break;
		case ET_GOCMMMView:
			new MmPayment().start(data);
			break;
		case ET_CM_YBK_VIEW:
			new YbkPay().execute(data);
			break;
		case ET_GOCPWoShopView:
			WoStorePayChannel.getInstance(container).execute(data);
			break;
		case ET_ConfirmSendSMS:
			// the SMS channel's code and port, or those of China Mobile's mdo data
			ChannelViewData sms = ((OrderData) data).getChannelView();
			SmsAmountsItem item = sms.getChannelData();
			new ChannelPayTask().execute(container, item != null ? item.getCode() : sms.getPrimaryInfo().getCode(),
					item != null ? item.getDest() : sms.getPrimaryInfo().getDest(), ((OrderData) data).getOrder());
			break;
		case ET_GOAlipayView:
			new AlipayView().start(data);
			break;
		case ET_GOWoReaderView:
			new UnicomWoreadSmsPayment().start(data);
			break;
		default:
			if (container != null) {
				container.updateView(event, data, viewId);
			}
			break;
		}
	}
}
