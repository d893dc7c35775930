/*
 * Offers to download a recommended game passed in the intent as RecommendGameData. onCreate reads
 * the game data, the download type and the layout flag, takes the cross-recommendation config from
 * AppConfig, and then initView fills the texts and wires all four buttons to one shared click
 * listener. When the cross config exists and the game's getIsSupportHDown is 1, two download
 * buttons appear and the primary one runs startHdownDownload; otherwise the primary button runs
 * startDirectDownload. Each download path checks the download lock, the network and any running
 * download for its package before it records statistics, calls ApkUtil.startDownload and finishes.
 */
package com.bridetra.platform.single.ui;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.service.AppConfig;
import com.bridetra.platform.single.item.CrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DownloadState;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SharedPrefs;

/**
 * 下载弹框界面。
 * intent_data_dk_down_load_game_flag 决定显示风格：为0时透明风格，否则正常风格；
 * mType 用于下载统计。
 */
public class DKStartDownloadActivity extends DKBaseActivity {


    private TextView gameNameView;
    private TextView gameDescView;
    private TextView gameSizeView;
    private ImageView gameIconView;
    private ImageView closeButton;
    private ImageView backButton;
    private Button normalDownloadButton;
    private Button startDownloadButton;
    private RecommendGameData gameData;
    /**
     * When this is null the background-download route is never offered, and the primary button
     * falls back to a direct download.
     */
    private CrossRecommendData crossGameData;
    /**
     * Read only by statisticDownload to choose which event to record.
     */
    private int downloadType;
    private Logger logger = Logger
            .getLogger(DKStartDownloadActivity.class.getSimpleName());

    /**
     * Each click looks up the four button ids by resource name and compares them with the clicked
     * view's id; close and back finish the dialog without downloading.
     */
    class DownloadClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            int btnCancelId = ResourceUtil
                    .getId(DKStartDownloadActivity.this, "dkMainHeadClose");
            int btnBackid = ResourceUtil
                    .getId(DKStartDownloadActivity.this, "dkMainHeadBack");
            int btnStartSaveId = ResourceUtil
                    .getId(DKStartDownloadActivity.this, "startAndSaveDownloadbtn");
            int btnNomalId = ResourceUtil
                    .getId(DKStartDownloadActivity.this, "nomalDownloadbtn");

