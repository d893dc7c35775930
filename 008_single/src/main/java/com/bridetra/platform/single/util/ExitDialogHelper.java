/*
 * Builds the game-promotion dialogs: an exit dialog and an award dialog, each of which can show
 * recommended games as one banner or a grid of up to four icons, a paged hot-game list opened from
 * their recommend buttons, and several plainer dialogs that share one window setup. The hot-game
 * list runs on static state shared by every call: goodGames feeds the adapters,
 * DKSuspensionView.hotList and hotPageNum carry loaded pages between dialogs, and footerView,
 * inflated by createExitDialog or createAwardDialog, is the loading row the list attaches. Pages
 * are requested through NetworkClient with tag 46 and answered in requestCallback, which appends
 * the games and then either sets up the list or refreshes it. Every download entry point first
 * asks GameDownloadManager whether the game is installed or already downloading, and only then
 * hands it a RecommendGameData and starts the download.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.adapter.RecommendGameAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.ExitRecommendGame;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.item.ShareInfo;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.RequestManager;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.CrossRecommendResult;
import com.bridetra.platform.single.payment.GameDownloadManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.suspend.DKSuspensionView;
import com.bridetra.platform.single.suspend.SuspensionHelper;
import com.bridetra.platform.single.suspend.SuspensionManager;
import com.bridetra.platform.single.view.InsertBannerDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper. All of its state lives in static fields, so every dialog it builds shares
 * one hot-game list, one footer view, one loading dialog and one recommended-games list.
 */
