/*
 * Wraps a RecommendGamesView as a tab page. onCreate builds the view and starts its data load,
 * getMainView hands the built view to the tab host, and resume and destroy events are passed on to
 * the inner view. The title is fixed and the page never asks for a hint.
 */
package com.bridetra.platform.single.download;

import android.app.Activity;
import android.view.View;

import com.bridetra.platform.single.ui.view.RecommendGamesView;
import com.bridetra.sdk.download.ui.IPageView;

/**
 * 热门Tab页视图
 */
public class HotPageView implements IPageView {        // 热门Tab页视图
    
    private Activity activity;                         // 活动
    
    private View mainView;                                 // 主视图
    
    private RecommendGamesView pageView;               // 页面视图
    
    @Override
    public void onCreate(Activity activity) {          // 页面创建时调用
        this.activity = activity;                              // 设置Activity
        pageView = new RecommendGamesView(activity);
                                                       // 构造RecommendGamesView
        mainView = pageView.createView(null, null, null);   // 创建主视图
        pageView.loadData();                                // 使pageView刷新数据
    }

    @Override
    public void onResume() {                           // 当页面被显示时调用
        if (pageView != null) {                                      // 如果pageView不为null
            pageView.onResume();
                                                       // 调用pageView的onResume方法
        }
    }

    @Override
    public void onPause() {                            // 当页面被隐藏时调用
        // 暂时无操作
    }

    @Override
    public void onDestroy() {                          // 当页面被销毁时调用
        // Unlike onResume, this has no null check, so onCreate must have run before onDestroy is
        // called.
        pageView.onDestroy();                                                       // 调用pageView的onDestroy方法
    }

    @Override
    public void onNotify() {                           // 当tab切换至此时被调用
        // 暂时无操作
    }

    @Override
    public String getPageTitle() {                     // 获取Tab的标题
        return "热门";                          // 返回热门字符串
    }

    @Override
    public View getMainView() {                        // 获取页面的主视图
        return mainView;                                                 // 传回mainView
    }

    @Override
    public boolean shouldShowHint() {                  // 是否需要显示提示
        return false;                                         // 暂无返回false
    }

}
