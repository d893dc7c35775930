package com.baidu.bdgame.sdk.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the cashier's channels (wallet, bank card, bean ...) with its channels.
 */
public class ChannelList {

    private String name;
    private int channelId;
    private int showValue;
    private final List<ChannelItem<?>> channels = new ArrayList<ChannelItem<?>>();

    public static ChannelList parse(JSONObject json) {
        ChannelList list = new ChannelList();
        list.name = json.optString("Name");
        list.channelId = json.optInt("ChannelID");
        JSONArray items = json.optJSONArray("Channels");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                ChannelItem<?> channel = "BaiduBean".equals(item.optString("Name"))
                        ? new PayChannel() : new ChannelItem<Object>();
                channel.fill(item);
                list.channels.add(channel);
            }
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public int getChannelId() {
        return channelId;
    }

    public List<ChannelItem<?>> getChannels() {
        return channels;
    }

    public int getShowValue() {
        return showValue;
    }

    public void setShowValue(int showValue) {
        this.showValue = showValue;
    }
}
