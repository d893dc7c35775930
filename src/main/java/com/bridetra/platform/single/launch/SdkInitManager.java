/*
 * Runs SDK start-up and gives callers one shared facade over PlatformApi. initSDK prepares the
 * download and pause helpers, then setupLogo reads the manifest config, shows a logo dialog unless
 * the cached logo type is 1, starts preInit and schedules a finish message on timerHandler. Either
 * the timer or a tap on the skip layout leads through dismissLogo and the handler to impl.init and
 * a 5001 response on the init callback. The remaining public methods forward their arguments to
 * PlatformApi.
 */
package com.bridetra.platform.single.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.callback.OnCompleteCallback;
import com.bridetra.platform.single.gameplus.download.DownloadDirectory;
import com.bridetra.platform.single.session.UserSession;
import com.bridetra.platform.single.item.DKCMGBData;
import com.bridetra.platform.single.item.DKCMMMData;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKCpWoStoreData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.LogoInfo;
import com.bridetra.platform.single.launch2.PauseManager;
import com.bridetra.platform.single.navigation.ContainerPresenter;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.suspend.FloatHelper;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.DKLogoView;

public class SdkInitManager {
	private static SdkInitManager instance = null;
	private PlatformApi impl;
	private long minLogoDuration = 1500L;
	/**
	 * Logo display time in milliseconds. setupLogo replaces it with the cached logo tag, which is
	 * given in seconds. When no tag is cached, the value from an earlier call stays.
	 */
	private long logoDuration = 3000L;
	private long startTime;
	private LogoInfo logoConfig;
	private boolean logoHandled = false;
	private int logoType;
	private Activity activity = null;
	private boolean debugMode;

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	private static Logger log = Logger.getLogger(SdkInitManager.class.getSimpleName());
	/**
	 * Only timerHandler sets this to true. dismissLogo reads it to decide whether a finish message
	 * still has to be sent.
	 */
	boolean logoFinished = false;
	private ContainerPresenter connector;
	private DKLogoView logoView;

	private static final int LOGO_TIMER_WHAT = 0x44c; // 1100
	private Dialog logoDialog;

	private SdkInitManager() {
		impl = PlatformApiImpl.getInstance();
		connector = new ContainerPresenter();
	}

	/**
	 * Lazy, synchronized singleton. The first call builds timerHandler with the no-argument
	 * Handler constructor, which binds it to the calling thread's Looper. That first call must
	 * therefore run on a thread that has a Looper, normally the main thread.
	 */
	public static synchronized SdkInitManager getInstance() {
		if (instance == null) {
			instance = new SdkInitManager();
		}
		return instance;
	}

	/**
	 * 超时后延迟结束
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOGO_TIMER_WHAT) {
				// Any exception here is only printed, including a ClassCastException when obj is
				// not an IDKSDKCallBack. In that case the callback may never be called.
				try {
					// logoFinished is set before dismissLogo so that, after clearing the queue, it
					// does not post a second finish message.
					logoFinished = true;
					impl.init();
					dismissLogo();
					log.info("finishLoadLogo  LOGO_TIMER run time = "
							+ System.currentTimeMillis());
					String response = UserSession.getInstance().buildResponse(
							5001, "");
					((IDKSDKCallBack) msg.obj).onResponse(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	};
	RelativeLayout logoLayout = null;
	TextView loadingText = null;

	Activity currentActivity;
	DKPlatformSettings.SdkMode sdkMode;
	DKCMMMData mmData;
	DKCMGBData gbData;
	DKCpWoStoreData woStoreData;
	/**
	 * Kept from setupLogo so that dismissLogo can attach it to an immediate finish message when
	 * the logo is skipped.
	 */
	IDKSDKCallBack initCallback;

	public void initSDK(final Activity activity, boolean needLogo,
			DKPlatformSettings.SdkMode sdkMode, DKCMMMData mmData, DKCMGBData gbData,
			DKCpWoStoreData woStoreData, IDKSDKCallBack callBack) {

		log.info("initSDK  time = " + System.currentTimeMillis());
		this.activity = activity;
		// debugMode holds the needLogo flag, which is also passed on to PauseManager and preInit.
		this.debugMode = needLogo;
		DownloadDirectory.getInstance(activity).refreshDirectory();
		PauseManager.getInstance(null, null, needLogo).initPlus(
				activity.getApplication());
		setupLogo(activity, needLogo, sdkMode, mmData, gbData, woStoreData, callBack);
	}

