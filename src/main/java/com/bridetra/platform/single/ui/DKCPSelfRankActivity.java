/*
 * Shows a competition's ranking screen with tabbed content. For the non-chess type (rankType 1) it
 * has a window of ranks around the current user, a paged overall ranking and a rules page. For the
 * chess type (rankType 0) it has a participation list and the rules page. Rank lists arrive as
 * serializable intent extras or through onSuccess, are copied into static lists, and then grow by
 * pageSize as the pull-refresh list is pulled down (onRefresh) or up (onLoadMore). Every adapter
 * change is queued as a numbered message to the main-thread handler, which also turns off a pull
 * direction once that end of the list is reached. The static lists, adapters and counters outlive
 * a single instance and any layout rebuild, so showTabContent restores them instead of reseeding,
 * and onDestroy resets them through releaseData.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.request.AccountServiceProvider;
import com.bridetra.platform.single.adapter.CompetitionRankAdapter;
import com.bridetra.platform.single.adapter.NonchessRankAdapter;
import com.bridetra.platform.single.bean.UserInfo;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.PartMatchResponse;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.MyRankResponse;
import com.bridetra.platform.single.net.response.TopRankResponse;
import com.bridetra.platform.single.item.CompetitionItem;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Implements HttpCallback so the rank requests report back to onSuccess and onFailure here, and
 * OnPullListener so pull-down and pull-up on the shared list call onRefresh and onLoadMore.
 */
