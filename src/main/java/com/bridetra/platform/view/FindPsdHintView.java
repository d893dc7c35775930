/*
 * Hint dialog shown after a password-recovery step, driven by a FindPsdInfo carrying a mode and a
 * phone number. setData reads both before inflating, initViews picks which section is visible, and
 * setListeners routes the three buttons to this class's onClick. The service button dials the
 * support line, and cancel and OK both dispatch the same ET_GoBaiDuLoginView event.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.model.FindPsdInfo;
import com.bridetra.platform.util.DkPreferences;
import com.bridetra.platform.util.DkResources;

public class FindPsdHintView extends CommonView {

    private LinearLayout serviceLayout;
    private LinearLayout msgLayout;
    private TextView headText;
    private TextView phoneText;
    private TextView footText;
    private Button serviceBtn;
    private Button cancelBtn;
    private Button okBtn;

    private int mode;
    private String phone;

    private FindPsdInfo findPsdInfo;

    public FindPsdHintView(Context context) {
        super(context);
    }

    @Override
    public void setData(Object data) {
        // Casts data to FindPsdInfo, so other types throw ClassCastException. mode and phone must
        // be set before initViews runs.
        findPsdInfo = (FindPsdInfo) data;
        mode = findPsdInfo.getMode();
        phone = findPsdInfo.getPhone();
        contentView = (ViewGroup) View.inflate(context, DkResources.getLayoutId(context, "dk_layout_dialog"), null);
        initViews();
        setListeners();
    }

    public void initViews() {
        serviceLayout = (LinearLayout) findChild(getResId("dk_find_psw_by_service"));
        msgLayout = (LinearLayout) findChild(getResId("dk_find_psw_by_msg"));
        headText = (TextView) findChild(getResId("dk_text_head"));
        phoneText = (TextView) findChild(getResId("dk_phone_number"));
        footText = (TextView) findChild(getResId("dk_text_foot"));

        serviceBtn = (Button) findChild(getResId("dk_find_btn_by_service"));
        cancelBtn = (Button) findChild(getResId("dk_cancel"));
        okBtn = (Button) findChild(getResId("dk_button_ok"));

        // Mode 1 shows the message section with header and footer strings, and mode 2 shows the
        // service section; both set phoneText. Any other mode leaves both sections as the layout
        // inflated them and leaves phoneText unset.
        if (mode == 1) {
            serviceLayout.setVisibility(View.GONE);
            msgLayout.setVisibility(View.VISIBLE);

            headText.setText(getLocalString("dk_message_header"));
            footText.setText(getLocalString("dk_message_footer"));
            phoneText.setText(phone);

        } else if (mode == 2) {
            serviceLayout.setVisibility(View.VISIBLE);
            msgLayout.setVisibility(View.GONE);
            phoneText.setText(phone);
        }
    }

    public void onEvent(EventType type, Object data) {

    }

    @Override
    protected void initViewType() {
        viewType = ViewType.VT_UserFindPsdHintView;
    }

    /**
     * Must run after initViews, since the buttons are null until then.
     */
    protected void setListeners() {
        this.serviceBtn.setOnClickListener(this);
        this.cancelBtn.setOnClickListener(this);
        this.okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids are compared with getResId results resolved on each click, and a click from any
        // other view does nothing.
        int resId = view.getId();
        if (resId == getResId("dk_find_btn_by_service")) { // 拨打服务电话
            String ServicePhoneNum = "";
            ServicePhoneNum = DkPreferences.getInstance(context).getString("servicephonenum");
            if ("".equals(ServicePhoneNum)) {
                // Unlike CommonView, the default number here comes from the
                // dk_customer_service_number string resource. It again applies only when the
                // preference is an empty string.
                ServicePhoneNum = context.getString(DkResources.getStringId(context, "dk_customer_service_number"));
            }
            Uri uri = Uri.parse("tel:" + ServicePhoneNum);
            Intent call = new Intent(Intent.ACTION_DIAL, uri);
            context.startActivity(call);
        } else if (resId == getResId("dk_cancel")) { // 返回百度登录界面
            // Carries "1" as data and this view's hash as sender; the OK branch below dispatches
            // exactly the same event.
            DkPlatformManager.getInstance().getFunctionHandler().getAccountHandler()
                    .dispatchEvent(getViewType(), EventType.ET_GoBaiDuLoginView, "1", getViewHash());
        } else if (resId == getResId("dk_button_ok")) {
            DkPlatformManager.getInstance().getFunctionHandler().getAccountHandler()
                    .dispatchEvent(getViewType(), EventType.ET_GoBaiDuLoginView, "1", getViewHash());
        }
    }
}
