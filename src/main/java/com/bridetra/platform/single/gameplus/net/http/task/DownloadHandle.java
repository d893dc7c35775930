package com.bridetra.platform.single.gameplus.net.http.task;

import com.bridetra.platform.single.gameplus.net.http.FileDownloader;

import java.util.concurrent.Future;

/**
 * A running download: stop ends the transfer after the current chunk, get waits for its end.
 */
public class DownloadHandle<T> {

    private final FileDownloader downloader;
    private final Future<T> result;

    public DownloadHandle(FileDownloader downloader, Future<T> result) {
        this.downloader = downloader;
        this.result = result;
    }

    public void stop() {
        downloader.setCancelled(true);
    }

    /** The result, or null when the download failed or was stopped. */
    public T get() {
        try {
            return result.get();
        } catch (Exception e) {
            return null;
        }
    }
}
