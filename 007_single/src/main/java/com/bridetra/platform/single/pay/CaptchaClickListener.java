/*
 * Handles the submit tap on the verification-code screen. It records a statistic, copies the
 * entered code into the shared SmsPayment state and checks that both the phone number and the code
 * are filled in. It then confirms the charge in a way chosen by the order's pay channel: it builds
 * a signed HTTP GET and hands it to one of three task classes together with this listener, sends
 * the code by SMS, or passes it to SmsPayment.confirmCaptcha. The submit methods read extraData
 * from SmsPayment rather than from the input field, so onClick must store it before they run.
 */
package com.bridetra.platform.single.pay;

import android.util.Log;
import android.view.View;

import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.HashEncoder;
import com.bridetra.platform.single.util.SdkConstants;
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

class CaptchaClickListener implements View.OnClickListener {

    /**
     * Shared payment state; the input fields, order data, URLs and secrets for every channel are
     * all read from here.
     */
    final SmsPayment smsPayment;

    CaptchaClickListener(SmsPayment smsPayment) {
        this.smsPayment = smsPayment;
    }

    @Override
    public void onClick(View view) {
        Log.e("GSDK", "验证码界面提交按钮点击统计");
        SdkFacade.getInstance().sendRecommendStatistics(
                SdkConstants.BTN_AUTH_CODE_COMMIT, "", "", 2);
        // Stored before validation so the submit methods see the current code; an empty code is
        // still stored even when the check below rejects it.
        smsPayment.extraData = smsPayment.codeInput.getText().toString();
        String phone = smsPayment.phoneInput.getText().toString();
        if (!StringUtils.haveContent(phone)) {
            ToastUtil.showToast(smsPayment.context, "请输入手机号");
            return;
        }
        if (!StringUtils.haveContent(smsPayment.extraData)) {
            ToastUtil.showToast(smsPayment.context, "请输入验证码");
            return;
        }

        // Each test calls endsWith on the literal, so it matches when payChannel equals the
        // literal or is a suffix of it; branches are tried top to bottom, and a channel that
        // matches none of them sends nothing.
        if ("rdo_online".endsWith(smsPayment.order.payChannel)) {
            submitCaptchaRdo();
        } else if ("cm_tcrdo2".endsWith(smsPayment.order.payChannel)) { // 星易input窗口确认验证码
            submitXingyiCaptcha();
        } else if ("cm_tcrdo1".endsWith(smsPayment.order.payChannel)) {
            // The code goes out as an SMS body prefixed with "Y" (code 1234 becomes "Y1234") to
            // the product's destination number.
            String content ="Y"+ smsPayment.extraData;
            smsPayment.sendWithSuffix(smsPayment.product.getDestNumber(), content,
                    smsPayment.order);

        } else if ("cm_xfrdo".endsWith(smsPayment.order.payChannel)) {
            smsPayment.confirmCaptcha(smsPayment.extraData);
        } else if ("cu_ybk".endsWith(smsPayment.order.payChannel)) {
            submitYbkCaptcha();
        }
    }

    /**
     * 验证码界面提交新RDO确认计费数据
     */
    private void submitCaptchaRdo() {
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        map.put("orderNo", smsPayment.orderNo);
        map.put("captcha", smsPayment.extraData);
        map.put("orderSecret", smsPayment.orderSecret);
        // HashMap iteration order is unspecified, so the parameter order in the query string is
        // unspecified too; values are appended without URL encoding.
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append("&").append(entry.getKey()).append("=")
                    .append(entry.getValue());
        }
        // substring(1) drops the leading "&" of the first pair; the map always holds three
        // entries, so the builder is never empty here.
        String request = smsPayment.apiUrl + "?" + sb.toString().substring(1);
        // 请求参数中含orderSecret，日志中只记录地址
        smsPayment.log.debug("新RDO-确认计费request-" + smsPayment.apiUrl);
        new ConfirmPaymentTask(CaptchaClickListener.this, request)
                .execute();
    }

    /**
     * 银贝壳验证码确认计费
     */
    private void submitYbkCaptcha() {
        // The sign input is a fixed concatenation order with no separators and includes cpSecret,
        // which is not itself sent; the "1" here must match typeid below.
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(smsPayment.cpToken);
        signBuilder.append(smsPayment.cpId);
        signBuilder.append(smsPayment.timestamp);
        signBuilder.append(smsPayment.extraData);
        signBuilder.append(smsPayment.transactionId);
        signBuilder.append(smsPayment.userDefined);
        signBuilder.append("1");
        signBuilder.append(smsPayment.cpSecret);
        String sign = HashEncoder.hash(signBuilder.toString()
                .getBytes(), false);
        JSONObject data = new JSONObject();
        try {
            data.put("cptoken", smsPayment.cpToken);
            data.put("cpid", smsPayment.cpId);
            data.put("timestamp", smsPayment.timestamp);
            data.put("verifycode", smsPayment.extraData);
            data.put("transactionid", smsPayment.transactionId);
            data.put("userdefined", smsPayment.userDefined);
            data.put("typeid", "1");
            data.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON object travels as a single data parameter; single-argument
        // URLEncoder.encode uses the platform default charset.
        String request = smsPayment.payUrl + "?data="
                + URLEncoder.encode(data.toString());
        smsPayment.log.debug("银贝壳-确认计费request-"
                + request);
        new ConfirmPaymentReceiverTask(CaptchaClickListener.this, request)
                .execute();
    }

    /**
     * 星易RDO验证码确认计费
     */
    private void submitXingyiCaptcha() {

        String pattern = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Fourteen digits of local time down to the second; the same string feeds both the sign
        // input and the time parameter, so it is computed once.
        String time = sdf.format(new Date());
        String raw = smsPayment.orderNo + smsPayment.extraData + time + "";
        final String sign = HashEncoder.hash(raw.getBytes(),
                true);
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        map.put("orderId", smsPayment.orderNo);
        map.put("vcode", smsPayment.extraData);
        map.put("time", time);
        map.put("sign", sign);
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        StringBuilder sb = new StringBuilder();

        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append("&").append(entry.getKey()).append("=")
                    .append(entry.getValue());
        }
        String request = smsPayment.baseUrl + "?" + sb.toString().substring(1);
        smsPayment.log.debug("星易RDO-确认计费request-" + request);
        new RetCodePaymentTask(CaptchaClickListener.this, request).execute();
    }

}
