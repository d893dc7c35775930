package com.baidu.bdgame.sdk.core;

import android.os.SystemClock;

/**
 * The server's clock as told by init: current time and wall time of a monotonic instant follow it.
 */
public final class TimeSync {

    private static long offset = 0L;

    private TimeSync() {
    }

    public static synchronized void setServerTime(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }

    public static synchronized long currentTime() {
        return System.currentTimeMillis() + offset;
    }

    /** Wall time of an instant given in SystemClock.elapsedRealtime(). */
    public static long toWallTime(long elapsedRealtime) {
        return currentTime() - (SystemClock.elapsedRealtime() - elapsedRealtime);
    }
}
