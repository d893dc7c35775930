/*
 * Shows a download confirmation dialog for one game and starts either that game's download or a
 * cross-game alternative. onCreate reads a GameDownloadData, a type code and a layout flag from
 * the launching Intent and takes the shared CrossGameData from GameDataManager; initView then
 * fills the texts and decides which buttons show. The close and back icons and the normal button
 * go through onClick, while the main button goes through onTouch, which acts only on a release
 * inside its bounds. Both paths end in startDownload or startSaveDownload, which check required
 * fields, fast clicks, login and an already-running download before reporting statistics, starting
 * the download and finishing.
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

import com.bridetra.platform.single.g.GameDataManager;
import com.bridetra.platform.single.i.LoginChecker;
import com.bridetra.platform.single.item.CrossGameData;
import com.bridetra.platform.single.item.GameDownloadData;
import com.bridetra.platform.single.o.StatisticsReporter;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.DownloadHelper;
import com.bridetra.platform.single.util.DownloadTypes;
import com.bridetra.platform.single.util.DownloadUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;

@SuppressLint("NewApi")
public class DKStartDownloadActivity extends DKBaseActivity implements View.OnClickListener, View.OnTouchListener {
    
    private Logger mLogger = Logger.getLogger(DKStartDownloadActivity.class.getSimpleName());
    /**
     * Game to download, read from the Intent in onCreate; initView and the download methods
     * dereference it without a null check.
     */
    private GameDownloadData mDLdata;
    /**
     * Shared cross-game entry; when it is null, or when the game's hdown flag isn't 1, only the
     * single start-download button is offered.
     */
    private CrossGameData mCrossData;
    private ImageView mBackImageView;
    private ImageView mCloseImageView;
    private ImageView mGameImage;
    private TextView mNameText;
    private TextView mContentText;
    private TextView mSizeText;
    /**
     * Source type code from the Intent, defaulting to 0; statisticDownLoad maps it to a report
     * name and event id, and a value matching none of its DownloadTypes constants reports nothing.
     */
    private int mType;
    private Button mSaveAndStartBtn;
    private Button mStartBtn;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mDLdata = (GameDownloadData) intent.getSerializableExtra("intent_data_dk_down_load_game_data");
        mType = intent.getIntExtra("intent_data_dk_down_load_game_type", 0);
        mCrossData = GameDataManager.getInstance().getCrossData();
        // Flag 0 picks the transparent layout; any other value, including a missing extra (default
        // 1), uses the standard dialog layout.
        int flag = intent.getIntExtra("intent_data_dk_down_load_game_flag", 1);
        if(flag == 0){
            setContentView(ResourceUtil.getLayoutId(this, "dk_layout_download_dialog_transparent"));
        }else{
            setContentView(ResourceUtil.getLayoutId(this, "dk_layout_download_dialog"));
        }
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        mLogger.debug("onCreate  mType = " + mType);
        initView();
    }
    
    private void initView(){
        mNameText = (TextView) findViewById(ResourceUtil.getId(this, "txtGameName"));
        mContentText = (TextView) findViewById(ResourceUtil.getId(this, "txtGameContent"));
        mSizeText = (TextView) findViewById(ResourceUtil.getId(this, "txtGameSize"));
        mGameImage = (ImageView) findViewById(ResourceUtil.getId(this, "gameImage"));
        
        // The game image is always hidden here; only name, description and size are shown.
        mGameImage.setVisibility(View.GONE);
        mNameText.setText(mDLdata.getGameName());
        String des = mDLdata.getDescription();
        if(des != null){
            mLogger.debug("initView  des != null");
            mContentText.setVisibility(View.VISIBLE);
            mContentText.setText(des);
        }else{
            mContentText.setVisibility(View.GONE);
        }
        
        StringBuffer sizeString = new StringBuffer();
        // The size goes through Long.valueOf and DownloadUtil.formatSize, then gets an M suffix.
        sizeString.append(DownloadUtil.formatSize(Long.valueOf(mDLdata.getSize()))).append("M");
        mSizeText.setText(sizeString.toString());
        
        mCloseImageView = (ImageView) findViewById(ResourceUtil.getId(this, "dkMainHeadClose"));
        mCloseImageView.setOnClickListener(this);
        mBackImageView = (ImageView) findViewById(ResourceUtil.getId(this, "dkMainHeadBack"));
        mBackImageView.setOnClickListener(this);
        mSaveAndStartBtn = (Button) findViewById(ResourceUtil.getId(this, "startAndSaveDownloadbtn"));
        // The main button uses a touch listener rather than a click listener, so onTouch decides
        // when a press counts.
        mSaveAndStartBtn.setOnTouchListener(this);
        mStartBtn = (Button) findViewById(ResourceUtil.getId(this, "nomalDownloadbtn"));
        mStartBtn.setOnClickListener(this);
        // Two-button mode needs both cross data and hdown flag 1: the main button becomes the save
        // download and the second button the normal download; otherwise the second button is
        // hidden and the main button is a plain start download.
        if(mCrossData != null && mDLdata.getHdownFlag() == 1){
            mLogger.debug("initView  mCrossData != null && mDLdata.getHdownFlag() == 1");
            mStartBtn.setVisibility(View.VISIBLE);
            mSaveAndStartBtn.setText(ResourceUtil.getStringId(this, "dk_saveDownload"));
            mStartBtn.setText(ResourceUtil.getStringId(this, "dk_normalDownload"));
        }else{
            mStartBtn.setVisibility(View.GONE);
            mSaveAndStartBtn.setText(ResourceUtil.getStringId(this, "dk_txt_start_download"));
        }
    }
    
    /**
     * Downloads the game itself. It returns silently when URL, id or xsign is null or when
     * ClickGuard reports a fast click, and a logged-out user gets the error toast. If a stored
     * download id for the file name has status 2, the running toast is shown instead of starting
     * the download again.
     */
    private void startDownload(){
        String gameurl = mDLdata.getGameUrl();
        String gameid = mDLdata.getGameId(); 
        String gamename = mDLdata.getGameName();
        String xsign = mDLdata.getXsign(); 
        String filename = mDLdata.getFileName(); 
        if(gameurl == null || gameid == null || xsign == null){
            return ;
        }
        
        if(ClickGuard.isFastClick()){
            return;
        }
        
        if(LoginChecker.isLoggedIn()) {
            DownloadHelper instance = DownloadHelper.getInstance(this);
            long id = instance.getDownloadId(filename);
            if(id != 0 && 2 == DownloadUtil.getDownloadStatus(this, id)){
                Toast.makeText(this, ResourceUtil.getStringId(this, "dk_txt_download_running"), Toast.LENGTH_SHORT).show();
                return ;
            }
            // Statistics are reported before the download starts, and the dialog closes right
            // after.
            statisticDownLoad(gameid);
            DownloadUtil.download(this, gameurl, gamename, xsign, filename);
            finish();
        }else{
            Toast.makeText(this, ResourceUtil.getStringId(this, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Save-download path, reached only when cross data exists and hdown flag is 1. The pv
     * statistics fire on every call, before any check. If the cross app's file is installed, a
     * logged-in user gets the speed-download broadcast instead; otherwise the cross app is
     * downloaded under a name built from the game id, e.g. id 123 gives GameSearch19_123_60.apk.
     */
    private void startSaveDownload(){
        
        String gameid = mDLdata.getGameId(); 
        //统计
        StatisticsReporter.getInstance().report("hdown_pv", "", "", 0);
        StatisticsReporter.getInstance().onEvent(this, "10010", "");
        if(DownloadUtil.isInstalled(this, mCrossData.getFileName())){
            if(LoginChecker.isLoggedIn()) {
                startSpeedDownload(gameid);
            }else{
                Toast.makeText(this, ResourceUtil.getStringId(this, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String savename = "GameSearch19_" + gameid + "_60.apk";
        String gameurl = mCrossData.getGameUrl();
        String filename = mCrossData.getFileName();
        if(savename == null || gameurl == null){
            return ;
        }
        
        if(ClickGuard.isFastClick()){
            return;
        }
        
        if(LoginChecker.isLoggedIn()) {
            DownloadHelper instance = DownloadHelper.getInstance(this);
            // The running check looks up the cross file name, not the game's own file.
            long id = instance.getDownloadId(filename);
            if(id != 0 && 2 == DownloadUtil.getDownloadStatus(this, id)){
                Toast.makeText(this, ResourceUtil.getStringId(this, "dk_txt_download_running"), Toast.LENGTH_SHORT).show();
                return ;
            }
            
            Toast.makeText(DKStartDownloadActivity.this, ResourceUtil.getStringId(this, "dk_btn_start_download"), Toast.LENGTH_SHORT).show();
            statisticDownLoad(gameid);
            // xsign is null on this path; the game id is reported, but the URL passed to the
            // download is the cross entry's.
            DownloadUtil.download(this, gameurl, savename, null, filename);
            finish();
        }else{
            Toast.makeText(this, ResourceUtil.getStringId(this, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Hands the game id to a receiver by a broadcast with a fixed action and flag value, then
     * closes the dialog; there is no login check here, so the caller checks login first.
     */
    private void startSpeedDownload(String gameid) {
        Intent actionIntent = new Intent("com.bridetra.gamesearch.speeddownload.REQUESTRECEIVER");
        actionIntent.setFlags(0x00000020);
        actionIntent.putExtra("gameId", gameid);

        this.sendBroadcast(actionIntent);
        finish();
    }
    
    /**
     * Each matching type sends one report, with a name and a variant of 1 or 2, plus one event id;
     * e.g. TYPE_ADS_2 reports ads_download with 2 and event 10007. The four game-list types share
     * event 10004.
     */
    private void statisticDownLoad(String gameid){
        mLogger.debug("statisticDownLoad  gameid = " + gameid + " mType = " + mType);
        if(mType == DownloadTypes.TYPE_ADS_2){
            StatisticsReporter.getInstance().report("ads_download", gameid, "", 2);
            StatisticsReporter.getInstance().onEvent(this, "10007", gameid);
        }else if(mType == DownloadTypes.TYPE_ADS_1){
            StatisticsReporter.getInstance().report("ads_download", gameid, "", 1);
            StatisticsReporter.getInstance().onEvent(this, "10007", gameid);
        }else if(mType == DownloadTypes.TYPE_INADS){
            StatisticsReporter.getInstance().report("inads_download", gameid, "", 1);
            StatisticsReporter.getInstance().onEvent(this, "10008", gameid);
        }else if(mType == DownloadTypes.TYPE_NOTICE){
            StatisticsReporter.getInstance().report("notice_download", gameid, "", 1);
            StatisticsReporter.getInstance().onEvent(this, "10009", gameid);
        }else if(mType == DownloadTypes.TYPE_SINGLE_GAME_1){
            StatisticsReporter.getInstance().report("statistics_single_game_download", gameid, "", 1);
            StatisticsReporter.getInstance().onEvent(this, "10004", gameid);
        }else if(mType == DownloadTypes.TYPE_SINGLE_GAME_2){
            StatisticsReporter.getInstance().report("statistics_single_game_download", gameid, "", 2);
            StatisticsReporter.getInstance().onEvent(this, "10004", gameid);
        }else if(mType == DownloadTypes.TYPE_SUSPEND){
            StatisticsReporter.getInstance().report("statistics_suspend2_download", gameid, "", 1);
            StatisticsReporter.getInstance().onEvent(this, "10004", gameid);
        }else if(mType == DownloadTypes.TYPE_BOUTIQUE){
            StatisticsReporter.getInstance().report("statistics_boutique_download", gameid, "", 1);
            StatisticsReporter.getInstance().onEvent(this, "10004", gameid);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name on each click and compared with the clicked view's
        // id.
        int close = ResourceUtil.getId(this, "dkMainHeadClose");
        int back = ResourceUtil.getId(this, "dkMainHeadBack");
        int nomalBtnId = ResourceUtil.getId(this, "nomalDownloadbtn");

        int id = v.getId();
        if (id == close || id == back) {
            finish();
        } else if(id == nomalBtnId){
            mLogger.debug("onClick btnNomalId");
            startDownload();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int btnStartSaveId = ResourceUtil.getId(this, "startAndSaveDownloadbtn");
        
        int viewid = v.getId();
        if(viewid == btnStartSaveId){
            // Any event other than ACTION_UP, or a release outside 0..width by 0..height of the
            // view, is consumed without action, so sliding off the button cancels the press.
            if(event.getAction() != MotionEvent.ACTION_UP
                    || event.getX() < 0 || event.getX() >= v.getWidth()
                    || event.getY() < 0 || event.getY() >= v.getHeight()){
                return true;
            }
            mLogger.debug("onTouch btnStartSaveId");
            // Same condition as in initView, so the action matches the button's label.
            if(mCrossData != null && mDLdata.getHdownFlag() == 1){
                startSaveDownload();  
            }else{
                startDownload();  
            }
            return true;
        }
        
        // Other views aren't handled here; returning false leaves their normal handling in place.
        return false;
    }
}
