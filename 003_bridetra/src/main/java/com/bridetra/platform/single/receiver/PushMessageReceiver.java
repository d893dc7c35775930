/*
 * Handles callbacks from the push service library. On a successful bind it stores the user and
 * channel ids in PreferenceStore and tags the device with the SDK app id. On a pass-through
 * message it parses a JSON push list, picks the first entry with the expected pushId, and shows a
 * notification that opens that entry's URL. The prefs field is shared between onBind and
 * onMessage. Showing a notification runs an AsyncTask that downloads the icon image off the main
 * thread, then builds and posts the notification with a custom layout.
 */
package com.bridetra.platform.single.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.item.PushMessage;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 * onBind处理绑定结果； onMessage接收透传消息并显示通知；
 * onUnbind是解绑定的回调；其余回调不做处理。
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	private String tag = PushMessageReceiver.class.getSimpleName();
    private Logger logger = Logger.getLogger(tag);
	/**
	 * Preference store shared by onBind and onMessage; onMessage fetches it itself when it is
	 * still null, since it may run on an instance where onBind never did.
	 */
	private PreferenceStore prefs;
	/**
	 * Notification ids are this base plus a stored counter, so with the counter at 0 the first
	 * message gets id 10102.
	 */
	private final int notificationIdBase = 10101;

	/**
	 * 绑定请求的结果回调。绑定成功时保存userId和channelId，并以应用id设置tag。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功 
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		logger.info(responseString);
		prefs = PreferenceStore.getInstance(context);
		// A failed bind (non-zero errorCode) stores nothing and sets no tags.
		if (errorCode == 0) {
			// 绑定成功
			prefs.putString("push_user_id", userId);
			prefs.putString("push_channel_id", channelId);
			// The device is tagged only when an app id is configured; a null or empty id leaves it
			// untagged.
			if (DKSingleSDKSettings.SDK_APPID != null
					&& !"".equals(DKSingleSDKSettings.SDK_APPID)) {
				List<String> tags = new ArrayList<String>();
				tags.add(DKSingleSDKSettings.SDK_APPID);
				PushManager.setTags(context, tags);
			}
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		logger.debug("onMessage: " + message);
		// This must come first, because buildNotification later reads the application context from
		// DKPlatform rather than from this callback's context.
		DKPlatform.getInstance().setApplicationContext(context);
		String messageString = message;

		PushMessage pushMessage = null;
		if(prefs == null){
			prefs = PreferenceStore.getInstance(context);
		}
		if(messageString == null)
			return;
		if(messageString.equals(""))
			return;
		try {
			// Keep only the text from the first '{' to the last '}', so text around the JSON is
			// dropped; e.g. 'ab{"pushList":[]}c' becomes '{"pushList":[]}'. Without such a brace
			// pair the message is ignored.
			int start = messageString.indexOf("{");
			int end = messageString.lastIndexOf("}");
			if(start < 0 || end < start)
				return;
			messageString = messageString.substring(start, end+1);
			JSONObject json = new JSONObject(messageString);
			// A missing pushList, or any missing field in the chosen entry, throws JSONException,
			// which is caught below, and then no notification is shown.
			JSONArray array = json.getJSONArray("pushList");
			JSONObject obj;
			int n = array.length();
			for(int i=0;i< n;i++){
				obj = array.getJSONObject(i);
				String pushId = obj.getString("pushId");
				// Entries whose trimmed pushId does not match this value, ignoring case, are
				// skipped; only the first match is used, and the loop stops there.
				if(!"duokusdk_100".equalsIgnoreCase(pushId.trim())){
					continue;
				}
				pushMessage = new PushMessage();
				pushMessage.setPushId(pushId.trim());
				pushMessage.setTitle(obj.getString("pushTitle").trim());
				pushMessage.setContent(obj.getString("pushContent").trim());
				pushMessage.setIconUrl(obj.getString("pushIcon").trim());
				pushMessage.setUrl(obj.getString("pushUrl").trim());
				break;
			}
			if(pushMessage!=null){
				// The counter persists across messages, so each notification gets a new id and
				// does not replace an earlier one.
				int pushIndex = prefs.getInt("pushIndex");
				pushIndex = pushIndex+1;
				int showNotificationId=notificationIdBase+pushIndex;
				
				// If the id exceeds 50000, the stored counter resets to 0, but this message still
				// uses the large id. E.g. a stored 39899 gives index 39900 and id 50001; then 0 is
				// stored, so the next message gets 10102.
				if(showNotificationId>50000){
					pushIndex = 0;
				}
				// The counter is saved before the URL checks, so a message dropped below still
				// uses up an id.
				prefs.putInt("pushIndex", pushIndex);
				
				String uri = pushMessage.getUrl();
				// Without a URL there is nothing to open, so no notification is shown.
				if(uri==null || "".equals(uri)){
					return;
				}
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(uri));
				PackageManager pManager=context.getPackageManager();   
				// Only URLs that some installed activity can handle get a notification.
				List<ResolveInfo> appList = pManager.queryIntentActivities(intent , 0);  
				if( null == appList || 0==appList.size()){ 
					logger.debug("no interested activities");
					return;
				}
				ResolveInfo mInfo = appList.get(0);
				// Pins the intent to the first matching activity, so tapping starts that activity
				// directly.
				intent.setClassName(mInfo.activityInfo.packageName,mInfo.activityInfo.name);
				// The notification id doubles as the PendingIntent request code, giving each
				// notification its own code.
				PendingIntent pendingIntent=PendingIntent.getActivity(context.getApplicationContext(), showNotificationId, intent, 0);
				showNotification(pendingIntent,showNotificationId, pushMessage.getTitle(),pushMessage.getIconUrl(),pushMessage.getContent());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		return;
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		return;
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		return;
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		return;
	}

	/**
	 * 解绑定的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param requestId
	 *            请求id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		logger.info(responseString);
	}

	private void showNotification(final PendingIntent pendingIntent,final int notificationId,final String title,final String imageUrl,final String text) {
		try {
			// doInBackground downloads the icon off the main thread, and onPostExecute then builds
			// and posts the notification on the main thread. The notification appears only after
			// the download finishes or fails.
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					return downloadToCache(imageUrl);	
				}
				@Override
				protected void onPostExecute(String result) {
					buildNotification(result);
				}

				private void buildNotification(String imagePath) {
					try {
						// The status bar icon is the drawable named icon, which also serves as the
						// fallback image in the custom layout.
						int iconId = ResourceUtil.getDrawableId(DKPlatform.getInstance().getApplicationContext(), "icon");
						// 第三个参数传入的是通知id
						Notification notification = new Notification(iconId,
								title, notificationId);
						// Auto cancel removes the notification when it is tapped; DEFAULT_ALL adds
						// the default sound, vibration and lights.
						notification.flags = notification.flags
								| Notification.FLAG_AUTO_CANCEL;
						notification.defaults = notification.defaults
								| Notification.DEFAULT_ALL;
						
						// The custom layout's title, text and image views are looked up by name
						// through ResourceUtil.
						RemoteViews contentView = new RemoteViews(DKPlatform.getInstance().getApplicationContext().getPackageName(),
								ResourceUtil.getLayoutId(DKPlatform.getInstance().getApplicationContext(),"dk_notification_with_custom_icon"));
						contentView.setTextViewText(ResourceUtil.getId(DKPlatform.getInstance().getApplicationContext(), "notification_title"), title);
						contentView.setTextViewText(ResourceUtil.getId(DKPlatform.getInstance().getApplicationContext(), "notification_text"), text);
						int notificationImageId = ResourceUtil.getId(DKPlatform.getInstance().getApplicationContext(), "notification_image");
						// A null path from a failed download, or a file that cannot be decoded,
						// falls back to the app icon.
						if(imagePath!=null){
							Bitmap bitmap =BitmapFactory.decodeFile(imagePath);
							if(bitmap!=null){
								contentView.setImageViewBitmap(notificationImageId, bitmap);
							}else{
								contentView.setImageViewResource(notificationImageId,iconId);//应用程序Icon
							}
						}else{
							contentView.setImageViewResource(notificationImageId,iconId);//应用程序Icon
						}
						notification.contentView = contentView;
						notification.contentIntent = pendingIntent;
						
						NotificationManager notificationManager = (NotificationManager) DKPlatform.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(notificationId, notification);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				private String downloadToCache(String imageUrl){
					int BUFFER_SIZE = 1024;
					String cacheDir = "/sdcard/spread/cache";
					try {
						File cache = new File(cacheDir);
						if(!cache.exists()){
							cache.mkdirs();
						}
						// Every download writes to this same file, so each push overwrites the
						// previous image.
						String file = cacheDir+"/pushtemp.jpg";
						URL url = new URL(imageUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						// Only an HTTP 200 response is saved. Any other status or an exception
						// returns null, which makes buildNotification use the app icon.
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							FileOutputStream outputStream = new FileOutputStream(file);
							byte[] buffer = new byte[BUFFER_SIZE];
							int size = 0;
							// Copies in 1 KB chunks until read returns -1 at the end of the
							// stream.
							while ((size = inputStream.read(buffer)) != -1) {
								outputStream.write(buffer, 0, size);
							}
							inputStream.close(); 
							outputStream.close();
							return file;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			// The task is started here, and showNotification returns at once without waiting for
			// the download.
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
