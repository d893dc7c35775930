/*
 * Shows a long, top-centered custom toast that greets a signed-in non-guest user. The logo is
 * chosen by user type, and the display name is colored inside the welcome text. Null users and
 * guests get nothing.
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

import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.single.util.ResourceUtil;

public class WelcomeToast {

    public static void showWelcome(Context context, BDPlatformUser user) {
        if (user == null || user.isGuest()) {
            return;
        }

        // Types other than Bridetra and _91 get the default logo; placing the default label first
        // does not change which case matches.
        int icon = -1;
        switch (user.getUserType()) {
        default:
            icon = ResourceUtil.getDrawableId(context,
                    "bdp_account_logo_baidu_selector");
            break;
        case Bridetra:
            icon = ResourceUtil.getDrawableId(context,
                    "bdp_account_logo_dk_selector");
            break;
        case _91:
            icon = ResourceUtil.getDrawableId(context,
                    "bdp_account_logo_by_selector");
            break;
        }

        String displayName = user.getDisplayName();
        String text = context.getString(
                ResourceUtil.getStringId(context,
                        "bdp_account_login_welcome"),
                new Object[] { displayName });
        // Finds where the name landed in the formatted text so that only that range is colored; a
        // two-letter name at index 8 colors characters 8 to 10.
        int nameIndex = text.indexOf(displayName);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(
                        ResourceUtil.getColorId(context, "bdp_orange"))),
                nameIndex, nameIndex + displayName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The inflated layout becomes the whole toast view, so img_logo and txt_tip must exist in
        // that layout.
        Toast toast = new Toast(context);
        View contentView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "bdp_toast_account_welcome"),
                null);
        ImageView logoView = (ImageView) contentView
                .findViewById(ResourceUtil.getViewId(context, "img_logo"));
        logoView.setImageResource(icon);
        TextView tipView = (TextView) contentView
                .findViewById(ResourceUtil.getViewId(context, "txt_tip"));
        tipView.setText(spannable);
        toast.setView(contentView);
        toast.setDuration(Toast.LENGTH_LONG);
        // The vertical offset comes from a dimension resource and is truncated from float to int.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                (int) context.getResources().getDimension(
                        ResourceUtil.getDimenId(context,
                                "bdp_account_welcome_top")));
        toast.show();
    }
}
