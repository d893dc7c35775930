package com.bridetra.platform.single.gameplus.download;

import android.content.Context;

import java.util.List;

/**
 * The download records of the SDK's download list (DownloadDatabase, table gp_download_list).
 */
public interface DownloadRecords {

    boolean hasDownload(String gameId);

    List<GPDownloadItemInput> listByFlag(int downloadCenter);

    GPDownloadItemInput queryByGameId(String gameId);

    GPDownloadItemInput queryByGameId(Context context, String gameId);

    String removeAndGetLocalPath(Context context, String gameId);

    /** Integer.MIN_VALUE / Long.MIN_VALUE and a null extra info leave that column as it is. */
    void updateGameDownloadInfo(String gameId, String extraInfo, int dlState, long currentLen);

    long addDownload(GPDownloadItemInput app);

    long updateDownload(GPDownloadItemInput app);
}
