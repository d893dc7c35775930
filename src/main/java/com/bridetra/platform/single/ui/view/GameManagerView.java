/*
 * Builds a two-page pager screen whose first page depends on the string given to initWithData: the
 * installed list for "InstalledUpgrade", or DownloadFlipView for "DownloadManagement". The second
 * page is recommended games in both cases. initWithData must run first, since it inflates
 * mShowView and sets tabType, which the title, pager adapter and page creation all read. Created
 * pages live in static fields, so refreshIfMatch can reach the download page without an instance,
 * and onBackwards destroys and clears all three. Switching tabs points DownloadManager's listeners
 * at the matching page.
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

import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.navigation.EventType;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.view.BaseView;
import com.bridetra.platform.single.view.PagerSlidingTabStrip;

/**
 * 游戏管理(下载管理、已安装)
 */
public class GameManagerView extends BaseView {
    
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    
    /**
     * Each title array has two entries, which fixes the pager at two pages.
     */
    String[] installedTitles = {"已安装游戏","热门游戏推荐"};
    String[] downloadTitles = {"已下载游戏","热门游戏推荐"};
    
    DKRecommendActivity activity;
    ImageView backButton;
    TextView titleView;
    
    /**
     * Set only by initWithData. Only "InstalledUpgrade" and "DownloadManagement" select a title
     * and pager content.
     */
    String tabType = null;
    
    /**
     * These are static, so across all instances only the most recently created page of each kind
     * is held. instantiateItem overwrites them.
     */
    private static FlipListFragment installedPage;
    private static FlipListFragment downloadPage;
    private static FlipListFragment upgradePage;
    
    public GameManagerView(Context context) {
        super(context);
        // The context must be a DKRecommendActivity; any other Context fails this cast with
        // ClassCastException.
        activity = (DKRecommendActivity) context;
    }
    
