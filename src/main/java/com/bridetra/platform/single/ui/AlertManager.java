package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bridetra.platform.single.core.AntiAddictionManager;
import com.bridetra.platform.single.dialog.DialogManager;
import com.bridetra.platform.single.service.AddictionServiceController;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;

/**
 * The anti-addiction alert: when the heartbeat's answer says the player may not play on, the page
 * that the server named ("ad_alert_url") is shown over the game, and stays until the player
 * passes the real-name check (openVerify, then the real-name page closes it) or quits (closeApp).
 */
public class AlertManager {

	private static AlertManager instance;

	private final Logger logger = Logger.getLogger(AlertManager.class.getSimpleName());

	public static synchronized AlertManager getInstance() {
		if (instance == null) {
			instance = new AlertManager();
		}
		return instance;
	}

	/** Shows the alert page over the game's activity; usedTime is today's play in seconds. */
	public void show(int usedTime, int type) {
		final Activity activity = AntiAddictionManager.getInstance().getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		logger.info("anti-addiction alert " + type + " after " + usedTime + "s");
		Dialog dialog = new Dialog(activity);
		dialog.setCancelable(false);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void openVerify() {
				Intent intent = new Intent(activity, DKVerifyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}

			@JavascriptInterface
			public void closeApp() {
				AddictionServiceController.getInstance().stopPreventService(activity);
				activity.finish();
				Process.killProcess(Process.myPid());
			}
		}, "BaiDuMobileGameJsBridge");
		webView.loadUrl(PreferenceUtil.getInstance(activity).getString("ad_alert_url"));
		dialog.setContentView(webView);
		DialogManager.getInstance().add(dialog);
		dialog.show();
	}
}
