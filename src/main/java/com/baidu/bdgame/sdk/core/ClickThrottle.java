/*
 * Reports whether more than 500 ms have passed since the previous call by any caller. The time is
 * stored on every call, so a burst of rapid taps keeps returning false.
 */
package com.baidu.bdgame.sdk.core;

public class ClickThrottle {
    private static long lastCheckMillis;

    public static boolean isIntervalElapsed() {
        long currentMillis = System.currentTimeMillis();
        long timeDifference = Math.abs(currentMillis - lastCheckMillis);
        if (timeDifference > 500L) {
            lastCheckMillis = currentMillis;
            return true;
        } else {
            lastCheckMillis = currentMillis;
            return false;
        }
    }
}
