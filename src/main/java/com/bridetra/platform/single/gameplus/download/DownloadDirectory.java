package com.bridetra.platform.single.gameplus.download;

import android.content.Context;

import com.bridetra.platform.single.util.AppConfig;

import java.io.File;

/**
 * Process-wide holder for the download folder in the app's own external files.
 */
public class DownloadDirectory {
	private static DownloadDirectory instance;
	
	private String downloadPath;
	private Context context;
	
	/**
	 * The application context is kept, to find the app's external files again on a refresh.
	 */
	private DownloadDirectory(Context context) {
		this.context = context.getApplicationContext();
		initDownloadDir();
	}
	
	public static synchronized DownloadDirectory getInstance(Context context) {
		if (null == instance) {
			instance = new DownloadDirectory(context);
		}
		
		return instance;
	}
	
	/**
	 * The folder is created if needed, but a failed mkdirs is not checked, so the stored path may
	 * not exist.
	 */
	private void initDownloadDir() {
		
		File rootDir = new File(context.getExternalFilesDir(null), AppConfig.DOWNLOAD_DIR);
		if(!rootDir.exists()){
			rootDir.mkdirs();
		}
		
		setDownloadPath(rootDir.getAbsolutePath());
			
	}
	
	/**
	 * Recomputes the path, for example after external storage is mounted again.
	 */
	public void refreshDirectory() {
		initDownloadDir();
	}
	
	public void setDownloadPath(String path) {
		this.downloadPath = path;
	}
	
	public String getDownloadPath() {
		return this.downloadPath;
	}

}
