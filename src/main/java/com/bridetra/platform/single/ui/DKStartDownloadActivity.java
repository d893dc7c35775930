/*
 * Shows a download dialog for one recommended game passed in the intent and queues its APK with
 * the DownloadManager. onCreate reads the game data, download type and display flag from the
 * intent, plus cross-recommend info from PlatformApiImpl. initView then fills in the name,
 * description and size and wires up the controls. The close and back icons finish the activity.
 * The normal button, and the start button through a touch listener, call startDownload. That
 * method checks the fields, click rate, network and any existing item, adds the task, records
 * statistics by download type and closes the dialog.
 */
package com.bridetra.platform.single.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ClickThrottle;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;

@SuppressLint("NewApi") public class DKStartDownloadActivity extends DKBaseActivity implements View.OnClickListener,View.OnTouchListener{

	// 控件
	// 名称
	private TextView gameNameView;
	// 简介
	private TextView gameContentView;
	// 大小
	private TextView gameSizeView;
	
	private ImageView gameImageView;

	private ImageView closeImageView;
	
	private ImageView backImageView;
	
	private Button normalDownloadButton;
	
	private Button startDownloadButton;
	
	//自定义的日志系统
	private Logger logger = Logger.getLogger(DKStartDownloadActivity.class.getSimpleName());
	// 传过来的游戏详细数据
	private RecommendGameData gameData;
	/**
	 * Null when PlatformApiImpl holds no game info; in that case only the single start button is
	 * shown.
	 */
	private DKCrossRecommendData crossData;
	
