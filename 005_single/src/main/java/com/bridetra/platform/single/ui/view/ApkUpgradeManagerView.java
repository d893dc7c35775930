/*
 * Hosts a two-tab pager: the first tab shows installed games or downloaded packages, depending on
 * the string passed to initWithData, and the second tab shows an H5 game page. initWithData
 * inflates the frame, sizes it, sets the title and back button, gives TabPagerAdapter to the
 * ViewPager and wires the tab strip. The adapter builds page views lazily and keeps them in static
 * fields. Through those fields the page-change listener, onBackwards and the static
 * refreshDownloadView reach whichever pages are alive. onBackwards releases and nulls every page
 * before leaving, so a later refresh call finds nothing to update.
 */
package com.bridetra.platform.single.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.constant.UiEventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.event.ViewEventManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.GameStatistics;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.PagerSlidingTabStrip;

/**
 * 下载管理和已安装页面
 */
public class ApkUpgradeManagerView extends BaseView {
    private DKRecommendActivity activity;
    TextView titleView;
    ImageView backButton;
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    /**
     * These fields are static, so the static refreshDownloadView and later instances see the most
     * recently created pages. Each instantiateItem call overwrites them and onBackwards clears
     * them.
     */
    private static PageView installedUpgradeView;
    private static PageView downloadManagementView;
    private static PageView h5GameView;
    String[] installedTitles = {"已安装游戏", "热门游戏推荐"};
    String[] downloadTitles = {"已下载游戏", "热门游戏推荐"};
    /**
     * Expected to be "InstalledUpgrade" or "DownloadManagement". It picks the title, the tab
     * titles, the statistics code and the first tab's page; any other value leaves the title and
     * adapter unset.
     */
    String pageType = null;

    public ApkUpgradeManagerView(Context mContext) {
        super(mContext);
        // The cast throws ClassCastException for any other context, so this view can only live
        // inside DKRecommendActivity, whose view controller also handles the back event.
        activity = (DKRecommendActivity) mContext;
    }

