package com.baidu.platformsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs over a ViewPager: one title per page from the adapter; a tap opens its page, and the
 * current page's tab is drawn in the indicator colour.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager pager;
    private int indicatorColor = Color.BLUE;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(viewPager.getCurrentItem());
    }

    /** The pager's listener stays its owner's; the selected tab follows the page when drawn. */
    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        if (pager != null) {
            select(pager.getCurrentItem());
        }
        super.dispatchDraw(canvas);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? indicatorColor : Color.DKGRAY);
        }
    }
}
