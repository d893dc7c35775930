package com.baidu.bdgame.sdk.core;

/**
 * Listener that AccountCache holds for the logged-in account.
 */
public interface AccountListener {
}
