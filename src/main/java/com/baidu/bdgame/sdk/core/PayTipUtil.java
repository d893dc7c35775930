package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * The cashier's messages (tips by string name, errors) and its highlighted texts.
 */
public final class PayTipUtil {

    private PayTipUtil() {
    }

    /** Shows the text with the characters from start to end in the colour. */
    public static void highlight(TextView view, String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), Math.max(0, start), Math.min(end, text.length()),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /** Shows the string of the name. */
    public static void showTip(Context context, String name) {
        showError(context, context.getString(ResourceUtil.getStringId(context, name)));
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showAmountErrorTip(Context context) {
        showTip(context, "bdp_paycenter_tips_amount_error");
    }

    public static void showLoginRequired(Context context) {
        showTip(context, "bdp_paycenter_tips_passport_invalid_passport");
    }

    public static void showUnknownError(Context context) {
        showTip(context, "bdp_paycenter_tips_unknown_error");
    }

    public static void showPayError(Context context) {
        showTip(context, "bdp_passport_pay_fail");
    }

    public static void showRequestFailed(Context context) {
        showTip(context, "bdp_paycenter_tips_request_fail");
    }

    public static void logOrder(Object tag, OrderInfo2 order) {
        Logger.debug(tag, "order " + order.getSerial() + " amount " + order.getAmount()
                + " pay " + order.getPayAmount());
    }
}