public class DKCPSelfRankActivity extends DKBaseActivity implements
        HttpCallback, PullRefreshListView.OnPullListener {

    /**
     * Account info read once from AccountServiceProvider; its user id goes to both non-chess
     * adapters and, with the session id, to the chess adapter.
     */
    private UserInfo userInfo;
    /**
     * Read from the dk_competition_data intent extra; the title, award title, rules and award text
     * on screen all come from it, and loading it is where rankType gets its value.
     */
    private DKCompetitionItem competitionItem;
    private RelativeLayout userInfoLayout;
    /**
     * Overlay shown by showLoading while a rank request is pending and hidden by hideLoading on
     * any result or failure; loadingView's background must be an AnimationDrawable because
     * showLoading casts it.
     */
    private RelativeLayout loadingLayout;
    private View loadingView;
    private Button closeButton;
    private Button accountSetButton;
    // 赛事标题
    private TextView competitionTitleText;
    // 玩家昵称
    private TextView userNameText;
    // 头奖
    private TextView awardTitleText;
    // 游戏图标
    private ImageView gameTipIcon;
    // 个人排名与总排行按钮组区域
    private RelativeLayout rankButtonLayout;
    // 我的排名或个人赛按钮图片
    private ImageView myRankImage;
    /**
     * Chess tab-0 button, looked up only when rankType is 0, so it stays null with the non-chess
     * layout.
     */
    private ImageView myPartMatchImage;
    // 总排名按钮图片
    private ImageView topRankImage;
    // 赛事规则按钮图片
    private ImageView rulesImage;
    // 显示个人排名、总排名或个人赛内容布局
    private LinearLayout rankContentLayout;
    // 排行view
    private LayoutInflater inflater;
    /**
     * One inflated container holding the pull-refresh list and the empty tip; showTabContent
     * reuses it for both rank tabs by swapping the list's adapter, and initViews inflates a new
     * one each time the layout is rebuilt.
     */
    private View nonchessRankView;
    // 赛事规则view
    private View rulesView;
    // 排行列表
    private PullRefreshListView rankListView;
    // 非棋牌类我的排行榜适配器
    private static NonchessRankAdapter nonchessRankAdapter;
    // 非棋牌类排行榜适配器
    private static NonchessRankAdapter nonchessMyRankAdapter;

    // 赛事规则
    private TextView rulesText;
    // 赛事奖励
    private TextView awardText;
    // 页面初始化获取到的个人非棋牌类排行榜
    private ArrayList<NonchessMyRankItem> initialMyRanks;
    // 页面初始化获取到的非棋牌类排行榜
    private ArrayList<NonchessMyRankItem> initialRanks;
    // 非棋牌类我的排行榜一次从网络上传过来的数据
    private static ArrayList<NonchessMyRankItem> myRankData;
    // 非棋牌类我的排行榜要显示的数据(动态的通过上下拉动态载入，逐步扩展)
    private static LinkedList<NonchessMyRankItem> displayedMyRanks;
    // 已读取的永久显示的页面的数据
    private static ArrayList<NonchessMyRankItem> pageMyRanks;
    // 非棋牌类排行榜一次从网络上传过来的数据
    private static ArrayList<NonchessMyRankItem> rankData;
    // 非棋牌类排行榜要显示的数据(动态的通过上下拉动态载入，逐步扩展)
    private static ArrayList<NonchessMyRankItem> displayedRanks;
    // 已读取的永久显示的页面的数据
    private static ArrayList<NonchessMyRankItem> pageRanks;
    // 非棋牌可以向上拉加载
    private static boolean hasPrevPage = true;
    // 非棋牌类可以向下拉加载
    private static boolean hasNextPage = true;
    // 非棋牌类排行榜可以向下拉加载
    private static boolean hasNextRankPage = true;
    private static final boolean debugEnabled = false;
    private static final boolean legacyMode = false;
    private final String pageSizeLabel = "50";

    /**
     * Chess list state, static like the non-chess lists: chessRankItems is filled once by the
     * reply to request 16, handed to the adapter through handler message 14, and edited in place
     * by ChessAwardReceiver.
     */
    private static CompetitionRankAdapter chessRankAdapter;
    private static ArrayList<CompetitionItem> chessRankItems;

    // 页面朝向
    private int orientation = -1;
    // 当前选中的Tab
    private int selectedTab = 0;
    // 当前的排行榜类型
    private int rankType = -1;
    // 当前对象
    private static Activity hostActivity;
    // 一屏现实的数据数目
    private final int pageSize = 10;
    // 当前用户的排名index
    private static int myRankIndex = 0;
    // 第一名的排名
    private static int firstRankIndex = 0;
    // 参赛用户总量
    private static int totalMyRanks = 0;
    // 窗口起始
    private static int windowStart = 0;
    // 窗口结束
    private static int windowEnd = 0;
    // List滚动位置
    private static int scrollPosition = 0;
    // 页面数目
    private static int pageCount = 0;
    // 当前页面数目
    private static int currentPage = 0;

    /**
     * Registered in initData only for rankType 0, while nicknameReceiver is registered only for
     * rankType 1; onDestroy unregisters whichever one rankType selects.
     */
    private ChessAwardReceiver chessAwardReceiver;
    // 更新昵称监听
    private NicknameReceiver nicknameReceiver;

    // 无排名时提示
    private TextView emptyTipText;
    // 进度条动画
    AnimationDrawable animationDrawable;
    // 所有操作都在UI线程完成
    private Handler handler = new Handler() {

        // Applies queued list changes on the main thread. Each code has one producer: 0 and 1 come
        // from onLoadMore and onRefresh on tab 0, 2 from onLoadMore on tab 1, 10 and 11 from the
        // first fill of tab 0, 12 and 13 from the first fill of tab 1, and 14 from the chess
        // reply. refreshComplete runs first so the pull indicator resets whatever the code.
        @Override
        public void handleMessage(Message msg) {
            rankListView.refreshComplete();
            switch (msg.what) {
                case 0:
                    nonchessRankAdapter.addItemsAtBottom(pageMyRanks);
                    // Pull-up stops once the window end reaches the last rank; with 37 ranks the
                    // end grows 10, 20, 30, 37, and the append that reaches 37 disables it.
                    if (windowEnd >= totalMyRanks) {
                        hasNextPage = false;
                        rankListView.setPullUpEnabled(hasNextPage);
                    }
                    break;
                case 1:
                    nonchessRankAdapter.addItemsAtTop(pageMyRanks);
                    // firstRankIndex is only ever 0 in this class, so pull-down stops once the
                    // window start has been clamped to the top.
                    if (windowStart <= firstRankIndex) {
                        hasPrevPage = false;
                        rankListView.setPullDownEnabled(hasPrevPage);
                    }
                    break;
                case 2:
                    nonchessMyRankAdapter.addItems(pageRanks, orientation);
                    // Compares the adapter's row count with the full downloaded list to decide
                    // when the last page has been added.
                    if (nonchessMyRankAdapter.getCount() >= rankData.size()) {
                        hasNextRankPage = false;
                        rankListView.setPullUpEnabled(hasNextRankPage);
                    }
                    break;
                case 10:
                    nonchessRankAdapter.addItemsAtTop(myRankData);
                    rankListView.refreshComplete();
                    // The whole list starts at index 0 here, so the user's index is also their
                    // row; nothing is left to load in either direction.
                    scrollPosition = myRankIndex;
                    rankListView.setSelection(scrollPosition);
                    // 只有一屏的数据
                    hasPrevPage = false;
                    hasNextPage = false;
                    rankListView.setPullUpEnabled(hasNextPage);
                    rankListView.setPullDownEnabled(hasPrevPage);
                    break;
                case 11:
                    nonchessRankAdapter.addItemsAtTop(pageMyRanks);
                    rankListView.refreshComplete();
                    // The list begins at windowStart, so the user's row is their index minus that
                    // offset; index 20 with window 15 to 25 selects row 5.
                    scrollPosition = myRankIndex - windowStart;
                    rankListView.setSelection(scrollPosition);
                    if (windowStart == firstRankIndex) {
                        hasPrevPage = false;
                        rankListView.setPullDownEnabled(hasPrevPage);
                    }
                    // Both ends are checked because the first window may already touch the top or
                    // bottom; index 3 with 37 ranks gives window 0 to 10, which ends pull-down at
                    // once.
                    if (windowEnd == totalMyRanks) {
                        hasNextPage = false;
                        rankListView.setPullUpEnabled(hasNextPage);
                    }
                    break;
                case 12:
                    // All top ranks fit in one page, so loading more is never needed.
                    hasNextRankPage = false;
                    rankListView.setPullUpEnabled(hasNextRankPage);
                    nonchessMyRankAdapter.addItems(rankData, orientation);
                    break;
                case 13:
                    // displayedRanks holds only the first page at this point; onLoadMore adds
                    // later pages through message 2.
                    nonchessMyRankAdapter.addItems(displayedRanks, orientation);
                    break;
                case 14:
                    chessRankAdapter.setItems(chessRankItems);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Handles rotation within the same instance. It picks the layout for the new orientation and
     * rankType, then rebinds every view through initViews, which reattaches the static adapters
     * and data instead of reloading them. orientation is set first because initViews and the
     * adapters read it, and the nickname is set again because the new layout's text view starts
     * empty.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
            if (rankType == 1) {
                setContentView(getLayoutRes("dk_main_nonchess_land"));
            } else if (rankType == 0) {
                setContentView(getLayoutRes("dk_main_chess_land"));
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
            if (rankType == 1) {
                setContentView(getLayoutRes("dk_main_nonchess_port"));
            } else if (rankType == 0) {
                setContentView(getLayoutRes("dk_main_chess_port"));
            }
        }
        initViews();
        String nickname = AccountServiceProvider.getInstance().getAccountInfo()
                .getNickName();
        if (nickname != null && !"".equals(nickname)) {
            userNameText
                    .setText(nickname);
        } else {
            userNameText
                    .setText(getStringRes("dk_user_nickname_default"));
        }
    }

    /**
     * When the platform's application context is missing, the app is restarted from its launch
     * activity with FLAG_ACTIVITY_CLEAR_TOP and this screen closes before any data or receiver is
     * set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setOverlayEnabled(true);
        super.onCreate(savedInstanceState);
        // Requested before initData calls setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (DKPlatform.getInstance().getApplicationContext() == null) {
            Intent launchIntent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            finish();

            return;
        } else {
            initData(savedInstanceState);
            initViews();
        }
    }

    /**
     * Reads the intent and account state, allocates each static list only when it is absent so a
     * new instance reuses lists still held, sets the layout for the current orientation and
     * registers the receiver that matches rankType. It must run before initViews, which looks up
     * views in the layout set here.
     */
    private void initData(Bundle savedInstanceState) {
        Intent data = getIntent();
        if (userInfo == null) {
            userInfo = AccountServiceProvider.getInstance().getAccountInfo();
        }
        // A new instance always has competitionItem null, so this branch runs on creation and
        // selects the non-chess type (1).
        if (competitionItem == null) {
            competitionItem = (DKCompetitionItem) data
                    .getSerializableExtra("dk_competition_data");
            rankType = 1;
        }

        if (hostActivity == null) {
            hostActivity = this;
        }

        Configuration mConfiguration = getResources().getConfiguration();
        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 0;
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 1;
        }

        // Restores the tab saved by onSaveInstanceState under the same key, so a recreated screen
        // reopens the last tab.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selectTabNumber");
        }

        if (rankType == 1) {
            if (myRankData == null) {
                myRankData = new ArrayList<NonchessMyRankItem>();
            }
            if (rankData == null) {
                rankData = new ArrayList<NonchessMyRankItem>();
            }
            if (displayedMyRanks == null) {
                displayedMyRanks = new LinkedList<NonchessMyRankItem>();
            }
            if (displayedRanks == null) {
                displayedRanks = new ArrayList<NonchessMyRankItem>();
            }
            if (pageMyRanks == null) {
                pageMyRanks = new ArrayList<NonchessMyRankItem>();
            }
            if (pageRanks == null) {
                pageRanks = new ArrayList<NonchessMyRankItem>();
            }
            if (orientation == 0) {
                setContentView(getLayoutRes("dk_main_nonchess_port"));
            } else if (orientation == 1) {
                setContentView(getLayoutRes("dk_main_nonchess_land"));
            }
        } else if (rankType == 0) {
            if (chessRankItems == null) {
                chessRankItems = new ArrayList<CompetitionItem>();
            }
            if (orientation == 0) {
                setContentView(getLayoutRes("dk_main_chess_port"));
            } else if (orientation == 1) {
                setContentView(getLayoutRes("dk_main_chess_land"));
            }
        }
        // Initial rank lists from the intent; showTabContent copies them into myRankData and
        // rankData the first time each tab is shown with its list empty. A missing extra leaves
        // the field null, which showTabContent treats as having no ranks.
        if (initialMyRanks == null) {
            initialMyRanks = (ArrayList<NonchessMyRankItem>) data
                    .getSerializableExtra("myranks");
        }
        if (initialRanks == null) {
            initialRanks = (ArrayList<NonchessMyRankItem>) data
                    .getSerializableExtra("ranks");
        }
        // Read on every initData call and defaults to 0, the top row, when the extra is absent; a
        // later reply to request 14 overwrites it.
        myRankIndex = data.getIntExtra("rank_user_index", 0);
        // Color 0 is fully transparent, so whatever lies behind the window shows through.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // 更新排行状态
        if (rankType == 0) {
            IntentFilter filter = new IntentFilter(
                    "com.bridetra.competition.chess.award.change");
            chessAwardReceiver = new ChessAwardReceiver();
            registerReceiver(chessAwardReceiver, filter);
        } else if (rankType == 1) {
            // 更新昵称广播监听
            IntentFilter updateNameFilter = new IntentFilter(
                    "com.bridetra.competition.nonchess.update.nickname");
            nicknameReceiver = new NicknameReceiver();
            registerReceiver(nicknameReceiver, updateNameFilter);
        }
    }

    /**
     * Mirrors the check in onCreate: on that path onCreate returned before initData, so no
     * receiver was registered and no static data was touched, and unregistering a receiver that
     * was never registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        if (DKPlatform.getInstance().getApplicationContext() != null) {
            if (rankType == 0) {
                unregisterReceiver(chessAwardReceiver);
            } else if (rankType == 1) {
                unregisterReceiver(nicknameReceiver);
            }
            // Resets the shared static state so the next instance starts empty and seeds from its
            // own intent.
            releaseData();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume so a name changed on another screen, such as the account screen
        // opened by btnAccountSet, appears on return; a null or empty nickname falls back to the
        // default string.
        String nickname = AccountServiceProvider.getInstance().getAccountInfo()
                .getNickName();
        if (nickname != null && !"".equals(nickname)) {
            userNameText
                    .setText(nickname);
        } else {
            userNameText
                    .setText(getStringRes("dk_user_nickname_default"));
        }
        // Only the adapter of the visible tab is redrawn; the others are attached and filled again
        // by showTabContent when their tab is chosen.
        if (rankType == 0) {
            if (selectedTab == 0) {
                if (chessRankAdapter != null) {
                    chessRankAdapter.notifyDataSetChanged();
                }
            }
        } else if (rankType == 1) {
            if (selectedTab == 0) {
                if (nonchessRankAdapter != null) {
                    nonchessRankAdapter.notifyDataSetChanged();
                }
            } else if (selectedTab == 1) {
                if (nonchessMyRankAdapter != null) {
                    nonchessMyRankAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns every static list, adapter, counter and pull flag to its starting value, because
     * these class fields would otherwise carry one screen's ranks, window and paging position into
     * the next instance.
     */
    private void releaseData() {
        if (myRankData != null) {
            myRankData.clear();
            myRankData = null;
        }
        if (pageMyRanks != null) {
            pageMyRanks.clear();
            pageMyRanks = null;
        }
        if (displayedMyRanks != null) {
            displayedMyRanks.clear();
            displayedMyRanks = null;
        }
        if (rankData != null) {
            rankData.clear();
            rankData = null;
        }
        if (pageRanks != null) {
            pageRanks.clear();
            pageRanks = null;
        }
        if (displayedRanks != null) {
            displayedRanks.clear();
            displayedRanks = null;
        }
        if (chessRankItems != null) {
            chessRankItems.clear();
            chessRankItems = null;
        }
        if (nonchessRankAdapter != null) {
            nonchessRankAdapter = null;
        }
        if (nonchessMyRankAdapter != null) {
            nonchessMyRankAdapter = null;
        }
        if (chessRankAdapter != null) {
            chessRankAdapter = null;
        }
        myRankIndex = 0;
        firstRankIndex = 0;
        totalMyRanks = 0;
        windowStart = 0;
        windowEnd = 0;
        pageCount = 0;
        currentPage = 0;

        hasPrevPage = true;
        hasNextPage = true;
        hasNextRankPage = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab index is saved; the rank data lives in static fields and survives
        // recreation without the bundle.
        outState.putInt("selectTabNumber", selectedTab);
    }

    /**
     * Binds every view of the current layout and attaches listeners. It runs again after each
     * rotation, so every lookup here must succeed in both the portrait and landscape layouts.
     * Adapters are created only when their static field is null, which keeps loaded rows across
     * rebuilds, and the method ends by styling and filling the current tab.
     */
    private void initViews() {
        userInfoLayout = (RelativeLayout) findViewById(getIdRes("userInfoLayout"));
        // Posted so the animation starts after layout, when the cup image has a real width and
        // height for the scale pivot.
        userInfoLayout.post(new Runnable() {

            @Override
            public void run() {
                startCupAnimation();
            }
        });
        loadingLayout = (RelativeLayout) findViewById(getIdRes("loadingLayout"));
        loadingView = findViewById(getIdRes("loadingView"));

        closeButton = (Button) findViewById(getIdRes("btnClose"));
        closeButton.setOnClickListener(new ClickListener());
        accountSetButton = (Button) findViewById(getIdRes("btnAccountSet"));
        accountSetButton.setOnClickListener(new ClickListener());
        competitionTitleText = (TextView) findViewById(getIdRes("txtCompetitionTitle"));
        if (competitionItem != null) {
            competitionTitleText.setText(competitionItem.getCompetitionTitle());
        }
        userNameText = (TextView) findViewById(getIdRes("txtUserName"));

        // Bound only in landscape (orientation 1); portrait never touches the award title.
        if (orientation == 1) {
            awardTitleText = (TextView) findViewById(getIdRes("txtAward"));
            awardTitleText.setText(competitionItem.getCompetitionAwardTitle());
        }
        rankButtonLayout = (RelativeLayout) findViewById(getIdRes("btnRankLayout"));
        if (rankType == 0) {
            myPartMatchImage = (ImageView) findViewById(getIdRes("imgMyPartMatch"));
            myPartMatchImage.setOnClickListener(new ClickListener());
        } else if (rankType == 1) {
            myRankImage = (ImageView) findViewById(getIdRes("imgMyRank"));
            topRankImage = (ImageView) findViewById(getIdRes("imgTopRank"));
            myRankImage.setOnClickListener(new ClickListener());
            topRankImage.setOnClickListener(new ClickListener());
        }

        rulesImage = (ImageView) findViewById(getIdRes("imgRules"));
        rulesImage.setOnClickListener(new ClickListener());

        rankContentLayout = (LinearLayout) findViewById(getIdRes("rank_content_layout"));
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        // 排行榜
        nonchessRankView = inflater.inflate(
                getLayoutRes("dk_rank_listview_nonchess"), null);
        emptyTipText = (TextView) nonchessRankView
                .findViewById(getIdRes("txtLoadNullTip"));
        rankListView = (PullRefreshListView) nonchessRankView
                .findViewById(getIdRes("rankListViewNonchess"));
        // The pull flags are static and record how far the window has already grown, so they are
        // reapplied to the new list view; on tab 0 with data present, any end the window already
        // touches turns its pull off.
        if (rankType == 1) {
            if (0 == selectedTab) {
                rankListView.setPullDownEnabled(hasPrevPage);
                rankListView.setPullUpEnabled(hasNextPage);
                if (myRankData != null && myRankData.size() != 0) {
                    if (windowStart == firstRankIndex) {
                        hasPrevPage = false;
                        rankListView.setPullDownEnabled(hasPrevPage);
                    }
                    if (windowEnd == totalMyRanks) {
                        hasNextPage = false;
                        rankListView.setPullUpEnabled(hasNextPage);
                    }
                }
            } else if (1 == selectedTab) {
                rankListView.setPullDownEnabled(false);
                rankListView.setPullUpEnabled(hasNextRankPage);
            }
        }
        rankListView.setOnRefreshListener(this);

        rulesView = inflater.inflate(getLayoutRes("dk_rank_view_rules"), null);
        rulesText = (TextView) rulesView
                .findViewById(getIdRes("rank_rules_text"));
        awardText = (TextView) rulesView
                .findViewById(getIdRes("rank_award_text"));

        if (rankType == 1) {
            // The names are crossed: nonchessRankAdapter feeds tab 0, the user's window, and is
            // built with orientation 0, while nonchessMyRankAdapter feeds tab 1, the overall
            // ranking, and takes the current orientation.
            if (nonchessRankAdapter == null && userInfo != null) {
                nonchessRankAdapter = new NonchessRankAdapter(
                        this, 0, userInfo.getUserId());
            }
            if (nonchessMyRankAdapter == null) {
                nonchessMyRankAdapter = new NonchessRankAdapter(
                        this, orientation, userInfo.getUserId());
            }
            // Buttons are styled before showTabContent fills the content area for the same index.
            updateNonchessTab(selectedTab);
        } else if (rankType == 0) {
            if (chessRankAdapter == null) {
                chessRankAdapter = new CompetitionRankAdapter(hostActivity);
                chessRankAdapter.setCompetitionInfo(userInfo.getUserId(),
                        userInfo.getSessionId(), competitionItem.getCompetitionID(),
                        competitionItem.getCompetitionTitle());
            }
            updateChessTab(selectedTab);
        }
        showTabContent(selectedTab);
        // Runs after showTabContent so the tab-1 adapter already on the list picks up the
        // orientation of the rebuilt layout.
        if (rankType == 1 && selectedTab == 1) {
            nonchessMyRankAdapter.setOrientation(orientation);
        }
        // The game icon is set only in portrait (orientation 0).
        if (orientation == 0) {
            gameTipIcon = (ImageView) findViewById(getIdRes("dkGameTipIcon"));
            gameTipIcon.setImageResource(getDrawableRes("dk_game_competition_icon"));
        }
    }

    /**
     * Enlarges the cup image 1.4 times about its center through its image matrix, then spins it
     * endlessly at constant speed, one full turn every 5000 ms about its own center. Shifting
     * width and height right by one halves them to give the pivot; a 200 by 120 view pivots at
     * (100, 60). Clipping is turned off on the parent so the enlarged, rotating corners can draw
     * past its bounds.
     */
    private void startCupAnimation() {
        ImageView imageView = (ImageView) findViewById(getIdRes("competition_cup_bg"));

        Matrix matrix = imageView.getImageMatrix();
        matrix.postScale(1.4f, 1.4f, imageView.getWidth() >> 1, imageView.getHeight() >> 1);
        imageView.setImageMatrix(matrix);
        imageView.invalidate();

        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(5000);
        animation.setRepeatCount(Animation.INFINITE);

        ViewGroup viewGroup = (ViewGroup) imageView.getParent();
        viewGroup.setClipChildren(false);
        imageView.startAnimation(animation);
    }

    /**
     * Shows the overlay if it is hidden and starts its frame animation from the layout's message
     * queue, after the visibility change is laid out; the drawable is kept in a field because the
     * posted Runnable reads it later.
     */
    private void showLoading() {
        if (View.GONE == loadingLayout.getVisibility()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        animationDrawable = (AnimationDrawable) loadingView.getBackground();
        loadingLayout.post(new Runnable() {

            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }

    private void hideLoading() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    // 获取非棋牌类我的排行
    private void loadMyRank(String userid, String sessionid, String competitionid) {
        // Checks user, session and competition ids in turn and toasts the first one that is null
        // or empty; only with all three present does it show loading and send request 14, the code
        // that onSuccess and onFailure branch on.
        if (userid != null && !"".equals(userid)) {
            if (sessionid != null && !"".equals(sessionid)) {
                if (competitionid != null && !"".equals(competitionid)) {
                    showLoading();
                    emptyTipText.setVisibility(View.GONE);
                    String content = RequestBuilder.getInstance()
                            .buildMyRankRequest(userid, sessionid, competitionid);
                    HttpClient.getInstance()
                            .sendRequest(
                                    "http://gamesdk.example/standalone/nonchessRankList", 14,
                                    content, this);
                } else {
                    Toast.makeText(this, "Illegal competitionid",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Illegal sessionid",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Illegal userid", Toast.LENGTH_SHORT).show();
        }
    }

    // 获取总排行
    private void loadTopRank(String competitionid, String sessionid) {
        // Only the competition id is checked here; the session id is passed on as given. Code 15
        // routes the reply to the top-rank branch of onSuccess and onFailure.
        if (competitionid != null && !"".equals(competitionid)) {
            showLoading();
            emptyTipText.setVisibility(View.GONE);
            String content = RequestBuilder.getInstance()
                    .buildTopRankRequest(competitionid, sessionid);
            HttpClient.getInstance()
                    .sendRequest(
                            "http://gamesdk.example/standalone/nonchessTopRank", 15,
                            content, this);
        } else {
            Toast.makeText(this, "Illegal competitionid", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /***
     * 加载赛事排行榜
     *
     * @param userid        用户id
     * @param sessionid     用户sessionid
     * @param competitionid 赛事id
     */
    private void loadChessRankList(String userid, String sessionid,
                                   String competitionid) {
        // Same check order as loadMyRank; code 16 routes the reply to the chess branch of
        // onSuccess, which fills chessRankItems.
        if (userid != null && !"".equals(userid)) {
            if (sessionid != null && !"".equals(sessionid)) {
                if (competitionid != null && !"".equals(competitionid)) {
                    showLoading();
                    emptyTipText.setVisibility(View.GONE);

                    String content = RequestBuilder.getInstance()
                            .buildAttendsRequest(userid, sessionid, competitionid);
                    HttpClient.getInstance()
                            .sendRequest(
                                    "http://gamesdk.example/standalone/queryAttends", 16,
                                    content, this);
                } else {
                    Toast.makeText(this, "Illegal competitionid",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Illegal sessionid",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Illegal userid", Toast.LENGTH_SHORT).show();
        }
    }

    // 显示非棋牌类赛事信息
    private void updateNonchessTab(int index) {
        // Highlights the button at index (0 my rank, 1 top rank, 2 rules) and sets the stacking of
        // the overlapping buttons: the two unselected ones are raised first and the selected one
        // last, so it ends on top. Any other index leaves the buttons unchanged.
        switch (index) {
            case 0:
                myRankImage.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
                topRankImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                rulesImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                rulesImage.bringToFront();
                topRankImage.bringToFront();
                rankButtonLayout.bringChildToFront(myRankImage);
                break;
            case 1:
                myRankImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                topRankImage.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
                rulesImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                myRankImage.bringToFront();
                rulesImage.bringToFront();
                rankButtonLayout.bringChildToFront(topRankImage);
                break;
            case 2:
                myRankImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                topRankImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                rulesImage.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
                myRankImage.bringToFront();
                topRankImage.bringToFront();
                rankButtonLayout.bringChildToFront(rulesImage);
                break;
            default:
                break;
        }
    }

    // 显示棋牌类赛事信息
    private void updateChessTab(int index) {
        // Chess has only two buttons, so index 1 is the rules button here, unlike the non-chess
        // tabs where rules is index 2.
        switch (index) {
            case 0:
                myPartMatchImage.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
                rulesImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                rulesImage.bringToFront();
                rankButtonLayout.bringChildToFront(myPartMatchImage);
                break;
            case 1:
                myPartMatchImage.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
                rulesImage.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
                myPartMatchImage.bringToFront();
                rankButtonLayout.bringChildToFront(rulesImage);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the right view into the content area, then for rank tabs attaches the matching adapter
     * and fills it. A tab's first visit, with its list still empty, seeds data from the intent
     * lists and queues a handler message; later visits reuse the static display lists. Rules tabs
     * render the competition's rules and award text as HTML.
     */
    private void showTabContent(int index) {
        rankContentLayout.removeAllViews();
        if (rankType == 1) {
            if (index == 0 || index == 1) {
                rankContentLayout.addView(nonchessRankView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (index == 2) {
                rankContentLayout.addView(rulesView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else if (rankType == 0) {
            if (index == 0) {
                rankContentLayout.addView(nonchessRankView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (index == 1) {
                rankContentLayout.addView(rulesView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        if (index == 0) {
            if (rankType == 1) {
                rankListView.setAdapter(nonchessRankAdapter);
                rankListView.setPullDownEnabled(hasPrevPage);
                rankListView.setPullUpEnabled(hasNextPage);
                // An empty myRankData marks the first fill; a list that already holds data means a
                // rotation or tab switch, handled by the else branch.
                if (myRankData != null && myRankData.size() == 0
                        && userInfo != null && competitionItem != null) {
                    // 页面初始化数据不为空
                    if (initialMyRanks != null && initialMyRanks.size() != 0) {
                        emptyTipText.setVisibility(View.GONE);
                        displayedMyRanks.clear();
                        myRankData.addAll(initialMyRanks);
                        totalMyRanks = myRankData.size();
                        // 大于一屏数据量
                        if (myRankData.size() > pageSize) {
                            // Builds a pageSize window around the user: start is index minus 5,
                            // clamped to at least 0 and at most total minus 10; end is index plus
                            // 5, raised to at least 10 and capped at total. With 37 ranks, index 3
                            // gives 0 to 10, index 20 gives 15 to 25 and index 35 gives 27 to 37.
                            windowStart = myRankIndex - pageSize / 2 < 0 ? 0
                                    : myRankIndex - pageSize / 2;
                            windowStart = windowStart < totalMyRanks
                                    - pageSize ? windowStart : totalMyRanks
                                    - pageSize;
                            windowEnd = myRankIndex + pageSize / 2 < pageSize ? pageSize
                                    : myRankIndex + pageSize / 2;
                            windowEnd = windowEnd < totalMyRanks ? windowEnd
                                    : totalMyRanks;

                            for (int i = windowStart; i < windowEnd; i++) {
                                pageMyRanks.add(myRankData.get(i));
                            }
                            // pageMyRanks holds this first window; message 11 hands it to the
                            // adapter and scrolls to the user's row.
                            displayedMyRanks.addAll(0, pageMyRanks);

                            Message msg = handler.obtainMessage(11);
                            handler.sendMessage(msg);
                        } else {
                            pageMyRanks.addAll(myRankData);
                            displayedMyRanks.addAll(myRankData);
                            Message msg = handler.obtainMessage(10);
                            handler.sendMessage(msg);
                        }
                    } else {
                        // No initial ranks: both pulls are turned off and the empty tip is shown.
                        hasPrevPage = false;
                        hasNextPage = false;
                        rankListView.setPullUpEnabled(hasNextPage);
                        rankListView.setPullDownEnabled(hasPrevPage);
                        emptyTipText.setVisibility(View.VISIBLE);
                        emptyTipText.setText(getStringRes("dk_rank_null"));
                    }
                } else {
                    emptyTipText.setVisibility(View.GONE);
                    // The static adapter usually still holds its rows, so rows are added only when
                    // it is empty, which avoids duplicates.
                    if (nonchessRankAdapter.getCount() == 0) {
                        nonchessRankAdapter.addItemsAtTop(displayedMyRanks);
                    }
                    rankListView.setSelection(scrollPosition);
                    // 无效赛事也得判断
                    if (nonchessRankAdapter.getCount() < pageSize) {
                        // Fewer rows than one screen means nothing lies outside the window, so
                        // both pulls are turned off.
                        rankListView.setPullDownEnabled(false);
                        rankListView.setPullUpEnabled(false);
                    }
                }
            }
        } else if (index == 1) {
            if (rankType == 1) {
                rankListView.setAdapter(nonchessMyRankAdapter);
                // The overall ranking only grows downward, so pull-down is always off on this tab.
                rankListView.setPullDownEnabled(false);
                rankListView.setPullUpEnabled(hasNextRankPage);
                if (rankData != null && rankData.size() == 0
                        && competitionItem != null) {
                    // 页面初始化数据不为空
                    if (initialRanks != null && initialRanks.size() != 0) {
                        emptyTipText.setVisibility(View.GONE);
                        displayedRanks.clear();

                        rankData.addAll(initialRanks);
                        int rankDataSize = rankData.size();
                        // pageCount is size over pageSize rounded up: 23 ranks give 2 plus 1 for
                        // the remainder, so 3 pages, and the first page, rows 0 to 9, is loaded
                        // now.
                        if (rankDataSize > pageSize) {
                            pageCount = rankDataSize / pageSize;
                            if (rankDataSize % pageSize != 0) {
                                pageCount += 1;
                            }
                            currentPage = 1;
                            for (int i = 0; i < currentPage * pageSize; i++) {
                                pageRanks.add(rankData.get(i));
                            }
                            displayedRanks.addAll(pageRanks);
                            Message msg = handler.obtainMessage(13);
                            handler.sendMessage(msg);
                        } else {
                            displayedRanks.addAll(rankData);
                            Message msg = handler.obtainMessage(12);
                            handler.sendMessage(msg);
                        }
                    } else {
                        hasNextRankPage = false;
                        rankListView.setPullUpEnabled(hasNextRankPage);
                        emptyTipText.setVisibility(View.VISIBLE);
                        emptyTipText.setText(getStringRes("dk_rank_null"));
                    }
                } else {
                    emptyTipText.setVisibility(View.GONE);
                    // Later visits replace the adapter's rows with all pages loaded so far.
                    nonchessMyRankAdapter.setItems(displayedRanks, orientation);
                }
            } else if (rankType == 0) {
                // Chess tab 1 is the rules page; the loading overlay is hidden because no request
                // belongs to it.
                hideLoading();
                rulesText.setText(Html.fromHtml(competitionItem
                        .getCompetitionRules()));
                awardText.setText(Html.fromHtml(competitionItem
                        .getCompetitionAward()));
            }
        } else if (index == 2) {
            hideLoading();
            rulesText.setText(Html.fromHtml(competitionItem
                    .getCompetitionRules()));
            awardText.setText(Html.fromHtml(competitionItem
                    .getCompetitionAward()));
        }
    }

    /**
     * Taps inside the ClickGuard's rapid-click interval are dropped. Views are matched against
     * resource ids resolved by name at click time. Close finishes the screen and tells the
     * controller's close callback that the rank module was left; tab buttons set selectedTab,
     * restyle the buttons and swap the content.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (ClickGuard.getInstance().isRapidClick()) {
                return;
            }
            if (ResourceUtil.getId(hostActivity, "btnClose") == v.getId()) {
                finish();
                DKPlatformController.getInstance().getCloseRankCallback().onLeaveDKRankModule();
            } else if (ResourceUtil.getId(hostActivity, "btnAccountSet") == v.getId()) {
                Intent accountIntent = new Intent(DKCPSelfRankActivity.this, DKAccountManagerActivity.class);
                startActivity(accountIntent);
            } else {
                int myRankId = ResourceUtil.getId(hostActivity, "imgMyRank");
                int myPartMatchId = ResourceUtil.getId(hostActivity, "imgMyPartMatch");
                int topRankId = ResourceUtil.getId(hostActivity, "imgTopRank");
                int rulesId = ResourceUtil.getId(hostActivity, "imgRules");
                if (myRankId == v.getId() || myPartMatchId == v.getId()) {
                    selectedTab = 0;
                } else if (topRankId == v.getId()) {
                    selectedTab = 1;
                } else if (rulesId == v.getId()) {
                    // Rules is always the last tab: index 2 among three non-chess tabs, index 1
                    // between two chess tabs.
                    if (rankType == 1) {
                        selectedTab = 2;
                    } else if (rankType == 0) {
                        selectedTab = 1;
                    }
                }
                if (rankType == 1) {
                    updateNonchessTab(selectedTab);
                } else if (rankType == 0) {
                    updateChessTab(selectedTab);
                }
                showTabContent(selectedTab);
            }
        }

    }

    @Override
    public void onError(HttpError error, int responseCode) {
    }

    /**
     * Branches on the request code set when the request was sent. A reply is applied only when its
     * result code is 0 and the target list is still empty, so a repeated reply never adds a second
     * copy of the ranks. The handling mirrors the first fill in showTabContent, except that the
     * user's index comes from the reply.
     */
    @Override
    public void onSuccess(int responseCode, BaseResponse response, int what) {
        hideLoading();
        switch (responseCode) {
            case 16:
                PartMatchResponse matchResponse = (PartMatchResponse) response;
                if (0 == matchResponse.getResultCode()) {
                    if (chessRankItems != null && chessRankItems.size() == 0) {
                        if (matchResponse.getCompetitionList().size() != 0) {
                            emptyTipText.setVisibility(View.GONE);
                            chessRankItems.addAll(matchResponse.getCompetitionList());

                            Message msg = handler.obtainMessage(14);
                            handler.sendMessage(msg);
                        } else {
                            emptyTipText.setVisibility(View.VISIBLE);
                            emptyTipText
                                    .setText(getStringRes("dk_chess_rank_null"));
                        }
                    }
                }
                break;
            case 14:
                MyRankResponse myRankResponse = (MyRankResponse) response;
                if (0 == myRankResponse.getResultCode()) {
                    if (myRankData != null && myRankData.size() == 0) {
                        if (myRankResponse.getRankList().size() != 0) {
                            emptyTipText.setVisibility(View.GONE);
                            displayedMyRanks.clear();
                            myRankData.addAll(myRankResponse.getRankList());

                            // Replaces the index read from the intent; the window below is
                            // centered on it.
                            myRankIndex = myRankResponse.getMyRankIndex();
                            totalMyRanks = myRankData.size();
                            // 大于一屏数据量
                            if (myRankData.size() > pageSize) {
                                windowStart = myRankIndex - pageSize / 2 < 0 ? 0
                                        : myRankIndex - pageSize / 2;
                                windowStart = windowStart < totalMyRanks
                                        - pageSize ? windowStart : totalMyRanks
                                        - pageSize;
                                windowEnd = myRankIndex + pageSize / 2 < pageSize ? pageSize
                                        : myRankIndex + pageSize / 2;
                                windowEnd = windowEnd < totalMyRanks ? windowEnd
                                        : totalMyRanks;
                                for (int i = windowStart; i < windowEnd; i++) {
                                    pageMyRanks.add(myRankData.get(i));
                                }
                                displayedMyRanks.addAll(0, pageMyRanks);
                                Message msg = handler.obtainMessage(11);
                                handler.sendMessage(msg);
                            } else {
                                pageMyRanks.addAll(myRankData);
                                displayedMyRanks.addAll(myRankData);
                                Message msg = handler.obtainMessage(10);
                                handler.sendMessage(msg);
                            }
                        } else {
                            hasPrevPage = false;
                            hasNextPage = false;
                            rankListView.setPullUpEnabled(hasNextPage);
                            rankListView.setPullDownEnabled(hasPrevPage);
                            emptyTipText.setVisibility(View.VISIBLE);
                            emptyTipText.setText(getStringRes("dk_rank_null"));
                        }
                    }
                }
                break;
            case 15:
                TopRankResponse topRankResponse = (TopRankResponse) response;
                if (0 == topRankResponse.getResultCode()) {
                    if (rankData != null && rankData.size() == 0) {
                        if (topRankResponse.getRankList().size() != 0) {
                            emptyTipText.setVisibility(View.GONE);
                            displayedRanks.clear();
                            rankData.addAll(topRankResponse.getRankList());

                            int rankDataSize = rankData.size();
                            if (rankDataSize > pageSize) {
                                pageCount = rankDataSize / pageSize;
                                if (rankDataSize % pageSize != 0) {
                                    pageCount += 1;
                                }
                                currentPage = 1;
                                for (int i = 0; i < currentPage * pageSize; i++) {
                                    pageRanks.add(rankData.get(i));
                                }
                                displayedRanks.addAll(pageRanks);
                                Message msg = handler.obtainMessage(13);
                                handler.sendMessage(msg);
                            } else {
                                displayedRanks.addAll(rankData);
                                Message msg = handler.obtainMessage(12);
                                handler.sendMessage(msg);
                            }
                        } else {
                            hasNextRankPage = false;
                            rankListView.setPullUpEnabled(hasNextRankPage);
                            emptyTipText.setVisibility(View.VISIBLE);
                            emptyTipText.setText(getStringRes("dk_rank_null"));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int responseCode, int statusCode, int errorCode,
                       String message) {
        // Any failure hides loading and turns off both pulls, so no paging is attempted on a list
        // that did not load; a session error goes to onSessionInvalid, and other failures toast
        // the empty-rank text for their request code.
        hideLoading();
        rankListView.setPullDownEnabled(false);
        rankListView.setPullUpEnabled(false);
        // 1004: 用户会话失效
        if (1004 == errorCode) {
            onSessionInvalid();
        } else {
            switch (responseCode) {
                case 14:
                    Toast.makeText(hostActivity, getStringRes("dk_rank_null"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 15:
                    Toast.makeText(hostActivity, getStringRes("dk_rank_null"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    Toast.makeText(hostActivity,
                            getStringRes("dk_chess_rank_null"), Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onProgress(long totalSize, long currSize, int requestID) {
    }

    /**
     * Called when the list is pulled up. On tab 0 the window end moves down by pageSize, capped at
     * the total, and the newly covered rows are appended: with 37 ranks an end of 30 becomes 37,
     * adding rows 30 to 36. On tab 1 the next page of rankData is added, and the last page takes
     * only the remainder.
     */
    @Override
    public void onLoadMore() {
        if (rankType == 1) {
            if (selectedTab == 0) {
                int windowEndOld = windowEnd;
                windowEnd += pageSize;
                windowEnd = windowEnd > totalMyRanks ? totalMyRanks : windowEnd;
                appendMyRanks(windowEndOld, windowEnd);
                handler.sendEmptyMessage(0);
            } else if (selectedTab == 1) {
                currentPage++;
                // Past the last page the counter is pulled back and no message is sent, so the
                // adapter keeps its rows.
                if (currentPage > pageCount) {
                    currentPage = pageCount;
                } else {
                    // With 23 ranks and 3 pages, page 2 covers rows 10 to 19 and page 3, the last,
                    // rows 20 to 22.
                    int currentIndex = (currentPage - 1) * pageSize;
                    pageRanks.clear();
                    if (currentPage < pageCount) {
                        for (int i = currentIndex; i < currentIndex + pageSize; i++) {
                            pageRanks.add(rankData.get(i));
                        }
                        displayedRanks.addAll(pageRanks);
                    } else if (currentPage == pageCount) {
                        int rankDataSize = rankData.size();
                        for (int i = currentIndex; i < rankDataSize; i++) {
                            pageRanks.add(rankData.get(i));
                        }
                        displayedRanks.addAll(pageRanks);
                    }
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Called when the list is pulled down; it grows the tab-0 window upward by pageSize, clamped
     * at 0, and prepends the new rows. Moving windowStart from 15 to 5 adds rows 5 to 14 and puts
     * the user at index 20 on row 15.
     */
    @Override
    public void onRefresh() {
        int windowStartOld = windowStart;
        windowStart -= pageSize;
        windowStart = windowStart < 0 ? 0 : windowStart;
        prependMyRanks(windowStart, windowStartOld);
        scrollPosition = myRankIndex - windowStart;
        handler.sendEmptyMessage(1);
    }

    /**
     * Refills pageMyRanks with rows from (inclusive) to to (exclusive) and inserts them at the
     * head of displayedMyRanks; pageMyRanks is the batch the handler passes to the adapter, so it
     * must be refilled before each message.
     */
    private void prependMyRanks(int from, int to) {
        pageMyRanks.clear();
        for (int i = from; i < to; i++) {
            pageMyRanks.add(myRankData.get(i));
        }
        displayedMyRanks.addAll(0, pageMyRanks);
    }

    /**
     * Same batch refill as prependMyRanks, but the rows go to the tail of displayedMyRanks.
     */
    private void appendMyRanks(int from, int to) {
        pageMyRanks.clear();
        for (int i = from; i < to; i++) {
            pageMyRanks.add(myRankData.get(i));
        }
        displayedMyRanks.addAll(displayedMyRanks.size(), pageMyRanks);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the rank module as the close button does: finish, then notify the
        // controller's close callback, before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            DKPlatformController.getInstance().getCloseRankCallback()
                    .onLeaveDKRankModule();
        }
        return super.onKeyDown(keyCode, event);
    }

    class ChessAwardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the participation item at the broadcast's index with award status 2 and
            // redraws the list; a missing index (-1) or one outside chessRankItems is ignored.
            if ("com.bridetra.competition.chess.award.change"
                    .equals(intent.getAction())) {
                int uiIndex = intent.getIntExtra(
                        "dk_competition_chess_index_award", -1);
                if (uiIndex != -1 && chessRankItems != null
                        && uiIndex >= 0 && uiIndex < chessRankItems.size()) {
                    chessRankItems.get(uiIndex).setAwardStatus(2);
                    if (chessRankAdapter != null) {
                        chessRankAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    // 更新昵称Receiver
    class NicknameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes whichever non-chess rank tab is visible so a changed nickname shows in its
            // rows; the header name is refreshed in onResume.
            if ("com.bridetra.competition.nonchess.update.nickname"
                    .equals(intent.getAction())) {
                if (selectedTab == 1) {
                    nonchessMyRankAdapter.setOrientation(orientation);
                } else if (selectedTab == 0) {
                    nonchessRankAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
