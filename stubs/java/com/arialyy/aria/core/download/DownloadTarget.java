// Stand-in for Aria's DownloadTarget (see com.arialyy.aria.core.Aria): one download being set up,
// then started (resumed from what the file holds) or stopped.
package com.arialyy.aria.core.download;

public class DownloadTarget {
    private final DownloadReceiver receiver;
    private final DownloadEntity entity;

    DownloadTarget(DownloadReceiver receiver, DownloadEntity entity) {
        this.receiver = receiver;
        this.entity = entity;
    }

    public DownloadTarget setGameID(String gameId) {
        entity.gameId = gameId;
        return this;
    }

    public DownloadTarget setPackageName(String packageName) {
        entity.packageName = packageName;
        return this;
    }

    public DownloadTarget setDownloadPath(String path) {
        entity.downloadPath = path;
        return this;
    }

    public void start() {
        receiver.start(entity);
    }

    public void stop() {
        receiver.stop(entity);
    }
}
