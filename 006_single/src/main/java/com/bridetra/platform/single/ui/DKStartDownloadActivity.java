/*
 * Shows a confirmation dialog for downloading one game, described by a DownloadData passed in the
 * launching Intent, and hands the confirmed download to DownloadBridge. onCreate reads the data,
 * type and flag extras, picks a transparent or visible layout, then initView fills in the name,
 * description and size and decides whether one or two buttons appear. The normal button's click
 * path and the start button's touch path both lead to startDownload. startDownload checks for
 * missing fields, fast repeat taps, the network and an item already running. It then starts the
 * download, records statistics chosen by mType and closes the dialog.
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

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.download.DownloadBridge;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.GPDownloadManager;
import com.bridetra.platform.single.item.CrossData;
import com.bridetra.platform.single.item.DownloadData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.stat.StatManager;
import com.bridetra.platform.single.util.ClickUtil;
import com.bridetra.platform.single.util.DKConstants;
import com.bridetra.platform.single.util.DKLogger;
import com.bridetra.platform.single.util.FileSizeUtil;
import com.bridetra.platform.single.util.ResourceUtil;

/**
 * 是否确定下载的 Actiivity
 */
@SuppressLint("NewApi")
public class DKStartDownloadActivity extends DKBaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private TextView mTextViewGameName = null;
	private TextView mTextViewGameContent = null;
	private TextView mTextViewGameSize = null;
	private ImageView mImageViewGameImage = null;

	private ImageView mCloseBtn = null;
	private ImageView mBackBtn = null;

	private Button mNormalDownloadBtn = null;
	private Button mStartDownloadBtn = null;

	/**
	 * Read in onCreate and used by initView and startDownload without a null check, so the
	 * launching Intent must carry this extra.
	 */
	private DownloadData mDLdata = null;
	private CrossData mCrossData = null;
	/**
	 * Defaults to 0 when the extra is absent; recordDownloadStat sends nothing for a value that
	 * matches none of its DKConstants types.
	 */
	private int mType;
	private DKLogger mLogger = DKLogger.getLogger(DKStartDownloadActivity.class
			.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();

		mDLdata = (DownloadData) it
				.getSerializableExtra("intent_data_dk_down_load_game_data");
		mType = it.getIntExtra("intent_data_dk_down_load_game_type", 0);

		mCrossData = SdkManager.getInstance().getCrossData();

		// Defaults to 1, so only an explicit 0 selects the transparent layout.
		int flag = it.getIntExtra("intent_data_dk_down_load_game_flag", 1);
		if (flag == 0) {
			// 透明的dialog
			setContentView(ResourceUtil.getLayoutId(this,
					"dk_layout_download_dialog_transparent"));
		} else {
			// 显示的Dialog
			setContentView(ResourceUtil.getLayoutId(this, "dk_layout_download_dialog"));
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mLogger.debug("onCreate  mType = " + mType);
		// Must follow setContentView, because every findViewById in initView searches the layout
		// chosen above.
		initView();
	}

	private void initView() {
		mTextViewGameName = (TextView) findViewById(ResourceUtil.getId(this,
				"txtGameName"));
		mTextViewGameContent = (TextView) findViewById(ResourceUtil.getId(this,
				"txtGameContent"));
		mTextViewGameSize = (TextView) findViewById(ResourceUtil.getId(this,
				"txtGameSize"));
		mImageViewGameImage = (ImageView) findViewById(ResourceUtil.getId(this,
				"gameImage"));

		mImageViewGameImage.setVisibility(View.GONE);

		mTextViewGameName.setText(mDLdata.getGameName());
		String des = mDLdata.getDescription();
		if (des != null) {
			mLogger.debug("initView  des != null");
			mTextViewGameContent.setVisibility(View.VISIBLE);
			mTextViewGameContent.setText(des);
		} else {
			mTextViewGameContent.setVisibility(View.GONE);
		}
		// getFileSize returns a string that Long.valueOf parses, so it must hold a decimal long or
		// a NumberFormatException ends onCreate; the megabyte value gets an "M" suffix.
		StringBuffer size = new StringBuffer();
		size.append(
				FileSizeUtil.toMegabytes(Long
						.valueOf(mDLdata.getFileSize()))).append("M");

		mTextViewGameSize.setText(size.toString());

		mCloseBtn = (ImageView) findViewById(ResourceUtil.getId(this,
				"dkMainHeadClose"));
		mCloseBtn.setOnClickListener(this);

		mBackBtn = (ImageView) findViewById(ResourceUtil.getId(this,
				"dkMainHeadBack"));
		mBackBtn.setOnClickListener(this);

		mStartDownloadBtn = (Button) findViewById(ResourceUtil.getId(this,
				"startAndSaveDownloadbtn"));
		// The start button uses a touch listener rather than a click listener, so onTouch, not
		// onClick, is its path to startDownload.
		mStartDownloadBtn.setOnTouchListener(this);

		mNormalDownloadBtn = (Button) findViewById(ResourceUtil.getId(this,
				"nomalDownloadbtn"));
		mNormalDownloadBtn.setOnClickListener(this);

		// Two-button mode needs both cross data and a hdown flag of 1: the start button is
		// relabelled as the save download and the normal button appears; otherwise only the start
		// button shows, with the plain start label.
		if ((mCrossData != null) && (mDLdata.getHdownFlag() == 1)) {
			mLogger
					.debug("initView  mCrossData != null && mDLdata.getHdownFlag() == 1");
			mNormalDownloadBtn.setVisibility(View.VISIBLE);
			mStartDownloadBtn.setText(ResourceUtil.getString(this, "dk_saveDownload"));
			mNormalDownloadBtn.setText(ResourceUtil.getString(this, "dk_normalDownload"));
		} else {
			mNormalDownloadBtn.setVisibility(View.GONE);
			mStartDownloadBtn.setText(ResourceUtil.getString(this,
					"dk_txt_start_download"));
		}
	}

	private void startDownload() {
		String iconUrl = mDLdata.getIconUrl();
		String downloadUrl = mDLdata.getDownloadUrl();
		String gameId = mDLdata.getGameId();
		String gameName = mDLdata.getGameName();
		String filePath = mDLdata.getFilePath();
		String filemd5 = mDLdata.getFileMd5();
		// Parsed again here with the same rule as in initView.
		long fileSize = Long.parseLong(mDLdata.getFileSize());
		String supportedPackage = mDLdata.getSupportedPackage();
		// Stays 0 for a game with no existing item; an existing item that is not running supplies
		// its downloaded size instead, passed as the last argument to DownloadBridge.
		long downloaded = 0;

		// 没有给出下载地址、游戏的ID、游戏的包保存名称。
		if (downloadUrl == null || gameId == null || filePath == null)
			return;

		// A fast repeat tap is dropped silently, with no toast and no finish.
		if (!ClickUtil.isFastDoubleClick()) {
			if (NetworkUtil.isNetworkAvailable()) {
				GPDownloadItemInput item = GPDownloadManager.getInstance()
						.getDownloadItem(gameId);
				// Status 2 is the one case the toast reports as running, and it stops here without
				// starting a second download.
				if ((item != null) && (item.getStatus() == 2)) {
					// 不要重复下载，游戏已经在下载中
					Toast.makeText(this, ResourceUtil.getString(this, "dk_txt_download_running"), Toast.LENGTH_SHORT).show();
					return;
				} else if(item != null) {				
					downloaded = item.getDownloadedSize();
				}
				DownloadBridge.getInstance().startDownload(
						iconUrl, 
						gameId, 
						downloadUrl, 
						gameName, 
						filePath, 
						filemd5, 
						fileSize, 
						supportedPackage,
						downloaded);
				//执行相关播报
				recordDownloadStat(gameId);
				String message = ResourceUtil.getString(this, "dk_begin_download");
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				// The dialog closes only after a successful hand-off; with no network it stays
				// open, so the user can tap again.
				finish();
			} else {
				Toast.makeText(this, ResourceUtil.getString(this, "dk_payment_error_2003"), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
	
	
	/**
	 * Each known type sends one onEvent and one reportEvent. The silent variants pass 2 as the
	 * last onEvent argument and the others pass 1, and several types share the same report code,
	 * so the onEvent name is what tells them apart.
	 */
	private void recordDownloadStat(String gameId){
		mLogger.debug("statisticDownLoad  gameid = " + gameId
			+ " mType = " + mType);
		if(mType == DKConstants.DOWNLOAD_TYPE_AD_SILENT){
			StatManager.getInstance().onEvent("ads_download", 
					gameId, 
					"", 
					2);
			StatManager.getInstance().reportEvent(this,
					"10007", 
					gameId);
		}else if(mType == DKConstants.DOWNLOAD_TYPE_AD){
			StatManager.getInstance().onEvent("ads_download", 
					gameId, 
					"", 
					1);
			StatManager.getInstance().reportEvent(this,
					"10007", 
					gameId);
		}else if(mType == DKConstants.DOWNLOAD_TYPE_INNER_AD){
			StatManager.getInstance().onEvent("inads_download", 
					gameId, 
					"", 
					1);
			StatManager.getInstance().reportEvent(this,
					"10008",
					gameId);
		}else if(mType == DKConstants.DOWNLOAD_TYPE_NOTICE){
			StatManager.getInstance().onEvent("notice_download", 
					gameId, 
					"", 
					1);
			StatManager.getInstance().reportEvent(this,
					"10009",
					gameId);
		}else if(mType == DKConstants.DOWNLOAD_TYPE_SINGLE_GAME){
			StatManager.getInstance().onEvent("statistics_single_game_download", 
					gameId, 
					"", 
					1);
			StatManager.getInstance().reportEvent(this,
					"10004", 
					gameId);
		}else if(mType == DKConstants.DOWNLOAD_TYPE_SINGLE_GAME_SILENT){
			StatManager.getInstance().onEvent("statistics_single_game_download", 
					gameId, 
					"", 
					2);
			StatManager.getInstance().reportEvent(this,
					"10004", 
					gameId);
		}else if(mType == DKConstants.DOWNLOAD_TYPE_SUSPEND){
			StatManager.getInstance().onEvent("statistics_suspend2_download", 
					gameId, 
					"", 
					1);
			StatManager.getInstance().reportEvent(this,
					"10004", 
					gameId);
		}else if(mType == DKConstants.DOWNLOAD_TYPE_BOUTIQUE){
			StatManager.getInstance().onEvent("statistics_boutique_download", 
					gameId, 
					"", 
					1);
			StatManager.getInstance().reportEvent(this,
					"10004", 
					gameId);
		}		
	}



	/**
	 * Ids are looked up by name through ResourceUtil on every click instead of being compared with
	 * generated constants.
	 */
	@Override
	public void onClick(View v) {
		int rId_head_close_btn = ResourceUtil.getId(this,
				"dkMainHeadClose");
		int rId_head_back_btn = ResourceUtil.getId(this, "dkMainHeadBack");
		int rId_normal_download_btn = ResourceUtil.getId(this,
				"nomalDownloadbtn");

		int id = v.getId();
		if (id == rId_head_close_btn || id == rId_head_back_btn) {
			finish();
		} else if (id == rId_normal_download_btn) {
			mLogger.debug("onClick btnNomalId");
			// 普通下载
			startDownload();
		}
	}

	/**
	 * Consumes every event for the start button by returning true, and fires startDownload only on
	 * ACTION_UP inside the view's bounds, so a press dragged off the button starts nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int rId_startsaveDownload_btn = ResourceUtil.getId(this,
				"startAndSaveDownloadbtn");

		if (v.getId() == rId_startsaveDownload_btn) {
			// For example, with a button 200 pixels wide, a release at x = 210 fails the width
			// test and no download starts, while x = 199 passes.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& event.getX() >= 0 && event.getX() < v.getWidth()
					&& event.getY() >= 0 && event.getY() < v.getHeight()) {
				mLogger.debug("onTouch btnStartSaveId");
				startDownload();
			}
			return true;
		}
		return false;
	}
}
