/*
 * Launches the download of a game recommended by an ad slot. A caller first stores the game
 * record, the suspension callback and optionally a download flag through setGameData.
 * startDownload then opens DKStartDownloadActivity with that record, the slot type and the flag,
 * but only once cross-recommend initialisation has finished. checkDownload records statistics for
 * the slot type and returns true when it has already handled the case itself, otherwise false.
 * downloadGame passes the stored record to ApkUtil.downloadApk. All of this state lives in one
 * shared instance, so setGameData calls from different slots overwrite one another.
 */
package com.bridetra.platform.single.payment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.suspend.SuspensionManager;
import com.bridetra.platform.single.ui.DKStartDownloadActivity;
import com.bridetra.platform.single.util.ApkUtil;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SharedPrefs;
import com.bridetra.platform.single.view.ClickGuard;

import java.io.File;
import java.util.HashMap;

/**
 * 推荐广告下载游戏处理类
 */
public class GameDownloadManager {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static GameDownloadManager instance;
	private Logger logger = Logger.getLogger(GameDownloadManager.class
			.getSimpleName());
	private RecommendGameData gameData;
	private SuspensionManager suspendCallback;
	/**
	 * Static and reset to 1 by every getInstance call, so a value set through the four-argument
	 * setGameData only holds until the next getInstance.
	 */
	private static int downloadFlag = 1;
	
	// 区别来自哪个推荐位下载
	private int downloadType;
	/**
	 * Stored by setGameData but only logged within this class.
	 */
	private boolean isDialog;

	/**
	 * Synchronized so concurrent first calls create one instance; resetting downloadFlag keeps a
	 * flag from an earlier caller from reaching the next download activity.
	 */
	public static synchronized GameDownloadManager getInstance() {
		if (null == instance) {
			instance = new GameDownloadManager();
		}
		downloadFlag = 1;
		return instance;
	}

	// 设置游戏信息
	public void setGameData(SuspensionManager mSuspensionManagerCallback,
			RecommendGameData gameData, boolean isDialog) {
		this.gameData = gameData;
		this.suspendCallback = mSuspensionManagerCallback;
		this.isDialog = isDialog;
		logger.debug("setGameData mDLData = "+this.gameData
				+" mIsDialog = "+this.isDialog);
	}
	
	/**
	 * 设置游戏信息及下载标志
	 * @param mSuspensionManagerCallback
	 * @param gameData
	 * @param isDialog
	 * @param flag1or2
	 */
	public void setGameData(SuspensionManager mSuspensionManagerCallback,
			RecommendGameData gameData, boolean isDialog, int flag1or2) {
		this.gameData = gameData;
		this.suspendCallback = mSuspensionManagerCallback;
		this.isDialog = isDialog;
		// Writes the static field, so the flag applies to whichever startDownloadActivity call
		// comes next.
		GameDownloadManager.downloadFlag = flag1or2;
		logger.debug("setGameData mDLData = "+this.gameData
				+" mIsDialog = "+this.isDialog);
		
	}