            int widgetId = v.getId();
            if (widgetId == btnCancelId || widgetId == btnBackid) {
                // Cancel ActivityDialog..
                finish();
            } else if (widgetId == btnNomalId) { 
                logger.debug("onClick btnNomalId");
                startDirectDownload();
            } else if (widgetId == btnStartSaveId) {
                // Uses the same test as initView, so the primary button's label and its action
                // agree.
                logger.debug("onClick btnStartSaveId");
                // 先后台下载
                if (crossGameData != null
                        && gameData.getIsSupportHDown() == 1) {
                    startHdownDownload();
                }
                // 直接下载
                else {
                    startDirectDownload();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        Intent intent = this.getIntent();
        // This extra is required, because initView and both download paths dereference gameData
        // without a null check.
        gameData = (RecommendGameData) intent
                .getSerializableExtra("intent_data_dk_down_load_game_data");
        // Defaults to 0 when the extra is missing; statisticDownload records nothing for a value
        // that matches none of its constants.
        downloadType = intent.getIntExtra(
                "intent_data_dk_down_load_game_type", 0);
        
        crossGameData=AppConfig.getInstance().getCrossData();
        
        // Defaults to 1, so without the extra the normal layout is used.
        int mFlag = intent.getIntExtra(
                "intent_data_dk_down_load_game_flag", 1);
        
        
        if (mFlag == 0) {
            setContentView(ResourceUtil.getLayoutId(this,
                    "dk_layout_download_dialog_transparent"));
        } else {
            setContentView(ResourceUtil.getLayoutId(this, "dk_layout_download_dialog"));
        }
       // Keeps the soft keyboard hidden while the dialog is open.
       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        logger.debug("onCreate  mType = "+downloadType);
                        
        initView();
    }

    private void initView() {
        gameNameView = (TextView) findViewById(ResourceUtil.getId(this,
                "txtGameName"));
        gameDescView = (TextView) findViewById(ResourceUtil.getId(this,
                "txtGameContent"));
        gameSizeView = (TextView) findViewById(ResourceUtil.getId(this,
                "txtGameSize"));
        gameIconView = (ImageView) findViewById(ResourceUtil.getId(this,
                "gameImage"));
        // The icon view is hidden here and is never given an image.
        gameIconView.setVisibility(View.GONE);
        gameNameView.setText(gameData.getGameName());
        String des = gameData.getGameDesc();
        // The description row is shown only when a description exists.
        if (des != null) {
            logger.debug("initView  des != null");
            gameDescView.setVisibility(View.VISIBLE);
            gameDescView.setText(des);
        } else {
            gameDescView.setVisibility(View.GONE);
        }
        // The size is formatted by ApkUtil.formatSizeMb and followed by the literal "M".
        StringBuffer sb = new StringBuffer();
        sb.append(ApkUtil.formatSizeMb(Long.valueOf(gameData.getApkSize()).longValue()));
        sb.append("M");
        gameSizeView.setText(sb.toString());

        closeButton = (ImageView) findViewById(ResourceUtil.getId(this,
                "dkMainHeadClose"));
        // All four buttons get separate instances of the same listener class, which tells them
        // apart by resource id.
        closeButton.setOnClickListener(new DownloadClickListener());

        backButton = (ImageView) findViewById(ResourceUtil.getId(this,
                "dkMainHeadBack"));
        backButton.setOnClickListener(new DownloadClickListener());

        startDownloadButton = (Button) findViewById(ResourceUtil.getId(this,
                "startAndSaveDownloadbtn"));
        startDownloadButton
                .setOnClickListener(new DownloadClickListener());

        normalDownloadButton = (Button) findViewById(ResourceUtil.getId(
                this, "nomalDownloadbtn"));
        normalDownloadButton
                .setOnClickListener(new DownloadClickListener());
        /*
         *  判断后台下载按钮的状态
         */
        if (crossGameData != null
                && gameData.getIsSupportHDown() == 1) {
            // Background download is possible, so both buttons are shown and the primary one is
            // labelled as the save-and-download action.
            logger.debug("initView  mCrossData != null && mDLdata.getHdownFlag() == 1");
            normalDownloadButton.setVisibility(View.VISIBLE);
            startDownloadButton.setText(ResourceUtil.getStringId(this,
                    "dk_saveDownload"));
            normalDownloadButton.setText(ResourceUtil.getStringId(this,
                    "dk_normalDownload"));
        } else {
            // Only the primary button stays visible, with the plain start-download label.
            normalDownloadButton.setVisibility(View.GONE);
            startDownloadButton.setText(ResourceUtil.getStringId(this,
                    "dk_txt_start_download"));
        }
        
    }

    /**
     * “直接下载”按钮逻辑
     */
    private void startDirectDownload() {
        String apkName = gameData.getApkName();
        String gameId = gameData.getGameId();
        String gameName = gameData.getGameName();
        String downloadUrl = gameData.getGameDownloadUrl();
        String packageName = gameData.getPackageName();
        
        // When apkName, gameId or downloadUrl is missing the click does nothing. A locked download
        // state also returns silently, leaving the dialog open with no message.
        if (apkName != null && gameId != null && downloadUrl != null) {
            // 下载状态
            if (DownloadState.getInstance().isLocked()) 
                return;
            
            // 网络连接错误
            if (!NetworkUtil.isNetworkAvailable()) {
                // Without a network connection a toast is shown and the dialog stays open.
                Toast.makeText(this,
                        ResourceUtil.getStringId(this, "dk_payment_error_2003"), 
                        Toast.LENGTH_LONG).show();
                return;
            }
            
            // 该任务正在下载
            long id= SharedPrefs.getInstance(this).getLong(packageName);
            if (id!= 0 && DownloadManager.STATUS_RUNNING == ApkUtil.getDownloadStatus(this, id)){            
                Toast.makeText(this,
                        ResourceUtil.getStringId(this, "dk_txt_download_running"), 
                        Toast.LENGTH_LONG).show();
                return;              
            }  

            // Statistics are recorded only after every check has passed, just before the download
            // starts and the dialog closes.
            statisticDownload(gameId);
            ApkUtil.startDownload(this, apkName, gameName, downloadUrl, packageName);
            finish();
        }
    }

    /**
     * “先后台再下载”逻辑
     */
    private void startHdownDownload() {
        // hdown_pv and report 10010 are recorded on every click of this button, before any check,
        // so they count even when nothing is downloaded.
        String gameId = gameData.getGameId();
        StatisticsManager.getInstance().recordEvent("hdown_pv",
                "", "", 0);
        StatisticsManager.getInstance().reportEvent(this, "10010",
                "");
        /*
         *  crossGameData 中的应用已安装时，交给它加速下载
         */
        if (ApkUtil.isAppInstalled(this,
                crossGameData.getHdownGameNameAlias())) {
            // 网络连接错误
            if (!NetworkUtil.isNetworkAvailable()) {
                Toast.makeText(this,
                        ResourceUtil.getStringId(this, "dk_payment_error_2003"),
                        Toast.LENGTH_LONG).show(); 
                return;
            }
            // When the alias app is installed, the download is handed to it by broadcast. This
            // route skips the lock and running-download checks and records no download statistic.
            launchSpeedDownload(gameId);
            
            return;
        } 
        // The name is built from gameId: for gameId "123" it becomes "GameSearch19_123_60.apk". It
        // is never null, so the check below depends only on downloadUrl.
        String apkName = "GameSearch19"+"_"+gameId+"_"+"60"+".apk";
        String downloadUrl = crossGameData.getHdownUrlAlias();
        // The running-download check and the download itself use the alias app's package, not the
        // recommended game's.
        String packageName = crossGameData.getHdownGameNameAlias();
        if (apkName != null && downloadUrl != null) {
            // 下载状态
            if (DownloadState.getInstance().isLocked()) {
                return;
            }
            // 网络连接错误
            if (!NetworkUtil.isNetworkAvailable()) {
                Toast.makeText(this,
                        ResourceUtil.getStringId(this, "dk_payment_error_2003"), 
                        Toast.LENGTH_LONG).show();               
                return;
            }
            
            // 该任务正在下载
            long id= SharedPrefs.getInstance(this).getLong(packageName);
            if (id!= 0 && DownloadManager.STATUS_RUNNING == ApkUtil.getDownloadStatus(this, id)){            
                Toast.makeText(this,
                        ResourceUtil.getStringId(this, "dk_txt_download_running"), 
                        Toast.LENGTH_LONG).show();
                return;              
            } 
            
            // Only this path shows a start-download toast before the download begins.
            String startDonload = ResourceUtil.getStringId(this, "dk_btn_start_download");
            Toast.makeText(this, startDonload, Toast.LENGTH_LONG).show();
            statisticDownload(gameId);
            // No display name is passed for the alias app's download.
            ApkUtil.startDownload(this, apkName, null, downloadUrl, packageName);
            finish();
        }
        
    }
    
    /**
     * 请求GameSearch加速下载
     */
    private void launchSpeedDownload(String gameId){
        // The broadcast is implicit, addressed by action, and FLAG_INCLUDE_STOPPED_PACKAGES lets
        // it reach receivers in apps that are stopped or were never launched. The dialog finishes
        // right after sending, whether or not any receiver exists.
        String appAction = "com.bridetra.gamesearch.speeddownload.REQUESTRECEIVER";
        Intent it=new Intent(appAction);
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // 通过广播请求gameSearch加速下载
        it.putExtra("gameId", gameId);
        sendBroadcast(it);
        finish();
    }

    /**
     * Maps downloadType to a local event name, a value and a report code. Both ads types record
     * ads_download with report 10007 and differ only in value (2 or 1), and the two single-game
     * types differ the same way under 10004. Suspend and boutique downloads also report 10004, and
     * unlisted types record nothing.
     */
    private void statisticDownload(String gameId) {
        logger.debug("statisticDownLoad  gameid = "+gameId+" mType = "+downloadType);
       if (downloadType == Constants.DOWNLOAD_TYPE_ADS) {
            StatisticsManager.getInstance().recordEvent("ads_download", gameId,
                    "", 2);
            StatisticsManager.getInstance().reportEvent(
                    this, "10007", gameId);
        } else if (downloadType == Constants.DOWNLOAD_TYPE_LAUNCH_ADS) {
            StatisticsManager.getInstance().recordEvent("ads_download", gameId,
                    "", 1);
            StatisticsManager.getInstance().reportEvent(
                    this, "10007", gameId);
        } else if (downloadType == Constants.DOWNLOAD_TYPE_INADS) {
            StatisticsManager.getInstance().recordEvent("inads_download", gameId,
                    "", 1);
            StatisticsManager.getInstance().reportEvent(
                    this, "10008", gameId);
        } else if (downloadType == Constants.DOWNLOAD_TYPE_NOTICE) {
            StatisticsManager.getInstance().recordEvent("notice_download",
                    gameId, "", 1);
            StatisticsManager.getInstance().reportEvent(this,
                    "10009", gameId);
        } else if (downloadType == Constants.DOWNLOAD_TYPE_SINGLE_GAME) {
            StatisticsManager.getInstance().recordEvent(
                    "statistics_single_game_download", gameId,
                    "", 1);
            StatisticsManager.getInstance().reportEvent(
                    this, "10004", gameId);
        } else if (downloadType == Constants.DOWNLOAD_TYPE_SINGLE_GAME_AGAIN) {
            StatisticsManager.getInstance().recordEvent(
                    "statistics_single_game_download", gameId,
                    "", 2);
            StatisticsManager.getInstance().reportEvent(
                    this, "10004", gameId);
        } else if (downloadType == Constants.DOWNLOAD_TYPE_SUSPEND) {
            StatisticsManager.getInstance().recordEvent("statistics_suspend2_download",
                    gameId, "", 1);
            StatisticsManager.getInstance()
                    .reportEvent(this, "10004", gameId);
        } else if (downloadType == Constants.DOWNLOAD_TYPE_BOUTIQUE) {
            // 精品推荐下载
            StatisticsManager.getInstance().recordEvent(
                    "statistics_boutique_download", gameId,
                    "", 1);
            StatisticsManager.getInstance().reportEvent(
                    this, "10004", gameId);
        }
    }
}
