/*
 * Wraps an InstalledGamesView as the upgrade tab page: onCreate builds the view and starts its
 * data load, and resume and destroy are passed on to it. Whether the tab shows a hint depends on
 * GameUpdateManager, not on this view's own state.
 */
package com.bridetra.platform.single.download;

import android.app.Activity;
import android.view.View;

import com.bridetra.platform.single.ads.GameUpdateManager;
import com.bridetra.platform.single.ui.view.InstalledGamesView;
import com.bridetra.sdk.download.ui.IPageView;

/**
 * 升级Tab页视图
 */
public class UpgradePageView implements IPageView {    // 升级Tab页视图
    
    private View mainView;                                 // 主视图
    
    private InstalledGamesView pageView;             // 本地游戏页面视图
    
    
    @Override
    public void onCreate(Activity activity) {
        pageView = new InstalledGamesView(activity);
                                                       // 构造InstalledGamesView
        mainView = pageView.createView(null, null, null);
                                                       // 创建主视图
        pageView.loadData();                                // 使pageView刷新数据
    }

    @Override
    public void onResume() {
        if (pageView != null) {
            // 如果pageView不为null
            pageView.onResume();
                                                    // 调用pageView的onResume方法
        }
    }

    @Override
    public void onPause() {
        // 暂时无操作
    }

    @Override
    public void onDestroy() {
        // onCreate must have run first, since pageView is used here without a null check.
        pageView.onDestroy();
                                                       // 调用pageView的onDestroy方法
    }

    @Override
    public void onNotify() {
                                                       // 当tab切换至此时被调用
        // 暂时无操作
    }

    @Override
    public String getPageTitle() {
                                                       // 获取Tab的标题
        return "升级";                           // 返回升级字符串
    }

    @Override
    public View getMainView() {
                                                       // 获取页面的主视图
        return mainView;
    }

    @Override
    public boolean shouldShowHint() {
        // The hint shows when the manager reports at least one installed entry, so a count of 3
        // gives true and a count of 0 gives false.
        return GameUpdateManager.getInstance().getInstalledCount() > 0;
    }
}
