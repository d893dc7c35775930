package com.bridetra.platform.single.gameplus.app;

import android.content.Context;
import android.os.RemoteException;

import com.bridetra.platform.single.gameplus.app.listener.IGPDownloadCallbackListener;
import com.bridetra.platform.single.gameplus.bean.DownloadListResponse;
import com.bridetra.platform.single.gameplus.bean.DownloadResponse;
import com.bridetra.platform.single.gameplus.data.GameListParser;
import com.bridetra.platform.single.gameplus.data.RequestManager;
import com.bridetra.platform.single.gameplus.database.AppDaoImpl;
import com.bridetra.platform.single.gameplus.download.DownloadUtils;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.e.GamePlusImageCache;
import com.bridetra.platform.single.gameplus.mode.AidlListener;
import com.bridetra.platform.single.gameplus.mode.GPDownloadedAppInfo;
import com.bridetra.platform.single.gameplus.mode.PackageInfo;
import com.bridetra.platform.single.gameplus.net.http.ResponseStringReader;
import com.bridetra.platform.single.gameplus.service.DownloadInterface;
import com.bridetra.platform.single.gameplus.service.DownloadListener2;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * GamePlusAPI's start-up and download list. The start-up (start), on a worker thread, sends the
 * installed packages to the game-plus server, keeps the games it answers in the download list
 * (AppDaoImpl, gp_app.db), fetches their images into the image cache and hands the games not
 * downloaded yet to GPDownloadService, which it binds first. Each finished download is marked in
 * the list and told to the listener (setDownloadListener), which first hears of the downloads that
 * were finished already.
 */
public class GamePlusStartUp {

	/** The game-plus server: the package list and the click statistics go here. */
	public static final String SERVER_URL = "http://gamesdk.example/gameplus/api";

	private static GamePlusStartUp instance;

	private final Logger logger = Logger.getLogger("GamePlus");
	private IGPDownloadCallbackListener listener;

	private final AidlListener serviceListener = new AidlListener("gameplus",
			new DownloadListener2.DownloadListenerStub() {

				@Override
				public void onStart(GPDownloadItemInput item) {
				}

				@Override
				public void onPause(GPDownloadItemInput item) {
				}

				@Override
				public void onStop(GPDownloadItemInput item) {
					finished(item);
				}

				@Override
				public void onFinish(GPDownloadItemInput item) {
					store().saveItemInfo(item.getGameId(), item.getPackageName(),
							GPDownloadItemInput.STATE_PAUSED);
				}
			});

	public static synchronized GamePlusStartUp getInstance() {
		if (instance == null) {
			instance = new GamePlusStartUp();
		}
		return instance;
	}

	public void start() {
		final Context context = GamePlusAPI.getInstance().getContextInstance();
		if (context == null) {
			return;
		}
		// Bound at start, so that the SDK's own downloads (download/DownloadManager) find it bound.
		GamePlusDownloadManager.getInstance().bindService(context, new Runnable() {
			@Override
			public void run() {
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				startUp(context);
			}
		}).start();
	}

	public void setDownloadListener(IGPDownloadCallbackListener downloadListener) {
		listener = downloadListener;
		if (listener == null || GamePlusAPI.getInstance().getContextInstance() == null) {
			return;
		}
		List<GPDownloadItemInput> items = store().getAllItems();
		for (int i = 0; items != null && i < items.size(); i++) {
			if (isDownloaded(items.get(i))) {
				listener.onGPDownloadFinished(toAppInfo(items.get(i)));
			}
		}
	}

	private void startUp(Context context) {
		List<PackageInfo> packages = new ArrayList<PackageInfo>();
		for (android.content.pm.PackageInfo installed : context.getPackageManager().getInstalledPackages(0)) {
			PackageInfo packageInfo = new PackageInfo();
			packageInfo.setPackageName(installed.packageName);
			packages.add(packageInfo);
		}
		String reply = post(RequestManager.getRequestBuilder().buildPackageListRequest(packages));
		DownloadResponse response = reply == null ? null : GameListParser.parseGameList(reply);
		if (response == null || response.getErrorCode() != 0
				|| ((DownloadListResponse) response).getGameList() == null) {
			logger.error("no game list: " + (response == null ? reply : response.getErrorMessage()));
			return;
		}
		final List<GPDownloadItemInput> items = new ArrayList<GPDownloadItemInput>();
		for (GPDownloadItemInput item : DownloadUtils.toDownloadItems(((DownloadListResponse) response).getGameList())) {
			int check = DownloadUtils.checkDownloadItem(item);
			if (check != -1) {
				logger.error(item.getGameName() + " not downloaded: " + check);
				continue;
			}
			GamePlusImageCache.getInstance().fetch(item.getBgUrl());
			GamePlusImageCache.getInstance().fetch(item.getIconUrl());
			GPDownloadItemInput stored = store().getItem(item.getGameId());
			if (stored == null || !isDownloaded(stored)) {
				store().insertItem(item);
				items.add(item);
			}
		}
		if (items.isEmpty()) {
			return;
		}
		GamePlusDownloadManager.getInstance().bindService(context, new Runnable() {
			@Override
			public void run() {
				try {
					DownloadInterface service = GamePlusDownloadManager.getInstance().getBusinessService();
					if (service != null) {
						service.downloadAll(items, serviceListener);
					}
				} catch (RemoteException e) {
					logger.error("download service: " + e);
				}
			}
		});
	}

	private void finished(GPDownloadItemInput item) {
		store().saveItemInfo(item.getGameId(), item.getPackageName(), GPDownloadItemInput.STATE_FINISHED);
		if (listener != null) {
			listener.onGPDownloadFinished(toAppInfo(item));
		}
	}

	private static boolean isDownloaded(GPDownloadItemInput item) {
		return item.getDlState() == GPDownloadItemInput.STATE_FINISHED && item.getLocalPath() != null
				&& new File(item.getLocalPath()).exists();
	}

	private static GPDownloadedAppInfo toAppInfo(GPDownloadItemInput item) {
		GPDownloadedAppInfo info = new GPDownloadedAppInfo();
		info.setGameId(item.getGameId());
		info.setGameName(item.getGameName());
		info.setPackageName(item.getPackageName());
		info.setVersionInt(item.getVersionInt());
		info.setDownloadUrl(item.getDownloadUrl());
		info.setSaveName(item.getSaveName());
		info.setLocalPath(item.getLocalPath());
		info.setSize(item.getSize());
		if (item.getBgUrl() != null) {
			info.setBgurl(item.getBgUrl());
		}
		info.setPromotion(item.getPromotion());
		return info;
	}

	private static AppDaoImpl store() {
		return new AppDaoImpl(GamePlusAPI.getInstance().getContextInstance());
	}

	/** Posts a request body to the game-plus server; its reply, or null when none came. */
	public static String post(String body) {
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpPost request = new HttpPost(SERVER_URL);
			request.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
			HttpResponse response = client.execute(request);
			return (String) new ResponseStringReader().readResponseString(response.getEntity(), null, "UTF-8");
		} catch (Exception e) {
			Logger.getLogger("GamePlus").error("game-plus server: " + e);
			return null;
		} finally {
			try {
				client.close();
			} catch (Exception e) {
			}
		}
	}
}
