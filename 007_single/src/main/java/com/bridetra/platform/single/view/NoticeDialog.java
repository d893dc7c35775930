package com.bridetra.platform.single.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.launch.PlatformApiImpl;
import com.bridetra.platform.single.item.DKCrossRecommendData;
import com.bridetra.platform.single.item.AppItemInfo;
import com.bridetra.platform.single.item.RecommendGameData;
import com.bridetra.platform.single.ads.DownloadManager;
import com.bridetra.platform.single.network.NetworkUtils;
import com.bridetra.platform.single.statistics.SdkFacade;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.SdkConstants;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.view.ClickGuard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoticeDialog extends Dialog implements View.OnClickListener {

	private View noticeView;
	private ImageView iconView;
	private Context context;
	private String url;
	private String title;
	private String content;
	private SharedPreferences prefs;
	private AppItemInfo info;

	/**
	 * Selects the width rule in applyWindowLayout: 45% of the display width when true, 75% when
	 * false.
	 */
	private boolean large;

	/**
	 * Sent as the last argument of each statistics call this dialog makes.
	 */
	private static final int IS_NO_LINK = 1;

	public NoticeDialog(Context context, AppItemInfo noticeItem, boolean isLarge) {
		super(context);
		this.context = context;
		this.large = isLarge;
		info = noticeItem;
		noticeView = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(ResourceUtil.getLayoutId(this.context, "dk_notice_view"), null);
		prefs = this.context.getSharedPreferences("isShow", Activity.MODE_PRIVATE);
		// "isView" is set to true before any content check. showNotice and dismissNotice are where
		// it goes back to false.
		prefs.edit().putBoolean("isView", true).commit();
		initView(noticeItem);

	}

	/**
	 * Re-applies the width rules on each focus change, so the size follows the current display
	 * width.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		applyWindowLayout();
		super.onWindowFocusChanged(hasFocus);
	}

	public void initView(AppItemInfo noticeItem) {
		// This must run before setContentView, because Android rejects window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ImageView close = (ImageView) noticeView.findViewById(ResourceUtil.getViewId(context, "iv_notice_close"));
		iconView = (ImageView) noticeView.findViewById(ResourceUtil.getViewId(context, "iv_notice_icon"));
		close.setOnClickListener(this);
		iconView.setOnClickListener(this);
		// The tag holds a RecommendGameData copy of the item, which handleDefaultClick reads back
		// from the clicked view to start the download.
		iconView.setTag(toNoticeItem(noticeItem));

		setContentView(noticeView);
		bindContent(noticeItem);
	}

	// 设置具体的内容
	public void bindContent(AppItemInfo noticeItem) {
		// Both branches show the notice, and only the icon source differs: a remote image when
		// online, and a bundled drawable or no icon when offline.
		if (NetworkUtils.isNetworkAvailable()) {
			showNotice(noticeItem);
			bindIcon(noticeItem);
		} else {
			showNotice(noticeItem);
			bindIconFallback(noticeItem);
		}
	}

	public void showNotice(AppItemInfo noticeItem) {
		noticeItem.getStatus();
		// The notice text is read from getGameId. When it is empty, the method clears "isView" and
		// returns before title is set or the dialog is shown.
		content = noticeItem.getGameId().toString().trim();
		if (!content.equals("") && content != null) {
			url = extractUrl(content);
		} else {
			prefs.edit().putBoolean("isView", false).commit();
			return;
		}

		title = noticeItem.getApkName().toString().trim();

		// The transparent background leaves only the inflated layout visible. Being not
		// cancelable, the dialog ignores back and outside taps, so dismissNotice is the way it
		// closes.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setCancelable(false);
		applyWindowLayout();
		Activity activity;
		if ((activity = (Activity) context) != null) {
			show();
			// Logged only after show() has been called.
			SdkFacade.getInstance().sendRecommendStatistics("notice_show", "", "", IS_NO_LINK);
		}
	}

	/**
	 * Cuts the string at its last CRLF, dropping that CRLF and everything after it. For example
	 * "line1\r\nline2" gives "line1", and a string with no CRLF comes back unchanged.
	 */
	public String stripTrailingCrlf(String value) {
		String value1 = value;
		String offsetdescription = "\r\n";
		int valueEndIndex = value1.lastIndexOf(offsetdescription);

		if (valueEndIndex != -1) {
			value = value1.substring(0, valueEndIndex);
		}
		return value;
	}

	public String extractUrl(String description) {
		String string = description;
		StringBuffer url = new StringBuffer();
		String regex = "(?i)http://[^\u4e00-\u9fa5]+";
		Pattern compile = Pattern.compile(regex);
		Matcher matcher = compile.matcher(string);
		while (matcher.find()) {
			url.append(matcher.group());
		}
		return url.toString().trim();
	}

	public void bindIcon(AppItemInfo noticeItem) {
		// An empty icon URL uses the bundled notice_normal drawable instead of loading an image.
		if (!(noticeItem.getIconUrl().equals(""))) {
			iconView.setScaleType(ImageView.ScaleType.FIT_XY);
			String icon = noticeItem.getIconUrl();
			loadImage(icon, iconView);
		} else {
			iconView.setImageResource(ResourceUtil.getDrawableId(context, "notice_normal"));
		}
	}

	public void bindIconFallback(AppItemInfo noticeItem) {
		// When offline, a non-empty icon URL gets the bundled drawable, and an empty one hides the
		// icon with GONE so it takes no space.
		if (!(noticeItem.getIconUrl().equals(""))) {
			iconView.setImageResource(ResourceUtil.getDrawableId(context, "notice_normal"));
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	public void applyWindowLayout() {
		Window window = getWindow();
		WindowManager window2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display width = window2.getDefaultDisplay();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;

		if (large) {
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// For example a 1080-pixel-wide display gives (int)(1080 * 0.45) = 486. The checks
			// below replace the ratio for three exact widths, so 800 gives 400 instead of 360.
			wl.width = (int) (width.getWidth() * 0.45);

			if (width.getWidth() == 800) {
				wl.width = 400;
			} else if (width.getWidth() == 480) {
				wl.width = 270;
			} else if (width.getWidth() == 1196) {
				wl.width = 570;
			}
		} else {
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// For example 1080 gives 810. A width of 480 becomes 400 instead of 360, 320 becomes
			// 270, and 720 becomes 570.
			wl.width = (int) (width.getWidth() * 0.75);

			if (width.getWidth() == 480) {
				wl.width = 400;
			} else if (width.getWidth() == 320) {
				wl.width = 270;
			} else if (width.getWidth() == 720) {
				wl.width = 570;
			}
		}
		window.setAttributes(wl);
	}

	// 装载icon图片
	public void loadImage(String uri, ImageView view) {
		// Does nothing when offline or when the shared loader is null, leaving the view as it was.
		if (NetworkUtils.isNetworkAvailable()) {
			ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
			if (null != imageLoader) {
				imageLoader.displayImage(uri, view);
			}
		}
	}

	// 将公告数据转换为下载项
	private RecommendGameData toNoticeItem(AppItemInfo app) {
		// Copies the download-related fields only; the notice text from getGameId is not carried
		// over.
		RecommendGameData item = new RecommendGameData();
		item.setGameIconUrl(app.getGameIconUrl());
		item.setGameDownloadUrl(app.getGameDownloadUrl());
		item.setApkSize(app.getApkSize());
		item.setApkName(app.getApkName());
		item.setVersionCode(app.getVersionCode());
		item.setIconUrl(app.getIconUrl());
		item.setPackageName(app.getPackageName());
		item.setDownloadNum(app.getDownloadNum());
		item.setHDownApkName(app.getHDownApkName());
		item.setDldesc(app.getDldesc());
		item.setIsSupportHDown(app.getIsSupportHDown());
		item.setPopularizeUrl(app.getPopularizeUrl());
		return item;
	}

	// 此处是用于关闭dialog同时将isShow的存储状态置为false
	public void dismissNotice() {
		// Acts only while the dialog is showing, so any call after the first does nothing.
		if (isShowing()) {
			// clear() wipes every key in the "isShow" preferences, not only "isView", before
			// "isView" is written back as false.
			prefs.edit().clear().commit();
			prefs.edit().putBoolean("isView", false).commit();
			dismiss();
		}
	}

	// 此处用于判断点击对应的图标是执行图标自身下载还是跳转到自定义的网页
	@Override
	public void onClick(View v) {
		// View ids are resolved by resource name on every click, so the layout's id names must
		// match these strings.
		int id = v.getId();
		if (id == ResourceUtil.getViewId(context, "tv_notice_des")) {
			if (!url.equals("") && url != null) {
				SdkFacade.getInstance().sendRecommendStatistics("notice_pv", "", "", IS_NO_LINK);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri url = Uri.parse(this.url);
				intent.setData(url);
				context.startActivity(intent);
				this.dismissNotice();
			}
		} else if (id == ResourceUtil.getViewId(context, "iv_notice_close")) {
			dismissNotice();
		} else if (id == ResourceUtil.getViewId(context, "iv_notice_icon")) {
			// A value of 1 or any unlisted value takes the download path, and 2 opens the item's
			// popularize URL. Values 3 and 4 depend on the platform game info and may fall back to
			// the download path.
			int isSupportHDown = info.getIsSupportHDown();
			switch (isSupportHDown) {
			case 1:
				handleDefaultClick(v);
				break;
			case 2:
				DateUtils.openUrl(info.getPopularizeUrl(), context, "");
				break;
			case 3:
				handleOpenPageClick(v);
				break;
			case 4:
				handleCallbackClick(v);
				break;
			default:
				handleDefaultClick(v);
				break;
			}
			// Runs after every branch, including one that opened nothing, so any icon tap closes
			// the notice.
			this.dismissNotice();
		}
	}

	private void handleOpenPageClick(View v) {
		DKCrossRecommendData gameInfo = PlatformApiImpl.getInstance().getGameInfo();
		// With no game info nothing opens, but onClick still dismisses the dialog afterwards.
		if (gameInfo != null) {
			int pageType = gameInfo.getSuspendShowType();
			if (pageType == 2) {
				String surl = gameInfo.getSuThreePageUrl();
				DateUtils.openUrl(surl, context, "su_three_pageurl");
			} else {
				handleDefaultClick(v);
			}
		}
	}

	private void handleCallbackClick(View v) {
		if (PlatformApiImpl.getInstance().getGameInfo() != null) {
			// A null page URL returns here, before the lottery flag is read.
			if (PlatformApiImpl.getInstance().getGameInfo().getSuThreePageUrl() == null) {
				return;
			}
			int flagLottery = PlatformApiImpl.getInstance().getGameInfo().getFlagLotteryDraw();
			// A flag of 1 registers a callback with the platform instead of downloading, and any
			// other value falls back to handleDefaultClick.
			if (flagLottery == 1) {
				PlatformApiImpl.getInstance().registerCallback(new IDKSDKCallBack() {
					@Override
					public void onResponse(String callBackstr) {
					}
				});
			} else {
				handleDefaultClick(v);
			}
		}
	}

	private void handleDefaultClick(View v) {
		// A non-empty title selects the download path. An empty title makes the icon act as a link
		// to the URL found in the notice text.
		if (!title.equals("") && title != null) {
			Object object = v.getTag();
			if (object instanceof RecommendGameData) {
				// 加上这句防止一次点击多次下载
				if (ClickGuard.getInstance().isRapidClick())
					return;
				RecommendGameData noticeItem = (RecommendGameData) object;
				DownloadManager manager = DownloadManager.getInstance();
				// When checkLocalApk returns true no task is queued here. Either way the dialog is
				// dismissed below.
				if (!manager.checkLocalApk(context, noticeItem.getGameDownloadUrl(), noticeItem.getVersionCode(),
						noticeItem.getPackageName(), noticeItem.getApkName(), noticeItem.getApkSize(),
						SdkConstants.STEP_3)) {
					// The download's HDown name is the notice text cut at its last CRLF.
					noticeItem.setHDownApkName(stripTrailingCrlf(content));
					manager.addTask(null, noticeItem, false);
					manager.startDownload(context);
				}
				this.dismissNotice();
			}
		} else {
			if (!url.equals("") && url != null) {
				SdkFacade.getInstance().sendRecommendStatistics("notice_pv", "", "", IS_NO_LINK);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri url = Uri.parse(this.url);
				intent.setData(url);
				context.startActivity(intent);
				this.dismissNotice();
			}
		}
	}

}
