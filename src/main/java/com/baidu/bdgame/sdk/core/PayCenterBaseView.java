/*
 * Base screen for the pay center: it inflates a frame with a title bar, a loading view and a
 * content area, then fills the content once data arrives from the presenter. initPage runs
 * setupPage a single time, triggered when dispatchEvent forwards an event, and refresh clears the
 * flag so the page is rebuilt. If the presenter finished before the view was created or resumed,
 * the view asks it to deliver data again, so the page does not stay on the loading view.
 * Subclasses supply the layouts and the initData, initViews and initEvents steps.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.bridetra.platform.single.util.ResourceUtil;

public abstract class PayCenterBaseView extends ChildController {

    protected View rootView;

    private ScreenSizeObRelativeLayout mainFrame;

    protected ImageView backButton;
    protected ImageView closeButton;
    private TextView titleView;

    protected PayCenterLoadingView loadingView;

    protected Activity activity;
    private LinearLayout contentLayout;
    protected LayoutInflater inflater;
    protected Handler handler;
    private FrameLayout titleFrame;
    private PayCenterPresenter presenter;

    /**
     * Set only after setupPage has completed and the loading view is hidden; refresh resets it to
     * force a rebuild.
     */
    private boolean initialized = false;
    protected boolean isInitialized() {
        return initialized;
    }
    /**
     * 初始化页面（只执行一次）
     */
    protected synchronized void initPage() {
        // Synchronized so that two events arriving together cannot both pass this check and build
        // the page twice.
        if (!initialized) {
            setupPage();
            this.loadingView.hide();
            initialized = true;
        }
    }

    /**
     * Must be set through setLandscape before createContentView and before the first initPage,
     * because both the title layout and the content layout are chosen from it when they are
     * inflated.
     */
    private boolean landscape;
    private String title;

    public PayCenterBaseView(ControllerStack host, PayCenterPresenter presenter) {
        super(host, presenter);
        this.activity = host.getActivity();
        this.handler = new Handler(this.activity.getMainLooper());
        this.presenter = presenter;
    }

    @Override
    protected View createContentView(Activity activity) {
        inflater = LayoutInflater.from(this.activity);
        rootView = inflater.inflate(
                ResourceUtil.getLayoutId(activity, "bdp_paycenter_main_frame"), null);

        mainFrame = (ScreenSizeObRelativeLayout) rootView.findViewById(ResourceUtil.getViewId(
                this.activity, "bdp_paycenter_layout_main_frame"));
        titleFrame = (FrameLayout) rootView.findViewById(ResourceUtil.getViewId(
                this.activity, "bdp_paycenter_title_frame"));
        titleFrame.addView(
                inflater.inflate(landscape 
                        ? ResourceUtil.getLayoutId(this.activity, "bdp_paycenter_title_land") 
                        : ResourceUtil.getLayoutId(this.activity, "bdp_paycenter_title"), null),
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
        return rootView;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View contentView) {
        bindViews();
        // bindViews has just shown the loading view. If the presenter already completed,
        // deliverData is requested again rather than waiting for an event that has already passed;
        // otherwise the onPrepare hook runs.
        if (presenter.isDone()) {
            presenter.deliverData();
        } else {
            onPrepare();
        }
    }

    /**
     * 钩子函数
     */
    protected void onPrepare() {

    }

    /**
     * Order matters: old content is removed, initData runs before the layout is inflated, and
     * initViews receives the content container holding the new layout, not the inflated layout
     * itself, before initEvents wires the listeners.
     */
    private void setupPage() {
        clearContent();
        initData();
        addContent();
        initViews(contentLayout);
        initEvents();
    }

    private void bindViews() {
        loadingView = (PayCenterLoadingView) rootView.findViewById(ResourceUtil.getViewId(
                activity, "bdp_paycenter_loading_bar"));
        contentLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(
                activity, "bdp_paycenter_layout_content"));

        titleView = (TextView) rootView.findViewById(ResourceUtil.getViewId(
                activity, "bdp_paycenter_tv_title"));
        updateTitle();

        backButton = (ImageView) rootView
                .findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_back"));
        closeButton = (ImageView) rootView
                .findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_iv_close"));

        ButtonClickListener btnListener = new ButtonClickListener();
        backButton.setOnClickListener(btnListener);
        closeButton.setOnClickListener(btnListener);

        loadingView.showLoading();
    }

    private void updateTitle() {
        // With an empty title in the debug domain the text is just (DEBUG). titleView may still be
        // null when setTitle runs from a constructor, so the stored title is applied once
        // bindViews calls this method.
        String text = "";
        if (!TextUtils.isEmpty(this.title)) {
            text = this.title;
        }
        if (SdkConstants.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
            text += "(DEBUG)";
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    private void addContent() {
        ViewGroup view = (ViewGroup) this.inflater.inflate(landscape 
                ? getLandLayoutRes() 
                : getLayoutRes(), null);
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void clearContent() {
        contentLayout.removeAllViews();
    }

    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View btn) {
            // The close button always asks for confirmation, while the back button goes through
            // onBack and may simply pop the screen.
            if (btn == closeButton) {
                presenter.showConfirmDialog();
            } else if (btn == backButton) {
                onBack();
            }
        }
    }

    public void onBack() {
        getHost().hideKeyboard();
        // Subclasses that return true from shouldGoHome make back show the same confirmation
        // prompt as the close button.
        if (shouldGoHome()) {
            presenter.showConfirmDialog();
        } else {
            getHost().handleBackPressed();
        }
    }

    protected boolean shouldGoHome() {
        return false;
    }

    protected abstract void initEvents();

    protected abstract void initData();

    protected abstract int getLandLayoutRes();
    
    protected abstract int getLayoutRes();

    protected abstract void initViews(ViewGroup contentView);

    /**
     * Makes the view unclickable and restores it 1000 ms later through the main-thread handler.
     */
    protected void disableClickBriefly(final View view) {
        view.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000L);
    }

    protected void setInputModeListener(final ScreenSizeObRelativeLayout.InputModeListener listener) {
        // A null listener installs nothing. Otherwise each change is logged and reposted to the
        // main thread before it reaches the listener. mainFrame exists only after
        // createContentView, so this must be called after that.
        if (listener != null) {
            mainFrame.setInputModeListener(new ScreenSizeObRelativeLayout.InputModeListener () {
                @Override
                public void onInputModeChanged(final boolean opened) {
                    Logger.debug(getClass().getSimpleName(), "onInputModeOpen " + opened);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onInputModeChanged(opened);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoadingIfNeeded();
    }

    protected void showLoadingIfNeeded() {
        // Covers a presenter that completed while the view was paused or not yet set up: data is
        // requested again only if the page was never built.
        if (this.presenter.isDone() && !initialized) {
            this.presenter.deliverData();
        }
    }

    public void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    protected boolean isLandscape() {
        return landscape;
    }

    protected void setTitle(String string) {
        this.title = string;
        updateTitle();
    }

    @Override
    protected <T> void dispatchEvent(T event) {
        // Every dispatched event ends by making sure the page is built, so the first event
        // delivered after completion triggers setupPage.
        super.dispatchEvent(event);
        initPage();
    }

    protected void refresh() {
        // Clearing the flag first lets initPage rerun setupPage, which discards the content and
        // rebuilds it.
        initialized = false;
        initPage();
    }

}
