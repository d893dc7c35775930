/*
 * Builds and shows a long custom toast that welcomes a logged-in user. The logo is picked from the
 * session type, and the user's display name is shown in orange inside the localized welcome
 * message. The bdp_toast_account_welcome layout supplies the logo image and the text view, which
 * are found by resource name.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.bridetra.platform.single.util.ResourceUtil;

public class WelcomeToastHelper {

    /**
     * 显示欢迎消息
     * @param context
     * @param account
     */
    public static void showWelcomeToast(Context context, UserAccount account) {
        // Type 1 and type 2 sessions get their own logos, and every other type gets the default
        // logo.
        if(null == account || null == account.getSession()) {
            // With no account or no session, no toast is shown at all.
            return;
        }

        //logo
        int logoResourceId;
        switch(account.getSession().getType()) {
            case 1:
                logoResourceId = ResourceUtil.getDrawableId(
                        context, "bdp_account_logo_dk_selector");
                break;
            case 2:
                logoResourceId = ResourceUtil.getDrawableId(
                        context, "bdp_account_logo_by_selector");
                break;
            default:
                logoResourceId = ResourceUtil.getDrawableId(
                        context, "bdp_account_logo_baidu_selector");
                break;
        }

        String displayName = account.getDisplayName();
        // The display name is the only format argument of the welcome string.
        String message = context.getString(ResourceUtil.getStringId(context, "bdp_account_login_welcome"),
                new Object[]{displayName});
        //高亮显示用户名
        int startIndex = message.indexOf(displayName);
        // Only the first place the name appears is coloured. For a message "Welcome, Tom" and the
        // name Tom, indexOf gives 9 and the span covers 9 to 12.
        Spannable span = new SpannableString(message);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                ResourceUtil.getColorId(context, "bdp_orange"))),
                startIndex, startIndex + displayName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The toast uses the inflated layout as its whole view instead of the default toast text.
        Toast toast = new Toast(context);
        View toastView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "bdp_toast_account_welcome"), null);

        ImageView logoImage = (ImageView)toastView.findViewById(
                ResourceUtil.getViewId(context, "img_logo"));
        logoImage.setImageResource(logoResourceId);
        TextView messageText = (TextView)toastView.findViewById(
                ResourceUtil.getViewId(context, "txt_tip"));
        messageText.setText(span);
        toast.setView(toastView);

        toast.setDuration(Toast.LENGTH_LONG);
        // The toast sits at the top centre, offset down by the configured dimension.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                (int) context.getResources().getDimension(
                        ResourceUtil.getDimenId(context, "bdp_account_welcome_top")));
        toast.show();
    }
}
