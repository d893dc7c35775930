/*
 * Shared base for the account dialogs. A subclass inflates contentView in setData, then calls
 * initTitleBar and one of initCustomerService or initCustomerServiceAll to bind the common header
 * and service-phone footer, and finally wires its own clicks in setListeners. validateUsername and
 * validatePassword check form input, show a toast on the first failure and return false. The no-op
 * overrides let the class stand alone, and subclasses replace them.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.DkResources;
import com.bridetra.platform.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonView extends BaseView {

    /**
     * Wider touch area around closeIcon; subclasses forward its clicks to closeIcon.
     */
    protected View closeContainer;

    protected ImageView closeIcon;
    protected TextView titleText;
    protected LinearLayout bdTitle;
    protected LinearLayout commonTitle;
    protected FrameLayout titleBar;
    protected TextView bdAccountText;
    protected TextView otherAccountText;
    protected LinearLayout bdAccountLine;
    protected LinearLayout otherAccountLine;


    private LinearLayout bottomLayout;
    private LinearLayout otherBottomLayout;
    private LinearLayout bottom91Layout;
    private TextView serviceText;
    private TextView otherServiceText;
    private TextView service91Text;

    public CommonView(Context context) {
        super(context);
    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public void onEvent(EventType type, Object data) {

    }

    @Override
    protected void initViewType() {

    }

    protected void setListeners() {

    }

    /**
     * Binds the single footer. The phone number comes from the "servicephonenum" preference, and
     * only an empty string is replaced by the built-in default. Tapping the text opens the dialer
     * with a tel: URI via ACTION_DIAL, which fills in the number but does not place the call.
     */
    protected void initCustomerService() {

        bottomLayout = (LinearLayout) contentView.findViewById(DkResources.getViewId(context, "dk_custom_bottom"));
        serviceText = (TextView) findChild(DkResources.getViewId(context, "dk_customer_service"));
        String ServicePhoneNum = "";
        ServicePhoneNum = DkPreferences.getInstance(context).getString("servicephonenum");
        if ("".equals(ServicePhoneNum)) {
            ServicePhoneNum = "4000-000-000";
        }
        serviceText.setText(ServicePhoneNum);
        // Built once here and captured by the click listener, so a later change to the preference
        // is not seen until this method runs again.
        String telUrl = "tel:" + ServicePhoneNum;
        serviceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(telUrl);
                Intent call = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(call);
            }
        });
    }

    /**
     * Same as initCustomerService, but for three footers that each show the same number and open
     * the same dialer. The layout must contain all three footer layouts, or the lookups inside
     * them throw NullPointerException.
     */
    protected void initCustomerServiceAll () {

        bottomLayout = (LinearLayout) contentView.findViewById(DkResources.getViewId(context, "dk_custom_bottom"));
        serviceText = (TextView) findChild(DkResources.getViewId(context, "dk_customer_service"));
        otherBottomLayout = (LinearLayout) contentView.findViewById(DkResources.getViewId(context, "dk_custom_bottom_other"));
        // All three footers reuse the id dk_customer_service, so each is found inside its own
        // footer layout. The serviceText lookup above searches all of contentView and gets
        // whichever match the tree search meets first.
        otherServiceText = (TextView) otherBottomLayout.findViewById(DkResources.getViewId(context, "dk_customer_service"));
        bottom91Layout = (LinearLayout) contentView.findViewById(DkResources.getViewId(context, "dk_custom_bottom_91"));
        service91Text = (TextView) bottom91Layout.findViewById(DkResources.getViewId(context, "dk_customer_service"));
        String ServicePhoneNum = "";
        ServicePhoneNum = DkPreferences.getInstance(context).getString("servicephonenum");
        if ("".equals(ServicePhoneNum)) {
            ServicePhoneNum = "4000-000-000";
        }
        serviceText.setText(ServicePhoneNum);
        otherServiceText.setText(ServicePhoneNum);
        service91Text.setText(ServicePhoneNum);
        String telUrl = "tel:" + ServicePhoneNum;
        serviceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(telUrl);
                Intent call = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(call);
            }
        });
        otherServiceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(telUrl);
                Intent call = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(call);
            }
        });
        service91Text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(telUrl);
                Intent call = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(call);
            }
        });
    }

    /**
     * Requires the inflated layout to contain dk_close, dk_close_container and the dk_head frame,
     * and the header children are searched within titleBar only. closeIcon's background is
     * replaced with the close-button selector each time. Subclasses choose between bdTitle and
     * commonTitle by setting their visibility.
     */
    protected void initTitleBar() {
        closeIcon = (ImageView) findChild(DkResources.getViewId(context, "dk_close"));
        closeIcon.setBackgroundResource(DkResources.getDrawableId(context,
                "dk_payment_btn_close_selector_2"));
        closeContainer = findChild(DkResources.getViewId(context,"dk_close_container"));
        titleBar = (FrameLayout) findChild(DkResources.getViewId(context, "dk_head"));
        titleText = (TextView) titleBar.findViewById(DkResources.getViewId(context, "dk_titlebar_text"));
        bdTitle = (LinearLayout) titleBar.findViewById(getResId("dk_login_bd_title"));
        commonTitle = (LinearLayout) titleBar.findViewById(getResId("dk_login_common_title"));


        titleText = (TextView) titleBar.findViewById(getResId("dk_titlebar_text"));
        bdAccountText = (TextView) titleBar.findViewById(getResId("dk_baidu_account_text"));
        otherAccountText = (TextView) titleBar.findViewById(getResId("dk_other_account_text"));

        bdAccountLine = (LinearLayout) titleBar.findViewById(getResId("dk_baidu_account_line"));
        otherAccountLine = (LinearLayout) titleBar.findViewById(getResId("dk_other_account_line"));
    }

    /**
     * Only a verdict comes back: the trimmed, space-stripped form is not returned, so the caller
     * still holds its raw text.
     */
    protected boolean validateUsername(String username, String emptyMsg) {
        username = username.trim();
        if (username == null || "".equals(username)) {
            ToastUtil.show(context, emptyMsg);
            return false;
        }
        // Inner spaces are dropped before the length check. For example, " ab c1 " trims to "ab
        // c1", becomes "abc1" (4 characters) and passes, while "ab-cd" fails the
        // letters-and-digits pattern.
        username = username.replaceAll(" ", "");
        Pattern usernamePattern = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
        Matcher matcher = usernamePattern.matcher(username);
        // Length must be 4 to 20 after stripping; an empty or blank input was already reported
        // with emptyMsg.
        if (!matcher.matches() || username.length() < 4 || username.length() > 20) {
            ToastUtil.show(
                    context,
                    context.getResources().getString(
                            DkResources.getStringId(context, "dk_username_error")));
            return false;
        }
        return true;
    }

    protected boolean validatePassword(String password) {
        password = password.trim();
        if (password == null || "".equals(password)) {
            ToastUtil.show(
                    context,
                    context.getResources().getString(
                            DkResources.getStringId(context, "dk_password_null")));
            return false;
        } else {
            // Same stripping as for user names, but with 6 to 16 characters. "ab 12 34" becomes
            // "ab1234" and passes, while "abc12" fails and shows dk_pwd_error.
            password = password.replaceAll(" ", "");
            Pattern pattern = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
            Matcher matcher = pattern.matcher(password);
            if (!matcher.matches() || password.length() < 6 || password.length() > 16) {
                ToastUtil.show(
                        context,
                        context.getResources().getString(
                                DkResources.getStringId(context, "dk_pwd_error")));
                return false;
            }
        }
        return true;
    }

    protected void returnToLogin() {
        DkPlatformManager.getInstance().getFunctionHandler().getAccountHandler().backToLogin();
    }

    protected int getResId(String resName) {
        return DkResources.getViewId(context, resName);
    }
}
