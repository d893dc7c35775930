/*
 * Shows the order list inside a controller stack. createContentView inflates the page, finds the
 * title frame, list and empty text, and builds the title bar. onContentViewCreated then attaches
 * an OrderDetailAdapter and starts its first load. The adapter's loading flag decides whether the
 * empty text or the list is visible. Each orientation change rebuilds the title bar, so its back
 * and close buttons, which both finish the activity, remain wired to this page.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.widget.AmazingListView;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 订单账单列表页面
 *
 * @see BaseController
 */
public class OrderDetailPage extends BaseController implements View.OnClickListener {

    /**
     * Built from the application context in createContentView, before setupTitleBar first needs
     * it.
     */
    protected LayoutInflater inflater;

    private FrameLayout titleFrame;
    private TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;
    private AmazingListView listView;
    private TextView emptyView;

    private OrderDetailAdapter adapter;

    public OrderDetailPage(ControllerStack stack) {
        super(stack);
    }

    @Override
    protected View createContentView(Activity context) {

        // Inflated with the activity, while resource ids are resolved through the application
        // context.
        View ret = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getAppContext(), "bdp_view_controller_pay_order_detail"), null);

        inflater = LayoutInflater.from(getAppContext());
        titleFrame = (FrameLayout) ret.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_title_frame"));
        listView = (AmazingListView) ret.findViewById(ResourceUtil.getViewId(getAppContext(), "alsv_order"));
        emptyView = (TextView) ret.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_empty"));

        // Runs only after titleFrame and inflater are set, since it uses both.
        setupTitleBar();

        return ret;
    }

    @Override
    protected void onContentViewCreated(Activity context, View contentView) {
        // The adapter is created after the list view is found, so it can be attached right away.
        adapter = new OrderDetailAdapter(getAppContext());
        listView.setAdapter(adapter);
        adapter.setListener(new ResultListener() {
            @Override
            public void onResult(boolean result) {
                // true means a load is running: the empty text shows and the list hides. false
                // restores the list.
                if (result) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts the first load through the adapter's base class before the base controller
        // completes its setup.
        adapter.refresh();
        super.onContentViewCreated(context, contentView);
    }

    @Override
    protected void onOrientationChanged() {
        // Swaps in the title layout for the new orientation before the base class reacts to the
        // change.
        setupTitleBar();
        super.onOrientationChanged();
    }

    private void setupTitleBar() {

        int res;

        // An orientation value of 1 picks the _land title layout; every other value picks the
        // default.
        if (DeviceInfo.getScreenOrientation(getAppContext()) == 1) {
            res = ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_title_land");
        } else {
            res = ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_title");
        }

        // Clearing first keeps a single title in the frame. The fields below are re-pointed
        // because the previous views are detached.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(res, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        titleView = (TextView) titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_tv_title"));
        backButton = (ImageView) titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_btn_back"));
        closeButton = (ImageView) titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_iv_close"));

        titleView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_paycenter_order_list_title_consume"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Back and close both end the hosting activity.
        if ((view == backButton) || (view == closeButton)) {
            finishActivity();
        }

    }

}
