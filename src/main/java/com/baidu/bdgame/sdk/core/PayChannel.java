package com.baidu.bdgame.sdk.core;

/**
 * A channel that pays from an account (the Baidu bean balance, a prepaid card).
 */
public class PayChannel extends ChannelItem<Object> {
}