	// 启动下载Activity
	private void startDownloadActivity(Context context) {
		Intent i = new Intent();
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context, DKStartDownloadActivity.class);
		i.putExtra("intent_data_dk_down_load_game_data", gameData);
		i.putExtra("intent_data_dk_down_load_game_type", downloadType);
		i.putExtra("intent_data_dk_down_load_game_flag", downloadFlag);
		context.startActivity(i);
		// The popup is dismissed only after the launch request; with no callback stored, this step
		// is skipped.
		if (null != suspendCallback) {
			suspendCallback.dismissPopup();
		}
	}

	public void startDownload(Context context) {
		// Until initialisation finishes, the user only sees a retry toast and no activity is
		// opened.
		if (!DKSingleSDKSettings.CROSSRECOMMEND_INIT_FINSIH) {
			Toast toast = Toast.makeText(context, "初始化未完成，请稍后再试",
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			startDownloadActivity(context);
		}
	}

	public void downloadGame(Context mContext) {
		// setGameData must have been called first, since gameData is dereferenced without a check.
		String dlName = gameData.getApkName();
		String dlDescription = gameData.getGameId();
		String dlTitle = gameData.getGameName();
		String url = gameData.getGameDownloadUrl();
		String packageName = gameData.getPackageName();

		// The game id is used as the download description; if the APK name, id or URL is null, the
		// method returns silently.
		if (null != dlName && null != dlDescription && null != url) {
			if (!ClickGuard.getInstance().isRapidClick()) {
				if (NetworkUtil.isNetworkAvailable()) {
					// 检查下载状态是否在下载,如果在下载 给出提示
					SharedPrefs prefs = SharedPrefs
							.getInstance(mContext);
					// A stored download id keyed by package name; 0 is treated as no recorded
					// download.
					long ID = prefs.getLong(packageName);
					if (ID != 0) {
						// Only STATUS_RUNNING blocks; ids that are pending, paused, finished or
						// failed fall through to a fresh download.
						if (DownloadManager.STATUS_RUNNING == ApkUtil
								.getDownloadStatus(mContext, ID)) {
							Toast.makeText(
									mContext,
									ResourceUtil
											.getString(mContext,
													"dk_txt_download_running"),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					ApkUtil.downloadApk(mContext, dlName, dlTitle, url, packageName);
				} else {
					Toast.makeText(
							mContext,
							ResourceUtil.getString(mContext,
									"dk_payment_error_2003"),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	// 游戏下载前的判断
	public boolean checkDownload(Context context, String gid, String dlName,
			String size, String packageName, int versionCode, int type) {

		// Passing versionCode lets ApkUtil compare the installed version as well as the package.
		if (ApkUtil.isAppInstalled(context, packageName, versionCode)) {
			Toast.makeText(context,
					ResourceUtil.getString(context, "dk_txt_game_installed"),
					Toast.LENGTH_LONG).show();
			return true;
		} else {
			// Stored only on this branch, so the activity receives the type from the latest check
			// that did not find the game installed.
			this.downloadType = type;
			logger.debug("checkDownLoad mType = "+this.downloadType);
			// Each slot type maps to a page-view key, a position value and an event code; a type
			// not listed here records nothing.
			if (type == Constants.DOWNLOAD_FROM_BIGAD_MIANSUSPEND1) {
				StatisticsManager.getInstance().recordPageView("ads_pv", gid,
						"", 2);
				StatisticsManager.getInstance().reportEvent(context, "10007", gid);
			} else if(type == Constants.DOWNLOAD_FROM_HOT_GAME){
				StatisticsManager.getInstance().recordPageView("ads_pv", gid, "",
						1);
				StatisticsManager.getInstance().reportEvent(context, "10008", gid);
			}else if(type == Constants.DOWNLOAD_FROM_HOT_PAGE_DIALOG){
				StatisticsManager.getInstance().recordPageView("inads_pv", gid, "",
						1);
				StatisticsManager.getInstance().reportEvent(context, "10008", gid);
			}else if (type == Constants.DOWNLOAD_FROM_BIGAD_MIANSUSPEND2){
				StatisticsManager.getInstance().recordPageView("notice_pv", gid,
						"", 1);
				StatisticsManager.getInstance().reportEvent(context, "10009", gid);
			}else if ( type == Constants.DOWNLOAD_FROM_BIGAD_MIANSUSPEND0_BIG_AD){
				StatisticsManager.getInstance().recordPageView("agame_pv", gid,
						"", 1);
				StatisticsManager.getInstance().reportEvent(context, "10003", gid);
			}else if ( type == Constants.DOWNLOAD_FROM_BIGAD_MIANSUSPEND0_ABOUT_GAMES){
				StatisticsManager.getInstance().recordPageView("agame_pv", gid,
						"", 2);
				StatisticsManager.getInstance().reportEvent(context, "10003", gid);
			} else if(type == Constants.DOWNLOAD_FROM_BIGAD_MIANSUSPEND1_SUSPEND_BTN){
				StatisticsManager.getInstance().recordPageView("statistics_suspend2_pv", gid,
						"", 1);
				StatisticsManager.getInstance().reportEvent(context, "10003", gid);
			} else if(type == Constants.DOWNLOAD_FROM_BIGAD_MIANSUSPEND1_BOUTIQUE){
				StatisticsManager.getInstance().recordPageView("statistics_boutique_pv", gid,
						"", 1);
				StatisticsManager.getInstance().reportEvent(context, "10003", gid);
			}
			
			HashMap<String, String> eventSingle = new HashMap<String, String>();
			eventSingle.put("game", gid);

			// 检查下载目录中游戏下载状态
			File file_path = context.getExternalFilesDir(ApkUtil.downloadDir);
			File file_apk = new File(file_path, dlName);
			logger.debug("checkDownLoad file_path = "+file_path +" file_apk = "+file_apk);
			// size must be a decimal string, or Long.valueOf throws. For example, size "1048576"
			// with a 1,048,576-byte file installs it at once, while a partial file falls through
			// to the running-download check.
			if (file_apk.exists() && file_apk.length() == Long.valueOf(size)) {
				ApkUtil.installApk(context, file_apk);
				return true;
			} else {
				// 检查下载状态是否是在下载.如果在下载,提示
				if (NetworkUtil.isNetworkAvailable()) {
					SharedPrefs prefs = SharedPrefs.getInstance(context);
					long downloadId = prefs.getLong(packageName);
					logger.debug("checkDownLoad downloadId = "+downloadId);
					// Same running-download test as in downloadGame, but here it reports back to
					// the caller through the return value.
					if (downloadId != 0
							&& DownloadManager.STATUS_RUNNING == ApkUtil
									.getDownloadStatus(context, downloadId)) {
						Toast.makeText(
								context,
								ResourceUtil.getString(context,
										"dk_txt_download_running"),
								Toast.LENGTH_LONG).show();
						return true;
					}
				} else {
					Toast.makeText(context,
							ResourceUtil.getString(context, "dk_payment_error_2003"),
							Toast.LENGTH_LONG).show();
					return true;
				}
				// Reached only when the network is up and no download is running for the package.
				return false;
			}

		}
	}

}
