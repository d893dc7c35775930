package com.baidu.bdgame.sdk.core;

/**
 * How a channel's payment ended: paid, failed, or submitted and not yet known.
 */
public enum ChannelTask {
    success, fail, submit
}
