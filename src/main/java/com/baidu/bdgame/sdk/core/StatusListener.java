/*
 * Listener told of selection changes and completion, and asked for a label.
 */
package com.baidu.bdgame.sdk.core;

public interface StatusListener {
    void onStateChanged(boolean selected);
    void onComplete();
    String getLabel();
}
