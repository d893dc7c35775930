package com.bridetra.platform.single.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.item.NoticeGameData;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.network.NetworkUtil;
import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.payment.GameDownloadManager;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.ImageLoaderHelper;
import com.bridetra.platform.single.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private View noticeView;
	private ImageView closeButton;
	private boolean isLargeLayout = false;
	private ImageView iconView;
	private TextView titleText;
	private String linkUrl;
	private String noticeText;
	/**
	 * Taken from versionName: when empty, an icon click opens linkUrl; when non-empty, it starts a
	 * download.
	 */
	private String iconAction;
	private SharedPreferences prefs;

	public NoticeDialog(Context context, NoticeGameData data,
			boolean isLargeLayout) {
		super(context);
		this.context = context;
		this.isLargeLayout = isLargeLayout;
		this.inflater = LayoutInflater.from(this.context);
		prefs = this.context.getSharedPreferences("isShow",
				Context.MODE_PRIVATE);
		prefs.edit().putBoolean("isView", true).commit();
		prefs.edit().putBoolean("isInsertView", true).commit();
		setUpView(data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		adjustWindowSize();
		super.onWindowFocusChanged(hasFocus);
	}

	public void setUpView(NoticeGameData data) {
		// Must come before setContentView below, since window features can't be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		noticeView = (LinearLayout) this.inflater.inflate(
				ResourceUtil.getLayoutId(context, "dk_notice_view"), null);
		titleText = (TextView) noticeView.findViewById(ResourceUtil.getId(context,
				"tv_notice_des"));
		closeButton = (ImageView) noticeView.findViewById(ResourceUtil.getId(
				context, "iv_notice_close"));
		iconView = (ImageView) noticeView.findViewById(ResourceUtil.getId(context,
				"iv_notice_icon"));
		titleText.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		iconView.setOnClickListener(this);
		// Read back in the download branch of onClick.
		iconView.setTag(buildIconTag(data));
		setContentView(noticeView);
		bindNotice(data);
	}

	public void bindNotice(NoticeGameData data) {
		// 首先判断网络是否可用
		if (NetworkUtil.isNetworkAvailable()) { // 网络开启情况下，从网络加载图标
			// showNotice runs first in both branches and may return without showing; the icon step
			// still runs in that case.
			showNotice(data);
			loadIcon(data);
		} else {
			showNotice(data);
			showDefaultIcon(data);
		}
	}

	public void showNotice(NoticeGameData data) {
		int iconState = data.getSortOrder();
		noticeText = data.getName().toString().trim();
		// Empty text resets both flags and returns before show(), so the dialog never appears and
		// linkUrl and iconAction stay null.
		if (noticeText.equals("") || noticeText == null) {
			// 重置显示状态
			prefs.edit().putBoolean("isView", false).commit();
			prefs.edit().putBoolean("isInsertView", false).commit();
			return;
		}
		linkUrl = extractHttpUrl(noticeText);
		iconAction = data.getVersionName().toString().trim();

		// A sortOrder of 0 hides the icon and 1 or 2 shows it; other values keep the layout's
		// visibility. loadIcon or showDefaultIcon may still hide it later when there is no icon
		// URL.
		if (iconState == 0) {
			titleText.setText(noticeText);
			iconView.setVisibility(View.GONE);
		} else if (iconState == 1) {
			titleText.setText(noticeText);
			iconView.setVisibility(View.VISIBLE);

		} else if (iconState == 2) {
			titleText.setText(noticeText);
			iconView.setVisibility(View.VISIBLE);
		}

		// 设置窗口背景为透明，否则会出现白色背景框
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.setCancelable(false);
		adjustWindowSize();
		this.show();
		StatisticsManager.getInstance().onEvent("notice_show", "", "", 1);

	}

	public String stripTrailingNewline(String line) {
		String result = line;
		// Cuts at the last CRLF and drops whatever follows it, so "a\r\nb\r\n" gives "a\r\nb" and
		// "a\r\nb" gives "a".
		int trailer = result.lastIndexOf("\r\n");
		if (trailer != -1) {
			result = result.substring(0, trailer);
		}
		return result;
	}

	public String extractHttpUrl(String input) {
		StringBuffer tvIp = new StringBuffer();
		Matcher m;
		String regEx = "(?i)http://[^\u4e00-\u9fa5]+";
		Pattern p = Pattern.compile(regEx);
		m = p.matcher(input);
		while (m.find()) {
			tvIp.append(m.group());
		}
		String temp = tvIp.toString().trim();
		return temp;
	}

	public void loadIcon(NoticeGameData data) {
		// An empty icon URL hides the icon even when sortOrder asked to show it.
		if (!data.getIconUrl().equals("")) {
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			displayImage(data.getIconUrl(), iconView);
		} else {
			iconView.setVisibility(View.GONE);
		}

	}

	public void showDefaultIcon(NoticeGameData data) {
		if (!data.getIconUrl().equals("")) {
			iconView.setImageResource(ResourceUtil.getDrawableId(this.context,
					"notice_normal"));
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	public void adjustWindowSize() {
		Window window = getWindow();
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		if (isLargeLayout) {
			// Width is a fraction of the screen except for the listed widths, which get fixed
			// values; a large layout on an 800-wide display gives 400 instead of 360.
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = (int) (display.getWidth() * 0.45);
			if (display.getWidth() == 800)// 特殊处理
				params.width = 400;
			else if (display.getWidth() == 480)// 特殊处理
				params.width = 270;
			else if (display.getWidth() == 1196)// 特殊处理
				params.width = 570;
		} else {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = (int) (display.getWidth() * 0.75);
			// For example, a 480-wide display gives 400 instead of 360, and a 720-wide one gives
			// 570 instead of 540.
			if (display.getWidth() == 480)// 特殊处理
				params.width = 400;
			else if (display.getWidth() == 320)// 特殊处理
				params.width = 270;
			else if (display.getWidth() == 720)// 特殊处理
				params.width = 570;
		}

		window.setAttributes(params);

	}

	public void displayImage(String imageUrl, ImageView imageView) {
		if (NetworkUtil.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderHelper.getInstance()
					.getImageLoader();
			if (imageLoader != null) {
				imageLoader.displayImage(imageUrl, imageView);
			}
		}
	}

	/**
	 * Fields move across under other names, such as description to gameId and downloadUrl to
	 * apkName; onClick passes gameId, apkName, apkSize and packageName on to checkDownload.
	 */
	private RecommendGameData buildIconTag(NoticeGameData data) {
		RecommendGameData obj = new RecommendGameData();
		obj.setGameId(data.getDescription());
		obj.setGameName(data.getPackageName());
		obj.setApkName(data.getDownloadUrl());
		obj.setGameDownloadUrl(data.getVersionName());
		obj.setApkSize(data.getMd5());
		obj.setGameIconUrl(data.getIconUrl());
		obj.setHDownApkName(data.getExtra1());
		obj.setIsSupportHDown(data.getVersionCode());
		obj.setGameDesc(data.getExtra2());
		obj.setPackageName(data.getExtra3());
		return obj;
	}

	public void dismissNotice() {
		// Acts only while showing, so a call after dismissal leaves the flags untouched.
		if (this.isShowing()) {
			// 重置显示状态
			prefs.edit().putBoolean("isView", false).commit();
			prefs.edit().putBoolean("isInsertView", false).commit();
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ResourceUtil.getId(context, "tv_notice_des")) {
			// 跳转网页
			if (linkUrl.equals("") || linkUrl == null) {
				return;
			}
			// Logged only when there is a link to open, before the browser intent is started.
			StatisticsManager.getInstance().onEvent("notice_pv", "", "", 1);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(linkUrl));
			context.startActivity(viewIntent);
			dismissNotice();
		} else if (vId == ResourceUtil.getId(context, "iv_notice_close")) {
			dismissNotice();
		} else if (vId == ResourceUtil.getId(context, "iv_notice_icon")) {
			// 判断下载还是跳转网页
			if (iconAction.equals("") || iconAction == null) {
				if (linkUrl.equals("") || linkUrl == null) {
					return;
				}
				StatisticsManager.getInstance().onEvent("notice_pv", "", "", 1);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(linkUrl));
				context.startActivity(viewIntent);
				dismissNotice();
			} else {
				final Object tag = v.getTag();
				if (tag instanceof RecommendGameData) {
					// Taps that ClickGuard reports as rapid are ignored before any flag or dialog
					// state changes.
					if (ClickGuard.isRapidClick()) {
						return;
					}
					// 重置显示状态
					prefs.edit().putBoolean("isView", false).commit();
					prefs.edit().putBoolean("isInsertView", false).commit();
					this.dismiss();
					RecommendGameData data = (RecommendGameData) tag;
					GameDownloadManager manager = GameDownloadManager
							.getInstance();
					// The download starts only when checkDownload returns false; the description
					// passed along is the notice text without its last CRLF.
					if (!manager.checkDownload(context, data.getGameId(),
							data.getApkName(), data.getApkSize(),
							data.getPackageName(), data.getVersionCode(),
							Constants.NOTICE_DOWNLOAD_TAG)) {
						data.setGameDesc(stripTrailingNewline(noticeText));
						manager.setGameData(null, data, false);
						manager.startDownload(context);
					}
					// The dialog was dismissed above, so this finds it not showing and does
					// nothing.
					dismissNotice();
				}
			}
		}
	}

}
