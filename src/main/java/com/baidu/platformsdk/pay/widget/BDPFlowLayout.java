package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The amounts to choose from, in a row; one is selected (select), and getSelectedIndex() tells which (-1 for none).
 */
public class BDPFlowLayout extends LinearLayout {

    private int selected = -1;

    public BDPFlowLayout(Context context) {
        super(context);
    }

    public BDPFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the child at the index; an index out of range selects none. */
    public void select(int index) {
        selected = index >= 0 && index < getChildCount() ? index : -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
        }
    }

    /** Selects the child. */
    public void select(View child) {
        select(indexOfChild(child));
    }

    public int getSelectedIndex() {
        return selected;
    }
}
