/*
 * Builds the SDK's dialogs: a quit-game dialog that can advertise recommended games, a paged "hot
 * games" list dialog, and several plain layout dialogs for drawing, payment, exit checks, account
 * choice and real-name entry. The list dialog's state is static and shared: initGoodGames stores
 * the context and builds goodGamesDialog and listView, then fills gameList from
 * DKSuspensionView.hotList or posts a tag-46 request. requestCallback appends each reply page to
 * gameList and hotList, then either builds the list through setupList and shows it, or refreshes
 * the adapter. scrollListener asks for the next page when the footer row comes into view.
 * footerView must be inflated, by showExitDialog or showGoodGamesDialog, before setupList runs.
 */
package com.bridetra.platform.single.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.bridetra.platform.single.adapter.ExitRecommendAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.DKPointerGameData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch2.DownloadLauncher;
import com.bridetra.platform.single.launch2.PackageStateManager;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.GameListResponse;
import com.bridetra.platform.single.pay.main.PayMainView;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.suspend.DKSuspensionView;
import com.bridetra.platform.single.suspend.FloatHelper;
import com.bridetra.platform.single.suspend.SuspensionController;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.view.BannerCallback;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 退出推荐热门游戏
 */
public class ExitDialogHelper {
    private static Logger log = Logger.getLogger(ExitDialogHelper.class.getSimpleName());

    public static BannerCallback sharedDialog = null;
    public static PayMainView sharedTask = null;
    public static boolean isLoading = false;
    public static Map<String, Activity> activityMap = new HashMap<String, Activity>();

    /**
     * Set by setupList. Once it is true, each later successful page reply only refreshes the
     * adapter and returns, instead of building the list and showing the dialog again. Nothing in
     * this class sets it back to false.
     */
    private static boolean isListReady;
    private static LruCache<String, Bitmap> imageCache;

    /**
     * Created by setupList as a SuspensionAdapter over gameList, and refreshed by requestCallback
     * after each appended page.
     */
    private static BaseAdapter adapter;
    /**
     * Last visible adapter position, footer row included, recorded when scrolling stops. The idle
     * handler compares it with gameList.size() to decide whether to request another page.
     */
    private static int lastPosition;
    /**
     * Becomes true when a reply holds fewer than 10 games. After that, the idle scroll handler
     * stops requesting pages, removes the footer, and shows the end-of-list toast when the last
     * row is visible.
     */
    private static boolean isAllLoaded;
    /**
     * The hot-games list dialog, built by initGoodGames against the current context. showGoodGames
     * and showGoodGamesDialog reuse it only while gameList is non-empty and the caller's context
     * matches the stored one.
     */
    static Dialog goodGamesDialog;
    private static boolean needReload = true;
    /**
     * Context shared by the list dialog, both adapters, the image options and downloadGame.
     * initGoodGames and downloadGameWithContext replace it. showCachedDialog casts it to Activity,
     * so it must hold an Activity whenever the list dialog is shown.
     */
    static Context context;

