/*
 * Static helpers around game downloads. They provide a pre-flight check that returns an error code
 * for storage problems or missing fields, and a conversion of parsed GameItems into
 * GPDownloadItemInput records. Those records get a file path under the DownloadDirectory folder,
 * named by a URL hash. There is also a plain download whose callbacks only defer to the base
 * class.
 */
package com.bridetra.platform.single.gameplus.download;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.bean.GameItem;
import com.bridetra.platform.single.gameplus.helper.StorageInfo;
import com.bridetra.platform.single.gameplus.net.http.DownloadManager;
import com.bridetra.platform.single.gameplus.net.http.task.DownloadCallback;
import com.bridetra.platform.single.util.AppConfig;
import com.bridetra.platform.single.util.DKStringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtils {
	public static void startDownload(Context context, String downLoadUrl,
			String filePath, boolean showTip) {

		// Does nothing when either the URL or the path is empty. Otherwise it starts a resumable
		// download and calls get() on what download returns.
		if (DKStringUtil.isEmpty(downLoadUrl)
				|| DKStringUtil.isEmpty(filePath))
			return;

		new DownloadManager().download(downLoadUrl, filePath, true,
				new DownloadCallback<File>() {

					@Override
					public void onProgress(long count, long current) {

					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable throwable,
							int errorNo, String strMsg) {
						super.onFailure(throwable, errorNo, strMsg);
					}
				}).get();

	}

	
	/**
	 *  -1   input is valid
	 *  1002 not enough space for the package
	 *  1003 external storage is not mounted
	 *  2000 input bgurl is empty
	 *  2002 input download url is empty
	 *  2003 input version or version code is missing
	 *  2001 input name is empty
	 * @param downloadItem
	 * @return
	 */
	public static int checkDownloadItem(GPDownloadItemInput downloadItem) {
        // Checks run in a fixed order and the first failure wins. For example, an item that lacks
        // a name while storage is unmounted reports 1003.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return 1003;//External_error
        }

        File myFilesDir = Environment.getExternalStorageDirectory();
        // This folder sits under the external storage root, not under DownloadDirectory's
        // app-specific path.
        myFilesDir = new File(myFilesDir.getAbsolutePath() + "/" + AppConfig.DOWNLOAD_DIR );
        if(!myFilesDir.exists()){
            myFilesDir.mkdirs();
        }
        
        
        long available = StorageInfo.getAvailableSpace();

        long packageSize = downloadItem.getPackageSize();
        // A size of 0 or less means unknown and skips the check. Otherwise free space must be
        // strictly greater than the size, so 50 MB free for a 50 MB package returns 1002.
        if ((packageSize > 0) && (available <= packageSize)) {
            return 1002;//Internal_Space_Not_Enough
        }
        
        if(DKStringUtil.isEmpty(downloadItem.getBgUrl()))
                return 2000;
        if(DKStringUtil.isEmpty(downloadItem.getDownloadUrl()))
                return 2002;
        if(DKStringUtil.isEmpty(downloadItem.getGameName()))
                return 2001;
        if(DKStringUtil.isEmpty(downloadItem.getVersion()) || downloadItem.getVersionCode() <= 0 )
                return 2003;
        return -1;
		
	}

	public static boolean canDownload(Context context, String bgUrl, String path, String md5) {
		return false;
	}

	public static File getDownloadFile(Context context, String packageName) {
		String path = DownloadDirectory.getInstance(context)
				.getDownloadPath();
		File parent = new File(path);

		if (!parent.exists()) {
			parent.mkdirs();
		}

		return new File(parent, packageName);
	}

	/**
	 * Returns null for a null game. A package size or version code that is not a plain integer
	 * makes Integer.parseInt throw NumberFormatException out of this method.
	 */
	public static GPDownloadItemInput toDownloadItem(GameItem gameItem) {
        if(gameItem != null){
        	GPDownloadItemInput item = new GPDownloadItemInput();
            item.setIconUrl(gameItem.getIconUrl());
            item.setBgUrl(gameItem.getBgUrl());
            item.setGameName(gameItem.getName());
            item.setGameId(gameItem.getGameId());
            // Getting the DownloadDirectory instance creates its folder on first use. Both this
            // path and the save name come from the hash of the background URL.
            item.setFilePath(DownloadDirectory.getInstance(
            		GamePlusAPI.getInstance().getContextInstance()).getDownloadPath() + "/"
            		+ buildApkFileName(gameItem.getBgUrl())
            );
            item.setDownloadUrl(gameItem.getDownloadUrl());
            item.setPackageName(gameItem.getPackageName());
            item.setSaveName(buildApkFileName(gameItem.getBgUrl()));
            if(DKStringUtil.isEmpty(gameItem.getPackageSize())){
                item.setPackageSize(0);
                item.setPackageSizeText("");
            }else{
                item.setPackageSize(Integer.parseInt(gameItem.getPackageSize()));
                item.setPackageSizeText(gameItem.getPackageSize());
            }
            item.setVersion(gameItem.getVersion());
            if(DKStringUtil.isEmpty(gameItem.getVersionCode())){
                item.setVersionCode(0);
            }else{
                item.setVersionCode(Integer.parseInt(gameItem.getVersionCode()));
            }
            item.setReplaceOther(gameItem.getReplaceOther());
            item.setPromotion(gameItem.getPromotion());
            item.setCellularAble(gameItem.getCellularAble());
            item.setMd5(gameItem.getMd5());
            item.setState(gameItem.getState());
            item.setPushIcon(gameItem.getPushIcon());
            item.setPushBg(gameItem.getPushBg());
            return item;
        }
		return null;
	}
	
	/**
	 * Uses String.hashCode, so equal URLs map to the same file name; for example "a" gives
	 * "97.apk". The hash can be negative, giving names like "-123.apk", and an empty URL yields an
	 * empty name.
	 */
	public static String buildApkFileName(String downloadUrl){
        if(DKStringUtil.isEmpty(downloadUrl))
            return "";
            
        return new StringBuilder(String.valueOf(downloadUrl.hashCode())).append(".apk").toString();
    }

	/**
	 * Keeps positions one to one with the input, so a null game becomes a null entry; a null list
	 * throws.
	 */
	public static List<GPDownloadItemInput> toDownloadItems(List<GameItem> itemList) {
        List<GPDownloadItemInput> items = new ArrayList<GPDownloadItemInput>();
        for (int i=0;i<itemList.size();i++) {
            items.add(toDownloadItem(itemList.get(i)));
        }
        return items;
    }
	
}
