/*
 * Builds and runs the SDK's dialogs, chiefly the exit-game dialog and a paged list of recommended
 * games that it can open. createExitDialog fills its recommendation area according to the server
 * flag (hidden, one featured game, a grid of up to four, or a horizontal strip) and wires the
 * download, statistics and quit actions. The recommended list lives in static fields.
 * initGoodGamesDialog either builds it from DKSuspensionView.cachedGoodGames or posts request tag
 * 46 to requestCallback, which appends each page to gameItems. scrollListener asks for further
 * pages of ten once the footer row comes into view. appContext, footerView, gameListView and
 * goodGamesDialog are shared by all of these methods, so each new call replaces what the previous
 * one stored.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.adapter.RecommendGridAdapter;
import com.bridetra.platform.single.adapter.RecommendListAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.config.ConfigManager;
import com.bridetra.platform.single.data.DeviceInfo;
import com.bridetra.platform.single.download.DownloadStateManager;
import com.bridetra.platform.single.download.LogoManager;
import com.bridetra.platform.single.item.ItemInfo;
import com.bridetra.platform.single.item.RecommendGameItem;
import com.bridetra.platform.single.item.RecommendInfo;
import com.bridetra.platform.single.net.FeatureSwitch;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.SessionManager;
import com.bridetra.platform.single.net.response.GoodGamesResponse;
import com.bridetra.platform.single.net.response.HttpResponse;
import com.bridetra.platform.single.pay.view.PayMainView;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.stat.StatisticsReporter;
import com.bridetra.platform.single.suspend.DKSuspensionView;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.suspend.SuspendPanel;
import com.bridetra.platform.single.view.CustomDialog;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.view.PayProcessGuard;
import com.bridetra.platform.single.web.WebViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every field and method declared directly in this class is static, so callers use it without an
 * instance and all dialogs built here share the same list state.
 */
public class ExitDialogHelper {

    /**
     * Page size sent with every tag-46 request. In requestCallback, a returned page shorter than
     * this marks the list as fully loaded, so paging stops after, for example, a page of 7.
     */
    private static final int GOOD_GAME_PAGE_SIZE = 10;
    /**
     * Appended after each formatted download count in both adapters; for example, a count shown as
     * 12万 is displayed with this suffix right after it. The field is public and mutable, so a
     * change affects every row bound afterwards.
     */
    public static String downloadCountSuffix = "次下载    ";
    public static CustomDialog currentDialog = null;
    public static PayMainView sdkRequest = null;
    public static boolean isExitPending = false;
    public static Map<String, Activity> activitiesByName = new HashMap<String,
            Activity>();
    private static Logger logger = Logger.create(ExitDialogHelper.class
            .getSimpleName());
    /**
     * Collects the image URL of every game appended to gameItems, whether it came from
     * DKSuspensionView.cachedGoodGames or from a loaded page.
     */
    private static List<String> imageUrls = new ArrayList<String>();
    /**
     * Last visible list position, recorded when scrolling stops while more pages remain. It is
     * compared with gameItems.size() to tell whether the footer row, which sits right after the
     * items, has been reached.
     */
    private static int lastListPosition;
    /**
     * Set to true before each rebuild of the recommended-games dialog by showGoodGames and
     * showGoodGamesDialog.
     */
    private static boolean needsReload = true;
    /**
     * Set by setupGoodGamesList. While it is true, requestCallback only removes the footer and
     * refreshes gameAdapter, and does not build the list and show the dialog. No code in this
     * class sets it back to false.
     */
    private static boolean isAdapterSet;
    /**
     * Adapter installed on gameListView. It reads gameItems directly, so appending to that list
     * and calling notifyDataSetChanged is enough to display a new page.
     */
    private static BaseAdapter gameAdapter;
    /**
     * Context of the last initGoodGamesDialog call or three-argument startGameDownload call. The
     * adapters inflate rows with it, isBlocked and the download pages receive it, and
     * showDialogIfActive casts it to Activity.
     */
    static Context appContext;
    /**
     * Recommended-games dialog, kept between calls. showGoodGames and showGoodGamesDialog reshow
     * it when the context is unchanged and rebuild it otherwise.
     */
    static Dialog goodGamesDialog;
    /**
     * Loading dialog shown while the first page is fetched. requestCallback dismisses it on
     * errors, on progress callbacks, on failed responses and when the first successful page builds
     * the list.
     */
    private static Dialog progressDialog;
    static ListView gameListView;
    /**
     * Becomes true when a response brings fewer than GOOD_GAME_PAGE_SIZE games or none. From then
     * on, the scroll listener stops requesting pages and removes the footer instead.
     */
    private static boolean isListFullyLoaded;
    /**
     * Recommendation list from the last createExitDialog call, possibly trimmed. The grid click
     * handlers read this field when tapped, so a newer exit dialog replaces the list that older
     * dialogs index into.
     */
    private static List<RecommendGameItem> recommendGames;

