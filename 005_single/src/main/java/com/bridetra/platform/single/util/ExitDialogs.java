/*
 * Builds and drives the SDK's dialogs, chiefly the exit dialog and a paged list of recommended
 * games. createExitDialog fills its layout from a CrossGameData: a clickable notice, an update
 * hint kept current through a DownloadRepository listener, and one of four recommendation layouts
 * chosen by exit type. Every game click in these layouts ends in GameDownloader. The good-games
 * list keeps its state in static fields (dialog, context, gameList, listView, footerView, adapter
 * and the paging flags). initGoodGamesDialog fills gameList from a cache or an HTTP page,
 * recommendCallback appends each later page, and scrollListener asks for the next page when the
 * footer row comes into view. The remaining factories return themed dialogs built from named
 * layouts, for the caller to populate and show.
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

import com.bridetra.platform.single.adapter.ExitAdGridAdapter;
import com.bridetra.platform.single.adapter.ExitGameGridAdapter;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.download.DownloadLauncher;
import com.bridetra.platform.single.item.CrossGameData;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.item.ExitNotice;
import com.bridetra.platform.single.item.RecommendGame;
import com.bridetra.platform.single.manager.DownloadRepository;
import com.bridetra.platform.single.manager.GameDownloader;
import com.bridetra.platform.single.net.HttpRequestManager;
import com.bridetra.platform.single.net.HttpResponseListener;
import com.bridetra.platform.single.net.LogoutHelper;
import com.bridetra.platform.single.net.NetworkChecker;
import com.bridetra.platform.single.net.response.RecommendGameResponse;
import com.bridetra.platform.single.test.response.ResponseData;
import com.bridetra.platform.single.page.loader.PageLoader;
import com.bridetra.platform.single.request.RequestParamBuilder;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.service.AddictionServiceController;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.GameStatistics;
import com.bridetra.platform.single.suspend.DKSuspensionView;
import com.bridetra.platform.single.suspend.SuspendFloatView;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.view.DialogHelper;
import com.bridetra.platform.single.view.LoadingDialog;
import com.bridetra.platform.single.view.ViewStateManager;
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
import java.util.regex.Pattern;

/**
 * Has only static members and nested types. All dialog and list state lives at class level, so the
 * good-games list supports one dialog at a time, tied to whichever Context was stored last.
 */
public class ExitDialogs {
    private static Logger LOG = Logger.getLogger(ExitDialogs.class.getSimpleName());

    public static DialogHelper dialogHelper = null;
    public static PageLoader pageLoader = null;
    public static Map<String, Activity> activityMap = new HashMap<String, Activity>();

    public static boolean flag = false;