	public void initSuspend(Activity activity){
		FloatHelper.getInstance().release(activity);
	}
	
	/**
	 * Each public facade method from here on passes its arguments unchanged to a single
	 * PlatformApi call and adds no logic. The called PlatformApi method, not the facade's name,
	 * decides what happens.
	 */
	public void startPay(Context context, GamePropsInfo orderInfo,
			DKCMMdoData doData, DKCMMMData mmData, DKCMGBData gbData,
			DKCMYBKData ybkData, DKCpWoStoreData woStoreData, IDKSDKCallBack callBack) {
		impl.pay(context, orderInfo, doData, mmData, gbData, ybkData, woStoreData,
				callBack);
	}

	public void startPayWithTag(Context context, GamePropsInfo orderInfo,
			DKCMMdoData doData, DKCMMMData mmData, DKCMGBData gbData,
			DKCMYBKData ybkData, DKCpWoStoreData woStoreData, IDKSDKCallBack callBack,
			String tag) {
		impl.payWithMethod(context, orderInfo, doData, mmData, gbData, ybkData,
				woStoreData, callBack, tag);
	}

	public void requestNotice(IDKSDKCallBack callBack) {
		impl.openLottery(callBack);
	}

	public boolean isLogin() {
	    return impl.isLotteryEnabled();
	}

	public void login( Activity activity, IDKSDKCallBack callBack) {
		impl.exit(activity,callBack);
	}

	public void logout(Activity activity, IDKSDKCallBack callBack) {
		impl.pause(activity,callBack);
	}

	public void exitGame(Activity activity, IDKSDKCallBack exitCallBack) {
		impl.initWithCallback(activity,exitCallBack);
	}

	public void openCenter(Context context, IDKSDKCallBack callBack) {
		impl.queryOwnedItems(context,callBack);
	}

	public void queryStatus(Context context, String cpOrderId, int waresId,
			IDKSDKCallBack callBack) {
		impl.queryOrderStatus(context, cpOrderId, waresId, callBack);
	}
	
