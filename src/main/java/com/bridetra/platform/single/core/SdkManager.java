package com.bridetra.platform.single.core;

import android.content.Context;

import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.launch.SdkInitManager;
import com.bridetra.platform.single.navigation.ContainerPresenter;

/**
 * The running SDK as the pay and verify screens reach it: the platform (PlatformApiImpl) and the
 * presenter of the SDK's container screen, which drives the views, the pay flow and the game's
 * pay callback.
 */
public class SdkManager {

	private static SdkManager instance;

	private SdkManager() {
	}

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/** Runs the SDK's init (pay channels, items, push, device), as after a verification. */
	public void init() {
		PlatformApiImpl.getInstance().init();
	}

	public Context getAppContext() {
		return PlatformApiImpl.getInstance().getAppContext();
	}

	/** The cross-promotion game that the server recommends to this game. */
	public DKCrossRecommendData getGameInfo() {
		return PlatformApiImpl.getInstance().getGameInfo();
	}

	/** The presenter of the container screen: its views, events and pay flow. */
	public ContainerPresenter getController() {
		return SdkInitManager.getInstance().getConnector();
	}

	/** The same presenter, as the current pay session. */
	public ContainerPresenter getSession() {
		return getController();
	}

	/** The same presenter, as the cashier that holds the game's pay callback. */
	public ContainerPresenter getCashier() {
		return getController();
	}

	/** The same presenter, as the holder of the screen's context. */
	public ContainerPresenter getContextHolder() {
		return getController();
	}

	/** The same presenter, as the pay context (view container and pay listener). */
	public ContainerPresenter getPayContext() {
		return getController();
	}
}
