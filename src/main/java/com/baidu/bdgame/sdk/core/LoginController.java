/*
 * Login screen with two tabs in a ViewPager, each showing one of two login views built in advance,
 * under a tab strip and a close button. createContentView inflates the layout and looks up the
 * widgets. onContentViewCreated builds the two views and wires the pager, strip and listeners.
 * onShow picks the starting tab and loads a customer-support phone number. It relies on fields set
 * by the two earlier steps.
 */
package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.widget.PagerSlidingTabStrip;
import com.bridetra.platform.single.util.ResourceUtil;

public class LoginController extends BaseController {
    /**
     * Bundle key for the tab index, 0 or 1, to open on a fresh start.
     */
    public static final String INDEX_KEY = "bundle_key_index";

    /**
     * Returns the two views built in advance instead of creating pages, so each page object is the
     * view itself and isViewFromObject compares by identity.
     */
    class LoginPagerAdapter extends PagerAdapter {
        private String[] titles = new String[2];

        public LoginPagerAdapter() {
            titles[0] = getAppContext().getString(ResourceUtil.getStringId(getAppContext(), "bdp_account_login_title_baidu"));
            titles[1] = getAppContext().getString(ResourceUtil.getStringId(getAppContext(), "bdp_account_login_title_dk"));
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;

            // Position 0 maps to the login view built second in onContentViewCreated, and any
            // other position to dkLoginView.
            if (position == 0) {
                view = baiduLoginView.getView();
            } else {
                view = dkLoginView.getView();
            }
            // A view may have only one parent, so it is detached before being added again; addView
            // would throw otherwise.
            if (view.getParent() != null) {
                pager.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    public static final int TAB_BAIDU = 0;
    public static final int TAB_DK = 1;

    private PagerSlidingTabStrip tabStrip;
    private ImageView closeButton;
    private ViewPager pager;
    private LinearLayout customerSupportLayout;
    private TextView customerSupportText;

    private PagerAdapter pagerAdapter;
    private DkAccountLoginView dkLoginView;
    private BaiduAccountLoginView baiduLoginView;

    public LoginController(ControllerStack parent) {
        super(parent);
    }

    @Override
    protected View createContentView(Activity activity) {
        View root = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_login_dk"), null);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(ResourceUtil.getViewId(activity, "psts_title"));
        closeButton = (ImageView) root.findViewById(ResourceUtil.getViewId(activity, "img_close"));
        pager = (ViewPager) root.findViewById(ResourceUtil.getViewId(activity, "vp_view"));
        customerSupportLayout = (LinearLayout)root.findViewById(ResourceUtil.getViewId(activity,
                "lin_customer_support"));
        customerSupportText = (TextView)root.findViewById(ResourceUtil.getViewId(activity, "txt_customer_support"));
        return root;
    }

    @Override
    protected void onContentViewCreated(Activity activity, View view) {
        dkLoginView = new DkAccountLoginView(this, true);
        baiduLoginView = new BaiduAccountLoginView(this, false);
        pagerAdapter = new LoginPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Hides the soft keyboard on every tab switch.
                getHost().hideKeyboard();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabStrip.setViewPager(pager);
        tabStrip.setIndicatorColor(Color.rgb(40, 123, 243));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

    }

    @Override
    protected void onShow(boolean freshStart, Bundle bundle) {
        super.onShow(freshStart, bundle);
        // The tab choice and the phone lookup happen only on a fresh start; a later show keeps the
        // current tab and support row.
        if (freshStart) {
            // An index in the bundle takes priority. Otherwise platform type 0 opens tab 0 and any
            // other type opens tab 1.
            if (bundle != null && bundle.containsKey(INDEX_KEY)) {
                pager.setCurrentItem(bundle.getInt(INDEX_KEY));
            } else {
                if (BdGameApi.getPlatformType(getAppContext()) == 0) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(1);
                }
            }
            BdGameApi.fetchServicePhone(getAppContext(), new Callback2<String>() {
                @Override
                public void onResult(int resultCode, String message, final String phoneNo) {
                    Logger.log(this.getClass(), "getBaiduServicePhone resultCode:" + resultCode +
                            ", phoneNo :" + phoneNo);
                    // The support row stays hidden unless the lookup returns code 0 and a
                    // non-empty number; tapping the number passes it to PhoneDialer.dial.
                    if (resultCode == 0 && !TextUtils.isEmpty(phoneNo)) {
                        customerSupportLayout.setVisibility(View.VISIBLE);
                        customerSupportText.setText(phoneNo);
                        customerSupportText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneDialer.dial(getAppContext(), phoneNo);
                            }
                        });
                    }
                }
            });
        }
    }
}
