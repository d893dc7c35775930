/*
 * Tracks which whitelisted games are on the device and which of them the server offers updates
 * for, using a two-step HTTP exchange. init clears both lists and sends request 299. On success,
 * each returned item is added to localPackages along with the MD5 of its stored download record,
 * and request 300 is sent with that list. The 300 response becomes remotePackages, minus items
 * whose stored record returns 1 from getReplaceOther. Progress is kept in the static state, and
 * setState tells one StateListener about end states and about edits made by the install and
 * removal handlers. Two helpers read download progress and complete APKs from external storage.
 */
package com.bridetra.platform.single.launch2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.util.ApkVerifier;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.network.HttpCallback;
import com.bridetra.platform.single.network.HttpClient2;
import com.bridetra.platform.single.network.response.BaseResponse;
import com.bridetra.platform.single.network.response.DownloadItem;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageStateManager implements HttpCallback, ResponseCallback {
	public static final int STATE_NONE = -1;
	public static final int STATE_REQUESTING_WHITELIST = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_WHITELIST_FAILED = 2;
	public static final int STATE_UPLOADING = 3;
	public static final int STATE_COMPLETE = 4;
	public static final int STATE_UPLOAD_FAILED = 5;
	public static final int STATE_UPDATED = 6;

	/**
	 * Static and shared. getRemoteCount and hasRemotePackage answer only while it is
	 * STATE_COMPLETE.
	 */
	public static int state = STATE_NONE;

	public DownloadItem localPackages = new DownloadItem();
	public DownloadItem remotePackages = new DownloadItem();

	private static PackageStateManager instance;
	private Context context = null;
	private Logger log = Logger.getLogger(PackageStateManager.class.getSimpleName());
	private StateListener listener = null;

	public static PackageStateManager getInstance() {
		if (instance == null) {
			instance = new PackageStateManager();
		}
		return instance;
	}

	/**
	 * Either PlatformApiImpl's itemList or, when that is null, an empty array. init sends it with
	 * request 299.
	 */
	public JSONArray whitelist;

	private PackageStateManager() {
	}
	
	/**
	 * -1 means the exchange has not completed, which keeps it distinct from 0 remote items.
	 */
	public int getRemoteCount() {
		if (state == STATE_COMPLETE) {
			return this.remotePackages.items.size();
		}
		return -1;
	}
	
	/**
	 * Before completion this always returns false. After completion, pkgname must be non-null
	 * because equals is called on it.
	 */
	public boolean hasRemotePackage(String pkgname) {
		if (state == STATE_COMPLETE) {
			for (DownloadItem.GameItem rp : remotePackages.items)
				if (pkgname.equals(rp.packageName))
					return true;
		}
		return false;
	}

	/**
	 * Must run before the response handlers and listDownloadedApks, because both look records up
	 * with the context stored here. Clearing both lists first keeps a repeated init from carrying
	 * old entries over.
	 */
	public void init(Context c) {
		this.context = c;
		this.localPackages.items.clear();
		this.remotePackages.items.clear();
		if (PlatformApiImpl.getInstance().itemList == null) {
			this.whitelist = new JSONArray();
		} else {
			this.whitelist = PlatformApiImpl.getInstance().itemList;
		}
		getInstance().sendWhiteList(whitelist, this);
	}

	@Override
	public void startRequest(Context dataInfo) {

	}

	@Override
	public void onSuccess(int requestType, BaseResponse response, int requestId) {
		if (requestType == 299) {
			DownloadItem item = (DownloadItem) response;
			if (item != null) {
				try {
					for (int i = 0; i < item.items.size(); i++) {
						DownloadItem.GameItem gi = item.items.get(i);

						GPDownloadItemInput dbinfo = DownloadItemManager.getInstance().findByPackage(
								context, gi.packageName);
						// A package without a stored download record is still kept, and is sent
						// with a null MD5.
						if (dbinfo != null) {
							gi.apkMd5 = dbinfo.getMd5();
						} else {
							gi.apkMd5 = null;
						}
						this.localPackages.items.add(gi);
					}

					// With no local items, request 300 is skipped and the state goes straight to
					// complete, leaving remotePackages empty from init.
					if (this.localPackages.items.size() > 0) {
						log.debug("tag 299 send to 300");
						sendVersionUpdate(this);
					} else {
						setState(STATE_COMPLETE);
					}
				} catch (Exception e) {
					setState(STATE_WHITELIST_FAILED);
					e.printStackTrace();
				}
			} else {
				setState(STATE_WHITELIST_FAILED);
			}
		} else if (requestType == 300) {
			DownloadItem item = (DownloadItem) response;
			if (item != null) {
				try {
					// Replaces the whole remote object with the response rather than merging it.
					this.remotePackages = item;

					// drop entries whose stored download record carries flag 1
					Iterator<DownloadItem.GameItem> remoteIterator = this.remotePackages.items
							.iterator();
					// Removing through the iterator lets entries be dropped during the loop
					// without a ConcurrentModificationException.
					while (remoteIterator.hasNext()) {
						DownloadItem.GameItem remoteItem = remoteIterator.next();
						GPDownloadItemInput dbinfo = DownloadItemManager.getInstance()
								.findByGameId(remoteItem.gameId);
						if (dbinfo != null
								&& dbinfo.getReplaceOther() == 1) {
							remoteIterator.remove();
						}
					}
					setState(STATE_COMPLETE);
				} catch (Exception e) {
					e.printStackTrace();
					setState(STATE_UPLOAD_FAILED);
				}
			} else {
				setState(STATE_UPLOAD_FAILED);
			}
		}
	}

	/**
	 * Re-sends a single step. Unlike init, it leaves both lists and the stored context as they
	 * are.
	 */
	public void dispatchRequest(int reqId) {
		switch (reqId) {
		case 299:
			JSONArray itemList = null;
			if (PlatformApiImpl.getInstance().itemList == null) {
				itemList = new JSONArray();
			} else {
				itemList = PlatformApiImpl.getInstance().itemList;
			}

			sendWhiteList(itemList, this);
			break;
		case 300:
			sendVersionUpdate(this);
			break;
		}
	}

	// 299
	private void sendWhiteList(JSONArray arr, HttpCallback callback) {
		// The state is set before sending, so a listener that reads it sees the request as in
		// progress.
		setState(STATE_REQUESTING_WHITELIST);
		String data = UserSession.getInstance().buildWhiteListRequest(arr);
		HttpClient2.getInstance().sendRequest(
				"http://gamesdk.platform.example/standalone/gameWhiteList",
				299, data, callback);
	}

	// 300
	private void sendVersionUpdate(HttpCallback callback) {
		// Each local item becomes one JSON object with its package name, version, version code and
		// MD5.
		setState(STATE_UPLOADING);
		JSONArray arr = new JSONArray();
		JSONObject obj = null;
		try {
			for (DownloadItem.GameItem item : localPackages.items) {
				obj = new JSONObject();
				obj.put("pkgname", item.packageName);
				obj.put("version", item.version);
				obj.put("versionint", item.versionCode);
				obj.put("apkMd5", item.apkMd5);
				arr.put(obj);
			}
		} catch (Exception e) {
			setState(STATE_UPLOAD_FAILED);
			e.printStackTrace();
		}

		String data = UserSession.getInstance().buildVersionUpdateRequest(arr);

		HttpClient2.getInstance().sendRequest(
				"http://gamesdk.platform.example/standalone/gameVersionUpdate",
				300, data, callback);
	}

	@Override
	public void onError(HttpError error, int requestId) {

	}

	@Override
	public void onProgress(long current, long total, int requestId) {

	}

	@Override
	public void onFailure(int requestType, int requestId, int errCode, String errDesc) {
		// Failure types map to the same failed states as null responses. Other request types are
		// ignored.
		if (requestType == 299) {
			setState(STATE_WHITELIST_FAILED);
		} else if (requestType == 300) {
			setState(STATE_UPLOAD_FAILED);
		}
	}

	public void setListener(StateListener l) {
		this.listener = l;
	}

	public void clearListener() {
		this.listener = null;
	}

	/**
	 * STATE_UPDATED is never stored: it only fires the listener, so a completed state stays
	 * readable after list edits. Other values are stored only when they differ, and the listener
	 * is notified only for the three end states. For example, calling setState(STATE_COMPLETE)
	 * twice notifies once.
	 */
	public void setState(int s) {
		log.debug("setState state = " + s + " mState = " + state);
		if (s == STATE_UPDATED && listener != null) {
			this.listener.onStateChanged();
		} else if (s != state) {

			state = s;

			if (listener != null && (state == STATE_UPLOAD_FAILED
					|| state == STATE_COMPLETE 
					|| state == STATE_WHITELIST_FAILED)) {
				this.listener.onStateChanged();
			}
		}
	}

	public static interface StateListener {
		public void onStateChanged();
	}
	
	/**
	 * Removes at most the first match from each list. The break right after each remove keeps the
	 * for-each loop from advancing after the list has changed.
	 */
	@SuppressLint("NewApi")
	public void removePackage(String packageName) {
		log.debug("removeInstalledPackage:" + packageName);
		
		if (!remotePackages.items.isEmpty()) {
			for (DownloadItem.GameItem rp : remotePackages.items) {
				if (packageName.equals(rp.packageName)) {
					remotePackages.items.remove(rp);
					break;
				}
			}
		}

		if (!localPackages.items.isEmpty()) {
			
			for (DownloadItem.GameItem ip : localPackages.items) {
				if (packageName.equals(ip.packageName)) {
					localPackages.items.remove(ip);
					break;
				}
			}
		}

		setState(STATE_UPDATED);
	}

	/**
	 * Builds the entry from PackageManager. An unknown package throws, is caught and printed, and
	 * leaves both lists unchanged.
	 */
	public void addInstalledPackage(Context context, String packageName) {
		log.debug("addNewlyInstalledPackage:" + packageName);
		
		DownloadItem item = new DownloadItem();
		DownloadItem.GameItem newinstall = item.new GameItem();
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			newinstall.packageName = packageName;
			newinstall.appName = pm.getApplicationLabel(pm.getApplicationInfo(
					newinstall.packageName, 0));
			newinstall.versionName = pi.versionName;
			newinstall.versionCode = String.valueOf(pi.versionCode);
			newinstall.extraInfo = null;
			GPDownloadItemInput dbinfo = DownloadItemManager.getInstance().findByPackage(
					context, newinstall.packageName);
			if (dbinfo != null) {
				newinstall.apkMd5 = dbinfo.getMd5();
			} else {
				newinstall.apkMd5 = null;
			}
			
			// A package that is now installed no longer counts as a remote offer.
			for (DownloadItem.GameItem rp : remotePackages.items) {
				if (packageName.equals(rp.packageName)) {
					this.remotePackages.items.remove(rp);
					break;
				}
			}
			
			// An existing local entry is replaced and the method returns without setState, so the
			// listener is notified only when a new package is added.
			for (DownloadItem.GameItem ip : localPackages.items) {
				if (packageName.equals(ip.packageName)) {
					this.localPackages.items.remove(ip);
					this.localPackages.items.add(newinstall);
					return;
				}
			}
			this.localPackages.items.add(newinstall);
			setState(STATE_UPDATED);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public boolean queryDownloadProgress(String filesDir, String gid, Bundle archive) {
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String apkURL = gid + ".apk";
		File path = new File(sdCardPath + File.separator + filesDir);

		int percent = -1;

		if (path.isDirectory()) {
			String file_link = path.getAbsolutePath() + File.separator + apkURL;
			File file_apk = new File(file_link);
			if (file_apk.isFile()) {
				GPDownloadItemInput dbinfo = DownloadItemManager.getInstance().findByGameId(
						gid);
				if (dbinfo != null) {
					percent = (int) (file_apk.length() * 100 / dbinfo
							.getTotal());
				} else {
					return false;
				}
				int state = dbinfo.getState();
				if (percent == 100) {
					state = 1;
				}

				archive.putInt("state", state);
				archive.putInt("percent", percent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the stored records of APKs in DateUtils.downloadDir whose length equals the record's
	 * package size and that pass ApkVerifier. The array returned by listFiles is discarded,
	 * because the filter fills gameList as a side effect.
	 */
	public List listDownloadedApks() {
		String filesDir = DateUtils.downloadDir;
		String sdCardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File path = new File(sdCardPath + File.separator + filesDir);
		ArrayList<GPDownloadItemInput> gameList = new ArrayList<GPDownloadItemInput>();
		gameList.clear();
		if (path.isDirectory()) {

			// the filter collects every complete and valid apk while the directory is scanned
			path.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					String file_link = path.getAbsolutePath() + File.separator
							+ filename;
					File file_apk = new File(file_link);
					long fileSize = 0;

					// The game id is the file name with ".apk" removed, so "123.apk" gives "123".
					// A file with no record gets an expected size of 0.
					String gameid = filename.replace(".apk", "");

					GPDownloadItemInput dbinfo = DownloadItemManager
							.getInstance().findByGameId(gameid);
					if (dbinfo != null) {
						fileSize = dbinfo.getPackageSize();
					}

					if (file_apk.isFile() && file_apk.length() == fileSize
							&& ApkVerifier.isValidApk(file_link, context)) {

						GPDownloadItemInput gameinfo = dbinfo;
						gameList.add(gameinfo);

						return true;
					} else {
						return false;
					}

				}
			});
		}
		return gameList;
	}
}
