package com.bridetra.platform.single.gameplus.net.http;

/**
 * Told as bytes arrive: the expected total, the bytes so far, and done once the transfer has ended.
 */
public interface ProgressListener {
    void onProgress(long total, long current, boolean done);
}
