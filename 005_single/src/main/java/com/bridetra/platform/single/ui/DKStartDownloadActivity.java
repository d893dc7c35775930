/*
 * Shows a detail dialog for one game passed in the intent as DownloadGameData and lets the user
 * start its download. onCreate reads the game data, download type and flag, then initView fills in
 * the name, description, icon, size and buttons. Close and back finish the activity. Both download
 * buttons call startDownload, which hands the game's fields to DownloadLauncher and finishes the
 * activity when the download callback fires. reportDownloadStatistics maps gameType to a
 * recommendation report plus a tracking event.
 */
package com.bridetra.platform.single.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.single.download.DownloadLauncher;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.CrossGameData;
import com.bridetra.platform.single.item.DownloadGameData;
import com.bridetra.platform.single.net.NetworkChecker;
import com.bridetra.platform.single.statistics.GameStatistics;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.DownloadGuard;
import com.bridetra.platform.single.util.DownloadTypes;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.sdk.download.IDownloadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("NewApi")
public class DKStartDownloadActivity extends DKBaseActivity implements
        OnClickListener {

	private TextView gameNameView;// 游戏名字填写
	private TextView gameContentView;// 游戏介绍
	private TextView gameSizeView;// 大小填写
	private ImageView gameImageView;// 游戏的图标
	private ImageView headCloseView;// 头部关闭按钮
	private ImageView headBackView;// 头部返回按钮
	private TextView headTitleView;// 头部标题

	private Button saveDownloadButton;// 带存的下载按钮和普通的下载按钮
	private Button normalDownloadButton;// 普通的下载

	private DownloadGameData gameData;
	private CrossGameData crossGameData;
	private int gameType;
	private Logger logger = Logger.getLogger(DKStartDownloadActivity.class
	        .getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The game data extra must be present, because initView dereferences gameData with no null
		// check.
		gameData = (DownloadGameData) intent
		        .getSerializableExtra("intent_data_dk_down_load_game_data");
		// When the extra is missing, gameType is 0. It is used only for logging and in
		// reportDownloadStatistics.
		gameType = intent.getIntExtra(
		        "intent_data_dk_down_load_game_type", 0);
		// The SDK's cross-game info matters here only as a null check that decides whether the
		// second download button is shown.
		crossGameData = SdkManager.getInstance().getGameInfo();
		int dialogState = intent.getIntExtra(
		        "intent_data_dk_down_load_game_flag", 1);// 判断传递过来的表示

		if (0 == dialogState) {
			setContentView(ResourceUtil.getLayoutId(this, "dk_layout_download_dialog"));
		} else {
			setContentView(ResourceUtil.getLayoutId(this, "dk_layout_download_dialog"));
		}
		// 软键盘始终隐藏
		this.getWindow()
		        .setSoftInputMode(
		                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		logger.debug("onCreate  mType = " + gameType);
		initView();
	}

	/**
	 * 启动游戏下载，下载回调时关闭当前页面
	 */
	private void startDownload() {
		String gameIconUrl = gameData.getIconUrl();// 游戏的icon
		String gameUniKey = gameData.getGameUniKey();
		String linkurl = gameData.getDownloadUrl();
		String gameName = gameData.getGameName();// 游戏名
		String gamePath = gameData.getGamePath();
		String gameId = gameData.getGameId();
		// The size string must be a plain decimal number. Null, empty or non-numeric text throws
		// NumberFormatException before any guard below is checked. Because the value is parsed and
		// then turned back into text, "0123" is passed on as "123".
		long gameSize = Long.parseLong(gameData.getGameSize());
		gameData.getVersionCode();
		long fileVersionCode = 0;
		// A download starts only when the unique key, URL and path are all non-null and
		// DownloadGuard is not blocking. Otherwise the click does nothing and the dialog stays
		// open. The unique key is checked here but never passed on.
		if (gameUniKey != null && linkurl != null && gamePath != null
		        && !DownloadGuard.isBlocked()) {
			DownloadLauncher.startDownload(this, gameId, gameName, linkurl,
			        gameSize + "", gamePath, gameIconUrl,
			        new IDownloadCallback() {
				        // Any callback action closes the dialog; funcname is not inspected.
				        @Override
				        public void onDownloadAction(String funcname) {
					        DKStartDownloadActivity.this.finish();
				        }
			        });
		}
	}

	private void initView() {
		// 标题
		gameNameView = (TextView) findViewById(ResourceUtil.getId(this,
		        "txtGameName"));
		gameContentView = (TextView) findViewById(ResourceUtil.getId(this,
		        "txtGameContent"));
		gameSizeView = (TextView) findViewById(ResourceUtil.getId(this,
		        "txtGameSize"));
		gameImageView = (ImageView) findViewById(ResourceUtil.getId(this,
		        "gameImage"));
		headTitleView = (TextView) findViewById(ResourceUtil.getId(this,
		        "dkMainHeadTxt"));
		gameNameView.setText(gameData.getGameName());
		headTitleView.setText("游戏介绍");
		String description = gameData.getDescription();
		if (description != null) {
			logger.debug("initView  des != null");
			gameContentView.setVisibility(View.VISIBLE);
			gameContentView.setText(description);
		} else {
			gameContentView.setVisibility(View.GONE);
		}
		// 加载图片
		if (NetworkChecker.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
			if (imageLoader != null) {
				imageLoader.displayImage(gameData.getIconUrl(), gameImageView);
			}
		}
		// 设置游戏大小
		StringBuffer setGameSize = new StringBuffer();
		String gameSize = gameData.getGameSize();
		// This parse throws on a non-numeric size, just like startDownload. The converted text
		// gets an "M" suffix before it is shown.
		long size = Long.valueOf(gameSize).longValue();
		gameSize = DateUtil.toMegabytes(size);
		setGameSize.append(gameSize + "M");
		gameSizeView.setText(setGameSize.toString());
		// 设置头部关闭按钮可见和部分点击事件
		headCloseView = (ImageView) findViewById(ResourceUtil.getId(this,
		        "dkMainHeadClose"));
		headCloseView.setVisibility(View.VISIBLE);
		headCloseView.setOnClickListener(this);
		headBackView = (ImageView) findViewById(ResourceUtil.getId(this,
		        "dkMainHeadBack"));
		headBackView.setOnClickListener(this);
		// 下载按钮设置监听下载
		saveDownloadButton = (Button) findViewById(ResourceUtil.getId(this,
		        "startAndSaveDownloadbtn"));
		saveDownloadButton.setOnClickListener(this);
		normalDownloadButton = (Button) findViewById(ResourceUtil.getId(this,
		        "nomalDownloadbtn"));
		normalDownloadButton.setOnClickListener(this);
		// The second button appears with separate save and normal labels only when cross-game info
		// exists and the game's hdown flag is exactly 1. In every other case it is hidden and the
		// first button shows the plain start-download label.
		if (crossGameData != null && gameData.getHdownFlag() == 1) {
			logger.debug("initView  mCrossData != null && mDLdata.getHdownFlag() == 1");
			normalDownloadButton.setVisibility(View.VISIBLE);
			saveDownloadButton.setText(ResourceUtil.getString(this,
			        "dk_saveDownload"));
			normalDownloadButton.setText(ResourceUtil.getString(this,
			        "dk_normalDownload"));
		} else {
			normalDownloadButton.setVisibility(View.GONE);
			saveDownloadButton.setText(ResourceUtil.getString(this,
			        "dk_txt_start_download"));
		}
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by resource name on each click and compared with the clicked
		// view's id, rather than read from generated constants.
		int closeId = ResourceUtil.getId(this, "dkMainHeadClose");
		int backId = ResourceUtil.getId(this, "dkMainHeadBack");
		int btnSaveNomalId = ResourceUtil.getId(this, "startAndSaveDownloadbtn");
		int btnNomalId = ResourceUtil.getId(this, "nomalDownloadbtn");
		int id = v.getId();
		// Both download buttons start the same download.
		if (id == closeId || id == backId) {
			finish();
		} else if (id == btnSaveNomalId || id == btnNomalId) {
			logger.debug("onClick btnNomalId");
			startDownload();
		}
	}

	/**
	 * 按下载类型上报下载统计
	 */
	private void reportDownloadStatistics(String game_id) {
		// Each branch sends one recommendation report with a category label and a trailing 1 or 2,
		// then one tracking event for the same game id. The paired ads types and the paired
		// single-game types differ only in that trailing number. A gameType that matches no
		// constant, such as the default 0, sends nothing.
		logger.debug("statisticDownLoad  gameid = " + game_id + " mType = "
		        + gameType);
		if (gameType == DownloadTypes.ADS_DOWNLOAD_TYPE_2) {
			GameStatistics.getInstance().reportRecommendation(
			        "ads_download", game_id, "", 2);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10007",
			                game_id);
		} else if (gameType == DownloadTypes.ADS_DOWNLOAD_TYPE_1) {
			GameStatistics.getInstance().reportRecommendation(
			        "ads_download", game_id, "", 1);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10007",
			                game_id);
		} else if (gameType == DownloadTypes.INADS_DOWNLOAD_TYPE) {
			GameStatistics.getInstance().reportRecommendation(
			        "inads_download", game_id, "", 1);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10008",
			                game_id);
		} else if (gameType == DownloadTypes.NOTICE_DOWNLOAD_TYPE) {
			GameStatistics.getInstance().reportRecommendation(
			        "notice_download", game_id, "", 1);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10009",
			                game_id);
		} else if (gameType == DownloadTypes.SINGLE_GAME_DOWNLOAD_TYPE_1) {
			// The single-game, suspend2 and boutique branches share the same tracking code and
			// differ only in their report label and trailing number.
			GameStatistics
			        .getInstance()
			        .reportRecommendation(
			                "statistics_single_game_download",
			                game_id, "", 1);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10004",
			                game_id);
		} else if (gameType == DownloadTypes.SINGLE_GAME_DOWNLOAD_TYPE_2) {
			GameStatistics
			        .getInstance()
			        .reportRecommendation(
			                "statistics_single_game_download",
			                game_id, "", 2);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10004",
			                game_id);
		} else if (gameType == DownloadTypes.SUSPEND2_DOWNLOAD_TYPE) {
			GameStatistics
			        .getInstance()
			        .reportRecommendation(
			                "statistics_suspend2_download",
			                game_id, "", 1);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10004",
			                game_id);
		} else if (gameType == DownloadTypes.BOUTIQUE_DOWNLOAD_TYPE) {
			GameStatistics
			        .getInstance()
			        .reportRecommendation(
			                "statistics_boutique_download",
			                game_id, "", 1);
			GameStatistics
			        .getInstance()
			        .track(this,
			                "10004",
			                game_id);
		}
	}

}
