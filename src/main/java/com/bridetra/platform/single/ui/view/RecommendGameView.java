/*
 * Shows a paged list of recommended games, hides any game whose APK already sits in the download
 * directory and passes ApkVerifier, and mirrors each game's download state on its row. Pages are
 * fetched through HttpClient2 with request id 46. onSuccess hands each page to addItems, which
 * filters it and keeps fetching pages until at least eight rows are held or the server runs out,
 * then rebuilds the adapter. Row taps go to RecommendItemClickListener, long presses start or
 * pause downloads, and DownloadCallback events redraw or remove the matching row. The adapter, the
 * listeners and the callbacks all share the items list.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.download.DownloadCallback;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.GameListResponse;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;
import com.bridetra.platform.single.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*@description 精品推荐
 * 
 * 推荐游戏列表，本地已下载并校验通过的游戏不显示。
 * 
 */
public class RecommendGameView extends FlipListFragment implements DownloadCallback, HttpCallback {

    /**
     * Rows in display order; the adapter, RecommendItemClickListener and the download callbacks
     * all index into this same list, so an index here is a row position.
     */
    List<RecommendGameData> items = new ArrayList<RecommendGameData>();

    /**
     * Set once a page returns fewer than pageSize entries; after that onFragmentGet and
     * pull-to-refresh stop requesting and only show the no-more-data footer.
     */
    private boolean noMoreData = false;

    private Logger logger = Logger.getLogger(RecommendGameView.class.getSimpleName());
    /**
     * 1-based page number sent with every request; it is incremented before each follow-up fetch.
     */
    int page = 1;
    int pageSize = 10;

    int selectedIndex = -1;
    /**
     * Text shown after the formatted download count in each row.
     */
    public static String downloadSuffix = "次下载    ";
    /**
     * First visible row, captured before a pull-to-refresh fetch and restored with setSelection
     * once the next page is bound, so rebuilding the adapter does not jump the list back to the
     * top.
     */
    private int savedFirstVisible;

    public RecommendGameView(Activity activity) {
        super(activity);
    }

    public interface ItemListCallback {
        void onListLoaded(List items);
    }

