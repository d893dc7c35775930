/*
 * Singleton facade that keeps one shared context and the app id and key, starts the startup
 * routine, and forwards download listeners, promotion click reports, image cache lookups, installs
 * and file checks to helper classes. getContextInstance returns null until init or
 * initServiceContext has stored a context.
 */
package com.bridetra.platform.single.gameplus.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.bridetra.platform.single.gameplus.app.listener.IGPDownloadCallbackListener;
import com.bridetra.platform.single.gameplus.d.GamePlusStatistics;
import com.bridetra.platform.single.gameplus.e.GamePlusImageCache;
import com.bridetra.platform.single.gameplus.install.GameInstaller;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.FileUtil;
import com.bridetra.platform.single.util.GamePlusSettings;

public class GamePlusAPI {

	private static Context mContext = null;
	public static Context mServiceContext = null;

	private static GamePlusAPI mInstance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GamePlusAPI getInstance() {
		if (mInstance == null) {
			mInstance = new GamePlusAPI();
		}
		return mInstance;
	}

	public void init(Application appcontext, String appid, String appkey) {
		// Only the first init stores the context, key and id; later calls keep them but still run
		// start again.
		if (mContext == null) {
			mContext = appcontext;
			GamePlusSettings.appKey = appkey;
			Constants.APP_ID = appid;
		}
		GamePlusStartUp.getInstance().start();
	}

	public void initServiceContext(Context cloudservice) {
		// Replaces the stored context, so a later init keeps this context and ignores the new id
		// and key.
		mContext = cloudservice;
	}

	public Context getContextInstance() {
		return mContext;
	}

	/**
	 * 获取下载列表
	 */
	public void IGetDownloadList(IGPDownloadCallbackListener dlistener) {
		GamePlusStartUp.getInstance().setDownloadListener(dlistener);
	}

	/**
	 * 应用推广一级页面item点击数据汇报
	 * 
	 * @param pageid
	 * @param itemid
	 */
	public void IGPPromotionPageClickStatistics(String pageid, String itemid) {
		GamePlusStatistics.reportPromotionClick(pageid, itemid);
	}

	public Bitmap IGPGetImageCache(String imgurl) {
		// An empty url returns null without querying the image cache.
		if(DKStringUtil.isEmpty(imgurl)){
			return null;
		}
		return GamePlusImageCache.getInstance().getCachedBitmap(imgurl);
	}
	
	/**
	 * 安装私有目录的应用
	 * @param pkgname
	 * @param context 安装应用的上下文
	 */
	public void IInstallNormal(String pkgname,Context context) {
		GameInstaller.install(pkgname,context);
	}

	/**
	 * 检查公共目录下apk文件是否存在
	 * 
	 * @param apkpath
	 */
	public boolean checkApkFileExsit(String apkpath) {
		return FileUtil.fileExists(apkpath);
	}

}
