/*
 * Base class for the payment pages that wires the shared header and footer controls once a
 * subclass has inflated its layout, as GameCardPayView does by calling initHeadButtons and
 * initFootView. The header back button sends ET_BackToLastView to the container activity, and the
 * close button opens a PayDialog whose callback reports result 3014 and finishes the activity. The
 * footer's guardian link opens a URL read from preferences.
 */
package com.bridetra.platform.single.pay.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;

public abstract class PayBaseView extends BaseView {
    protected ImageView headBackButton;
    protected ImageView headCloseButton;
    protected TextView footTextView;
    protected TextView parentsGuardianLink;

    public PayBaseView(Context context) {
        super(context);
    }

    /**
     * Must run after mShowView is inflated, since both footer views are looked up by name and the
     * link is used at once.
     */
    protected void initFootView() {
        footTextView = (TextView) findViewById(getResId("dkMainFootView"));
        parentsGuardianLink = (TextView) findViewById(getResId("dk_tv_link_parents_guardianship"));
        // Darkens the link color while pressed and restores it on release; returning false leaves
        // the event unconsumed so the click listener still fires.
        parentsGuardianLink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        parentsGuardianLink.setTextColor(Color.parseColor("#007BF4"));
                        break;
                    case MotionEvent.ACTION_UP:
                        parentsGuardianLink.setTextColor(Color.parseColor("#1f8cf8"));
                        break;
                }
                return false;
            }
        });
        parentsGuardianLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty "parenturl" preference shows the network error toast instead
                // of opening anything.
                String url = PreferenceStore.getInstance(mContext).getString("parenturl");
                if (url != null && !url.equals("")) {
                    DateUtils.openUrl(url, mContext, "parents_guardianship");
                } else {
                    Toast.makeText(mContext, ResourceUtil.getStringId(mContext, "dk_payment_yeepay_net_error"), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    protected void initHeadButtons() {
        headBackButton = (ImageView) findViewById(getResId("dkMainHeadBack"));
        headCloseButton = (ImageView) findViewById(getResId("dkMainHeadClose"));
        headBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkInitManager.getInstance().getConnector().getContainerActivity().onUICommand(mViewType,
                        EventType.ET_BackToLastView, null, getViewId());
            }
        });
        headCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The supplied click listener reports result 3014 with no data and finishes the
                // container activity; the last flag is the inverse of isThirdPay().
                PayDialog.getInstance(mContext).showDialog(null,
                        mContext.getString(ResourceUtil.getStringId(mContext, "payment_not_finish_tip")),
                        "继续购买",
                        null,
                        "返回游戏",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SdkInitManager.getInstance().getConnector().getPayResultHandler().onPayResult(3014, null);
                                SdkInitManager.getInstance().getConnector()
                                        .getContainerActivity().finish();
                            }
                        }, false, "DKPayBaseView.initViewHeader", !isThirdPay())
                        .applyButtonStyle("{\"isButtonStyleFlip\":true}");
            }
        });
    }

    protected void reportPayExit() {
        SdkInitManager.getInstance().getConnector().getContainerActivity().exitAll();
    }

    /**
     * Resolves a view id from its resource name through ResourceUtil.
     */
    protected int getResId(String paramString) {
        return ResourceUtil.getViewId(mContext, paramString);
    }
}
