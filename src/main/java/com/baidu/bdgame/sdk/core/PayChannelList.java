package com.baidu.bdgame.sdk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels that the cashier offers for an order, by category, and the one chosen; choosing
 * one tells the listener.
 */
public class PayChannelList {

    public interface OnChannelSelectedListener {
        void onChannelSelected(ChannelList category, ChannelItem<?> channel);
    }

    private final List<ChannelList> categories = new ArrayList<ChannelList>();
    private int channel = -1;
    private OnChannelSelectedListener listener;

    public List<ChannelList> getCategories() {
        return categories;
    }

    /** The id of the chosen category, -1 before a choice. */
    public int getChannel() {
        return channel;
    }

    public void setListener(OnChannelSelectedListener listener) {
        this.listener = listener;
    }

    public void select(ChannelList category, ChannelItem<?> item) {
        channel = category.getChannelId();
        if (listener != null) {
            listener.onChannelSelected(category, item);
        }
    }
}
