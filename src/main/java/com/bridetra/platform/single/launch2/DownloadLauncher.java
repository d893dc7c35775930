/*
 * Decides how a recommended game's APK gets downloaded: it either queues a task on DownloadManager
 * directly or opens DKStartDownloadActivity with the game data. A caller stores the game with
 * setGameData, then calls beginDownload or startDownload. checkDownloadState is a separate entry
 * point. It records the entry type that reportDownloadStatistic reads later, installs an already
 * complete APK that passes verification, and re-queues a download whose stored record is in state
 * 2. All of this lives in one shared instance, so the most recent setGameData and
 * checkDownloadState calls decide what later calls act on.
 */
package com.bridetra.platform.single.launch2;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.bridetra.platform.single.gameplus.download.DownloadDirectory;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.f.FileNameUtil;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.NetworkUtil2;
import com.bridetra.platform.single.suspend.SuspensionController;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.R;

import java.io.File;

public class DownloadLauncher {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static DownloadLauncher instance;
	private RecommendGameData gameData;
	private DKCrossRecommendData gameConfig;
	private boolean isDialog;
	private Logger log = Logger.getLogger(DownloadLauncher.class.getSimpleName());
	private SuspensionController callback;
	
	private int type;
	/**
	 * Static, so it is shared by all callers. getInstance resets it to 1 on every call, so a value
	 * set through the four-argument setGameData lasts only until the next getInstance call. It
	 * reaches DKStartDownloadActivity as an intent extra.
	 */
	private static int flag = 1;
	
	public static synchronized DownloadLauncher getInstance(){
		if(instance == null){
			instance = new DownloadLauncher();
		}
		flag = 1;
		return instance;
	}
	
	/**
	 * Must run before beginDownload or startDownload, because both read gameData without a null
	 * check. Leaves the static flag as it is.
	 */
	public void setGameData(SuspensionController callback, RecommendGameData data, boolean isDialog){
		this.gameData = data;
		this.callback = callback;
		this.isDialog = isDialog;
		log.debug("setGameData mDLData = " + this.gameData + " mIsDialog = " + this.isDialog);
	}
	
	/**
	 * The flag written here is static, so it also applies to work started through any other
	 * reference to the instance, until getInstance resets it.
	 */
	public void setGameData(SuspensionController callback, RecommendGameData data, boolean isDialog, int flag){
		this.gameData = data;
		this.callback = callback;
		this.isDialog = isDialog;
		DownloadLauncher.flag = flag;
		log.debug("setGameData mDLData = " + this.gameData + " mIsDialog = " + this.isDialog);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as the
	 * application context. The callback is released only after startActivity has been called.
	 */
	private void launchDownloadActivity(Context context){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, DKStartDownloadActivity.class);
		intent.putExtra("intent_data_dk_down_load_game_data", gameData);
		intent.putExtra("intent_data_dk_down_load_game_type", type);
		intent.putExtra("intent_data_dk_down_load_game_flag", flag);
		context.startActivity(intent);
		if(callback != null){
			callback.release();	
		}
	}
	
