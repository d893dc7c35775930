/*
 * Pay-center screen that puts two sub-layouts, a customer-service phone line and a footer into its
 * content, and shows the presenter's result text on the loading view with a retry or back button.
 * The layout resources come from setContentLayoutRes and setListLayoutRes, which must be called
 * before the page is built. The service phone is requested until one request succeeds, then kept
 * in a static field shared by all instances. Result events arrive either as dispatched codes or,
 * if they came before the view existed, through the presenter's pending flag in onPrepare.
 */
package com.baidu.bdgame.sdk.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.bridetra.platform.single.util.ResourceUtil;

public abstract class PayCenterServiceActivity extends PayCenterBaseView {
    private PayCenterPresenter presenter;

    private static String servicePhone;

    private int contentLayoutRes;
    private int listLayoutRes;

    public PayCenterServiceActivity(ControllerStack host, PayCenterPresenter presenter) {
        super(host, presenter);
        this.presenter = presenter;
        // setTitle runs while titleView is still null, so it only stores the text until bindViews
        // applies it.
        setTitle(ResourceUtil.getStringValue(activity, "bdp_paycenter_title"));
    }

    @Override
    protected void initViews(ViewGroup contentView) {
        addContentLayout((LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_layout_paycontent")), contentView);
        addListLayout((LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_layout_list")), contentView);
        initServicePhone(contentView);

        fillFooter(contentView);
    }

    /**
     * The view inflated from contentLayoutRes is passed to fillList before it is attached;
     * addListLayout pairs listLayoutRes with fillContent in the same way.
     */
    private void addContentLayout(LinearLayout contentLayout, ViewGroup contentView) {
        ViewGroup layoutContent = (ViewGroup) inflater.inflate(contentLayoutRes, null);
        if (layoutContent != null) {
            fillList(layoutContent);
            contentLayout.addView(layoutContent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void addListLayout(LinearLayout listLayout, ViewGroup contentView) {
        ViewGroup layoutList = (ViewGroup) inflater.inflate(listLayoutRes, null);
        if (layoutList != null) {
            fillContent(layoutList);
            listLayout.addView(layoutList, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void initServicePhone(ViewGroup contentView) {
        final TextView phoneView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity,
                "bdp_paycenter_layout_baidu_logo")).findViewById(
                ResourceUtil.getViewId(activity, "tv_customer_number"));
        // A cached number is bound immediately. Otherwise the line is hidden but keeps its space,
        // and the request result decides whether it appears.
        if (servicePhone != null) { // use cached data
            bindServicePhone(phoneView);
            return;
        }
        phoneView.setVisibility(View.INVISIBLE);
        SdkRequests.requestServicePhone(activity, new Callback2() {
            @Override
            public void onResult(int resultCode, String resultDesc, Object extraData) {
                onResult(resultCode, resultDesc, (String) extraData);
            }

            public void onResult(int resultCode, String resultDesc, String phoneNo) {
                Logger.debug(
                        getClass(), 
                        "getBaiduServicePhone resultCode:" 
                        + resultCode + ", phoneNo :" + phoneNo);
                // On any non-zero result the line stays invisible and nothing is cached, so the
                // next screen requests the number again.
                if (resultCode == 0) {
                    servicePhone = phoneNo;
                    bindServicePhone(phoneView);
                    phoneView.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private void bindServicePhone(final TextView phoneView) {
        String tip = ResourceUtil.getStringValue(activity, "bdp_paycenter_customer_service_title");
        // Only the number is highlighted: with a five-character tip and an eleven-digit number the
        // span runs from 5 to 16.
        PayTipUtil.highlight(phoneView, tip + servicePhone,
                ResourceUtil.getColorValue(activity, "bdp_color_custom_hotline"),
                tip.length(), tip.length() + servicePhone.length());
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If dial returns false, the invalid-call-app tip is shown instead.
                if (!PhoneDialer.dial(activity, servicePhone)) {
                    PayTipUtil.showTip(activity, "bdp_paycenter_tips_invalid_callapp");
                }
            }
        });
    }

    protected abstract void fillContent(ViewGroup layoutList);

    protected abstract void fillList(ViewGroup layoutList);

    protected abstract void fillFooter(ViewGroup contentView);

    public void setContentLayoutRes(int contentLayoutRes) {
        this.contentLayoutRes = contentLayoutRes;
    }

    public void setListLayoutRes(int listLayoutRes) {
        this.listLayoutRes = listLayoutRes;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Consuming the flag here shows a result that was requested before this view existed, and
        // clears it so the result is shown only once.
        if (presenter.consumeResultPending()) {
            showResultWithRetry();
        }
    }

    @Override
    protected void dispatchEventFlag(int event) {
        // Flag events are forwarded as codes so that both paths reach the result handling below.
        super.dispatchEventFlag(event);
        dispatchEventCode(event);
    }
    
    @Override
    protected void dispatchEventCode(int event) {
        super.dispatchEventCode(event);
        if (event == PayCenterPresenter.STATE_LOADING) {
            showResultWithRetry();
        } else if (event == PayCenterPresenter.STATE_BACK) {
            showResultWithBack();
        }
    }

    /**
     * The button text is left as the loading view already has it. Tapping calls the presenter's
     * onRetry, which does nothing unless a subclass overrides it.
     */
    private void showResultWithRetry() {
        loadingView.showResult(this.presenter.getResultText());
        loadingView.setOnButtonClickListener(new PayCenterLoadingView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                presenter.onRetry();
            }
        });        
    }

    /**
     * Relabels the button as back and makes it finish the activity through the presenter.
     */
    private void showResultWithBack() {
        loadingView.showResult(this.presenter.getResultText());
        loadingView.setButtonText(ResourceUtil.getStringValue(activity, "bdp_paycenter_tips_back"));
        loadingView.setOnButtonClickListener(new PayCenterLoadingView.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                presenter.finishActivity();
            }
        });
    }

}