    private void initViews() {
        backButton = (ImageView)findViewById(R.getId(mContext, "dk_id_flip_iv_back"));
        titleView = (TextView)findViewById(R.getId(mContext, "dk_id_flip_tv_title"));
        
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Back navigation is handed to the activity's view manager rather than handled
                // here.
                activity.getViewManager().handleEvent(EventType.ET_BackToLastView, null);
                
            }
        });
        if ("InstalledUpgrade".equals(tabType)) {
            titleView.setText("我的游戏");
        } else if ("DownloadManagement".equals(tabType)) {
            titleView.setText("下载管理");
        }
    }
    

    @Override
    public void initWithData(Object data) {
        // data must be a String or null, since it is cast directly. The tab type it carries drives
        // every later branch.
        tabType = (String)data;
        mShowView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.getLayout(mContext, "dk_layout_flip_viewpager"), null);
        
        // Only when SCREEN_ORIENT is 0 is the root fixed to 85% of the display width, rounded up
        // to an even number.
        if (0 == DKSingleSDKSettings.SCREEN_ORIENT) {
            int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()*0.85);//获取屏幕宽度并乘一个系数(0.85)
            // Example: a 1079-pixel display gives (int) 917.15 = 917, which is odd and becomes
            // 918, while 1080 gives 918 unchanged.
            width = width % 2 != 0 ? width+1 : width;
            android.widget.RelativeLayout.LayoutParams pa = new android.widget.RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mShowView.setLayoutParams(pa);
        }
        
        // With no tab type the layout is inflated, but the title, pager and tabs are left unset.
        if (tabType == null || tabType.equals("")) {
            return;
        }
        initViews();
        
        viewPager = (ViewPager) findViewById(R.getId(mContext, "dk_id_flip_lv_vpager"));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.getId(mContext, "dk_id_flip_lv_pstabstrip"));

        if ("InstalledUpgrade".equals(tabType)) {
            viewPager.setAdapter(new FlipPagerAdapter(installedTitles));
            StatisticsManager.getInstance().recordEvent("page_enter_statistics", "", "",3);
        } else if ("DownloadManagement".equals(tabType)) {
            viewPager.setAdapter(new FlipPagerAdapter(downloadTitles));
            StatisticsManager.getInstance().recordEvent("page_enter_statistics", "", "",4);
        }
        
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 registers the installed page as DownloadManager's download listener,
                // and position 1 registers the recommend page as its fallback listener. The casts
                // hold because instantiateItem stores those types in those fields, and a null
                // field skips registration.
                if (installedPage != null && position == 0) {
                    DownloadManager.getInstance().setDownloadListener((DownloadListView)installedPage);
                } else if (upgradePage != null && position == 1) {
                    DownloadManager.getInstance().setFallbackListener((RecommendGameView)upgradePage);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
    }
    
    /**
     * 类名为下载管理页面时，刷新下载管理页面
     * @param className
     */
    public static void refreshIfMatch(String className){
        // Matches on the simple class name, so only "DownloadFlipView" triggers a reload, and only
        // while a download page exists.
        if(DownloadFlipView.class.getSimpleName().equals(className)){
            if(downloadPage != null){
                downloadPage.onRefresh();
            }
        }
    }

    @Override
    public void updateWithData(EventType eventType, Object objectData) {
        
    }

    @Override
    public void onError(EventType eventType, int error) {
        
    }

    @Override
    protected void setViewType() {
        mViewType = ViewType.VT_ApkUpgradeManagerView;
    }

    @Override
    protected void setListener() {
        
    }
    
    @Override
    public boolean onBackwards() {
        // Each page is destroyed and its static field cleared, so refreshIfMatch and the tab
        // listener stop reaching pages of a screen that has been left.
        if (installedPage != null) {
            installedPage.onDestroyView();
            installedPage = null;
        }
        if (downloadPage != null) {
            downloadPage.onDestroyView();
            downloadPage = null;
        }
        if (upgradePage != null) {
            upgradePage.onDestroyView();
            upgradePage = null;
        }
        return super.onBackwards();
    }
    
    //ViewPager的适配器
    private class FlipPagerAdapter extends PagerAdapter {
        String[] titles;
        public FlipPagerAdapter(String[] titles) {
            this.titles = titles;
        }
        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view itself, so an identity check is the
            // match the pager needs.
            if(view == object) {
                return true;
            }
            return false;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
        
        /**
         * Each call builds a new page and overwrites its static field. Position 0 picks the page
         * from tabType. Position 1, and position 0 with an unrecognised tabType, fall through to
         * the recommend page, and any other position returns null. The view from onCreateView is
         * added to the container and returned as the page key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("fragment", "getItem" + position);
            if (position == 0) {
                if ("InstalledUpgrade".equals(tabType)) {
                    installedPage = new DownloadListView(activity);
                    View fragment = installedPage.onCreateView(null, null, null);
                    container.addView(fragment);
                    return fragment;
                } else if ("DownloadManagement".equals(tabType)) {
                    downloadPage = new DownloadFlipView(activity);
                    View fragment = downloadPage.onCreateView(null, null, null);
                    container.addView(fragment);
                    return fragment;
                }
            } else if(position != 1) {
                return null;
            }
            upgradePage = new RecommendGameView(activity);
            View fragment = upgradePage.onCreateView(null, null, null);
            container.addView(fragment);
            return fragment;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are reached through the static fields, that is the latest page created for
            // each slot. Each is both removed from the container and destroyed.
            if (position == 0) {
                if ("InstalledUpgrade".equals(tabType)) {
                    container.removeView(installedPage.getContentView());
                    installedPage.onDestroyView();
                } else if ("DownloadManagement".equals(tabType)) {
                    container.removeView(downloadPage.getContentView());
                    downloadPage.onDestroyView();
                }
            } else if (position == 1) {
                upgradePage.onDestroyView();
                container.removeView(upgradePage.getContentView());
            }
        }
    }
}