public class ExitDialogHelper {
    private static Logger logger = Logger.getLogger(ExitDialogHelper.class
            .getSimpleName());
    /**
     * Last visible list position recorded when scrolling stopped. It is compared with
     * goodGames.size() to tell whether the footer row is in view and the next page must be
     * requested.
     */
    private static int lastPosition;
    /**
     * List view inside goodGamesDialog. showGoodGamesDialog replaces it each time it rebuilds the
     * dialog, and the scroll and result handlers test it for null before touching it.
     */
    static ListView goodGameListView;
    /**
     * Set once a page returns fewer than 10 games or none. From then on, scrolling removes the
     * footer and shows the end-of-list toast instead of requesting pages.
     */
    private static boolean allLoaded;
    private static boolean needShowGoodGames = true;
    /**
     * Loading row appended under the hot-game list. It is inflated by createExitDialog and
     * createAwardDialog, so one of them must run before showGoodGamesDialog sets up the list, and
     * each of those calls replaces it with a new view.
     */
    private static LinearLayout footerView;
    /** 列表加载状态监听 */
    private static OnScrollListener scrollListener = new OnScrollListener() {
        // Fires on every scroll frame. When the last visible row is the adapter's last row, footer
        // included, and more pages remain, the loading footer is made visible. Example: 10 games
        // plus the footer give totalItemCount 11, so firstVisibleItem 5 with 6 visible rows
        // matches.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if ((firstVisibleItem + visibleItemCount == totalItemCount)
                    && totalItemCount > 0 && goodGameListView != null && !allLoaded) {
                showFooterLoading(view);
            }
        }

        // Page requests are made only here, when scrolling comes to rest, so one fling leads to at
        // most one request.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // 当不滚动时
                    if (allLoaded) {
                        // The last position equals getCount() - 1 only when the list's final row,
                        // the footer while attached, is on screen; only then does the end-of-list
                        // toast appear.
                        if (goodGameListView.getLastVisiblePosition() == goodGameListView.getCount() - 1) {
                            Toast.makeText(appContext, "已加载全部热门游戏", Toast.LENGTH_SHORT).show();
                        }

                        // The removal runs only while a footer is still attached, so repeated idle
                        // events after the last page do nothing further.
                        if (goodGameListView.getFooterViewsCount() > 0) {
                            goodGameListView.removeFooterView(footerView);
                        }
                        break;
                    } else if (!allLoaded && goodGameListView != null) {
                        showFooterLoading(view);
                        // The footer sits at position goodGames.size(), so recording the last
                        // visible position here lets the check below tell when the footer itself
                        // has scrolled into view.
                        lastPosition = goodGameListView.getLastVisiblePosition();
                    }

                    logger.debug("--lastPosition = " + lastPosition + "  ===list.size = "
                            + goodGames.size());
                    // Example: with 20 games loaded the footer is position 20; a last visible
                    // position of 20 gives 20 >= 20 and requests the next page, while 19 requests
                    // nothing.
                    boolean needRequest = lastPosition >= goodGames.size();
                    if (needRequest) {
                        // The page counter is shared with DKSuspensionView and is advanced before
                        // the request is built, so the request asks for the page after the last
                        // one loaded.
                        DKSuspensionView.hotPageNum++;
                        // The third value, 10, is the page size; requestCallback compares each
                        // page with the same 10 to detect the last one.
                        String requestData = RequestBuilder.getInstance()
                                .buildPageRequest(
                                        new int[] { 1, DKSuspensionView.hotPageNum,
                                                10 });
                        logger.debug("-request exit good game data = "
                                + requestData);
                        NetworkClient networkClient = NetworkClient
                                .getInstance();
                        // Tag 46 is the value requestCallback tests to recognise a hot-game page;
                        // showGoodGamesDialog sends the first page with the same tag and callback.
                        networkClient
                                .request(
                                        "https://gamesdk.example/standalone/getGameRecommendHotorBest",
                                        46,
                                        requestData, requestCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Games backing both adapters, in load order. requestCallback appends to it, and
     * showGoodGamesDialog refills it from DKSuspensionView.hotList when the dialog is rebuilt. The
     * recommend buttons rebuild the dialog when it is empty.
     */
    private static List<RecommendGameData> goodGames = new ArrayList<RecommendGameData>();
    /**
     * The hot-game dialog. It is kept across clicks so a later tap on a recommend button from the
     * same activity can reshow it with its loaded pages instead of fetching again.
     */
    static Dialog goodGamesDialog;
    /**
     * Becomes true the first time setupGoodGamesList runs and is not cleared anywhere in this
     * class. While it is true, requestCallback refreshes the adapter instead of setting up the
     * list and showing the dialog.
     */
    private static boolean listInitialized;
    /**
     * Receives the responses to every tag-46 page request. On success it grows goodGames,
     * goodGameNames and DKSuspensionView.hotList by the same games; the first page also sets up
     * the list and shows the dialog. Each failure path closes the loading dialog, so the user is
     * not left on a spinner.
     */
    private static DownloadListener requestCallback = new DownloadListener() {
        @Override
        public void onTaskResult(int requestTag, BaseResult response,
                                 int errorFlag) {
            logger.debug("requestTag = " + requestTag
                    + "__response data is = " + response.toString());
            // Any other tag means the response is not a hot-game page, and it is handled as a
            // failure.
            if (requestTag == 46) {
                CrossRecommendResult result = (CrossRecommendResult) response;
                if (result.getErrorCode() == 0) {
                    CrossRecommendData data = result.getData();
                    if (data != null) {
                        List<RecommendGameData> games = data
                                .getCommonGamesList();
                        // A short page marks the end. With a page size of 10, a page of 7 games
                        // sets allLoaded, and the scroll listener stops requesting further pages.
                        if (games == null || games.size() < 10) {
                            allLoaded = true;
                        }
                        // A null list is swapped for an empty one, so the appends below need no
                        // null checks.
                        if (games == null) {
                            games = new ArrayList<RecommendGameData>();
                        }
                        goodGames.addAll(games);
                        for (RecommendGameData gameData : games) {
                            // goodGameNames collects icon URLs, one per game, in the same order as
                            // goodGames.
                            goodGameNames.add(gameData.getIconUrl());
                        }
                        // hotList is the cache that showGoodGamesDialog reads on its next call.
                        // Appending here lets a later dialog show every page loaded so far without
                        // a request.
                        if (DKSuspensionView.hotList == null) {
                            DKSuspensionView.hotList = new ArrayList<RecommendGameData>();
                        }
                        DKSuspensionView.hotList.addAll(games);
                        // For later pages the new rows are already in goodGames, so removing the
                        // footer and notifying the adapter is enough. For the first page the
                        // adapter and listeners are attached, then the dialog is shown and the
                        // loading dialog closed.
                        if (listInitialized) {
                            if (goodGameListView != null) {
                                goodGameListView.removeFooterView(footerView);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            setupGoodGamesList();
                            if (!goodGamesDialog.isShowing()) {
                                goodGamesDialog.show();
                                dismissLoadingDialog();
                            }
                        }
                    } else {
                        dismissLoadingDialog();
                        logger.debug("-exit dialog goodGame button return data is null");
                    }
                } else {
                    dismissLoadingDialog();
                    logger.debug("-exit dialog goodGame response is error code ="
                            + result.getErrorCode());
                }
            } else {
                dismissLoadingDialog();
                logger.debug("-tag 46 request failure");
            }
        }

        // The state, progress and error callbacks all close the loading dialog as well, so any
        // such signal from the request ends the spinner.
        @Override
        public void onStateChanged(DownloadListener.DownloadState state, int stateFlag) {
            dismissLoadingDialog();
        }

        @Override
        public void onProgressUpdate(long currentSize, long totalSize,
                                     int progress) {
            dismissLoadingDialog();
        }

        @Override
        public void onError(int errorType, int errorCode, int tag, String msg) {
            dismissLoadingDialog();
        }
    };
    /**
     * Created in setupGoodGamesList. requestCallback calls notifyDataSetChanged on it after each
     * later page.
     */
    private static BaseAdapter adapter;
    /**
     * Games from the most recent createExitDialog or createAwardDialog call. The grid click
     * listeners read this field at tap time, so they resolve positions against whichever list was
     * set last.
     */
    private static List<ExitRecommendGame> recommendGames;
    /**
     * Context from the last showGoodGamesDialog call, which is the Activity from the recommend
     * button. The adapters, toasts, downloads and the loading dialog all use it.
     */
    private static Context appContext;
    /**
     * Latest dialog from showLoadingDialog; dismissLoadingDialog acts on this one only.
     */
    private static Dialog loadingDialog;
    /**
     * A tap on a row of the hot-game list starts a download without the statistics event. The
     * row's action button goes through ItemClickHandler, which sends the event.
     */
    private static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Taps that come too soon after the previous one are dropped by ClickThrottle.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            // The footer was added without a data object, so getItemAtPosition returns null for it
            // and a tap on the footer is ignored.
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                RecommendGameData item = (RecommendGameData) obj;
                startDownload(item);
            }
        }
    };
    /**
     * Built in showGoodGamesDialog before any adapter exists. Both adapters pass it to every
     * displayImage call.
     */
    private static DisplayImageOptions imageOptions;

    /**
     * Shows the loading footer only when it is the last visible row. For a footer that is not laid
     * out in the list, getPositionForView returns INVALID_POSITION (-1), which differs from the
     * last visible position while rows are on screen, so nothing happens then. If the lookup
     * throws, the footer is attached and shown anyway.
     */
    private static void showFooterLoading(AbsListView view) {
        try {
            int footerIndex = view.getPositionForView(footerView);
            int lastVisibleIndex = view.getLastVisiblePosition();
            if (footerIndex == lastVisibleIndex) {// 判断滚动到底部
                // The footer is added only when the list has none, so repeated calls do not add it
                // again.
                if (goodGameListView.getFooterViewsCount() == 0) {
                    goodGameListView.addFooterView(footerView);
                }
                footerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (goodGameListView.getFooterViewsCount() == 0) {
                goodGameListView.addFooterView(footerView);
            }
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 转换显示的数字
     */
    public static String formatCount(String count) {
        // Turns a numeric download count into display text. Counts of 10,000 and up are shown as
        // whole 万 (tens of thousands), 1,001 to 9,999 are shown unchanged, and anything else gets
        // the default count. Examples: "25000" gives 25000 / 10000 = 2, so "2万"; "1500" gives 0 万,
        // and 1500 > 1000, so "1500"; "800" falls through to the default.
        String transformedCount = "";
        int intWanCount = parseWan(count);
        int intYiCount = parseWan(intWanCount + "");

        if (intWanCount > 0) {
            transformedCount = intWanCount + "万";
        } else if (Integer.parseInt(count) > 1000) {
            transformedCount = count;
        } else if (intYiCount > 0) {
            transformedCount = intYiCount + "亿";
        } else {
            transformedCount = ApkUtil.getDefaultDownloadCount() + "";
        }

        return transformedCount;
    }

    /**
     * Integer division by 10,000, truncating: "129999" gives 12. A string that does not parse as
     * an int, such as empty text, letters or a value beyond Integer.MAX_VALUE, gives 0. Applying
     * it twice divides by 100,000,000, which is the 亿 unit.
     */
    private static int parseWan(String count) {
        try {
            int intCount = Integer.parseInt(count);

            return intCount / 10000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Shared download path for hot-game rows. It returns at once when GameDownloadManager reports
     * the game installed or downloading. Otherwise it hands the item to the manager, then either
     * logs the boutique download event and calls downloadGame, or calls startDownload directly.
     * Within this class, needEvent is true only from ItemClickHandler.
     */
    public static void downloadItem(RecommendGameData item, boolean needEvent) {
        GameDownloadManager manager = GameDownloadManager.getInstance();
        boolean installed = manager.isInstalledOrDownloading(appContext,
                item.getGameId(), item.getDownloadUrl(), item.getSize(),
                item.getPackageName(), item.getVersionCode(), Constants.FROM_BOUTIQUE_LIST);
        if (installed) {
            return;
        }
        manager
                .setGameData(null, item, false);
        if (needEvent) {
            StatisticsManager.getInstance().onEvent("statistics_boutique_download",
                    "", "", 1);
            manager.downloadGame(appContext);
        } else {
            manager.startDownload(appContext);
        }
    }

    /**
     * Row-tap variant of downloadItem that skips the statistics event.
     */
    private static void startDownload(RecommendGameData item) {
        downloadItem(item, false);
    }

    /**
     * Attaches the adapter, item listener and scroll listener to goodGameListView. The footer is
     * attached first, so it is already the list's last row when the adapter is set.
     * listInitialized becomes true even when the list view is missing.
     */
    private static void setupGoodGamesList() {
        listInitialized = true;
        if (goodGameListView != null) {
            adapter = new SuspensionGameAdapter();
            goodGameListView.addFooterView(footerView);// list加载滚到底部状态条
            goodGameListView.setAdapter(adapter);
            goodGameListView.setOnItemClickListener(itemClickListener);
            goodGameListView.setOnScrollListener(scrollListener);
        } else {
            logger.debug("-exit dialog gridView and listView both nil");
        }
    }

    /**
     * Row child views cached in the row's tag, so recycled rows skip findViewById. describeText
     * and actionButton are filled only by SuspensionGameAdapter.
     */
    static class ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView numText;
        TextView describeText;
        ImageButton actionButton;
    }

    /**
     * Click handler bound to one game. SuspensionGameAdapter installs a new one on every bind, so
     * the button of a recycled row always targets the game the row currently shows.
     */
    private static class ItemClickHandler implements OnClickListener {
        private RecommendGameData item = null;

        public ItemClickHandler(RecommendGameData gameData) {
            item = gameData;
        }

        @Override
        public void onClick(View v) {
            if (ClickThrottle.isRapidClick()) {
                return;// 防止快速点击
            }
            ExitDialogHelper.downloadItem(item, true);
        }
    }

    /**
     * Reads goodGames directly at each call instead of a copy, so appended games appear once
     * notifyDataSetChanged runs. Item ids are plain positions.
     */
    private static class GoodGameAdapter extends BaseAdapter {
        /**
         * Each adapter has its own listener, but the fade-in record it consults is static, so all
         * adapters share it.
         */
        protected ImageLoadingListener imageListener = new FadeInImageListener();

        @Override
        public int getCount() {
            return goodGames.size();
        }

        @Override
        public Object getItem(int position) {
            return getGame(position);
        }

        public RecommendGameData getGame(int position) {
            return goodGames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            View view = convertView;
            // A new row gets a holder with the three views this layout uses; a recycled row reuses
            // its holder through the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                view = View.inflate(
                        appContext,
                        ResourceUtil.getLayoutId(appContext,
                                "dk_game_dialog_item"), null);
                holder.icon = (ImageView) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_game_dialog_iv"));
                holder.nameText = (TextView) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_game_dialog_name_tv"));
                holder.numText = (TextView) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_game_dialog_num_tv"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RecommendGameData data = getGame(position);
            holder.nameText.setText(data.getName());
            String numStr = data.getDownloadCount();

            // An empty count is replaced by the default count in the data object itself, so later
            // binds of the same game take the numeric path below.
            if (TextUtils.isEmpty(numStr)) {
                data.setDownloadCount(ApkUtil.getDefaultDownloadCount() + "");
                holder.numText.setText(data.getDownloadCount() + downloadTimesSuffix);
            } else {
                // Units are tested from largest down. Examples: "250000000" gives 25000 万 and 2 亿,
                // so the row shows 2亿; "35000" shows 3万; "1200" is shown as it is; "300" is
                // replaced by the default count, which is also written back into the data.
                int intNum = parseWan(numStr);
                int yiNum = parseWan(intNum + "");
                try {
                    if (yiNum > 0) {
                        holder.numText.setText(yiNum + "亿" + downloadTimesSuffix);
                    } else if (intNum > 0) {
                        holder.numText.setText(intNum + "万" + downloadTimesSuffix);
                    } else if (Integer.parseInt(data.getDownloadCount()) > 1000) {
                        holder.numText.setText(numStr + downloadTimesSuffix);
                    } else {
                        data.setDownloadCount(ApkUtil.getDefaultDownloadCount() + "");
                        holder.numText.setText(data.getDownloadCount() + downloadTimesSuffix);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String url = data.getIconUrl();
            ImageLoader loader = ImageLoaderHelper.getInstance()
                    .getImageLoader();
            // No image is requested while the helper has no loader, and the icon keeps whatever
            // drawable it already had.
            if (loader != null) {
                loader.displayImage(url, holder.icon, imageOptions,
                        imageListener);
            }
            return view;
        }
    }

    /**
     * Appended after every download count. Its trailing spaces separate the count from the size
     * text that SuspensionGameAdapter adds after it. It is public and mutable, so a change affects
     * every row bound afterwards.
     */
    public static String downloadTimesSuffix = "次下载    ";

    /**
     * Row layout used by the hot-game list. Each row adds a rank number, a description line made
     * of the count plus the APK size, and a download button.
     */
    private static class SuspensionGameAdapter extends GoodGameAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            View view = convertView;
            if (convertView == null) {
                holder = new ViewHolder();

                view = View.inflate(
                        appContext,
                        ResourceUtil.getLayoutId(appContext,
                                "dk_suspension_item"), null);
                holder.nameText = (TextView) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_suspension_item_tv"));
                holder.describeText = (TextView) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_suspension_item_describe_tv"));
                holder.icon = (ImageView) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_suspension_item_iv"));
                holder.numText = (TextView) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_suspension_num_tv"));
                holder.actionButton = (ImageButton) view
                        .findViewById(ResourceUtil.getId(appContext,
                                "dk_suspension_item_ib"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RecommendGameData data = getGame(position);
            holder.nameText.setText(data.getName());
            int pos = position;
            // Rank numbers appear for the first 20 rows only: position 0 shows "1", position 19
            // shows "20", and from position 20 on the number is hidden.
            if (pos >= 20) {// 设置序号
                holder.numText.setVisibility(View.GONE);
            } else {
                holder.numText.setVisibility(View.VISIBLE);
                holder.numText.setText(String.valueOf(pos + 1));
            }

            String numStr = data.getDownloadCount();
            // The size string is parsed as a long and formatted by ApkUtil before the count is
            // handled, so every branch below can append it.
            String sizeStr = ApkUtil.formatSize(Long.parseLong(data
                    .getSize()));
            if (TextUtils.isEmpty(numStr)) {
                data.setDownloadCount(ApkUtil.getDefaultDownloadCount() + "");
                holder.describeText.setText(data.getDownloadCount() + downloadTimesSuffix
                        + sizeStr);
            } else {

                try {
                    // Same unit ladder as GoodGameAdapter, with the size appended: "35000" with
                    // size text S gives "3万", then the suffix, then S.
                    int intNum = parseWan(numStr);
                    int yiNum = parseWan(intNum + "");
                    if (yiNum > 0) {
                        holder.describeText
                                .setText(yiNum + "亿" + downloadTimesSuffix + sizeStr);
                    } else if (intNum > 0) {
                        holder.describeText
                                .setText(intNum + "万" + downloadTimesSuffix + sizeStr);
                    } else if (Integer.parseInt(data.getDownloadCount()) > 1000) {
                        holder.describeText.setText(numStr + downloadTimesSuffix
                                + sizeStr);
                    } else {
                        data.setDownloadCount(ApkUtil.getDefaultDownloadCount() + "");
                        holder.describeText.setText(data.getDownloadCount() + downloadTimesSuffix
                                + sizeStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String url = data.getIconUrl();
            ImageLoader loader = ImageLoaderHelper.getInstance()
                    .getImageLoader();
            if (loader != null) {
                loader.displayImage(url, holder.icon, imageOptions,
                        imageListener);
            }

            holder.actionButton.setOnClickListener(new ItemClickHandler(data));
            return view;
        }
    }

    /**
     * Icon URLs of the loaded games, in the same order as goodGames and cleared and refilled
     * together with it.
     */
    private static List<String> goodGameNames = new ArrayList<String>();

    /**
     * Builds a fresh hot-game dialog for context. When DKSuspensionView.hotList already holds
     * games, the list is filled from them and shown at once with no request. Otherwise a loading
     * dialog is shown and the page at the current hotPageNum is requested, and requestCallback
     * shows the list when the page arrives. footerView must already exist, because
     * setupGoodGamesList attaches it.
     */
    private static void showGoodGamesDialog(Context context) {
        appContext = context;

        // The same default drawable is used while loading, for an empty URL and on failure, and
        // images are cached both in memory and on disk. The options are rebuilt on every call and
        // used by both adapters.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        ResourceUtil.getDrawableId(appContext,
                                "dk_recommend_game_bg_default"))
                .showImageForEmptyUri(
                        ResourceUtil.getDrawableId(appContext,
                                "dk_recommend_game_bg_default"))
                .showImageOnFail(
                        ResourceUtil.getDrawableId(appContext,
                                "dk_recommend_game_bg_default")).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        goodGamesDialog = createStyledDialog(appContext,
                "dk_exit_good_games_dialog");
        // The header close control is hidden, leaving back as the way out. Back only dismisses the
        // dialog, which is kept for reuse.
        goodGamesDialog.findViewById(
                ResourceUtil.getId(appContext,
                        "dkMainHeadClose")).setVisibility(View.INVISIBLE);
        ImageView headBackBtn = (ImageView) goodGamesDialog
                .findViewById(ResourceUtil.getId(appContext,
                        "dkMainHeadBack"));
        headBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != goodGamesDialog && goodGamesDialog.isShowing()) {
                    goodGamesDialog.dismiss();
                }
            }
        });
        // Replacing the static list view makes the scroll and result handlers act on this dialog's
        // list from now on.
        goodGameListView = (ListView) goodGamesDialog.findViewById(
                ResourceUtil.getId(appContext, "dk_good_game_lv"));

        // Pages loaded earlier, cached in DKSuspensionView.hotList, make a network request
        // unnecessary.
        if (DKSuspensionView.hotList != null && DKSuspensionView.hotList.size() > 0) {
            // goodGames is refilled from hotList, so a dialog rebuilt for a new activity holds no
            // duplicates.
            goodGames.clear();
            goodGameNames.clear();
            goodGames.addAll(DKSuspensionView.hotList);
            for (RecommendGameData gameData : goodGames) {
                goodGameNames.add(gameData.getIconUrl());
            }
            setupGoodGamesList();
            if (!goodGamesDialog.isShowing()) {
                goodGamesDialog.show();
            }
        } else {
            // The first request uses hotPageNum as it stands, without advancing it; the scroll
            // listener advances it before each later request.
            String requestData = RequestBuilder.getInstance()
                    .buildPageRequest(
                            new int[] { 1, DKSuspensionView.hotPageNum,
                                    10 });
            logger.debug("-request tag 46 data is "
                    + requestData);
            // showLoadingDialog only builds the dialog and closes the suspension popup, so show()
            // is called here.
            showLoadingDialog().show();
            NetworkClient networkClient = NetworkClient
                    .getInstance();
            networkClient
                    .request(
                            "https://gamesdk.example/standalone/getGameRecommendHotorBest",
                            46,
                            requestData, requestCallback);
        }
    }

    /**
     * Creates a new loading dialog from the same layout as the list footer and stores it in
     * loadingDialog, replacing any earlier one, then dismisses the suspension popup. The caller
     * decides when to show it.
     */
    private static Dialog showLoadingDialog() {
        loadingDialog = createStyledDialog(appContext,
                "dk_suspension_progress_load");
        SuspensionManager.getInstance(appContext).dismissPopup();
        return loadingDialog;
    }

    /**
     * Does nothing when no loading dialog exists or the current one is not showing, so every
     * failure callback can call it without checks.
     */
    private static void dismissLoadingDialog() {
        if ((null != loadingDialog) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Untitled dialog with the payment layout, a transparent window background so the layout draws
     * its own, and vertical centering. Unlike createStyledDialog, it leaves
     * cancel-on-outside-touch at its default.
     */
    public static Dialog createPaymentDialog(Context context) {
        Dialog d = new Dialog(context, ResourceUtil.getStyleId(context,
                "DK.Theme.NoBackGround.NoAnimation"));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ResourceUtil.getLayoutId(context,
                "dk_new_payment_dialog"));
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        d.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        return d;
    }

    /**
     * Same window setup as createPaymentDialog, but with the draw layout and its own theme name,
     * resolved through ResourceUtil.
     */
    public static Dialog createDrawDialog(Context context) {
        Dialog d = new Dialog(context, ResourceUtil.getStyleId(context,
                "DK.Theme.NoBackground.NoAnimation"));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ResourceUtil.getLayoutId(context,
                "dk_new_draw_dialog"));
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        d.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        return d;
    }

    /**
     * Builds the quit confirmation dialog for activity. The exit flag in crossData picks the
     * promotion area: 0 shows a stub view, 1 shows a banner for the first game, and any other
     * value shows a grid of up to four games; a null crossData hides all of them. Quitting cancels
     * requests, shuts down the suspension service and calls callback.onResponse(null). The caller
     * shows the returned dialog.
     */
    public static Dialog createExitDialog(final Activity activity,
                                          CrossRecommendData crossData, final IDKSDKCallBack callback) {
        final Dialog dialog = createStyledDialog(activity,
                "dk_layout_dialog");
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A new footer replaces the static one on each call, and any hot-game list built
        // afterwards attaches this instance.
        footerView = (LinearLayout) inflater.inflate(
                ResourceUtil.getLayoutId(
                        activity,
                        "dk_suspension_progress_load"), null);

        dialog.findViewById(
                ResourceUtil.getId(activity,
                        "dkMainHeadClose")).setVisibility(View.INVISIBLE);
        ImageView headBackBtn = (ImageView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dkMainHeadBack"));
        // The back control only dismisses the dialog; it does not call the callback.
        headBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        final TextView tipTxt = (TextView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_dialog_title"));
        // The confirmation text is a format string whose placeholder receives the application
        // name.
        tipTxt.setText(String.format(activity
                .getString(ResourceUtil.getStringId(activity,
                        "dk_text_quit_game_confirm_txt")),
                ApkUtil.getAppName(activity)));

        final Button recommendButton = (Button) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_btn_pointer_game_recommend"));
        Button quitButton = (Button) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_btn_quit_game"));

        // Opens the hot-game list. An offline tap shows a network error toast and does nothing
        // else.
        recommendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    Toast.makeText(activity,
                            ResourceUtil.getStringId(activity,
                                    "dk_payment_error_2003"), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                StatisticsManager.getInstance().onEvent("statistics_boutique_show",
                        DKSingleSDKSettings.SDK_APPID, "", 1);
                // The list dialog is rebuilt when it was never created, belongs to another
                // activity or holds no games. Otherwise the existing dialog is shown again with
                // its loaded pages.
                if (goodGamesDialog == null || goodGamesDialog.getOwnerActivity() != activity
                        || goodGames.size() == 0) {
                    needShowGoodGames = true;
                    showGoodGamesDialog(activity);
                } else if (!goodGamesDialog.isShowing()) {
                    goodGamesDialog.show();
                }
            }
        });

        // The order matters. Pending requests are cancelled and the recommend button disabled
        // first, so no page response or tap can open the list while quitting. Then the statistics,
        // dismissal, image cache clearing and suspension shutdown run, and the callback comes
        // last.
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting is gated by ClickGuard's lock rather than by ClickThrottle, so while
                // the guard is locked the tap is ignored entirely.
                boolean locked = ClickGuard.getInstance()
                        .isLocked();
                if (locked) {
                    return;
                }
                RequestManager.cancelAll();
                recommendButton.setEnabled(false);
                recommendButton.setClickable(false);

                // 统计
                StatisticsManager.getInstance().onEvent("exit_pv",
                        DKSingleSDKSettings.SDK_APPID, "", 2);
                StatisticsManager.getInstance().onActivityEvent(activity, "10006",
                        DKSingleSDKSettings.SDK_APPID);
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("game", DKSingleSDKSettings.SDK_APPID);
                dialog.dismiss();

                // 清理图片加载缓存
                ImageLoaderHelper.getInstance().clearMemoryCache();
                SuspensionHelper.getInstance().onExit(activity);
                DKPlatform.getInstance().stopSuspenstionService(activity);
                // The callback always receives null from this path.
                callback.onResponse(null);
            }
        });

        HorizontalScrollView scrollView = (HorizontalScrollView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_games_scrollview"));
        final GridView gridView = (GridView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_game_recomend_arrays"));
        // A transparent selector removes the grid's pressed highlight.
        gridView.setSelector(new ColorDrawable(0x00000000));
        LinearLayout pointerLayout = (LinearLayout) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_game_pointer_area_layout"));
        // Layout params for the banner. Its height is set to 100 dp when the banner is added.
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (crossData != null) {
            int flag = crossData.getExitFlag();
            logger.debug("----------exit flag is = " + flag);
            // The static field is set before the flag is checked, so flags 0 and 1 also replace
            // the list that earlier grid click listeners read.
            recommendGames = crossData.getRecommendGames();
            // Flag 0 means no promotion area; the stub view takes its place.
            if (0 == flag) {
                gridView.setVisibility(View.GONE);
                pointerLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                dialog.findViewById(
                        ResourceUtil.getId(activity,
                                "dk_dialog_stub_view")).setVisibility(View.VISIBLE);
            } else if (1 == flag) {
                // This local list shadows the static field inside the flag-1 branch.
                List<ExitRecommendGame> recommendGames = crossData.getRecommendGames();
                if (recommendGames != null && recommendGames.size() > 0) {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.VISIBLE);
                    // Flag 1 uses only the first game. An empty list hides the area instead.
                    final ExitRecommendGame game = recommendGames.get(0);

                    StatisticsManager.getInstance()
                            .onEvent("statistics_single_pointer_game_show",
                                    game.getGameId(), "", 2);
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("game", game.getGameId());

                    // Every style uses the vertical banner layout; only style 0 also fills the
                    // content text.
                    int style = game.getStyle();
                    pointerLayout.removeAllViews();
                    RelativeLayout gameItem = null;
                    gameItem = (RelativeLayout) inflater
                            .inflate(
                                    ResourceUtil.getLayoutId(
                                            activity,
                                            "dk_layout_pointer_game_style_vertical"),
                                    null);

                    // The banner is fixed at 100 dp high, converted to pixels for this screen.
                    params.height = DeviceUtil
                            .dipToPx(activity, 100.0F);
                    pointerLayout.addView(gameItem, params);
                    final RelativeLayout bgLayout = (RelativeLayout) gameItem
                            .findViewById(ResourceUtil
                                    .getId(activity,
                                            "dk_pointer_game_bglayout"));
                    // A tap on the banner background downloads the game under the
                    // pointer-background source constant, copying the promotion fields into a
                    // RecommendGameData that carries the game's name.
                    bgLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.isRapidClick()) {
                                return;
                            }
                            GameDownloadManager manager = GameDownloadManager.getInstance();
                            boolean installed = manager.isInstalledOrDownloading(
                                    activity, game.getGameId(), game.getDownloadUrl(), game.getSize(),
                                    game.getPackageName(), game.getVersionCode(), Constants.FROM_POINTER_GAME_BG);
                            if (installed) {
                                return;
                            }

                            if (!installed) {
                                RecommendGameData item = new RecommendGameData();
                                item.setGameId(game.getGameId());
                                item.setName(game.getName());
                                item.setDownloadUrl(game.getDownloadUrl());
                                item.setApkName(game.getApkName());
                                item.setSize(game.getSize());
                                item.setIconUrl(game.getImageUrl());
                                item.setDescription(game.getDescription());
                                item.setGameType(game.getGameType());
                                item.setSource(game.getSource());
                                manager.setGameData(
                                        null,
                                        item, true);
                                manager.startDownload(activity);
                            }
                        }
                    });
                    // The background image is requested only while online; when it arrives it
                    // replaces bgLayout's background. Offline, the layout keeps its default
                    // background.
                    if (NetworkUtil.isNetworkAvailable()) {
                        ImageLoader loader = ImageLoaderHelper
                                .getInstance().getImageLoader();
                        if (loader != null) {
                            loader.loadImage(game.getImageUrl(),
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri, View view,
                                                Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri,
                                                    view, loadedImage);
                                            bgLayout.setBackgroundDrawable(new BitmapDrawable(
                                                    loadedImage));
                                        }
                                    });
                        } else {
                            Toast.makeText(activity,
                                    "-----isNetConnect is false----", 0).show();
                        }
                    }
                    TextView contentText = (TextView) gameItem
                            .findViewById(ResourceUtil.getId(activity,
                                    "dk_game_content_txt"));
                    Button downloadBtn = (Button) gameItem
                            .findViewById(ResourceUtil.getId(activity,
                                    "dk_btn_download_game"));
                    // The banner button downloads under the recommend-download source constant and
                    // names the item with the game's content text instead of its name.
                    downloadBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String downloadUrl = game.getDownloadUrl();
                            String apkName = game.getApkName();
                            final String size = game.getSize();
                            final String gameId = game.getGameId();
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("game", game.getGameId());
                            GameDownloadManager manager = GameDownloadManager.getInstance();
                            boolean installed = manager.isInstalledOrDownloading(
                                    activity, gameId, downloadUrl, size,
                                    game.getPackageName(), game.getVersionCode(), Constants.FROM_RECOMMEND_DOWNLOAD);
                            if (installed) {
                                return;
                            }
                            if (!installed) {
                                RecommendGameData item = new RecommendGameData();
                                item.setGameId(game.getGameId());
                                item.setName(game.getContent());
                                item.setDownloadUrl(game.getDownloadUrl());
                                item.setApkName(game.getApkName());
                                item.setSize(game.getSize());
                                item.setIconUrl(game.getImageUrl());
                                item.setDescription(game.getDescription());
                                item.setGameType(game.getGameType());
                                item.setSource(game.getSource());
                                manager.setGameData(
                                        null,
                                        item, true);
                                manager.startDownload(activity);
                            }
                        }
                    });
                    if (style == 0) {
                        contentText.setText(game.getContent());
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.GONE);
                }
            } else {
                // Grid branch. The width per game is 80 dp for two or three games and 70 dp for
                // one, four or more, and lists longer than four are cut to their first four.
                int ONE_GAME_WIDTH = 48;
                if (recommendGames != null && recommendGames.size() > 0) {

                    if (recommendGames.size() == 2) {
                        ONE_GAME_WIDTH = 80;
                    } else if (recommendGames.size() == 3) {
                        ONE_GAME_WIDTH = 80;
                    } else if (recommendGames.size() == 4) {
                        ONE_GAME_WIDTH = 70;
                    } else {
                        ONE_GAME_WIDTH = 70;
                        if (recommendGames.size() > 4) {
                            // subList returns a view backed by the server list, so the four games
                            // are copied into a new ArrayList before the field is replaced.
                            List<ExitRecommendGame> games = recommendGames
                                    .subList(0, 4);
                            recommendGames = new ArrayList<ExitRecommendGame>();
                            recommendGames.addAll(games);
                        }
                    }
                    gridView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    pointerLayout.setVisibility(View.GONE);
                    // Columns are 50 dp wide, while the grid is given 70 or 80 dp per game.
                    // Example: three games give 3 x 80 = 240 dp of grid width.
                    gridView.setColumnWidth(DeviceUtil.dipToPx(activity,
                            50));
                    gridView.setSelector(new ColorDrawable(0x00000000));
                    int width = DeviceUtil.dipToPx(activity,
                            ONE_GAME_WIDTH)
                            * recommendGames.size();
                    gridView.setLayoutParams(new LinearLayout.LayoutParams(
                            width, LinearLayout.LayoutParams.WRAP_CONTENT));
                    gridView.setAdapter(new RecommendGameAdapter(activity,
                            recommendGames));
                    // The click position indexes the static recommendGames as read at tap time. A
                    // package already installed at the required version gets a toast; a game that
                    // GameDownloadManager reports as installed or downloading is ignored;
                    // otherwise the game is handed over and started.
                    gridView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            final ExitRecommendGame game = recommendGames
                                    .get(position);
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("game", game.getGameId());
                            if (ApkUtil.isInstalled(activity, game
                                    .getPackageName(), game.getVersionCode())) {
                                Toast.makeText(
                                        activity,
                                        ResourceUtil.getStringId(
                                                activity,
                                                "dk_txt_game_installed"),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            GameDownloadManager manager = GameDownloadManager.getInstance();
                            boolean installed = manager.isInstalledOrDownloading(
                                    activity, game.getGameId(), game.getDownloadUrl(), game.getSize(),
                                    game.getPackageName(), game.getVersionCode(),
                                    Constants.FROM_RECOMMEND_DOWNLOAD);
                            if (installed) {
                                return;
                            }

                            if (!installed) {
                                RecommendGameData item = new RecommendGameData();
                                item.setGameId(game.getGameId());
                                item.setName(game.getName());
                                item.setDownloadUrl(game.getDownloadUrl());
                                item.setApkName(game.getApkName());
                                item.setSize(game.getSize());
                                item.setIconUrl(game.getImageUrl());
                                item.setDescription(game.getDescription());
                                item.setGameType(game.getGameType());
                                item.setSource(game.getSource());
                                manager.setGameData(
                                        null,
                                        item, true);
                                manager.startDownload(activity);
                            }
                        }
                    });
                    // The show event is sent only while online. Example: ids 11, 12 and 13 are
                    // joined as "11,12,13", with the substring removing the final comma.
                    boolean isNetConnect = NetworkUtil
                            .isNetworkAvailable();
                    if (isNetConnect) {
                        StringBuffer sbfGids = new StringBuffer();
                        int size = recommendGames.size();
                        Map<String, String> maps = new HashMap<String, String>();
                        for (int i = 0; i < size; i++) {
                            sbfGids.append(recommendGames.get(i).getGameId())
                                    .append(",");
                            maps.put("game" + i, recommendGames.get(i).getGameId());
                        }
                        String gids = sbfGids.toString();
                        gids = gids.substring(0, gids.length() - 1);
                        StatisticsManager.getInstance().onEvent(
                                "statistics_recommend_game_show", gids, "",
                                2);
                        // Returns the same dialog as the end of the method, only earlier.
                        return dialog;
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.GONE);
                }
            }
        } else {
            gridView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            pointerLayout.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Untitled dialog with the download layout and the general dialog theme, a transparent
     * background and vertical centering.
     */
    private static Dialog createDownloadDialog(Context context) {
        Dialog d = new Dialog(context, ResourceUtil.getStyleId(context,
                "dk_dialog_style"));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ResourceUtil.getLayoutId(context,
                "dk_layout_download_dialog"));
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        d.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        return d;
    }

    /**
     * Common base for the exit, award, hot-game and loading dialogs: the recommend theme, no
     * title, a transparent window background, vertical centering and no cancel on outside touch.
     * requestWindowFeature has to run before setContentView, which Android requires.
     */
    private static Dialog createStyledDialog(Context context,
                                             String contentLayoutName) {
        Dialog d = new Dialog(context, ResourceUtil.getStyleId(context,
                "dk_recommend_dialog_style"));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ResourceUtil.getLayoutId(context,
                contentLayoutName));
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        d.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * Same window setup as createStyledDialog but with no content; the caller must call
     * setContentView before showing it.
     */
    public static Dialog createBlankDialog(Context context) {
        Dialog d = new Dialog(context, ResourceUtil.getStyleId(context,
                "dk_recommend_dialog_style"));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        d.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * Places the layout competitionViewResId inside the competition frame, filling its content
     * area at full width, and wires the close control to dismiss the dialog.
     */
    private static Dialog createCompetitionDialog(Context context,
                                                  int competitionViewResId) {
        Dialog d = new Dialog(context, ResourceUtil.getStyleId(context,
                "dk_dialog_style"));
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(ResourceUtil.getLayoutId(context,
                "dk_layout_dialog_competiton"));
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        d.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout contentLayout = (LinearLayout) d
                .findViewById(ResourceUtil.getId(context,
                        "dk_dialog_content"));
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout competition = (LinearLayout) inflater.inflate(
                competitionViewResId, null);
        // A view inflated with a null root normally has no parent. If it has one, that parent is
        // emptied so addView does not throw for a view that already has a parent.
        ViewParent tmpParent = competition.getParent();
        if (tmpParent != null) {
            ((ViewGroup) tmpParent).removeAllViews();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(competition, params);

        ImageView closeBtn = (ImageView) d
                .findViewById(ResourceUtil.getId(context,
                        "dk_dialog_close"));
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        return d;
    }

    /**
     * Fades an icon in over 500 ms the first time its URI finishes loading in this process, and
     * later loads of the same URI appear without animation. shownUris is static and synchronized,
     * is shared by every adapter, and only grows.
     */
    private static class FadeInImageListener extends
            SimpleImageLoadingListener {

        static final List<String> shownUris = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // A load that delivers no bitmap is not recorded, so the fade still plays once a later
            // load of that URI succeeds.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean isCached = shownUris.contains(imageUri);
                if (!isCached) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    shownUris.add(imageUri);
                }
            }
        }
    }

    private static LruCache<String, Bitmap> imageCache;

    /**
     * Builds the draw result dialog. With shareInfo it shows the winner details and a button that
     * copies them to the clipboard; without it, a no-award message appears. crossData drives the
     * same promotion area as in createExitDialog, and noawardRec and times fill the message above
     * it. Closing goes to disListener when one is given; otherwise the dialog is dismissed and the
     * activity finishes.
     */
    public static Dialog createAwardDialog(final Activity activity,
                                           CrossRecommendData crossData,
                                           final DialogInterface.OnDismissListener disListener, final ShareInfo shareInfo, String title,
                                           String noawardRec, String times) {
        // Collects the award text that is shown, one value per line, for the copy button.
        final StringBuilder sbShareInfo = new StringBuilder();
        final Dialog dialog = createStyledDialog(activity,
                "dk_layout_award_dialog");
        if (disListener != null) {
            dialog.setOnDismissListener(disListener);
        }
        if (shareInfo != null) {
            // n counts the missing fields among title and name. When both are missing, the
            // user-info heading is hidden as well.
            int n = 0;
            View contentV = dialog.findViewById(ResourceUtil.getId(activity, "dk_dialog_linear_content"));
            contentV.setVisibility(View.VISIBLE);
            TextView sendV = (TextView) contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_tv_sendphone_tip"));

            // The phone row and the id row both contain a view with the same value id, so each
            // lookup is scoped to its own row first.
            TextView phoneV = (TextView) contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_phone_linear"))
                    .findViewById(ResourceUtil.getId(activity, "dk_dialog_tv_value"));
            if (shareInfo.getTitle() != null && !shareInfo.getTitle().equals("")) {
                phoneV.setText(shareInfo.getTitle());
                // The tip's layout text is a format string that receives the title.
                sendV.setText(String.format(sendV.getText().toString(), shareInfo.getTitle()));
            } else {
                n++;
                sendV.setVisibility(View.GONE);
                contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_phone_linear")).setVisibility(View.GONE);
            }
            TextView baiduidV = (TextView) contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_baiduid_linear"))
                    .findViewById(ResourceUtil.getId(activity, "dk_dialog_tv_value"));
            if (shareInfo.getName() != null && !shareInfo.getName().equals("")) {
                baiduidV.setText(shareInfo.getName());
            } else {
                n++;
                contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_baiduid_linear")).setVisibility(View.GONE);
            }
            if (n == 2) {
                contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_tv_userinfo_tip")).setVisibility(View.GONE);
            }

            for (int i = 1; i <= 5; i++) {
                if (i == 1) {
                    TextView awardV = (TextView) contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_tv_drawsuccess_tip"));
                    if (shareInfo.getIconUrl() != null && !shareInfo.getIconUrl().equals("")) {
                        awardV.setText(shareInfo.getIconUrl());
                        sbShareInfo.append(shareInfo.getIconUrl());
                    } else {
                        awardV.setVisibility(View.GONE);
                        // Without the first line, no further values are shown or copied.
                        break;
                    }
                } else {
                    TextView copyV = (TextView) contentV.findViewById(ResourceUtil.getId(activity, "dk_dialog_tv_value" + (i - 1)));
                    String valueStr = null;
                    if ((valueStr = shareInfo.getFieldByIndex(i)) == null) {
                        break;
                    }
                    copyV.setVisibility(View.VISIBLE);
                    copyV.setText(valueStr);
                    sbShareInfo.append("\n").append(valueStr);
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The award dialog also replaces the shared footer, because its recommend button opens the
        // same hot-game list.
        footerView = (LinearLayout) inflater.inflate(
                ResourceUtil.getLayoutId(
                        activity,
                        "dk_suspension_progress_load"), null);

        dialog.findViewById(
                ResourceUtil.getId(activity,
                        "dkMainHeadClose")).setVisibility(View.INVISIBLE);
        ImageView headBackBtn = (ImageView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dkMainHeadBack"));
        // With a listener, the listener is called with null in place of the dialog and is left to
        // do the closing. Without one, the dialog closes and the activity finishes.
        headBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disListener != null) {
                    disListener.onDismiss(null);
                } else {
                    dialog.dismiss();
                    activity.finish();
                }
            }
        });
        final TextView tipTxt = (TextView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dkMainHeadTxt"));
        final TextView other_tv_text = (TextView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "tv_other_text"));
        final TextView tv_noaward_text = (TextView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "tv_noaward_text"));
        final Button returnButton = (Button) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_btn_return_game"));
        tipTxt.setText(title);
        // Share info switches the button to copy-and-return and shows other_tv_text; otherwise
        // tv_noaward_text is shown. The code below writes the same text to both views, so this
        // choice decides which one appears.
        if (shareInfo != null) {
            returnButton.setText("复制并返回游戏");
            other_tv_text.setVisibility(View.VISIBLE);
            tv_noaward_text.setVisibility(View.GONE);
        } else if (shareInfo == null) {
            returnButton.setText("返回游戏");
            other_tv_text.setVisibility(View.GONE);
            tv_noaward_text.setVisibility(View.VISIBLE);
        }
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean locked = ClickGuard
                        .getInstance().isLocked();
                if (locked) {
                    return;
                }
                if (shareInfo != null) {
                    // Before API 11 only android.text.ClipboardManager exists; from API 11 on, the
                    // content clipboard is used with ClipData. Both copy the same text built
                    // above.
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager cmb = (ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            cmb.setText(sbShareInfo);
                            ToastUtil.showToast(
                                    activity,
                                    "抽奖信息已复制到剪贴板");
                        }
                    } else {
                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cmb != null) {
                            cmb.setPrimaryClip(ClipData.newPlainText(
                                    null, sbShareInfo));
                            ToastUtil.showToast(
                                    activity,
                                    "抽奖信息已复制到剪贴板");
                        }
                    }
                }
                if (disListener != null) {
                    disListener.onDismiss(null);
                } else {
                    dialog.dismiss();
                    activity.finish();
                }
            }
        });
        Button recommendButton = (Button) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_btn_pointer_game_recommend"));
        // Behaves the same as the exit dialog's recommend button: throttled, blocked offline, and
        // reusing the kept list dialog for the same activity.
        recommendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    Toast.makeText(activity,
                            ResourceUtil.getStringId(activity,
                                    "dk_payment_error_2003"), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                StatisticsManager.getInstance().onEvent("statistics_boutique_show",
                        DKSingleSDKSettings.SDK_APPID, "", 1);
                if (goodGamesDialog == null || goodGamesDialog.getOwnerActivity() != activity
                        || goodGames.size() == 0) {
                    needShowGoodGames = true;
                    showGoodGamesDialog(activity);
                } else if (!goodGamesDialog.isShowing()) {
                    goodGamesDialog.show();
                }
            }
        });

        HorizontalScrollView scrollView = (HorizontalScrollView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_games_scrollview"));

        final GridView gridView = (GridView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_game_recomend_arrays"));
        gridView.setSelector(new ColorDrawable(0x00000000));
        LinearLayout pointerLayout = (LinearLayout) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_game_pointer_area_layout"));
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (crossData != null) {
            int flag = crossData.getExitFlag();
            logger.debug("----------exit flag is = " + flag);
            recommendGames = crossData.getRecommendGames();
            // Flag 0 shows noawardRec alone, centered, with 15 px above and 5 px below; setPadding
            // takes pixels, so these gaps do not scale with density. A null or empty noawardRec
            // hides both message views.
            if (0 == flag) {
                if (noawardRec != null && !"".equals(noawardRec)) {
                    tv_noaward_text.setText(noawardRec);
                    other_tv_text.setText(noawardRec);
                    tv_noaward_text.setPadding(0, 15, 0, 5);
                    tv_noaward_text.setGravity(Gravity.CENTER);
                    other_tv_text.setPadding(0, 15, 0, 5);
                    other_tv_text.setGravity(Gravity.CENTER);
                } else {
                    tv_noaward_text.setVisibility(View.GONE);
                    other_tv_text.setVisibility(View.GONE);
                }

                gridView.setVisibility(View.GONE);
                pointerLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                dialog.findViewById(
                        ResourceUtil.getId(activity,
                                "dk_dialog_stub_view")).setVisibility(View.VISIBLE);
            } else if (1 == flag) {
                List<ExitRecommendGame> recommendGames = crossData.getRecommendGames();
                if (recommendGames != null && recommendGames.size() > 0) {
                    // With a banner game, times is appended directly after noawardRec with no
                    // separator.
                    tv_noaward_text.setText(noawardRec + times);
                    other_tv_text.setText(noawardRec + times);
                } else {
                    if (noawardRec != null && !"".equals(noawardRec)) {
                        tv_noaward_text.setText(noawardRec);
                        other_tv_text.setText(noawardRec);
                        tv_noaward_text.setPadding(0, 15, 0, 5);
                        tv_noaward_text.setGravity(Gravity.CENTER);
                        other_tv_text.setPadding(0, 15, 0, 5);
                        other_tv_text.setGravity(Gravity.CENTER);
                    } else {
                        tv_noaward_text.setVisibility(View.GONE);
                        other_tv_text.setVisibility(View.GONE);
                    }
                }

                // Banner setup matches createExitDialog, including the source constants and the
                // name taken from the content text on the button.
                if (recommendGames != null) {
                    if (recommendGames.size() > 0) {
                        gridView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        pointerLayout.setVisibility(View.VISIBLE);
                        final ExitRecommendGame game = recommendGames.get(0);

                        StatisticsManager
                                .getInstance()
                                .onEvent("statistics_single_pointer_game_show",
                                        game.getGameId(), "", 2);
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("game", game.getGameId());

                        int style = game.getStyle();
                        pointerLayout.removeAllViews();
                        RelativeLayout gameItem = null;
                        gameItem = (RelativeLayout) inflater
                                .inflate(
                                        ResourceUtil.getLayoutId(
                                                activity,
                                                "dk_layout_pointer_game_style_vertical"),
                                        null);

                        params.height = DeviceUtil
                                .dipToPx(activity, 100.0F);
                        pointerLayout.addView(gameItem, params);
                        final RelativeLayout bgLayout = (RelativeLayout) gameItem
                                .findViewById(ResourceUtil
                                        .getId(activity,
                                                "dk_pointer_game_bglayout"));
                        bgLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickThrottle.isRapidClick()) {
                                    return;
                                }
                                GameDownloadManager manager = GameDownloadManager.getInstance();
                                boolean installed = manager.isInstalledOrDownloading(
                                        activity, game.getGameId(), game.getDownloadUrl(), game.getSize(),
                                        game.getPackageName(), game.getVersionCode(), Constants.FROM_POINTER_GAME_BG);
                                if (installed) {
                                    return;
                                }

                                if (!installed) {
                                    RecommendGameData item = new RecommendGameData();
                                    item.setGameId(game.getGameId());
                                    item.setName(game.getName());
                                    item.setDownloadUrl(game.getDownloadUrl());
                                    item.setApkName(game.getApkName());
                                    item.setSize(game.getSize());
                                    item.setIconUrl(game.getImageUrl());
                                    item.setDescription(game.getDescription());
                                    item.setGameType(game.getGameType());
                                    item.setSource(game.getSource());
                                    manager.setGameData(
                                            null,
                                            item, true);
                                    manager.startDownload(activity);
                                }
                            }
                        });
                        if (NetworkUtil.isNetworkAvailable()) {
                            ImageLoader loader = ImageLoaderHelper
                                    .getInstance().getImageLoader();
                            if (loader != null) {
                                loader.loadImage(game.getImageUrl(),
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingComplete(
                                                    String imageUri, View view,
                                                    Bitmap loadedImage) {
                                                super.onLoadingComplete(
                                                        imageUri, view,
                                                        loadedImage);
                                                bgLayout.setBackgroundDrawable(new BitmapDrawable(
                                                        loadedImage));
                                            }
                                        });
                            } else {
                                Toast.makeText(activity,
                                        "-----isNetConnect is false----", 0)
                                        .show();
                            }
                        }
                        TextView contentText = (TextView) gameItem
                                .findViewById(ResourceUtil.getId(activity,
                                        "dk_game_content_txt"));
                        Button downloadBtn = (Button) gameItem
                                .findViewById(ResourceUtil.getId(activity,
                                        "dk_btn_download_game"));
                        downloadBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String downloadUrl = game.getDownloadUrl();
                                String apkName = game.getApkName();
                                final String size = game.getSize();
                                final String gameId = game.getGameId();
                                Map<String, String> maps = new HashMap<String, String>();
                                maps.put("game", game.getGameId());
                                GameDownloadManager manager = GameDownloadManager.getInstance();
                                boolean installed = manager.isInstalledOrDownloading(
                                        activity, gameId, downloadUrl, size,
                                        game.getPackageName(), game.getVersionCode(), Constants.FROM_RECOMMEND_DOWNLOAD);
                                if (installed) {
                                    return;
                                }
                                if (!installed) {
                                    RecommendGameData item = new RecommendGameData();
                                    item.setGameId(game.getGameId());
                                    item.setName(game.getContent());
                                    item.setDownloadUrl(game.getDownloadUrl());
                                    item.setApkName(game.getApkName());
                                    item.setSize(game.getSize());
                                    item.setIconUrl(game.getImageUrl());
                                    item.setDescription(game.getDescription());
                                    item.setGameType(game.getGameType());
                                    item.setSource(game.getSource());
                                    manager.setGameData(
                                            null,
                                            item, true);
                                    manager.startDownload(activity);
                                }
                            }
                        });
                        if (style == 0) {
                            contentText.setText(game.getContent());
                        }
                    } else {
                        gridView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        pointerLayout.setVisibility(View.GONE);
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.GONE);
                }
            } else {
                // Grid widths and the cut to four games match createExitDialog.
                int ONE_GAME_WIDTH = 48;
                if (recommendGames != null && recommendGames.size() > 0) {

                    if (recommendGames.size() == 2) {
                        ONE_GAME_WIDTH = 80;
                    } else if (recommendGames.size() == 3) {
                        ONE_GAME_WIDTH = 80;
                    } else if (recommendGames.size() == 4) {
                        ONE_GAME_WIDTH = 70;
                    } else {
                        ONE_GAME_WIDTH = 70;
                        if (recommendGames.size() > 4) {
                            List<ExitRecommendGame> games = recommendGames
                                    .subList(0, 4);
                            recommendGames = new ArrayList<ExitRecommendGame>();
                            recommendGames.addAll(games);
                        }
                    }
                    // Whenever games are shown, the message gets noawardRec followed by times.
                    if (recommendGames.size() > 0) {
                        tv_noaward_text
                                .setText(noawardRec + times);
                        other_tv_text
                                .setText(noawardRec + times);
                        gridView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        pointerLayout.setVisibility(View.GONE);
                    } else {
                        if (noawardRec != null && !"".equals(noawardRec)) {
                            tv_noaward_text.setText(noawardRec);
                            other_tv_text.setText(noawardRec);
                            tv_noaward_text.setPadding(0, 15, 0, 5);
                            tv_noaward_text.setGravity(Gravity.CENTER);
                            other_tv_text.setPadding(0, 15, 0, 5);
                            other_tv_text.setGravity(Gravity.CENTER);
                            gridView.setVisibility(View.GONE);
                            scrollView.setVisibility(View.GONE);
                            pointerLayout.setVisibility(View.GONE);
                        } else {
                            tv_noaward_text.setVisibility(View.GONE);
                            other_tv_text.setVisibility(View.GONE);
                        }
                    }

                    // Example: four games give a grid width of 4 x 70 = 280 dp, with 50 dp
                    // columns.
                    gridView.setColumnWidth(DeviceUtil.dipToPx(activity,
                            50));
                    gridView.setSelector(new ColorDrawable(0x00000000));
                    int width = DeviceUtil.dipToPx(activity,
                            ONE_GAME_WIDTH)
                            * recommendGames.size();
                    gridView.setLayoutParams(new LinearLayout.LayoutParams(
                            width, LinearLayout.LayoutParams.WRAP_CONTENT));
                    gridView.setAdapter(new RecommendGameAdapter(activity,
                            recommendGames));
                    // Reads the static recommendGames at tap time, as in createExitDialog.
                    gridView.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            final ExitRecommendGame game = recommendGames
                                    .get(position);
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("game", game.getGameId());
                            if (ApkUtil.isInstalled(activity, game
                                    .getPackageName(), game.getVersionCode())) {
                                Toast.makeText(
                                        activity,
                                        ResourceUtil.getStringId(
                                                activity,
                                                "dk_txt_game_installed"),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            GameDownloadManager manager = GameDownloadManager.getInstance();
                            boolean installed = manager.isInstalledOrDownloading(
                                    activity, game.getGameId(), game.getDownloadUrl(), game.getSize(),
                                    game.getPackageName(), game.getVersionCode(),
                                    Constants.FROM_RECOMMEND_DOWNLOAD);
                            if (installed) {
                                return;
                            }

                            if (!installed) {
                                RecommendGameData item = new RecommendGameData();
                                item.setGameId(game.getGameId());
                                item.setName(game.getName());
                                item.setDownloadUrl(game.getDownloadUrl());
                                item.setApkName(game.getApkName());
                                item.setSize(game.getSize());
                                item.setIconUrl(game.getImageUrl());
                                item.setDescription(game.getDescription());
                                item.setGameType(game.getGameType());
                                item.setSource(game.getSource());
                                manager.setGameData(
                                        null,
                                        item, true);
                                manager.startDownload(activity);
                            }
                        }
                    });
                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.GONE);
                }
                // This check sits after both grid cases, so it also tests that the list is
                // non-empty before joining the ids for the show event.
                boolean isNetConnect = NetworkUtil
                        .isNetworkAvailable();
                if (isNetConnect && recommendGames != null && recommendGames.size() > 0) {
                    StringBuffer sbfGids = new StringBuffer();
                    int size = recommendGames.size();
                    Map<String, String> maps = new HashMap<String, String>();
                    for (int i = 0; i < size; i++) {
                        sbfGids.append(recommendGames.get(i).getGameId())
                                .append(",");
                        maps.put("game" + i, recommendGames.get(i).getGameId());
                    }
                    String gids = sbfGids.toString();
                    gids = gids.substring(0, gids.length() - 1);
                    StatisticsManager.getInstance().onEvent(
                            "statistics_recommend_game_show", gids, "",
                            2);
                    return dialog;
                }
            }
        } else {
            gridView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            pointerLayout.setVisibility(View.GONE);
        }
        return dialog;
    }

    public static InsertBannerDialog suspensionDialog = null;

}