    /**
     * Loading row shared by the exit dialog's flow and the recommended list. It is inflated again
     * by createExitDialog and showGoodGamesDialog, added to the list near its end, and removed
     * after a page arrives or loading is complete.
     */
    private static LinearLayout footerView;
    /**
     * Image options built in initGoodGamesDialog and passed to every displayImage call in the
     * adapters. Rows should therefore only be bound after that method has run.
     */
    private static DisplayImageOptions imageOptions;
    /**
     * Drives paging of the recommended list. onScroll reveals the footer when the last row is on
     * screen. onScrollStateChanged, once scrolling stops, either ends paging or requests the next
     * page.
     */
    private static AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(
                AbsListView view,
                int firstVisibleItem,
                int visibleItemCount,
                int totalItemCount
        ) {
            // True when the visible window reaches the last row. For example, first visible 5 plus
            // 6 visible rows equals a total of 11 rows, counting the footer if it is attached.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // Skipped for an empty list and once everything has loaded, so the footer is not
                // added again after the idle handler removed it.
                if (totalItemCount > 0 && gameListView != null
                        && !isListFullyLoaded) {
                    showFooterIfAtEnd(view);
                }
            }
        }

        @Override
        public void onScrollStateChanged(
                AbsListView view,
                int scrollState
        ) {
            // Paging decisions are made only in the idle state, so requests go out when scrolling
            // settles rather than on every scroll frame.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    // 已全部加载完成
                    if (isListFullyLoaded) {
                        // The toast appears only when the final row is on screen, meaning the user
                        // reached the bottom after all pages had loaded.
                        if (gameListView.getLastVisiblePosition()
                                == (gameListView.getCount() - 1)) {
                            Toast.makeText(
                                    appContext,
                                    "已加载全部热门游戏",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        // With no more pages to fetch, the footer is removed so the loading row
                        // disappears for good.
                        if (gameListView.getFooterViewsCount() > 0) {
                            gameListView.removeFooterView(footerView);
                        }
                    } else {
                        // 底部足部加载更多信息
                        if (!isListFullyLoaded && gameListView != null) {
                            // Re-checks the footer, then records the last visible position. That
                            // position drives the end-of-list test that follows.
                            showFooterIfAtEnd(view);
                            // 可见item的最下角的位置
                            lastListPosition = gameListView
                                    .getLastVisiblePosition();
                        }
                        logger.debug("--lastPosition = "
                                + lastListPosition
                                + "  ===list.size = " + gameItems.size());
                        // The footer is attached after the items, so its position equals
                        // gameItems.size(). For example, with 10 games the footer is position 10;
                        // seeing position 10 means the end was reached and another page is
                        // requested.
                        boolean isBottom = lastListPosition >= gameItems.size();
                        if (isBottom) {
                            // The page counter lives on DKSuspensionView and is shared with
                            // initGoodGamesDialog's first request. It is incremented before the
                            // parameters are built, so this request asks for the page after the
                            // last one fetched.
                            DKSuspensionView.pageIndex++; // 每次加载页数
                            // Parameters are passed to ConfigManager.buildParams in this order:
                            // the value 1, the page index, and the page size of 10.
                            String params = ConfigManager
                                    .getInstance()
                                    .buildParams(new int[]{
                                            1,
                                            DKSuspensionView.pageIndex,
                                            GOOD_GAME_PAGE_SIZE
                                    });
                            // Uses the same endpoint and tag 46 as the first load, so
                            // requestCallback handles both cases, and each new page is appended to
                            // the list rather than replacing it.
                            HttpClient
                                    .getInstance()
                                    .post(
                                            "https://gamesdk.example/standalone/getGameRecommendHotorBest",
                                            46,
                                            params,
                                            requestCallback
                                    );
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 接口回调
     */
    private static HttpCallback requestCallback = new HttpCallback() {

        // Acts only on tag 46. A code of 0 with a non-null RecommendInfo appends the page. Any
        // other outcome only closes the loading dialog and logs.
        @Override
        public void onResponse(
                int requestTag,
                HttpResponse response,
                int extra
        ) {
            logger.debug("requestTag = " + requestTag
                    + "__response data is = " + response.toString());
            if (requestTag == 46) {
                GoodGamesResponse goodGamesResponse =
                        (GoodGamesResponse) response;
                if (goodGamesResponse.getCode() == 0) {
                    RecommendInfo recommendInfo =
                            goodGamesResponse.getRecommendInfo();
                    if (recommendInfo != null) {
                        List<ItemInfo> games = recommendInfo.getGames();
                        // A null or short page is treated as the last one. For example, 7 games
                        // against a page size of 10 sets isListFullyLoaded, which the scroll
                        // listener checks on its next idle state.
                        if (games == null
                                || games.size() < GOOD_GAME_PAGE_SIZE) {
                            isListFullyLoaded = true;
                        }
                        // A null list is replaced with an empty one so the appends below still run
                        // without a null check.
                        if (games == null) {
                            games = new ArrayList<ItemInfo>();
                        }
                        gameItems.addAll(games);
                        for (ItemInfo item : games) {
                            imageUrls.add(item.getImageUrl());
                        }
                        // Loaded pages are also added to DKSuspensionView.cachedGoodGames.
                        // initGoodGamesDialog reads that cache to skip the network the next time
                        // the dialog is built.
                        if (DKSuspensionView.cachedGoodGames == null) {
                            DKSuspensionView.cachedGoodGames =
                                    new ArrayList<ItemInfo>();
                        }
                        DKSuspensionView.cachedGoodGames
                                .addAll(games);
                        // Once the adapter exists, removing the footer and notifying the adapter
                        // shows the new rows. Otherwise the first page installs the adapter, shows
                        // the dialog and closes the loading dialog, in that order.
                        if (isAdapterSet) {
                            if (gameListView != null) {
                                gameListView.removeFooterView(footerView);
                            }
                            gameAdapter.notifyDataSetChanged();
                        } else {
                            setupGoodGamesList();
                            showDialogIfActive();
                            dismissProgressDialog();
                        }
                    } else {
                        dismissProgressDialog();
                        logger.debug("-exit dialog goodGame button"
                                + " return data is null");
                    }
                } else {
                    dismissProgressDialog();
                    logger.debug("-exit dialog goodGame response is "
                            + "error code =" + goodGamesResponse.getCode());
                }

            } else {
                dismissProgressDialog();
                logger.debug("-tag 46 request failure");
            }

        }

        // Progress callbacks also close the loading dialog, so it is not left waiting for
        // onResponse.
        @Override
        public void onProgress(
                HttpCallback.HttpProgress progress,
                int requestTag
        ) {
            dismissProgressDialog();
        }

        @Override
        public void onDownloadProgress(
                long totalBytes,
                long downloadedBytes,
                int requestTag
        ) {
            dismissProgressDialog();
        }

        // On an error only the loading dialog is closed. gameItems is unchanged, and
        // DKSuspensionView.pageIndex keeps the value it was incremented to before the request.
        @Override
        public void onError(
                int requestTag,
                int stateCode,
                int errorCode,
                String errorMessage
        ) {
            dismissProgressDialog();
        }
    };
    /**
     * Games shown in the recommended list, in load order. Both adapters read their count and rows
     * from it, and this class only ever appends to it.
     */
    private static List<ItemInfo> gameItems = new ArrayList<ItemInfo>();
    private static LruCache<String, Bitmap> bitmapCache;
    /**
     * Row taps ignore rapid repeats through ClickFilter. They start a download without the
     * boutique statistics report, which leads startGameDownload to open the download manager.
     */
    private static AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> parent,
                        View view,
                        int position,
                        long id
                ) {

                    if (!ClickFilter.isFastClick()) {
                        // The footer row added with addFooterView(View) carries null data, so a
                        // tap on it reaches this check as null and is ignored.
                        ItemInfo item = (ItemInfo) parent
                                .getItemAtPosition(position);
                        if (item != null) {
                            startDownloadOnClick(item);
                        }
                    }

                }
            };

    /**
     * 绘图交易界面弹出框
     */
    public static Dialog createDrawDialog(Context context) {
        // Title-less dialog with a transparent window background, centred vertically.
        // requestWindowFeature has to precede setContentView, because Android rejects window
        // features once content has been set.
        Dialog dialog = new Dialog(context, ResourceUtil.getStyle(context,
                "DK.Theme.NoBackground.NoAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(context,
                "dk_new_draw_dialog"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 充值dialog信息充值界面
     */
    public static Dialog createPaymentDialog(Context context) {
        // Same setup as createDrawDialog, but with its own style name and the payment layout.
        Dialog dialog = new Dialog(context, ResourceUtil.getStyle(context,
                "DK.Theme.NoBackGround.NoAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(context,
                "dk_new_payment_dialog"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 该应用不可允许支付
     */
    public static Dialog createNotAllowPayDialog(Context context) {
        // Starts from createBaseDialog, so it shares that style and is not cancelled by a touch
        // outside. The content view is set after the feature request, as Android requires.
        Dialog dialog = createBaseDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(context,
                "dk_dialog_notallow_pay"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 确认退出弹出界面
     */

    public static Dialog createVerifyExitDialog(Context context) {
        // Built the same way as createNotAllowPayDialog, with the exit-confirmation layout
        // instead.
        Dialog dialog = createBaseDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(context,
                "dk_dialog_verify_exit"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /***
     * 退出游戏游戏dialog
     */
    public static Dialog createExitDialog(
            final Activity activity,
            RecommendInfo recommendInfo,
            final IDKSDKCallBack callback
    ) {
        // 退出游戏弹出框

        final Dialog dialog = createRecommendDialog(activity,
                "dk_layout_dialog");

        // Builds the exit dialog: the header, download hint, download-centre button, back button,
        // title, recommend button and quit button, then fills the recommendation area according to
        // recommendInfo's flag. The caller shows the returned dialog, and
        // callback.onResponse(null) runs only when the user quits. footerView is inflated again
        // here because the recommended list this dialog can open uses it.
        LayoutInflater inflater = LayoutInflater.from(activity);
        footerView = (LinearLayout) inflater.inflate(
                ResourceUtil.getLayout(activity, "dk_suspension_progress_load"),
                null
        );

        dialog.findViewById(ResourceUtil.getId(activity, "dkMainHeadClose"))
                .setVisibility(View.INVISIBLE);
        TextView headTextView = (TextView) dialog.findViewById(ResourceUtil
                .getId(activity, "dkMainHeadTxt"));
        headTextView.setText("退出游戏");

        final TextView exitUpdateText = (TextView) dialog.findViewById(ResourceUtil
                .getId(activity, "tv_exit_update"));
        // The hint is bound now and bound again on each download-state change through the listener
        // below. The dismiss listener unregisters it, so a closed dialog's TextView stops
        // receiving updates.
        bindDownloadHint(activity, exitUpdateText);
        final DownloadStateManager.Listener downloadListener = new DownloadStateManager.Listener() {
            @Override
            public void onStateChanged() {
                bindDownloadHint(activity, exitUpdateText);
            }
        };
        DownloadStateManager.getInstance().addListener(downloadListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloadStateManager.getInstance().removeListener(downloadListener);
            }
        });
        // The download marker is shown when WebViewHelper reports a non-empty download list. A
        // null list hides it the same way an empty one does.
        View tv_dl = dialog.findViewById(ResourceUtil
                .getId(activity, "iv_download_hint"));
        if (tv_dl != null) {
            List<?> list = WebViewHelper.getDownloadList();
            if (list != null && list.size() > 0) {
                tv_dl.setVisibility(View.VISIBLE);
            } else {
                tv_dl.setVisibility(View.INVISIBLE);
            }
        }

        ImageView iv_download = (ImageView) dialog.findViewById(ResourceUtil.getId(activity, "iv_exit_dl"));
        iv_download.setVisibility(View.VISIBLE);

        // Opening the download centre also closes this dialog, after the click has been reported.
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTAReportUtil.getInstance(activity).reportKVEvent("exit_downmanager");
                WebViewHelper.openDownloadCenter(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });


        // The back arrow reports the event and only dismisses the dialog; no callback runs, so the
        // game keeps running.
        ImageView imageView = (ImageView) dialog.findViewById(ResourceUtil
                .getId(activity, "dkMainHeadBack"));
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MTAReportUtil.getInstance(activity).reportKVEvent("exit_back");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        final TextView dialogTitle = (TextView) dialog.findViewById(ResourceUtil
                .getId(activity, "dk_dialog_title"));

        // The title resource is a format string, filled here with the current user name from
        // BrowserUtil.
        dialogTitle.setText(String.format(
                activity.getString(ResourceUtil.getStringId(activity,
                        "dk_text_quit_game_confirm_txt")),
                BrowserUtil.getUserName(activity)
        ));

        // 显示最热门游戏
        final Button recommend_btn = (Button) dialog.findViewById(ResourceUtil
                .getId(activity, "dk_btn_pointer_game_recommend"));
        final Button exit_btn = (Button) dialog.findViewById(ResourceUtil.getId(activity, "dk_btn_quit_game"));

        recommend_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped. With FeatureSwitch off, the only effect is an
                // error toast.
                if (!ClickFilter.isFastClick()) {
                    if (FeatureSwitch.isEnabled()) {
                        MTAReportUtil.getInstance(activity).reportKVEvent("exit_hotgame");
                        // Without a current game from DeviceInfo the tap does nothing. Otherwise
                        // its display type chooses between a web page and the recommended list.
                        if (DeviceInfo.getInstance().getCurrentGame() == null) {
                            return;
                        } else {
                            RecommendInfo info = DeviceInfo.getInstance().getCurrentGame();
                            // Display types 1, 2 and 4 do nothing here. Type 3 opens the game's
                            // page only when the link type is 2 and the URL is non-empty, and
                            // otherwise falls back to the recommended list. Any other type shows
                            // the list.
                            switch (info.getDisplayType()) {
                                case 1:
                                case 2:
                                case 4:
                                    break;
                                case 3:
                                    if (info.getLinkType() == 2 && info.getUrl() != null && !info.getUrl().equals("")) {
                                        BrowserUtil.openPage(info.getUrl(), activity, "su_three_pageurl");
                                    } else {
                                        showGoodGames(activity);
                                    }
                                    break;
                                default:
                                    showGoodGames(activity);
                                    break;
                            }

                        }
                    } else {
                        Toast.makeText(activity, ResourceUtil.getStringId(activity, "dk_payment_error_2003"),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        exit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // While PayProcessGuard reports a payment in progress, the tap is ignored
                // completely and the dialog stays open.
                if (!PayProcessGuard.getInstance().isProcessing()) { // 支付中，不能点击退出游戏
                    MTAReportUtil.getInstance(activity)
                            .reportKVEvent("exit_exit");
                    SessionManager.clear();
                    // The recommend button is disabled first so it cannot open the recommended
                    // list while the quit sequence runs.
                    recommend_btn.setEnabled(false);
                    recommend_btn.setClickable(false);

                    // Two exit statistics are sent with the SDK app id before any state is
                    // cleared.
                    StatisticsReporter.getInstance().report("exit_pv",
                            DKSingleSDKSettings.SDK_APPID, "", 2);
                    StatisticsReporter.getInstance().report(activity, "10006",
                            DKSingleSDKSettings.SDK_APPID);
                    Map<String, String> paramsGameId = new HashMap<String,
                            String>();
                    paramsGameId.put("game", DKSingleSDKSettings.SDK_APPID);
                    // Clearing the stored oauthid and setting isEnter to false resets the saved
                    // entry state before the game is told to quit.
                    PreferenceUtil.getInstance(activity).put("oauthid", "");
                    PreferenceUtil.getInstance(activity).put("isEnter", false);
                    // The dialog is dismissed, the image cache cleared and the suspension view
                    // hidden before callback.onResponse(null). The host therefore receives the
                    // quit signal last.
                    dialog.dismiss();
                    ImageLoaderManager.getInstance().clearCache();
                    SuspendManager.getInstance().hide(activity);
                    callback.onResponse(null);
                }
            }
        });
        // 显示退出游戏信息
        final HorizontalScrollView scrollView = (HorizontalScrollView) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_games_scrollview"));

        final GridView gridView = (GridView) dialog.findViewById(ResourceUtil
                .getId(activity, "dk_game_recomend_arrays"));
        // A transparent selector removes the default highlight behind grid cells. The grid
        // branches below set it again when they configure the grid.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // 指定游戏展示
        final LinearLayout pointerGameLayout = (LinearLayout) dialog
                .findViewById(ResourceUtil.getId(activity,
                        "dk_game_pointer_area_layout"));
        // Shared layout parameters that only the featured-game branch uses, setting the height to
        // 100dp before adding the card.
        LinearLayout.LayoutParams mCParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The flag selects the layout. 0 hides everything, 1 shows one featured game, 3 shows a
        // grid of up to four, and any other value shows a horizontal strip. A null recommendInfo
        // hides every area.
        if (recommendInfo != null) {
            final int flag = recommendInfo.getFlag();
            logger.debug("----------exit flag is = " + flag);
            recommendGames = recommendInfo.getRecommendGames();
            // Flag 0 hides all three recommendation areas and shows the stub view in their place.
            if (0 == flag) {
                // 不展示
                gridView.setVisibility(View.GONE);
                pointerGameLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                dialog.findViewById(ResourceUtil.getId(activity,
                        "dk_dialog_stub_view")).setVisibility(View.VISIBLE);
            } else if (1 == flag) {
                // 指定游戏展示
                List<RecommendGameItem> games = recommendInfo
                        .getRecommendGames();
                // A null or empty featured list hides every area and returns the dialog early, so
                // none of the card setup below runs.
                if (games != null && games.size() > 0) {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerGameLayout.setVisibility(View.VISIBLE);
                } else { // 指定游戏display为空 默认为不展示
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerGameLayout.setVisibility(View.GONE);
                    return dialog;
                }
                // Only the first featured game is used; an empty list returned early above.
                final RecommendGameItem gameItem = games.get(0);
                // The featured game's id is reported as shown as soon as the card is built, before
                // the user interacts with it.
                StatisticsReporter.getInstance().report(
                        "statistics_single_pointer_game_show", gameItem.getId(),
                        "", 2
                );

                Map<String, String> params = new HashMap<String, String>();
                params.put("game", gameItem.getId());

                final int gameStyle = gameItem.getStyle();

                // Earlier children are removed so the layout holds exactly one featured card.
                pointerGameLayout.removeAllViews();
                RelativeLayout layout = (RelativeLayout) inflater
                        .inflate(
                                ResourceUtil
                                        .getLayout(
                                                activity,
                                                "dk_layout_pointer_game_style_vertical"
                                        ), null
                        );
                // Cards are fixed at 100dp high, converted to pixels for the current screen
                // density.
                mCParams.height = PhoneInfo.dpToPx(activity, 100.0F);

                pointerGameLayout.addView(layout, mCParams);
                // 指定游戏bg背景图片设置
                final RelativeLayout bgLayout = (RelativeLayout) layout
                        .findViewById(ResourceUtil.getId(activity,
                                "dk_pointer_game_bglayout"));
                // Tapping the card dismisses the dialog before the fast-click check, so even a
                // filtered repeat tap still closes it.
                bgLayout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (!ClickFilter.isFastClick()) {
                                    LogoManager logoObj = LogoManager.getInstance();
                                    // isBlocked receives the id, URL, md5, size and version code
                                    // tagged with the featured-game source. A download is queued
                                    // only when it returns false.
                                    boolean isBlocked = logoObj
                                            .isBlocked(
                                                    activity,
                                                    gameItem.getId(),
                                                    gameItem.getDownloadUrl(),
                                                    gameItem.getMd5(),
                                                    gameItem.getSize(),
                                                    gameItem.getVersionCode(),
                                                    Constants.POINTER_GAME_FROM
                                            );
                                    if (!isBlocked) {

                                        // addDownload takes an ItemInfo, so a new one is filled
                                        // field by field from the RecommendGameItem.
                                        ItemInfo item = new ItemInfo();
                                        item.setId(gameItem.getId());
                                        item.setName(gameItem.getName());
                                        item.setDownloadUrl(gameItem
                                                .getDownloadUrl());
                                        item.setPackageName(gameItem
                                                .getPackageName());
                                        item.setMd5(gameItem.getMd5());
                                        item.setImageUrl(gameItem.getImageUrl());
                                        item.setIconUrl(gameItem.getIconUrl());
                                        item.setCategory(gameItem.getCategory());
                                        item.setDetail(gameItem.getDetail());
                                        item.setSize(gameItem.getSize());

                                        // The item is queued with a null first argument and true,
                                        // then the download manager is opened for the activity.
                                        logoObj.addDownload(null, item, true);

                                        logoObj.showDownloadManager(activity);
                                    }
                                }
                            }
                        }
                );
                // Background loading is skipped when FeatureSwitch is off, and the card keeps the
                // background from its layout.
                boolean isNetConnect = FeatureSwitch.isEnabled();
                if (isNetConnect) { // 网络可用则加载背景图
                    ImageLoader imageLoader = ImageLoaderManager
                            .getInstance().getImageLoader();
                    if (imageLoader != null) {
                        imageLoader.loadImage(
                                gameItem.getImageUrl(),
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri,
                                            View view,
                                            Bitmap loadedImage
                                    ) {
                                        super.onLoadingComplete(
                                                imageUri,
                                                view,
                                                loadedImage
                                        );
                                        // When the image arrives, the loaded bitmap becomes the
                                        // card's background. This can happen after the dialog has
                                        // already been shown.
                                        bgLayout.setBackgroundDrawable(
                                                new BitmapDrawable(loadedImage)
                                        );
                                    }
                                }
                        );
                    } else {
                        Toast.makeText(activity, "-----isNetConnect is false----",
                                Toast.LENGTH_SHORT).show();
                    }

                }

                final TextView titleText = (TextView) layout
                        .findViewById(ResourceUtil.getId(activity,
                                "dk_game_title_txt"));
                final TextView detailText = (TextView) layout
                        .findViewById(ResourceUtil.getId(activity,
                                "dk_game_content_txt"));
                final Button downloadButton = (Button) layout
                        .findViewById(ResourceUtil.getId(activity,
                                "dk_btn_download_game"));
                // Unlike the card, this button neither filters fast taps nor dismisses the dialog.
                // It checks isBlocked with the download-game source and then queues the item.
                downloadButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 指定游戏下载
                                String url = gameItem.getDownloadUrl();
                                gameItem.getPackageName();
                                String md5 = gameItem.getMd5();
                                String gameId = gameItem.getId();
                                Map<String, String> params = new HashMap<String,
                                        String>();
                                params.put("game", gameItem.getId());
                                LogoManager logo = LogoManager
                                        .getInstance();
                                boolean isBlock = logo.isBlocked(
                                        activity,
                                        gameId,
                                        url,
                                        md5,
                                        gameItem.getSize(),
                                        gameItem.getVersionCode(),
                                        Constants.DOWNLOAD_GAME_FROM
                                );
                                if (!isBlock) {

                                    ItemInfo item = new ItemInfo();
                                    item.setId(gameItem.getId());
                                    // The queued item's name is taken from the game's describe
                                    // text.
                                    item.setName(gameItem.getDescribe());
                                    item.setDownloadUrl(gameItem
                                            .getDownloadUrl());
                                    item.setPackageName(gameItem
                                            .getPackageName());
                                    item.setMd5(gameItem.getMd5());
                                    item.setImageUrl(gameItem.getImageUrl());
                                    item.setIconUrl(gameItem.getIconUrl());
                                    item.setCategory(gameItem.getCategory());
                                    item.setDetail(gameItem.getDetail());
                                    item.setSize(gameItem.getSize());

                                    logo.addDownload(
                                            null,
                                            item,
                                            true
                                    );
                                    logo.showDownloadManager(activity);
                                }

                            }
                        });
                titleText.setText(gameItem.getName());
                // Style 0 shows the describe text. Other styles leave the detail view as it was
                // inflated.
                if (0 == gameStyle) { // style为0时展示描述
                    detailText.setText(gameItem.getDescribe());
                }

            } else if (3 == flag) { // 推荐游戏列表
                int perWidth = 148;
                int perHeight = 75;

                int rows = 1;
                int cols = 2;
                // Each cell is 148dp by 75dp in pixels. At density 2 that is 296 by 150, and the
                // grid's size is a whole number of these cells.
                int width = PhoneInfo.dpToPx(activity, 148.0F);
                int height = PhoneInfo.dpToPx(activity, 75.0F);
                if (recommendGames != null && recommendGames.size() > 0) {

                    // With more than four games, the first four are kept and copied into a new
                    // ArrayList. The stored list then no longer views the one returned by
                    // getRecommendGames.
                    if (recommendGames.size() > 4) {
                        recommendGames =
                                recommendGames.subList(0, 4);
                        List<RecommendGameItem> tempRecomendList = new ArrayList
                                <RecommendGameItem>();
                        tempRecomendList
                                .addAll(recommendGames);
                        recommendGames = tempRecomendList;
                    }
                    // Cell layout by count: 1 gives a 1×1 grid, 2 gives 1×2, 3 gives 1×2 after
                    // trimming, and 4 gives 2×2.
                    if (recommendGames.size() == 1) {
                        rows = 1;
                        cols = 1;

                    } else if (recommendGames.size() == 2) {
                        rows = 1;
                        cols = 2;
                    } else if (recommendGames.size() == 3) {
                        rows = 1;
                        cols = 2;
                        // Three games are cut to the first two so they fill a single row of two
                        // cells. The adapter and click handler both see the trimmed list.
                        recommendGames =
                                recommendGames.subList(0, 2);
                    } else if (recommendGames.size() == 4) {
                        rows = 2;
                        cols = 2;

                    }
                    gridView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    pointerGameLayout.setVisibility(View.GONE);

                    gridView.setColumnWidth(width);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    // The grid is sized exactly to its cells. For example, 2×2 at density 2 gives
                    // 592 by 300 pixels.
                    gridView.setLayoutParams(new LinearLayout.LayoutParams(
                            width * cols, height * rows
                    ));
                    gridView.setNumColumns(cols);
                    int width_plus = width * cols;
                    // A single cell is centred within the width of two. The padding on each side
                    // is (2w − w) / 2 = w/2, so at density 2 that is 148 pixels left and right.
                    if (cols < 2) {
                        LinearLayout parentLayout = (LinearLayout) gridView
                                .getParent();
                        parentLayout.setPadding(
                                ((width * 2) - width_plus) / 2,
                                0,
                                ((width * 2) - width_plus) / 2,
                                0
                        );
                    }
                    gridView.setAdapter(
                            new RecommendGridAdapter(
                                    activity,
                                    recommendGames
                            )
                    );
                    // Taps report exit_ad_click, skip installed games with a toast, queue
                    // downloads that isBlocked allows, and then close the dialog.
                    gridView.setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id
                                ) {

                                    MTAReportUtil.getInstance(activity)
                                            .reportKVEvent("exit_ad_click");
                                    // Reads the static recommendGames at tap time. The position
                                    // matches the adapter's items only while no newer exit dialog
                                    // has replaced that list.
                                    RecommendGameItem gameItem = recommendGames
                                            .get(position);
                                    Map<String, String> params = new HashMap<String,
                                            String>();
                                    params.put("game", gameItem.getId());
                                    // For an installed game the toast is shown and the handler
                                    // returns before the dismiss below, so the dialog stays open.
                                    if (BrowserUtil
                                            .isAppInstalled(
                                                    activity,
                                                    gameItem.getSize(),
                                                    gameItem.getVersionCode()
                                            )) {
                                        Toast.makeText(
                                                activity,
                                                ResourceUtil
                                                        .getStringId(
                                                                activity,
                                                                "dk_txt_game_installed"
                                                        ),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                        return;
                                    } else {
                                        LogoManager logo = LogoManager
                                                .getInstance();
                                        boolean isBlock = logo.isBlocked(
                                                activity,
                                                gameItem.getId(),
                                                gameItem.getDownloadUrl(),
                                                gameItem.getMd5(),
                                                gameItem.getSize(),
                                                gameItem.getVersionCode(),
                                                Constants.DOWNLOAD_GAME_FROM
                                        );
                                        if (!isBlock) {
                                            MTAReportUtil.getInstance(
                                                    activity
                                            )
                                                    .reportKVEvent(
                                                            "exit_ad_down"
                                                    );


                                            ItemInfo item = new ItemInfo();
                                            item.setId(gameItem.getId());
                                            item.setName(gameItem.getName());
                                            item.setDownloadUrl(gameItem
                                                    .getDownloadUrl());
                                            item.setPackageName(gameItem
                                                    .getPackageName());
                                            item.setMd5(gameItem.getMd5());
                                            item.setImageUrl(gameItem
                                                    .getImageUrl());
                                            item.setIconUrl(gameItem
                                                    .getIconUrl());
                                            item.setCategory(gameItem.getCategory());
                                            item.setDetail(gameItem.getDetail());
                                            item.setSize(gameItem.getSize());

                                            logo.addDownload(null, item, true);
                                            logo.showDownloadManager(activity);
                                        }
                                    }
                                    // The dialog closes both when a download was queued and when
                                    // isBlocked refused one.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );

                    boolean isNetConnect = FeatureSwitch.isEnabled();
                    if (isNetConnect) {// 网络可用 统计游戏ids
                        // Game ids are joined with commas for one show report. The per-index map
                        // is filled with game0, game1 and so on as it goes.
                        StringBuffer sb = new StringBuffer();
                        int len = recommendGames.size();
                        Map<String, String> paramsGameIds = new HashMap<String,
                                String>();
                        for (int i = 0; i < len; i++) {
                            sb.append(recommendGames.get(i).getId()).append(
                                    ","
                            );
                            paramsGameIds.put(
                                    "game" + i,
                                    recommendGames.get(i).getId()
                            );
                        }
                        String ids = sb.toString();
                        // The trailing comma is dropped. The list is non-empty here, so the string
                        // has at least one character; for example, ids a1,b2, become a1,b2.
                        String gameIds = ids.substring(0, ids.length() - 1);
                        StatisticsReporter.getInstance().report(
                                "statistics_recommend_game_show", gameIds, "",
                                2
                        );
                    }

                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerGameLayout.setVisibility(View.GONE);
                }
            } else { // 横向推荐列表
                // Horizontal strip: each game gets a 260dp column plus a 10dp margin slot inside a
                // scrolling row.
                int perWidth = 260;
                int perMarginWidth = 10;
                if (recommendGames != null && recommendGames.size() > 0) {

                    gridView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    pointerGameLayout.setVisibility(View.GONE);

                    gridView.setColumnWidth(PhoneInfo.dpToPx(activity, perWidth));
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    // Total width is dpToPx(270) times the game count. For 3 games at density 2
                    // that is 540 × 3 = 1620 pixels. Height -1 is MATCH_PARENT.
                    int gridWidth = PhoneInfo.dpToPx(
                            activity,
                            perWidth + perMarginWidth
                    )
                            * recommendGames.size();
                    gridView.setLayoutParams(new LinearLayout.LayoutParams(
                            gridWidth, -1
                    ));
                    // StretchMode 要设置为NO_STRETCH 否则numcol不会按照规定的走
                    gridView.setHorizontalSpacing(perMarginWidth);
                    gridView.setStretchMode(GridView.NO_STRETCH);
                    // One column per game keeps every item in a single row, which the
                    // HorizontalScrollView scrolls sideways.
                    gridView.setNumColumns(recommendGames.size());

                    gridView.setAdapter(
                            new RecommendListAdapter(
                                    activity,
                                    recommendGames
                            )
                    );
                    gridView.setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id
                                ) {
                                    MTAReportUtil.getInstance(activity)
                                            .reportKVEvent("exit_ad_click");
                                    // As in the grid branch, the position indexes the static
                                    // recommendGames at tap time.
                                    RecommendGameItem gameItem = recommendGames
                                            .get(position);
                                    Map<String, String> params = new HashMap<String,
                                            String>();
                                    params.put("game", gameItem.getId());
                                    // An installed game gets the toast and an early return,
                                    // leaving the dialog open. Every other outcome reaches the
                                    // dismiss at the end.
                                    if (BrowserUtil
                                            .isAppInstalled(
                                                    activity,
                                                    gameItem.getSize(),
                                                    gameItem.getVersionCode()
                                            )) {
                                        Toast.makeText(
                                                activity,
                                                ResourceUtil
                                                        .getStringId(
                                                                activity,
                                                                "dk_txt_game_installed"
                                                        ),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                        return;
                                    } else {

                                        LogoManager logo = LogoManager
                                                .getInstance();
                                        boolean isBlock = logo.isBlocked(
                                                activity,
                                                gameItem.getId(),
                                                gameItem.getDownloadUrl(),
                                                gameItem.getMd5(),
                                                gameItem.getSize(),
                                                gameItem.getVersionCode(),
                                                Constants.DOWNLOAD_GAME_FROM
                                        );
                                        if (!isBlock) {

                                            MTAReportUtil.getInstance(activity)
                                                    .reportKVEvent("exit_ad_down");

                                            ItemInfo item = new ItemInfo();
                                            item.setId(gameItem.getId());
                                            item.setName(gameItem.getName());
                                            item.setDownloadUrl(gameItem
                                                    .getDownloadUrl());
                                            item.setPackageName(gameItem
                                                    .getPackageName());
                                            item.setMd5(gameItem.getMd5());
                                            item.setImageUrl(gameItem
                                                    .getImageUrl());
                                            item.setIconUrl(gameItem
                                                    .getIconUrl());
                                            item.setCategory(gameItem.getCategory());
                                            item.setDetail(gameItem.getDetail());
                                            item.setSize(gameItem.getSize());

                                            logo.addDownload(null, item, true);
                                            logo.showDownloadManager(activity);
                                        }
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );

                    // Sends the same joined-id show report as the grid branch, built the same way
                    // from the untrimmed strip list.
                    boolean isNetConnect = FeatureSwitch.isEnabled();
                    if (isNetConnect) {// 网络可用 统计游戏ids
                        StringBuffer sb = new StringBuffer();
                        int len = recommendGames.size();
                        Map<String, String> paramsGameIds = new HashMap<String,
                                String>();
                        for (int i = 0; i < len; i++) {
                            sb.append(recommendGames.get(i).getId()).append(
                                    ","
                            );
                            paramsGameIds.put(
                                    "game" + i,
                                    recommendGames.get(i).getId()
                            );
                        }
                        String ids = sb.toString();
                        String gameIds = ids.substring(0, ids.length() - 1);
                        StatisticsReporter.getInstance().report(
                                "statistics_recommend_game_show", gameIds, "",
                                2
                        );
                    }

                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerGameLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Without recommendation data every recommendation area is hidden. Unlike flag 0, the
            // stub view is not shown.
            gridView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            pointerGameLayout.setVisibility(View.GONE);

        }

        // Returned unshown; the caller decides when to display it.
        return dialog;
    }

    /**
     * Fills the pending-download hint from DownloadStateManager's count. It highlights the number
     * in red and opens the download centre on tap.
     */
    private static void bindDownloadHint(final Context context, final TextView textView) {
        int count = DownloadStateManager.getInstance().getDownloadCount();
        Logger.info("DOWNLOAD:" + count);
        // A count of zero or less hides the hint. This path leaves the text and click handler from
        // any earlier binding as they were.
        if (count <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            String s = String.format(ResourceUtil.getString(context, "dk_exit_update_number"), count);
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher matcher = p.matcher(s);
            // Removing every non-digit from the formatted string leaves the count's digits, plus
            // any digits the resource itself contains. Their length sets how wide the red span is.
            String num = matcher.replaceAll("").trim();
            String tv = ResourceUtil.getString(context, "dk_smjbwyhh");
            SpannableStringBuilder builder = new SpannableStringBuilder(tv + s);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // The red span starts two characters past the prefix and covers as many characters as
            // were extracted. For a count of 12 it covers two characters.
            int startIndex = tv.length() + 2;
            int endIndex = startIndex + num.length();
            builder.setSpan(redSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(builder);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text turns gray on tap, and the download centre opens with argument 1.
                    textView.setTextColor(Color.GRAY);
                    WebViewHelper.openDownloadCenter(context, 1);
                }
            });
        }
    }

    /**
     * Title-less, transparent, centred dialog using dk_dialog_style and the download layout, set
     * up in the same order as the other factories.
     */
    private static Dialog createDownloadDialog(Context context) {
        Dialog dialog = new Dialog(context, ResourceUtil.getStyle(context,
                "dk_dialog_style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(context,
                "dk_layout_download_dialog"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * Shared factory for this class's recommendation dialogs. It sets the title-less, transparent,
     * centred window with the given layout, and touches outside the dialog do not cancel it.
     */
    public static Dialog createRecommendDialog(
            Context context,
            String layoutName
    ) {
        Dialog dialog = new Dialog(context, ResourceUtil.getStyle(context,
                "dk_recommend_dialog_style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(context, layoutName));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Same as createRecommendDialog but without content. Callers set their own layout, after the
     * feature request.
     */
    public static Dialog createBaseDialog(Context context) {
        Dialog dialog = new Dialog(context, ResourceUtil.getStyle(context,
                "dk_recommend_dialog_style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Rebuilds the recommended list when no dialog exists, no games are loaded, or the activity
     * differs from appContext. Otherwise it reshows the existing dialog.
     */
    private static void showGoodGames(Activity activity) {
        StatisticsReporter.getInstance().report("statistics_boutique_show",
                DKSingleSDKSettings.SDK_APPID, "", 1);
        if (goodGamesDialog == null || gameItems.size() == 0) {
            needsReload = true;
            initGoodGamesDialog(activity);
        } else {
            if (appContext != activity) {
                needsReload = true;
                initGoodGamesDialog(activity);
            } else {
                showDialogIfActive();
            }
        }
    }

    /**
     * Binds the recommended list to context. It builds the image options and the dialog, then
     * loads games either from DKSuspensionView.cachedGoodGames or by posting the first tag-46
     * request. footerView must already be inflated, because setupGoodGamesList attaches it.
     */
    public static void initGoodGamesDialog(Context context) {
        appContext = context;

        // Loading, empty-URI and failed images all use the same default drawable. Images are
        // cached in memory and on disk, and EXIF orientation is applied.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        ResourceUtil
                                .getDrawableId(
                                        appContext,
                                        "dk_recommend_game_bg_default"
                                )
                )
                .showImageForEmptyUri(
                        ResourceUtil
                                .getDrawableId(
                                        appContext,
                                        "dk_recommend_game_bg_default"
                                )
                )
                .showImageOnFail(
                        ResourceUtil
                                .getDrawableId(
                                        appContext,
                                        "dk_recommend_game_bg_default"
                                )
                )
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        goodGamesDialog = createRecommendDialog(
                appContext,
                "dk_exit_good_games_dialog"
        );
        // The close icon is hidden, leaving the back arrow as the only header control that
        // dismisses this dialog.
        goodGamesDialog.findViewById(
                ResourceUtil.getId(appContext, "dkMainHeadClose")
        ).setVisibility(View.INVISIBLE);
        ImageView imageView = (ImageView) goodGamesDialog.findViewById(
                ResourceUtil.getId(
                        appContext,
                        "dkMainHeadBack"
                )
        );
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (goodGamesDialog != null
                                && goodGamesDialog.isShowing()) {
                            goodGamesDialog.dismiss();
                        }
                    }
                }
        );
        // Each rebuild replaces gameListView. The scroll listener and requestCallback act on the
        // most recently built list.
        gameListView = (ListView) goodGamesDialog.findViewById(
                ResourceUtil.getId(
                        appContext,
                        "dk_good_game_lv"
                )
        );
        // With an empty cache the first page is fetched and requestCallback builds the list. With
        // a filled cache the list is built at once, without a request.
        if (DKSuspensionView.cachedGoodGames == null
                || DKSuspensionView.cachedGoodGames.size() <= 0) {
            String params = ConfigManager.getInstance().buildParams(new int[]{
                    1,
                    DKSuspensionView.pageIndex,
                    GOOD_GAME_PAGE_SIZE
            });
            // showProgressDialog only builds the dialog, so show() is called here, before the
            // post, while the request is pending.
            showProgressDialog().show();
            HttpClient.getInstance().post(
                    "https://gamesdk.example/standalone/getGameRecommendHotorBest",
                    46,
                    params,
                    requestCallback
            );
        } else {
            // The cached games are appended to gameItems without clearing it first. The image-URL
            // loop then covers every entry gameItems now holds.
            gameItems.addAll(DKSuspensionView.cachedGoodGames);
            for (ItemInfo item : gameItems) {
                imageUrls.add(item.getImageUrl());
            }
            setupGoodGamesList();
            showDialogIfActive();
        }
    }

    /**
     * Builds the loading dialog with the progress layout and stores it for dismissProgressDialog.
     * It also shows the suspension panel when SuspendManager has one; the caller calls show().
     */
    private static Dialog showProgressDialog() {
        progressDialog = ExitDialogHelper.createRecommendDialog(
                appContext,
                "dk_suspension_progress_load"
        );

        SuspendPanel panel = SuspendManager.getInstance().getPanel();
        if (panel != null) {
            panel.show();
        }
        return progressDialog;
    }

    /**
     * Safe to call repeatedly: it only dismisses when the loading dialog exists and is showing.
     */
    private static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Adds the footer if it is missing and makes it visible when it is the last visible row. The
     * same is done if the position lookup throws.
     */
    private static void showFooterIfAtEnd(AbsListView view) {
        try {
            // getPositionForView returns the footer's position, or -1 (INVALID_POSITION) when the
            // footer is not in the list. A detached footer therefore only matches when the last
            // visible position is also -1.
            if (view.getPositionForView(footerView) == view
                    .getLastVisiblePosition()) {
                if (gameListView.getFooterViewsCount() == 0) {
                    gameListView.addFooterView(footerView);
                }
                footerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup fails, the footer is attached and shown anyway, so loading still
            // appears near the end.
            if (gameListView.getFooterViewsCount() == 0) {
                gameListView.addFooterView(footerView);
            }
            footerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Formats a raw download count. For example, 250000000 becomes 2亿, 1234567 becomes 123万, and
     * 1500 stays 1500. A count of 1000 or less is replaced by BrowserUtil.randomCount(). A
     * non-numeric string gives 0 from toTenThousands and then throws NumberFormatException at the
     * third test.
     */
    public static String formatDownloadCount(String dowloadCount) {
        int download = toTenThousands(dowloadCount);
        int yi = toTenThousands(download + "");
        String startCountStr = ""; // 下载开始量
        if (yi > 0) {
            startCountStr = yi + "亿";
        } else if (download > 0) {
            startCountStr = download + "万";
        } else if (Integer.parseInt(dowloadCount) > 1000) {
            startCountStr = dowloadCount;
        } else {
            startCountStr = BrowserUtil.randomCount() + "";
        }
        return startCountStr;
    }

    /**
     * Integer division by 10000, so 123456 gives 12. Any parse failure yields 0 — null,
     * non-numeric text, or a value beyond int range.
     */
    private static int toTenThousands(String count) {
        int c = 0;
        try {
            c = (Integer.parseInt(count)) / 10000;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Stores context as appContext before delegating. The two-argument overload uses whatever
     * context was stored last.
     */
    public static void startGameDownload(
            ItemInfo item,
            boolean isReport,
            Context context
    ) {
        appContext = context;
        startGameDownload(item, isReport);
    }

    /**
     * Checks isBlocked with the boutique source and queues the item with false as the flag. With
     * isReport it sends the boutique statistic and opens the download page; without it, it opens
     * the download manager.
     */
    public static void startGameDownload(ItemInfo item, boolean isReport) {
        LogoManager logo = LogoManager.getInstance();
        boolean isBlock = logo.isBlocked(
                appContext,
                item.getId(),
                item.getDownloadUrl(),
                item.getMd5(),
                item.getSize(),
                item.getVersionCode(),
                Constants.BOUTIQUE_DOWNLOAD_FROM
        );
        if (!isBlock) {
            logo.addDownload(null, item, false);
            if (isReport) {
                StatisticsReporter.getInstance().report(
                        "statistics_boutique_download",
                        "",
                        "",
                        1
                );
                logo.showDownloadPage(appContext);
            } else {
                logo.showDownloadManager(appContext);
            }
        }

    }

    /**
     * List row taps go through here without the report. The row's action button uses
     * GameDownloadClickListener with the report instead.
     */
    private static void startDownloadOnClick(ItemInfo item) {
        startGameDownload(item, false);
    }

    /**
     * Installs a new SuspensionRankAdapter with the row-click and paging listeners. If
     * gameListView is missing it only logs, but isAdapterSet becomes true in either case.
     */
    private static void setupGoodGamesList() {
        isAdapterSet = true;

        if (gameListView != null) {
            gameAdapter = new SuspensionRankAdapter();
            // The footer is added before setAdapter because older Android versions reject
            // addFooterView on a ListView that already has an adapter.
            gameListView.addFooterView(footerView);
            gameListView.setAdapter(gameAdapter);
            gameListView.setOnItemClickListener(itemClickListener);
            gameListView.setOnScrollListener(scrollListener);
        } else {
            logger.debug("-exit dialog gridView and listView both nil");
        }

    }

    /**
     * Public entry to the recommended list. It inflates a fresh footer and needs FeatureSwitch
     * enabled; otherwise it shows an error toast. An already-showing dialog is left alone.
     */
    public static void showGoodGamesDialog(Context context) {

        footerView = (LinearLayout) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayout(context, "dk_suspension_progress_load"),
                null
        );

        boolean isConnected = FeatureSwitch.isEnabled();
        if (isConnected) {
            StatisticsReporter.getInstance().report(
                    "statistics_boutique_show",
                    DKSingleSDKSettings.SDK_APPID, "", 1
            );
            // Builds the list when none exists or no games are loaded. A hidden dialog is reshown
            // for the same context and rebuilt for a different one.
            if (goodGamesDialog == null || gameItems.size() == 0) {
                needsReload = true;
                initGoodGamesDialog(context);
            } else if (!goodGamesDialog.isShowing()) {
                if (context == appContext) {
                    goodGamesDialog.show();
                } else {
                    initGoodGamesDialog(context);
                }
            }
        } else {
            Toast.makeText(
                    context,
                    ResourceUtil
                            .getStringId(context, "dk_payment_error_2003"),
                    Toast.LENGTH_SHORT
            ).show();
        }

    }

    /**
     * Shows the recommended dialog unless it is already showing or the activity is finishing.
     * appContext must be an Activity here, or the cast throws ClassCastException.
     */
    public static void showDialogIfActive() {
        Activity appActivity = (Activity) appContext;
        if (!goodGamesDialog.isShowing() && !appActivity.isFinishing()) {
            goodGamesDialog.show();
        }
    }

    /**
     * Title-less, transparent, centred dialog with the account-security layout, in the same style
     * as createDrawDialog.
     */
    public static Dialog createAccountSecurityDialog(Context context) {
        Dialog dialog = new Dialog(context, ResourceUtil.getStyle(context,
                "DK.Theme.NoBackground.NoAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtil.getLayout(context,
                "dk_account_security_upgrade"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * Real-name dialog: the commit button hands the three inputs, the warning views, a
     * LoadingDialog and mCallBack to IdentityVerifyClickListener. The close button only dismisses.
     */
    public static Dialog createRealNameDialog(
            final Context context,
            final IDKSDKCallBack mCallBack
    ) {
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyle(
                context,
                "dk_register_dialog_style"
        ));
        dialog.setContentView(ResourceUtil.getLayout(
                context,
                "dk_real_name_vertify"
        ));
        // Created once per dialog and passed to the commit listener, which can show it while
        // verification runs.
        final LoadingDialog dialog1 = new LoadingDialog(context);
        final EditText etName = (EditText) dialog.findViewById(ResourceUtil
                .getId(context, "ed1"));
        final EditText etIdennum = (EditText) dialog.findViewById(ResourceUtil
                .getId(context, "ed2"));
        final EditText etCellphonenum = (EditText) dialog.findViewById(ResourceUtil
                .getId(context, "ed3"));
        ImageButton ib_dialog_close = (ImageButton) dialog.findViewById(ResourceUtil
                .getId(context, "commit_close"));
        RelativeLayout rLayout = (RelativeLayout) dialog.findViewById(ResourceUtil
                .getId(context, "rl4"));
        final TextView tv_warn = (TextView) dialog.findViewById(ResourceUtil
                .getId(context, "tv_warn"));
        Button btnCommit = (Button) dialog.findViewById(ResourceUtil.getId(context,
                "commit_btn"));
        // The close button is made visible explicitly, whatever its state in the layout.
        ib_dialog_close.setVisibility(View.VISIBLE);
        btnCommit.setOnClickListener(new IdentityVerifyClickListener(
                etName, etIdennum, etCellphonenum, rLayout, tv_warn, context,
                dialog1, mCallBack
        ));
        ib_dialog_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Reveals view and puts str into tv_dialogtag. A warning shown this way stays visible until
     * someone hides it.
     */
    public static void showHint(TextView tv_dialogtag, View view, String str) {

        view.setVisibility(View.VISIBLE);

        tv_dialogtag.setText(str);
    }

    /**
     * Row view cache stored as a convertView tag. GoodGameAdapter fills icon, nameText and
     * countText, while SuspensionRankAdapter fills all five.
     */
    static class ViewHolder {
        TextView actionButton;
        ImageView icon;
        TextView nameText;
        TextView countText;
        TextView describeText;
    }

    /**
     * Download button listener for one row's game. It filters rapid taps and starts the download
     * with the statistics report, which opens the download page.
     */
    private static class GameDownloadClickListener implements View.OnClickListener {
        private ItemInfo game = null;

        public GameDownloadClickListener(ItemInfo game) {
            this.game = game;
        }

        @Override
        public void onClick(View v) {
            if (!ClickFilter.isFastClick()) {
                startGameDownload(game, true);
            }
        }
    }

    /**
     * Fades in an image the first time its URI finishes loading. Later loads of the same URI
     * appear without animation.
     */
    private static class FadeInImageListener extends
            SimpleImageLoadingListener {

        /**
         * Shared by every instance and synchronized, because image callbacks may come from
         * different threads. It grows by one entry per distinct URI.
         */
        final static List<String> cachedUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(
                String imageUri,
                View view,
                Bitmap loadedImage
        ) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains then add is a two-step check, so two simultaneous completions for one
                // URI could both animate.
                boolean firstDisplay = !cachedUrls.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 milliseconds and is only applied to non-null bitmaps.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    cachedUrls.add(imageUri);
                }
            }
        }
    }

    /**
     * Base list adapter over the static gameItems: the count, items and rows all come from that
     * list, and the item id is the position.
     */
    private static class GoodGameAdapter extends BaseAdapter {
        protected ImageLoadingListener imageListener =
                new FadeInImageListener();

        @Override
        public int getCount() {

            return gameItems.size();
        }

        public ItemInfo getGame(int position) {
            return gameItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent
        ) {
            // Reuses convertView through its ViewHolder tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(
                        appContext,
                        ResourceUtil.getLayout(
                                appContext,
                                "dk_game_dialog_item"
                        ),
                        null
                );
                holder.icon = (ImageView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_game_dialog_iv"
                        ));
                holder.nameText = (TextView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_game_dialog_name_tv"
                        ));
                holder.countText = (TextView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_game_dialog_num_tv"
                        ));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ItemInfo item = getGame(position);
            holder.nameText.setText(item.getName());
            String downloadCount = item.getDownloadCount();
            // Counts of at least 100000000 show in 亿 and of at least 10000 in 万. Values from 1001
            // to 9999 are shown as given. Anything else gets a random count, which is written back
            // into the item so later rebinds show the same number.
            if (!TextUtils.isEmpty(downloadCount)) {
                int download = toTenThousands(downloadCount);
                int yi = toTenThousands(download + "");
                try {
                    if (yi > 0) {
                        holder.countText.setText(yi + "亿" + downloadCountSuffix);
                    } else if (download > 0) {
                        holder.countText.setText(download + "万"
                                + downloadCountSuffix);
                    } else if (Integer.parseInt(item.getDownloadCount()) > 1000) {
                        holder.countText.setText(downloadCount
                                + downloadCountSuffix);
                    } else {
                        item.setDownloadCount(BrowserUtil.randomCount() + "");
                        holder.countText.setText(item.getDownloadCount()
                                + downloadCountSuffix);
                    }

                } catch (Exception e) {
                    // A non-numeric count fails the parseInt in the third test and is caught here,
                    // leaving the row's previous count text in place.
                    e.printStackTrace();
                }
            } else {
                // A missing count is replaced by a random one that is stored on the item, keeping
                // the row stable when it is bound again.
                item.setDownloadCount(BrowserUtil.randomCount() + "");
                holder.countText.setText(
                        item.getDownloadCount()
                                + downloadCountSuffix
                );
            }

            String url = item.getImageUrl();
            ImageLoader imageLoader =
                    ImageLoaderManager.getInstance().getImageLoader();
            // When ImageLoaderManager has no loader, the icon is left as it was, which may show a
            // recycled row's image.
            if (imageLoader != null) {
                imageLoader.displayImage(
                        url,
                        holder.icon,
                        imageOptions,
                        imageListener
                );
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return getGame(position);
        }
    }

    /**
     * Ranking variant used by setupGoodGamesList. It adds rank badges, a description line with the
     * count and size, and a download button to each row.
     */
    private static class SuspensionRankAdapter extends
            GoodGameAdapter {

        private SuspensionRankAdapter() {
            super();
        }

        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent
        ) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(
                        appContext,
                        ResourceUtil.getLayout(
                                appContext,
                                "dk_suspension_item"
                        ),
                        null
                );
                holder.nameText = (TextView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_suspension_item_tv"
                        ));
                holder.describeText = (TextView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_suspension_item_describe_tv"
                        ));
                holder.icon = (ImageView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_suspension_item_iv"
                        ));
                holder.countText = (TextView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_suspension_num_tv"
                        ));
                holder.actionButton = (TextView) convertView
                        .findViewById(ResourceUtil.getId(
                                appContext,
                                "dk_suspension_item_ib"
                        ));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ItemInfo item = getGame(position);
            holder.nameText.setText(item.getName());
            // The first three rows use drawables named by rank: position 0 uses dk_rank_list_01,
            // up to dk_rank_list_03. The text is cleared so only the badge shows.
            if (position < 3) {
                holder.countText.setText("");
                holder.countText
                        .setBackgroundResource(ResourceUtil.getDrawableId(
                                appContext,
                                "dk_rank_list_0" + (position + 1)
                        ));
            } else {
                // Other ranks are numbered with at least two digits and no grouping: position 3
                // shows 04, position 9 shows 10, and position 1233 shows 1234 without separators.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                nf.setMinimumIntegerDigits(2);
                // The background is removed so a recycled view from a top-three row does not keep
                // its badge.
                holder.countText.setBackground(null);
                holder.countText.setText(nf.format(position + 1));
            }
            String downloadCount = item.getDownloadCount();
            // The size is parsed before the try, so a size that is not a decimal long throws out
            // of getView.
            String formatedSize = BrowserUtil.formatSize(Long
                    .parseLong(item.getSize()));
            // Uses the same count thresholds and write-back of random counts as GoodGameAdapter,
            // with the formatted size appended after the suffix.
            if (!TextUtils.isEmpty(downloadCount)) {
                try {
                    int download = toTenThousands(downloadCount);
                    int yi = toTenThousands(download + "");
                    if (yi > 0) {
                        holder.describeText.setText(yi + "亿"
                                + downloadCountSuffix + formatedSize);
                    } else if (download > 0) {
                        holder.describeText.setText(download + "万"
                                + downloadCountSuffix + formatedSize);
                    } else if (Integer.parseInt(item.getDownloadCount()) > 1000) {
                        holder.describeText.setText(downloadCount
                                + downloadCountSuffix + formatedSize);
                    } else {
                        item.setDownloadCount(BrowserUtil.randomCount() + "");
                        holder.describeText.setText(item.getDownloadCount()
                                + downloadCountSuffix + formatedSize);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                item.setDownloadCount(BrowserUtil.randomCount() + "");
                holder.describeText.setText(item.getDownloadCount()
                        + downloadCountSuffix + formatedSize);
            }

            String url = item.getImageUrl();
            ImageLoader imageLoader =
                    ImageLoaderManager.getInstance().getImageLoader();
            if (imageLoader != null) {
                imageLoader.displayImage(
                        url,
                        holder.icon,
                        imageOptions,
                        imageListener
                );
            }

            // A new listener is created on each bind, holding this row's item, so a recycled view
            // never downloads the game it showed before.
            holder.actionButton
                    .setOnClickListener(new GameDownloadClickListener(item));

            return convertView;
        }
    }
}
