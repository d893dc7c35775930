/*
 * Shows recommended games either as swipeable pages of four icons or as one or two scrolling,
 * paged lists with tabs. bindPager builds the paged form; bindData builds the list form, adds a
 * title layout and shares a single loading footer between both lists. When a list is scrolled to
 * its end, a request is sent with tag 46, carrying the tab, the page number and a page size of 10.
 * Each reply passes through listenerFor, which records the tab before the shared responseListener
 * appends the games. The page lists and page counters are static, so they are shared by every
 * instance. Taps on a row, its download button or a pager icon start a download through
 * DownloadManager, and the view must finish inflating before either bind method is called.
 */
package com.bridetra.platform.single.suspend;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.ads.DownloadManager;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkManager;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.network.ResponseListener;
import com.bridetra.platform.single.network.response.RecommendResponse;
import com.bridetra.platform.single.network.response.ResponseData;
import com.bridetra.platform.single.params.ParamEncoder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.DeviceInfo;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the pager icons made in bindPager; list rows use their own
 * listeners.
 */
public class DKSuspensionView extends LinearLayout implements View.OnClickListener {
    
    private Context context;
    /**
     * Kept from the last bind call; downloadGame hides it before a list download, and it is handed
     * to DownloadManager with every download.
     */
    private SuspensionController host;
    private LayoutInflater inflater;
    DKCrossRecommendData recommendData;
    /**
     * The tab ids double as the first request parameter, so the server gets 0 for the first list
     * and 1 for the hot list.
     */
    private static final int TAB_FIRST = 0;
    private static final int TAB_SECOND = 1;
    /**
     * Holds the list returned by the bound data, and every later page of the first tab is appended
     * to it; being static, it outlives this view.
     */
    public static List<RecommendGameData> gameList;
    /**
     * Stays null until the first hot-tab reply arrives, and the code reads null as "hot tab not
     * loaded yet". It is never reset here.
     */
    public static List<RecommendGameData> hotList;
    private GameListAdapter listAdapter;
    private GameListAdapter hotAdapter;
    
    /**
     * Resource names are looked up at runtime through ResourceUtil, so they must match layouts and
     * drawables in the host package.
     */
    private static final String recommendItemLayout = "dk_recommend_game_item";
    protected ListView listView;
    protected ListView hotListView;
    /**
     * Set once a page comes back with fewer than 10 games; after that no more requests are sent
     * and the footer is no longer shown for that list.
     */
    private boolean listEnd;
    private boolean hotListEnd;
    /**
     * Shared by both lists. While true, onScroll only measures rows and does not call
     * checkLoadMore, so a list shorter than its view never shows the loading footer.
     */
    private boolean needMeasure = true;
    /**
     * bindData resets this to 1, but hotPageNum is not reset here, so hot paging carries over
     * between views.
     */
    public static int pageNum = 1;
    public static int hotPageNum = 1;
    protected int currentTab;
    private TextView tabFirstView;
    private TextView tabSecondView;
    private LinearLayout progressLayout;
    private Logger logger;
    private int lastListPos;
    private int lastHotPos;
    /**
     * Taken from getSuspendShowType: 0 means a single list without tabs. It is also passed to
     * addDownload for downloads started from a pager icon.
     */
    private int suspensionFlag = 1;
    
    /**
     * Page-indicator dot drawables: the select one marks the current page and the normal one marks
     * the rest.
     */
    private final String circleNormalBg = "dk_suspension_item_circle_normal";
    private final String circleSelectBg = "dk_suspension_item_circle_select";
    
    /**
     * One footer view is moved between the two lists as needed; it is created in initFooter.
     */
    LinearLayout footerLayout = null;
    ProgressBar footerProgress = null;
    
    /**
     * Shared by both lists. The footer row has no data item, so it yields null, and downloadGame
     * ignores a null item.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (ClickGuard.getInstance().isRapidClick()) {
                return;
            }
            RecommendGameData item = (RecommendGameData) parent
                    .getItemAtPosition(position);
            startDownload(item);
        }
    };
    
    /**
     * Filled by createItemView in game order, so index i holds the icon for games.get(i);
     * bindPager clears it before rebuilding.
     */
    private List<ImageView> iconViews = new ArrayList<ImageView>();
    
