/*
 * Shows a competition's ranking screen in two modes chosen by the competition type in the launch
 * intent: type 1 (non-chess) has my-rank, top-rank and rules tabs, type 0 (chess) has a
 * participation list and a rules tab. Tab clicks go through switchTab, which either fills an
 * adapter from cached data or sends an HTTP request (ids 14, 15, 16) whose reply arrives in
 * onSuccess or onFailure. onSuccess fills static lists and posts a handler message whose code
 * tells the handler how to push rows into an adapter. Lists, adapters and paging indices are
 * static, so they outlive view rebuilds and later instances until releaseResources runs in
 * onDestroy. My-rank paging slides a window over the full list through pull-down and pull-up, and
 * top-rank paging appends pages of ten.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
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
import com.bridetra.platform.single.callback.DKCloseRankCallback;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.item.CompetitionItem;
import com.bridetra.platform.single.item.DKCompetitionItem;
import com.bridetra.platform.single.item.NonchessMyRankItem;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.MyRankResponse;
import com.bridetra.platform.single.net.response.PartMatchResponse;
import com.bridetra.platform.single.net.response.TopRankResponse;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;

public class DKRankActivity extends DKBaseActivity implements
		HttpCallback, PullRefreshListView.OnPullListener {
	/**
	 * Static pointer to the most recent instance, used as the Context for toasts, resource lookups
	 * and the chess adapter.
	 */
	private static Activity hostActivity = null;
	private UserInfo userInfo = null;
	private DKCompetitionItem competitionItem = null;
	private LayoutInflater inflater = null;
	/**
	 * Full my-rank list as returned by the server. It is filled only while empty, so it also acts
	 * as the "already loaded" marker.
	 */
	private static ArrayList<NonchessMyRankItem> allRankItems = null;
	/**
	 * Scratch slice built just before a handler message 0, 1 or 11, which the handler then hands
	 * to the my-rank adapter.
	 */
	private static ArrayList<NonchessMyRankItem> pageItems = null;
	/**
	 * Every my-rank row shown so far, kept in screen order, so an empty adapter can be refilled in
	 * one step.
	 */
	private static LinkedList<NonchessMyRankItem> displayedItems = null;
	/**
	 * Full top-rank list, the page most recently cut from it, and all pages appended so far.
	 */
	private static ArrayList<NonchessMyRankItem> topRankItems = null;
	private static ArrayList<NonchessMyRankItem> topRankCurrentPage = null;
	private static ArrayList<NonchessMyRankItem> topRankPageItems = null;
	private static ArrayList<CompetitionItem> chessRankItems;

	/**
	 * Only one of these receivers is registered, depending on competitionType, and onDestroy
	 * unregisters the same one.
	 */
	private DKRankActivity.ChessAwardReceiver awardReceiver;
	private NicknameChangeReceiver nicknameReceiver;

	/**
	 * Built with the no-argument constructor during instance creation, so messages are handled on
	 * the UI thread. Codes: 0 append at the bottom, 1 prepend at the top, 2 append a top-rank
	 * page, 10 whole my-rank list, 11 first my-rank window, 12 whole top-rank list, 13 first
	 * top-rank page, 14 chess list. refreshComplete runs first to stop any pull indicator.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.refreshComplete();
			switch (msg.what) {
			case 0:
				myRankAdapter.addItemsAtBottom(pageItems);
				// bottomIndex is the exclusive end of the shown window, so reaching bottomBoundary
				// (the list size) means the last row is visible and pulling up is switched off.
				if (bottomIndex >= bottomBoundary) {
					hasMoreDown = false;
					listView.setPullUpEnabled(hasMoreDown);
				}
				break;
			case 1:
				myRankAdapter.addItemsAtTop(pageItems);
				// topBoundary only ever holds 0 here, so the window has reached the first row.
				if (topIndex <= topBoundary) {
					hasMoreUp = false;
					listView.setPullDownEnabled(hasMoreUp);
				}
				break;
			case 2:
				topRankAdapter.addItems(topRankCurrentPage, orientation);
				if (topRankAdapter.getCount() >= topRankItems.size()) {
					hasMoreTop = false;
					listView.setPullUpEnabled(hasMoreTop);
				}
				break;
			// The whole list fits on one page, so the view scrolls straight to the user's own row
			// and both pull directions are disabled.
			case 10:
				myRankAdapter.addItemsAtTop(allRankItems);
				listView.refreshComplete();
				selectionIndex = myRankPosition;
				listView.setSelection(selectionIndex);
				hasMoreUp = false;
				hasMoreDown = false;
				listView.setPullUpEnabled(hasMoreDown);
				listView.setPullDownEnabled(hasMoreUp);
				break;
			case 11:
				myRankAdapter.addItemsAtTop(pageItems);
				listView.refreshComplete();
				// The adapter starts at topIndex, so the user's row sits at myRankPosition -
				// topIndex. For example, rank index 37 with window start 32 gives row 5.
				selectionIndex = myRankPosition - topIndex;
				listView.setSelection(selectionIndex);
				if (topIndex == topBoundary) {
					hasMoreUp = false;
					listView.setPullDownEnabled(hasMoreUp);
				}
				if (bottomIndex == bottomBoundary) {
					hasMoreDown = false;
					listView.setPullUpEnabled(hasMoreDown);
				}
				break;
			case 12:
				// The whole top list fits on one page, so pull-up is disabled before the rows are
				// added.
				hasMoreTop = false;
				listView.setPullUpEnabled(hasMoreTop);
				topRankAdapter.addItems(topRankItems, orientation);
				break;
			case 13:
				topRankAdapter.addItems(topRankPageItems, orientation);
				break;
			case 14:
				chessRankAdapter.setItems(chessRankItems);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Button closeButton = null;
	private Button accountSetButton = null;
	private TextView titleText = null;
	private TextView userNameText = null;
	private TextView awardText = null;
	private RelativeLayout userInfoLayout = null;
	private RelativeLayout tabLayout = null;
	private ImageView myPartMatchTab = null;
	private ImageView myRankTab = null;
	private ImageView topRankTab = null;
	private ImageView rulesTab = null;
	private LinearLayout rankContentLayout = null;
	private ImageView gameTipIcon = null;

	private View rankListView = null;
	private PullRefreshListView listView = null;
	private static NonchessRankAdapter myRankAdapter = null;
	private static CompetitionRankAdapter chessRankAdapter = null;
	private static NonchessRankAdapter topRankAdapter = null;
	private View rulesView = null;
	private TextView rulesText = null;
	private TextView rankAwardText = null;

	private RelativeLayout loadingLayout = null;
	private View loadingView = null;
	private TextView emptyText = null;

	/**
	 * 0 portrait, 1 landscape, -1 until initData reads the configuration.
	 */
	private int orientation = -1;
	/**
	 * Tab index within the current mode. Non-chess uses 0 my rank, 1 top rank, 2 rules. Chess uses
	 * 0 participation, 1 rules.
	 */
	private int selectedTab = 0;
	/**
	 * 1 non-chess, 0 chess, taken from the competition item. Any other value leaves the content
	 * view unset.
	 */
	private int competitionType = -1;

	/**
	 * Rows per page for both paging schemes and for the five-above/five-below window around the
	 * user's rank.
	 */
	private final int itemsPerPage = 10;
	/**
	 * Sent as the pagesize parameter of the top-rank request.
	 */
	private final String pageSizeParam = "50";

	/**
	 * myRankPosition is the user's index in allRankItems. [topIndex, bottomIndex) is the slice
	 * shown, bounded by topBoundary and bottomBoundary (the list size). selectionIndex is the
	 * adapter row to scroll to.
	 */
	private static int myRankPosition = 0;
	private static int topBoundary = 0;
	private static int bottomBoundary = 0;
	private static int topIndex = 0;
	private static int bottomIndex = 0;
	private static int selectionIndex = 0;

	/**
	 * Whether pull-down or pull-up can still load rows on the my-rank tab (Up, Down) or the
	 * top-rank tab (Top). They are reapplied to the list view whenever views are rebuilt.
	 */
	private static boolean hasMoreUp = true;
	private static boolean hasMoreDown = true;
	private static boolean hasMoreTop = true;
	private static int topRankPageCount = 0;
	private static int topRankCurrentPageIndex = 0;

	private final static boolean useLocalData = false;
	private final static boolean showDebugInfo = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 1;
			if (competitionType == 1) {
				setContentView(getLayoutRes("dk_main_nonchess_land"));
			} else if (competitionType == 0) {
				setContentView(getLayoutRes("dk_main_chess_land"));
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 0;
			if (competitionType == 1) {
				setContentView(getLayoutRes("dk_main_nonchess_port"));
			} else if (competitionType == 0) {
				setContentView(getLayoutRes("dk_main_chess_port"));
			}
		}
		initViews();

		String nickName = AccountServiceProvider.getInstance().getAccountInfo()
				.getNickName();
		if (nickName == null || "".equals(nickName)) {
			userNameText.setText(getStringRes("dk_user_nickname_default"));
		} else {
			userNameText.setText(nickName);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setOverlayEnabled(true);
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, which happens later inside initData.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without an application context on the platform singleton, the app's launch activity is
		// started with CLEAR_TOP and this screen closes before any views or receivers are set up.
		if (DKPlatform.getInstance().getApplicationContext()==null) {
			final PackageManager packageManager= this.getBaseContext().getPackageManager(); 
			final Intent intent= packageManager.getLaunchIntentForPackage(this.getBaseContext().getPackageName()); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			this.startActivity(intent);
			this.finish();
		} else {
			initData(savedInstanceState);
			initViews();
		}		
	}

	/**
	 * The intent must carry a DKCompetitionItem under "dk_competition_data", because
	 * getCompetitionType is called on it directly. It also sets the orientation, restores the tab,
	 * creates any missing static lists, picks the layout and registers the broadcast receiver.
	 */
	private void initData(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		if (userInfo == null) {
			userInfo = AccountServiceProvider.getInstance().getAccountInfo();
		}
		if (competitionItem == null) {
			competitionItem = (DKCompetitionItem)intent.getSerializableExtra("dk_competition_data");
			competitionType = competitionItem.getCompetitionType();
		}
		hostActivity = this;
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 0;
		} else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 1;
		}
		// Uses the same key that onSaveInstanceState writes, so the tab survives recreation.
		if (savedInstanceState != null) {
			selectedTab = savedInstanceState.getInt("selectTabNumber");
		}
		
		// Lists are created only when null, so data already loaded by an earlier instance is kept.
		if (competitionType == 1) {// nonchessrank
			if (allRankItems == null) {
				allRankItems = new ArrayList<NonchessMyRankItem>();
			}
			if (topRankItems == null) {
				topRankItems = new ArrayList<NonchessMyRankItem>();
			}
			if (displayedItems == null) {
				displayedItems = new LinkedList<NonchessMyRankItem>();
			}
			if (topRankPageItems == null) {
				topRankPageItems = new ArrayList<NonchessMyRankItem>();
			}
			if (pageItems == null) {
				pageItems = new ArrayList<NonchessMyRankItem>();
			}
			if (topRankCurrentPage == null) {
				topRankCurrentPage = new ArrayList<NonchessMyRankItem>();
			}
			if (orientation == 0) {
				setContentView(getLayoutRes("dk_main_nonchess_port"));
			} else if (orientation == 1) {
				setContentView(getLayoutRes("dk_main_nonchess_land"));
			}
		} else if (competitionType == 0) {// chessrank
			if (chessRankItems == null)
				chessRankItems = new ArrayList<CompetitionItem>();
			if (orientation == 0) {
				setContentView(getLayoutRes("dk_main_chess_port"));
			} else if (orientation == 1) {
				setContentView(getLayoutRes("dk_main_chess_land"));
			}
		}

		// Colour value 0 is fully transparent, so the window itself draws no background behind the
		// layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		if (competitionType == 0) {// chess
			IntentFilter filter = new IntentFilter("com.bridetra.competition.chess.award.change");
			awardReceiver = new ChessAwardReceiver();
			registerReceiver(awardReceiver, filter);
		} else if (competitionType == 1) {// nonchess
			IntentFilter filter = new IntentFilter("com.bridetra.competition.nonchess.update.nickname");
			nicknameReceiver = new NicknameChangeReceiver();
			registerReceiver(nicknameReceiver, filter);
		}
	}

	/**
	 * Marks the chess entry at the broadcast index with award status 2 and redraws. An index that
	 * is missing (-1) or out of range is ignored.
	 */
	class ChessAwardReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.bridetra.competition.chess.award.change".equals(intent
					.getAction())) {
				int index = intent.getIntExtra("dk_competition_chess_index_award", -1);
				if (index >= 0 && chessRankItems != null
						&& index < chessRankItems.size()) {
					chessRankItems.get(index).setAwardStatus(2);
					chessRankAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Redraws whichever non-chess list tab is showing so rows pick up a changed nickname. The
	 * rules tab needs no refresh.
	 */
	class NicknameChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bridetra.competition.nonchess.update.nickname".equals(intent.getAction())) {
            	if (selectedTab == 1) {
            		topRankAdapter.setOrientation(orientation);
                    // refresh for top rank
            	} else if (selectedTab == 0) {
            		myRankAdapter.notifyDataSetChanged();
                    // refresh for myRank
            	}              
            }
        }
    }

	@Override
	protected void onDestroy() {
		// Matches the guard in onCreate. When that branch finished early, no receiver was
		// registered and no static state was built.
		if (DKPlatform.getInstance().getApplicationContext()!=null) {			
			if (competitionType == 0) {
				unregisterReceiver(awardReceiver);
			} else if (competitionType == 1) {
				unregisterReceiver(nicknameReceiver);
			}
			// Clears all static state so the next opening of this screen, possibly for another
			// competition, fetches fresh data.
			releaseResources();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Refreshes the nickname, which can change in the account screen opened from btnAccountSet,
	 * and redraws the adapter of the visible list tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String nickName = AccountServiceProvider.getInstance().getAccountInfo()
				.getNickName();
		if (nickName == null || "".equals(nickName)) {
			userNameText.setText(getStringRes("dk_user_nickname_default"));
		} else {
			userNameText.setText(nickName);
		}
		if (competitionType == 0) {
			if (selectedTab == 0){
				if (chessRankAdapter != null) {
					chessRankAdapter.notifyDataSetChanged();
				}
			}			
		} else if (competitionType == 1) {
			if (selectedTab == 0){
				if (myRankAdapter != null) {
					myRankAdapter.notifyDataSetChanged();
				}
			} else if (selectedTab == 1){
				if (topRankAdapter != null) {
					topRankAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Empties and nulls every static list and adapter and restores the paging indices and flags to
	 * their starting values. switchTab and onSuccess load only into empty lists, so without this a
	 * later instance would show stale rows.
	 */
	private void releaseResources() {
		if (allRankItems != null) {
			allRankItems.clear();
			allRankItems = null;
		}
		if (pageItems != null) {
			pageItems.clear();
			pageItems = null;
		}
		if (displayedItems != null) {
			displayedItems.clear();
			displayedItems = null;
		}
		if (topRankItems != null) {
			topRankItems.clear();
			topRankItems = null;
		}
		if (topRankCurrentPage != null) {
			topRankCurrentPage.clear();
			topRankCurrentPage = null;
		}
		if (topRankPageItems != null) {
			topRankPageItems.clear();
			topRankPageItems = null;
		}
		if (chessRankItems != null) {
			chessRankItems.clear();
			chessRankItems = null;
		}
		if (myRankAdapter != null) {
			myRankAdapter = null;
		}
		if (topRankAdapter != null) {
			topRankAdapter = null;
		}
		if (chessRankAdapter != null) {
			chessRankAdapter = null;
		}

		myRankPosition = 0;
		topBoundary = 0;
		bottomBoundary = 0;
		topIndex = 0;
		bottomIndex = 0;
		topRankPageCount = 0;
		topRankCurrentPageIndex = 0;
		hasMoreUp = true;
		hasMoreDown = true;
		hasMoreTop = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectTabNumber", selectedTab);
	}

	/**
	 * Rebinds every view field from the current content view and must run after each
	 * setContentView. It rebuilds the list and rules views, restores pull flags, creates any
	 * missing static adapters, then styles and fills the selected tab.
	 */
	private void initViews() {
		userInfoLayout = (RelativeLayout)findViewById(getIdRes("userInfoLayout"));
		// Posted so the animation runs after layout, when the cup view has a real width and height
		// for the scale pivot.
		userInfoLayout.post(new Runnable() {
			@Override
			public void run() {
				startCupAnimation();
			}
		});

		loadingLayout = (RelativeLayout)findViewById(getIdRes("loadingLayout"));
		loadingView = findViewById(getIdRes("loadingView"));
		closeButton = (Button) findViewById(getIdRes("btnClose"));
		closeButton.setOnClickListener(new ButtonClickListener());
		accountSetButton = (Button) findViewById(getIdRes("btnAccountSet"));
		accountSetButton.setOnClickListener(new ButtonClickListener());

		titleText = (TextView) findViewById(getIdRes("txtCompetitionTitle"));
		if (competitionItem != null) {
			titleText.setText(competitionItem.getCompetitionTitle());
		}
		userNameText = (TextView) findViewById(getIdRes("txtUserName"));
		// Only the landscape layouts contain the award text view.
		if (orientation == 1) {
			awardText = (TextView) findViewById(getIdRes("txtAward"));
			awardText.setText(competitionItem.getCompetitionAwardTitle());
		}
		tabLayout = (RelativeLayout)findViewById(getIdRes("btnRankLayout"));
		if (competitionType == 0) {
			myPartMatchTab = (ImageView) findViewById(getIdRes("imgMyPartMatch"));
			myPartMatchTab.setOnClickListener(new ButtonClickListener());
		} else if (competitionType == 1) {
			myRankTab = (ImageView) findViewById(getIdRes("imgMyRank"));
			topRankTab = (ImageView) findViewById(getIdRes("imgTopRank"));
			myRankTab.setOnClickListener(new ButtonClickListener());
			topRankTab.setOnClickListener(new ButtonClickListener());
		}
		rulesTab = (ImageView) findViewById(getIdRes("imgRules"));
		rulesTab.setOnClickListener(new ButtonClickListener());
		rankContentLayout = (LinearLayout)findViewById(getIdRes("rank_content_layout"));
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		// Inflated without a parent, so switchTab decides when and where each view is attached.
		rankListView = inflater.inflate(getLayoutRes("dk_rank_listview_nonchess"), null);
		emptyText = (TextView) rankListView.findViewById(getIdRes("txtLoadNullTip"));
		listView = (PullRefreshListView) rankListView
				.findViewById(getIdRes("rankListViewNonchess"));
		// Pull flags come from the static state. With data present, a window already touching
		// either end disables that direction.
		if (competitionType == 1) {
			if (selectedTab == 0) {
				listView.setPullDownEnabled(hasMoreUp);
				listView.setPullUpEnabled(hasMoreDown);
				if (allRankItems != null
						&& allRankItems.size() != 0) {
					if (topIndex == topBoundary) {
						hasMoreUp = false;
						listView.setPullDownEnabled(hasMoreUp);
					}
					if (bottomIndex == bottomBoundary) {
						hasMoreDown = false;
						listView.setPullUpEnabled(hasMoreDown);
					}
				}
			} else if (selectedTab == 1) {
				// The top-rank list only grows downward, page by page.
				listView.setPullDownEnabled(false);
				listView.setPullUpEnabled(hasMoreTop);
			}
		}
		listView.setOnRefreshListener(this);
		rulesView = inflater
				.inflate(getLayoutRes("dk_rank_view_rules"), null);
		rulesText = (TextView) rulesView.findViewById(getIdRes("rank_rules_text"));
		rankAwardText = (TextView) rulesView
				.findViewById(getIdRes("rank_award_text"));

		if (competitionType == 1) {
			// Created once and kept across instances. The my-rank adapter always gets orientation
			// 0, while the top-rank adapter gets the current orientation and needs a non-null
			// userInfo.
			if (myRankAdapter == null) {
				if (userInfo != null) {
					myRankAdapter = new NonchessRankAdapter(
							this, 0, userInfo.getUserId());
				}
			}
			if (topRankAdapter == null) {
				topRankAdapter = new NonchessRankAdapter(
						this, orientation, userInfo.getUserId());
			}
			updateNonchessTabs(selectedTab);
		} else if (competitionType == 0) {
			if (chessRankAdapter == null) {
				chessRankAdapter = new CompetitionRankAdapter(hostActivity);
				chessRankAdapter.setCompetitionInfo(userInfo.getUserId(),
						userInfo.getSessionId(),
						competitionItem.getCompetitionID(),
						competitionItem.getCompetitionTitle());
			}
			updateChessTabs(selectedTab);
		}
		// Runs after the tab styling so the selected tab's content is attached and loaded.
		switchTab(selectedTab);

		if (competitionType == 1 && selectedTab == 1) {
			topRankAdapter.setOrientation(orientation);
		}
		
		// Only the portrait layouts hold the game tip icon.
		if (orientation == 0) {
			gameTipIcon = (ImageView) findViewById(getIdRes("dkGameTipIcon"));
			gameTipIcon.setImageResource(getDrawableRes("dk_game_competition_icon"));
		}
	}

	/**
	 * Enlarges the cup image 1.4 times around its centre (a shift by 1 halves the width and
	 * height), then spins it endlessly about its own centre at a constant 5 seconds per turn.
	 * Parent clipping is turned off so the enlarged, rotating image can draw past its parent's
	 * bounds.
	 */
	private void startCupAnimation() {
		ImageView competitionCupView = (ImageView) findViewById(getIdRes("competition_cup_bg"));
		Matrix matrix = competitionCupView.getImageMatrix();
		matrix.postScale(1.4f, 1.4f, competitionCupView.getWidth() >> 1,
				competitionCupView.getHeight() >> 1);
		competitionCupView.setImageMatrix(matrix);
		competitionCupView.invalidate();

		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(5000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		((ViewGroup) competitionCupView.getParent()).setClipChildren(false);
		competitionCupView.startAnimation(rotateAnimation);
	}

	AnimationDrawable loadingAnimation;

	/**
	 * The loading frame animation starts in a posted runnable, so it begins after the view has
	 * been laid out instead of during the current call.
	 */
	private void showLoading() {
		if (View.GONE == loadingLayout.getVisibility()) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		loadingAnimation = (AnimationDrawable) loadingView.getBackground();
		loadingLayout.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
	}

	private void hideLoading() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Any null or empty id shows a toast and sends nothing. Otherwise the spinner shows, the empty
	 * hint hides, and request 14 is sent with this activity as callback, so the result arrives in
	 * onSuccess or onFailure.
	 */
	private void loadMyRank(String uid, String sid, String competitionid) {
		if (uid == null || "".equals(uid)) {
			Toast.makeText(this, "Illegal userid", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sid == null || "".equals(sid)) {
			Toast.makeText(this, "Illegal sessionid", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (competitionid == null || "".equals(competitionid)) {
			Toast.makeText(this, "Illegal competitionid", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		showLoading();
		emptyText.setVisibility(View.GONE);
		String reqParams = RequestBuilder.getInstance().buildMyRankRequest(uid, sid, competitionid);
		HttpClient.getInstance().sendRequest(
				"https://gamesdk.example/standalone/nonchessRankList", 14,
				reqParams, this);
	}

	/**
	 * Sends request 15 with the competition id and page size. Only the competition id is checked.
	 */
	private void loadTopRank(String competitionid, String pagesize) {
		if (competitionid == null || "".equals(competitionid)) {
			Toast.makeText(this, "Illegal competitionid", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		showLoading();
		emptyText.setVisibility(View.GONE);
		String reqParams = RequestBuilder.getInstance().build(15, "competitionid", competitionid, "pagesize", pagesize);
		HttpClient.getInstance().sendRequest(
				"http://gamesdk.example/standalone/nonchessTopRank", 15,
				reqParams, this);
	}

	/**
	 * Same checks as loadMyRank, then sends request 16 for the chess participation list.
	 */
	private void loadParticipation(String uid, String sid, String competitionid) {
		if (uid == null || "".equals(uid)) {
			Toast.makeText(this, "Illegal userid", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sid == null || "".equals(sid)) {
			Toast.makeText(this, "Illegal sessionid", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (competitionid == null || "".equals(competitionid)) {
			Toast.makeText(this, "Illegal competitionid", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		showLoading();
		emptyText.setVisibility(View.GONE);
		String reqParams = RequestBuilder.getInstance().buildAttendsRequest(uid, sid, competitionid);
		HttpClient.getInstance().sendRequest(
				"http://gamesdk.example/standalone/queryAttends", 16, reqParams, this);
	}

	/**
	 * Gives the chosen tab the selected background. The other tabs are raised first and the chosen
	 * one last, so it draws above overlapping siblings; swapping that order would hide the active
	 * tab.
	 */
	private void updateNonchessTabs(int selected) {
		switch (selected) {
		case 0:
			myRankTab.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
			topRankTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			rulesTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			rulesTab.bringToFront();
			topRankTab.bringToFront();
			tabLayout.bringChildToFront(myRankTab);
			break;
		case 1:
			myRankTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			topRankTab.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
			rulesTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			myRankTab.bringToFront();
			rulesTab.bringToFront();
			tabLayout.bringChildToFront(topRankTab);
			break;
		case 2:
			myRankTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			topRankTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			rulesTab.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
			myRankTab.bringToFront();
			topRankTab.bringToFront();
			tabLayout.bringChildToFront(rulesTab);
			break;
		default:
			break;
		}
	}

	/**
	 * Chess version with two tabs, using the same last-raised-draws-on-top order.
	 */
	private void updateChessTabs(int selected) {
		switch (selected) {
		case 0:
			myPartMatchTab.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
			rulesTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			rulesTab.bringToFront();
			tabLayout.bringChildToFront(myPartMatchTab);
			break;
		case 1:
			myPartMatchTab.setBackgroundResource(getDrawableRes("dk_btn_tab_normal"));
			rulesTab.setBackgroundResource(getDrawableRes("dk_btn_tab_selected"));
			myPartMatchTab.bringToFront();
			tabLayout.bringChildToFront(rulesTab);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the content area with the list or rules view for the mode, then binds data. A list
	 * tab requests data only when its static list is empty and the network is up; otherwise it
	 * refills the adapter from cached rows. Switching back to a tab therefore never refetches.
	 */
	private void switchTab(int tab) {
		rankContentLayout.removeAllViews();
		if (competitionType == 1) {
			if (tab == 0 || tab == 1) {
				rankContentLayout.addView(rankListView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			} else if (tab == 2) {
				rankContentLayout.addView(rulesView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
		} else if (competitionType == 0) {
			if (tab == 0) {
				rankContentLayout.addView(rankListView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			} else if (tab == 1) {
				rankContentLayout.addView(rulesView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		if (tab == 0) {
			if (competitionType == 1) {
				listView.setAdapter(myRankAdapter);
				listView.setPullDownEnabled(hasMoreUp);
				listView.setPullUpEnabled(hasMoreDown);
				if (allRankItems != null && allRankItems.size() == 0
						&& userInfo != null && competitionItem != null) {
					if (NetworkUtil.isNetworkAvailable()) {
						loadMyRank(userInfo.getUserId(),
								userInfo.getSessionId(),
								competitionItem.getCompetitionID());
					} else {
						Toast.makeText(
								hostActivity,
								ResourceUtil
										.getString(hostActivity,
												"dk_payment_yeepay_net_error"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					emptyText.setVisibility(View.GONE);
					// The adapter can be empty while displayedItems still holds rows, so it is
					// refilled in one step before scrolling back to the saved row.
					if (myRankAdapter.getCount() == 0) {
						myRankAdapter.addItemsAtTop(displayedItems);
					}
					listView.setSelection(selectionIndex);
					// Fewer than 10 rows means the whole list is already shown, so neither pull
					// can add anything.
					if (myRankAdapter.getCount() < 10) {
						listView.setPullDownEnabled(false);
						listView.setPullUpEnabled(false);
					}
				}
			} else if (competitionType == 0) {
				listView.setAdapter(chessRankAdapter);
				listView.setPullDownEnabled(false);
				listView.setPullUpEnabled(false);
				if (chessRankItems != null && chessRankItems.size() == 0
						&& userInfo != null && competitionItem != null) {
					if (NetworkUtil.isNetworkAvailable()) {
						loadParticipation(userInfo.getUserId(),
								userInfo.getSessionId(),
								competitionItem.getCompetitionID());
					} else {
						Toast.makeText(
								hostActivity,
								ResourceUtil
										.getString(hostActivity,
												"dk_payment_yeepay_net_error"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					emptyText.setVisibility(View.GONE);
					chessRankAdapter.setItems(chessRankItems);
				}
			}
		} else if (tab == 1) {
			if (competitionType == 1) {
				listView.setAdapter(topRankAdapter);
				listView.setPullDownEnabled(false);
				listView.setPullUpEnabled(hasMoreTop);
				if (topRankItems != null && topRankItems.size() == 0
						&& competitionItem != null) {
					if (NetworkUtil.isNetworkAvailable()) {
						loadTopRank(competitionItem.getCompetitionID(),
								pageSizeParam);
					} else {
						Toast.makeText(
								hostActivity,
								ResourceUtil
										.getString(hostActivity,
												"dk_payment_yeepay_net_error"),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					emptyText.setVisibility(View.GONE);
					// Shows only the pages appended so far, not the full top list.
					topRankAdapter.setItems(topRankPageItems, orientation);
				}
			} else if (competitionType == 0) {
				// Tab 1 in chess mode is the rules tab. The rules and award texts are HTML and are
				// rendered through Html.fromHtml.
				hideLoading();
				rulesText.setText(Html.fromHtml(competitionItem
						.getCompetitionRules()));
				rankAwardText.setText(Html.fromHtml(competitionItem
						.getCompetitionAward()));
			}
		} else if (tab == 2) {
			hideLoading();
			rulesText.setText(Html.fromHtml(competitionItem
					.getCompetitionRules()));
			rankAwardText.setText(Html.fromHtml(competitionItem
					.getCompetitionAward()));
		}
	}

	@Override
	public void onSuccess(int requestId, BaseResponse response, int errCode) {
		hideLoading();
		switch (requestId) {
		case 14:// nonchess my rank list
			MyRankResponse myRanked = (MyRankResponse) response;
			if (response.getErrorCode() == 0) {
				if (allRankItems != null
						&& allRankItems.size() == 0) {
					if (myRanked.getRankList().size() != 0) {
						emptyText.setVisibility(View.GONE);
						displayedItems.clear();
						allRankItems.addAll(myRanked.getRankList());
						myRankPosition = myRanked.getMyRankIndex();
						bottomBoundary = allRankItems.size();
						// Ten rows or fewer are shown whole through message 10.
						if (allRankItems.size() <= itemsPerPage) {
							pageItems.addAll(allRankItems);
							displayedItems.addAll(allRankItems);
							Message message = handler.obtainMessage(10);
							handler.sendMessage(message);
						} else {
							// The window aims for five rows above and five below the user's row,
							// clamped to the list. With 50 rows: rank 3 gives 0..10, rank 20 gives
							// 15..25, rank 48 gives 40..50 (end exclusive).
							topIndex = (myRankPosition - 5) < 0 ? 0 : (myRankPosition - 5);
							topIndex = topIndex < (bottomBoundary - itemsPerPage) ? topIndex : (bottomBoundary - itemsPerPage);
							bottomIndex = (myRankPosition + 5) < itemsPerPage ? itemsPerPage : (myRankPosition + 5);
							bottomIndex = bottomIndex < bottomBoundary ? bottomIndex : bottomBoundary;
							Log.e("topDefault", topIndex + "");
							Log.e("bottomDefault", bottomIndex + "");
							for (int i = topIndex; i < bottomIndex; i++) {
								pageItems.add(allRankItems.get(i));
							}
							displayedItems.addAll(0, pageItems);
							Message message = handler.obtainMessage(11);
							handler.sendMessage(message);		
						}
					} else {
						// An empty ranking disables both pulls and shows the empty hint instead of
						// a list.
						hasMoreUp = false;
						hasMoreDown = false;
						listView.setPullUpEnabled(hasMoreDown);
						listView.setPullDownEnabled(hasMoreUp);
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getStringRes("dk_rank_null"));
					}					
				}
			}
			break;
		case 15:// nonchess top rank list
			TopRankResponse topRanked = (TopRankResponse) response;
			if (response.getErrorCode() == 0) {
				if (topRankItems != null && topRankItems.size() == 0) {
					if (topRanked.getRankList().size() != 0) {
						emptyText.setVisibility(View.GONE);
						topRankPageItems.clear();
						topRankItems.addAll(topRanked.getRankList());
						int listSize = topRankItems.size();
						if (listSize <= itemsPerPage) {
							topRankPageItems.addAll(topRankItems);
							Message message = handler.obtainMessage(12);
							handler.sendMessage(message);
						} else {
							// Page count is the ceiling of size/10; for example, 23 rows give 3
							// pages. Page 1, rows 0 to 9, is cut out and shown through message 13.
							topRankPageCount = listSize / itemsPerPage;
							if ((listSize % itemsPerPage) != 0) {
								topRankPageCount++;
							}
							topRankCurrentPageIndex = 1;
							for (int i = 0; i < (topRankCurrentPageIndex * itemsPerPage); i++) {
								topRankCurrentPage.add(topRankItems.get(i));
							}
							topRankPageItems.addAll(topRankCurrentPage);
							Message message = handler.obtainMessage(13);
							handler.sendMessage(message);
						}						
					} else {
						hasMoreTop = false;
						listView.setPullUpEnabled(hasMoreTop);
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getStringRes("dk_rank_null"));
					}			
				}
			}
			break;
		case 16:// chess part match list
			PartMatchResponse partMatchRanked = (PartMatchResponse) response;
			if (response.getErrorCode() == 0) {
				// The chess list is shown in one piece through message 14, with no paging.
				if (chessRankItems != null && chessRankItems.size() == 0) {
					if (partMatchRanked.getCompetitionList().size() != 0) {
						emptyText.setVisibility(View.GONE);
						chessRankItems.addAll(partMatchRanked.getCompetitionList());
						Message message = handler.obtainMessage(14);
						handler.sendMessage(message);						
					} else {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getStringRes("dk_chess_rank_null"));
					}
				}
			}
			break;
		}
	}

	@Override
	public void onFailure(int requestId, int httpPostStatusCode,
			int netWorkErrCode, String message) {
		hideLoading();
		listView.setPullDownEnabled(false);
		listView.setPullUpEnabled(false);
		// 1004: the session is no longer valid
		if (1004 == netWorkErrCode) {
            this.onSessionInvalid();
        } else {
    		switch (requestId) {
			case 14:
				Toast.makeText(hostActivity,
						getStringRes("dk_rank_null"),
						Toast.LENGTH_SHORT).show();
				break;
			case 15:
				Toast.makeText(hostActivity,
						getStringRes("dk_rank_null"),
						Toast.LENGTH_SHORT).show();
				break;
			case 16:
				Toast.makeText(
						hostActivity,
						getStringRes("dk_chess_rank_null"),
						Toast.LENGTH_SHORT).show();
				break;
			}
        }
	}

	@Override
	public void onError(HttpError error, int requestId) {
	}

	@Override
	public void onProgress(long byteSent, long totalBytes, int requestId) {
	}

	@Override
	public void onLoadMore() {
		if (competitionType == 1) {
			if (selectedTab == 0) {
				int startIndex = bottomIndex;
				bottomIndex = (startIndex + itemsPerPage);
				if (bottomIndex > bottomBoundary) {
					bottomIndex = bottomBoundary;
				}
				appendItems(startIndex, bottomIndex);
				handler.sendEmptyMessage(0);
			} else if (selectedTab == 1) {
				topRankCurrentPageIndex++;
				// Already past the last page: the index is pulled back and no message is posted.
				if (topRankCurrentPageIndex > topRankPageCount) {
					topRankCurrentPageIndex = topRankPageCount;
					return;
				}
				final int startIndex = (topRankCurrentPageIndex - 1)
						* itemsPerPage;
				topRankCurrentPage.clear();
				// Pages before the last take exactly 10 rows. The last page takes the remainder,
				// so with 23 rows page 3 takes rows 20 to 22.
				if (topRankCurrentPageIndex < topRankPageCount) {
					for (int i = startIndex; i < (startIndex + itemsPerPage); i++) {
						topRankCurrentPage.add(topRankItems.get(i));
					}
					topRankPageItems.addAll(topRankCurrentPage);
				} else if (topRankCurrentPageIndex == topRankPageCount) {
					final int listSize = topRankItems.size();
					for (int i = startIndex; i < listSize; i++) {
						topRankCurrentPage.add(topRankItems.get(i));
					}
					topRankPageItems.addAll(topRankCurrentPage);
				}
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onRefresh() {
		int bound = topIndex;
		topIndex = (topIndex - itemsPerPage);
		if (topIndex < 0) {
			topIndex = 0;
		}
		prependItems(topIndex, bound);
		selectionIndex = myRankPosition - topIndex;
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Copies rows [startIndex, endIndex) into pageItems, cleared first because the handler reads
	 * it next, and inserts them at the front of displayedItems so screen order is kept.
	 */
	private void prependItems(int startIndex, int endIndex) {
		pageItems.clear();
		for (int i = startIndex; i < endIndex; i++) {
			pageItems.add(allRankItems.get(i));
		}
		displayedItems.addAll(0, pageItems);
	}

	/**
	 * Same as prependItems, but the rows go at the end of displayedItems.
	 */
	private void appendItems(int startIndex, int endIndex) {
		pageItems.clear();
		for (int i = startIndex; i < endIndex; i++) {
			pageItems.add(allRankItems.get(i));
		}
		displayedItems.addAll(displayedItems.size(), pageItems);
	}

	/**
	 * Repeated taps caught by ClickGuard are dropped. Views are matched by resource ids looked up
	 * by name. The rules tab maps to index 2 in non-chess mode and 1 in chess mode, and both
	 * first-tab images map to 0.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            boolean fastClick = ClickGuard.getInstance().isRapidClick();
            if (fastClick) {
                return;
            }
			if (ResourceUtil.getId(hostActivity, "btnClose") == v.getId()) {
				// Only this close button notifies the close-rank callback. Leaving through the
				// back key does not.
				finish();
                DKCloseRankCallback callBack = DKPlatformController.getInstance().getCloseRankCallback();
                if (null != callBack) {
                    callBack.onLeaveDKRankModule();
                }
			} else if (ResourceUtil.getId(hostActivity, "btnAccountSet") == v.getId()) {
				Intent intent = new Intent(DKRankActivity.this,
						DKAccountManagerActivity.class);
				startActivity(intent);
			} else {
				int myRankId = ResourceUtil.getId(hostActivity, "imgMyRank");
				int myPartMatchId = ResourceUtil.getId(hostActivity, "imgMyPartMatch");
				int topRankId = ResourceUtil.getId(hostActivity, "imgTopRank");
				int ruleId = ResourceUtil.getId(hostActivity, "imgRules");
				if (myRankId == v.getId() || myPartMatchId == v.getId()) {
					selectedTab = 0;
				} else if (topRankId == v.getId()) {
					selectedTab = 1;
				} else if (ruleId == v.getId()) {
					if (competitionType == 1) {
						selectedTab = 2;
					} else if (competitionType == 0) {
						selectedTab = 1;
					}
				}
				if (competitionType == 1) {
					updateNonchessTabs(selectedTab);
				} else if (competitionType == 0) {
					updateChessTabs(selectedTab);
				}
				switchTab(selectedTab);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen, and the event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