    /**
     * Returns an untitled, vertically centred dialog over the named layout, and the caller wires
     * up its views. ColorDrawable(0) is fully transparent, so only the layout's own drawables are
     * visible.
     */
    public static Dialog createDrawDialog(Context context) {
        Dialog mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "DK.Theme.NoBackground.NoAnimation"));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourceUtil.getLayoutId(context, "dk_new_draw_dialog"));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return mDialog;
    }

    /**
     * Built the same way as createDrawDialog, but with the payment layout and its own style name.
     */
    public static Dialog createPaymentDialog(Context context) {
        Dialog mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "DK.Theme.NoBackGround.NoAnimation"));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourceUtil.getLayoutId(context, "dk_new_payment_dialog"));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return mDialog;
    }

    /**
     * Starts from createBaseDialog, which already sets the recommend style, a transparent
     * background and no cancel on outside touch. It then adds the layout that refuses payment.
     */
    public static Dialog createNotAllowPayDialog(Context context) {

        Dialog mDialog = createBaseDialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourceUtil.getLayoutId(context, "dk_dialog_notallow_pay"));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return mDialog;
    }

    /**
     * Built like createNotAllowPayDialog, with the exit-verification layout. The caller attaches
     * the button handlers and calls show().
     */
    public static Dialog createVerifyExitDialog(Context context) {
        Dialog mDialog = createBaseDialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourceUtil.getLayoutId(context, "dk_dialog_verify_exit"));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return mDialog;
    }


    /**
     * Returns the exit dialog without showing it, so the caller must call show(). When gameInfo is
     * null, the update hint and every recommendation area are hidden and the notice views keep
     * their layout defaults. callback.onResponse(null) is called only from the quit button, after
     * the SDK cleanup steps have run.
     */
    public static Dialog createExitDialog(final Activity activity, CrossGameData gameInfo,
                                          IDKSDKCallBack callback) {

        // This local dialog shadows the static good-games dialog field. Every listener in this
        // method closes over the local one.
        final Dialog dialog = createRecommendDialog(activity, "dk_layout_dialog");
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Replaces the shared static footer with a freshly inflated one. The good-games list later
        // attaches this view as its loading footer.
        footerView = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(activity, "dk_suspension_progress_load"), null);
        dialog.findViewById(ResourceUtil.getViewId(activity, "dkMainHeadClose")).setVisibility(View.INVISIBLE);
        TextView headTip = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dkMainHeadTxt"));
        TextView tip = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dkNoticeView"));
        // Starts as true, so a null gameInfo hides both the update hint and the download-manager
        // icon. When gameInfo is present, the value becomes true only if getUpdateFlag() returns
        // 1.
        boolean hasExitUpdate = true;
        if (gameInfo != null) {
            final ExitNotice notice = gameInfo.getNotice();
            // A notice with non-empty text replaces the header title. Its tag carries a
            // DownloadGameData built by toGameItem, which installGame reads back when the notice
            // is clicked.
            if (notice != null && !TextUtils.isEmpty(notice.getContent())) {
                headTip.setVisibility(View.GONE);
                tip.setVisibility(View.VISIBLE);
                tip.setText(notice.getContent());
                //退出页提示，设置游戏信息，供更新以及下载用
                tip.setTag(toGameItem(notice));
                //广告
                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Link type 1 and any unlisted value install the notice's game. Type 2
                        // opens its link URL, type 3 defers to the SDK-wide page type in
                        // handleAdClick, and type 4 does nothing. For example, type 7 falls to the
                        // default branch and behaves like type 1.
                        switch (notice.getLinkType()) {
                            case 1://app
                                installGame(activity, notice, view);

                                break;
                            case 2://url
                                DateUtil.openUrl(activity, notice.getLinkUrl());
                                break;
                            case 3://activity
                                handleAdClick(activity, notice, view);
                                break;
                            case 4://None
                                break;
                            default:
                                installGame(activity, notice, view);
                                break;
                        }
                    }
                });
            } else {
                // Without notice text, the header shows the plain exit title (退出游戏, "exit game")
                // and the notice line is removed from the layout.
                headTip.setText("退出游戏");
                tip.setVisibility(View.GONE);
            }
            hasExitUpdate = gameInfo.getUpdateFlag() == 1;
        }

        final TextView updateView = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "tv_exit_update"));
        // The hint is shown only when the update flag is not 1. setupUpdateHint fills it
        // immediately, and the listener below refreshes it while the dialog is open.
        if (hasExitUpdate) {
            updateView.setVisibility(View.GONE);
        } else {
            setupUpdateHint(activity, updateView);

            // The listener is registered here and removed only in the dismiss listener below.
            // Unregistering therefore depends on the dialog being dismissed; until then,
            // repository updates keep rewriting this TextView.
            final DownloadRepository.UpdateListener updateListener = new DownloadRepository.UpdateListener() {
                @Override
                public void onUpdate() {
                    setupUpdateHint(activity, updateView);
                }
            };
            DownloadRepository.getInstance().addListener(updateListener);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DownloadRepository.getInstance().removeListener(updateListener);
                }
            });
        }

        // The download badge is optional in the layout, hence the null check. It is VISIBLE when
        // the download list has at least one entry and INVISIBLE otherwise, so it still takes up
        // its space.
        View downloadHint = dialog.findViewById(ResourceUtil.getViewId(activity, "iv_download_hint"));
        if (downloadHint != null) {
            List downloadGameDataList = DownloadLauncher.getDownloadList();
            if (downloadGameDataList!=null&&downloadGameDataList.size()>0){
                downloadHint.setVisibility(View.VISIBLE);
            } else {
                downloadHint.setVisibility(View.INVISIBLE);
            }
        }

        // The download-manager shortcut uses the same condition as the update hint. A tap reports
        // exit_downmanager, opens the manager and then closes this dialog.
        if (!hasExitUpdate) {
            ImageView dlView = (ImageView) dialog.findViewById(ResourceUtil.getViewId(activity, "iv_exit_dl"));
            dlView.setVisibility(View.VISIBLE);
            dlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MTAReportUtil.getInstance(activity).reportKVEvent("exit_downmanager");
                    DownloadLauncher.openDownloadManager(activity);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // The back arrow only reports exit_back and dismisses. Nothing else is torn down, and the
        // callback is not called.
        ImageView return_button = (ImageView) dialog.findViewById(ResourceUtil.getViewId(activity, "dkMainHeadBack"));
        return_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MTAReportUtil.getInstance(activity).reportKVEvent("exit_back");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView mTitle = (TextView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_title"));
        // The string resource holds a format placeholder, which is filled with the app name from
        // DateUtil.getAppName.
        String mtip = activity.getString(ResourceUtil.getStringId(activity, "dk_text_quit_game_confirm_txt"));
        mtip = String.format(mtip, DateUtil.getAppName(activity));
        mTitle.setText(mtip);


        final Button continueButton = (Button) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_btn_pointer_game_recommend"));
        final Button quitButton = (Button) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_btn_quit_game"));

        // The continue button's label is set in code, and tapping it only dismisses the dialog,
        // with no statistics or callback.
        continueButton.setText("继续游戏");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        quitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps are ignored while ViewStateManager reports a lock. Otherwise the continue
                // button is disabled first, so it stops responding during the exit sequence. Then
                // the login preferences are reset (oauthid empty, isEnter false), the dialog is
                // dismissed, and the image loader, floating view and anti-addiction service are
                // torn down. The host callback runs last.
                if (!ViewStateManager.getInstance().isLocked()) {
                    MTAReportUtil.getInstance(activity).reportKVEvent("exit_exit");
                    LogoutHelper.onExit();
                    continueButton.setEnabled(false);
                    continueButton.setClickable(false);
                    // Records one exit page view for this app's id, then the tracking event 10006,
                    // before any state is cleared.
                    GameStatistics.getInstance().reportRecommendation("exit_pv", DKSingleSDKSettings.SDK_APPID, "", 2);
                    GameStatistics.getInstance().track(activity, "10006", DKSingleSDKSettings.SDK_APPID);
                    Map<String, String> mTongji = new HashMap<String, String>();
                    mTongji.put("game", DKSingleSDKSettings.SDK_APPID);
                    PreferenceUtil.getInstance(activity).put("oauthid", "");
                    PreferenceUtil.getInstance(activity).put("isEnter", false);
                    dialog.dismiss();
                    ImageLoaderHolder.getInstance().release();
                    SuspendManager.getInstance().destroy(activity);
                    AddictionServiceController.getInstance().stopPreventService(activity);
                    callback.onResponse(null);
                }
            }
        });

        HorizontalScrollView scrollView = (HorizontalScrollView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_games_scrollview"));
        final GridView gridView = (GridView) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_game_recomend_arrays"));
        // A transparent selector removes the default pressed highlight from grid cells. Each
        // recommendation branch below sets the selector again as needed.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //Pointer certain recommended games
        LinearLayout pointerLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(activity, "dk_game_pointer_area_layout"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (gameInfo != null) {
            // Chooses the recommendation layout by exit type: 0 shows only a stub, 1 shows a
            // single featured card, 3 shows an ad grid, and any other value shows a horizontal row
            // of games. This local flag shadows the static field of the same name.
            int flag = gameInfo.getExitType();
            LOG.debug("----------exit flag is = " + flag);
            // The static exitGames is overwritten whenever gameInfo is present. The grid click
            // listeners below read it at click time, so a later call to createExitDialog changes
            // which game a position maps to.
            exitGames = gameInfo.getRecommendGames();
            if (0 == flag) {//no recommended games
                gridView.setVisibility(View.GONE);
                pointerLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                // Exit type 0 hides the grid, the scroller and the pointer area, and reveals the
                // stub view in their place.
                dialog.findViewById(ResourceUtil.getViewId(activity, "dk_dialog_stub_view")).setVisibility(View.VISIBLE);
            } else if (1 == flag) {//show pointer game recommend
                List<RecommendGame> gameslist = gameInfo.getRecommendGames();
                // Type 1 needs at least one game and features only the first; a null or empty list
                // hides every recommendation area instead.
                if (gameslist != null && gameslist.size() > 0) {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.VISIBLE);
                    // Uses only the first game.
                    final RecommendGame pointerGame = gameslist.get(0);
                    //Statistics exit dialog , dialog pops up
                    GameStatistics.getInstance().reportRecommendation("statistics_single_pointer_game_show", pointerGame.getGameId(), "", 2);
                    Map<String, String> mTongji = new HashMap<String, String>();
                    mTongji.put("game", pointerGame.getGameId());
                    int style = pointerGame.getStyle();
                    // Clears the container before inflating the single vertical card. The card's
                    // height is forced to 100dp through the shared params.
                    pointerLayout.removeAllViews();
                    RelativeLayout mViewLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId(activity, "dk_layout_pointer_game_style_vertical"), null);
                    params.height = DeviceUtil.dpToPx(activity, 100.0F);
                    pointerLayout.addView(mViewLayout, params);
                    final RelativeLayout pointerBgLayout = (RelativeLayout) mViewLayout.findViewById(ResourceUtil.getViewId(activity, "dk_pointer_game_bglayout"));

                    // Tapping the card dismisses the dialog before DownloadGuard is checked, so a
                    // blocked download still closes it. If handleExisting returns false, a
                    // DownloadGameData is built from the recommendation and started with the
                    // EXIT_POINTER_BACKGROUND tag. If it returns true, nothing more happens here.
                    pointerBgLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            if (DownloadGuard.isBlocked()) {
                                return;
                            }

                            GameDownloader gameDownloader = GameDownloader.getInstance();

                            if (!gameDownloader.handleExisting(activity, pointerGame.getGameId(), pointerGame.getDownloadUrl(),
                                    pointerGame.getFileSize(), pointerGame.getPackageName(), pointerGame.getVersionCode(), DownloadTypes.EXIT_POINTER_BACKGROUND)) {
                                DownloadGameData item = new DownloadGameData();
                                item.setGameId(pointerGame.getGameId());
                                item.setName(pointerGame.getName());
                                item.setDownloadUrl(pointerGame.getDownloadUrl());
                                item.setFileMd5(pointerGame.getFileMd5());
                                item.setFileSize(pointerGame.getFileSize());
                                item.setImageUrl(pointerGame.getImageUrl());
                                item.setVersionName(pointerGame.getVersionName());
                                item.setGameType(pointerGame.getGameType());
                                item.setSource(pointerGame.getSource());
                                item.setPackageName(pointerGame.getPackageName());
                                gameDownloader.prepare(null, item, true);
                                gameDownloader.start(activity);
                            }


                        }
                    });
                    // The card image is fetched only while connected. When loading completes, the
                    // bitmap replaces the card layout's background.
                    if (NetworkChecker.isConnected()) {
                        ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
                        if (imageLoader != null) {
                            imageLoader.loadImage(pointerGame.getImageUrl(), new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);


                                    pointerBgLayout.setBackgroundDrawable(new BitmapDrawable(loadedImage));

                                }
                            });
                        } else {
                            Toast.makeText(activity, "-----isNetConnect is false----", Toast.LENGTH_SHORT).show();
                        }

                    }

                    TextView pointerTitle = (TextView) mViewLayout.findViewById(ResourceUtil.getViewId(activity, "dk_game_title_txt"));
                    TextView pointerSubTitle = (TextView) mViewLayout.findViewById(ResourceUtil.getViewId(activity, "dk_game_content_txt"));
                    Button downBtn = (Button) (Button) mViewLayout.findViewById(ResourceUtil.getViewId(activity, "dk_btn_download_game"));
                    // Unlike the card, the download button neither checks DownloadGuard nor
                    // dismisses the dialog, and it tags the download EXIT_RECOMMEND.
                    downBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String downpath = pointerGame.getDownloadUrl();
                            String downfilemd5 = pointerGame.getFileMd5();
                            String fileSize = pointerGame.getFileSize();
                            String gameId = pointerGame.getGameId();
                            Map<String, String> mTongji = new HashMap<String, String>();
                            mTongji.put("game", pointerGame.getGameId());
                            GameDownloader gameDownloader = GameDownloader.getInstance();
                            if (!gameDownloader.handleExisting(activity, gameId, downpath, fileSize, pointerGame.getPackageName(), pointerGame.getVersionCode(), DownloadTypes.EXIT_RECOMMEND)) {
                                DownloadGameData item = new DownloadGameData();
                                item.setGameId(pointerGame.getGameId());
                                item.setName(pointerGame.getDescription());
                                item.setDownloadUrl(pointerGame.getDownloadUrl());
                                item.setFileMd5(pointerGame.getFileMd5());
                                item.setFileSize(pointerGame.getFileSize());
                                item.setImageUrl(pointerGame.getImageUrl());
                                item.setVersionName(pointerGame.getVersionName());
                                item.setGameType(pointerGame.getGameType());
                                item.setSource(pointerGame.getSource());
                                item.setPackageName(pointerGame.getPackageName());
                                gameDownloader.prepare(null, item, true);
                                gameDownloader.start(activity);
                            }
                        }
                    });
                    pointerTitle.setText(pointerGame.getName());
                    // Only style 0 fills the subtitle with the game description. Other styles
                    // leave the layout's own text in place.
                    if (0 == style) {
                        pointerSubTitle.setText(pointerGame.getDescription());
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.GONE);
                }

            } else if (3 == flag) {//ad type
                // Type 3 lays out ad cells of 148x75dp. Those two values size the grid and, for a
                // single ad, the centring padding.
                int adWidth = DeviceUtil.dpToPx(activity, 148.0F);
                int adHeight = DeviceUtil.dpToPx(activity, 75.0F);
                if (exitGames != null && exitGames.size() > 0) {
                    // With more than four ads, the first four are copied into a new list, so the
                    // adapter no longer works on a view of the server's list.
                    if (exitGames.size() > 4) {
                        List<RecommendGame> tempList = exitGames.subList(0, 4);
                        exitGames = new ArrayList<RecommendGame>();
                        exitGames.addAll(tempList);
                    }
                    int itemHeight = 1;
                    int columnCount = 2;
                    // The grid shape depends on the count. One ad gives one column and one row,
                    // two ads give two columns and one row, and three ads are cut to the first two
                    // and shown like two. Four ads give two columns and two rows, so the grid is
                    // 296dp wide and 150dp tall.
                    if (exitGames.size() == 1) {
                        itemHeight = 1;
                        columnCount = 1;
                    } else if (exitGames.size() == 2) {
                        itemHeight = 1;
                        columnCount = 2;
                    } else if (exitGames.size() == 3) {
                        itemHeight = 1;
                        columnCount = 2;
                        exitGames = exitGames.subList(0, 2);
                    } else if (exitGames.size() == 4) {
                        itemHeight = 2;
                        columnCount = 2;
                    }
                    gridView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    pointerLayout.setVisibility(View.GONE);
                    gridView.setColumnWidth(adWidth);
                    gridView.setSelector(new ColorDrawable(
                            Color.TRANSPARENT));
                    int gridViewLayoutWidth = adWidth * columnCount;
                    gridView.setLayoutParams(new LinearLayout.LayoutParams(gridViewLayoutWidth, adHeight * itemHeight));
                    gridView.setNumColumns(columnCount);
                    // A single column is centred by padding the parent with half the unused width:
                    // (148*2 - 148)/2 = 74dp on each side. The grid's parent must be a
                    // LinearLayout for this cast.
                    if (columnCount < 2) {
                        ((LinearLayout) gridView.getParent()).setPadding((adWidth * 2 - gridViewLayoutWidth) / 2, 0, (adWidth * 2 - gridViewLayoutWidth) / 2, 0);
                    }
                    gridView.setAdapter(new ExitAdGridAdapter(activity, exitGames));
                    // A tap on a game already installed at that package and version only shows a
                    // toast and leaves the dialog open. Otherwise a new download is started and
                    // reported as exit_ad_down, unless handleExisting takes the game. The dialog
                    // is then dismissed in both cases.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                                long arg3) {
                            MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_click");
                            RecommendGame clickGame = exitGames.get(position);
                            Map<String, String> mTongji = new HashMap<String, String>();
                            mTongji.put("game", clickGame.getGameId());
                            if (DateUtil.isInstalled(activity, clickGame.getPackageName(), clickGame.getVersionCode())) {
                                Toast.makeText(activity, ResourceUtil.getStringId(activity, "dk_txt_game_installed"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            GameDownloader gameDownloader = GameDownloader.getInstance();
                            if (!gameDownloader.handleExisting(activity, clickGame.getGameId(), clickGame.getDownloadUrl(), clickGame.getFileSize(), clickGame.getPackageName(), clickGame.getVersionCode(), DownloadTypes.EXIT_RECOMMEND)) {
                                MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_down");
                                DownloadGameData item = new DownloadGameData();
                                item.setGameId(clickGame.getGameId());
                                item.setName(clickGame.getName());
                                item.setDownloadUrl(clickGame.getDownloadUrl());
                                item.setFileMd5(clickGame.getFileMd5());
                                item.setFileSize(clickGame.getFileSize());
                                item.setImageUrl(clickGame.getImageUrl());
                                item.setVersionName(clickGame.getVersionName());
                                item.setGameType(clickGame.getGameType());
                                item.setSource(clickGame.getSource());
                                item.setPackageName(clickGame.getPackageName());
                                gameDownloader.prepare(null, item, true);

                                gameDownloader.start(activity);

                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }


                        }
                    });
                    // Exposure statistics are sent only while connected. The ids are joined with
                    // commas and the trailing comma is cut: ids 11 and 12 give "11,12," and then
                    // "11,12". exitGames is non-empty here, so the cut always leaves a valid
                    // substring.
                    if (NetworkChecker.isConnected()) {
                        StringBuffer gameIdBuffer = new StringBuffer();
                        int len = exitGames.size();
                        Map<String, String> mTongji = new HashMap<String, String>();
                        for (int i = 0; i < len; i++) {
                            gameIdBuffer.append(exitGames.get(i).getGameId()).append(",");
                            mTongji.put("game" + i, exitGames.get(i).getGameId());
                        }
                        String gameIds = gameIdBuffer.toString();
                        gameIds = gameIds.substring(0, gameIds.length() - 1);
                        //记录统计  允许弹出推荐游戏的弹框（可曝光）的次数，
                        GameStatistics.getInstance().reportRecommendation("statistics_recommend_game_show", gameIds, "", 2);
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.GONE);
                }
            } else {//show good game recommend
                // Every other exit type shows all the games in one horizontal row. Each column is
                // 260dp wide and the grid reserves (260+10)dp per game, so three games need 810dp
                // inside the HorizontalScrollView.
                int itemWidth = 260;
                int itemSpacing = 10;
                if (exitGames != null && exitGames.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    pointerLayout.setVisibility(View.GONE);
                    gridView.setColumnWidth(DeviceUtil.dpToPx(activity, itemWidth));
                    gridView.setSelector(new ColorDrawable(
                            Color.TRANSPARENT));
                    int gridViewLayoutWidth = DeviceUtil.dpToPx(activity, itemWidth + itemSpacing) * exitGames.size();
                    gridView.setLayoutParams(new LinearLayout.LayoutParams(gridViewLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    gridView.setHorizontalSpacing(itemSpacing);
                    // NO_STRETCH keeps every column at the width set above instead of widening
                    // columns to fill the row.
                    gridView.setStretchMode(GridView.NO_STRETCH);
                    gridView.setNumColumns(exitGames.size());
                    gridView.setAdapter(new ExitGameGridAdapter(activity, exitGames));
                    // Behaves the same as the ad-grid click handler: an installed game only shows
                    // a toast, otherwise a download starts if handleExisting does not take it, and
                    // the dialog is dismissed.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                                long arg3) {
                            MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_click");
                            RecommendGame clickGame = exitGames.get(position);
                            Map<String, String> mTongji = new HashMap<String, String>();
                            mTongji.put("game", clickGame.getGameId());
                            if (DateUtil.isInstalled(activity, clickGame.getPackageName(), clickGame.getVersionCode())) {
                                Toast.makeText(activity, ResourceUtil.getStringId(activity, "dk_txt_game_installed"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            GameDownloader gameDownloader = GameDownloader.getInstance();
                            if (!gameDownloader.handleExisting(activity, clickGame.getGameId(), clickGame.getDownloadUrl(), clickGame.getFileSize(), clickGame.getPackageName(), clickGame.getVersionCode(), DownloadTypes.EXIT_RECOMMEND)) {
                                MTAReportUtil.getInstance(activity).reportKVEvent("exit_ad_down");
                                DownloadGameData item = new DownloadGameData();
                                item.setGameId(clickGame.getGameId());
                                item.setName(clickGame.getName());
                                item.setDownloadUrl(clickGame.getDownloadUrl());
                                item.setFileMd5(clickGame.getFileMd5());
                                item.setFileSize(clickGame.getFileSize());
                                item.setImageUrl(clickGame.getImageUrl());
                                item.setVersionName(clickGame.getVersionName());
                                item.setGameType(clickGame.getGameType());
                                item.setSource(clickGame.getSource());
                                item.setPackageName(clickGame.getPackageName());
                                gameDownloader.prepare(null, item, true);

                                gameDownloader.start(activity);

                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Builds the same comma-joined exposure report as the ad branch, sent only
                    // while a network connection is available.
                    if (NetworkChecker.isConnected()) {
                        StringBuffer gameIdBuffer = new StringBuffer();
                        int len = exitGames.size();
                        Map<String, String> mTongji = new HashMap<String, String>();
                        for (int i = 0; i < len; i++) {
                            gameIdBuffer.append(exitGames.get(i).getGameId()).append(",");
                            mTongji.put("game" + i, exitGames.get(i).getGameId());
                        }
                        String gameIds = gameIdBuffer.toString();
                        gameIds = gameIds.substring(0, gameIds.length() - 1);
                        //记录统计  允许弹出推荐游戏的弹框（可曝光）的次数，
                        GameStatistics.getInstance().reportRecommendation("statistics_recommend_game_show", gameIds, "", 2);
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    pointerLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Without gameInfo, every recommendation area is hidden and the stub view keeps its
            // layout default.
            gridView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            pointerLayout.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Copies the notice's download fields, plus its link type and link URL, into a new
     * DownloadGameData. The result is stored as the notice view's tag for installGame.
     */
    private static DownloadGameData toGameItem(ExitNotice noticeItem) {
        DownloadGameData gameData = new DownloadGameData();
        gameData.setGameId(noticeItem.getGameId());
        gameData.setName(noticeItem.getName());
        gameData.setDownloadUrl(noticeItem.getDownloadUrl());
        gameData.setFileMd5(noticeItem.getFileMd5());
        gameData.setFileSize(noticeItem.getFileSize());
        gameData.setImageUrl(noticeItem.getImageUrl());
        gameData.setVersionName(noticeItem.getVersionName());
        gameData.setGameType(noticeItem.getGameType());
        gameData.setSource(noticeItem.getSource());
        gameData.setPackageName(noticeItem.getPackageName());
        gameData.setLinkType(noticeItem.getLinkType());
        gameData.setLinkUrl(noticeItem.getLinkUrl());
        return gameData;
    }

     /**
      * Does nothing when the notice has a null or empty MD5. The tag must be a DownloadGameData,
      * otherwise nothing happens.
      */
     private static void installGame(Context context, ExitNotice noticeItem, View view) {
        // The MD5 is trimmed before the emptiness test, so a value made only of whitespace also
        // returns early.
        String fileMd5 = noticeItem.getFileMd5() == null ? null : noticeItem.getFileMd5().toString().trim();
        if (fileMd5 == null || fileMd5.equals("")) {
            return;
        }

        // The tag must be the DownloadGameData set by createExitDialog. DownloadGuard is checked
        // only after the MD5 and tag checks pass.
        if(view.getTag() instanceof DownloadGameData){
            if (DownloadGuard.isBlocked()) {
                return;
            }
            DownloadGameData item = (DownloadGameData)view.getTag();
            GameDownloader downloader = GameDownloader.getInstance();

            // When handleExisting returns false, the item's source is refreshed from the notice
            // and a download starts without a confirmation popup. When it returns true, a toast
            // shows the game name followed by 已安装 ("installed").
            if (!downloader.handleExisting(context, item.getGameId(), item.getDownloadUrl(), item.getFileSize(), item.getPackageName(),
                    item.getVersionCode(), DownloadTypes.EXIT_NOTICE)) {
                item.setSource(noticeItem.getSource());
                downloader.prepare(null, item, false);
                downloader.start(context);
            } else {
                Toast.makeText(context, item.getName() + "已安装", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Link type 3 depends on the SDK-wide game info, not on the notice. Page type 2 opens the
     * configured page URL, any other page type installs the notice's game, and null game info does
     * nothing.
     */
    private static void handleAdClick(Context context, ExitNotice noticeItem, View view) {
        CrossGameData gameInfo = SdkManager.getInstance().getGameInfo();
        if (gameInfo != null) {
            if (gameInfo.getPageType() == 2) {
                DateUtil.openPage(gameInfo.getPageUrl(), context, "su_three_pageurl");
            } else {
                installGame(context, noticeItem, view);
            }
        }
    }

    /**
     * Shows the pending-update count from DownloadRepository with the digits in red, or hides the
     * view when the count is zero or negative. It runs once when the exit dialog is built and
     * again on each repository update.
     */
    private static void setupUpdateHint(final Context context, final TextView updateView) {
        int updateCount = DownloadRepository.getInstance().getUpdateCount();
        Logger.i("DOWNLOAD:" + updateCount);
        if (updateCount <= 0) {
            updateView.setVisibility(View.GONE);
        } else {
            String tipText = String.format(ResourceUtil.getString(context, "dk_exit_update_number"), updateCount);
            // numberText keeps only the digits of the formatted tip, so a count of 12 gives "12"
            // when the tip holds no other digits. Its length sets how wide the red span is.
            String numberText = Pattern.compile("[^0-9]").matcher(tipText).replaceAll("").trim();
            String beforeText = ResourceUtil.getString(context, "dk_smjbwyhh");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(beforeText + tipText);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            // The span begins two characters into the tip, so the resource must put the count at
            // index 2. For example, a prefix of length 10 and a count of 12 colour characters 12
            // to 13 (end 14 exclusive). SPAN_EXCLUSIVE_INCLUSIVE also extends the colour to text
            // inserted at the span's end.
            spannableStringBuilder.setSpan(foregroundColorSpan, beforeText.length() + 2, beforeText.length() + 2 + numberText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            updateView.setText(spannableStringBuilder);
            updateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Greys the hint as visited, then opens the download screen on tab 1.
                    updateView.setTextColor(Color.GRAY);
                    DownloadLauncher.openDownloadTab(context, 1);
                }
            });
        }
    }

    /**
     * Builds the same kind of untitled, transparent, centred dialog with the download layout and
     * dk_dialog_style.
     */
    private static Dialog createDownloadDialog(Context context) {

        Dialog mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "dk_dialog_style"));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourceUtil.getLayoutId(context, "dk_layout_download_dialog"));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return mDialog;
    }

    /**
     * Creates a recommend-style dialog whose content is the given layout.
     */
    public static Dialog createRecommendDialog(Context context, String id) {
        Dialog mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "dk_recommend_dialog_style"));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourceUtil.getLayoutId(context, id));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // Touching outside does not cancel the dialog. The back key still cancels it, because
        // Dialog is cancelable by default.
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    /**
     * Same window setup as createRecommendDialog, but with no content view, so callers must call
     * setContentView themselves.
     */
    public static Dialog createBaseDialog(Context context) {
        Dialog mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "dk_recommend_dialog_style"));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }


    /**
     * Reports a boutique show, then rebuilds the good-games dialog if it does not exist, holds no
     * games, or was built for a different activity. Otherwise it reuses the dialog through
     * showDialogIfNeeded. Unlike showGoodGames, it does not check the network.
     */
    private static void showExitDialog(Activity activity) {
        GameStatistics.getInstance().reportRecommendation("statistics_boutique_show", DKSingleSDKSettings.SDK_APPID, "", 1);

        if (dialog == null || gameList.size() == 0) {
            needRefresh = true;
            initGoodGamesDialog(activity);
        } else {
            if (context != activity) {
                needRefresh = true;
                initGoodGamesDialog(activity);
            } else {
                showDialogIfNeeded();
            }
        }
    }

    /**
     * Rebuilds the good-games dialog for context, which becomes the shared static context used by
     * the adapters, toasts and downloads; showDialogIfNeeded later casts it to Activity. If
     * DKSuspensionView.recommendGames is non-empty, those games are shown at once. Otherwise a
     * loading dialog appears, the first page is requested, and recommendCallback shows the dialog.
     */
    public static void initGoodGamesDialog(Context context) {
        ExitDialogs.context = context;
        // Loading, empty-URI and failed images all fall back to the same default drawable. Images
        // are cached in memory and on disk, and EXIF orientation is honoured.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                ResourceUtil.getDrawableId(ExitDialogs.context, "dk_recommend_game_bg_default")).showImageForEmptyUri(
                ResourceUtil.getDrawableId(ExitDialogs.context, "dk_recommend_game_bg_default")).showImageOnFail(
                ResourceUtil.getDrawableId(ExitDialogs.context, "dk_recommend_game_bg_default")).cacheInMemory(true).cacheOnDisk(
                true).considerExifParams(true).build();
        dialog = ExitDialogs.createRecommendDialog(ExitDialogs.context, "dk_exit_good_games_dialog");
        dialog.findViewById(ResourceUtil.getViewId(ExitDialogs.context, "dkMainHeadClose")).setVisibility(View.INVISIBLE);
        LOG.debug("the createDialog event threadId:" + Thread.currentThread().getId() + ",name=" + Thread.currentThread().getName());
        ImageView return_button = (ImageView) dialog.findViewById(ResourceUtil.getViewId(ExitDialogs.context, "dkMainHeadBack"));
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("the click event threadId:" + Thread.currentThread().getId() + ",name=" + Thread.currentThread().getName());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // listView is static, so scrollListener, recommendCallback and setupListView all act on
        // the list of the most recently built dialog.
        listView = (ListView) dialog.findViewById(ResourceUtil.getViewId(ExitDialogs.context, "dk_good_game_lv"));
        if (DKSuspensionView.recommendGames != null && DKSuspensionView.recommendGames.size() > 0) {
            // Replaces the static gameList with the cached games, so rebuilding for a new
            // context does not repeat them.
            ExitDialogs.gameList.clear();
            // Replaces gameList with the cached games rather than appending them, so rebuilding
            // for a new context does not repeat entries.
            ExitDialogs.gameList.addAll(DKSuspensionView.recommendGames);
            for (DownloadGameData game : gameList) {
                imageUrls.add(game.getIconUrl());
            }
            ExitDialogs.setupListView();
            ExitDialogs.showDialogIfNeeded();
        } else {
            // Sends the request values 1, the page index kept in DKSuspensionView, and a page size
            // of 10. recommendCallback treats any page shorter than 10 as the last one.
            String requestParams = RequestParamBuilder.getInstance().build(
                    new int[]{1, DKSuspensionView.pageIndex, 10});
            ExitDialogs.createLoadingDialog().show();

            // Request tag 46 is the only tag recommendCallback accepts; a success with any other
            // tag only closes the spinner.
            HttpRequestManager.getInstance().request("https://gamesdk.sdkhost.example/standalone/getGameRecommendHotorBest", 46, requestParams, recommendCallback);
        }
    }

    /**
     * Hides the floating suspend view while loading, and keeps the new dialog in progressDialog so
     * that dismissLoadingDialog can close it from the callback.
     */
    private static Dialog createLoadingDialog() {
        Dialog progressDialog = ExitDialogs.createRecommendDialog(ExitDialogs.context, "dk_suspension_progress_load");
        SuspendManager suspendManager = SuspendManager.getInstance();
        SuspendFloatView sView = suspendManager.getSuspendView();
        if (sView != null) {
            sView.hide();
        }
        ExitDialogs.progressDialog = progressDialog;
        return ExitDialogs.progressDialog;
    }

    /**
     * The shared good-games dialog. It is null until initGoodGamesDialog runs, and
     * showDialogIfNeeded dereferences it without a check.
     */
    static Dialog dialog;

    /**
     * Main entry point for the good-games list, and it needs a connection; offline it shows an
     * error toast. It rebuilds when there is no dialog or no games, reshows a hidden dialog for
     * the same context, and rebuilds for a new context. A dialog that is already showing is left
     * as it is.
     */
    public static void showGoodGames(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh footer is inflated on every call and replaces the static reference, even when an
        // existing list still holds the old footer.
        footerView = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_progress_load"), null);
        if (NetworkChecker.isConnected()) {
            GameStatistics.getInstance().reportRecommendation("statistics_boutique_show", DKSingleSDKSettings.SDK_APPID, "", 1);
            if (dialog == null || gameList.size() == 0) {
                needRefresh = true;
                ExitDialogs.initGoodGamesDialog(context);
            } else {
                if (!dialog.isShowing()) {
                    if (context == ExitDialogs.context) {
                        dialog.show();
                    } else {
                        ExitDialogs.initGoodGamesDialog(context);
                    }
                }
            }

        } else {
            Toast.makeText(context, ResourceUtil.getStringId(context, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();
        }
    }

    private static DisplayImageOptions displayOptions;
    /**
     * Backing data for both adapters. Each page is appended to it, and it is cleared only when it
     * is refilled from the cache.
     */
    private static List<DownloadGameData> gameList = new ArrayList<DownloadGameData>();
    private static boolean needRefresh = true;

    /**
     * Set by setupListView. It tells recommendCallback whether a page should build the list or
     * only refresh the existing adapter.
     */
    private static boolean adapterReady;
    private static BaseAdapter adapter;
    private static LruCache<String, Bitmap> bitmapCache;


    static ListView listView;
    /**
     * Set once a page returns fewer than 10 games. It suppresses the footer and any further page
     * requests.
     */
    private static boolean noMoreData;
    private static LinearLayout footerView;
    /**
     * The last visible list position, recorded when scrolling stops. It is compared with
     * gameList.size() to decide whether to request another page.
     */
    private static int lastPosition;
    private static AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // When the last row on screen is the adapter's last row and more pages may follow, the
            // loading footer is shown.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount
                    && totalItemCount > 0 && listView != null && !noMoreData) {
                ExitDialogs.updateFooterView(view);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // With no more data, reaching the last row (getCount includes the footer)
                    // shows 已加载全部热门游戏 ("all hot games loaded") and removes the footer.
                    if (noMoreData) {
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            Toast.makeText(context, "已加载全部热门游戏", Toast.LENGTH_SHORT).show();
                        }
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                        break;
                    }
                    if (!noMoreData && listView != null) {
                        updateFooterView(view);
                        ExitDialogs.lastPosition = listView.getLastVisiblePosition();
                    }
                    LOG.debug("--lastPosition = " + ExitDialogs.lastPosition
                            + "  ===list.size = " + gameList.size());
                    // The footer sits at position gameList.size(), so seeing it as the last
                    // visible row triggers the next page. With 10 games the footer is at 10, and
                    // lastPosition 10 >= 10 increments pageIndex and requests that page.
                    boolean position = ExitDialogs.lastPosition >= ExitDialogs.gameList.size();
                    if (position) {
                        DKSuspensionView.pageIndex++;
                        String requestParams = RequestParamBuilder.getInstance().build(
                                new int[]{1, DKSuspensionView.pageIndex, 10});
                        HttpRequestManager.getInstance().request("https://gamesdk.sdkhost.example/standalone/getGameRecommendHotorBest", 46, requestParams, recommendCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Handles every page request for the good-games list. Each outcome closes the loading dialog,
     * and a successful page with error code 0 also fills the list.
     */
    private static HttpResponseListener recommendCallback = new HttpResponseListener() {
        @Override
        public void onSuccess(int tag, ResponseData response, int version) {
            LOG.debug("requestTag = " + tag + "__response data is = " + response.toString());
            // Only tag 46 is parsed, and the response is cast to RecommendGameResponse. Any other
            // tag is logged as a failure.
            if (tag == 46) {
                RecommendGameResponse result = (RecommendGameResponse) response;
                if (result.getErrorCode() == 0) {
                    CrossGameData jb = result.getGameData();
                    if (jb != null) {
                        List<DownloadGameData> tempList = jb.getGameList();
                        // A page shorter than 10 items, or no page, ends paging. A null list is
                        // handled as an empty page.
                        if (tempList == null || tempList.size() < 10) {
                            noMoreData = true;
                        }
                        if (tempList == null) {
                            tempList = new ArrayList<DownloadGameData>();
                        }
                        // Each page is added to both gameList and the DKSuspensionView cache, so a
                        // later initGoodGamesDialog can show everything loaded so far without a
                        // request.
                        ExitDialogs.gameList.addAll(tempList);
                        for (DownloadGameData game : tempList) {
                            imageUrls.add(game.getIconUrl());
                        }
                        if (DKSuspensionView.recommendGames == null) {
                            DKSuspensionView.recommendGames = new ArrayList<DownloadGameData>();
                        }
                        DKSuspensionView.recommendGames.addAll(tempList);

                        // For later pages, the footer is removed and the adapter refreshed in
                        // place. The first page builds the list, shows the dialog and then closes
                        // the spinner.
                        if (adapterReady) {
                            if (listView != null) {
                                listView.removeFooterView(footerView);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            setupListView();
                            showDialogIfNeeded();
                            ExitDialogs.dismissLoadingDialog();
                        }

                    } else {
                        ExitDialogs.dismissLoadingDialog();
                        LOG.debug("-exit dialog goodGame button return data is null");
                    }
                } else {
                    ExitDialogs.dismissLoadingDialog();
                    LOG.debug("-exit dialog goodGame response is error code =" + result.getErrorCode());
                }
            } else {
                ExitDialogs.dismissLoadingDialog();
                LOG.debug("-tag 46 request failure");
            }

        }

        // Network errors only close the spinner. gameList and the paging state stay as they were,
        // so the next idle stop on the footer requests the same page number plus one.
        @Override
        public void onError(HttpResponseListener.ErrorCode errorCode, int requestTag) {
            ExitDialogs.dismissLoadingDialog();
        }


        // Progress and status reports also close the spinner, just as completion and errors do.
        @Override
        public void onProgress(long bytesWritten, long totalSize, int requestTag) {
            ExitDialogs.dismissLoadingDialog();
        }

        @Override
        public void onStatus(int bytesRead, int headerLength, int requestTag, String headers) {
            ExitDialogs.dismissLoadingDialog();
        }
    };

    /**
     * Null-safe, and it does nothing if the loading dialog was never created or has already
     * closed.
     */
    private static void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private static Dialog progressDialog;

    /**
     * Marks the adapter ready even when listView is null. It adds the footer before setAdapter,
     * which older Android versions require for footer views, then installs the row-click and
     * scroll listeners.
     */
    private static void setupListView() {
        adapterReady = true;
        if (listView != null) {
            adapter = new SuspensionListAdapter();
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(scrollListener);
        } else {
            LOG.debug("-exit dialog gridView and listView both nil");
        }
    }

    /**
     * Taps are ignored while downloads are blocked. getItemAtPosition goes through the list's
     * footer wrapper, and a footer added without data yields null, which the null check skips.
     */
    private static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (DownloadGuard.isBlocked()) {
                return;
            }

            DownloadGameData model = (DownloadGameData) parent.getItemAtPosition(position);

            if (model != null) {
                onGameClicked(model);
            }
        }
    };
    /**
     * Suffix placed after every download count: 次下载 means "downloads", and the trailing spaces
     * separate it from the size in the rank list.
     */
    public static String downloadLabel = "次下载    ";


    /**
     * When the footer is the last visible row, it is attached if missing and made visible. Any
     * exception takes the same attach-and-show path.
     */
    private static void updateFooterView(AbsListView view) {
        try {
            if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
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
     * Needs a built dialog and a context that is an Activity, because the cast is unchecked. It
     * does nothing when the dialog is already showing or the activity is finishing, so no window
     * is added for an activity that is going away.
     */
    public static void showDialogIfNeeded() {
        if (!dialog.isShowing()) {
            if (!((Activity) ExitDialogs.context).isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Formats a raw download count. For example, "150000000" gives "1亿" (hundred millions),
     * "250000" gives "25万" (ten thousands), and "2500" is returned unchanged. "800" is replaced by
     * DateUtil.randomDownloadCount(). Non-numeric input yields 0 from parseTenThousands, after
     * which Integer.parseInt throws NumberFormatException to the caller.
     */
    public static String formatDownloadCount(String startIndex) {
        String str = "";

        int downloadTenThousand = parseTenThousands(startIndex);
        int downloadHundredMillion = parseTenThousands(String.valueOf(downloadTenThousand));
        if (downloadHundredMillion > 0) {
            str = downloadHundredMillion + "亿";
        } else if (downloadTenThousand > 0) {
            str = downloadTenThousand + "万";
        } else if (Integer.parseInt(startIndex) > 1000) {
            str = startIndex;
        } else {
            str = DateUtil.randomDownloadCount() + "";
        }
        return str;
    }

    /**
     * Integer division by 10000, returning 0 for input that does not parse as an int. For example,
     * "99999" gives 9, and "3000000000" (beyond int range) gives 0 after its stack trace is
     * printed.
     */
    private static int parseTenThousands(String startIndex) {
        int num = 0;
        try {
            num = Integer.parseInt(startIndex);
            num /= 10000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Stores context in the shared static field before startDownload reads it. This also replaces
     * the context used by the good-games list.
     */
    public static void downloadGame(DownloadGameData item, boolean needPopup, Context context){
        ExitDialogs.context = context;
        startDownload(item,needPopup);
    }

    /**
     * Reads the static context, so it must be set first. If handleExisting returns true, nothing
     * more happens. Otherwise the item is prepared, and needPopup chooses startWithDialog plus a
     * boutique download report, or a silent start.
     */
    public static void startDownload(DownloadGameData item, boolean needPopup){
        GameDownloader gameDownloader = GameDownloader.getInstance();
        if (!gameDownloader.handleExisting(context, item.getGameId(), item.getDownloadUrl(),
                item.getFileSize(), item.getPackageName(), item.getVersionCode(), DownloadTypes.BOUTIQUE)) {
            gameDownloader.prepare(null, item, false);
            if (needPopup) {
                GameStatistics.getInstance().reportRecommendation("statistics_boutique_download", "", "", 1);
                gameDownloader.startWithDialog(context);
            } else {
                gameDownloader.start(context);
            }
        }
    }

    /**
     * A row tap downloads without the confirmation popup, while the row's own button goes through
     * DownloadClickListener with the popup.
     */
    private static void onGameClicked(DownloadGameData item){
        startDownload(item,false);
    }


    static Context context;

    /**
     * Fades an image in over 500 ms the first time its URL finishes loading with a non-null
     * bitmap. The static synchronized list is shared by every instance, so later loads of the same
     * URL appear without the animation.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        static final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !shownUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    shownUrls.add(imageUri);
                }
            }
        }
    }

    /**
     * Collects the icon URL of each game added to gameList, in the same order, from both the cache
     * path and each page.
     */
    private static List<String> imageUrls = new ArrayList<String>();

    /**
     * Reads gameList directly, so calling notifyDataSetChanged after an append shows the new rows.
     * Item ids are simply row positions.
     */
    private static class GameListAdapter extends BaseAdapter {

        protected ImageLoadingListener imageLoadingListener = new FadeInImageListener();

        @Override
        public int getCount() {
            return ExitDialogs.gameList.size();
        }

        public DownloadGameData getGame(int position) {
            return ExitDialogs.gameList.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getGame(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameItemViewHolder holder;

            // Inflates a row only when no recycled view is offered and caches its views in a
            // holder stored as the tag. Reused rows read the holder back.
            if (convertView == null) {
                holder = new GameItemViewHolder();
                convertView = View.inflate(context, ResourceUtil.getLayoutId(context,
                        "dk_game_dialog_item"), null);
                holder.iconView = (ImageView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_game_dialog_iv"));

                holder.nameView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_game_dialog_name_tv"));

                holder.numView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_game_dialog_num_tv"));

                convertView.setTag(holder);
            } else {
                holder = (GameItemViewHolder) convertView.getTag();
            }
            DownloadGameData downItem = getGame(position);

            holder.nameView.setText(downItem.getName());
            // An empty count gets a random value written back into the item, so later binds show
            // the same number. A count of 10,000 or more shows in 万, 100,000,000 or more in 亿, and
            // over 1000 as is. Anything else is replaced with a stored random value. For example,
            // "250000" shows "25万" plus the label.
            String downloadCountText = downItem.getDownloadCount();
            if (TextUtils.isEmpty(downloadCountText)) {
                downItem.setDownloadCount(DateUtil.randomDownloadCount() + "");
                holder.numView.setText(downItem.getDownloadCount() + downloadLabel);
            } else {
                int downloadTenThousand = parseTenThousands(downloadCountText);
                int downloadHundredMillion = parseTenThousands(String.valueOf(downloadTenThousand));
                try {
                    if (downloadHundredMillion > 0) {
                        holder.numView.setText(downloadHundredMillion + "亿" + downloadLabel);
                    } else if (downloadTenThousand > 0) {
                        holder.numView.setText(downloadTenThousand + "万" + downloadLabel);
                    } else if (Integer.parseInt(downItem.getDownloadCount()) > 1000) {
                        holder.numView.setText(downloadCountText + downloadLabel);
                    } else {
                        downItem.setDownloadCount(DateUtil.randomDownloadCount() + "");
                        holder.numView.setText(downItem.getDownloadCount() + downloadLabel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String iconUrl = downItem.getIconUrl();
            // When no ImageLoader is available, the icon is not requested and the view keeps
            // whatever image it already had.
            ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
            if (imageLoader != null) {
                imageLoader.displayImage(iconUrl, holder.iconView, displayOptions, imageLoadingListener);
            }
            return convertView;
        }
    }

    /**
     * Rank-list variant installed by setupListView. It adds a rank badge or number, a description
     * combining count and file size, and a download button on each row.
     */
    private static class SuspensionListAdapter extends GameListAdapter {

        private SuspensionListAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameItemViewHolder holder;

            if (convertView == null) {
                holder = new GameItemViewHolder();
                convertView = View.inflate(context, ResourceUtil.getLayoutId(context,
                        "dk_suspension_item"), null);
                holder.nameView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_suspension_item_tv"));

                holder.describeView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_suspension_item_describe_tv"));

                holder.iconView = (ImageView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_suspension_item_iv"));

                holder.numView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_suspension_num_tv"));

                holder.titleView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "dk_suspension_item_ib"));

                convertView.setTag(holder);
            } else {
                holder = (GameItemViewHolder) convertView.getTag();
            }
            final DownloadGameData downItem = getGame(position);

            holder.nameView.setText(downItem.getName());

            // The top three rows use the badge drawables dk_rank_list_01 to dk_rank_list_03 with
            // empty text. Later rows show a rank padded to two digits without grouping: position 3
            // shows "04", 11 shows "12" and 99 shows "100".
            if (position < 3) {
                holder.numView.setText("");
                holder.numView.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_rank_list_0" + (position + 1)));
            } else {
                NumberFormat numberFormat = NumberFormat.getInstance();
                // 设置是否使用分组
                numberFormat.setGroupingUsed(false);
                // 设置最小整数位数
                numberFormat.setMinimumIntegerDigits(2);
                // Clearing the background removes any rank badge left over from when a recycled
                // row was one of the top three.
                holder.numView.setBackground(null);
                holder.numView.setText(numberFormat.format(position + 1));
            }

            String downloadCountText = downItem.getDownloadCount();

            // fileSize must parse as a long. This parse sits outside the try below, so a
            // non-numeric size throws NumberFormatException out of getView.
            String sizetxt = DateUtil.formatSize(Long.parseLong(downItem.getFileSize()));

            // Uses the same count rules as GameListAdapter, with the formatted file size appended
            // after the label. For example, "250000" becomes "25万次下载    " followed by the size
            // text.
            if (TextUtils.isEmpty(downloadCountText)) {
                downItem.setDownloadCount(DateUtil.randomDownloadCount() + "");
                holder.describeView.setText(downItem.getDownloadCount() + downloadLabel + sizetxt);
            } else {
                try {
                    int downloadTenThousand = parseTenThousands(downloadCountText);
                    int downloadHundredMillion = parseTenThousands(String.valueOf(downloadTenThousand));
                    if (downloadHundredMillion > 0) {
                        holder.describeView.setText(downloadHundredMillion + "亿" + downloadLabel + sizetxt);
                    } else if (downloadTenThousand > 0) {
                        holder.describeView.setText(downloadTenThousand + "万" + downloadLabel + sizetxt);
                    } else if (Integer.parseInt(downItem.getDownloadCount()) > 1000) {
                        holder.describeView.setText(downloadCountText + downloadLabel + sizetxt);
                    } else {
                        downItem.setDownloadCount(DateUtil.randomDownloadCount() + "");
                        holder.describeView.setText(downItem.getDownloadCount() + downloadLabel + sizetxt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String iconUrl = downItem.getIconUrl();
            ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
            if (imageLoader != null) {
                imageLoader.displayImage(iconUrl, holder.iconView, displayOptions, imageLoadingListener);
            }

            // A new listener is set on every bind, so the button always refers to this row's
            // current game, not the game the recycled view first showed.
            holder.titleView.setOnClickListener(new DownloadClickListener(downItem));
            return convertView;
        }
    }

    /**
     * Views cached in a row's tag. titleView and describeView are filled only by
     * SuspensionListAdapter, and GameListAdapter leaves them null.
     */
    static class GameItemViewHolder {
        TextView titleView;
        ImageView iconView;
        TextView nameView;
        TextView numView;
        TextView describeView;
    }

    /**
     * Starts the row's game with the confirmation popup, but only when DownloadGuard allows
     * downloads and the shared static context is an Activity.
     */
    private static class DownloadClickListener implements View.OnClickListener {
        private DownloadGameData game = null;

        public DownloadClickListener(DownloadGameData item) {
            game = item;
        }

        @Override
        public void onClick(View v) {
            if(DownloadGuard.isBlocked()){
                return;
            }

            if(context !=null && context instanceof Activity){
                startDownload(game,true);
            }

        }
    }

    /**
     * The recommendation list shared by the exit dialog's grid adapters and click handlers. It is
     * replaced on every createExitDialog call that has gameInfo.
     */
    private static List<RecommendGame> exitGames;


    /**
     * Builds the same kind of untitled, transparent, centred dialog over the account-security
     * layout; the caller wires up its views.
     */
    public static Dialog createAccountSecurityDialog(Context context) {
        Dialog mDialog = new Dialog(context, ResourceUtil.getStyleId(context, "DK.Theme.NoBackground.NoAnimation"));
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(ResourceUtil.getLayoutId(context, "dk_account_security_upgrade"));
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        return mDialog;
    }

    /**
     * Builds the identity form and returns it unshown. IdentityVerifyClickListener receives the
     * three inputs, the rl4 row, the warning text, the loading dialog, the context and the
     * callback, and it handles submission. The close button only dismisses the dialog.
     */
    public static Dialog createRealNameDialog(final Context context, final IDKSDKCallBack callback) {
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "dk_register_dialog_style"));
        dialog.setContentView(ResourceUtil.getLayoutId(context, "dk_real_name_vertify"));

        final LoadingDialog loadingDialog = new LoadingDialog(context);

        final EditText name = (EditText) dialog.findViewById(ResourceUtil.getViewId(context, "ed1"));
        final EditText card = (EditText) dialog.findViewById(ResourceUtil.getViewId(context, "ed2"));
        final EditText checkNum = (EditText) dialog.findViewById(ResourceUtil.getViewId(context, "ed3"));
        final ImageButton iButton = (ImageButton) dialog.findViewById(ResourceUtil.getViewId(context, "commit_close"));
        final RelativeLayout rl4 = (RelativeLayout) dialog.findViewById(ResourceUtil.getViewId(context, "rl4"));
        final TextView warnView = (TextView) dialog.findViewById(ResourceUtil.getViewId(context, "tv_warn"));
        final Button button = (Button) dialog.findViewById(ResourceUtil.getViewId(context, "commit_btn"));
        iButton.setVisibility(View.VISIBLE);
        button.setOnClickListener(new IdentityVerifyClickListener(name, card, checkNum, rl4, warnView, context, loadingDialog, callback));
        iButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Makes view visible and puts string into name. The two views are passed separately and need
     * not be related.
     */
    public static void showTextAndView(TextView name, View view, String string) {
        view.setVisibility(View.VISIBLE);
        name.setText(string);
    }
}
