/*
 * Debounces clicks through one shared instance: isRapidClick flags clicks within 800 ms of the
 * last accepted one, and skipNextCheck lets one call through.
 */
package com.bridetra.platform.single.view;

public class ClickThrottle {

    // minimum interval between two clicks
    private static final int CLICK_INTERVAL_MS = 800;

    private static ClickThrottle mInstance;

    private long lastClickTime;

    private boolean skipNext = false;

    private ClickThrottle() {

    }

    public static ClickThrottle getInstance() {

        if (mInstance == null) {
            mInstance = new ClickThrottle();
        }
        return mInstance;
    }

    public synchronized boolean isRapidClick() {

        if (skipNext) {
            skipNext = false;
            return false;
        }
        boolean ret = false;
        long currentTime = System.currentTimeMillis();
        long lastTime = currentTime - lastClickTime;
        // Rejected clicks leave lastClickTime unchanged, so a burst is timed from its first click:
        // clicks at 0, 500 and 900 ms are accepted, rejected, then accepted.
        if (lastTime > 0 && lastTime < CLICK_INTERVAL_MS) {
            ret = true;
        } else {
            lastClickTime = currentTime;
        }
        return ret;
    }

    public synchronized void skipNextCheck() {

        skipNext = true;
    }
}