	/**
	 * Chooses which statistics keys statisticDownload records; it is 0 when the intent carries no
	 * type.
	 */
	private int downloadType ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The game data extra is required: initView reads from it with no null check.
		gameData = (RecommendGameData)intent.getSerializableExtra("intent_data_dk_down_load_game_data");
		downloadType = intent.getIntExtra("intent_data_dk_down_load_game_type",0);
		crossData = PlatformApiImpl.getInstance().getGameInfo();
		int flag = getIntent().getIntExtra(
				"intent_data_dk_down_load_game_flag", 1);
		// The flag defaults to 1, so only an explicit 0 selects the transparent layout.
		if (flag == 0) {
			// 下载弹窗不需要Dialog背景.
			setContentView(R.getLayoutId(this, "dk_layout_download_dialog_transparent"));
		} else {
			setContentView(R.getLayoutId(this, "dk_layout_download_dialog"));
		}
		//始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        logger.info("onCreate  mType = " + downloadType);
        initView();
	}

	// 初始化控件
	private void initView() {
		gameNameView = (TextView) findViewById(R.getViewId(this, "txtGameName"));
		gameContentView = (TextView) findViewById(R.getViewId(this, "txtGameContent"));
		gameSizeView = (TextView) findViewById(R.getViewId(this, "txtGameSize"));
		
		gameImageView = (ImageView)findViewById(R.getViewId(this, "gameImage"));
		// The game image stays hidden; no icon is loaded into it here.
		gameImageView.setVisibility(View.GONE);
		gameNameView.setText(gameData.getGameName());
		String des = gameData.getGameDesc();
		// A null description hides the text view rather than showing an empty line.
		if (des != null) {
			logger.info("initView  des != null");
			gameContentView.setVisibility(View.VISIBLE);
			gameContentView.setText(des);
		}
		else{
			gameContentView.setVisibility(View.GONE);
		}
		StringBuffer sb = new StringBuffer();
		// Long.valueOf throws NumberFormatException if the size is not a plain integer string,
		// so onCreate fails for such data.
		sb.append(DateUtils.formatSize((Long.valueOf(gameData.getApkSize())))).append("M");
		// The text is whatever formatSize returns for the parsed size, followed by "M".
		gameSizeView.setText(sb.toString());

		closeImageView = (ImageView) findViewById(R.getViewId(this, "dkMainHeadClose"));
		closeImageView.setOnClickListener(this);
		backImageView = (ImageView) findViewById(R.getViewId(this, "dkMainHeadBack"));
		backImageView.setOnClickListener(this);
		
		startDownloadButton = (Button) findViewById(R.getViewId(this, "startAndSaveDownloadbtn"));
		startDownloadButton.setOnTouchListener(this);
		normalDownloadButton = (Button) findViewById(R.getViewId(this, "nomalDownloadbtn"));
		normalDownloadButton.setOnClickListener(this);
		
		// Two buttons appear only when cross data exists and the game's support flag equals 1. The
		// start button then shows the save-download label and the normal button becomes visible.
		// Otherwise a single start button is shown.
		if(crossData !=null && gameData.getSupportHDown() == 1 ){
			logger.info("initView  mCrossData != null && mDLdata.getHdownFlag() == 1");
			normalDownloadButton.setVisibility(View.VISIBLE);
			startDownloadButton.setText(R.getStringId(this, "dk_saveDownload"));
			normalDownloadButton.setText(R.getStringId(this, "dk_normalDownload"));
		}else{
			normalDownloadButton.setVisibility(View.GONE);
			startDownloadButton.setText(R.getStringId(this, "dk_txt_start_download"));
		}
	}

	private void startDownload() {
		String apkUrl = gameData.getGameDownloadUrl();
		String size = gameData.getApkSize();
		String apkId = gameData.getGameId();
		String apkImg = gameData.getGameIconUrl();
		String apkName = gameData.getApkName();
		String channelId = gameData.getPackageName();
		// A missing or non-numeric size starts no download, as a null one does below.
		long version;
		try {
			// The parsed apk size, not the version string, is what goes to addDownloadTask as the
			// long version argument.
			version = Long.parseLong(gameData.getApkSize());
		} catch (NumberFormatException e) {
			return;
		}
		String apkAchieve = gameData.getVersion();

		// If any of size, id or name is null, or the click comes too fast, nothing happens and the
		// dialog stays open.
		if (size != null && apkId != null && apkName != null && !ClickThrottle.isRapidClick()) {// 快速点击限制
			if (NetworkUtil2.isNetworkAvailable()) {
				long completeSize = 0L;
				GPDownloadItemInput input = DownloadItemManager.getInstance().getDownloadItem(apkId);
				// An existing item in state 2 gets the download-running message and no new task.
				// Any other existing item resumes from its completed size, and a game with no item
				// starts at 0.
				if (input != null && input.getDownloadState() == 2) {
					Toast.makeText(this, R.getStringId(this, "dk_txt_download_running"), Toast.LENGTH_SHORT).show();
					return;
				} else if (input != null) {
					completeSize = input.getCompleteSize();
				}
				DownloadManager.getInstance().addDownloadTask(apkId,
						apkUrl, apkName, apkImg,
						gameData.getGameName(), channelId, version,
						apkAchieve, completeSize);
				statisticDownload(apkId);
				logger.info("gameid:" + apkId);
				Toast.makeText(this,  R.getStringId(this, "dk_begin_download"), Toast.LENGTH_SHORT)
						.show();
				// The dialog closes only after a task has been queued; the network-error branch
				// leaves it open for another try.
				this.finish();
			} else { // 网络异常
				Toast.makeText(this, R.getStringId(this, "dk_payment_error_2003"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void statisticDownload(String gameId) {
		logger.info("statisticDownLoad  gameid = " + gameId + " mType = " + downloadType);
		// 统计一次下载行为
		if (downloadType == Constants.DOWNLOAD_TYPE_AD_UPGRADE) {
			StatisticsManager.getInstance().record("ads_download", gameId, "",
					2);
			StatisticsManager.getInstance().recordEvent(this, "10007", gameId);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_AD) {
			StatisticsManager.getInstance().record("ads_download", gameId, "",
					1);
			StatisticsManager.getInstance().recordEvent(this, "10007", gameId);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_INNER_AD) {
			StatisticsManager.getInstance().record("inads_download", gameId, "",
					1);
			StatisticsManager.getInstance().recordEvent(this, "10008", gameId);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_NOTICE) {
			StatisticsManager.getInstance().record("notice_download", gameId, "",
					1);
			StatisticsManager.getInstance().recordEvent(this, "10009", gameId);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_SINGLE_GAME) {
			StatisticsManager.getInstance().record("statistics_single_game_download", gameId, "",
					1);
			StatisticsManager.getInstance().recordEvent(this, "10004", gameId);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_SINGLE_GAME_UPGRADE) {
			StatisticsManager.getInstance().record("statistics_single_game_download", gameId, "",
					2);
			StatisticsManager.getInstance().recordEvent(this, "10004", gameId);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_SUSPEND) {
			StatisticsManager.getInstance().record("statistics_suspend2_download", gameId, "",
					1);
			StatisticsManager.getInstance().recordEvent(this, "10004", gameId);
		} else if (downloadType == Constants.DOWNLOAD_TYPE_BOUTIQUE) {
			StatisticsManager.getInstance().record("statistics_boutique_download", gameId, "",
					1);
			StatisticsManager.getInstance().recordEvent(this, "10004", gameId);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Ids are looked up by name on each click and compared with the clicked view's id.
		int btnDismissId = R.getViewId(this, "dkMainHeadClose");
		int btnBackId = R.getViewId(this, "dkMainHeadBack");
		int btnNomalId = R.getViewId(this, "nomalDownloadbtn");
		
		int id = view.getId();
		if(id == btnDismissId ||  id == btnBackId){
			this.finish();
		}
		else if(id == btnNomalId){
			logger.info("onClick btnNomalId");
			startDownload();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int btnStartSaveId = R.getViewId(this, "startAndSaveDownloadbtn");
		
		int id = view.getId();
		if(id == btnStartSaveId){
			// Download starts only on ACTION_UP inside the button's bounds. For example, on a
			// 200-pixel-wide button, x from 0 up to just under 200 counts, so sliding off before
			// release cancels it.
			if(event.getAction() == MotionEvent.ACTION_UP
					&& event.getX() >= 0 && event.getX() < view.getWidth()
					&& event.getY() >= 0 && event.getY() < view.getHeight()){
				logger.info("onTouch btnStartSaveId");
				startDownload();
			}
			// Returning true consumes every touch on the start button, so its click handling never
			// runs. Touches on other views return false and pass on.
			return true;
		}
		return false;
	}

}
