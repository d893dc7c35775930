/*
 * Shows recommended games inside a floating panel in two ways: a paged banner of icon rows
 * (initBanner, bindLeft) and a two-tab list of "new" and "good" games (setData, bindRight) that
 * fetches further pages from a server as the user scrolls. Game lists live in the static
 * recommendList and hotList, and each GameListAdapter wraps one of those lists directly, so
 * appending to a list and notifying its adapter is enough to refresh the view. Server replies
 * reach requestCallback through callbackFor, which applies each reply to the tab that was active
 * when the request was sent. One footer view with a progress bar is shared by both list views and
 * moved between them. Banner icon clicks, row clicks and row buttons all end in
 * GameDownloadManager. onFinishInflate only prepares the inflater and footer, so setData or
 * initBanner must run before the panel is usable.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.json.RequestBuilder;
import com.bridetra.platform.single.network.DownloadListener;
import com.bridetra.platform.single.network.NetworkServiceHolder;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.network.result.BaseResult;
import com.bridetra.platform.single.network.result.CrossRecommendResult;
import com.bridetra.platform.single.payment.GameDownloadManager;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.ImageLoaderHelper;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout inflated from XML; it also serves as the click listener for banner icons, which
 * is why it implements View.OnClickListener.
 */
public class DKSuspensionView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept from the constructor and used for every ResourceUtil lookup, toast and view creation.
     */
    private Context context = null;

    /**
     * Null when the view is bound through bindLeft or bindRight; downloadGame then dismisses
     * through host, but still passes this value on to setGameData.
     */
    private SuspensionManager listener;

    private LayoutInflater inflater = null;
    CrossRecommendData bannerData;
    /**
     * These tab values are also sent as the first request field, because every request is built
     * from currentTab.
     */
    private static final int TAB_NEW = 0;
    private static final int TAB_GOOD = 1;

    /**
     * Static, so it is shared by every instance and outlives this view; setData replaces it with
     * the bound list, and recommendAdapter wraps this same object.
     */
    public static List<RecommendGameData> recommendList;

    /**
     * Null until the first reply for the good tab arrives; the good-button handler treats null as
     * "not fetched yet" and an existing list as data it can reuse.
     */
    public static List<RecommendGameData> hotList;

    private GameListAdapter recommendAdapter;
    private GameListAdapter hotAdapter;
    protected ListView recommendListView;
    protected ListView hotListView;

    /**
     * Set once a reply holds fewer than 10 items; after that, reaching the bottom shows a toast
     * instead of requesting another page.
     */
    private boolean recommendEnd = false;
    private boolean hotEnd = false;
    // 列表未填满时连续自动加载的标识符
    private boolean autoLoadFirstPages = true;
    /**
     * Page counters start at 1 and are incremented just before each further request; nothing in
     * this class resets them.
     */
    public static int recommendPageNum = 1;
    public static int hotPageNum = 1;

    /**
     * Also read by the reply callbacks and the scroll listener; callbackFor overwrites it for the
     * duration of a reply.
     */
    protected int currentTab;
    private Button newButton;
    private Button goodButton;
    /**
     * Looked up only on the first good-tab request, so it stays null until then.
     */
    private LinearLayout progressLayout;

    private Logger logger;
    private int recommendLastPosition;
    private int hotLastPosition;
    /**
     * Defaults to 1 and is replaced by the bound data's show type; the banner click passes it to
     * setGameData.
     */
    private int screenFlag = 1;

    /**
     * A single footer shared by both list views; a view can have only one parent, so switchTab
     * detaches it before the tabs change.
     */
    LinearLayout footerView = null;
    ProgressBar footerProgress = null;

    /**
     * Used by both list views; a footer row has no data item, so getItemAtPosition returns null
     * for it, and downloadGame ignores a null item.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (!ClickThrottle.isRapidClick()) {
                RecommendGameData cur = (RecommendGameData) parent.getItemAtPosition(position);
                onGameItemClicked(cur);
            }
        }
    };
    /**
     * Filled by createGameView in the same order the games are added, so index k here matches
     * index k of the banner's game list.
     */
    private List<ImageView> iconViews = new ArrayList<ImageView>();
    // 获取推荐游戏列表的请求回调
    private DownloadListener requestCallback = new DownloadListener() {

        @Override
        public void onTaskResult(int requestTag, BaseResult result, int extra) {
            logger.debug("requestTag = " + requestTag + "__response data is = " + result.toString());
            CrossRecommendResult resultData = null;
            CrossRecommendData data = null;
            List<RecommendGameData> itemList = null;
            // Replies with any other tag are ignored.
            if (requestTag == 46) {
                resultData = (CrossRecommendResult) result;
                if (resultData.getErrorCode() == 0) {
                    data = resultData.getData();
                    if (data != null) {
                        itemList = data.getCommonGamesList();
                        if (currentTab == 0) {
                            // Example: a full page of 10 keeps paging open; a page of 7, or no
                            // list at all, marks the new tab as finished.
                            if (itemList == null || itemList.size() < 10) {
                                recommendEnd = true;
                            }
                            appendItems(itemList);
                        } else {
                            if (itemList == null || itemList.size() < 10) {
                                hotEnd = true;
                            }
                                // The first good-tab reply hides the spinner, creates hotList and
                                // its adapter, and attaches them; later replies append through
                                // appendItems.
                                if (hotList == null) {
                                    progressLayout.setVisibility(View.GONE);
                                    hotList = new ArrayList<RecommendGameData>();
                                    if (itemList != null) {
                                        hotList.addAll(itemList);
                                    }
                                    hotAdapter = new GameListAdapter(hotList);
                                    hotListView.setAdapter(hotAdapter);
                                } else {
                                    appendItems(itemList);
                                }
                        }
                    } else {
                        // Null data or an error code only hides the footer and detaches it from
                        // the recommend list view, so no items are added and the page counter
                        // stays where it was.
                        footerProgress.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                        recommendListView.removeFooterView(footerView);
                        logger.debug("-tag 46 DKCrossRecommendData is null");
                    }
                } else {
                    logger.debug("-response data failure");
                    footerProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    recommendListView.removeFooterView(footerView);
                }
            }
        }

        // A state change, a progress update or an error each end the loading indicator in the same
        // way as a failed reply.
        @Override
        public void onStateChanged(DownloadListener.DownloadState state, int extraData) {
            footerProgress.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            recommendListView.removeFooterView(footerView);
        }

        @Override
        public void onProgressUpdate(long current, long modify, int extraData) {
            footerProgress.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            recommendListView.removeFooterView(footerView);
        }

        @Override
        public void onError(int errorCode, int errorExtra, int extraData, String description) {
            footerProgress.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            recommendListView.removeFooterView(footerView);
        }
    };
    // 按发出请求时的标签页处理返回结果
    private DownloadListener callbackFor(final int tab) {
        return new DownloadListener() {
            @Override
            public void onTaskResult(int requestTag, BaseResult result, int extra) {
                int shownTab = currentTab;
                currentTab = tab;
                try {
                    requestCallback.onTaskResult(requestTag, result, extra);
                } finally {
                    currentTab = shownTab;
                }
            }

            @Override
            public void onStateChanged(DownloadListener.DownloadState state, int extraData) {
                requestCallback.onStateChanged(state, extraData);
            }

            @Override
            public void onProgressUpdate(long current, long modify, int extraData) {
                requestCallback.onProgressUpdate(current, modify, extraData);
            }

            @Override
            public void onError(int errorCode, int errorExtra, int extraData, String description) {
                requestCallback.onError(errorCode, errorExtra, extraData, description);
            }
        };
    }

    private int recommendHeight;
    private int recommendBottom;
    private int highlightColor;

    /**
     * Constructor used by XML inflation; it only stores the context and creates the logger.
     */
    public DKSuspensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        logger = Logger.getLogger(DKSuspensionView.class.getSimpleName());
    }

    /**
     * Runs after the children have been inflated; the list views and pager are looked up later in
     * setData or initBanner, not here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        // Text color of the selected tab button; the unselected button uses white.
        highlightColor = Color.rgb(31, 140, 248);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateFooter();
    }


    /**
     * Called from setData. setOnClickListener replaces any earlier listener, so calling it again
     * does not stack handlers.
     */
    private void initTabButtons() {
        newButton = (Button) findViewById(ResourceUtil.getId(context, "dk_suspension_new_bt"));
        goodButton = (Button) findViewById(ResourceUtil.getId(context, "dk_suspension_good_bt"));
        goodButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing.
                if (currentTab != TAB_GOOD) {
                    currentTab = TAB_GOOD;
                    switchTab(currentTab);
                    // The tab is switched before the network check, so without network the empty
                    // good tab is shown along with an error toast.
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (hotList == null) {
                            // A visible spinner means a first-page request is already in flight,
                            // so a second request is not sent.
                            if (progressLayout == null || progressLayout.getVisibility() != View.VISIBLE) {
                                progressLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "dk_suspension_progress"));
                                progressLayout.setVisibility(View.VISIBLE);
                                // Request fields are tab, page and page size 10; the page size
                                // matches the fewer-than-10 end check in requestCallback.
                                String requestData = RequestBuilder.getInstance().buildRequestData(new int[]{currentTab, hotPageNum, 10});
                                logger.debug("-request suspensionFlag is =" + currentTab + " , data = " + requestData);
                                NetworkServiceHolder.getNetworkClient().sendRequest(
                                        "http://gamesdk.example/standalone/getGameRecommendHotorBest", 46, requestData, callbackFor(currentTab));
                            }
                        } else if (hotAdapter == null) {
                            // hotList survives from an earlier instance but this instance has no
                            // adapter yet, so the existing list is wrapped without a request.
                            hotAdapter = new GameListAdapter(hotList);
                            hotListView.setAdapter(hotAdapter);
                        }
                    } else {
                        Toast.makeText(context, ResourceUtil.getString(context, "dk_payment_error_2003"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        newButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != TAB_NEW) {
                    // Hides the good-tab spinner if the user leaves while that request is pending;
                    // thanks to callbackFor, the reply still lands in hotList.
                    if (progressLayout != null && progressLayout.isShown()) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    currentTab = TAB_NEW;
                    hotListView.setVisibility(View.GONE);
                    switchTab(currentTab);
                }
            }
        });
    }

    /**
     * Applies the selected style to one tab button and the normal style to the other, and shows
     * only the matching list view.
     */
    private void switchTab(int type) {
        // Detaches the shared footer from whichever list currently holds it, so the other list can
        // display it.
        if (footerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) footerView.getParent()).removeViewInLayout(footerView);
        }
        if (type == TAB_NEW) {
            newButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_item_left_press"));
            newButton.setTextColor(highlightColor);

            recommendListView.setVisibility(View.VISIBLE);
            hotListView.setVisibility(View.GONE);

            goodButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_item_right_normal"));
            goodButton.setTextColor(Color.WHITE);
        } else {
            goodButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_item_right_press"));
            goodButton.setTextColor(highlightColor);

            hotListView.setVisibility(View.VISIBLE);
            recommendListView.setVisibility(View.GONE);

            newButton.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_suspension_item_left_normal"));
            newButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Must run after inflation. It sets up the tab buttons, installs the game list (an empty list
     * if none was given), requests the first page when too few games arrived, then wires both list
     * views and shows the new tab.
     */
    public void setData(SuspensionManager listener, CrossRecommendData bannerData) {
        this.listener = listener;
        initTabButtons();
        recommendList = bannerData.getCommonGamesList();
        if (recommendList == null) {
            recommendList = new ArrayList<RecommendGameData>();
        }
        // Orientation 0 is marked as landscape. Example: in landscape, 2 games trigger a load
        // while 3 do not; in portrait the threshold is 5.
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {//横屏
            if (recommendList == null || recommendList.size() < 3) {
                // On a fresh view currentTab is still 0, so this first request is made for the new
                // tab.
                loadRecommendData();
            }
        } else {
            if (recommendList == null || recommendList.size() < 5) {
                loadRecommendData();
            }
        }

        screenFlag = bannerData.getSuspendShowType();

        recommendListView = (ListView) findViewById(ResourceUtil.getId(context, "dk_suspension_item_lv"));
        hotListView = (ListView) findViewById(ResourceUtil.getId(context, "dk_suspension_item_lv2"));
        recommendAdapter = new GameListAdapter(recommendList);
        // The footer is added before setAdapter and then hidden until a load starts; on older
        // Android versions a footer must be added before the adapter is set.
        recommendListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        recommendListView.setAdapter(recommendAdapter);
        recommendHeight = recommendListView.getHeight();
        recommendBottom = recommendListView.getBottom();
        // One listener serves both lists; it picks the list to act on from currentTab, not from
        // the view passed in.
        ScrollListener scrollListener = new ScrollListener();
        recommendListView.setOnScrollListener(scrollListener);
        recommendListView.setOnItemClickListener(itemClickListener);
        hotListView.setOnItemClickListener(itemClickListener);

        // The same footer instance is also registered with the good list, which has no adapter
        // until its first reply.
        hotListView.addFooterView(footerView);
        hotListView.setOnScrollListener(scrollListener);
        switchTab(TAB_NEW);
    }

    /**
     * Requests page recommendPageNum for currentTab; without network it only keeps the footer
     * hidden.
     */
    private void loadRecommendData() {
        if (NetworkUtil.isNetworkAvailable()) {
            String requestData = RequestBuilder.getInstance().buildRequestData(new int[]{currentTab, recommendPageNum, 10});
            logger.debug("-request pageNum is =" + recommendPageNum + " , data = " + requestData);
            NetworkServiceHolder.getNetworkClient().sendRequest(
                    "http://gamesdk.example/standalone/getGameRecommendHotorBest", 46, requestData, callbackFor(currentTab));
        }else{
            footerView.setVisibility(View.GONE);
        }
    }

    private void inflateFooter() {
        // Inflated with no parent so that a list view can adopt it as a footer.
        footerView = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_progress_load"), null);
        footerProgress = (ProgressBar) footerView.findViewById(ResourceUtil.getId(context, "dk_loadingImageView"));
    }

    /**
     * The init's floating logo (SuspensionController) binds its banner (style 0) and its list
     * (style 1) with its recommend data; a game's click then closes the logo's popup.
     */
    public void bindLeft(SuspensionController host, DKCrossRecommendData data) {
        // host is set before binding so that downloadGame dismisses the popup through it, because
        // the listener passed here is null.
        this.host = host;
        initBanner(null, crossData(data));
    }

    public void bindRight(SuspensionController host, DKCrossRecommendData data) {
        this.host = host;
        setData(null, crossData(data));
    }

    private SuspensionController host;

    /**
     * Builds a new CrossRecommendData holding only the show type and game list, which is all
     * initBanner and setData read.
     */
    private static CrossRecommendData crossData(DKCrossRecommendData data) {
        CrossRecommendData cross = new CrossRecommendData();
        cross.setSuspendShowType(data.getSuspendShowType());
        cross.setCommonGamesList(data.getCommonGamesList());
        return cross;
    }

    /**
     * Builds one banner page for every four games, plus a row of dot indicators; a null bannerData
     * leaves the pager untouched.
     */
    public void initBanner(SuspensionManager listener, CrossRecommendData bannerData) {
        this.listener = listener;
        this.bannerData = bannerData;
        final ViewPager viewPager = (ViewPager) findViewById(ResourceUtil.getId(context, "dk_suspension_vp"));
        if (bannerData != null) {
            screenFlag = bannerData.getSuspendShowType();
            final List<RecommendGameData> list = bannerData.getCommonGamesList();
            final int size = list.size();
            final int LineCount = 4;
            // Ceiling division. Example: 10 games make 2 + 1 = 3 pages, while 8 games make exactly
            // 2.
            final int count = size / LineCount + (size % LineCount > 0 ? 1 : 0);
            // The initializer block runs on the calling thread when the task is created, so its
            // view lookup happens there. doInBackground only sets margins and clears the lists,
            // and onPostExecute builds all views on the UI thread.
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                LinearLayout.LayoutParams itemParams;
                LinearLayout.LayoutParams circleParams;
                List<LinearLayout> rowViews;
                List<ImageView> circleViews;
                LinearLayout circleLayout;
                ImageView circleView = null;
                LinearLayout view = null;

                {
                    circleLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "dk_suspension_circle_layout"));
                    rowViews = new ArrayList<LinearLayout>();
                    circleViews = new ArrayList<ImageView>();
                    itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Dot size is 10 by 10 raw pixels, while the margins below are converted from
                    // dp.
                    circleParams = new LinearLayout.LayoutParams(10, 10);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    itemParams.setMargins(DeviceUtil.dipToPx(context, 10.0F), 0, 0, 0);
                    circleParams.setMargins(DeviceUtil.dipToPx(context, 5.0F), 0, DeviceUtil.dipToPx(context, 5.0F), 0);
                    rowViews.clear();
                    circleViews.clear();
                    // iconViews is cleared before onPostExecute refills it through createGameView,
                    // which keeps its indices in step with the game list on a rebind.
                    iconViews.clear();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Clears the previous dots so that binding again does not stack a second
                    // indicator row.
                    circleLayout.removeAllViews();
                    for (int i = 0; i < count; i++) {
                        view = new LinearLayout(context);
                        view.setOrientation(HORIZONTAL);
                        for (int j = 0; j < LineCount; j++) {
                            // Skips slots past the end of the list. Example: with 10 games, page
                            // i=2 holds only indices 8 and 9.
                            if (j + i * LineCount < size) {
                                RecommendGameData item = list.get(j + i * LineCount);
                                view.addView(createGameView(item), itemParams);
                            }
                        }
                        circleView = new ImageView(context);
                        // The first dot starts selected because the pager opens on page 0, which
                        // matches curIndex starting at 0 in BannerPageChangeListener.
                        if (i == 0) {
                            circleView.setBackgroundResource(ResourceUtil.getDrawableId(context, circleSelectedResName));
                        } else {
                            circleView.setBackgroundResource(ResourceUtil.getDrawableId(context, circleNormalResName));
                        }
                        circleViews.add(circleView);
                        circleLayout.addView(circleView, circleParams);
                        rowViews.add(view);
                    }
                    viewPager.setAdapter(new BannerPagerAdapter(rowViews));
                    viewPager.setOnPageChangeListener(new BannerPageChangeListener(circleViews));
                    // A single page needs no indicator, so the dot row is hidden.
                    if (circleViews.size() == 1) {
                        circleLayout.setVisibility(View.GONE);
                    }
                    ImageLoader imageLoader = ImageLoaderHelper.getInstance().getImageLoader();
                    ImageView iconView;
                    RecommendGameData gameItem;
                    // Uses the same index in both lists, since createGameView added exactly one
                    // icon per game, in list order.
                    for (int k = 0, length = list.size(); k < length; k++) {
                        iconView = iconViews.get(k);
                        gameItem = list.get(k);
                        // The tag carries the game so that onClick can tell which download to
                        // start.
                        iconView.setTag(gameItem);
                        iconView.setOnClickListener(DKSuspensionView.this);
                        if (NetworkUtil.isNetworkAvailable() && imageLoader != null) {
                            imageLoader.displayImage(gameItem.getGameIconUrl(), iconView);
                        }
                    }
                }
            };
            task.execute();
        }
    }

    // 需要显示在横幅中的游戏view
    private View createGameView(RecommendGameData item) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(context, RECOMMEND_ITEM_LAYOUT), null);
        ImageView icon = (ImageView) root.findViewById(ResourceUtil.getId(context, "dk_recommend_game_icon"));
        TextView title = (TextView) root.findViewById(ResourceUtil.getId(context, "dk_recommend_game_title"));
        TextView num = (TextView) root.findViewById(ResourceUtil.getId(context, "dk_recommend_game_num_tv"));

        iconViews.add(icon);
        title.setText(item.getGameName());
        return root;
    }

    private static final String RECOMMEND_ITEM_LAYOUT = "dk_recommend_game_item";

    private final String circleNormalResName = "dk_suspension_circle_normal";
    private final String circleSelectedResName = "dk_suspension_circle_selected";

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(context, "dk_recommend_game_icon")) {
            if (view.getTag() instanceof RecommendGameData) {
                RecommendGameData item = (RecommendGameData) view.getTag();
                GameDownloadManager gdm = GameDownloadManager.getInstance();
                // A download starts only when checkDownload returns false. The banner path passes
                // screenFlag and the banner source, and does not dismiss the popup.
                if (!gdm.checkDownload(context, item.getGameId(), item.getApkName(), item.getApkSize(), item.getPackageName(), item.getVersionCode(), Constants.SOURCE_SUSPEND_BANNER)) {
                    gdm.setGameData(listener, item, false, screenFlag);
                    gdm.startDownload(context);
                }
            }
        }
    }

    /**
     * Returns the count in units of ten thousand, or 0 if the text is not a valid int. Example:
     * "123456" gives 12, while "abc" or any value above the int range gives 0.
     */
    private int parseDownloadCount(String downloadCount) {
        int count = 0;
        try {
            count = Integer.parseInt(downloadCount);
            count = count / (10 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Shared by row clicks (needStatistics false) and row buttons (true). It dismisses the popup
     * through host when set, otherwise through listener, then starts the download unless
     * checkDownload returns true.
     */
    private void downloadGame(RecommendGameData item, boolean needStatistics) {
        if (item != null && !ClickThrottle.isRapidClick()) {
            if (host != null) {
                host.dismissPopup();
            } else {
                listener.dismissPopup();
            }
            GameDownloadManager gdm = GameDownloadManager.getInstance();
            if (!gdm.checkDownload(context, item.getGameId(), item.getApkName(), item.getApkSize(), item.getPackageName(), item.getVersionCode(), Constants.SOURCE_SUSPEND_LIST)) {
                gdm.setGameData(listener, item, false);
                // The row-button path records a statistics event and calls downloadGame; a plain
                // row click calls startDownload.
                if (needStatistics) {
                    StatisticsManager.getInstance().onEvent("statistics_suspend2_download", "", "", 1);
                    gdm.downloadGame(context);
                } else {
                    gdm.startDownload(context);
                }
            }
        }
    }

    private void onGameItemClicked(RecommendGameData item) {
        downloadGame(item, false);
    }

    /**
     * Drives paging for both list views, choosing which list to act on from currentTab.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // totalItemCount includes the footer, so this is true when the last row, footer
            // included, is on screen.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                // Measures every row, footer included, with unspecified size. Example: a list 800
                // pixels tall holding three 150-pixel rows gives 450, so the flag stays set and
                // nothing more happens here. Once the rows reach the list height, the flag is
                // cleared for good, for both tabs.
                if (autoLoadFirstPages) {
                    int itemHeightTotal = 0;
                    int listViewHeight = view.getHeight();
                    ListAdapter adapter = view.getAdapter();
                    if (adapter != null) {
                        int count = adapter.getCount();
                        for (int j = 0; j < count; j++) {
                            View item = adapter.getView(j, null, view);
                            item.measure(0, 0);
                            itemHeightTotal += item.getMeasuredHeight();
                        }
                    }
                    //如果条目总高度未超过列表高度则连续自动加载取回的数据
                    if (itemHeightTotal >= listViewHeight) {
                        //连续自动加载完成
                        autoLoadFirstPages = false;
                    }
                }
                if (!autoLoadFirstPages) {//滑动到底自动加载
                    loadMoreIfNeeded(view);
                }
            }
        }

        /**
         * Only the idle state does any work; it falls through into the fling case, which just
         * breaks.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    loadMoreIfNeeded(view);
                    if (currentTab == TAB_NEW) {
                        recommendLastPosition = recommendListView.getLastVisiblePosition();
                        // getCount includes the footer. Example: 10 games plus the footer give a
                        // count of 11, so the next page is requested once the last visible
                        // position reaches 10.
                        if (recommendLastPosition >= (recommendListView.getCount() - 1)) {
                            // The toast text says all new games have been loaded; the footer is
                            // also removed so the loading row no longer appears.
                            if (recommendEnd) {
                                Toast.makeText(context, "已加载全部最新游戏", Toast.LENGTH_SHORT).show();
                                if (recommendListView.getFooterViewsCount() > 0) {
                                    recommendListView.removeFooterView(footerView);
                                }
                            } else {

                                recommendPageNum++;
                                String requestData = RequestBuilder.getInstance().buildRequestData(new int[]{currentTab, recommendPageNum, 10});
                                logger.debug("-request pageNum is =" + recommendPageNum + " , data = " + requestData);
                                NetworkServiceHolder.getNetworkClient().sendRequest(
                                        "http://gamesdk.example/standalone/getGameRecommendHotorBest", 46, requestData, callbackFor(currentTab));
                            }
                        } else {
                            logger.debug("---is last item position ---");
                        }
                    } else {
                        hotLastPosition = hotListView.getLastVisiblePosition();
                        // A null hotList means the first good-tab page has not arrived yet, so
                        // paging is skipped.
                        if (hotList != null && hotLastPosition >= (hotListView.getCount() - 1)) {

                            if (hotEnd) {
                                Toast.makeText(context, "已加载全部热门游戏", Toast.LENGTH_SHORT).show();
                                if (hotListView.getFooterViewsCount() > 0) {
                                    hotListView.removeFooterView(footerView);
                                }

                            } else {
                                hotPageNum++;
                                String hotRequestData = RequestBuilder.getInstance().buildRequestData(new int[]{currentTab, hotPageNum, 10});
                                logger.debug("-request pageNum2 is =" + hotPageNum + " , data = " + hotRequestData);
                                NetworkServiceHolder.getNetworkClient().sendRequest(
                                        "http://gamesdk.example/standalone/getGameRecommendHotorBest", 46, hotRequestData, callbackFor(currentTab));
                            }
                        }
                    }
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                default:
                    break;
            }
        }
    }

    /**
     * 符合加载条件时显示加载中的底部视图
     */
    private void loadMoreIfNeeded(AbsListView view) {
        // Shows the spinner only when the footer is the last visible row. The footer is added back
        // when an earlier reply removed it, and a list whose end was reached gets no footer.
        if (NetworkUtil.isNetworkAvailable()) {
            try {
                if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
                    if (currentTab == TAB_NEW) {
                        if (recommendListView.getFooterViewsCount() == 0 && !recommendEnd) {
                            recommendListView.addFooterView(footerView);
                            footerView.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                        } else if (recommendListView.getFooterViewsCount() > 0 && !recommendEnd) {
                            footerView.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (hotListView.getFooterViewsCount() == 0 && !hotEnd) {
                            hotListView.addFooterView(footerView);
                            footerView.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                        } else if (hotListView.getFooterViewsCount() > 0 && !hotEnd) {
                            footerView.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the footer position lookup throws, the footer is added back to the current
                // tab's list whenever it is missing and more pages are expected.
                if (currentTab == TAB_NEW) {
                    if (recommendListView.getFooterViewsCount() == 0 && !recommendEnd) {
                        recommendListView.addFooterView(footerView);
                        footerView.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hotListView.getFooterViewsCount() == 0 && !hotEnd) {
                        hotListView.addFooterView(footerView);
                        footerView.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Appends to the list of the current tab, which callbackFor has set to the requesting tab.
     * Because each adapter wraps that same list, the footer removal and notify are all that is
     * needed for the rows to appear.
     */
    private void appendItems(List<RecommendGameData> itemList) {
        if (currentTab == TAB_NEW) {
            recommendList.addAll(itemList);
            recommendListView.removeFooterView(footerView);
            recommendAdapter.notifyDataSetChanged();
        } else {
            hotList.addAll(itemList);
            hotListView.removeFooterView(footerView);
            hotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the caller's list itself rather than a copy, so additions made elsewhere show up after
     * notifyDataSetChanged.
     */
    private class GameListAdapter extends BaseAdapter {
        private List<RecommendGameData> games;


        public GameListAdapter(List<RecommendGameData> games) {
            this.games = games;
        }

        @Override
        public int getCount() {
            return games.size();
        }

        public RecommendGameData getGameItem(int position) {
            return games.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getGameItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends to the wrapped list and refreshes the rows in one call.
         */
        public void addGames(List<RecommendGameData> adds) {
            games.addAll(adds);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored on a recycled row, so findViewById runs only when a row is
            // first created.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_item"), null);
                holder.title = (TextView) convertView.findViewById(ResourceUtil.getId(context, "dk_suspension_item_tv"));
                holder.describe = (TextView) convertView.findViewById(ResourceUtil.getId(context, "dk_suspension_item_describe_tv"));
                holder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(context, "dk_suspension_item_iv"));
                holder.button = (ImageButton) convertView.findViewById(ResourceUtil.getId(context, "dk_suspension_item_ib"));
                holder.num = (TextView) convertView.findViewById(ResourceUtil.getId(context, "dk_suspension_num_tv"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecommendGameData item = getGameItem(position);
            // Rank numbers are shown only for the first 20 rows. Example: position 19 shows "20",
            // and position 20 hides the number.
            if (position >= 20) {
                holder.num.setVisibility(View.GONE);
            } else {
                holder.num.setText(String.valueOf(position + 1));
                holder.num.setVisibility(View.VISIBLE);
            }
            holder.title.setText(item.getGameName());

            // Builds the download-count text. Example: "25000000" gives 2500 ten-thousands and 0
            // hundred-millions, so the ten-thousand form is used; "300000000" gives 30000, then 3,
            // so the hundred-million form is used; "5000" is shown as is; "800" and an empty value
            // are replaced with the default count, which is also saved into the item. If the size
            // or count does not parse, the describe text is left unchanged.
            try {
                String apkSize = ApkUtil.formatSize(Long.parseLong(item.getApkSize()));
                if (TextUtils.isEmpty(item.getDownloadNum())) {
                    item.setDownloadNum(ApkUtil.getDefaultDownloadCount() + "");
                    holder.describe.setText(ApkUtil.getDefaultDownloadCount() + "次下载    " + apkSize);
                } else {
                    int tenThousands = parseDownloadCount(item.getDownloadNum());
                    int hundredMillions = parseDownloadCount(tenThousands + "");
                    if (hundredMillions > 0) {
                        holder.describe.setText(hundredMillions + "亿次下载    " + apkSize);
                    } else {
                        if (tenThousands > 0) {
                            holder.describe.setText(tenThousands + "万次下载    " + apkSize);
                        } else {
                            if (Integer.parseInt(item.getDownloadNum()) > 1000) {
                                holder.describe.setText(item.getDownloadNum() + "次下载" + "    " + apkSize);
                            } else {
                                item.setDownloadNum(ApkUtil.getDefaultDownloadCount() + "");
                                holder.describe.setText(item.getDownloadNum() + "次下载" + "    " + apkSize);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Icons are requested only while the network is available and an image loader exists.
            if (NetworkUtil.isNetworkAvailable()) {
                ImageLoader imageLoader = ImageLoaderHelper.getInstance().getImageLoader();
                if (imageLoader != null) {
                    imageLoader.displayImage(item.getGameIconUrl(), holder.icon);
                }
            }
            // A new listener is set on every bind, so a recycled row downloads the game it
            // currently shows.
            holder.button.setOnClickListener(new DownloadClickListener(item));

            return convertView;
        }
    }

    /**
     * Caches the row's child views; it is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView describe;
        TextView num;
        ImageButton button;
    }

    /**
     * Button handler for one row; it calls downloadGame with statistics enabled.
     */
    private class DownloadClickListener implements OnClickListener {
        private RecommendGameData game = null;

        public DownloadClickListener(RecommendGameData game) {
            this.game = game;
        }

        @Override
        public void onClick(View v) {
            downloadGame(game, true);
        }
    }

    /**
     * Pages are the row layouts built in advance in onPostExecute; each page view is itself the
     * key object, so isViewFromObject only compares identities.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private List<LinearLayout> datas;

        public BannerPagerAdapter(List<LinearLayout> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager but kept in datas, so the same view is added
            // again when the page comes back.
            container.removeView(datas.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(datas.get(position));
            return datas.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Moves the highlight between dots; curIndex starts at 0 to match the dot that is selected at
     * first.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        List<ImageView> circles;
        int curIndex;

        public BannerPageChangeListener(List<ImageView> circles) {
            this.circles = circles;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the new page's dot, resets the previously recorded one and stores the new
            // index.
            circles.get(position).setBackgroundResource(ResourceUtil.getDrawableId(context, circleSelectedResName));
            circles.get(curIndex).setBackgroundResource(ResourceUtil.getDrawableId(context, circleNormalResName));
            curIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
