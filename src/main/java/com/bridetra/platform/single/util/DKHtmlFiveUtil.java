/*
 * Exposes methods to JavaScript in the recommendation activity's WebView. Page scripts can show
 * toasts, copy text, close the page, open the lottery, query install and download state, and
 * start, pause, install or launch APK downloads. Calls that touch the loading dialog or switch
 * views are not run directly: they post a message to mHandler, which handles it on the thread that
 * created this object, because JavaScript interface calls arrive on a WebView worker thread.
 * Download and package queries go to the DownloadManager and PackageStateManager singletons, so
 * their state is shared with the rest of the SDK and not held here.
 */
package com.bridetra.platform.single.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.gameplus.download.DownloadDirectory;
import com.bridetra.platform.single.download.DownloadManager;
import com.bridetra.platform.single.f.FileNameUtil;
import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch2.PackageStateManager;
import com.bridetra.platform.single.navigation.ViewType;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.ui.DKRecommendActivity;
import com.bridetra.platform.single.view.LoadingDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DKHtmlFiveUtil {
	
	private DKRecommendActivity act;
	private LoadingDialog mLoadingDialog;
	/**
	 * Message codes for mHandler: each posting method sets one and handleMessage branches on it,
	 * so the four values must stay distinct.
	 */
	private int HANDLER_MESSAGE_PROGRESS_DIALOG_START = 3;
	private int HANDLER_MESSAGE_PROGRESS_DIALOG_END = 4;
	private int HANDLER_MESSAGE_GOTO_DOWNLOADMANAGER = 5;
	private int HANDLER_MESSAGE_GOTO_MYGAME = 6;

	private Logger mLogger = Logger.getLogger(DKHtmlFiveUtil.class.getSimpleName());

	public DKHtmlFiveUtil(DKRecommendActivity activity , LoadingDialog loadingDialog) {
		this.act = activity;
		mLoadingDialog = loadingDialog;
	}
	
	@JavascriptInterface
	public void showToast(String msg){
		Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public void closeWebview(){
		act.finish();
	}
	
	@JavascriptInterface
	public void showLottery(){
		// The lottery opens only when game info is loaded and its lottery-draw flag is exactly 1;
		// any other value does nothing, and the callback's response is ignored.
		if (PlatformApiImpl.getInstance().getGameInfo()!= null) {
			if (PlatformApiImpl.getInstance().getGameInfo().getFlagLotteryDraw() == 1) {
				PlatformApiImpl.getInstance().openLottery(new IDKSDKCallBack() {
					@Override
					public void onResponse(String response) {
						//do nothing
					}
				});	
			}
		}
	}
	
	@JavascriptInterface
	public void copyString(String str){
		// API level 11 decides between the old and new clipboard helpers in StringUtils.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			StringUtils.pasteToClipBoardOld(act, str, null);
		} else {
			StringUtils.pasteToClipBoardNew(act, str, null);
		}
	}
	
	@JavascriptInterface
	public int isInstalled(String packageName){
		if (DateUtils.isAppInstalled(act, packageName)) {
			boolean hasRemotePackage = PackageStateManager.getInstance().hasRemotePackage(packageName);
			if (hasRemotePackage) {
				//已安装，有更新
				return 2;
			}
			//已安装，无更新 
			return 1;
		}
		//未安装
		return 0;
	}
	
	@JavascriptInterface
	public void downloadManager(){
		Message msg = Message.obtain();
		msg.what = HANDLER_MESSAGE_GOTO_DOWNLOADMANAGER;
		// Posted instead of run here so the view switch happens on the handler's thread.
		mHandler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void gotoMyGame(){
		Message msg = Message.obtain();
		msg.what = HANDLER_MESSAGE_GOTO_MYGAME;
		mHandler.sendMessage(msg);
	}
	
	
	@JavascriptInterface
	public void progressDialogStart(String txt){
		Message msg = Message.obtain();
		msg.what = HANDLER_MESSAGE_PROGRESS_DIALOG_START;
		msg.obj = txt;
		mHandler.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void progressDialogEnd(){
		Message msg = Message.obtain();
		msg.what = HANDLER_MESSAGE_PROGRESS_DIALOG_END;
		mHandler.sendMessage(msg);
	}
	
	
	@JavascriptInterface
	public void setHtml5Callback(boolean flag){
		// The flag goes straight to DownloadManager's setCallbackToJs; this class keeps no copy.
		DownloadManager.getInstance().setCallbackToJs(flag);
		
	}
	
	@JavascriptInterface
	public void startDownload(String md5 , String fileName, String title, String desc,
			String imgeURL , String downloadURL , long iscasuanl ,
			String overrideLocalFileName) {
		// The path is the download directory, a slash, then the APK name that FileNameUtil derives
		// from fileName.
		String savePath = DownloadDirectory.getInstance(GamePlusAPI.getInstance().getContextInstance()).getDownloadPath()
				+ "/" + FileNameUtil.getApkFileName(fileName);
		File localApkFile = new File(savePath);
		// An existing non-empty file at that path is deleted when ApkVerifier.verify returns true,
		// before the new task is queued; a missing or empty file is left alone.
		if (localApkFile.exists() && localApkFile.length() > 0) {
			if (ApkVerifier.verify(savePath ,
					GamePlusAPI.getInstance().getContextInstance())) {
				// If a apk with the same name found, and its md5 checking, then
				// delete it
				localApkFile.delete();
			}
		}
		// The trailing 0L is passed as is to addDownloadTask, and a statistics event is recorded
		// on every call, whether or not a file was removed.
		DownloadManager.getInstance().addDownloadTask(md5, fileName,  title, desc,
				 imgeURL,  downloadURL,   iscasuanl ,
				 overrideLocalFileName,  0L);
		
		StatisticsManager.getInstance().record("download_statistics",
				"", "", 1);
	}
	
	@JavascriptInterface
	public void pauseDownload(String downloadURL){
		DownloadManager.getInstance().pauseDownload(downloadURL);
	}
	
	@JavascriptInterface
	public void installApk(String path){
		DownloadManager.getInstance().installApk(path);
	}
	
	@JavascriptInterface
	public void launchApk(String packageName){
		DownloadManager.getInstance().launchApk(packageName);;
	}
	
	@JavascriptInterface
	public boolean isUpdateGame(){
		return PackageStateManager.getInstance().getRemoteCount()>0;
	}
	
	@JavascriptInterface
	public String getApkState(String packageName){
		Bundle bundle = new Bundle();
		String jsonstr = null;
		if (PackageStateManager.getInstance().queryDownloadProgress(
				DateUtils.DK_APK_TYPE, packageName, bundle)) {
			JSONObject jsonObj = new JSONObject();
			int state = bundle.getInt("state");
			int percent = bundle.getInt("percent");
			// percent becomes a fraction, so 45 gives progress 0.45 in the JSON, alongside gameid
			// (the package name) and the raw state.
			float progress = percent / 100f;
			try {
				jsonObj.put("gameid", packageName);
				jsonObj.put("state", state);
				jsonObj.put("progress", progress);
				jsonstr = jsonObj.toString();
			} catch (JSONException e) {
				// If building the JSON fails, jsonstr stays null and null is returned.
				e.printStackTrace();
			}
			mLogger.info("callbackJS  state = " + state + " jsonstr = " + jsonstr);
		}
		return jsonstr ;
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs this object; that thread must have one.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if( msg.what ==  HANDLER_MESSAGE_PROGRESS_DIALOG_START){
				// For the start message, the text is set on the dialog only when the dialog exists
				// and is not already showing.
				if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
					mLoadingDialog.setMessage((String) msg.obj);
				}
			}else if (msg.what ==  HANDLER_MESSAGE_PROGRESS_DIALOG_END){
				// Only a showing dialog is dismissed, so an end with no matching start does
				// nothing.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}else if (msg.what ==  HANDLER_MESSAGE_GOTO_DOWNLOADMANAGER){
				// Both navigation messages open the same view type and differ only in the string
				// passed to switchView.
				act.getViewManager().switchView(ViewType.VT_ApkUpgradeManagerView, "DownloadManagement");
			}else if (msg.what ==  HANDLER_MESSAGE_GOTO_MYGAME){
				act.getViewManager().switchView(ViewType.VT_ApkUpgradeManagerView, "InstalledUpgrade");
			}
		}
	};
	
}
