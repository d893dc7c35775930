// Stand-in for Aria's DownloadTask (see com.arialyy.aria.core.Aria): what a listener is told about
// a download.
package com.arialyy.aria.core.download;

public class DownloadTask {
    private final DownloadEntity entity;

    DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }

    public DownloadEntity getEntity() {
        return entity;
    }

    public int getPercent() {
        return entity.getPercent();
    }

    public String getConvertSpeed() {
        return size(entity.speed) + "/s";
    }

    public String getConvertCurrentProgress() {
        return size(entity.currentProgress);
    }

    public String getConvertFileSize() {
        return size(entity.fileSize);
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + "b";
        }
        if (bytes < 1024 * 1024) {
            return String.format("%.1fkb", bytes / 1024.0);
        }
        return String.format("%.1fmb", bytes / (1024.0 * 1024.0));
    }
}