    /**
     * Must run after mShowView is inflated, since both lookups search it. It is only called once
     * pageType is known to be non-empty.
     */
    private void initTitle() {
        backButton = (ImageView) findViewById(ResourceUtil.getId(mContext,
                "dk_id_flip_iv_back"));
        titleView = (TextView) findViewById(ResourceUtil.getId(mContext,
                "dk_id_flip_tv_title"));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back goes to the activity's view controller instead of finishing the activity,
                // so it returns to the previous view in the same activity.
                activity.getViewController().handleEvent(UiEventType.ET_BackToLastView,
                        null);
            }
        });
        if ("InstalledUpgrade".equals(pageType)) {
            titleView.setText("我的游戏");
        } else if ("DownloadManagement".equals(pageType)) {
            titleView.setText("下载管理");
        }
    }

    public void initWithData(Object initData) {
        pageType = (String) initData;
        mShowView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayout(mContext,
                        "dk_layout_flip_viewpager"), null);
        // Only when SCREEN_ORIENT is 0 is the frame narrowed to 85% of the display width, made
        // even. For example, an 854-pixel display gives 725.9, truncated to 725 and then bumped to
        // 726.
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
            int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()*0.85);
            if(width%2!=0){
            	width=width+1;
            }
            mShowView.setLayoutParams(new RelativeLayout.LayoutParams(width,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // On a null or empty type the layout is already inflated, so the caller gets an empty
        // frame with no title, tabs or pages.
        if (pageType == null || pageType.equals("")) {
            // 出现错误
            return;
        }
        initTitle();

        viewPager = (ViewPager) findViewById(ResourceUtil.getId(mContext,
                "dk_id_flip_lv_vpager"));
        tabStrip = (PagerSlidingTabStrip) findViewById(ResourceUtil.getId(mContext,
                "dk_id_flip_lv_pstabstrip"));
        if ("InstalledUpgrade".equals(pageType)) {
            viewPager.setAdapter(new TabPagerAdapter(installedTitles));
            // The last argument differs per variant (3 here, 4 below), so the two entry pages are
            // reported separately.
            GameStatistics.getInstance().reportRecommendation("page_enter_statistics", "", "", 3);
        } else if ("DownloadManagement".equals(pageType)) {
            viewPager.setAdapter(new TabPagerAdapter(downloadTitles));
            GameStatistics.getInstance().reportRecommendation("page_enter_statistics", "", "", 4);
        }
        tabStrip.setViewPager(viewPager);
        // Page changes are observed through the tab strip's listener. It keeps the current-view
        // registration and the H5 page's shown or hidden state in step with the visible tab.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Tab 0 only acts when an installed-games page exists. In the download-management
            // variant installedUpgradeView stays null, so selecting tab 0 does nothing here.
            @Override
            public void onPageSelected(int arg0) {
            	// 第一页
                if (installedUpgradeView != null && arg0 == 0) {
                    ViewEventManager.getInstance().setCurrentView((InstalledUpgradeView)installedUpgradeView);
                    ((H5GameView)h5GameView).onPageHidden();
                }
                // 第二页
                else if (h5GameView != null && arg0 == 1) {
                    ((H5GameView)h5GameView).onPageShown();
                    if (installedUpgradeView != null) {
                        ((InstalledUpgradeView)installedUpgradeView).onPageHidden();
                    }
                }
            }
        });
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_ApkUpgradeManagerView;

    }

    @Override
    public void updateWithData(UiEventType type, Object object) {

    }

    @Override
    public void onError(UiEventType errorType, int errorCode) {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Each page's root view is returned as its key, so isViewFromObject is a plain identity check.
     * destroyItem finds the view again through the stored page objects.
     */
    private class TabPagerAdapter extends PagerAdapter {
        String[] titles;

        public TabPagerAdapter(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Every call builds a fresh page and overwrites the matching static field, so after the
         * pager recreates a page the static reference points at the new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("fragment", "getItem" + position);
            switch (position) {
                case 0: {
                    if ("InstalledUpgrade".equals(pageType)) {
                        installedUpgradeView = new InstalledUpgradeView(activity);
                        View view = installedUpgradeView.createView(null, null, null);
                        container.addView(view);
                        return view;
                    } else if ("DownloadManagement".equals(pageType)) {
                        downloadManagementView = new DownloadManagementView(activity);
                        View view = downloadManagementView.createView(null, null, null);
                        container.addView(view);
                        return view;
                    }

                }
                case 1: {
                    h5GameView = new H5GameView(activity);
                    View view = h5GameView.createView(null, null, null);
                    container.addView(view);
                    return view;
                }
                default:
                    return null;
            }
        }

        /**
         * The position alone selects which stored page to remove and release; the passed object is
         * not used.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            switch (position) {
                case 0: {
                    if ("InstalledUpgrade".equals(pageType)) {
                        container.removeView(installedUpgradeView.getContentView());
                        installedUpgradeView.release();
                    } else if ("DownloadManagement".equals(pageType)) {
                        container.removeView(downloadManagementView.getContentView());
                        downloadManagementView.release();
                    }
                    break;
                }
                case 1: {
                    h5GameView.release();
                    container.removeView(h5GameView.getContentView());
                    break;
                }
            }
        }

    }

    /**
     * Releases whichever pages exist and nulls them before the base back handling, so pages are
     * freed even if the pager never destroyed them.
     */
    @Override
    public boolean onBackwards() {
        if (installedUpgradeView != null) {
            installedUpgradeView.release();
            installedUpgradeView = null;
        }
        if (downloadManagementView != null) {
            downloadManagementView.release();
            downloadManagementView = null;
        }
        if (h5GameView != null) {
            h5GameView.release();
            h5GameView = null;
        }
        return super.onBackwards();
    }

    /**
     * Refreshes only when the caller passes DownloadManagementView's simple class name and that
     * page is currently alive; any other call is ignored.
     */
    public static void refreshDownloadView(String activityName) {
        if (DownloadManagementView.class.getSimpleName().equals(activityName)) {
            if(downloadManagementView != null){
                downloadManagementView.refresh();
            }
        }
    }

}
