package com.bridetra.platform.single.gameplus.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bridetra.platform.single.gameplus.service.DownloadInterface;
import com.bridetra.platform.single.launch.PlatformApiImpl;

/**
 * The SDK's connection to the game-plus download service (action
 * com.baidu.platform.gameplus.service of this app): bound at the first request for it, so the first
 * request may find it not yet bound.
 */
public class ServiceConnector implements ServiceConnection {
	private static ServiceConnector instance;
	private DownloadInterface service;
	private boolean binding;

	public static synchronized ServiceConnector getInstance() {
		if (instance == null) {
			instance = new ServiceConnector();
		}
		return instance;
	}

	/**
	 * The bound service, or null while it is being bound: GamePlusAPI's start-up (the SDK's init)
	 * binds it already, and its binding serves here too.
	 */
	public DownloadInterface getService() {
		DownloadInterface started = GamePlusDownloadManager.getInstance().getBusinessService();
		if (service == null && started != null) {
			return started;
		}
		Context context = PlatformApiImpl.getInstance().getAppContext();
		if (service == null && !binding && context != null) {
			Intent intent = new Intent("com.baidu.platform.gameplus.service");
			intent.setPackage(context.getPackageName());
			binding = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		return service;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = DownloadInterface.DownloadInterfaceStub.asInterface(binder);
		binding = false;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
		binding = false;
	}
}
