/*
 * Shows a title bar and a two-tab ViewPager whose tabs depend on the mode string given to
 * initWithData. "InstalledUpgrade" pairs installed games with recommended games;
 * "DownloadManagement" pairs downloaded games with recommended games. The pager adapter creates
 * the page views and keeps them in static fields, so the static refreshDownloadView can reach the
 * downloaded list. Page changes move download listening between the installed list and the
 * recommend scheduler, and onBackwards destroys every page and clears the statics.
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

import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.PagerSlidingTabStrip;

public class RecommendFlipView extends BaseView
{

    /**
     * Static, so it holds whatever the last instantiateItem created and is shared until
     * onBackwards clears it.
     */
    private static FlipListFragment installedView;

    private static FlipListFragment downloadView;

    private static FlipListFragment recommendView;

    /**
     * The order matches pager positions: index 0 is the mode's own list and index 1 is the
     * recommend list.
     */
    String[] installedTabs = { "已安装游戏", "热门游戏推荐" };

    String[] downloadTabs = { "已下载游戏", "热门游戏推荐" };

    DKRecommendActivity activity;

    PagerSlidingTabStrip tabStrip;

    ViewPager viewPager;

    ImageView backButton;

    TextView titleView;

    String mode = null;

    public RecommendFlipView(Context context)
    {
        super(context);
        // The context must be a DKRecommendActivity, otherwise this cast throws
        // ClassCastException.
        activity = (DKRecommendActivity) context;
    }

    private void initViews()
    {
        backButton = (ImageView) findViewById(ResourceUtil.getViewId(mContext,
                "dk_id_flip_iv_back"));
        titleView = (TextView) findViewById(ResourceUtil.getViewId(mContext,
                "dk_id_flip_tv_title"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Back asks the activity's view manager to return to the previous view.
                activity.getViewManager().handleEvent(EventType.ET_BackToLastView,
                        null);
            }
        });

        // Any other mode keeps the layout's own title.
        if ("InstalledUpgrade".equals(mode))
        {
            titleView.setText("我的游戏");
        } else if ("DownloadManagement".equals(mode))
        {
            titleView.setText("下载管理");
        }
    }

    @Override
    public void initWithData(Object msg)
    {
        // msg must be a String or null; any other type throws ClassCastException here.
        mode = (String) msg;
        mShowView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                ResourceUtil
                        .getLayoutId(mContext, "dk_layout_flip_viewpager"),
                null);

        // 宽度取屏幕宽度的0.85并保持为偶数
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
        {
            int width = (int) (activity.getWindowManager().getDefaultDisplay()
                    .getWidth() * 0.85);
            // For example, a 1100-pixel display gives 935, which becomes 936, while 1000 gives
            // 850, which is kept.
            if (width % 2 != 0)
            {
                width += 1;
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mShowView.setLayoutParams(lp);
        }

        // With no mode, the view is inflated and sized but gets no title, pager or tabs.
        if (mode == null || mode.equals(""))
            return;

        initViews();
        viewPager = (ViewPager) findViewById(ResourceUtil.getViewId(mContext,
                "dk_id_flip_lv_vpager"));
        tabStrip = (PagerSlidingTabStrip) findViewById(ResourceUtil
                .getViewId(mContext, "dk_id_flip_lv_pstabstrip"));
        // Each mode gets its own tab titles and sends a page-enter statistic with its own code.
        if ("InstalledUpgrade".equals(mode))
        {
            viewPager.setAdapter(new TabPagerAdapter(installedTabs));
            SdkFacade.getInstance().sendRecommendStatistics("page_enter_statistics", "", "", 3);
        } else if ("DownloadManagement".equals(mode))
        {
            viewPager.setAdapter(new TabPagerAdapter(downloadTabs));
            SdkFacade.getInstance().sendRecommendStatistics("page_enter_statistics", "", "", 4);
        }

        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position)
            {
                // In "DownloadManagement" mode installedView is null, so selecting the first tab
                // changes nothing. Otherwise the installed list becomes DownloadManager's listener
                // and the recommend list stops its scheduler, which expects recommendView to
                // exist.
                if (installedView != null && position == 0)
                {
                    DownloadManager.getInstance().setDownloadListener(
                            (InstalledGamesView) installedView);
                    ((RecommendGamesView) recommendView).unregisterScheduler();
                } else if (recommendView != null && position == 1)
                {
                    ((RecommendGamesView) recommendView).registerScheduler();
                    // 下载管理模式下没有已安装列表
                    if (installedView != null)
                    {
                        ((InstalledGamesView) installedView).unregisterDownloadListener();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    public void updateWithData(EventType event, Object msg)
    {
    }

    @Override
    public void onError(EventType event, int errcode)
    {
    }

    @Override
    protected void setViewType()
    {
        mViewType = ViewType.VT_ApkUpgradeManagerView;
    }

    @Override
    protected void setListener()
    {
    }

    @Override
    public boolean onBackwards()
    {
        // Each page is destroyed and its static cleared, which also turns refreshDownloadView into
        // a no-op.
        if (installedView != null)
        {
            installedView.onDestroyView();
            installedView = null;
        }

        if (downloadView != null)
        {
            downloadView.onDestroyView();
            downloadView = null;
        }

        if (recommendView != null)
        {
            recommendView.onDestroyView();
            recommendView = null;
        }

        return super.onBackwards();
    }

    private class TabPagerAdapter extends PagerAdapter
    {
        String[] titles;

        public TabPagerAdapter(String[] tabs)
        {
            titles = tabs;
        }

        @Override
        public int getCount()
        {
            // Two here, from installedTabs or downloadTabs.
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Log.d("fragment", "getItem" + position);
            View v = null;
            switch (position)
            {
                case 0:
                    if ("InstalledUpgrade".equals(mode))
                    {
                        // A new page object is created each time the pager asks, replacing the
                        // static, and its view is added to the container before it is returned.
                        installedView = new InstalledGamesView(activity);
                        v = installedView.onCreateView(null, null, null);
                        container.addView(v);
                        return v;
                    } else if ("DownloadManagement".equals(mode))
                    {
                        downloadView = new DownloadedGamesView(activity);
                        v = downloadView.onCreateView(null, null, null);
                        container.addView(v);
                        return v;
                    }
                    // 其他模式下第一页同样显示推荐列表
                case 1:
                    recommendView = new RecommendGamesView(
                            activity);
                    v = recommendView.onCreateView(null, null, null);
                    container.addView(v);
                    return v;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {

            switch (position)
            {
                case 0:
                    if ("InstalledUpgrade".equals(mode))
                    {
                        // Removes the view and destroys the page that instantiateItem created for
                        // this position in the same mode.
                        container.removeView(installedView.getContentView());
                        installedView.onDestroyView();
                    } else if ("DownloadManagement".equals(mode))
                    {
                        container.removeView(downloadView.getContentView());
                        downloadView.onDestroyView();
                    }
                    break;
                case 1:
                    // Here the page is destroyed before its view is removed, the reverse of
                    // position 0.
                    recommendView.onDestroyView();
                    container.removeView(recommendView.getContentView());
                    break;
            }
        }
    }

    public static void refreshDownloadView(String simpleName)
    {
        // Matches by simple class name, so callers pass "DownloadedGamesView". The reload runs
        // only while the downloaded page exists.
        if (DownloadedGamesView.class.getSimpleName().equals(simpleName) && downloadView != null)
        {
            ((DownloadedGamesView) downloadView).onLowMemory();
        }
    }
}
