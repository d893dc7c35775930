package com.bridetra.platform.single.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bridetra.platform.single.launch.PlatformApiImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The single SDK's helpers: dates, the platform's URLs, the objects and images it keeps in the
 * app's files (the splash logo, the recommend data, the download records), the per-device daily
 * limit keys, installed packages, and sizes and counts as the screens show them.
 * A kept thing has one place under its several names: the logo is written by the start-up sync
 * (LOGO_DIR, LOGO_KEY) and read by the logo (cacheDir, logoInfoFile; CACHE_DIR, LOGO_CONFIG_FILE).
 */
public class DateUtils {
	public static String baseUrl;
	public static String payUrl;
	public static String loginUrl;
	public static String hostUrl;

	public static final String LOGO_DIR = "dk_cache";
	public static final String CACHE_DIR = LOGO_DIR;
	public static final String cacheDir = LOGO_DIR;
	public static final String IMAGE_DIR = LOGO_DIR;
	public static final String LOGO_KEY = "dk_logo_info";
	public static final String LOGO_CONFIG_FILE = LOGO_KEY;
	public static final String logoInfoFile = LOGO_KEY;
	public static final String RECOMMEND_FILE = LOGO_DIR;
	public static final String RECOMMEND_KEY = "dk_recommend_data";
	public static final String COUNTER_FILE = LOGO_DIR;
	public static final String COUNTER_KEY = "dk_pause_counter";
	public static final String DOWNLOAD_FILE = LOGO_DIR;
	public static final String DOWNLOAD_KEY = "dk_downloaded_apps";
	/** The downloads' folder on the external storage. */
	public static final String downloadDir = "bridetra/download";
	public static final String downloadDirName = downloadDir;
	public static final String DK_APK_TYPE = downloadDir;

	private static final Random random = new Random();

	/** Sets the platform's URLs to their bases; the manifest's app id is added to them later. */
	public static void initialize() {
		baseUrl = "http://gamesdk.platform.example/standalone/";
		payUrl = "http://api.payment.example/standalone/";
		loginUrl = "https://sdk.example/standalone/";
		hostUrl = "http://sdk-api.example/standalone/";
	}

	public static String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	public static String formatDate(String pattern) {
		return format(pattern);
	}

	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
	}

	/** Today, as the daily pay amounts are kept under. */
	public static String currentDate() {
		return format("yyyy-MM-dd");
	}

	public static String getCurrentDate() {
		return currentDate();
	}

	public static String getCurrentDate(String pattern) {
		return format(pattern);
	}

	/** The key of a daily pay limit: the device's subscriber id and the channel. */
	public static String buildKey(String id, String channel) {
		return id + "_" + channel;
	}

	public static String getDailyKey(String id, String channel) {
		return buildKey(id, channel);
	}

	/** An app id is digits only (its length is checked by the caller). */
	public static boolean isValidAppId(String appId) {
		return appId != null && appId.matches("[0-9]+");
	}

	/** The cashier the server set first ("pay_show"), e.g. "weixin_desk". */
	public static String getChannel(Context context) {
		return PrefsStore.getInstance(context).getString("pay_show");
	}

	public static String getGameName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}

	public static String getAppName(Context context) {
		return getGameName(context);
	}

	private static File file(String dir, String key) {
		Context context = PlatformApiImpl.getInstance().getAppContext();
		File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		File folder = new File(base, dir);
		folder.mkdirs();
		return new File(folder, key);
	}

	public static void saveObject(String dir, String key, Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(dir, key)));
			out.writeObject(object);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The object kept under dir and key, or null. */
	public static Object readObject(String dir, String key) {
		File f = file(dir, key);
		if (!f.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			return null;
		}
	}

	public static Object loadObject(String dir, String key) {
		return readObject(dir, key);
	}

	public static void clearObject(String dir, String key) {
		file(dir, key).delete();
	}

	private static String imageKey(String url) {
		return "img_" + Integer.toHexString(url.hashCode());
	}

	/** Fetches the image at url into dir on a worker thread. */
	public static void cacheImage(final String dir, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(file(dir, imageKey(url)));
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) {
						out.write(b, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** The image of url fetched into dir, or null. */
	public static Bitmap loadBitmap(String dir, String url, BitmapFactory.Options options) {
		if (url == null) {
			return null;
		}
		File f = file(dir, imageKey(url));
		return f.isFile() ? BitmapFactory.decodeFile(f.getAbsolutePath(), options) : null;
	}

	public static void openWebPage(String url, Context context, String from) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openUrl(String url, Context context, String from) {
		openWebPage(url, context, from);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the package is installed at versionCode or newer. */
	public static boolean isPackageInstalled(Context context, String packageName, int versionCode) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			return info.versionCode >= versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInstalled(Context context, String packageName, int versionCode) {
		return isPackageInstalled(context, packageName, versionCode);
	}

	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** Bytes as megabytes with two decimals, e.g. "12.35". */
	public static String formatSize(long bytes) {
		return String.format(Locale.US, "%.2f", bytes / 1048576.0);
	}

	public static String toMegabytes(long bytes) {
		return formatSize(bytes);
	}

	/** A download count shown for a game that has none. */
	public static int randomDownloadNum() {
		return 10000 + random.nextInt(90000);
	}

	public static int randomDownloadCount() {
		return randomDownloadNum();
	}

	public static int getDefaultDownloadCount() {
		return randomDownloadNum();
	}

	/** Counts an event of this device (e.g. "download_num") in the app's preferences. */
	public static void saveStat(String key) {
		Context context = PlatformApiImpl.getInstance().getAppContext();
		if (context != null) {
			android.content.SharedPreferences prefs = context.getSharedPreferences("dk_stat", Context.MODE_PRIVATE);
			prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
		}
	}
}
