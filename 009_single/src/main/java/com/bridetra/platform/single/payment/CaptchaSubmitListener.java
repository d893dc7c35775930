/*
 * Handles the submit button on the SMS payment captcha screen. It records a statistics event,
 * copies the typed code into smsView.pendingCode, checks that phone and code are filled in, then
 * routes the code by the order's payChannelName. Three channels build an HTTP request from fields
 * held on SmsPaymentView and hand it to an async task, one sends an SMS, and one passes the code
 * to SmsPaymentView.confirmCaptcha. The request builders read pendingCode, so it must be set
 * before any branch runs.
 */
package com.bridetra.platform.single.payment;

import android.util.Log;
import android.view.View;

import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Md5Util;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CaptchaSubmitListener implements View.OnClickListener
{
	/**
	 * Source of every form field, order value and credential the submit paths read.
	 */
	final SmsPaymentView smsView;

	CaptchaSubmitListener(SmsPaymentView view)
	{
		smsView = view;
	}

	@Override
	public void onClick(View view)
	{
		Log.e("GSDK", "验证码界面提交按钮点击统计");
		StatisticsManager.getInstance().record(Constants
				.CAPTCHA_SUBMIT,
				"", "", 2);
		// Stored before validation so the checks and every request builder read the same value.
		smsView.pendingCode = smsView.codeInput.getText().toString();

		// An empty phone or code only shows a toast, and nothing is submitted.
		if(!StringUtils.haveContent(smsView.phoneInput.getText().toString()))
		{
			ToastUtil.showToast(smsView.context, "请输入手机号");
		}
		else if(!StringUtils.haveContent(smsView.pendingCode))
		{
			ToastUtil.showToast(smsView.context, "请输入验证码");
		}
		else if("rdo_online".endsWith(smsView.order.payChannelName))
		{
			submitRdoCaptcha();
		}
		else if("cm_tcrdo2".endsWith(smsView.order.payChannelName))
		{
			submitStarEasyCaptcha();
		}
		else if("cm_tcrdo1".endsWith(smsView.order.payChannelName))
		{
			// The SMS body is "Y" followed by the code, so code 1234 gives "Y1234", sent to the
			// goods' destination number.
			String content = "Y" + smsView.pendingCode;
			smsView.buildAndSendSms(smsView.goods.getDest(), content, smsView.order);
		}
		else if("cm_xfrdo".endsWith(smsView.order.payChannelName))
		{
			smsView.confirmCaptcha(smsView.pendingCode);
		}
		else if("cu_ybk".endsWith(smsView.order.payChannelName))
		{
			submitBankCaptcha();
		}
	}

	private void submitRdoCaptcha()
	{
		String url;
		Map<String, String> params = new HashMap<String, String>();
		params.clear();
		params.put("orderNo", smsView.orderNo);
		params.put("captcha", smsView.pendingCode);
		params.put("orderSecret", smsView.orderSecret);

		// HashMap has no fixed iteration order, so the parameters may appear in the query in any
		// order.
		Iterator it = params.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		Map.Entry<String, String> entry;

		while (it.hasNext())
		{
			entry = (Map.Entry) it.next();
			sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());

		}
		// substring(1) drops the leading "&": "&orderNo=A&captcha=9" becomes
		// "orderNo=A&captcha=9". The map always holds entries, so the string is never empty.
		url = smsView.goodsInfo + "?" + sb.toString().substring(1);
		// the query carries orderSecret, so only the base address is logged
		smsView.logger.log("新RDO-确认计费request-" + smsView.goodsInfo);
		new RdoOrderConfirmTask(this, url).execute();
	}

	private void submitBankCaptcha()
	{
		String localCode = smsView.pendingCode;
		// The MD5 input joins the fields in a fixed order with "1" (the same value as typeid)
		// before cpKey. cpKey goes into the sign only, not into the JSON.
		String sign = Md5Util.md5Hex((smsView.cpToken
				+ smsView.cpId
				+ smsView.timestamp
				+ localCode
				+ smsView.transactionId
				+ smsView.userDefined + "1"
				+ smsView.cpKey).getBytes(),
				false);

		JSONObject jb = new JSONObject();
		try
		{
			jb.put("cptoken", smsView.cpToken);
			jb.put("cpid", smsView.cpId);
			jb.put("timestamp", smsView.timestamp);
			jb.put("verifycode", localCode);
			jb.put("transactionid", smsView.transactionId);
			jb.put("userdefined", smsView.userDefined);
			jb.put("typeid", "1");
			jb.put("sign", sign);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The whole JSON object travels URL-encoded as the single data parameter.
		String url = smsView.gatewayUrl + "?data=" + URLEncoder.encode(jb.toString());
		smsView.logger.log("银贝壳-确认计费request-" + url);
		new OrderConfirmTask(this, url).execute();
	}

	private void submitStarEasyCaptcha()
	{
		// One 14-digit local-time string is used both inside the sign and as the time parameter,
		// so the two agree.
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String sign = Md5Util.md5Hex(
				(smsView.orderNo + smsView.pendingCode + timestamp + "").getBytes(),
				true
		);
		String url;
		Map<String, String> params = new HashMap<String, String>();
		params.clear();
		params.put("orderId", smsView.orderNo);
		params.put("vcode", smsView.pendingCode);
		params.put("time", timestamp);
		params.put("sign", sign);

		Iterator it = params.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		Map.Entry<String, String> entry;

		while (it.hasNext())
		{
			entry = (Map.Entry) it.next();
			sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());

		}
		url = smsView.orderUrl + "?" + sb.toString().substring(1);
		smsView.logger.log("星易RDO-确认计费request-" + url);
		new PaymentResultTask(this, url).execute();
	}
}
