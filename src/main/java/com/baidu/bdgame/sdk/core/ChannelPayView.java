package com.baidu.bdgame.sdk.core;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The channels of the pay page, by category; a tap on a channel chooses it.
 */
public class ChannelPayView extends LinearLayout {

    private final Activity activity;
    private PayChannelList channels;
    private int channelId = -1;

    public ChannelPayView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
    }

    public void setData(PayChannelList channels, int displayMode) {
        this.channels = channels;
        refresh();
    }

    /** Marks the category of the chosen channel. */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
        refresh();
    }

    public void refresh() {
        removeAllViews();
        if (channels == null) {
            return;
        }
        for (final ChannelList category : channels.getCategories()) {
            TextView title = new TextView(activity);
            title.setText(category.getName());
            title.setSelected(category.getChannelId() == channelId);
            addView(title);
            for (final ChannelItem<?> item : category.getChannels()) {
                Button button = new Button(activity);
                button.setText(item.getDisplayName());
                button.setTag(item.getName());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        channels.select(category, item);
                    }
                });
                addView(button);
            }
        }
    }
}
