package com.baidu.bdgame.sdk.core;

/**
 * Base class for payment channels that need a non-empty channel list.
 */
public abstract class ListedPaymentChannel extends BasePaymentChannel {
    
    @Override
    protected boolean hasChannel() {
        // A channel exists only when the channel list is non-empty.
        return channelList.getChannels().size() > 0;
    }
}
