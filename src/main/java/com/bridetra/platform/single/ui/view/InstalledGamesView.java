/*
 * Lists the games held in the update manager's installed list, each with its installed and offered
 * version, and lets the user start, pause or install their updates from the rows.
 * initDisplayOptions prunes that list, then starts the manager, loads rows at once, or schedules a
 * retry through uiHandler. loadItems builds the rows off the UI thread and initAdapter binds them
 * to listView. Download events arrive two ways: through the DownloadCallback methods and through
 * the Aria scheduler listener. Both find a row by game id and repaint only its on-screen view,
 * keeping the row's state in sortIndex and its percent in createTime.
 */
package com.bridetra.platform.single.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.bridetra.platform.single.download.DownloadCallback;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.ads.GameUpdateManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.network.response.download.DownloadItem;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.MTAReportUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * initDisplayOptions makes this the DownloadManager listener; Aria events reach it only after
 * registerDownloadListener registers downloadListener.
 */
public class InstalledGamesView
        extends FlipListFragment implements DownloadCallback {

    /**
     * Singleton whose mInstalledList, mPendingList, mWhiteListArray and static sState decide which
     * branch initDisplayOptions takes.
     */
    private GameUpdateManager dataManager;
    private GameListAdapter adapter;
    /**
     * Written by the AsyncTask's background thread and read on the UI thread by binders and
     * callbacks; the copy-on-write list lets get and size run while another thread replaces its
     * contents.
     */
    private CopyOnWriteArrayList<DownloadItem> downloadItems;
    /**
     * Set true in loadItems' background step; the two retry branches reset it to false just before
     * posting message 1, so the delayed message is allowed to load.
     */
    private boolean dataLoading;
    private Handler uiHandler;
    /**
     * Static, so it holds the key from the latest registerDownloadListener call across all
     * instances, and unregisterDownloadListener releases only that key.
     */
    public static String listenerKey;

    public InstalledGamesView(Activity ac) {
        super(ac);

        downloadItems = new CopyOnWriteArrayList<DownloadItem>();
        dataManager = GameUpdateManager.getInstance();

        // The no-argument Handler binds to the constructing thread's looper, so the constructor
        // must run on a thread with a looper, normally the UI thread.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        // Message 1 is the delayed retry from initDisplayOptions; it is dropped
                        // while a load is already running.
                        if (!dataLoading) {
                            loadItems();
                        }
                        break;

                    default:
                        break;
                }
            }

        };
    }

    private void registerDataListener() {
        // Replaces any earlier callback on the shared manager; onDestroyView clears it again.
        GameUpdateManager.getInstance().setCallback(new GameUpdateManager.StateCallback() {

            @Override
            public void onComplete() {
                loadItems();
            }

        });
    }

    private void loadItems() {
        new AsyncTask<List<DownloadItem>, Void, List<DownloadItem>>() {

            @Override
            protected List<DownloadItem> doInBackground(
                    List<DownloadItem>... params) {
                dataLoading = true;
                // Cleared first so repeated loads rebuild the rows rather than append duplicates.
                downloadItems.clear();
                // The manager's games are copied into this view's own rows, so the filtering
                // below leaves the manager's list unchanged. A row's installed version is the
                // device's; the answer's version is the one offered.
                PackageManager pm = activity.getPackageManager();
                for (com.bridetra.platform.single.network.response.DownloadItem.Entry entry
                        : dataManager.mInstalledList.entries) {
                    String installed = null;
                    try {
                        installed = pm.getPackageInfo(entry.packageName, 0).versionName;
                    } catch (Exception e) {
                        // not installed (any more): no installed version to show
                    }
                    downloadItems.add(DownloadItem.of(entry, installed));
                }
                if (downloadItems.size() > 0) {
                    // Walking from the end keeps the indices still to visit valid after a removal.
                    // Example: ids "a", "", "b" give i=2 kept, i=1 removed, i=0 kept, leaving two
                    // rows.
                    for (int i = downloadItems.size() - 1; i >= 0; i--) {
                        DownloadItem item = downloadItems.get(i);
                        if (TextUtils.isEmpty(item.gameId)) {
                            downloadItems.remove(item);
                        }
                    }
                }

                // Returns the field itself, so onPostExecute and the adapter see the same list.
                return downloadItems;
            }

            @Override
            protected void onPostExecute(List<DownloadItem> result) {
                // Checks the field rather than result; both refer to the same list here.
                if (downloadItems.isEmpty()) {
                    showErrorMessage("\u7a7a\u7a7a\u5982\u4e5f,\u5feb\u53bb\u5b89\u88c5\u6e38\u620f!");
                } else {
                    // Leaves the loading state before the adapter is installed, so the list
                    // replaces the progress display.
                    updateLoadingState(true);
                    initAdapter();
                }
            }

        }.execute(downloadItems);
    }

    @Override
    public View initDisplayOptions() {
        super.initDisplayOptions();
        // Drops rows from an earlier visit before any callback can index them.
        downloadItems.clear();
        // This view becomes the download listener before any rows exist. Callbacks that
        // arrive early find no row, get -1 and return.
        DownloadManager.getInstance().setDownloadListener(this);

        // Uses the iterator's remove, which deletes entries from the manager's shared installed
        // list, not from a copy; games whose download record reports status 1 are taken out.
        for (Iterator<com.bridetra.platform.single.network.response.DownloadItem.Entry> iter =
                dataManager.mInstalledList.entries.iterator(); iter.hasNext();) {
            com.bridetra.platform.single.network.response.DownloadItem.Entry item = iter.next();
            GPDownloadItemInput gpdii = DownloadItemManager.getInstance()
                    .getItem(item.gameId);
            if (gpdii != null && gpdii.getStatus() == 1) {
                iter.remove();
            }
        }

        // Without a whitelist the manager has not been set up, so the callback is registered
        // before init to let its completion call loadItems.
        if (dataManager.mWhiteListArray == null) {
            registerDataListener();
            dataManager.init(activity);
        } else if (dataManager.mInstalledList.entries.size() > 0) {
            loadItems();
        } else if (dataManager.mPendingList.entries.size() >= 0) {
            // sState 4 loads rows now, 5 asks the manager for step 300, 2 shows the empty-list
            // message, and any other value retries loadItems after 50,000 ms through message 1.
            if (GameUpdateManager.sState == 4) {
                loadItems();
            } else if (GameUpdateManager.sState == 5) {
                dataManager.requestStep(300);
            } else if (GameUpdateManager.sState == 2) {
                showErrorMessage("\u7a7a\u7a7a\u5982\u4e5f,\u5feb\u53bb\u5b89\u88c5\u6e38\u620f!");
            } else {
                dataLoading = false;
                uiHandler.sendEmptyMessageDelayed(1, 50000);
            }
        } else if (GameUpdateManager.sState != 1 && GameUpdateManager.sState != 4) {
            if (GameUpdateManager.sState == 2) {
                dataManager.requestStep(299);
            } else if (GameUpdateManager.sState == 5) {
                dataManager.requestStep(300);
            } else {
                dataLoading = false;
                uiHandler.sendEmptyMessageDelayed(1, 50000);
            }
        } else {
            showErrorMessage("\u7a7a\u7a7a\u5982\u4e5f,\u5feb\u53bb\u5b89\u88c5\u6e38\u620f!");
        }

        // Returns no view; rows are shown through listView once the adapter is ready.
        return null;
    }

    private void initAdapter() {
        adapter = new GameListAdapter(getActivity());
        // The adapter receives downloadItems itself, so positions in onBindItem and
        // onItemLongClick index the same list.
        adapter.setItems(downloadItems);
        adapter.setOnItemBindListener(new GameListAdapter.OnItemBindListener() {

            @Override
            public void onBindItem(int position,
                    GameListAdapter.ViewHolder holder) {
                DownloadItem item = downloadItems.get(position);
                // A row without a game id gets a fixed red label button, no size, no progress and
                // no download actions.
                if (item.gameId == null) {
                    holder.gameNameText.setText(item.gameName);
                    holder.describe1Text.setText(item.version);
                    holder.describe2Text.setVisibility(View.GONE);
                    holder.gameIcon.setImageDrawable(item.defaultIcon);
                    holder.gameIcon.setBackgroundDrawable(null);
                    holder.deleteLayout.setVisibility(View.GONE);
                    holder.upgradeInfoLayout.setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadButton
                            .setText("\u5df2\u6700\u65b0");
                    holder.downloadButton.setTextSize(12f);
                    holder.downloadButton.setTextColor(Color
                            .parseColor("#ff5555"));
                    holder.downloadButton
                            .setBackgroundResource(ResourceUtil
                                    .getDrawableId(activity,
                                            "dk_btn_download_shape_red"));
                } else {
                    holder.deleteLayout.setVisibility(View.GONE);
                    holder.upgradeInfoLayout.setVisibility(View.GONE);

                    // If no loader is available the icon keeps whatever the recycled view last
                    // showed.
                    ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
                    if (loader != null) {
                        loader.displayImage(item.iconUrl,
                                holder.gameIcon, displayOptions,
                                imageLoadingListener);
                    }

                    holder.gameNameText.setText(item.gameName);
                    holder.describe1Text.setText(item.version + "-->"
                            + item.newVersion);
                    // item.size must be a decimal number of bytes; Long.parseLong throws
                    // NumberFormatException otherwise.
                    String size = DateUtils.formatSize(Long
                            .parseLong(item.size));
                    holder.describe2Text.setVisibility(View.VISIBLE);
                    holder.describe2Text.setText(size);

                    Bundle b = new Bundle();
                    // On success the bundle carries "state" and "percent"; with no record the row
                    // gets -1 and 0.
                    if (DownloadController.queryDownloadState("", item.gameId, b)) {
                        item.sortIndex = b.getInt("state");
                        item.createTime = b.getInt("percent");
                    } else {
                        item.sortIndex = -1;
                        item.createTime = 0;
                    }
                    // -1 means no known download, so the button is drawn in state 6, the same
                    // state a long click treats as ready to start.
                    if (item.sortIndex == -1) {
                        item.sortIndex = 6;
                    }
                    adapter.updateDownloadButton(holder, item,
                            item.sortIndex, item.createTime);
                }
            }

        });

        adapter.setOnItemLongClickListener(
                new GameListAdapter.OnItemLongClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public boolean onItemLongClick(int position,
                            GameListAdapter.ViewHolder holder) {
                        DownloadItem item = downloadItems.get(position);
                        // State 5 is set by onTaskInstalled, so installed rows ignore long clicks
                        // but still consume them.
                        if (item.sortIndex == 5) {
                            return true;
                        }

                        if (getActivity() != null) {
                            MTAReportUtil.getInstance(getActivity()).reportKVEvent("downmanager_update");
                        }
                        if (item.gameId != null) {
                            // Maps the row state to an action: 6 or 4 start a download (0), 0 or 2
                            // pause (4), 1 installs (1); anything else keeps action 6 and only
                            // redraws the button.
                            int action = 6;
                            if (item.sortIndex == 6
                                    || item.sortIndex == 4) {
                                action = 0;
                            } else if (item.sortIndex == 0
                                    || item.sortIndex == 2) {
                                action = 4;
                            } else if (item.sortIndex == 1) {
                                action = 1;
                            }

                            // The button is redrawn with the new action before the controller
                            // call, so the row reacts at once.
                            adapter.updateDownloadButton(holder, item,
                                    action, item.createTime);

                            if (action == 0) {
                                // the file DownloadController.startDownload writes the game to
                                String apkPath = Environment.getExternalStorageDirectory()
                                        .getAbsolutePath() + File.separator + DateUtils.downloadDir
                                        + File.separator + item.packageName + ".apk";
                                File apkFile = new File(apkPath);
                                // A non-empty file that passes ApkVerifier is deleted along with
                                // its download record, so startDownload begins from an empty slot
                                // instead of an existing file.
                                if (
                                        (apkFile.exists())
                                        && (apkFile.length() > 0)
                                        && (ApkVerifier.isValidApk(apkPath, activity))
                                ) {
                                    apkFile.delete();
                                    DownloadItemManager
                                            .getInstance()
                                            .deleteDownload(activity, item.gameId);
                                }

                                DownloadController.startDownload(getActivity(),
                                        item.packageName,
                                        String.valueOf(item.gameName),
                                        item.gameId,
                                        item.size,
                                        item.downloadUrl,
                                        item.iconUrl);

                                // updateTime is set from the downloaded size in onPaused, so zero
                                // means no bytes were recorded for this row; only then is the
                                // statistic sent.
                                if (item.updateTime == 0L) {
                                    SdkFacade.getInstance().
                                            sendRecommendStatistics(
                                                    "download_statistics", "", "", 3);
                                }
                            } else if (action == 4) {
                                DownloadController.pauseDownload(getActivity(), item.gameId);
                            } else if (action == 1) {
                                DownloadController.installApk(item.gameId);
                            }
                        }

                        return true;
                    }
                });
        // onDataReady follows setAdapter so the list is told its data exists only after the
        // adapter is attached.
        listView.setAdapter(adapter);
        listView.onDataReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the Aria listener and clears the manager callback so neither reaches this
        // view after it is gone.
        unregisterDownloadListener();
        GameUpdateManager.getInstance().clearCallback();
        // Callbacks still arriving check adapter for null and then skip button updates.
        adapter = null;
    }

    public void onLowMemory() {
        if (adapter != null) {
            // Redraws rows from current data; nothing is released here.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgress(String packageName, long updateTime) {
        // Rows are matched by gameId even though the parameter is named packageName.
        int position = indexOfGame(packageName);
        if (position < 0) {
            return;
        }

        DownloadItem item = downloadItems.get(position);
        int firstIndex = listView.getFirstVisiblePosition();
        // A row above the first visible one has no child view, so nothing is drawn.
        if (position - firstIndex < 0) {
            return;
        }
        // Child indices count from the first visible row: row 7 with row 5 first on screen is
        // child 2.
        View convertView = listView.getChildAt(position - firstIndex);
        if ((adapter != null) && (convertView != null)) {
            Bundle b = new Bundle();
            // Unlike onBindItem, a missing record keeps -1 here, and that value is passed to the
            // adapter.
            if (DownloadController.queryDownloadState("", item.gameId, b)) {
                item.sortIndex = b.getInt("state");
                item.createTime = b.getInt("percent");
            } else {
                item.sortIndex = -1;
                item.createTime = 0;
            }
            adapter.updateDownloadButtonFromView(convertView,
                    item, item.sortIndex, item.createTime);
        }
    }

    @Override
    public void onComplete(String packageName) {
        int position = indexOfGame(packageName);
        if (position < 0) {
            return;
        }

        DownloadItem item = downloadItems.get(position);
        int firstIndex = listView.getFirstVisiblePosition();
        if (position - firstIndex < 0) {
            return;
        }
        View convertView = listView.getChildAt(position - firstIndex);
        if ((adapter != null) && (convertView != null)) {
            // Completion is drawn as state 1 at 100 percent, which a long click turns into
            // installApk.
            adapter.updateDownloadButtonFromView(convertView,
                    item, 1,
                    100L);
        }
    }

    @Override
    public void onPaused(String packageName) {
        int position = indexOfGame(packageName);
        if (position < 0) {
            return;
        }

        DownloadItem item = downloadItems.get(position);
        int firstIndex = listView.getFirstVisiblePosition();
        if (position - firstIndex < 0) {
            return;
        }
        View convertView = listView.getChildAt(position - firstIndex);
        if ((adapter != null) && (convertView != null)) {
            // The download record is looked up by the same id used to find the row.
            GPDownloadItemInput gpii = DownloadItemManager
                    .getInstance()
                    .getItem(packageName);
            if (gpii != null) {
                item.sortIndex = gpii.getState();
                item.updateTime = gpii.getDownloadedSize();
                // Percent is downloaded times 100 over total: 30 of 120 bytes gives 25; a zero
                // total gives 0 instead of dividing by zero.
                item.createTime = (int) (gpii.getTotalSize() > 0
                        ? item.updateTime * 100L / gpii.getTotalSize() : 0);
                adapter.updateDownloadButtonFromView(convertView,
                        item, item.sortIndex, item.createTime);
            }
        }
    }

    /**
     * Linear scan returning the first row whose gameId equals the argument, or -1 if none; the
     * argument must be non-null because equals is called on it.
     */
    private int indexOfGame(String packageName) {
        int position = -1;
        for (int i = 0; i < downloadItems.size(); i++) {
            if (packageName.equals(downloadItems.get(i).gameId)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Returns null for a row above the screen; for a row below it, getChildAt yields null past the
     * last child, so callers check for null.
     */
    private View getItemView(int position) {
        View v = null;
        int firstIndex = listView.getFirstVisiblePosition();
        if (position - firstIndex >= 0) {
            v = listView.getChildAt(position - firstIndex);
        }

        return v;
    }

    /**
     * Aria scheduler callbacks; they do nothing until registerDownloadListener hands this object
     * to DownloadController.
     */
    public Aria.DownloadSchedulerListener downloadListener = new Aria.DownloadSchedulerListener() {
        @Override
        public void onTaskStop(DownloadTask task) {
            // Stops are handled like pauses first, then refreshed from the task itself.
            onTaskStopped(task.getDownloadEntity().getGameID(), task);
        }

        @Override
        public void onTaskComplete(DownloadTask task) {
            InstalledGamesView.this.onComplete(task.getDownloadEntity().getGameID());
        }

        @Override
        public void onTaskRunning(DownloadTask task) {
            int position;
            View itemView;

            position = indexOfGame(task.getDownloadEntity().getGameID());
            itemView = getItemView(position);
            // A null tag means no ViewHolder is bound to the view, so there is nothing to update.
            if (itemView == null || itemView.getTag() == null) {
                return;
            }

            DownloadItem item = downloadItems.get(position);
            // Aria's state is converted to the SDK's numbering; unknown states become -1.
            item.sortIndex = mapDownloadState(task.getDownloadEntity().getState());
            item.createTime = task.getPercent();

            String speedText = "", progressText = "";
            // Only state 2 shows the live speed; other states show their text from getStateText.
            if (item.sortIndex == 2) {
                speedText = task.getConvertSpeed();
            } else {
                speedText = getStateText(item.sortIndex);
            }
            // Progress reads as Aria's formatted current size, a slash, then the formatted file
            // size.
            progressText = task.getConvertCurrentProgress() + "/" + task.getConvertFileSize();

            if ((adapter != null) && (itemView.getTag() instanceof GameListAdapter.ViewHolder)) {
                adapter.updateDownloadText((GameListAdapter.ViewHolder) itemView.getTag(), downloadItems.get(position),
                        item.sortIndex, item.createTime, speedText, progressText);
            }
        }

        @Override
        public void onTaskInstalled(DownloadTask task) {
            InstalledGamesView.this.onTaskInstalled(task);
        }
    };

    public void onTaskStopped(String packageName, DownloadTask task) {
        // onPaused first stores the record's state and byte-based percent; the code below then
        // overwrites both with the task's own state and percent.
        onPaused(packageName);

        int position;
        View itemView;

        position = indexOfGame(task.getDownloadEntity().getGameID());
        itemView = getItemView(position);
        if (itemView == null || itemView.getTag() == null) {
            return;
        }

        DownloadItem item = downloadItems.get(position);
        item.sortIndex = mapDownloadState(task.getDownloadEntity().getState());
        item.createTime = task.getPercent();

        String speedText = "", progressText = "";
        if (item.sortIndex == 2) {
            speedText = task.getConvertSpeed();
        } else {
            speedText = getStateText(item.sortIndex);
        }
        progressText = task.getConvertCurrentProgress() + "/" + task.getConvertFileSize();

        if ((adapter != null) && (itemView.getTag() instanceof GameListAdapter.ViewHolder)) {
            adapter.updateDownloadText((GameListAdapter.ViewHolder) itemView.getTag(), downloadItems.get(position),
                    item.sortIndex, item.createTime, speedText, progressText);
        }
    }

    /**
     * 此处用于更新"已安装"行的信息
     */
    public void onTaskInstalled(DownloadTask task) {
        int position;
        View itemView;

        // Every row whose id matches is marked installed at 100 percent, not only the first match.
        if (downloadItems.size() > 0) {
            for (int i = downloadItems.size() - 1; i >= 0; i--) {
                // loadItems drops rows with an empty id, so gameId is non-null here.
                if (downloadItems.get(i).gameId.equals(task.getEntity().getGameID())) {
                    //更新
                    downloadItems.get(i).sortIndex = 5;
                    downloadItems.get(i).createTime = 100L;
                    //更新Item
                    position = indexOfGame(task.getDownloadEntity().getGameID());
                    itemView = getItemView(position);
                    if (itemView == null || itemView.getTag() == null) {
                        // The data change above is already stored, so an off-screen row shows it
                        // when next bound.
                        continue;
                    }
                    if ((adapter != null) && (itemView.getTag() instanceof GameListAdapter.ViewHolder)) {
                        adapter.updateDownloadText((GameListAdapter.ViewHolder) itemView.getTag(), downloadItems.get(position),
                                downloadItems.get(i).sortIndex, downloadItems.get(i).createTime,
                                "", "");
                    }
                }
            }
        }

        // Nothing above removes rows, so this shows the empty-list message only when the list was
        // already empty.
        if (downloadItems.size() <= 0) {
            showErrorMessage("\u7a7a\u7a7a\u5982\u4e5f,\u5feb\u53bb\u5b89\u88c5\u6e38\u620f!");
        }
    }

    /**
     * States 0, 2, 4 and 5 read their label from string resources; any other state, such as 1 or
     * 3, gives an empty string.
     */
    private String getStateText(int state) {
        String text = "";
        switch (state) {
            case 0:
                text = ResourceUtil.getStringValue(activity, "dk_download_state_waiting");
                break;

            case 2:
                text = ResourceUtil.getStringValue(activity, "dk_download_state_loading");
                break;

            case 4:
                text = ResourceUtil.getStringValue(activity, "dk_download_state_pause");
                break;

            case 5:
                text = ResourceUtil.getStringValue(activity, "dk_download_state_installed");
                break;
        }

        return text;
    }

    public void registerDownloadListener() {
        // The returned key is kept so unregisterDownloadListener can remove this listener later.
        listenerKey = DownloadController.registerListener(downloadListener);
    }

    public void unregisterDownloadListener() {
        DownloadController.unregisterListener(listenerKey);
    }

    /**
     * 将Aria里的下载状态值转换成SDK中的下载状态值，
     * 无对应值时返回-1。
     *
     * @param state
     */
    public static int mapDownloadState(int state) {
        // Example: Aria state 6 maps to 4 and 21 maps to 2, while an unlisted value such as 0
        // keeps -1.
        int sdkState = -1;
        switch (state) {
            case 1:
                sdkState = 0;
                break;
            case 3:
                sdkState = 1;
                break;
            case 7:
            case 9:
                sdkState = 3;
                break;
            case 6:
                sdkState = 4;
                break;
            case 5:
                sdkState = 5;
                break;
            case 10:
            case 2:
            case 21:
            case 22:
                sdkState = 2;
                break;
        }

        return sdkState;
    }
}