	public ContainerPresenter getConnector() {
		return connector;
	}

	
	private void setupLogo(final Activity activity, boolean needLogo,
			final DKPlatformSettings.SdkMode sdkMode, DKCMMMData mmData, DKCMGBData gbData,
			DKCpWoStoreData woStoreData, IDKSDKCallBack callBack) {

		currentActivity = activity;
		this.mmData = mmData;
		this.gbData = gbData;
		this.sdkMode = sdkMode;
		this.woStoreData = woStoreData;
		initCallback = callBack;

		// If the manifest config cannot be read, start-up stops here. The activity is finished and
		// the process killed after 2000 ms, and the init callback is never called.
		boolean readed = impl.readManifestConfig(activity);
		if (!readed) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					activity.finish();
					Process.killProcess(Process.myPid());
				}
			}, 2000);
			return;
		}

		startTime = System.currentTimeMillis();
		logoFinished = false;

		if (activity != null) {
			logoView = new DKLogoView(activity);
			logoDialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "DK.Theme.NoBackGround"));
			logoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			logoDialog.setContentView(logoView);
			ImageView logo_time = (ImageView) logoDialog
					.findViewById(ResourceUtil.getViewId(activity, "logo_time"));
			TextView logo_skip = (TextView) logoDialog
					.findViewById(ResourceUtil.getViewId(activity, "logo_skip"));
			logoLayout = (RelativeLayout) logoDialog
					.findViewById(ResourceUtil.getViewId(activity, "logo_layout"));
			loadingText = (TextView) logoDialog
					.findViewById(ResourceUtil.getViewId(activity, "logo_loading"));

			// The skip layout stays invisible until preInit reports completion in onComplete
			// below.
			logoLayout.setVisibility(View.INVISIBLE);

			logoConfig = (LogoInfo) DateUtils.readObject(
					DateUtils.CACHE_DIR,
					DateUtils.LOGO_CONFIG_FILE);
			if (logoConfig != null) {
				String logo_Tag = logoConfig.getLogoTag();
				if (logo_Tag != null && !logo_Tag.equals("")) {
					// The tag counts seconds, so "2.5" gives round(2500.0) = 2500 ms. A tag that
					// is not a number makes parseDouble throw a NumberFormatException out of
					// initSDK.
					logoDuration = Math
							.round(Double.parseDouble(logo_Tag) * 1000);
				}
				logoType = logoConfig.getLogoType();
				log.info(
						"logo_time:" + logo_Tag + "   logo_type:" + logoType);
			}

			log.info("logo_type:" + logoType);
			// Type 1 keeps the dialog hidden, so dismissLogo returns early and only the timer
			// finishes start-up. Any other value, including the default 0, shows the dialog.
			switch (logoType) {
			case 1:
				break;
			default:
				logoDialog.show();
				break;
			}

			logoLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (logoDialog.isShowing()) {
						log.info(
								"skipLayout点击了");
						// Skip path, for example a tap 1 s into a 3000 ms logo. dismissLogo
						// removes the pending delayed message and posts an immediate one, so the
						// callback fires once, about 2 s early.
						dismissLogo();
					}

				}
			});
		}
		// startTime is reset after the dialog setup, so scheduleFinish measures from this point.
		// runTime is then usually near 0, which makes the delay close to logoDuration.
		startTime = System.currentTimeMillis();

		connector.attach(activity);
		impl.preInit(activity, needLogo, sdkMode, mmData, gbData, woStoreData,
				new OnCompleteCallback() {

					@Override
					public void onComplete() {
						log.info("onComplete");
						// Sets a global flag that other SDK code can read to know that preInit has
						// completed.
						DKSingleSDKSettings.CROSSRECOMMEND_INIT_FINSIH = true;
						// Runs when preInit completes, and uses the views found above. It swaps
						// the loading text for the skip layout so the logo can be dismissed by a
						// tap.
						loadingText.setVisibility(View.GONE);
						logoLayout.setVisibility(View.VISIBLE);
					}
				});
		scheduleFinish(logoView, startTime, callBack);

	}

	private void dismissLogo() {
		log.debug("DKPlatformInternal disMisDialog"
				+ logoDialog.isShowing());
		// Returns when the dialog is not showing. A second call, or a call when the dialog was
		// never shown, therefore sends nothing.
		if (!logoDialog.isShowing()) {
			return;
		}
		logoDialog.dismiss();
		// Clearing every pending message also removes the delayed finish from scheduleFinish. Only
		// the message posted below, or a handler run already in progress, then completes start-up.
		timerHandler.removeCallbacksAndMessages(null);
		if (!logoFinished) {
			Message msg = new Message();
			msg.obj = initCallback;
			msg.what = LOGO_TIMER_WHAT;
			timerHandler.sendMessage(msg);
		}
	}

	private void scheduleFinish(DKLogoView dkLogoView, long startTime,
			IDKSDKCallBack callback) {
		log.info("logo_time:" + logoDuration);
		long runTime = System.currentTimeMillis() - startTime;
		long delay;
		// Waits out the rest of logoDuration from startTime. For example, with logoDuration 3000
		// and runTime 400, the delay is 2600. If the time already spent is negative or not
		// shorter than logoDuration, the finish message goes out after 100 ms instead.
		if ((runTime >= 0) && (logoDuration > runTime)) {
			delay = logoDuration - runTime;
		} else {
			delay = 100;
		}
		log.info("finishLoadLogo  time = " + delay);
		Message msg = new Message();
		msg.obj = callback;
		msg.what = LOGO_TIMER_WHAT;
		timerHandler.sendMessageDelayed(msg, delay);
		log.info("initSDK  end time = " + System.currentTimeMillis());
	}

	/**
	 * Lifecycle and account hooks, forwarded to PlatformApi without checks.
	 */
	public void onResume(Context context) {
		impl.onAttach(context);
	}

	public void onPause(Context context) {
		impl.onDetach(context);
	}

	public void onApplicationCreate(Application application) {
		impl.initAccountSdk(application);
	}

	public void checkUpdate(Context context, IDKSDKCallBack callBack) {
		impl.login(context, callBack);
	}

	public void bindAccount(Context context, IDKSDKCallBack callBack) {
		impl.logout(context, callBack);
	}

	public void getUserInfo(Context context, IDKSDKCallBack callBack) {
		impl.checkLogin(context, callBack);
	}

	public void modifyPassword(Context context, IDKSDKCallBack callBack) {
		impl.bindPhone(context, callBack);
	}

	/**
	 * @return the debugMode
	 */
	public boolean isDebugMode() {
		// Returns the needLogo flag from the most recent initSDK call, false before the first
		// call.
		return debugMode;
	}

	public void onTerminate(Application application) {
		impl.installHelper(application);
	}

	public void queryBalance(Context context,IDKSDKCallBack callBack) {
		impl.showDialog(context, callBack);
	}

	public void onLowMemory(Application application) {
		impl.loadNativeLib(application);
	}
}
