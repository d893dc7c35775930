/*
 * Shows a download list that merges the games in PackageStateManager's remote list, which carry a
 * download URL, with its local list of installed games, drawn as already up to date. loadItems
 * builds the merged rows on a worker thread and then rebuilds the adapter on the UI thread through
 * setupAdapter. The binder and the long-click listener share the items list with the
 * DownloadCallback methods, which redraw visible rows as the download controller reports progress.
 * initDisplayOptions must register the state listener and download listener before anything can
 * trigger a load, and onDestroyView clears both.
 */
package com.bridetra.platform.single.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bridetra.platform.single.download.DownloadCallback;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.f.FileNameUtil;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.download.DownloadDirectory;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.launch2.PackageStateManager;
import com.bridetra.platform.single.network.response.DownloadItem.GameItem;
import com.bridetra.platform.single.network.response.download.DownloadItem;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each row's spare fields carry download state: sortIndex holds the status code, updateTime the
 * downloaded byte count, and createTime the whole-number percentage, refreshed from
 * DownloadItemManager on every bind or callback.
 */
public class DownloadListView extends FlipListFragment implements
        DownloadCallback {

    /**
     * 内容项
     */
    private CopyOnWriteArrayList<DownloadItem> items = new CopyOnWriteArrayList<DownloadItem>();
    /**
     * 程序状态管理器
     */
    private PackageStateManager stateManager = PackageStateManager.getInstance();

    /**
     * 界面句柄，收到消息后在未加载时加载列表项
     */
    private Handler uiHandler = new Handler() {
        // Only message 1 triggers a load, and only while no background load is marked as running.
        // That message is posted from initDisplayOptions.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!loading) {
                    loadItems();
                }
            }
        }
    };

    /**
     * Set to true by doLoad at the start of a background load; the handler reads it to avoid
     * starting a second load.
     */
    private boolean loading;

    public DownloadListView(Activity activity) {
        super(activity);
    }

    /**
     * Called from onLoaded on the UI thread after each load, so a fresh adapter is built every
     * time. The binder and long-click listener read rows by position from the same items list the
     * adapter was given, so both see the contents of the latest load.
     */
    private void setupAdapter() {
        state = new FlipListAdapter(getActivity());
        state.setItems(items);
        state.setBinder(new FlipListAdapter.ItemBinder() {
            @Override
            public void bindItem(int position, FlipListAdapter.ViewHolder holder) {

                // items is a CopyOnWriteArrayList, so this read is not disturbed by a load
                // clearing and refilling the list elsewhere.
                final DownloadItem item = items.get(position);

                // 最新状态
                if (item.downloadUrl == null) {

                    // A null downloadUrl marks a local row from rowsOf, so no download state is
                    // looked up. Its icon is the installed app's icon, or null when the package
                    // was not found.
                    holder.gameNameText.setText(item.gameName);
                    holder.versionText.setText(item.version);
                    holder.describeText2.setVisibility(View.GONE);
                    holder.iconView.setImageDrawable(item.defaultIcon);
                    holder.iconView.setBackgroundDrawable(null);

                    // 隐藏进度与描述区域
                    holder.progressBar.setVisibility(View.GONE);
                    holder.upgradeLayout.setVisibility(View.GONE);
                    // The delete area is hidden only for these up-to-date rows; download rows
                    // leave its visibility to updateDownloadState.
                    holder.deleteLayout.setVisibility(View.GONE);

                    // 设置最新标识
                    holder.downloadButton.setText("已最新");
                    holder.downloadButton.setTextSize(12);
                    holder.downloadButton.setTextColor(Color.parseColor("#ff5555"));

                    // 设置状态背景
                    holder.downloadButton.setBackgroundResource(R.getDrawableId(
                            activity, "dk_btn_download_shape_red"));

                } else {
                    // 隐藏进度与描述区域
                    holder.progressBar.setVisibility(View.GONE);
                    // Progress is hidden here first; updateDownloadState at the end of this branch
                    // decides whether to show it again for the current status.
                    holder.upgradeLayout.setVisibility(View.GONE);

                    // 填充项
                    ImageLoader imgLoader = ImageLoaderHolder
                            .getInstance()
                            .getImageLoader();
                    // Without an image loader the icon view is left as it was.
                    if (imgLoader != null) {
                        imgLoader.displayImage(item.iconUrl,
                                holder.iconView, displayOptions,
                                imageLoadingListener);
                    }

                    holder.gameNameText.setText(item.gameName);
                    // Shows the installed version and the offered version side by side, for
                    // example "1.2-->1.3".
                    holder.versionText.setText(item.version + "-->" + item.newVersion);

                    // 设置大小文本
                    String sizeStr = DateUtils.formatSize(
                            Long.parseLong(item.size));

                    // The size text comes from item.size parsed as a long, so a non-numeric size
                    // makes Long.parseLong throw out of bindItem.
                    holder.describeText2.setVisibility(View.VISIBLE);
                    holder.describeText2.setText(sizeStr);

                    // The upgrade layout, hidden above, is shown for any updateInfo other than the
                    // empty string.
                    if (!"".equals(item.updateInfo)) {
                        holder.upgradeLayout.setVisibility(View.VISIBLE);
                        holder.upgradeInfoText.setText(item.updateInfo);
                    }

                    // 设置状态
                    GPDownloadItemInput downloadItemInfo = DownloadItemManager
                            .getInstance()
                            .getDownloadItem(item.downloadUrl);
                    // The download record is looked up by URL on every bind, so a row that scrolls
                    // back into view shows the manager's current state rather than a cached one.
                    if (downloadItemInfo != null) {
                        item.sortIndex = downloadItemInfo
                                .getStatus();
                        item.updateTime = downloadItemInfo
                                .getDownloadedSize();
                        // Progress is a whole percentage taken with long arithmetic: 3,000,000 of
                        // 12,000,000 bytes gives 3,000,000*100/12,000,000 = 25. The multiply comes
                        // before the divide so the result is not truncated to 0. A total size of 0
                        // (not yet known) leaves the progress as it was.
                        if (downloadItemInfo.getTotalSize() > 0) {
                            item.createTime = (int) (item.updateTime
                                    * 100
                                    / downloadItemInfo
                                    .getTotalSize());
                        }
                    } else {
                        // With no record the row is reset to status -1, zero bytes and zero
                        // percent.
                        item.sortIndex = -1;
                        item.updateTime = 0;
                        item.createTime = 0;
                    }
                    // A status of -1, whether it comes from a missing record or from the record
                    // itself, is drawn as 6. The long-click handler treats 6 as a row it may
                    // start.
                    if (item.sortIndex == -1) {
                        item.sortIndex = 6;
                    }

                    // Draws the button and progress for the status and percentage stored on the
                    // item.
                    state.updateDownloadState(
                            holder, item, item.sortIndex,
                            item.createTime);
                }
            }
        });

        state.setLongClickListener(new FlipListAdapter.ItemLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onItemLongClick(int position, FlipListAdapter.ViewHolder holder) {

                final DownloadItem item = items.get(position);

                // Local rows have no URL, so a long press on them changes nothing but is still
                // consumed.
                if (item.downloadUrl != null) {

                    // Maps the current status to the action to take: 6 or 4 gives 0 (start), 0 or
                    // 2 gives 4 (stop), 1 stays 1 (install), and any other value keeps 6, which
                    // leads to no action. For example, a row at status 2 becomes 4 and
                    // stopDownload is called.
                    int status = 6;

                    if (item.sortIndex == 6
                            || item.sortIndex == 4) {
                        status = 0;
                    } else if (item.sortIndex == 0
                            || item.sortIndex == 2) {
                        status = 4;
                    } else if (item.sortIndex == 1) {
                        status = 1;
                    }

                    // The row is redrawn with the new status before the controller is called, so
                    // the button changes before any callback arrives.
                    state.updateDownloadState(
                            holder, item, status, item.createTime);

                    // The target path is the download directory plus the APK file name derived
                    // from the URL; the install branch builds the same path again.
                    if (status == 0) {

                        // 启动下载
                        String path = DownloadDirectory
                                .getInstance(GamePlusAPI.getInstance()
                                        .getContextInstance()).getDownloadPath()
                                + "/"
                                + FileNameUtil.getApkFileName(item.downloadUrl);
                        File file = new File(path);
                        // A non-empty file already at the target path is checked with
                        // ApkVerifier.isValidApk. When the check passes, the file and its manager
                        // record are removed before the download starts. The download therefore
                        // never resumes onto that file.
                        if (file.exists() && file.length() > 0) {
                            boolean validApk = ApkVerifier.isValidApk(
                                    path, GamePlusAPI
                                            .getInstance()
                                            .getContextInstance());
                            if (validApk) {
                                file.delete();
                                DownloadItemManager
                                        .getInstance().deleteDownload(
                                                activity,
                                                item.packageName);
                            }
                        }

                        // The game name from the row's text view is passed twice, and the
                        // downloaded byte count held in updateTime is passed as the last argument.
                        DownloadController controller = DownloadController
                                .getInstance();
                        controller.startDownload(item.iconUrl,
                                item.downloadUrl, holder.gameNameText
                                        .getText().toString(),
                                holder.gameNameText.getText()
                                        .toString(),
                                item.versionCode, item.packageName,
                                Long.parseLong(item.size),
                                item.newVersion, item.updateTime);

                        // A statistics event is reported only when no bytes were recorded for this
                        // download before the press.
                        if (item.updateTime == 0) {
                            StatisticsManager statistics = StatisticsManager.getInstance();
                            statistics.report("download_statistics", "",
                                    "", 3);
                        }

                    } else if (status == 4) {
                        DownloadController.getInstance().stopDownload(
                                item.downloadUrl);
                    } else if (status == 1) {
                        // Opens the system installer on the downloaded file by giving the APK MIME
                        // type with a file URI.
                        Intent installIntent = new Intent(
                                Intent.ACTION_VIEW);
                        installIntent
                                .setDataAndType(
                                        Uri.fromFile(new File(DownloadDirectory
                                                .getInstance(GamePlusAPI.getInstance()
                                                        .getContextInstance()).getDownloadPath()
                                                + "/"
                                                + FileNameUtil.getApkFileName(item.downloadUrl))),
                                        "application/vnd.android.package-archive");
                        getActivity().startActivity(installIntent);
                    }
                }

                // Returns true for every row, so long presses never fall through to other
                // handlers.
                return true;
            }
        });

        // The new adapter replaces any previous one, and the pull-to-refresh state is ended once
        // rows are in place.
        listView.setAdapter(this.state);
        listView.onRefreshComplete();
    }

    /**
     * Clears old rows, then registers the state listener and the download listener before pruning
     * and deciding how to load. Registering first matters because stateManager.init or
     * dispatchRequest can lead to onStateChanged, which calls loadItems. Returns null.
     */
    @Override
    public View initDisplayOptions() {
        super.initDisplayOptions();

        this.items.clear();

        registerLoadCallback();

        DownloadController.getInstance().setDownloadListener(
                this);

        // 移除已下载完成的远程项
        for (Iterator<GameItem> iter = stateManager.remotePackages.items
                .iterator(); iter.hasNext(); ) {
            // Remote games whose download record has status 1 are removed from the state manager's
            // own remote list, so the removal lasts beyond this view.
            GameItem each = iter.next();
            GPDownloadItemInput downloadItemInfo = DownloadItemManager
                    .getInstance()
                    .getDownloadItem(each.downloadUrl);
            if (downloadItemInfo != null
                    && downloadItemInfo.getStatus() == 1) {
                iter.remove();
            }
        }

        // With no whitelist yet the state manager is initialised instead of loading; the rows
        // appear when its listener fires.
        if (this.stateManager.whitelist == null) {
            // 加载请求
            this.stateManager.init(this.activity);
        } else {

            // 先加载远程数据
            if (this.stateManager.remotePackages.items
                    .size() > 0) {
                // Remote entries present means a load can run right away.
                loadItems();
            } else {
                if (this.stateManager.localPackages.items
                        .size() >= 0) {
                    // State 4 loads immediately, state 5 asks the manager for request 300, state 2
                    // shows the empty message, and any other state posts message 1 so the handler
                    // loads later.
                    if (PackageStateManager.state == 4) {
                        loadItems();
                    } else {
                        if (PackageStateManager.state == 5) {
                            stateManager.dispatchRequest(300);
                        } else if (PackageStateManager.state == 2) {
                            this.showErrorMessage("空空如也,快去安装游戏!");
                        } else {
                            // 请求一次
                            loading = false;
                            // Clears the loading flag so the handler does not skip the delayed
                            // load.
                            this.uiHandler.sendEmptyMessageAtTime(
                                    1, 50000);
                        }
                    }
                } else {
                    // State 1 or 4 shows the empty message, state 2 asks for request 299, state 5
                    // for request 300, and any other state posts the delayed message 1.
                    if (PackageStateManager.state == 1 || PackageStateManager.state == 4) {
                        this.showErrorMessage("空空如也,快去安装游戏!");
                    } else if (PackageStateManager.state == 2) {
                        stateManager
                                .dispatchRequest(299);
                    } else {
                        if (PackageStateManager.state == 5) {
                            stateManager.dispatchRequest(300);
                        } else {
                            // 请求一次
                            loading = false;
                            this.uiHandler.sendEmptyMessageAtTime(
                                    1, 50000);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Clearing both listeners stops download and state callbacks from reaching this view. Nulling
     * state makes the callbacks' null checks skip any redraw.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadController.getInstance().setDownloadListener(null);
        PackageStateManager.getInstance().clearListener();
        this.state = null;
    }

    /**
     * 设置加载完成回调
     */
    private void registerLoadCallback() {
        // Each state change from PackageStateManager starts a full reload of the merged list.
        PackageStateManager.getInstance()
                .setListener(new PackageStateManager.StateListener() {
                    @Override
                    public void onStateChanged() {
                        loadItems();
                    }
                });
    }

    /**
     * Finds the row by download URL and converts its list position to a child index. For example,
     * row 7 with first visible position 5 is child 2. A negative index means the row is scrolled
     * above the screen, and getChildAt returns null for rows below it, so off-screen rows are
     * skipped and redrawn on their next bind.
     */
    @Override
    public void onProgress(String id, long total) {
        int position = indexOf(id);
        if (position >= 0) {

            DownloadItem item = this.items.get(position);

            int first = listView.getFirstVisiblePosition();
            int viewPosition = position - first;
            if (viewPosition >= 0) {
                View convertView = listView.getChildAt(viewPosition);
                if (state != null && convertView != null) {

                    // 获取下载状态
                    GPDownloadItemInput downloadItemInfo = DownloadItemManager
                            .getInstance()
                            .getDownloadItem(id);

                    // Without a manager record the view is not redrawn and the item keeps its
                    // previous values.
                    if (downloadItemInfo != null) {
                        item.sortIndex = downloadItemInfo
                                .getStatus();
                        item.updateTime = downloadItemInfo
                                .getDownloadedSize();
                        // Same whole-percentage formula as in bindItem, skipped while the total
                        // size is 0.
                        if (downloadItemInfo.getTotalSize() > 0) {
                            item.createTime = (int) (item.updateTime
                                    * 100
                                    / downloadItemInfo
                                    .getTotalSize());
                        }

                        state.updateDownloadStateFromView(
                                convertView, item,
                                item.sortIndex, item.createTime);
                    }
                }
            }
        }
    }

    /**
     * Uses the same position-to-child mapping as onProgress; the item fields are updated even when
     * the row is off screen.
     */
    @Override
    public void onComplete(String id) {

        // Redraws the row as status 1 at 100% without reading the download manager. The item's
        // status and progress are set to match before the next bind.
        int position = indexOf(id);
        if (position >= 0) {

            DownloadItem item = this.items.get(position);
            item.sortIndex = 1;
            item.createTime = 100;

            int first = listView.getFirstVisiblePosition();
            int viewPosition = position - first;

            if (viewPosition >= 0) {
                View convertView = listView.getChildAt(viewPosition);
                if (state != null && convertView != null) {
                    state.updateDownloadStateFromView(
                            convertView, item,
                            1,
                            100);
                }
            }
        }
    }

    /**
     * Handled the same way as onProgress: the paused state and byte count are read back from the
     * manager record before redrawing the visible row.
     */
    @Override
    public void onPaused(String id) {
        int position = indexOf(id);
        if (position >= 0) {

            DownloadItem item = this.items.get(position);

            int first = listView.getFirstVisiblePosition();
            int viewPosition = position - first;

            if (viewPosition >= 0) {
                View convertView = listView.getChildAt(viewPosition);
                if (state != null && convertView != null) {
                    // 获取下载状态
                    GPDownloadItemInput downloadItemInfo = DownloadItemManager
                            .getInstance()
                            .getDownloadItem(id);
                    if (downloadItemInfo != null) {
                        item.sortIndex = downloadItemInfo
                                .getStatus();
                        item.updateTime = downloadItemInfo
                                .getDownloadedSize();
                        if (downloadItemInfo.getTotalSize() > 0) {
                            item.createTime = (int) (item.updateTime
                                    * 100
                                    / downloadItemInfo
                                    .getTotalSize());
                        }

                        state.updateDownloadStateFromView(
                                convertView, item,
                                item.sortIndex, item.createTime);
                    }
                }
            }
        }
    }

    /**
     * 加载更新项
     */
    private void loadItems() {
        // doInBackground runs the merge on a worker thread; onPostExecute runs onLoaded on the UI
        // thread, where items and the adapter are touched.
        new AsyncTask<List<DownloadItem>, Void, List<DownloadItem>>() {

            @Override
            protected List<DownloadItem> doInBackground(List<DownloadItem>... params) {
                return doLoad(params);
            }

            protected List<DownloadItem> doLoad(List<DownloadItem>... params) {
                // The flag is set on the worker thread that the handler checks from the UI thread.
                loading = true;
                // The rows are merged into a local list here; items itself is replaced on the UI
                // thread in onLoaded.
                List<DownloadItem> merged = new ArrayList<DownloadItem>();
                List<DownloadItem> remoteRows = rowsOf(DownloadListView.this.stateManager.remotePackages, true);
                List<DownloadItem> localRows = rowsOf(DownloadListView.this.stateManager.localPackages, false);
                merged.addAll(remoteRows);

                // 追加本地列表中不与远程列表重复的内容
                if (!merged.isEmpty()) {
                    for (int i = 0; i < localRows.size(); i++) {
                        DownloadItem itemLocal = localRows.get(i);
                        String id = itemLocal.packageName;
                        boolean duplicated = false;
                        for (DownloadItem item :
                                remoteRows) {
                            if (item.packageName.equals(id)) {
                                duplicated = true;
                                break;
                            }
                        }
                        if (!duplicated) {
                            merged.add(itemLocal);
                        }
                    }
                } else {
                    merged.addAll(localRows);
                }

                return merged;
            }

            @Override
            protected void onPostExecute(List<DownloadItem> result) {
                onLoaded(result);
            }

            // An empty result shows the empty message and leaves the previous adapter and loading
            // state alone; otherwise loading is marked done and the adapter is rebuilt.
            protected void onLoaded(List<DownloadItem> result) {
                DownloadListView.this.items.clear();
                DownloadListView.this.items.addAll(result);
                if (items.isEmpty()) {
                    DownloadListView.this.showErrorMessage("空空如也,快去安装游戏!");
                    return;
                }
                updateLoadingState(true);
                setupAdapter();
            }
        }.execute(items);
    }

    /**
     * The rows of one of the state manager's lists: a remote game offers its newer version for
     * download; a local one is drawn up to date, with its installed version and icon and no
     * download URL.
     */
    private List<DownloadItem> rowsOf(com.bridetra.platform.single.network.response.DownloadItem packages,
            boolean remote) {
        // getPackageInfo throws when the package is not installed; the catch keeps installed as
        // null so the version from the response is used. Remote rows keep the downloadUrl that
        // DownloadItem.of gives them. Local rows have it cleared, which sends them down bindItem's
        // up-to-date branch.
        List<DownloadItem> rows = new ArrayList<DownloadItem>();
        PackageManager pm = activity.getPackageManager();
        for (GameItem game : packages.items) {
            PackageInfo installed = null;
            try {
                installed = pm.getPackageInfo(game.packageName, 0);
            } catch (Exception e) {
                // not installed (any more): the answer's version stands
            }
            DownloadItem row = DownloadItem.of(game,
                    installed != null ? installed.versionName : game.versionName);
            if (!remote) {
                row.downloadUrl = null;
                row.defaultIcon = installed != null ? installed.applicationInfo.loadIcon(pm) : null;
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * 查找指定项所对应的位置序数
     */
    private int indexOf(String id) {
        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).downloadUrl)) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
