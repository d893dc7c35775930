/*
 * Handles the exit button of the verification exit dialog. Unless the click is throttled, it logs
 * out, dismisses the dialog and any pause float window, and clears cached images and stored login
 * preferences. It then stops the anti-addiction service, releases the float icon and finishes the
 * verification page. A background thread then ends the game activity and all app processes.
 */
package com.bridetra.platform.single.ui;

import android.app.Dialog;
import android.view.View;

import com.bridetra.platform.single.core.AntiAddictionManager;
import com.baidu.sapi2.SapiAccountManager;
import com.bridetra.platform.single.launch2.PauseManager;
import com.bridetra.platform.single.service.AddictionServiceController;
import com.bridetra.platform.single.suspend.SuspendManager;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.view.ClickThrottle;

class ExitClickListener implements View.OnClickListener {
	final Dialog dialog;
	/**
	 * Supplies the context for preferences and the killAllProcesses call that ends the app.
	 */
	final DKVerifyActivity activity;

	ExitClickListener(DKVerifyActivity dkVerifyActivity, Dialog dialog) {
		activity = dkVerifyActivity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		//防止连续点击事件
		if(!ClickThrottle.getInstance().isRapidClick()){
			//退出登录
			SapiAccountManager.getInstance().logout();
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			// The float window is looked up three times; each check runs again on the value get
			// returns.
			if(PauseManager.getInstance(AntiAddictionManager.getInstance().getActivity(), null, false).floatView != null){
				if( PauseManager.getInstance(AntiAddictionManager.getInstance().getActivity(), null, false).floatView.isShowing()){
					PauseManager.getInstance(AntiAddictionManager.getInstance().getActivity(), null, false).floatView.dismiss();
				}
			}
			ImageLoaderHolder.getInstance().clearCache();
			//清除oauthid
			PreferenceUtil.getInstance(activity).putString("oauthid", "");
			PreferenceUtil.getInstance(activity).putBoolean("isEnter", false);
			//停止防沉迷服务
            AddictionServiceController.getInstance().stopPreventService(AntiAddictionManager.getInstance().getActivity());
			//解绑浮标
			SuspendManager.getInstance().release(activity);
			// Cleared before finish, so code that checks the flag no longer treats the page as
			// showing.
			DKVerifyActivity.isVerifyShowing = false;
			//关闭认证窗口
			activity.finish();
			//关闭游戏
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The 500 ms pause gives the finish calls time to run before the processes
						// are killed.
						Thread.sleep(500);
                        AntiAddictionManager.getInstance().getActivity().finish();
						activity.killAllProcesses();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

	}
}
