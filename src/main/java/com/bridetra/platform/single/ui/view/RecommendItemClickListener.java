/*
 * Handles taps on recommendation rows. A row whose sortOrder is -1 opens RecommendGameView's
 * confirmation dialog, and confirming marks the row as state 0, queues the download through
 * DownloadManager and reports a first start to StatisticsManager. Taps on rows in any other state
 * do nothing.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.statistics.StatisticsManager;

class RecommendItemClickListener implements AdapterView.OnItemClickListener {

    final RecommendGameView gameView;

    RecommendItemClickListener(RecommendGameView rgv) {
        gameView = rgv;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View clone, int position,
            long id) {
        // Positions past the end of items are ignored, so a tap there cannot index out of range.
        if (position >= gameView.items.size()) {
            return;
        }
        
        RecommendGameData item = gameView.items.get(position);
        if (item.sortOrder == -1) {
            // DownloadConfirmDialog is an inner class, so it has to be created through the
            // gameView instance.
            Dialog dialog = gameView.new DownloadConfirmDialog(
                    gameView.activity, gameView.items.get(position),
                    new View.OnClickListener() {

                        public void onClick(View v) {
                            gameView.state.updateDownloadStateFromView(
                                    clone, item, 0,
                                    item.createTime);
                            DownloadManager.getInstance().addDownloadTask(
                                    item.getGameId(),
                                    item.getGameDownloadUrl(),
                                    item.getApkName(),
                                    item.getGameIconUrl(),
                                    item.getGameName(),
                                    item.getPackageName(),
                                    Long.parseLong(item.getApkSize()),
                                    item.getVersionName(),
                                    item.createTime);
                            // As in the long-press path, the statistic is reported only while
                            // updateTime is 0.
                            if (item.updateTime == 0) {
                                StatisticsManager
                                        .getInstance()
                                        .report("download_statistics",
                                                "", "",
                                                2);
                            }
                        }
                    });
            // Must come before show, because the window's features are fixed once the dialog sets
            // its content in onCreate.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }
}
