/*
 * Base activity for the SDK screens. It pairs each lifecycle step with push-service and statistics
 * calls, can register the screen with LoadingDialogManager, and wraps ResourceUtil so subclasses
 * look up layouts, ids, strings, drawables, colors and dimens by name at runtime. It also gives
 * one shared reaction to an invalid session.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.callback.DKRestartGameCallback;
import com.bridetra.platform.single.facade.DKPlatformController;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.view.LoadingDialogManager;

/**
 * 本类提供的是控制Activity的属性，以及一些资源控制的相关函数。
 */
public class DKBaseActivity extends Activity {
	/**
	 * Read in both onCreate and onDestroy, so a subclass must set it before this onCreate runs for
	 * registration to happen. If the value stays the same, every register call is matched by an
	 * unregister.
	 */
	protected boolean overlayEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (overlayEnabled) {
			// Registration happens before super.onCreate, so it only sees the flag's value from
			// before that call.
			LoadingDialogManager.getInstance().register(this);
		}
		super.onCreate(savedInstanceState);
	}
	
	protected void setOverlayEnabled(boolean value) {
		overlayEnabled = value;
	}

	@Override
	protected void onStart() {
		PushManager.activityStarted(this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);// 百度统计
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);// 百度统计
		super.onPause();
	}

	@Override
	protected void onStop() {
		PushManager.activityStoped(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (overlayEnabled) {
			LoadingDialogManager.getInstance().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * 根据id名字获取对应的View ID编号
	 * 
	 * @param name
	 *            id名字
	 * @return ID编号
	 */
	public int getIdRes(String name) {
		return ResourceUtil.getIdRes(this, name);
	}

	/**
	 * 根据layout文件名字获取对应的编号
	 * 
	 * @param name
	 *            layout文件名字
	 * @return layout文件编号
	 */
	public int getLayoutRes(String name) {
		return ResourceUtil.getLayoutRes(this, name);
	}

	/**
	 * 获取String的内容编号
	 * 
	 * @param name
	 *            String名字
	 * @return String内容编号
	 */
	public int getStringRes(String name) {
		return ResourceUtil.getStringRes(this, name);
	}
	
	public String getStringValue(String name) {
		// Resolves the name to a resource id and then to its text; it depends on the name existing
		// in the package's string resources.
		return getResources().getString(getStringRes(name));
	}

	/**
	 * 获取需要导入的图片编号
	 * 
	 * @param name
	 *            图片名字
	 * @return 图片编号
	 */
	public int getDrawableRes(String name) {
		return ResourceUtil.getDrawableRes(this, name);
	}

	/**
	 * 获取颜色选择器ID
	 * 
	 * @param name
	 *            名字
	 * @return ID编号
	 */
	public int getColorRes(String name) {
		return ResourceUtil.getColorRes(this, name);
	}

	/**
	 * 获取dimen的编号
	 * 
	 * @param name
	 *            dimen名字
	 * @return dimen编号
	 */
	public int getDimenRes(String name) {
		return ResourceUtil.getDimenRes(this, name);
	}

	/**
	 * Always shows a long toast first; the restart callback runs only when DKPlatformController
	 * has one, otherwise nothing further happens.
	 */
	public void onSessionInvalid() {
		Toast.makeText(this, ResourceUtil.getStringRes(this, "dk_session_invalid"), Toast.LENGTH_LONG).show();
		DKRestartGameCallback cb = DKPlatformController.getInstance().getRestartGameCallback();
		if (cb != null) {
			cb.onRestartGame();
		}
	}
}