    /**
     * Handles only request tag 46, and treats error code 0 as success. If the reply has no data or
     * no game list, the loading footer is hidden and taken off the first list, and the list is
     * left as it was. Status, progress and failure callbacks do the same footer cleanup.
     */
    private ResponseListener responseListener = new ResponseListener() {
        
        @Override
        public void onSuccess2(int requestTag, ResponseData responseData,
                int subRequestTag) {
            DKCrossRecommendData myRecommendData = null;
            logger.debug("requestTag = "+ requestTag + "__response data is = " + responseData.toString());
            if(requestTag == 46){
                RecommendResponse gResponse = ((RecommendResponse)responseData);
                if(gResponse.getErrorCode() == 0){
                    myRecommendData = gResponse.getRecommendData();
                    if(myRecommendData != null){
                        List<RecommendGameData> games = myRecommendData.getCommonGamesList();
                        if(games != null){
                            // The page is filed under the tab that was showing when its request
                            // was sent, even if the tab has changed since.
                            if(responseTab == TAB_FIRST){
                                
                                // A short page marks the end; for example, a page of 7 games sets
                                // listEnd, so the next idle scroll to the bottom shows a toast
                                // instead of sending a request.
                                if(games.size() < 10){
                                    listEnd = true;
                                }
                                appendGames(games);
                                
                            }else{
                                // The first hot reply creates the backing list and adapter, and
                                // hides the spinner that the tab click showed.
                                if(hotList == null){
                                    progressLayout.setVisibility(View.GONE);
                                    hotList = new ArrayList<RecommendGameData>();
                                    hotAdapter = new GameListAdapter(hotList);
                                    hotListView.setAdapter(hotAdapter);
                                }
                                if(games.size() < 10){
                                    hotListEnd = true;
                                }
                                appendGames(games);
                            }
                            
                        }else{
                            // A reply with no game list leaves the data as it was and only clears
                            // the footer.
                            footerProgress.setVisibility(View.GONE);
                            footerLayout.setVisibility(View.GONE);
                            listView.removeFooterView(footerLayout);
                            logger.debug("-tag 46 gameList is null");
                            return;
                        }
                        
                    }else{
                        footerProgress.setVisibility(View.GONE);
                        footerLayout.setVisibility(View.GONE);
                        listView.removeFooterView(footerLayout);
                        logger.debug("-tag 46 DKCrossRecommendData is null");
                    }
                }else{
                    // A nonzero error code keeps the current list and removes the footer so the
                    // spinner does not hang.
                    logger.debug("-response data failure");
                    footerProgress.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                    listView.removeFooterView(footerLayout);
                }
            }
        }
        
        // Any download status ends the loading state for the first list's footer.
        @Override
        public void onStatus(ResponseListener.DownloadState state, int requestTag) {
            listView.removeFooterView(footerLayout);
            footerProgress.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
        
        @Override
        public void onProgress(long curPos, long total, int requestTag) {
            listView.removeFooterView(footerLayout);
            footerProgress.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
        
        // On failure the page counter has already been incremented, so the next attempt asks for
        // the following page.
        @Override
        public void onFailure2(int requestTag, int failureCode,
                int subFailureCode, String failureMsg) {
            listView.removeFooterView(footerLayout);
            footerProgress.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Written by the listenerFor wrapper just before it delegates, so while onSuccess2 and
     * appendGames run it holds the tab that sent that request.
     */
    private int responseTab;

    /**
     * Captures the tab at send time, so a reply is filed under the tab that asked for it even if
     * the user has switched tabs since. Every other callback is passed through unchanged.
     */
    private ResponseListener listenerFor(final int tab) {
        return new ResponseListener() {
            @Override
            public void onSuccess2(int requestTag, ResponseData responseData,
                    int subRequestTag) {
                responseTab = tab;
                responseListener.onSuccess2(requestTag, responseData, subRequestTag);
            }

            @Override
            public void onStatus(ResponseListener.DownloadState state, int requestTag) {
                responseListener.onStatus(state, requestTag);
            }

            @Override
            public void onProgress(long curPos, long total, int requestTag) {
                responseListener.onProgress(curPos, total, requestTag);
            }

            @Override
            public void onFailure2(int requestTag, int failureCode,
                    int subFailureCode, String failureMsg) {
                responseListener.onFailure2(requestTag, failureCode, subFailureCode, failureMsg);
            }
        };
    }

    /**
     * Meant for inflation from XML; setup is left to onFinishInflate, because the child views are
     * not there yet.
     */
    public DKSuspensionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        logger = Logger.getLogger(DKSuspensionView.class.getSimpleName());
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
    private int grayColor;
    private int redColor;
    /**
     * The two colors mark the selected tab (red) and the unselected one (gray). The inflater must
     * be set before initFooter, createItemView or getView run.
     */
    private void init() {
        grayColor = Color.parseColor("#999999");
        redColor = Color.parseColor("#F70468");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initFooter();
    }

    /**
     * Flag 0 inflates the first title layout and 1 the second; any other value adds no title but
     * still wires whatever tab and load views the hierarchy already has. The title is inserted at
     * index 0, above the existing children.
     */
    private void addTitleView(int flag) {
        View v = null;
        switch (flag) {
        case 0:
            v = LayoutInflater.from(getContext()).inflate(ResourceUtil
                    .getLayoutId(getContext(), "dk_suspension_view_title1"), this, false);
            break;
        case 1:
            v = LayoutInflater.from(getContext()).inflate(ResourceUtil
                    .getLayoutId(getContext(), "dk_suspension_view_title2"), this, false);
            break;
        }

        if (v != null) {
            addView(v, 0);
        }

        //更新小红点
        updateBadge();
        
        // The downloads button opens the download list and then fires any click listener set on
        // this whole view.
        View loadView = findViewById(ResourceUtil.getViewId(context, "dk_suspension_load"));
        if(loadView != null){
            loadView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    DownloadController.showDownloads(getContext());
                    callOnClick();
                }
            });
        }
        
        tabFirstView = (TextView) findViewById(ResourceUtil.getViewId(context, "dk_suspension_view2_tab1"));
        tabSecondView = (TextView) findViewById(ResourceUtil.getViewId(context, "dk_suspension_view2_tab2"));
        
        if(tabSecondView != null){
            tabSecondView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Acts only on a real switch. The first visit with no hot data shows a spinner
                    // and requests page hotPageNum. While the spinner is showing, no second
                    // request is sent. If hotList already exists from an earlier view, only the
                    // adapter is created.
                    if(currentTab != TAB_SECOND){
                        currentTab = TAB_SECOND;
                        updateTabs(currentTab);
                        if(NetworkUtils.isNetworkAvailable()){
                            if(hotList == null) {
                                if(progressLayout == null || progressLayout.getVisibility() != View.VISIBLE){
                                    progressLayout = (LinearLayout)findViewById(ResourceUtil.getViewId(context, "dk_suspension_progress"));
                                    progressLayout.setVisibility(View.VISIBLE);
                                    String body = ParamEncoder.getInstance().encodeRecommendParams(new int[] {
                                            currentTab, hotPageNum, 10 });
                                    logger.debug("-request suspensionFlag is ="+ currentTab);
                                    NetworkManager.getRequestSender().sendRequest("http://gamesdk.platform.example/standalone/getGameRecommendHotorBest", 46, body, listenerFor(currentTab));
                                    
                                }
                            }else{
                                if(hotAdapter == null){
                                    hotAdapter = new GameListAdapter(hotList);
                                    hotListView.setAdapter(hotAdapter);
                                }
                            }
                        }else{
                            // Without a network the tab still switches, but nothing loads and a
                            // toast is shown.
                            Toast.makeText(context, ResourceUtil.getStringId(context, "dk_payment_error_2003"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        
        if(tabFirstView != null){
            tabFirstView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(currentTab != TAB_FIRST){
                        // Hides a spinner left from a pending hot request; the hot reply can still
                        // arrive later and fill hotList.
                        if(progressLayout != null && progressLayout.isShown()){
                            progressLayout.setVisibility(View.GONE);
                        }
                        currentTab = TAB_FIRST;
                        hotListView.setVisibility(View.GONE);
                        updateTabs(currentTab);
                    }
                }
            });
        }
    }
    
    /**
     * Does nothing on layouts that lack either tab. The shared footer is first detached from
     * whichever list last laid it out, so the list about to be shown can take it.
     */
    private void updateTabs(int tab){
        if(tabFirstView == null || tabSecondView == null){
            return;
        }
        if(footerLayout.getParent() instanceof ViewGroup){
            ((ViewGroup) footerLayout.getParent()).removeViewInLayout(footerLayout);
        }
        if(tab == TAB_FIRST){
            tabFirstView.setBackgroundResource(ResourceUtil.getDrawableId(context, 
                    "dk_bg_suspention_title_select"));
            tabFirstView.setTextColor(redColor);
            listView.setVisibility(View.VISIBLE);
            hotListView.setVisibility(View.GONE);
            tabSecondView.setBackground(null);
            tabSecondView.setTextColor(grayColor);
        }else{
            tabSecondView.setBackgroundResource(ResourceUtil.getDrawableId(context, 
                    "dk_bg_suspention_title_select"));
            tabSecondView.setTextColor(redColor);
            hotListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tabFirstView.setBackground(null);
            tabFirstView.setTextColor(grayColor);
        }
    }
    
    /**
     * Must run after inflation. If the first list starts short, it requests page 1 right away:
     * fewer than 3 games when SCREEN_ORIENT is 0, otherwise fewer than 5. The reply arrives after
     * the lists and adapters below are set up. A show type of 0 keeps only the first list visible
     * and sets up no tabs.
     */
    public void bindData(SuspensionController host, DKCrossRecommendData data){
        this.host = host;
        pageNum = 1;
  
        addTitleView(data.getSuspendShowType());
        gameList = data.getCommonGamesList();
        if(gameList == null){
            gameList = new ArrayList<RecommendGameData>();
        }
        
        if(DKSingleSDKSettings.SCREEN_ORIENT == 0){
            if(gameList == null || gameList.size() < 3){
                requestGames();
            }
        }else{
            if(gameList == null || gameList.size() < 5){
                requestGames();
            }
        }
        suspensionFlag = data.getSuspendShowType();
        listView = (ListView) findViewById(ResourceUtil.getViewId(context, "dk_suspension_item_lv"));
        hotListView = (ListView) findViewById(ResourceUtil.getViewId(context, "dk_suspension_item_lv2"));
        listAdapter = new GameListAdapter(gameList);
        listView.addFooterView(footerLayout);
        footerLayout.setVisibility(View.GONE);
        listView.setAdapter(listAdapter);
        // These sizes are read at bind time, before any layout pass may have happened.
        listHeight = listView.getHeight();
        listBottom = listView.getBottom();
        // A single scroll listener serves both lists; it tells them apart through currentTab.
        ScrollListener scrollListener = new ScrollListener();
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);
        hotListView.setOnItemClickListener(itemClickListener);
        // The same footer view is added to both lists; updateTabs detaches it from the list that
        // laid it out, so the shown list can take it.
        hotListView.addFooterView(footerLayout);
        hotListView.setOnScrollListener(scrollListener);
        
        if(suspensionFlag != 0){
            updateTabs(TAB_FIRST);
        }else{
            hotListView.setVisibility(View.GONE);
        }
        
        
    }
    /**
     * Requests page pageNum for the current tab. Without a network it only hides the footer.
     */
    private void requestGames(){
        if(NetworkUtils.isNetworkAvailable()){
            String body = ParamEncoder.getInstance().encodeRecommendParams(new int[] {
                    currentTab, pageNum, 10 });
            logger.debug("-request pageNum is ="+pageNum);
            NetworkManager.getRequestSender().sendRequest("http://gamesdk.platform.example/standalone/getGameRecommendHotorBest", 46, body, listenerFor(currentTab));
        }else{
            footerLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Inflated without a parent so it can be added to a ListView as a footer.
     */
    private void initFooter() {
        footerLayout = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutId(context, "dk_suspension_progress_load"), null);
        footerProgress = (ProgressBar) footerLayout.
                findViewById(ResourceUtil.getViewId(context, "dk_loadingImageView"));
    }
    /**
     * Splits the games into pages of four, with one indicator dot per page; for example, 9 games
     * give 9/4 = 2 plus 1 for the remainder, so 3 pages of 4, 4 and 1. The first dot starts
     * selected, and the dot row is hidden when there is exactly one page. Icons get their game as
     * tag and this view as click listener. Icon images load only if the network is up at bind
     * time. Null data leaves the pager untouched.
     */
    public void bindPager(SuspensionController host, DKCrossRecommendData data){
        this.host = host;
        this.recommendData = data;
        ViewPager pager = (ViewPager) findViewById(ResourceUtil.getViewId(context, "dk_suspension_vp"));
        if (data != null) {
            suspensionFlag = data.getSuspendShowType();
            List<RecommendGameData> games = data.getCommonGamesList();
            if (games == null) {
                games = new ArrayList<RecommendGameData>();
            }
            int gamesSize = games.size();
            int pages = gamesSize / 4 + (gamesSize % 4 > 0 ? 1 : 0);
            LinearLayout itemLayout = null;
            View gameItem = null;
            LinearLayout circleLy = (LinearLayout) findViewById(ResourceUtil
                    .getViewId(context, "dk_suspension_circle_layout"));
            List<LinearLayout> pagesList = new ArrayList<LinearLayout>();
            List<ImageView> dotsList = new ArrayList<ImageView>();
            LayoutParams infoParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The dots are 10 by 10 raw pixels, while their margins are converted from dp.
            LayoutParams circleParams = new LayoutParams(10, 10);

            infoParams.setMargins(DeviceInfo.dpToPx(context, 10.0F), 0, 0, 0);
            circleParams.setMargins(DeviceInfo.dpToPx(context, 5.0F), 0,
                    DeviceInfo.dpToPx(context, 5.0F), 0);
            // Clearing these first lets a repeat call rebuild the pages without stale dots or
            // icons, which keeps iconViews in step with the game index.
            circleLy.removeAllViews();
            pagesList.clear();
            dotsList.clear();
            iconViews.clear();

            for (int i = 0; i < pages; i++) {
                itemLayout = new LinearLayout(context);
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                gameItem = null;

                for (int j = 0; j < 4; j++) {
                    if ((j + i * 4) < gamesSize) {
                        gameItem = createItemView(games.get(j + i * 4));
                        itemLayout.addView(gameItem, infoParams);
                    }

                }
                ImageView circle = new ImageView(context);
                if(i == 0){                    
                    circle.setBackgroundResource(ResourceUtil.getDrawableId(
                            context, circleSelectBg));
                }else{
                    circle.setBackgroundResource(ResourceUtil.getDrawableId(
                            context, circleNormalBg));
                }
                dotsList.add(circle);
                circleLy.addView(circle, circleParams);
                pagesList.add(itemLayout);
            }

            GamePagerAdapter pagerAdapter = new GamePagerAdapter(pagesList);
            pager.setAdapter(pagerAdapter);
            pager.setOnPageChangeListener(new PageChangeListener(dotsList));
            if (dotsList.size() == 1){
                circleLy.setVisibility(View.GONE);
            }
            ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
            // Relies on iconViews holding exactly one icon per game, in the same order as games.
            for (int i = 0; i < games.size(); i++) {
                ImageView icon = iconViews.get(i);
                RecommendGameData gameData = games.get(i);
                icon.setTag(gameData);
                icon.setOnClickListener(this);
                if (NetworkUtils.isNetworkAvailable() && imageLoader != null){
                    imageLoader.displayImage(gameData.getGameIconUrl(), icon);
                }
            }

        }
    }
    /**
     * 更新小红点
     */
    public void updateBadge(){
        View badge = findViewById(ResourceUtil.getViewId(context, "dk_suspension_view2_dot"));
        if (badge != null) {
            List<?> list = DownloadController.getDownloadList();
            if (list != null && list.size() > 0){
                badge.setVisibility(View.VISIBLE);
            }else{
                badge.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Only the title is set here; bindPager sets the icon's image, tag and click handling later
     * using iconViews.
     */
    private View createItemView(RecommendGameData gameData) {
        View item = inflater.inflate(ResourceUtil.getLayoutId(context, recommendItemLayout), null);
        ImageView icon = (ImageView) item.findViewById(ResourceUtil.getViewId(context, "dk_recommend_game_icon"));
        TextView title = (TextView) item.findViewById(ResourceUtil.getViewId(context, "dk_recommend_game_title"));
        TextView describe = (TextView) item.findViewById(ResourceUtil.getViewId(context, "dk_recommend_game_num_tv"));
        iconViews.add(icon);
        title.setText(gameData.getGameName());
        return item;
    }

    /**
     * Reacts only to views with the pager icon id that carry a game tag. The download is added,
     * with the hint shown, only when checkDownloadState returns false.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getViewId(context, "dk_recommend_game_icon")) {
            if (view.getTag() instanceof RecommendGameData) {
                RecommendGameData game = (RecommendGameData) view.getTag();
                DownloadManager instance = DownloadManager.getInstance();
                if(!instance.checkDownloadState(context, game.getGameId(), game.getApkName(), 
                        game.getApkSize(), game.getPackageName(), game.getVersionCode(), SdkConstants.STEP_4)){
                    instance.addDownload(host, game, false, suspensionFlag);
                    instance.showDownloadHint(context);
                }
            }
        }
    }
    
    /**
     * Integer division by 10000, so "123456" gives 12. Text that does not parse is caught and
     * gives 0. Applying it twice gives the 100-million unit: 250000000 becomes 25000, then 2.
     */
    private int toWanCount(String count){
        int d = 0;
        try{
            d = Integer.parseInt(count);
            return d / 10000;
        }catch(Exception e){
            e.printStackTrace();
        }
        return d;
    }
    
    /**
     * A null game or a rapid click does nothing. The host is hidden before the download check. The
     * statistics flag is true from a row's download button, which sends a statistics event and
     * shows the list-style hint; a tap on the row itself shows the plain hint.
     */
    private void downloadGame(RecommendGameData gameData, boolean statistics){
        if(gameData == null || ClickGuard.getInstance().isRapidClick()){
            return;
        }
        host.hide();
        DownloadManager instance = DownloadManager.getInstance();
        if(!instance.checkDownloadState(context, gameData.getGameId(), gameData.getApkName(), 
                gameData.getApkSize(), gameData.getPackageName(), gameData.getVersionCode(), SdkConstants.STEP_6)){
            instance.addDownload(host, gameData, false);
            if(statistics){
                SdkFacade.getInstance().sendRecommendStatistics("statistics_suspend2_download",
                        "","",1);
                instance.showDownloadHintFromList(context);
            }else{
                instance.showDownloadHint(context);
            }
        }
    }
    private void startDownload(RecommendGameData gameData) {
        downloadGame(gameData, false);
    }

    /**
     * 列表底部可见时显示加载条
     */
    private void checkLoadMore(AbsListView view) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        try {
            if (view.getPositionForView(footerLayout) == view.getLastVisiblePosition()) {
                if (currentTab == TAB_FIRST) {
                    if (listView.getFooterViewsCount() == 0 && !listEnd) {
                        listView.addFooterView(footerLayout);
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                    } else if (listView.getFooterViewsCount() > 0 && !listEnd) {
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                } else if (hotListView.getFooterViewsCount() == 0 && !hotListEnd) {
                    hotListView.addFooterView(footerLayout);
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                } else if (hotListView.getFooterViewsCount() > 0 && !hotListEnd) {
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (currentTab == TAB_FIRST) {
                if (listView.getFooterViewsCount() == 0 && !listEnd) {
                    listView.addFooterView(footerLayout);
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                }
            } else if (hotListView.getFooterViewsCount() == 0 && !hotListEnd) {
                hotListView.addFooterView(footerLayout);
                footerLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removing the footer after each page lets checkLoadMore add it back on the next scroll to the
     * bottom.
     */
    private void appendGames(List<RecommendGameData> games) {
        if (responseTab == TAB_FIRST) {
            gameList.addAll(games);
            listView.removeFooterView(footerLayout);
            listAdapter.notifyDataSetChanged();
        } else {
            hotList.addAll(games);
            hotListView.removeFooterView(footerLayout);
            hotAdapter.notifyDataSetChanged();
        }
    }

    private int listHeight;
    private int listBottom;
    /**
     * onScroll decides when the footer may appear, and onScrollStateChanged sends the actual page
     * requests.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            //最后一条可见时开始加载
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount > 0) {
                // Measures every row with unspecified size and adds up the heights; once the total
                // reaches the list's height, measuring stops for good. For example, three rows of
                // 120 px in an 800 px list total 360, so it keeps measuring and shows no footer.
                if(needMeasure){
                    
                    int listTotalHeight = 0;
                    int listHeight = view.getHeight();
                    ListAdapter mAdapter = (ListAdapter) view.getAdapter();
                    if(mAdapter != null){
                        int count = mAdapter.getCount();
                        View listItem = null;
                        for (int i = 0; i < count; i++) {
                            listItem = mAdapter.getView(i, null, view);
                            try{
                                listItem.measure(0, 0);
                            }catch(Exception e){
                                e.printStackTrace();
                                Logger.warn("nullException");
                            }
                            listTotalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度  
                        }
                    }
                 
                    if(listTotalHeight >= listHeight){
                        needMeasure = false;
                    }
                }
                if(!needMeasure){
                    
                    checkLoadMore(view);  
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle state is handled. getCount includes the footer, so "last visible >=
            // count - 1" means the user stopped at the very end. The page counter goes up before
            // the request, so page 1 is followed by a request for page 2.
            switch(scrollState){
            
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                checkLoadMore(view);
                if(currentTab == TAB_FIRST){
                    lastListPos = listView.getLastVisiblePosition();
                    if (lastListPos >= listView.getCount() - 1) {
                        if(listEnd){
                            Toast.makeText(context, "已加载全部最新游戏", Toast.LENGTH_SHORT).show();
                            if(listView.getFooterViewsCount() > 0){
                                listView.removeFooterView(footerLayout);
                            }
                            break;
                        }
                        pageNum++;
                        String body = ParamEncoder.getInstance().encodeRecommendParams(new int[] {
                                currentTab, pageNum, 10 });
                        logger.debug("-request pageNum is =" + pageNum); 
                        NetworkManager.getRequestSender().sendRequest("http://gamesdk.platform.example/standalone/getGameRecommendHotorBest", 46, body, listenerFor(currentTab));
                    }else{
                        logger.debug("---is last item position ---");
                    }
                }else{
                    lastHotPos = hotListView.getLastVisiblePosition();
                    // Hot paging waits until hotList exists, which means the first hot page has
                    // arrived.
                    if (hotList != null && lastHotPos >= hotListView.getCount() -1) {
                        if(hotListEnd){
                            Toast.makeText(context, "已加载全部热门游戏", Toast.LENGTH_SHORT).show();
                            if(hotListView.getFooterViewsCount() > 0){
                                hotListView.removeFooterView(footerLayout);
                            }
                            break;
                        }
                        hotPageNum++;
                        String body = ParamEncoder.getInstance().encodeRecommendParams(new int[] {
                                currentTab, hotPageNum, 10 });
                        logger.debug("-request pageNum2 is =" + hotPageNum + " , data = " + body);
                        NetworkManager.getRequestSender().sendRequest("http://gamesdk.platform.example/standalone/getGameRecommendHotorBest", 46, body, listenerFor(currentTab));
                    }
                }
                break;
            
            }
        }
    
    }
    
    /**
     * Bound afresh to each row's download button in getView; it passes true so the download is
     * counted in the statistics.
     */
    private class DownloadClickListener implements OnClickListener{
        
        private RecommendGameData game = null;
        
        public DownloadClickListener(RecommendGameData gameData){
            game = gameData;
        }

        @Override
        public void onClick(View v) {
            downloadGame(game, true);
        }
    }
    
    /**
     * Page views are built once in bindPager and reused. A page is added to the container when
     * instantiated and removed when destroyed, and the page itself is the key object, hence the
     * identity check.
     */
    private class GamePagerAdapter extends PagerAdapter {

        private List<LinearLayout> pages;

        public GamePagerAdapter(List<LinearLayout> pagesList) {
            pages = pagesList;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * current starts at 0, matching the first dot that bindPager marks as selected. The new dot is
     * set before the previous one is cleared.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        List<ImageView> dots;
        int current;

        PageChangeListener(List<ImageView> dotsList) {
            dots = dotsList;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            dots.get(position).setBackgroundResource(
                    ResourceUtil.getDrawableId(context, circleSelectBg));
            dots.get(current).setBackgroundResource(
                    ResourceUtil.getDrawableId(context, circleNormalBg));
            current = position;
        }
    }
    
    /**
     * Caches a row's child views in the row's tag so recycled rows skip repeated findViewById
     * calls.
     */
    static class ItemHolder {
        ImageView icon;
        TextView title;
        TextView describe;
        TextView downloadBtn;
        TextView numText;
    }
    /**
     * 
     *游戏列表的适配器
     *
     */
    private class GameListAdapter extends BaseAdapter{
        
        /**
         * Kept by reference, so appendGames can add to the same list and then notify this adapter.
         */
        private List<RecommendGameData> games;
        
        public GameListAdapter(List<RecommendGameData> gameList){
            games = gameList;
        }
        
        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getGame(arg0);
        }
        
        public RecommendGameData getGame(int position){
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public void addGames(List<RecommendGameData> gameList){
            games.addAll(gameList);
            notifyDataSetChanged();
        }

        /**
         * The top three rows get a rank drawable whose name ends in 01 to 03, with the text
         * cleared. Later rows drop the background and show a two-digit rank: position 3 shows
         * "04", position 11 shows "12". Download counts above 100 million show in 亿 units, above
         * 10000 in 万 units, and above 1000 as the raw number. An empty count, or one of 1000 or
         * less, is replaced by the default count and saved on the item. A size or count that does
         * not parse leaves the description text unchanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if(convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(ResourceUtil.
                        getLayoutId(context, "dk_suspension_item"), null);
                holder.title = (TextView) convertView.findViewById
                                (ResourceUtil.getViewId(context, "dk_suspension_item_tv"));
                holder.describe = (TextView) convertView.findViewById
                                (ResourceUtil.getViewId(context, "dk_suspension_item_describe_tv"));
                holder.icon = (ImageView) convertView.findViewById
                                (ResourceUtil.getViewId(context, "dk_suspension_item_iv"));
                holder.downloadBtn = (TextView) convertView.findViewById
                                (ResourceUtil.getViewId(context, "dk_suspension_item_ib"));
                holder.numText = (TextView) convertView.findViewById
                                (ResourceUtil.getViewId(context, "dk_suspension_num_tv"));
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            
            RecommendGameData gameData = getGame(position);

            if (position < 3) {
                holder.numText.setText("");
                holder.numText.setBackgroundResource(ResourceUtil.getDrawableId(
                        context, "dk_rank_list_0" + (position + 1)));
            } else {
                holder.numText.setBackground(null);
                NumberFormat f = NumberFormat.getInstance();
                f.setGroupingUsed(false);
                f.setMinimumIntegerDigits(2);
                String str = f.format(position + 1);
                holder.numText.setText(str);
            }
            holder.title.setText(gameData.getGameName());
            String formatSize = null;
            try {
                
                formatSize = FormatUtil.formatSize(Long.parseLong(gameData.getApkSize()));
                if (TextUtils.isEmpty(gameData.getDownloadNum())) {
                    gameData.setDownloadNum(FormatUtil.getDefaultDownloadCount() + "");
                    holder.describe.setText(FormatUtil.getDefaultDownloadCount() + "次下载    " + formatSize);
                } else {
                    int wan = toWanCount(gameData.getDownloadNum());
                    int yi = toWanCount(wan + "");
                    if(yi > 0){
                        holder.describe.setText(yi + "亿次下载    " + formatSize);
                    }else if(wan > 0){
                        holder.describe.setText(wan + "万次下载    " + formatSize);
                    }else{
                        
                        if(Integer.parseInt(gameData.getDownloadNum()) > 1000){
                            
                            holder.describe.setText(gameData.getDownloadNum() + "次下载    " + formatSize);
                        }else{
                            gameData.setDownloadNum(FormatUtil.getDefaultDownloadCount() + "");
                            holder.describe.setText(gameData.getDownloadNum() + "次下载    " + formatSize);
                        }
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            if(NetworkUtils.isNetworkAvailable()){
                ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
                if(imageLoader != null){
                    imageLoader.displayImage(gameData.getGameIconUrl(), holder.icon);
                }
            }
            // A new listener is set on each bind so that a recycled row downloads the game it
            // currently shows.
            holder.downloadBtn.setOnClickListener(new DownloadClickListener(gameData));
            return convertView;
        }
        
    }
}