	public void beginDownload(Context context){
		// Queues directly only when a game config exists, its flagDownShow is 0 and the connection
		// is Wi-Fi. No config, a nonzero flag, mobile data or no network all fall through to the
		// download activity instead.
		gameConfig = PlatformApiImpl.getInstance().getGameInfo();
		if(gameConfig != null && gameConfig.getFlagDownShow() == 0
				&& NetworkUtil2.getNetworkType() == NetworkUtil2.ConnectType.WIFI_Connect){
			String iconUrl = gameData.getIconUrl();
			String apkName = gameData.getApkName();
			String gameId = gameData.getGameId();
			String gameName = gameData.getGameName();
			String apkURL = gameData.getDownloadUrl();
			String packageName = gameData.getPackageName();
			long apkSize;
			// An unparsable size such as "12.5" becomes 0. It then fails the apkSize > 0 check
			// below and produces the error toast rather than a task.
			try {
				apkSize = Long.parseLong(gameData.getApkSize());
			} catch (NumberFormatException e) {
				apkSize = 0;
			}
			String versionName = gameData.getVersion();
			// An existing record for this game supplies the byte offset to resume from. Without
			// one the task starts at 0.
			GPDownloadItemInput dbinfo = DownloadItemManager.getInstance().findByGameId(gameId);
			long currentLength = 0;
			if(dbinfo!=null){
				currentLength = dbinfo.getCurrent();
			}
			
			// Only the URL, the package name and a positive size are checked here. gameId and
			// apkName go to addDownloadTask unchecked.
			if(apkURL!=null&&packageName!=null&&apkSize>0){
				DownloadManager.getInstance().addDownloadTask(gameId, apkURL, apkName, iconUrl, gameName, packageName, apkSize, versionName, currentLength);
				Toast.makeText(context, R.getString(context, "dk_begin_download"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "下载参数不正确", Toast.LENGTH_LONG).show();
			}
			
			
		} else {
			launchDownloadActivity(context);
		}
	}

	/**
	 * Needs only some network, with no Wi-Fi or config check. An unparsable size, or a missing
	 * apkName, gameId or apkURL, makes it return silently. Unlike beginDownload, a size of 0 or
	 * below still queues a task.
	 */
	public void startDownload(Context context) {
		String iconUrl = gameData.getIconUrl();
		String apkName = gameData.getApkName();
		String gameId = gameData.getGameId();
		String gameName = gameData.getGameName();
		String apkURL = gameData.getDownloadUrl();
		String packageName = gameData.getPackageName();
		long apkSize;
		try {
			apkSize = Long.parseLong(gameData.getApkSize());
		} catch (NumberFormatException e) {
			return;
		}
		String versionName = gameData.getVersion();
		
		if (apkName == null || gameId == null || apkURL == null) {
			return;
		}
		
		if(NetworkUtil2.isNetworkAvailable()){
			GPDownloadItemInput dbinfo = DownloadItemManager.getInstance().findByGameId(gameId);
			// A stored record in state 2 shows the running-download message and stops here, so no
			// second task is added for the same game.
			if(dbinfo != null && dbinfo.getState() ==2){
				Toast.makeText(context, R.getString(context, "dk_txt_download_running"), Toast.LENGTH_SHORT).show();
				return;
			}
			
			long currentLength = 0;
			if(dbinfo != null){
				currentLength = dbinfo.getCurrent();
			}
			DownloadManager.getInstance().addDownloadTask(gameId, apkURL, apkName, iconUrl, gameName, packageName, apkSize, versionName, currentLength);
			Toast.makeText(context, R.getString(context, "dk_begin_download"), Toast.LENGTH_SHORT).show();
			// Reported only after the task is queued. It uses the type saved by the last
			// checkDownloadState call.
			reportDownloadStatistic(context, gameId);
		} else {
			Toast.makeText(context, R.getString(context, "dk_payment_error_2003"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true when the caller should stop: the id was missing, the game is installed, an
	 * install was started, the download was re-queued, or there is no network. Returns false only
	 * when the network is up and no record in state 2 exists. gameURL is used as the game id, and
	 * apkURL is passed as the APK name to addDownloadTask.
	 */
	public boolean checkDownloadState(Context context, String gameURL, String apkURL, String sizeApk, String packageName, int version, int type) {
		if (gameURL == null || "".equals(gameURL)) {
			Toast.makeText(context, R.getString(context, "dk_game_data_get_fail"), Toast.LENGTH_SHORT).show();
			return true;
		}
		
		if(DateUtils.isInstalled(context, packageName,
				version)){
			Toast.makeText(context, R.getString(context, "dk_txt_game_installed"), Toast.LENGTH_SHORT).show();
			return true;
		}
		
		// Saved before the statistics branch, because reportDownloadStatistic reads this field
		// later through startDownload.
		this.type = type;
		log.debug("checkDownLoad mType = " + this.type);
		// Each known type sends one page-view event and one report code. Any other type sends
		// nothing, but it is still stored.
		if(type == Constants.TYPE_ADS_ALT){
			StatisticsManager.getInstance().onEvent("ads_pv", gameURL, "", 2);
			StatisticsManager.getInstance().report(context, "10007", gameURL);			
		} else if(type == Constants.TYPE_ADS){
			StatisticsManager.getInstance().onEvent("ads_pv", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10008", gameURL);
		} else if(type == Constants.TYPE_IN_ADS){
			StatisticsManager.getInstance().onEvent("inads_pv", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10008", gameURL);
		} else if(type == Constants.TYPE_NOTICE){
			StatisticsManager.getInstance().onEvent("notice_pv", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10009", gameURL);
		} else if(type == Constants.TYPE_AGAME){
			StatisticsManager.getInstance().onEvent("agame_pv", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10003", gameURL);
		} else if(type == Constants.TYPE_AGAME_ALT){
			StatisticsManager.getInstance().onEvent("agame_pv", gameURL, "", 2);
			StatisticsManager.getInstance().report(context, "10003", gameURL);
		} else if(type == Constants.TYPE_SUSPEND2){
			StatisticsManager.getInstance().onEvent("statistics_suspend2_pv", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10003", gameURL);
		} else if(type == Constants.TYPE_BOUTIQUE){
			StatisticsManager.getInstance().onEvent("statistics_boutique_pv", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10003", gameURL);
		}
		
		// file_path is used only in the log line below. The APK location is the download directory
		// plus "/" plus a file name derived from gameURL.
		File file_path = Environment.getExternalStorageDirectory();
		String target_file = DownloadDirectory
				.getInstance(GamePlusAPI.getInstance().getContextInstance()).getDownloadPath() + "/" + FileNameUtil.getApkFileName(gameURL);
		File file_apk = new File(target_file);
		log.debug("checkDownLoad file_path = " + file_path  + " file_apk = " + file_apk + "apksize = " + sizeApk);
		if (file_apk.exists()) {
			// Reached only when the file exists, and sizeApk must then be a decimal number or
			// Long.valueOf throws. For example, a 1048576-byte file with sizeApk "1048576" goes to
			// verification. A valid APK is installed, and an invalid one is deleted before the
			// download check below. A size mismatch keeps the file.
			if (file_apk.length() == Long.valueOf(sizeApk).longValue()) {
				boolean b = ApkVerifier.isValidApk(target_file, context);
				if (b) {
					DateUtils.installApk(context, file_apk);
					return true;
				} else {
					file_apk.delete();
				}
			}
		}
		
		// Only a stored record in state 2 is re-queued. Any other record, or no record, returns
		// false.
		if (NetworkUtil2.isNetworkAvailable()) {
			GPDownloadItemInput dbinfo = DownloadItemManager.getInstance()
					.findByGameId(gameURL);
			if (dbinfo != null
					&& (dbinfo.getState() == 2)) {
				
				String iconUrl2  = dbinfo.getIconUrl();
				String gameName2 = dbinfo.getGameName();
				String downloadUrl2 = dbinfo.getDownloadUrl();
				String packageName2 = dbinfo.getPackageName();
				long apkSize2 = dbinfo.getPackageSize();
				String version2 = dbinfo.getVersion();		
				
				long current = 0;
				if(dbinfo!=null){
					current = dbinfo.getCurrent();
				}
				
				// Re-queues the task from the stored record's URL, name, package, size and
				// version, resuming at its current offset.
				DownloadManager.getInstance()
				.addDownloadTask(gameURL, downloadUrl2, apkURL, iconUrl2, gameName2, packageName2, apkSize2, version2, current);
				
				log.info("startDownload  dbInfo2:" + 
						dbinfo + 
						"\n" +
						"iconUrl:" + 
						iconUrl2 +
						" gameid:" +
						gameURL + 
						" apkname:" +
						apkURL +
						" gamename2:" +
						gameName2 + 
						" downloadUrl2:" + 
						downloadUrl2 + 
						" packageName:" +
						packageName2 +
						" apkSize:" + 
						apkSize2 +
						" version:" +
						version2 +
						" current:" +
						current);

				// The message depends on whether the APK file is still present on disk.
				if(file_apk.exists()){
					Toast.makeText(
							context,
							R.getString(context,
									"dk_txt_download_running"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,
							R.getString(context, "dk_begin_download"),
							Toast.LENGTH_SHORT).show();						
				}
			} else {
				return false;
			}
			return true;
		} else {
			Toast.makeText(
					context,
					R.getString(context, "dk_payment_error_2003"),
					Toast.LENGTH_SHORT).show();
			return true;
		}		
	}
	
	/**
	 * Mirrors the branches in checkDownloadState, but sends download events. Some report codes
	 * differ from the page-view ones: TYPE_ADS reports 10007 here and 10008 there, and the AGAME,
	 * SUSPEND2 and BOUTIQUE types report 10004 here and 10003 there.
	 */
	private void reportDownloadStatistic(Context context, String gameURL){
		log.debug("statisticDownLoad" + "  gameid = " + gameURL + " mType = " + this.type);
		if(type == Constants.TYPE_ADS_ALT){
			StatisticsManager.getInstance().onEvent("ads_download", gameURL, "", 2);
			StatisticsManager.getInstance().report(context, "10007", gameURL);			
		} else if(type == Constants.TYPE_ADS){
			StatisticsManager.getInstance().onEvent("ads_download", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10007", gameURL);
		} else if(type == Constants.TYPE_IN_ADS){
			StatisticsManager.getInstance().onEvent("inads_download", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10008", gameURL);
		} else if(type == Constants.TYPE_NOTICE){
			StatisticsManager.getInstance().onEvent("notice_download", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10009", gameURL);
		} else if(type == Constants.TYPE_AGAME){
			StatisticsManager.getInstance().onEvent("statistics_single_game_download", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10004", gameURL);
		} else if(type == Constants.TYPE_AGAME_ALT){
			StatisticsManager.getInstance().onEvent("statistics_single_game_download", gameURL, "", 2);
			StatisticsManager.getInstance().report(context, "10004", gameURL);	
		} else if(type == Constants.TYPE_SUSPEND2){
			StatisticsManager.getInstance().onEvent("statistics_suspend2_download", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10004", gameURL);
		} else if(type == Constants.TYPE_BOUTIQUE){
			StatisticsManager.getInstance().onEvent("statistics_boutique_download", gameURL, "", 1);
			StatisticsManager.getInstance().report(context, "10004", gameURL);
		}
	}

}
