/*
 * Shows the bean transaction list inside a controller stack. createContentView inflates the page,
 * finds the title frame, list and empty text, and builds the title bar. onContentViewCreated then
 * attaches a BeanDetailAdapter and starts its first load. The adapter's loading flag switches
 * between the empty text and the list. The title bar is rebuilt on every orientation change so
 * that its back and close buttons, both of which finish the activity, stay wired to this page.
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
 * 百度豆账单页面
 *
 * @see BaseController
 */
public class BeanDetailPage extends BaseController implements View.OnClickListener {

    /**
     * Created from the application context in createContentView before setupTitleBar first uses
     * it.
     */
    protected LayoutInflater inflater;

    private FrameLayout titleFrame;
    private TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;
    private AmazingListView listView;
    private TextView emptyView;

    private BeanDetailAdapter adapter;

    public BeanDetailPage(ControllerStack stack) {
        super(stack);
    }

    @Override
    protected View createContentView(Activity context) {

        // The page is inflated with the activity, while resource ids are resolved against the
        // application context.
        View ret = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(getAppContext(), "bdp_view_controller_pay_baidu_bean_detail"), null);

        inflater = LayoutInflater.from(getAppContext());
        titleFrame = (FrameLayout) ret.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_title_frame"));
        listView = (AmazingListView) ret.findViewById(ResourceUtil.getViewId(getAppContext(), "alsv_baidu_bean"));
        emptyView = (TextView) ret.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_empty"));

        // Must run after titleFrame and inflater are assigned above, because it uses both.
        setupTitleBar();

        return ret;
    }

    @Override
    protected void onContentViewCreated(Activity context, View contentView) {
        // The adapter is created only after the list view exists, so it can be attached
        // immediately.
        adapter = new BeanDetailAdapter(getAppContext());
        listView.setAdapter(adapter);
        adapter.setListener(new ResultListener() {
            @Override
            public void onResult(boolean result) {
                // While a page is loading the empty text is shown and the list is hidden; when
                // loading ends the list comes back.
                if (result) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts loading through the adapter's base class before the base controller finishes its
        // own setup.
        adapter.refresh();
        super.onContentViewCreated(context, contentView);
    }

    @Override
    protected void onOrientationChanged() {
        // Replaces the title views with the layout for the new orientation before the base class
        // handles the change.
        setupTitleBar();
        super.onOrientationChanged();
    }

    private void setupTitleBar() {

        int res;

        // An orientation value of 1 selects the _land title layout; any other value selects the
        // default one.
        if (DeviceInfo.getScreenOrientation(getAppContext()) == 1) {
            res = ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_title_land");
        } else {
            res = ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_title");
        }

        // The old title is cleared first so that only one title exists. The fields below are then
        // re-pointed at the new views, because the old ones are detached.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(res, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        titleView = (TextView) titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_tv_title"));
        backButton = (ImageView) titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_btn_back"));
        closeButton = (ImageView) titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_iv_close"));

        titleView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_paycenter_order_list_title_baidu_bean"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Back and close act the same here: both finish the hosting activity.
        if ((view == backButton) || (view == closeButton)) {
            finishActivity();
        }

    }

}
