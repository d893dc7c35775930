package com.bridetra.platform.single.gameplus.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bridetra.platform.single.gameplus.service.DownloadInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The client side of GPDownloadService: binds it by its action (the service runs in its own
 * process, so the client knows it by the action alone) and hands out its download interface, null
 * until bound. Work given before the service is bound runs once it is.
 */
public class GamePlusDownloadManager {

	/** GPDownloadService.SERVICE_ACTION. */
	private static final String SERVICE_ACTION = "com.baidu.platform.gameplus.service";

	private static GamePlusDownloadManager instance;

	private DownloadInterface businessService;
	private boolean binding;
	private final List<Runnable> waiting = new ArrayList<Runnable>();

	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			List<Runnable> ready;
			synchronized (GamePlusDownloadManager.this) {
				businessService = DownloadInterface.DownloadInterfaceStub.asInterface(service);
				binding = false;
				ready = new ArrayList<Runnable>(waiting);
				waiting.clear();
			}
			for (Runnable work : ready) {
				work.run();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (GamePlusDownloadManager.this) {
				businessService = null;
			}
		}
	};

	public static synchronized GamePlusDownloadManager getInstance() {
		if (instance == null) {
			instance = new GamePlusDownloadManager();
		}
		return instance;
	}

	public synchronized DownloadInterface getBusinessService() {
		return businessService;
	}

	/** Runs the work once the service is bound; binds it first when it is not. */
	public void bindService(Context context, Runnable work) {
		synchronized (this) {
			if (businessService == null) {
				waiting.add(work);
				if (!binding) {
					Intent intent = new Intent(SERVICE_ACTION);
					intent.setPackage(context.getPackageName());
					binding = context.getApplicationContext().bindService(intent, connection,
							Context.BIND_AUTO_CREATE);
				}
				return;
			}
		}
		work.run();
	}
}