    /**
     * Builds a fresh adapter over items and wires the row binder, the long-press handler, the tap
     * listener and pull-to-refresh; addItems calls this after every accepted page, replacing the
     * previous adapter.
     */
    private void initAdapter() {
        state = new FlipListAdapter(getActivity(), items);
        state.setViewCreatedListener(new FlipListAdapter.ViewCreatedListener() {
            @Override
            public void onViewCreated(View clone, int position, FlipListAdapter.ViewHolder referenceHolder) {

            }
        });
        state.setBinder(new FlipListAdapter.ItemBinder() {
            @Override
            public void bindItem(int index, FlipListAdapter.ViewHolder holder) {
                // Rows are reused, so the delete, upgrade and progress views are hidden first and
                // are shown again only by updateDownloadState below.
                holder.deleteLayout.setVisibility(View.GONE);
                holder.upgradeLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                RecommendGameData item = items.get(index);
                holder.gameNameText.setText(item.getGameName());
                String downloadNum = item.getDownloadNum();
                String packageSize = item.getApkSize();
                // getApkSize must be a decimal byte count; a non-numeric value throws here and the
                // bind fails.
                packageSize = DateUtils.formatSize(Long.parseLong(packageSize));
                holder.describeText1.setText(packageSize);
                holder.describeText1.setTextColor(Color.parseColor("#777777"));
                String num = null;
                String suffix = downloadSuffix;
                // A missing count is replaced by a random one, which is stored back on the item so
                // later binds read it as the item's count.
                if (TextUtils.isEmpty(downloadNum)) {
                    item.setDownloadNum(DateUtils.randomDownloadCount() + "");
                    num = item.getDownloadNum();
                } else {
                    try {
                        // Example: "2500000" gives tenThousands 250, and 250 / 10000 gives
                        // hundredMillions 0, so the row shows "250万+"; "300000000" gives 30000 and
                        // then 3, so it shows "3亿+"; "5000" gives 0 and 0 and is shown as is
                        // because it exceeds 1000; 1000 or less is replaced by a random count.
                        int tenThousands = parseTenThousands(downloadNum);
                        int hundredMillions = parseTenThousands("" + tenThousands);
                        if (hundredMillions > 0) {
                            num =hundredMillions + "亿+";
                        } else if (tenThousands > 0) {
                            num = tenThousands + "万+";
                            
                        } else if (Integer.parseInt(item.getDownloadNum()) > 1000) {
                            num = downloadNum;
                        } else {
                            item.setDownloadNum(DateUtils.randomDownloadCount() + "");
                            num = item.getDownloadNum();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The count is drawn in red and the suffix in grey; Html.fromHtml turns the font
                // tags into styled spans.
                String finalHtml = "<font color=\"#ff5555\">" + num
                        + "</font><font color=\"#777777\">" + suffix;
                holder.describeText2.setText(Html
                        .fromHtml(finalHtml));
                String gameIcon = item.getGameIconUrl();

                ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
                // Icons load only once the shared ImageLoader exists; otherwise the reused view
                // keeps whatever image it already holds.
                if (loader != null)
                    loader.displayImage(gameIcon, holder.iconView, displayOptions,
                            imageLoadingListener);

                // 同步当前下载状态
                GPDownloadItemInput itm = DownloadItemManager.getInstance().getItem(
                        item.getGameId());
                // Copies state, downloaded bytes and percent from DownloadItemManager into
                // sortOrder, updateTime and createTime; with no manager entry the item keeps its
                // earlier values.
                if (itm != null) {
                    item.sortOrder = itm.getState();
                    item.updateTime = itm.getDownloadedSize();
                    long total = itm.getTotalSize();
                    // When getTotalSize is 0 or less, getFileSize is used instead; if both are 0
                    // the percent is left unchanged, so there is no division by zero. Example:
                    // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                    if (total <= 0) {
                        total = itm.getFileSize();
                    }
                    if (total > 0) {
                        item.createTime = (int) (item.updateTime * 100 / total);
                    }
                }
                state.updateDownloadState(holder, item,
                        item.sortOrder, item.createTime);
            }
        });

        state.setLongClickListener(new FlipListAdapter.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int index,
                    FlipListAdapter.ViewHolder holder) {
                // Long press toggles the download: state -1 becomes 0, 0 or 2 becomes 4, and 4
                // becomes 0; any other state leaves sort at -1, so the row is only redrawn.
                final RecommendGameData item = items.get(index);
                int sort = -1;
                if (item.sortOrder == -1) {
                    sort = 0;
                } else if (item.sortOrder == 0 || item.sortOrder == 2) {
                    sort = 4;
                } else if (item.sortOrder == 4) {
                    sort = 0;
                }
                state.updateDownloadState(holder, item, sort,
                        item.createTime);
                // Moving to 0 queues the task with the byte count held in updateTime; the
                // statistics report is sent only when no bytes have been downloaded yet, so a
                // resumed download is not counted again.
                if (sort == 0) {
                    DownloadManager.getInstance().addDownloadTask(
                            item.getGameId(),
                            item.getGameDownloadUrl(),
                            item.getApkName(),
                            item.getGameIconUrl(),
                            item.getGameName(),
                            item.getPackageName(),
                            Long.parseLong(item.getApkSize()),
                            item.getVersionName(), item.updateTime);
                    if (item.updateTime == 0) {
                        StatisticsManager
                                .getInstance()
                                .report("download_statistics", "", "",
                                        2);
                    }
                } else if (sort == 4) {
                    DownloadManager.getInstance().pauseDownload(
                            item.getGameId());
                }
                return true;
            }
        });
        // The tap listener reads items and state through this view, so it sees the adapter
        // installed on the next line.
        listView.setOnItemClickListener(new RecommendItemClickListener(this));
        listView.setAdapter(state);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads the next page instead of reloading the first, and does
                // nothing once noMoreData is set.
                if (!noMoreData) {
                    savedFirstVisible=listView.getFirstVisiblePosition();
                    page += 1;
                    onFragmentGet();
                }
            }
        });
    }

    @Override
    public void onFragmentGet() {
        super.onFragmentGet();
        // Requests page number page with pageSize entries; the reply reaches onSuccess with httpID
        // 46.
        if (!noMoreData) {
            String requestData = UserSession.getInstance().buildRequest(
                    new int[] { 1, page, pageSize });
            HttpClient2.getInstance().request(
                    "http://api.example/standalone/getGameRecommendHotorBest",
                    46, requestData, this);
        } else {
            if (listView != null)
                listView.showNoMoreData();
        }
    }

    @Override
    public View initDisplayOptions() {
        super.initDisplayOptions();
        // Only the first display triggers a fetch; when items already holds rows, the loaded state
        // is shown straight away.
        if (items.isEmpty()) {
            String requestData = UserSession.getInstance().buildRequest(
                    new int[] { 1, page, pageSize });
            HttpClient2.getInstance().request(
                    "http://api.example/standalone/getGameRecommendHotorBest",
                    46, requestData, this);

        } else {
            updateLoadingState(true);
        }
        return null;
    }

    private void addItems(List<RecommendGameData> temp) {

        /*
         * 本地有的apk不显示,做一层过滤处理
         */
        for (RecommendGameData itm : temp) {
            // Each candidate is checked for <gameId>.apk inside DateUtils.downloadDir on external
            // storage; a game is dropped only if that file lies inside the directory, is non-empty
            // and passes ApkVerifier; otherwise it is appended.
            String sdPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            String fName = itm.getGameId() + ".apk";
            File tempDir = new File(sdPath + File.separator
                    + DateUtils.downloadDir);
            if (tempDir.isDirectory()) {
                sdPath = tempDir.getAbsolutePath() + File.separator + fName;

                File fi = new File(sdPath);
                // 如果有
                if (isInsideDir(tempDir, fi) && fi.exists()) {
                    if (fi.length() > 0) {
                        // 并且校验成功
                        if (ApkVerifier.verify(sdPath, activity)) {

                            continue; // 不取
                        }
                    }
                }
            }
            items.add(itm);
        }

        // While more pages may exist, fewer than 8 accumulated rows triggers an immediate fetch of
        // the next page and returns before the adapter is built. Example: with pageSize 10, if 3
        // rows of page 1 are filtered out, items holds 7 and page 2 is fetched.
        if (!noMoreData) {
            // 不足8项时继续请求下一页
            if (items.size() < 8) {
                page += 1;
                onFragmentGet();
                return;
            }
        } else if (items.size() < 0) {
            showErrorMessage("木有啦,您把游戏都下完啦！");
            return;
        }
        // Rebuilds the adapter over all accumulated items, ends the refresh spinner and restores
        // the scroll position captured in onRefresh, which is 0 on the first load.
        updateLoadingState(true);
        initAdapter();
        listView.onRefreshComplete();
        listView.setSelection(savedFirstVisible);
    }

    @Override
    public void onSuccess(int httpID, BaseResponse response, int method) {
        // Only responses for request id 46 with result code 0 are handled; other codes are ignored
        // without touching the loading state.
        if (httpID == 46) {
            GameListResponse gameListResponse = (GameListResponse) response;
            int status = gameListResponse.getResultCode();
            if (status == 0) {
                DKCrossRecommendData dkCrossRecommendData = gameListResponse
                        .getData();
                if (dkCrossRecommendData != null) {
                    List<RecommendGameData> list = dkCrossRecommendData
                            .getCommonGamesList();
                    // A short page is taken as the last one; noMoreData is set before addItems
                    // runs, so addItems will not fetch again.
                    if (list.size() < pageSize) {
                        if (listView != null) {
                            listView.showNoMoreData();
                        }
                        noMoreData = true;
                    }
                    addItems(list);
                }
            }
        }
    }

    @Override
    public void onError(HttpError status, int httpID) {}

    @Override
    public void onProgress(long size, long current, int httpID) {
    }

    @Override
    public void onFailure(int type, int resultCode, int errorDetailType,
            String errorInfo) {
        // A failure switches the loading state only when an adapter exists; before the first page
        // is bound, nothing changes.
        if (state != null) {
            updateLoadingState(false);
        }
    }

    /**
     * Confirmation dialog for one game that shows its name, description and size with a single
     * download button; being an inner class, it uses the outer view's activity for resource
     * lookups and its logger.
     */
    class DownloadConfirmDialog extends Dialog {

        private RecommendGameData gameItem;

        private TextView nameText;
        private TextView contentText;
        private TextView sizeText;
        private ImageView gameImage;
        private ImageView closeButton;
        private ImageView backButton;
        private Button startDownloadButton;
        private Button normalDownloadButton;
        private View.OnClickListener confirmListener;

        public DownloadConfirmDialog(Context context, RecommendGameData item,
                View.OnClickListener listener) {
            super(context);
            gameItem = item;
            confirmListener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.getLayoutId(activity,
                    "dk_layout_download_dialog_transparent"));

            nameText = (TextView) findViewById(R.getId(activity,
                    "txtGameName"));
            contentText = (TextView) findViewById(R.getId(activity,
                    "txtGameContent"));
            sizeText = (TextView) findViewById(R.getId(activity,
                    "txtGameSize"));
            gameImage = (ImageView) findViewById(R.getId(activity,
                    "gameImage"));
            gameImage.setVisibility(View.GONE);

            nameText.setText(gameItem.getGameName());
            String des = gameItem.getGameDesc();
            // A null description hides the text view, while an empty one still shows an empty
            // line.
            if (des != null) {
                logger.debug("initView  des != null");
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(des);
            } else {
                contentText.setVisibility(View.GONE);
            }

            StringBuffer gameSize = new StringBuffer();
            // getApkSize is parsed as a byte count and converted with DateUtils.toMegabytes before
            // "M" is appended.
            String packagesize = DateUtils.toMegabytes(Long.valueOf(
                    gameItem.getApkSize()).longValue());
            gameSize.append(packagesize).append("M");
            sizeText.setText(gameSize.toString());

            closeButton = (ImageView) findViewById(R.getId(activity,
                    "dkMainHeadClose"));
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            backButton = (ImageView) findViewById(R.getId(activity,
                    "dkMainHeadBack"));
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            startDownloadButton = (Button) findViewById(R.getId(activity,
                    "startAndSaveDownloadbtn"));
            startDownloadButton
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Runs the caller's action first, then closes the dialog.
                            confirmListener.onClick(v);
                            dismiss();
                        }
                    });

            normalDownloadButton = (Button) findViewById(R.getId(activity,
                    "nomalDownloadbtn"));
            // Only the start button is offered, and its label is replaced with the
            // dk_txt_start_download string.
            normalDownloadButton.setVisibility(View.GONE);
            startDownloadButton.setText(R.getStringId(activity,
                    "dk_txt_start_download"));
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, so a file whose
     * resolved path leaves dir returns false. The separator appended to base stops a sibling
     * directory named dl2 from matching dl. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 返回以万为单位的数值，解析失败时为0
    private static int parseTenThousands(String numValue) {
        // Integer division drops the remainder, so "129999" gives 12; values beyond int range,
        // such as "3000000000", fail to parse and also give 0.
        int hundredMillions=0;
        try {
            hundredMillions = Integer.parseInt(numValue);
            hundredMillions /= 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hundredMillions;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from DownloadManager and drops the adapter; with items cleared, indexOfGame
        // returns -1, so later download events end early.
        DownloadManager.getInstance().setFallbackListener((DownloadCallback) null);
        items.clear();
        state=null;
    }

    @Override
    public void onProgress(String gamePackage, long percent) {
        // The event's gamePackage is matched against getGameId; events for games not in the list
        // are ignored.
        int itemIndex = indexOfGame(gamePackage);
        if (itemIndex < 0) {
            return;
        }
        RecommendGameData item = items.get(itemIndex);
        int visiblePosition = listView.getFirstVisiblePosition();
        logger.debug("onDownloadProgress gameid = " + gamePackage
                + " itemIndex = " + itemIndex + " visiblePosition="
                + visiblePosition + " percent = " + percent);
        // Only rows on screen are redrawn: item index minus first visible position gives the child
        // index, so item 7 with first visible 5 is child 2. Rows scrolled above or below return
        // early and pick up the state on their next bind.
        if (itemIndex - visiblePosition < 0) {
            return;
        }
        View clone = listView.getChildAt(itemIndex - visiblePosition);
        if (state == null || clone == null) {
            return;
        }
        GPDownloadItemInput itm = DownloadItemManager.getInstance().getItem(gamePackage);
        if (null == itm) {
            return;
        }
        item.sortOrder = itm.getState();
        item.updateTime = itm.getDownloadedSize();
        // Unlike bindItem, there is no getFileSize fallback here; without a known total, only the
        // state and byte count are updated.
        if (itm.getTotalSize() > 0) {
            item.createTime = (int) (item.updateTime * 100 / itm.getTotalSize());
        }
        state.updateDownloadStateFromView(clone, item,
                item.sortOrder, item.createTime);
    }

    @Override
    public void onComplete(String gamePackage) {
        int itemIndex = indexOfGame(gamePackage);
        if (itemIndex >= 0) {
            if (state != null) {
                // A finished game is removed from the adapter, and the empty message is shown once
                // nothing remains.
                state.removeItem(itemIndex);
                if (state.getCount() == 0) {
                    showErrorMessage("木有啦,您把游戏都下完啦！");
                }
            }

            // Passes DownloadFlipView's simple name to GameManagerView.refreshIfMatch, only when
            // the finished game was in this list.
            GameManagerView.refreshIfMatch(DownloadFlipView.class.getSimpleName());
        }
    }

    @Override
    public void onPaused(String gamePackage) {
        // Same row lookup, visibility check and state copy as the progress callback.
        int itemIndex = indexOfGame(gamePackage);
        if (itemIndex < 0) {
            return;
        }
        RecommendGameData item = items.get(itemIndex);
        int visiblePosition = listView.getFirstVisiblePosition();
        logger.debug("onDownloadPause gameid = " + gamePackage + " itemIndex = "
                + itemIndex + " visiblePosition=" + visiblePosition);
        if (itemIndex - visiblePosition < 0) {
            return;
        }
        View clone = listView.getChildAt(itemIndex - visiblePosition);
        if (state == null || clone == null) {
            return;
        }
        GPDownloadItemInput itm = DownloadItemManager.getInstance().getItem(gamePackage);
        if (null == itm) {
            return;
        }
        item.sortOrder = itm.getState();
        item.updateTime = itm.getDownloadedSize();
        if (itm.getTotalSize() > 0) {
            item.createTime = (int) (item.updateTime * 100 / itm.getTotalSize());
        }
        state.updateDownloadStateFromView(clone, item,
                item.sortOrder, item.createTime);
    }

    /**
     * Linear scan returning the first row whose getGameId equals gamePackage, or -1 when none
     * does; gamePackage must not be null.
     */
    private int indexOfGame(String gamePackage) {
        int itemIndex = -1;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            if (gamePackage.equals(items.get(i).getGameId())) {
                itemIndex = i;
                break;
            }
        }
        return itemIndex;
    }
}
