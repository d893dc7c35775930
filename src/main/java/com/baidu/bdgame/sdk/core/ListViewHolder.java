package com.baidu.bdgame.sdk.core;

import android.view.View;

/**
 * The views of one row of a BaseListAdapter; a tap on the row toggles its selection.
 */
public abstract class ListViewHolder {

    private int position;

    public abstract void bindViews(View view);

    public void init(View view, final BaseListAdapter adapter) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleSelection(position);
            }
        });
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }
}
