/*
 * Drives the Android 6.0+ runtime permission flow for eight fixed phone, location and storage
 * permissions. requestIfNeeded checks their grants and, if any is missing, hands the callback to
 * GamePermissionActivity and starts it. A PermissionHelper instance then fills permissionList in
 * start, requests everything in one call and reacts to the results. The hosting Activity must
 * forward onRequestPermissionsResult and onActivityResult to that same instance. Denials then lead
 * through a rationale dialog, the app settings screen or finishing the activity, and onAllGranted
 * fires once every listed permission is granted.
 */
package com.bridetra.platform.single.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bridetra.platform.single.permission.GamePermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
	private Activity activity;
	private PermissionCallback callback;
	private static final String LOG_TAG = "PermissionUtil";
	private Logger logger = Logger.getLogger(LOG_TAG);

	public static final int REQUEST_CODE_PHONE = 10001;
	public static final int REQUEST_CODE_LOCATION = 20001;
	public static final int REQUEST_CODE_STORAGE = 30001;
	public static final int REQUEST_CODE_MISC = 40001;

	public static final String RATIONALE_PHONE = "需要读取手机信息的权限来标识您的身份";
	public static final String RATIONALE_LOCATION = "需要读取地理位置信息来定位应用使用情况";
	public static final String RATIONALE_STORAGE = "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据";

	/**
	 * Passed to startActivityForResult when opening settings and matched in onActivityResult. It
	 * differs from the four permission request codes, so the two result paths never overlap.
	 */
	private static final int REQUEST_CODE_SETTINGS = 0x3039; // 12345
	/**
	 * buildPermissionList appends to this list and nothing clears it, so each call adds all eight
	 * entries again. Every check walks the whole list, so duplicates repeat work but never change
	 * the outcome.
	 */
	private List<PermissionInfo> permissionList = new ArrayList<PermissionInfo>();

	/**
	 * 检查是否需要安卓6.0动态权限,及是否需要启动动态权限申请页面
	 * 
	 * @param activity
	 * @param callback
	 * @return 是否需要进入申请页
	 */
	public static boolean requestIfNeeded(Activity activity, PermissionCallback callback) {
		// Below API 23 permissions are granted at install time, so there is nothing to ask and
		// false is returned.
		if (activity == null || android.os.Build.VERSION.SDK_INT < 23) {
			return false;
		} else {
			PermissionHelper permissionHelper = new PermissionHelper(activity);
			boolean[] permissionsResult = permissionHelper.checkPermissionStates();
			boolean permissionNeeded = false;
			for (int i = 0; i < permissionsResult.length; i++) {
				if (!permissionsResult[i]) {
					permissionNeeded = true;
					break;
				}
			}
			if (permissionNeeded) {
				Intent intent = new Intent(activity, GamePermissionActivity.class);
				GamePermissionActivity.setPermissionCallback(callback);
				activity.startActivity(intent);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Any permission that matches neither the phone nor the location names falls into the storage
	 * group and gets REQUEST_CODE_STORAGE.
	 */
	private PermissionInfo buildPermissionInfo(String permission) {
		if (permission.equals(Manifest.permission.READ_SMS) || permission.equals(Manifest.permission.SEND_SMS) || permission.equals(Manifest.permission.CALL_PHONE)
				|| permission.equals(Manifest.permission.READ_PHONE_STATE)) {
			return new PermissionInfo("电话", permission, "需要读取手机信息的权限来标识您的身份", REQUEST_CODE_PHONE);

		} else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return new PermissionInfo("地理位置", permission, "需要读取地理位置信息来定位应用使用情况", REQUEST_CODE_LOCATION);

		} else {
			// Manifest.permission.WRITE_EXTERNAL_STORAGE ||
			// Manifest.permission.READ_EXTERNAL_STORAGE
			return new PermissionInfo("存储空间", permission, "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", REQUEST_CODE_STORAGE);
		}

	}

	public PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(PermissionCallback callback) {
		this.callback = callback;
	}

	private void addPermissions(String[] permissions) {
		if (permissions != null && permissions.length != 0) {
			for (String permission : permissions) {
				permissionList.add(buildPermissionInfo(permission));
			}
		}

	}

	private void buildPermissionList() {
		permissionList.add(new PermissionInfo("电话", Manifest.permission.READ_SMS, "需要读取手机信息的权限来标识您的身份", REQUEST_CODE_PHONE));
		permissionList.add(new PermissionInfo("电话", Manifest.permission.SEND_SMS, "需要读取手机信息的权限来标识您的身份", REQUEST_CODE_PHONE));
		permissionList.add(new PermissionInfo("电话", Manifest.permission.CALL_PHONE, "需要读取手机信息的权限来标识您的身份", REQUEST_CODE_PHONE));
		permissionList.add(new PermissionInfo("电话", Manifest.permission.READ_PHONE_STATE, "需要读取手机信息的权限来标识您的身份", REQUEST_CODE_PHONE));
		permissionList.add(new PermissionInfo("地理位置", Manifest.permission.ACCESS_FINE_LOCATION, "需要读取地理位置信息来定位应用使用情况", REQUEST_CODE_LOCATION));
		permissionList.add(new PermissionInfo("地理位置", Manifest.permission.ACCESS_COARSE_LOCATION, "需要读取地理位置信息来定位应用使用情况", REQUEST_CODE_LOCATION));
		permissionList
				.add(new PermissionInfo("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE, "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", REQUEST_CODE_STORAGE));
		permissionList.add(new PermissionInfo("存储空间", Manifest.permission.READ_EXTERNAL_STORAGE, "需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", REQUEST_CODE_STORAGE));
	}

	/**
	 * The list is built first, so a fresh helper returns eight states in list order. With a null
	 * activity every slot stays false, which requestIfNeeded treats as missing.
	 */
	private boolean[] checkPermissionStates() {
		buildPermissionList();
		boolean[] permissionStates = new boolean[permissionList.size()];
		for (int i = 0; i < permissionList.size(); i++) {
			if (activity != null) {
				permissionStates[i] = (ContextCompat.checkSelfPermission(activity, permissionList.get(i).permission) == PackageManager.PERMISSION_GRANTED);
			}
		}
		return permissionStates;

	}

	private void requestMissingPermissions() {
		try {
			int length = permissionList.size();
			String[] permissions = new String[length];
			String[] rationales = new String[length];
			int[] requestCodes = new int[length];

			for (int i = 0; i < length; i++) {
				PermissionInfo permissionInfo = permissionList.get(i);
				permissions[i] = permissionInfo.permission;
				rationales[i] = permissionInfo.rationale;
				requestCodes[i] = permissionInfo.requestCode;
			}

			// As soon as one permission is missing, the whole array is requested under
			// REQUEST_CODE_PHONE, whatever each entry's group. The system prompts only for
			// permissions not yet granted and reports the rest as granted.
			for (PermissionInfo permissionInfo : permissionList) {
				if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, permissionInfo.permission)) {
					ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PHONE);
					return;
				}
			}

			if (this.callback != null) {
				this.callback.onAllGranted();
			}
		} catch (Throwable e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Must run before isAllGranted, getRationale or getGroupName, which all read permissionList.
	 * On an empty list isAllGranted returns true.
	 */
	public void start() {
		buildPermissionList();
		requestMissingPermissions();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

			case REQUEST_CODE_PHONE:
			case REQUEST_CODE_LOCATION:
			case REQUEST_CODE_STORAGE:
			case REQUEST_CODE_MISC:
				boolean shouldRequestMissingPermission = true;

				// Only the first denied entry is acted on, with one dialog; later denials are
				// handled on the next request round.
				for (int i = 0; i < grantResults.length; ++i) {

					if (PackageManager.PERMISSION_DENIED == grantResults[i]) {

						// Returns true after an ordinary denial and false, for example, once the
						// user has chosen not to be asked again. In the false case re-requesting
						// would show nothing, so the user is sent to settings instead.
						final boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);

						if (shouldShowRequestPermissionRationale) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("权限申请").setMessage(getRationale(permissions[i]))
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											requestMissingPermissions();
										}
									});
							builder.setCancelable(false);
							builder.show();

						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("权限申请")
									.setMessage("请在打开的窗口的权限中开启" + getGroupName(permissions[i]) + "权限，以正常使用本应用").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											openAppSettings(REQUEST_CODE_SETTINGS);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Finishing the host activity ends the flow without
											// calling onAllGranted.
											PermissionHelper.this.activity.finish();
										}
									});
							builder.setCancelable(false);
							builder.show();
						}

						shouldRequestMissingPermission = false;
						break;
					}
				}

				// An empty grantResults, which Android delivers when the request is interrupted,
				// leaves this true. isAllGranted then reads the live grants and requests again if
				// any permission is still missing.
				if (shouldRequestMissingPermission) {
					if (isAllGranted()) {
						if (this.callback != null) {
							this.callback.onAllGranted();
						}
					} else {
						requestMissingPermissions();
					}
				}

				break;

			default:
				break;
		}
	}

	/**
	 * The resultCode from the settings screen is ignored and the live grants are read again.
	 * Anything still missing finishes the activity without a further prompt.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

			case REQUEST_CODE_SETTINGS:
				if (isAllGranted()) {
					if (this.callback != null) {
						this.callback.onAllGranted();
					}
				} else {
					PermissionHelper.this.activity.finish();
				}

				break;

			default:
				break;
		}
	}

	public boolean isAllGranted() {
		if (android.os.Build.VERSION.SDK_INT < 23) {
			logger.info("The api level of system is lower than 23, so run app logic directly.");
			return true;
		} else {
			for (PermissionInfo permissionInfo : permissionList) {
				if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, permissionInfo.permission)) {
					return false;
				}
			}
			return true;
		}

	}

	private boolean openAppSettings(int requestCode) {
		try {
			// The literal action string equals Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and
			// the package: URI opens this app's own details page.
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			activity.startActivityForResult(intent, requestCode);
		} catch (Throwable e) {
			Log.e(LOG_TAG, "", e);
			return false;
		}
		return true;
	}

	/**
	 * Returns the rationale of the first entry with a matching name, or null for a permission not
	 * in the list.
	 */
	private String getRationale(String permission) {
		if (permissionList != null) {
			for (PermissionInfo permissionInfo : permissionList) {
				if (permissionInfo != null && permissionInfo.permission != null && permissionInfo.permission.equals(permission)) {
					return permissionInfo.rationale;
				}
			}
		}
		return null;
	}

	private String getGroupName(String permission) {
		if (permissionList != null) {
			for (PermissionInfo permissionInfo : permissionList) {
				if (permissionInfo != null && permissionInfo.permission != null && permissionInfo.permission.equals(permission)) {
					return permissionInfo.groupName;
				}
			}
		}
		return null;
	}

	/**
	 * Holds one entry per permission. groupName fills the settings dialog text and rationale the
	 * re-request dialog. requestCode records the entry's group, but requests are always issued
	 * under REQUEST_CODE_PHONE.
	 */
	public static class PermissionInfo {
		public String groupName;
		public String permission;
		public String rationale;
		public int requestCode;

		public PermissionInfo(String p_sgroupName, String permission, String rationale, int requestCode) {
			super();
			this.groupName = p_sgroupName;
			this.permission = permission;
			this.rationale = rationale;
			this.requestCode = requestCode;
		}
	}

	/**
	 * Called from requestMissingPermissions, onRequestPermissionsResult or onActivityResult once
	 * every listed permission is granted. Each call site skips it when no callback was set.
	 */
	public interface PermissionCallback {
		void onAllGranted();
	}

}
