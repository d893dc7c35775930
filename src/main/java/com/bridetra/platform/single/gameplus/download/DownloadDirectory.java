package com.bridetra.platform.single.gameplus.download;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.util.AppConfig;

import java.io.File;

/**
 * Process-wide holder for the download folder on external storage.
 */
public class DownloadDirectory {
	private static DownloadDirectory instance;
	
	private String downloadPath;
	
	/**
	 * The context is not kept; only the folder path is computed.
	 */
	private DownloadDirectory(Context context) {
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
		
		File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), AppConfig.DOWNLOAD_DIR);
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
