/*
 * Shows a dialog-style screen for one recommended game and starts its download. The game data,
 * download type and layout flag arrive as launch extras; initView fills the name, description,
 * icon and size, and chooses one or two download buttons. The start button reacts to a touch
 * released inside it and the normal button to a click, and both call startDownload. startDownload
 * checks the size and required fields and the click guard, sends statistics chosen by the download
 * type, then hands off to DownloadController, whose callback closes the activity. The close and
 * back icons close it without downloading.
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

import com.bridetra.platform.single.core.PlatformImpl;
import com.bridetra.platform.single.download.DownloadController;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.view.ClickGuard;
import com.bridetra.platform.single.util.FormatUtil;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.sdk.download.IDownloadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * Class name: DKStartDownloadActivity.java 
 * Class description: 游戏推荐图标点击,弹出的下载对话框
 * 
 */
@SuppressLint("NewApi")
public class DKStartDownloadActivity extends DKBaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Required: initView reads it without a null check, so the launch intent must carry this
	 * serialized extra.
	 */
	private RecommendGameData gameData;
	/**
	 * Selects the statistics event in statisticDownload; it is 0 when the extra is absent.
	 */
	private int downloadType;
	private Button normalDownloadButton;
	private Button startDownloadButton;
	private TextView headTitleView;
	private ImageView backView;
	private ImageView closeView;
	private TextView gameNameView;
	private TextView gameContentView;
	private TextView gameSizeView;
	private ImageView imageView;
	/**
	 * When null, only the single start button is shown, whatever the game supports.
	 */
	private DKCrossRecommendData dkCrossData;

	private Logger logger = Logger.getLogger(DKStartDownloadActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent startIntent = getIntent();
		
		gameData = (RecommendGameData) startIntent.getSerializableExtra("intent_data_dk_down_load_game_data");
		downloadType =  startIntent.getIntExtra("intent_data_dk_down_load_game_type", 0);

		dkCrossData = PlatformImpl.getInstance().getGameInfo();
		int flag = startIntent.getIntExtra("intent_data_dk_down_load_game_flag", 1);
		if(0 == flag){
			setContentView(ResourceUtil.getLayoutId(this,
					"dk_layout_download_dialog"));
		}else{
			setContentView(ResourceUtil.getLayoutId(this,
					"dk_layout_download_dialog"));
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		logger.debug("onCreate  mType = "+downloadType);
		
		initView();
	}
	private void initView(){
		
		gameNameView = (TextView) findViewById(ResourceUtil.getViewId(this, "txtGameName"));
		gameContentView = (TextView)findViewById(ResourceUtil.getViewId(this, "txtGameContent"));
		gameSizeView = (TextView)findViewById(ResourceUtil.getViewId(this, "txtGameSize"));
		imageView = (ImageView)findViewById(ResourceUtil.getViewId(this, "gameImage"));
		headTitleView = (TextView) findViewById(ResourceUtil.getViewId(this, "dkMainHeadTxt"));
		
		// The header title is a fixed literal, not a string resource.
		gameNameView.setText(gameData.getGameName());
		headTitleView.setText("游戏介绍");
		
		String gameDes = gameData.getGameDesc();
		// GONE removes the description from the layout, rather than leaving an empty view.
		if (gameDes != null) {
			logger.debug("initView  des != null");
			gameContentView.setVisibility(View.VISIBLE);
			gameContentView.setText(gameDes);
		}else{
			gameContentView.setVisibility(View.GONE);
		}
		// The icon loads only when a network is available and the shared loader exists; otherwise
		// the image view keeps its layout default.
		if(NetworkUtils.isNetworkAvailable()){
			ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
			if(imageLoader!=null) {
				imageLoader.displayImage(gameData.getGameIconUrl(), imageView);
			}
		}
		// The size extra is a string: it is parsed as a long, converted by FormatUtil and suffixed
		// with "M".
		StringBuffer sizeSb = new StringBuffer();
		sizeSb.append(FormatUtil.toMegabytes(Long.valueOf(gameData.getApkSize())))
				.append("M");
		gameSizeView.setText(sizeSb.toString());
		closeView = (ImageView) findViewById(ResourceUtil
				.getViewId(this, "dkMainHeadClose"));
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(this);
		backView = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"dkMainHeadBack"));
		backView.setOnClickListener(this);
		startDownloadButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"startAndSaveDownloadbtn"));
		// The start button uses a touch listener rather than a click listener; see onTouch.
		startDownloadButton.setOnTouchListener(this);
		normalDownloadButton = (Button) findViewById(ResourceUtil.getViewId(this,
				"nomalDownloadbtn"));
		normalDownloadButton.setOnClickListener(this);
		// Two buttons appear only when cross data exists and the support flag is exactly 1. The
		// start button is then labelled as the save download and the normal button is shown; any
		// other flag value keeps one button with the plain start label.
		if (dkCrossData != null&& gameData.getIsSupportHDown() == 1) {
			logger.debug("initView  mCrossData != null && mDLdata.getHdownFlag() == 1");
			normalDownloadButton.setVisibility(View.VISIBLE);
			startDownloadButton.setText(ResourceUtil.getStringId(this, "dk_saveDownload"));
			normalDownloadButton.setText(ResourceUtil.getStringId(this, "dk_normalDownload"));
		} else {
			normalDownloadButton.setVisibility(View.GONE);
			startDownloadButton.setText(ResourceUtil.getStringId(this, "dk_txt_start_download"));
		}
	}

	private void startDownload() {
		String gameIcon = gameData.getGameIconUrl();
		String fileName = gameData.getApkName();
		String fileid = gameData.getGameId();
		String fileLogoName = gameData.getGameName();
		String downUrl = gameData.getGameDownloadUrl();
		String packageName = gameData.getPackageName();

		// A missing or non-numeric size skips the download, as the null checks below do.
		long apksize;
		try {
			apksize = Long.parseLong(gameData.getApkSize());
		} catch (NumberFormatException e) {
			return;
		}

		gameData.getBannerUrl();
		long fileSize = 0;
		
		// Skips the download when the click guard reports a repeated click
		if (fileName != null && fileid != null && downUrl != null && !ClickGuard.getInstance().isRapidClick()) {
			// Statistics are sent only for downloads that pass every check above, and before the
			// hand-off.
			statisticDownload(fileid);
			// The parsed size goes back as a string. The callback finishes the activity on any
			// reported status.
			DownloadController.download(DKStartDownloadActivity.this, packageName, 
					fileLogoName, fileid, apksize + "", downUrl, gameIcon, new IDownloadCallback() {

				@Override
				public void onDownloadAction(String status) {
					DKStartDownloadActivity.this.finish();
				}
			});
		}
	}
	
	/**
	 * Each download type maps to an event name, a trailing number and an event id; a type matching
	 * no step sends nothing. For example, STEP_3 sends "notice_download" with 1 and event "10009",
	 * and STEP_5 differs from STEP_4 only in sending 2.
	 */
	private void statisticDownload(String gameid){
		logger.debug("statisticDownLoad  gameid = "+gameid+" mType = "+downloadType);
		if(downloadType == SdkConstants.STEP_0){
			SdkFacade.getInstance().sendRecommendStatistics("ads_download", gameid, "",2);
			SdkFacade.getInstance().onEvent(this, "10007", gameid);
		}else if(downloadType == SdkConstants.STEP_1){
			SdkFacade.getInstance().sendRecommendStatistics("ads_download", gameid, "",1);
			SdkFacade.getInstance().onEvent(this, "10007", gameid);
		}else if(downloadType == SdkConstants.STEP_2){
			SdkFacade.getInstance().sendRecommendStatistics("inads_download", gameid, "",1);
			SdkFacade.getInstance().onEvent(this, "10008", gameid);
		}else if(downloadType == SdkConstants.STEP_3){
			SdkFacade.getInstance().sendRecommendStatistics("notice_download", gameid, "",1);
			SdkFacade.getInstance().onEvent(this, "10009", gameid);
		}else if(downloadType == SdkConstants.STEP_4){
			SdkFacade.getInstance().sendRecommendStatistics("statistics_single_game_download", gameid, "",1);
			SdkFacade.getInstance().onEvent(this, "10004", gameid);
		}else if(downloadType == SdkConstants.STEP_5){
			SdkFacade.getInstance().sendRecommendStatistics("statistics_single_game_download", gameid, "",2);
			SdkFacade.getInstance().onEvent(this, "10004", gameid);
		}else if(downloadType == SdkConstants.STEP_6){
			SdkFacade.getInstance().sendRecommendStatistics("statistics_suspend2_download", gameid, "",1);
			SdkFacade.getInstance().onEvent(this, "10004", gameid);
		}else if(downloadType == SdkConstants.STEP_7){
			SdkFacade.getInstance().sendRecommendStatistics("statistics_boutique_download", gameid, "",1);
			SdkFacade.getInstance().onEvent(this, "10004", gameid);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ids are looked up by name from resources on each click rather than through a generated R
		// class.
		int tittle_close_btnId=ResourceUtil.getViewId(this, "dkMainHeadClose");
		int tittle_back_btnId=ResourceUtil.getViewId(this, "dkMainHeadBack");
		int btnNomalId=ResourceUtil.getViewId(this, "nomalDownloadbtn");
		
		// Close and back both finish without starting a download.
		if (v.getId() == tittle_close_btnId || v.getId()== tittle_back_btnId) {
			DKStartDownloadActivity.this.finish();
		} else if (v.getId() == btnNomalId) {
			logger.debug("onClick btnNomalId");
			startDownload();
		}

	}

	/**
	 * Releasing a touch inside the start button calls startDownload. The click
	 * guard stops the repeats from starting more downloads.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int btnStartSaveId=ResourceUtil.getViewId(this, "startAndSaveDownloadbtn");
		// ACTION_UP coordinates are relative to the view. A finger dragged off the button and
		// lifted outside its bounds does not start a download.
		if(v.getId()==btnStartSaveId && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= 0 && event.getX() < v.getWidth()
				&& event.getY() >= 0 && event.getY() < v.getHeight()){
			logger.debug("onTouch btnStartSaveId");
			startDownload();
		} 
		// Returning true consumes every event, so the button's own touch handling, such as its
		// pressed state, never runs.
		return true;
	}

}
