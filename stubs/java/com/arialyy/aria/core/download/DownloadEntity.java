// Stand-in for Aria's DownloadEntity (see com.arialyy.aria.core.Aria): one download, its file and
// its state (1 waiting, 2 running, 3 complete, 6 stopped, 9 failed).
package com.arialyy.aria.core.download;

public class DownloadEntity {
    public static final int STATE_WAIT = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_STOP = 6;
    public static final int STATE_FAIL = 9;

    final String url;
    String gameId;
    String packageName;
    String downloadPath;
    volatile int state = STATE_WAIT;
    volatile long fileSize;
    volatile long currentProgress;
    volatile long speed;
    String md5;

    DownloadEntity(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getGameID() {
        return gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public int getState() {
        return state;
    }

    public int getPercent() {
        return fileSize <= 0 ? 0 : (int) (currentProgress * 100 / fileSize);
    }

    /** The MD5 of the downloaded file, once complete. */
    public String getMd5() {
        return md5;
    }
}