    /**
     * The single backing store for the list adapters. It is refilled from the shared cache when the
     * list dialog is rebuilt.
     */
    private static List<RecommendGameData> gameList = new ArrayList<RecommendGameData>();
    /**
     * Pointer games taken from the exit data. In grid mode this list is cut to at most 4 entries,
     * and the grid's click listener reads it by position, so the list and the grid adapter must
     * stay in the same order.
     */
    private static List<DKPointerGameData> recommendGames;
    // 列表点击条目事件
    private static OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Ignores a tap that follows another too closely, so one gesture can't start two
            // downloads.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            RecommendGameData game = (RecommendGameData) parent
                    .getItemAtPosition(position);
            // The footer row is added without data, so the list returns null for its position. The
            // null check lets a tap on the loading row do nothing.
            if (game != null) {
                // Passes dup=false, which goes through beginDownload and records no boutique
                // download statistic.
                downloadGameDefault(game);
            }
        }
    };

    static ListView listView;

    /**
     * Drives paging for the hot-games list. onScroll shows the loading footer once the last row is
     * on screen. onScrollStateChanged acts only when scrolling stops: it either ends paging or
     * requests the next page.
     */
    private static OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // True when the last adapter row, footer included, is visible. For example, first 5
            // plus 6 visible equals a total of 11.
            boolean total = firstVisibleItem + visibleItemCount == totalItemCount;
            // The totalItemCount > 0 test stops an empty list, where 0 + 0 == 0, from counting as
            // scrolled to the end.
            if (total && totalItemCount > 0 && listView != null && !isAllLoaded) {
                showFooter(view);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state is handled. Touch scrolling and flinging fall through to the
            // default branch and do nothing.
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    if (isAllLoaded) {
                        // The toast appears only when the very last row is visible. getCount
                        // includes the footer while it is still attached, so that row counts as
                        // the last one.
                        if (listView.getLastVisiblePosition() == (listView
                                .getCount() - 1)) {
                            Toast.makeText(context, "\u5df2\u52a0\u8f7d\u5168\u90e8\u70ed\u95e8\u6e38\u620f",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // No more pages will come, so the loading row is detached. The footer
                        // count check avoids removing it twice.
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                    } else {
                        // 判断滚动到底部
                        if (!isAllLoaded && listView != null) {
                            showFooter(view);

                            // The footer row is counted in the position. With 10 games and the
                            // footer attached, the footer sits at position 10, so reaching it
                            // gives lastPosition 10 >= gameList.size() 10, and the next page is
                            // requested.
                            lastPosition = listView.getLastVisiblePosition();
                        }

                        log.debug("--lastPosition = "
                                + lastPosition + "  ===list.size = " + gameList.size());
                        // 已滚到列表末尾时请求下一页
                        if (lastPosition >= gameList.size()) {
                            // The page counter lives on DKSuspensionView and is raised before the
                            // request body is built, so this request asks for the page after the
                            // last one fetched.
                            DKSuspensionView.hotPageNum++;
                            // The last array value, 10, is the same number that requestCallback
                            // uses to judge a full page. If one changes, the other must change
                            // too.
                            String data = UserSession.getInstance().buildRequest(new int[]{1, DKSuspensionView.hotPageNum, 10});
                            String url = "https://gamesdk.sdkhost.example/standalone/getGameRecommendHotorBest";

                            // Tag 46 is the value requestCallback.onSuccess checks, so next pages
                            // take the same path as the first load and are appended to gameList.
                            HttpClient2.getInstance().post(url,
                                    46, data, requestCallback);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Loading dialog created by showProgress for the first-page request. Each failure, error,
     * progress or success path of requestCallback closes it through dismissProgress.
     */
    private static Dialog progressDialog;
    /**
     * Loading row, inflated by showExitDialog or showGoodGamesDialog with the caller's context.
     * setupList attaches it and showFooter shows it, so it must be inflated before initGoodGames
     * builds a list.
     */
    private static LinearLayout footerView;

    /**
     * 抽奖对话框
     */
    public static Dialog createDrawDialog(Context context) {
        // requestWindowFeature must run before setContentView, or Android throws. The dialog gets
        // a transparent window background and is centred vertically. The caller shows it.
        Dialog dialog = new Dialog(context,
                R.getStyleId(context, "DK.Theme.NoBackground.NoAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.getLayoutId(context, "dk_new_draw_dialog"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 支付对话框
     */
    public static Dialog createPaymentDialog(Context context) {
        // Set up the same way as the draw dialog, but inflates the payment layout.
        Dialog dialog = new Dialog(context,
                R.getStyleId(context, "DK.Theme.NoBackGround.NoAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.getLayoutId(context, "dk_new_payment_dialog"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 不允许支付对话框
     */
    public static Dialog createNotAllowPayDialog(Context context) {
        // createBaseDialog already requests no title, sets the background and gravity, and blocks
        // outside-touch cancel. Requesting the feature again here is allowed because no content
        // has been set yet.
        Dialog dialog = createBaseDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.getLayoutId(context, "dk_dialog_notallow_pay"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 验证退出对话框
     */
    public static Dialog createVerifyExitDialog(Context context) {
        // Built on createBaseDialog like the not-allowed-pay dialog, with the verify-exit layout.
        // Outside touches don't cancel it.
        Dialog dialog = createBaseDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.getLayoutId(context, "dk_dialog_verify_exit"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 退出对话框，附带推荐游戏
     *
     * @param activity 当前Activity
     * @param exitData 推荐数据
     * @param callback 退出回调
     * @return 退出对话框
     */
    public static Dialog showExitDialog(final Activity activity,
                                        DKCrossRecommendData exitData, final IDKSDKCallBack callback) {
        // The dialog is only built here, never shown. The caller must call show() on the returned
        // Dialog.
        final Dialog dialog = createNamedDialog(activity, "dk_layout_dialog");

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated here, with the activity, so that a hot-games list opened from this dialog has a
        // loading footer ready for setupList. It replaces any footer inflated earlier.
        footerView = (LinearLayout) inflater.inflate(
                R.getLayoutId(activity, "dk_suspension_progress_load"), null);

        View bg = dialog.findViewById(R.getViewId(activity, "dkMainHeadClose"));
        // The close-style header view is hidden. Only the back image, wired below, dismisses this
        // dialog.
        bg.setVisibility(View.INVISIBLE);

        TextView tv_exit = (TextView) dialog.findViewById(R.getViewId(activity,
                "tv_exit_update"));
        int count = PackageStateManager.getInstance().getRemoteCount();
        if (count > 0) {
            // The layout's text is used as a format pattern for the count. Every non-digit is then
            // stripped to find how many digits to colour. The red span assumes the number starts
            // at character index 2 and that the template has no other digits. For example, a count
            // of 12 gives the span [2, 4).
            String tmp = String.format(tv_exit.getText().toString(), count);
            Pattern p = Pattern.compile("[^0-9]");

            Matcher m = p.matcher(tmp);
            String info_count = m.replaceAll("").trim();

            SpannableStringBuilder style = new SpannableStringBuilder(tmp);
            style.setSpan(new ForegroundColorSpan(Color.RED), 2,
                    2 + info_count.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_exit.setText(style);
            tv_exit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The label turns grey after a tap. The extra "InstalledUpgrade" sends
                    // DKRecommendActivity to a different page than the download icon's
                    // "DownloadManagement".
                    tv_exit.setTextColor(Color.GRAY);
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setClass(activity, DKRecommendActivity.class);
                    i.putExtra("download_manager",
                            "InstalledUpgrade");
                    activity.startActivity(i);
                }
            });
        } else {
            tv_exit.setVisibility(View.GONE);
        }

        final ImageView download_iv = (ImageView) dialog
                .findViewById(R.getViewId(activity, "iv_exit_dl"));
        // The download-management icon is always made visible, whatever the remote count is.
        download_iv.setVisibility(View.VISIBLE);
        download_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(activity, DKRecommendActivity.class);
                i.putExtra("download_manager",
                        "DownloadManagement");
                activity.startActivity(i);
            }
        });

        ImageView dialogClose = (ImageView) dialog.findViewById(R.getViewId(activity,
                "dkMainHeadBack"));

        dialogClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView dialogTitle = (TextView) dialog.findViewById(R.getViewId(activity,
                "dk_dialog_title"));
        // The title is the confirm string formatted with the app name returned by
        // DateUtils.getAppName.
        dialogTitle.setText(String.format(activity
                        .getString(R.getStringId(activity,
                                "dk_text_quit_game_confirm_txt")),
                DateUtils.getAppName(activity)));

        final Button goodGameButton = (Button) dialog.findViewById(R
                .getViewId(activity, "dk_btn_pointer_game_recommend"));

        final Button exitButton = (Button) dialog.findViewById(R.getViewId(activity,
                "dk_btn_quit_game"));
        // 热门游戏按钮
        goodGameButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                }

                // Without a network connection, the button only shows the error toast. Missing
                // game info ends the click silently.
                if (NetworkUtil2.isNetworkAvailable()) {
                    if (PlatformApiImpl.getInstance().getGameInfo() == null) {
                        return;
                    }
                    DKCrossRecommendData data = PlatformApiImpl.getInstance().getGameInfo();
                    int exitFlag = data.getFlagShowExit();
                    // A flag of 1, 2 or 4 does nothing on tap. A flag of 3 opens the configured
                    // web page when the suspend type is 2 and the URL is non-empty, and otherwise
                    // opens the list. Any other value, such as 0, opens the list.
                    switch (exitFlag) {
                        case 1:
                        case 2:
                        case 4:
                            break;
                        case 3:
                            if (data.getSuspendShowType() == 2
                                    && data.getSuThreePageUrl() != null
                                    && !data.getSuThreePageUrl().equals(
                                    "")) {
                                DateUtils.openWebPage(data.getSuThreePageUrl(),
                                        activity, "su_three_pageurl");
                            } else {
                                showGoodGames(activity);
                            }
                            break;
                        default:
                            showGoodGames(activity);
                            break;

                    }

                } else {
                    Toast.makeText(
                            activity,
                            R.getStringId(activity, "dk_payment_error_2003"),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 退出游戏按钮
        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickThrottle.isRapidClick()) {
                    return;
                } else {
                    // The exit steps run in order: release resources, disable the hot-games button
                    // so a late tap can't open the list, record exit statistics, clear the stored
                    // "oauthid" and "isEnter" values, dismiss, and release the image loader and
                    // floating view. The host callback runs last, with null.
                    LocationFileLoader.getInstance().release();
                    goodGameButton.setEnabled(false);
                    goodGameButton.setClickable(false);
                    // 本进程退出 统计退出
                    StatisticsManager.getInstance().record(
                            "exit_pv",
                            DKSingleSDKSettings.SDK_APPID, "",
                            2);
                    StatisticsManager.getInstance().recordAction(activity,
                            "10006",
                            DKSingleSDKSettings.SDK_APPID);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("game", DKSingleSDKSettings.SDK_APPID);
                    PrefsStore.getInstance(activity).putString(
                            "oauthid", "");
                    PrefsStore.getInstance(activity).putBoolean(
                            "isEnter", false);
                    dialog.dismiss();
                    /**
                     * 关闭ImageLoader
                     */
                    ImageLoaderHolder.getInstance().release();
                    FloatHelper.getInstance().release(activity);
                    callback.onResponse(null);
                }
            }
        });
        HorizontalScrollView horizontalView = (HorizontalScrollView) dialog
                .findViewById(R.getViewId(activity, "dk_games_scrollview"));

        GridView gridView = (GridView) dialog.findViewById(R.getViewId(activity,
                "dk_game_recomend_arrays"));
        // A transparent selector stops the grid from drawing a highlight on tapped items.
        gridView.setSelector(new ColorDrawable(0));
        LinearLayout pointerGameLayout = (LinearLayout) dialog
                .findViewById(R.getViewId(activity, "dk_game_pointer_area_layout"));

        // Shared layout params: full width and wrap height. The pointer branch sets the height to
        // 100dp before adding its banner.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 显示推荐的游戏列表

        if (exitData != null) {

            // The flag picks the mode. 0 shows the empty stub. 1 shows a single pointer banner
            // built from the first pointer game. Any other value shows a scrollable grid of up to
            // 4 games.
            int pointerFlag = exitData.getFlagPointRecommend();
            log.debug("----------exit flag is = " + pointerFlag);
            // Stored in the static field before branching, because the grid branch trims it and
            // the grid click listener reads it later.
            recommendGames = exitData.getPointerGameData();
            if (pointerFlag == 0) {
                // 空游戏列表
                gridView.setVisibility(View.GONE);
                pointerGameLayout.setVisibility(View.GONE);

                horizontalView.setVisibility(View.GONE);

                View empty = dialog.findViewById(R.getViewId(activity, "dk_dialog_stub_view"));
                empty.setVisibility(View.VISIBLE);
            } else if (1 == pointerFlag) {

                final List<DKPointerGameData> pointerGames = exitData.getPointerGameData();
                if (pointerGames != null && pointerGames.size() > 0) {

                    gridView.setVisibility(View.GONE);

                    horizontalView.setVisibility(View.GONE);

                    pointerGameLayout.setVisibility(View.VISIBLE);
                    // Only the first entry is used.
                    final DKPointerGameData pointerGame = pointerGames.get(0);

                    // The show statistic for the pointer banner is recorded each time this dialog
                    // is built with flag 1.
                    StatisticsManager.getInstance().record(
                            "statistics_single_pointer_game_show",
                            pointerGame.getGameId(), "",
                            2);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("game", pointerGame.getGameId());

                    // Only style 0 fills the description text, at the end of this branch. Other
                    // styles show just the title.
                    int style = pointerGame.getStyleIndex();

                    // Clears earlier children first, so the banner appears once even if this
                    // layout was used before.
                    pointerGameLayout.removeAllViews();

                    RelativeLayout layout = (RelativeLayout) inflater.inflate(
                            R.getLayoutId(activity,
                                    "dk_layout_pointer_game_style_vertical"),
                            null);
                    params.height = DeviceUtil2.dip2px(activity, 100.0F);

                    pointerGameLayout.addView(layout, params);
                    final RelativeLayout bgLayout = (RelativeLayout) layout
                            .findViewById(R.getViewId(activity,
                                    "dk_pointer_game_bglayout"));
                    // If checkDownloadState returns true, the tap does nothing more. If it returns
                    // false, the pointer data is copied into a RecommendGameData, named with the
                    // game title, and beginDownload starts with setGameData's flag set to true.
                    bgLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (ClickThrottle.isRapidClick()) {
                                return;
                            }
                            DownloadLauncher dm = DownloadLauncher.getInstance();
                            if (dm.checkDownloadState(activity,
                                    pointerGame.getGameId(),
                                    pointerGame.getGameDownloadUrl(),
                                    pointerGame.getApkSize(),
                                    pointerGame.getPackageName(),
                                    pointerGame.getVersionCode(),
                                    Constants.EXIT_DIALOG_DOWNLOAD_FROM_BACKGROUND_GAME)) {

                            } else {
                                RecommendGameData item = new RecommendGameData();
                                item.setGameId(pointerGame.getGameId());
                                item.setGameName(pointerGame.getGameTitle());
                                item.setDownloadUrl(pointerGame.getGameDownloadUrl());
                                item.setIconUrl(pointerGame.getGameImgUrl());
                                item.setApkSize(pointerGame.getApkSize());
                                item.setApkName(pointerGame.getApkName());
                                item.setImageUrl(pointerGame.getGameImgUrl());
                                item.setCategory(pointerGame.getCategory());
                                item.setGameType(pointerGame.getGameType());
                                item.setExtra(pointerGame.getExtra());
                                item.setPackageName(pointerGame.getPackageName());
                                dm.setGameData(null, item, true);
                                dm.beginDownload(activity);
                            }

                        }
                    });
                    // The banner image is fetched only with a network connection. On completion,
                    // the bitmap replaces bgLayout's background. Without an image loader, a debug
                    // toast is shown instead.
                    if (NetworkUtil2.isNetworkAvailable()) {
                        ImageLoader loader = ImageLoaderHolder.getInstance()
                                .getImageLoader();
                        if (loader != null) {

                            loader.loadImage(pointerGame.getGameImgUrl(),
                                    new SimpleImageLoadingListener() {

                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri,
                                                View view,
                                                Bitmap loadedImage) {
                                            super.onLoadingComplete(
                                                    imageUri,
                                                    view,
                                                    loadedImage);
                                            bgLayout.setBackgroundDrawable(new BitmapDrawable(
                                                    loadedImage));
                                        }
                                    });
                        } else {
                            Toast.makeText(activity,
                                            "-----isNetConnect is false----",
                                            Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }

                    TextView gameName = (TextView) layout
                            .findViewById(R.getViewId(activity,
                                    "dk_game_title_txt"));
                    TextView describleTxt = (TextView) layout
                            .findViewById(R.getViewId(activity,
                                    "dk_game_content_txt"));

                    Button downButton = (Button) layout
                            .findViewById(R.getViewId(activity,
                                    "dk_btn_download_game"));

                    // This handler follows the same check-then-download path as the banner tap,
                    // but with the button source constant, and it names the item from
                    // getGameContent. The locals are passed to checkDownloadState in the same
                    // order as elsewhere: download URL, then APK size.
                    downButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            String icon = pointerGame.getGameDownloadUrl();

                            String name = pointerGame.getGameImgUrl();
                            String url = pointerGame.getApkSize();

                            String game = pointerGame.getGameId();

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("game",
                                    pointerGame.getGameId());
                            // 统计 &&
                            // 下载
                            DownloadLauncher downloader = DownloadLauncher.getInstance();
                            if (downloader
                                    .checkDownloadState(
                                            activity,
                                            game,
                                            icon,
                                            url,
                                            pointerGame.getPackageName(),
                                            pointerGame.getVersionCode(),
                                            Constants.EXIT_DIALOG_DOWNLOAD_FROM_BUTTON_GAME)) {

                            } else {
                                RecommendGameData item = new RecommendGameData();
                                item.setGameId(pointerGame.getGameId());
                                item.setGameName(pointerGame.getGameContent());
                                item.setDownloadUrl(pointerGame.getGameDownloadUrl());
                                item.setIconUrl(pointerGame.getGameImgUrl());
                                item.setApkSize(pointerGame.getApkSize());
                                item.setApkName(pointerGame.getApkName());
                                item.setImageUrl(pointerGame.getGameImgUrl());
                                item.setCategory(pointerGame.getCategory());
                                item.setGameType(pointerGame.getGameType());
                                item.setExtra(pointerGame.getExtra());
                                item.setPackageName(pointerGame.getPackageName());

                                downloader.setGameData(null, item, true);
                                downloader.beginDownload(activity);
                            }

                        }
                    });

                    gameName.setText(pointerGame.getGameTitle());
                    // Only style 0 sets the description. Other styles leave the layout's own text
                    // in place.
                    if (style == 0) {
                        describleTxt.setText(pointerGame.getGameContent());
                    }
                } else {
                    // Flag 1 with no pointer games hides all three areas. Unlike flag 0, it
                    // doesn't reveal the empty stub.
                    gridView.setVisibility(View.GONE);
                    horizontalView.setVisibility(View.GONE);
                    pointerGameLayout.setVisibility(View.GONE);
                }
            } else {
                if (recommendGames != null && recommendGames.size() > 0) {
                    int itemSize;
                    // Each item is 80dp wide for 2 or 3 games and 70dp for 1, 4 or more. More than
                    // 4 games are cut to the first 4.
                    if (recommendGames.size() == 2) {
                        itemSize = 80;
                    } else if (recommendGames.size() == 3) {
                        itemSize = 80;
                    } else if (recommendGames.size() == 4) {
                        itemSize = 70;
                    } else {
                        itemSize = 70;
                        // 最多显示4个推荐游戏
                        if (recommendGames.size() > 4) {
                            // subList is a view of the exit data's list. Copying it into a new
                            // ArrayList detaches recommendGames, so the exit data's own list keeps
                            // all its entries.
                            List<DKPointerGameData> tmp = recommendGames.subList(0, 4);
                            recommendGames = new ArrayList<DKPointerGameData>();
                            recommendGames.addAll(tmp);
                        }
                    }
                    gridView.setVisibility(View.VISIBLE);
                    horizontalView.setVisibility(View.VISIBLE);
                    pointerGameLayout.setVisibility(View.GONE);
                    gridView.setColumnWidth(DeviceUtil2
                            .dip2px(activity, 50.0F));
                    gridView.setSelector(new ColorDrawable(0));

                    // The grid's width is item width times count. For example, 3 games give 3 ×
                    // 80dp, converted to pixels. The HorizontalScrollView around the grid lets a
                    // wider grid scroll.
                    int w = DeviceUtil2.dip2px(activity,
                            itemSize)
                            * (recommendGames.size());
                    android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
                            w, LayoutParams.WRAP_CONTENT);

                    gridView.setLayoutParams(param);
                    gridView.setAdapter(new ExitRecommendAdapter(activity,
                            recommendGames));
                    gridView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // The position indexes recommendGames, which is the same list handed
                            // to ExitRecommendAdapter, so each item matches the cell tapped.
                            DKPointerGameData recommendData = recommendGames
                                    .get(position);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("game",
                                    recommendData.getGameId());

                            // An installed game at the given version gets a toast instead of a
                            // download. Otherwise the same check-then-begin download path as the
                            // pointer banner runs.
                            if (DateUtils.isInstalled(activity,
                                    recommendData.getPackageName(), recommendData.getVersionCode())) {
                                Toast.makeText(
                                        activity,
                                        R.getStringId(activity,
                                                "dk_txt_game_installed"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                DownloadLauncher dm = DownloadLauncher.getInstance();
                                if (dm.checkDownloadState(activity,
                                        recommendData.getGameId(),
                                        recommendData.getGameDownloadUrl(),
                                        recommendData.getApkSize(),
                                        recommendData.getPackageName(),
                                        recommendData.getVersionCode(),
                                        Constants.EXIT_DIALOG_DOWNLOAD_FROM_BUTTON_GAME)) {

                                } else {
                                    RecommendGameData item = new RecommendGameData();
                                    item.setGameId(recommendData.getGameId());
                                    item.setGameName(recommendData.getGameTitle());
                                    item.setDownloadUrl(recommendData.getGameDownloadUrl());
                                    item.setIconUrl(recommendData.getGameImgUrl());
                                    item.setApkSize(recommendData.getApkSize());
                                    item.setApkName(recommendData.getApkName());
                                    item.setImageUrl(recommendData.getGameImgUrl());
                                    item.setCategory(recommendData.getCategory());
                                    item.setGameType(recommendData.getGameType());
                                    item.setExtra(recommendData.getExtra());
                                    item.setPackageName(recommendData.getPackageName());
                                    dm.setGameData(null, item, true);
                                    dm.beginDownload(activity);
                                }
                            }
                        }

                    });
                    if (NetworkUtil2.isNetworkAvailable()) {
                        // Game ids are joined with commas, and the trailing comma is cut off. For
                        // example, ids a and b give "a,b," and then "a,b". The branch guard
                        // ensures at least one id, so substring never gets a negative end.
                        StringBuffer game = new StringBuffer();
                        int gameCount = recommendGames.size();
                        Map<String, String> map = new HashMap<String, String>();
                        for (int i = 0; i < gameCount; i++) {
                            game.append(recommendGames.get(i).getGameId()).append(",");
                            map.put("game" + i, recommendGames.get(i).getGameId());
                        }
                        String str = game.toString();
                        str = str.substring(0, str.length() - 1);
                        StatisticsManager.getInstance().record(
                                "statistics_recommend_game_show", str, "",
                                2);

                    }

                } else {
                    gridView.setVisibility(View.GONE);

                    horizontalView.setVisibility(View.GONE);
                    pointerGameLayout.setVisibility(View.GONE);
                }

            }
        } else {

            // Without exit data, every recommendation area is hidden, and the dialog shows only
            // its title and buttons.
            gridView.setVisibility(View.GONE);
            horizontalView.setVisibility(View.GONE);
            pointerGameLayout.setVisibility(View.GONE);

        }
        return dialog;
    }

    /**
     * Icon URL of each entry in gameList, in the same order. It is cleared and refilled with
     * gameList and appended to with each page.
     */
    private static List<String> gameNames = new ArrayList<String>();
    /**
     * Text appended after the download count in each list row, before the package size in
     * SuspensionAdapter rows.
     */
    public static String downloadSuffix = "\u6b21\u4e0b\u8f7d    ";
    /**
     * Rebuilt by every initGoodGames call with the current context. The same placeholder drawable
     * is shown while loading, for an empty URI and on failure, and images are cached in memory and
     * on disk.
     */
    private static DisplayImageOptions imageOptions;

    /**
     * Same shape as the other layout dialogs, but with the download-dialog style and layout.
     */
    private static Dialog createDownloadDialog(Context context) {
        Dialog dialog = new Dialog(context,
                R.getStyleId(context, "dk_dialog_style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.getLayoutId(context, "dk_layout_download_dialog"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * Shared by the exit, list and loading dialogs. Touches outside don't cancel it, but the back
     * key still can, because only outside-touch cancelling is turned off.
     */
    public static Dialog createNamedDialog(Context context, String layout) {
        Dialog dialog = new Dialog(
                context,
                R.getStyleId(context, "dk_recommend_dialog_style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.getLayoutId(context, layout));
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Sets no content view. The caller must request any extra window features and then call
     * setContentView itself.
     */
    public static Dialog createBaseDialog(Context context) {
        Dialog dialog = new Dialog(
                context,
                R.getStyleId(context, "dk_recommend_dialog_style"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // 热门游戏列表
    private static void showGoodGames(Activity activity) {
        // The boutique-show statistic is recorded on every call, including when the cached dialog
        // is simply shown again.
        StatisticsManager.getInstance().record(
                "statistics_boutique_show",
                DKSingleSDKSettings.SDK_APPID, "",
                1);
        // The list dialog is rebuilt when there is no dialog yet, when gameList is empty, or when
        // the caller's activity differs from the one the dialog was built on. Otherwise the
        // existing dialog is shown.
        if (goodGamesDialog == null || gameList.size() == 0) {
            needReload = true;
            initGoodGames(activity);
        } else if (context != activity) {
            needReload = true;
            initGoodGames(activity);
        } else {
            showCachedDialog();
        }
    }

    public static void initGoodGames(Context ctx) {
        // The context is stored first, because the image options, the dialog, setupList's adapters
        // and later downloads all read the static field.
        context = ctx;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.getDrawableId(context,
                                "dk_recommend_game_bg_default"))
                .showImageForEmptyUri(
                        R.getDrawableId(context,
                                "dk_recommend_game_bg_default"))
                .showImageOnFail(
                        R.getDrawableId(context,
                                "dk_recommend_game_bg_default")).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        // Every call builds a new dialog and a new listView. The old references are simply
        // replaced.
        goodGamesDialog = createNamedDialog(context, "dk_exit_good_games_dialog");
        View bg = goodGamesDialog
                .findViewById(R.getViewId(context, "dkMainHeadClose"));
        bg.setVisibility(View.INVISIBLE);
        ImageView dialogClose = (ImageView) goodGamesDialog.findViewById(R.getViewId(
                context, "dkMainHeadBack"));
        dialogClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (goodGamesDialog != null && goodGamesDialog.isShowing()) {
                    goodGamesDialog.dismiss();

                }
            }

        });
        listView = (ListView) goodGamesDialog.findViewById(R.getViewId(context,
                "dk_good_game_lv"));

        // 已有缓存的热门游戏时直接显示，否则向服务器请求
        if (DKSuspensionView.hotList != null && DKSuspensionView.hotList.size() > 0) {
            // Clearing before copying makes gameList mirror the cache instead of doubling it.
            // Later page replies append to both gameList and hotList, so the two lists keep the
            // same entries.
            gameList.clear();
            gameNames.clear();
            gameList.addAll(DKSuspensionView.hotList);

            for (RecommendGameData recommend : gameList) {
                gameNames.add(recommend.getIconUrl());
            }
            // setupList must run before the dialog is shown, so the adapter and footer are
            // attached first.
            setupList();
            showCachedDialog();
        } else {
            // The page number is read from DKSuspensionView.hotPageNum as it stands. Only the
            // scroll handler advances it.
            String data = UserSession.getInstance().buildRequest(new int[]{1, DKSuspensionView.hotPageNum, 10});
            String url = "https://gamesdk.sdkhost.example/standalone/getGameRecommendHotorBest";
            // The loading dialog is shown before the post, so whichever requestCallback method
            // fires can close it.
            showProgress().show();
            HttpClient2.getInstance().post(url, 46, data, requestCallback);
        }
    }

    private static Dialog showProgress() {
        // Each call creates a new loading dialog and drops the old reference. The floating
        // suspension popup is closed, if a controller exists, so it doesn't sit over the loader.
        progressDialog = createNamedDialog(context,
                "dk_suspension_progress_load");

        SuspensionController controller = FloatHelper.getInstance().getController();
        if (controller != null) {
            controller.dismissPopup();
        }

        return progressDialog;
    }

    private static void dismissProgress() {
        // The null and isShowing guards let each callback path call this whether or not a loading
        // dialog was ever shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The footer is shown only when it is the last visible row. If it isn't attached,
     * getPositionForView returns INVALID_POSITION, so the try branch changes nothing. Any
     * exception falls back to attaching and showing the footer.
     */
    private static void showFooter(AbsListView view) {
        try {
            if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
                // The count check keeps the footer from being added a second time.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
                footerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One callback serves both the first-page request and each next-page request. Failure, error
     * and progress events only close the loading dialog. The list is left as it was.
     */
    private static HttpCallback requestCallback = new HttpCallback() {

        @Override
        public void onFailure(int requestType, int requestId, int code,
                              String message) {
            dismissProgress();
        }

        @Override
        public void onProgress(long current, long total, int requestId) {
            dismissProgress();
        }

        @Override
        public void onError(HttpCallback.HttpError error, int requestId) {
            dismissProgress();
        }

        @Override
        public void onSuccess(int requestTag, BaseResponse response,
                              int requestId) {
            log.debug("requestTag = "
                    + requestTag + "__response data is = "
                    + response.toString());

            // Only replies tagged 46 are treated as game-list pages. Any other tag just closes the
            // loader.
            if (requestTag == 46) {
                final GameListResponse topGamesResponse = (GameListResponse) response;
                // An error code of 0 is the only one treated as success. Other codes close the
                // loader and are logged.
                if (topGamesResponse.getErrorCode() == 0) {

                    DKCrossRecommendData data = topGamesResponse.getData();
                    if (data != null) {

                        // A null list becomes an empty one. Fewer than 10 entries marks the end.
                        // For example, a reply of 7 sets isAllLoaded. A reply of exactly 10 leaves
                        // paging open, and a following reply of 0 then ends it.
                        List<RecommendGameData> favorites = data.getCommonGamesList() != null ? data.getCommonGamesList() : new ArrayList<RecommendGameData>();
                        // 不足一页说明已全部加载
                        if (favorites == null || favorites.size() < 10) {
                            isAllLoaded = true;
                        }
                        if (favorites == null) {
                            favorites = new ArrayList<RecommendGameData>();
                        }
                        // New entries are appended to the adapter's backing list, to the icon list
                        // and to DKSuspensionView.hotList. The shared cache therefore grows with
                        // every page, and initGoodGames reuses it later.
                        gameList.addAll(favorites);
                        for (RecommendGameData recommend : favorites) {
                            gameNames.add(recommend.getIconUrl());
                        }
                        // The shared cache is created on first use, so later initGoodGames calls
                        // can show the list without a request.
                        if (DKSuspensionView.hotList == null) {
                            DKSuspensionView.hotList = new ArrayList<RecommendGameData>();
                        }

                        DKSuspensionView.hotList.addAll(favorites);
                        // Once the list exists, a reply is a next page. The footer is detached,
                        // the adapter rereads gameList, and the method returns without showing the
                        // dialog again.
                        if (isListReady) {
                            if (listView != null) {
                                listView.removeFooterView(footerView);
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        // First page: build the list, show the dialog, then close the loader.
                        setupList();
                        showCachedDialog();
                        dismissProgress();
                        return;
                    }
                    // A successful reply with no data closes the loader and leaves the list
                    // unchanged.
                    dismissProgress();
                    log.debug("-exit dialog goodGame button return data is null");
                } else {
                    dismissProgress();
                    log.debug("-exit dialog goodGame response is error code ="
                            + topGamesResponse.getErrorCode());
                }
            } else {
                dismissProgress();
                log.debug("-tag 46 request failure");
            }
        }
    };

    /**
     * The adapter setupList installs. Each row shows a rank, the name, the download count with the
     * package size, the icon, and a download button.
     */
    private static class SuspensionAdapter extends GoodGameAdapter {

        private SuspensionAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its views cached in a ViewHolder only when there is no
            // recycled view. Recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.getLayoutId(
                                context,
                                "dk_suspension_item"), null);

                holder.titleTV = (TextView) convertView.findViewById(R.getViewId(
                        context, "dk_suspension_item_tv"));
                holder.descTV = (TextView) convertView.findViewById(R.getViewId(
                        context, "dk_suspension_item_describe_tv"));
                holder.iconIV = (ImageView) convertView.findViewById(R.getViewId(
                        context, "dk_suspension_item_iv"));
                holder.countTV = (TextView) convertView.findViewById(R.getViewId(
                        context, "dk_suspension_num_tv"));
                holder.imageBtn = (ImageButton) convertView
                        .findViewById(R
                                .getViewId(context,
                                        "dk_suspension_item_ib"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RecommendGameData gameItem = getGameItem(position);
            holder.titleTV.setText(gameItem.getName());
            // Rank numbers appear only on the first 20 rows: positions 0 to 19 show 1 to 20.
            if (position >= 20) {
                holder.countTV.setVisibility(View.GONE);
            } else {
                holder.countTV.setVisibility(View.VISIBLE);
                holder.countTV.setText(String.valueOf(position + 1));
            }

            String description = gameItem.getDownloadCount();
            // getPackageSize must hold a decimal byte count. parseLong throws on null or
            // non-numeric text, and such a value leaves the size text empty.
            String mspTime = "";
            try {
                mspTime = DateUtils.formatSize(Long
                        .parseLong(gameItem.getPackageSize()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // An empty count is replaced by DateUtils' default and written back into the item, so
            // later binds of the same row reuse that value.
            if (TextUtils.isEmpty(description)) {

                gameItem.setDownloadCount(DateUtils
                        .getDefaultDownloadCount() + "");

                holder.descTV.setText(gameItem
                        .getDownloadCount() + downloadSuffix
                        + mspTime);
            } else {
                try {
                    // The count is shown by tier. "250000000" gives 25000, then 2, so the
                    // larger-unit suffix is used. "35000" gives 3 with the smaller-unit suffix.
                    // "5000" is shown as is. "800" is replaced by the default. Non-numeric text,
                    // or a value above 2147483647, makes parseInt throw, and descTV is left
                    // unchanged for that bind.
                    int des_wan = toTenThousands(description);
                    int des_ten = toTenThousands(des_wan + "");
                    if (des_ten > 0) {
                        holder.descTV.setText(des_ten + "\u4ebf" + downloadSuffix
                                + mspTime);
                    } else if (des_wan > 0) {
                        holder.descTV.setText(des_wan + "\u4e07"
                                + downloadSuffix
                                + mspTime);
                    } else if (Integer.parseInt(gameItem.getDownloadCount()) > 1000) {
                        holder.descTV.setText(description + downloadSuffix
                                + mspTime);
                    } else {
                        gameItem.setDownloadCount(DateUtils
                                .getDefaultDownloadCount() + "");
                        holder.descTV.setText(gameItem.getDownloadCount() + downloadSuffix
                                + mspTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Without an image loader, the icon keeps whatever the recycled view held.
            String icon = gameItem.getIconUrl();
            ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
            if (loader != null) {
                loader.displayImage(icon, holder.iconIV, imageOptions,
                        imageListener);
            }

            // A new listener on every bind captures this row's game, so a recycled button
            // downloads the game now shown. dup=true records the boutique statistic and uses
            // startDownload.
            holder.imageBtn
                    .setOnClickListener(new DownloadClickListener(gameItem));

            return convertView;
        }

    }

    /**
     * Base adapter over the static gameList. Every method reads the list live, so rows appended by
     * requestCallback show up after notifyDataSetChanged.
     */
    private static class GoodGameAdapter extends BaseAdapter {

        /**
         * One listener per adapter, but FadeInImageListener keeps its list of URLs in a static
         * field, so a fade plays once per URL across all adapters.
         */
        protected ImageLoadingListener imageListener = new FadeInImageListener();

        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public Object getItem(int position) {
            return getGameItem(position);
        }

        public RecommendGameData getGameItem(int position) {
            return gameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.getLayoutId(
                                context,
                                "dk_game_dialog_item"), null);

                holder.iconIV = (ImageView) convertView.findViewById(R.getViewId(
                        context, "dk_game_dialog_iv"));
                holder.titleTV = (TextView) convertView.findViewById(R.getViewId(
                        context, "dk_game_dialog_name_tv"));
                holder.countTV = (TextView) convertView.findViewById(R.getViewId(
                        context, "dk_game_dialog_num_tv"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RecommendGameData gameItem = getGameItem(position);
            holder.titleTV.setText(gameItem.getName());

            // Count tiers as in SuspensionAdapter. Here only the final parseInt branch can throw,
            // and on failure it leaves countTV unchanged.
            String description = gameItem.getDownloadCount();

            // 没有下载次数时使用默认值

            if (TextUtils.isEmpty(description)) {
                gameItem.setDownloadCount(DateUtils
                        .getDefaultDownloadCount() + "");
                holder.countTV.setText(gameItem.getDownloadCount()
                        + downloadSuffix);

            } else {
                int des_wan = toTenThousands(description);
                int des_ten = toTenThousands(des_wan + "");
                try {
                    if (des_ten > 0) {
                        holder.countTV.setText(des_ten + "\u4ebf" + downloadSuffix);
                    } else if (des_wan > 0) {
                        holder.countTV.setText(des_wan + "\u4e07"
                                + downloadSuffix);
                    } else if (Integer.parseInt(gameItem.getDownloadCount()) > 1000) {
                        holder.countTV.setText(description + downloadSuffix);
                    } else {
                        gameItem.setDownloadCount(DateUtils
                                .getDefaultDownloadCount() + "");
                        holder.countTV.setText(gameItem.getDownloadCount() + downloadSuffix);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            String icon = gameItem.getIconUrl();

            ImageLoader loader = ImageLoaderHolder.getInstance().getImageLoader();
            if (loader != null) {

                loader.displayImage(icon, holder.iconIV, imageOptions,
                        imageListener);

            }

            return convertView;
        }

    }

    /**
     * Download action for a list row's button. It holds the row's game and skips rapid repeat
     * taps.
     */
    private static class DownloadClickListener implements OnClickListener {
        private RecommendGameData gameItem = null;

        public DownloadClickListener(RecommendGameData gameItem) {
            this.gameItem = gameItem;
        }

        @Override
        public void onClick(View v) {
            if (ClickThrottle.isRapidClick()) {
                return;
            }

            downloadGame(gameItem, true);
        }

    }

    /**
     * The count is converted to a display string. "35000" gives "3" plus the suffix, "5000" is
     * returned as is, and "500" becomes the default count. Non-numeric input makes parseInt throw
     * NumberFormatException out of this method.
     */
    public static String formatCount(String downCount) {
        String tmp = "";
        int count = toTenThousands(downCount);
        int countYi = toTenThousands(count + "");
        if (count > 0) {
            tmp = count + "\u4e07";
        } else if (Integer.parseInt(downCount) > 1000) {
            tmp = downCount;
        } else if (countYi > 0) {
            tmp = countYi + "\u4ebf";
        } else {
            tmp = DateUtils.getDefaultDownloadCount() + "";
        }
        return tmp;
    }

    /**
     * Integer division truncates: 19999 gives 1, and a negative value rounds toward zero. If
     * parsing fails, count is still 0, so the method returns 0.
     */
    private static int toTenThousands(String val) {
        int count = 0;
        try {
            count = Integer.parseInt(val);
            return count / 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static void downloadGameWithContext(RecommendGameData gameItem,
                                               boolean dup, Context ctx) {
        // downloadGame reads the static context, so the caller's context must be stored first.
        // This also replaces the context the list dialog uses.
        ExitDialogHelper.context = ctx;
        downloadGame(gameItem, dup);
    }

    /**
     * If checkDownloadState returns true, nothing else happens. Otherwise setGameData is called
     * with its flag false, unlike the exit-dialog paths, which pass true. dup=true records the
     * boutique statistic and calls startDownload; dup=false calls beginDownload.
     */
    public static void downloadGame(RecommendGameData gameItem, boolean dup) {
        DownloadLauncher launcher = DownloadLauncher.getInstance();
        if (launcher
                .checkDownloadState(context, gameItem.getGameId(), gameItem.getDownloadUrl(), gameItem.getPackageSize(), gameItem
                                .getPackageName(), gameItem.getVersionCode(),
                        Constants.FROM_LIST)) {

        } else {
            launcher.setGameData(null, gameItem, false);
            if (dup) {
                StatisticsManager.getInstance().record(
                        "statistics_boutique_download", "", "",
                        1);
                launcher.startDownload(context);
            } else {
                launcher.beginDownload(context);
            }
        }
    }

    private static void downloadGameDefault(RecommendGameData gameItem) {
        downloadGame(gameItem, false);
    }

    private static void setupList() {
        // Set even when listView is null. Later page replies then take the refresh path and rely
        // on adapter.
        isListReady = true;
        if (listView != null) {
            adapter = new SuspensionAdapter();

            // The footer is added before setAdapter, because older Android versions reject
            // addFooterView once an adapter is set. footerView must already be inflated.
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(scrollListener);

        } else {
            log.debug("-exit dialog gridView and listView both nil");
        }

    }

    public static void showGoodGamesDialog(Context ctx) {
        // The footer is inflated with this context first, because the list may be rebuilt below.
        footerView = (LinearLayout) LayoutInflater.from(ctx).inflate(
                R.getLayoutId(ctx, "dk_suspension_progress_load"), null);
        if (NetworkUtil2.isNetworkAvailable()) {
            StatisticsManager.getInstance().record(
                    "statistics_boutique_show",
                    DKSingleSDKSettings.SDK_APPID, "",
                    1);
            // The list is rebuilt when there is no dialog or gameList is empty. A dialog that is
            // already showing is left alone. A hidden dialog is shown again for the same context
            // and rebuilt for a different one. This path calls show() directly rather than through
            // showCachedDialog.
            if (goodGamesDialog == null || gameList.size() == 0) {
                needReload = true;
                initGoodGames(ctx);
            } else if (!goodGamesDialog.isShowing()) {
                if (ctx == context) {
                    goodGamesDialog.show();
                } else {
                    initGoodGames(ctx);
                }

            }
        } else {
            Toast.makeText(
                    ctx,
                    R.getStringId(ctx, "dk_payment_error_2003"),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Plays a fade the first time each URL finishes loading. The URL list is synchronized so
     * concurrent callbacks don't corrupt it. It grows with each distinct URL and is never cleared.
     */
    private static class FadeInImageListener extends
            SimpleImageLoadingListener {

        static final List<String> loadedUrls = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 ms. A URL that was already recorded appears without
                    // animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    /**
     * Cached row views. SuspensionAdapter fills all five. GoodGameAdapter's layout has no
     * description view or button, so those two stay null there.
     */
    static class ViewHolder {
        TextView titleTV;
        TextView descTV;
        TextView countTV;
        ImageView iconIV;
        ImageButton imageBtn;
    }

    public static void showCachedDialog() {
        // Showing is skipped while the dialog is already up or the activity is finishing, because
        // a dialog can't get a window for a finishing activity. goodGamesDialog must be non-null,
        // and context must be an Activity.
        if (!goodGamesDialog.isShowing()
                && !((Activity) context).isFinishing()) {

            goodGamesDialog.show();
        }
    }

    public static Dialog createAccountSecurityDialog(Context context) {
        // Same setup as the draw dialog, with the account-security layout. The caller shows it.
        Dialog dialog = new Dialog(context,
                R.getStyleId(context, "DK.Theme.NoBackground.NoAnimation"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.getLayoutId(context, "dk_account_security_upgrade"));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    /**
     * 显示多个账号Dialog<br>
     * 最多3个
     */
    public static void showAdviceAccountDialog(final Context context, final List<String> accounts, final com.bridetra.platform.single.bdpass.AccountHelper.AccountCallback callback) {
        // Shown right away. Outside touches don't cancel it, and the close button dismisses it
        // without calling the callback.
        final Dialog dialog = new Dialog(context,
                R.getStyleId(context, "dk_register_dialog_style"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.getLayoutId(context, "dk_layout_dialog_adviceaccount"));
        ImageButton close = (ImageButton) dialog.findViewById(R.getViewId(context,
                "bd_dialog_close"));
        TextView text1 = (TextView) dialog.findViewById(R
                .getViewId(context, "bd_dialog_text1"));
        TextView text2 = (TextView) dialog.findViewById(R
                .getViewId(context, "bd_dialog_text2"));
        TextView text3 = (TextView) dialog.findViewById(R
                .getViewId(context, "bd_dialog_text3"));
        // One account fills only the first row. Two fill the first and second. Three or more fill
        // all three rows with the first three accounts. An empty list leaves all three rows as the
        // layout defines them.
        if (accounts.size() == 1) {
            text2.setVisibility(View.GONE);
            text1.setText(accounts.get(0));
            text3.setVisibility(View.GONE);
        } else if (accounts.size() == 2) {
            text1.setText(accounts.get(0));
            text2.setText(accounts.get(1));
            text3.setVisibility(View.GONE);
        } else if (accounts.size() >= 3) {
            text1.setText(accounts.get(0));
            text2.setText(accounts.get(1));
            text3.setText(accounts.get(2));
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //点击事件
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelected(accounts.get(0));
                dialog.dismiss();
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelected(accounts.get(1));
                dialog.dismiss();
            }
        });
        text3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelected(accounts.get(2));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 实名验证Dialog界面<br>
     * <p>
     * 包括验证,关闭
     */
    public static Dialog createRealNameDialog(Context context, final IDKSDKCallBack callback) {
        final Dialog dialog = new Dialog(context,
                R.getStyleId(context, "dk_register_dialog_style"));
        dialog.setContentView(R.getLayoutId(context,
                "dk_real_name_vertify"));
        // The loading dialog is created here and handed to IdentityVerifyClickListener along with
        // the three inputs and the warning views. This method doesn't show either dialog.
        com.bridetra.platform.single.view.LoadingDialog loadingdialog = new com.bridetra.platform.single.view.LoadingDialog(context);
        EditText ed_one = (EditText) dialog.findViewById(R.getViewId(context,
                "ed1"));
        EditText ed_two = (EditText) dialog.findViewById(R.getViewId(context,
                "ed2"));
        EditText ed_three = (EditText) dialog.findViewById(R.getViewId(context,
                "ed3"));
        ImageButton close = (ImageButton) dialog.findViewById(R.getViewId(context,
                "commit_close"));
        RelativeLayout warning_layout = (RelativeLayout) dialog.findViewById(R.getViewId(context,
                "rl4"));
        TextView warning_text = (TextView) dialog.findViewById(R.getViewId(context,
                "tv_warn"));
        Button commit_btn = (Button) dialog.findViewById(R.getViewId(context,
                "commit_btn"));
        // The close button is forced visible, and it dismisses without calling the callback.
        close.setVisibility(View.VISIBLE);
        commit_btn.setOnClickListener(new IdentityVerifyClickListener(ed_one, ed_two, ed_three,
                warning_layout, warning_text, context, loadingdialog, callback));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static void showText(TextView text_one, View warning_layout,
                                String warning_string) {
        warning_layout.setVisibility(View.VISIBLE);
        text_one.setText(warning_string);
    }

}
