/*
 * Shows the registration agreement document in a landscape or portrait layout, with the title bar
 * and all three customer-service footers bound. Close and its surrounding container both dispatch
 * ET_BackToLastView, and the parent-notice link opens a fixed web page in whatever app handles a
 * VIEW intent. Events sent to this view are ignored.
 */
package com.bridetra.platform.view;

import com.bridetra.platform.util.ClickThrottle;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.DkPlatformManager;
import com.bridetra.platform.f.EventType;
import com.bridetra.platform.f.ViewType;
import com.bridetra.platform.util.DkResources;

public class RegisterAgreementView extends CommonView {

    private TextView parentLink;

    public RegisterAgreementView(Context context) {
        super(context);
    }

    public void setData(Object data) {
        if (DkPlatformManager.getInstance().isLandscape()) {
            contentView = (ViewGroup) View.inflate(context, DkResources.getLayoutId(context, "dk_register_agreement_document_landscape"),
                    null);
        } else {
            contentView = (ViewGroup) View
                    .inflate(context, DkResources.getLayoutId(context, "dk_register_agreement_document"),
                            null);
        }
        initViews();
        setListeners();
    }

    private void initViews() {
        // Both agreement layouts must contain all three footer layouts used by
        // initCustomerServiceAll.
        initCustomerServiceAll();
        initTitleBar();

        titleText.setText(getLocalString("dk_text_register_licence"));
        parentLink = (TextView) findChild(DkResources.getViewId(context, "dk_notify_parent"));
    }

    @Override
    public void onEvent(EventType type, Object data) {

    }

    @Override
    protected void initViewType() {
        viewType = ViewType.VT_RegLicence;
    }

    @Override
    protected void setListeners() {
        parentLink.setOnClickListener(this);

        closeIcon.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view id, resolved through getResId on every click.
        int resId = view.getId();
        if (resId == getResId("dk_close")) {
            DkPlatformManager.getInstance().getFunctionHandler().getAccountHandler().dispatchEvent(viewType, EventType.ET_BackToLastView, null, getViewHash());
        } else if (resId == getResId("dk_close_container")) {
            // Forwards to the dk_close branch, so both areas dispatch the same event.
            closeIcon.performClick();
        } else if (resId == getResId("dk_notify_parent")) {
            openGameLimitPage();
        }

    }

    private void openGameLimitPage() {
        Intent intent = new Intent();
        // The literal string equals Intent.ACTION_VIEW, and the URI is parsed here on each click.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://www.gameportal.example/home/gamelimit.html");
        intent.setData(content_url);
        context.startActivity(intent);
    }

}
