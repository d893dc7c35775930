package com.bridetra.platform.single.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushManager;
import com.bridetra.platform.single.item.PushInfo;
import com.bridetra.platform.single.manager.SessionManager;
import com.bridetra.platform.single.net.NetworkManager;
import com.bridetra.platform.single.request.RequestBuilder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.ImageLoaderProvider;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收器
 *
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver{
    private String TAG = PushMessageReceiver.class.getSimpleName();
    private Logger logger = Logger.getLogger(TAG);

    private PreferenceUtil shareUtil;
    private final int NOTIFICATION_ID = 10101;

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     *
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
        logger.debug("onBind:" + responseString);
        // Also created lazily in onMessage, since that callback may arrive on an instance that
        // never saw onBind.
        shareUtil = PreferenceUtil.getInstance(context);
        if(errorCode == 0){
            // Ids are stored only when binding succeeds; for a non-zero errorCode they are null.
            shareUtil.putString("push_user_id", userId);
            shareUtil.putString("push_channel_id", channelId);
            // The SDK app id becomes the only push tag; the step is skipped when the id is null or
            // empty.
            if(DKSingleSDKSettings.SDK_APPID != null && !"".equals(DKSingleSDKSettings.SDK_APPID)){//设置tags
                List<String> list=new ArrayList<>();
                list.add(DKSingleSDKSettings.SDK_APPID);
                PushManager.setTags(context, list) ;
            }
            String nextString;
            // Statistics are uploaded only when a session exists. The null listener means the
            // result is ignored.
            if(SessionManager.getInstance().getSession()!=null){
                nextString = RequestBuilder.getInstance().buildRecommendStatistics(null, null,null, 0);
                NetworkManager.getInstance()
                        .request("http://api.example/standalone/GameRecommendStatistics",
                                101,
                                nextString, null);//上传推送统计数据
            }
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context
     *            上下文
     * @param message
     *            推送的消息，json数据串，其中pushList的每个节点包含：
     *            pushId、pushTitle（推送标题）、pushContent（推送内容）、pushIcon（图标url）、
     *            pushUrl（点击后跳转的url或应用包名）、pushType（1 自定义图标和文字，2 单图标）、
     *            pushAction（download:下载；app:启动安装了的应用；page:打开网页；其他作为MIME类型）
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        logger.info("onMessage: " + message);
        PushInfo pushInfo = null;
        if(shareUtil == null){
            shareUtil = PreferenceUtil.getInstance(context);
        }
        if(message!=null && !"".equals(message)){
            try {
                //截取出我们需要的json字符串
                String jsonStr = message.substring(message.indexOf("{"),message.lastIndexOf("}")+1);
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONArray jsonArray = jsonObject.getJSONArray("pushList");
                //遍历pushList
                int length = jsonArray.length();
                JSONObject jsonObject2;
                //只需要取出指定pushId的节点即可
                String pushId;
                for(int i=0;i<length;i++){
                    jsonObject2 = jsonArray.getJSONObject(i);
                    // getString throws when a node has no pushId, which aborts the whole message
                    // rather than skipping the node.
                    pushId = jsonObject2.getString("pushId");
                    // Only the node whose trimmed pushId matches "duokusdk_100", ignoring case, is
                    // used; all other nodes are skipped.
                    if(!"duokusdk_100".equalsIgnoreCase(pushId.trim())){
                        continue;
                    }
                    pushInfo = new PushInfo();
                    //pushId
                    pushInfo.setPushId(pushId.trim());

                    //推送标题
                    if(jsonObject2.has("pushTitle")){
                        pushInfo.setTitle(jsonObject2.getString("pushTitle").trim());
                    }
                    //推送内容
                    if(jsonObject2.has("pushContent")){
                        pushInfo.setContent(jsonObject2.getString("pushContent").trim());
                    }
                    //推送icon
                    if(jsonObject2.has("pushIcon")){
                        pushInfo.setIconUrl(jsonObject2.getString("pushIcon").trim());
                    }
                    //推送url
                    if(jsonObject2.has("pushUrl")){
                        pushInfo.setUrl(jsonObject2.getString("pushUrl").trim());
                    }
                    //推送类型
                    if(jsonObject2.has("pushType")){
                        pushInfo.setType(jsonObject2.getInt("pushType"));
                    }
                    //推送动作
                    if(jsonObject2.has("pushAction")){
                        // Unlike the other fields, the action is not trimmed, so the comparisons
                        // below must match it exactly.
                        pushInfo.setAction(jsonObject2.getString("pushAction"));
                    }
                    //只取第一个匹配的节点
                    break;
                }

                if(pushInfo!=null){
                    //确定notification id的自增长
                    int notification_index = shareUtil.getInt("pushIndex");
                    ++notification_index;
                    int notification_id = NOTIFICATION_ID+notification_index;
                    if(notification_id>50000){
                        //索引置零
                        notification_index = 0;
                    }
                    shareUtil.putInt("pushIndex", notification_index);

                    String appicationName = pushInfo.getUrl();
                    String packageName;
                    Intent intent = new Intent();
                    //跳转下载
                    if("download".equals(pushInfo.getAction()) && StringUtils.haveContent(appicationName)){
                        //跳转到浏览器，下载应用
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(appicationName));
                    }else if("app".equals(pushInfo.getAction())){
                        //启动手机上安装的应用
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            //这个保存的就是packageName
                            packageName=StringUtils.haveContent(appicationName)?appicationName:context.getPackageName();
                            intent = packageManager.getLaunchIntentForPackage(packageName);
                            // No launch intent is available, so a notification with an empty
                            // intent is shown and the activity lookup below is skipped.
                            if (intent==null){
                                Intent intent1 = new Intent();
                                showNotification(context, pushInfo,PendingIntent.getActivity(context.getApplicationContext(),notification_id, intent1, 0), notification_id, pushInfo.getTitle(),pushInfo.getIconUrl(), pushInfo.getContent());
                                return;
                            }else{
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            }
                        } catch (Exception e) {//找不到该应用
                            Intent intent1 = new Intent();
                            intent1.setAction(Intent.ACTION_MAIN);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            showNotification(context, pushInfo,PendingIntent.getActivity(context.getApplicationContext(),notification_id, intent1, 0), notification_id, pushInfo.getTitle(),pushInfo.getIconUrl(), pushInfo.getContent());
                            return;
                        }
                    }else if("page".equals(pushInfo.getAction()) && StringUtils.haveContent(appicationName)){
                        //跳转到浏览器，打开网页
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(appicationName));
                    }else{
                        //其他情况以pushAction作为MIME类型打开
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse(appicationName), pushInfo.getAction());
                    }
                    //查找能处理该intent的Activity
                    List<ResolveInfo> infoList = context.getPackageManager()
                            .queryIntentActivities(intent,0);
                    // The first matching activity is pinned with setClassName, so the intent
                    // becomes explicit. When nothing matches, no notification is shown; it is only
                    // logged.
                    if (null != infoList && infoList.size() != 0) {
                        ResolveInfo info = infoList.get(0);
                        intent.setClassName(info.activityInfo.packageName,
                                info.activityInfo.name);
                        // notification_id is also the PendingIntent request code, so each
                        // notification keeps its own intent instead of sharing one.
                        showNotification(context, pushInfo,PendingIntent.getActivity(context.getApplicationContext(),notification_id, intent, 0), notification_id, pushInfo.getTitle(),pushInfo.getIconUrl(), pushInfo.getContent());
                    } else {
                        logger.info("no interested activities");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "onNotificationClicked title=" + title
                + " description=" + description + " customContentString="
                + customContentString;
        logger.debug(notifyString);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     * unbind() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        logger.debug(responseString);
        Log.d(TAG, responseString);

        return;
    }

    /**
     * 在通知栏显示通知
     *
     * @param context
     *            上下文
     * @param pushInfo
     * @param contentIntent
     * @param notification_id
     * @param notification_title
     * @param imgBitmap
     * @param pushMsg
     */
    private void _showNotification(Context context, PushInfo pushInfo,PendingIntent contentIntent, int notification_id, String notification_title, Bitmap imgBitmap, String pushMsg){
        int notifyIcon = ResourceUtil.getDrawableId(context,"icon");
        Notification n = new Notification(notifyIcon, notification_title, notification_id);

        // Auto-cancel removes the notification on tap. DEFAULT_ALL adds the default sound,
        // vibration and lights.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        n.defaults |= Notification.DEFAULT_ALL;

        // Type 2 uses the icon-only layout and type 1 the title, text and icon layout. Any other
        // type keeps the notification's default view.
        if(2 == pushInfo.getType()){
            RemoteViews remoteViews = null;
            remoteViews = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "dk_notification_with_single_icon"));
            int image_id = ResourceUtil.getId(context, "notification_image");
            // 更改图标
            if(imgBitmap!=null){
                remoteViews.setImageViewBitmap(image_id, imgBitmap);
            }else{
                remoteViews.setImageViewResource(image_id, notifyIcon);
            }
            n.contentView = remoteViews;
        }else if(1 == pushInfo.getType()){
            // 指定个性化视图
            RemoteViews remoteViews = null;
            remoteViews = new RemoteViews(context.getPackageName(), ResourceUtil.getLayoutId(context, "dk_notification_with_custom_icon"));
            // 指定个性化视图中的文本
            int notification_title_id = ResourceUtil.getId(context,"notification_title");
            remoteViews.setTextViewText(notification_title_id, notification_title);
            int notification_text_id = ResourceUtil.getId(context,"notification_text");
            remoteViews.setTextViewText(notification_text_id, pushMsg);

            // 指定个性化视图中的图片
            int image_id = ResourceUtil.getId(context,"notification_image");
            // 更改图标
            if(imgBitmap!=null){
                remoteViews.setImageViewBitmap(image_id, imgBitmap);
            }else{
                remoteViews.setImageViewResource(image_id, notifyIcon);
            }
            // 指定通知使用的view
            n.contentView = remoteViews;
        }

        //指定内容意图
        n.contentIntent = contentIntent;
        NotificationManager nf = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting the same id again replaces the earlier notification instead of adding one.
        nf.notify(notification_id, n);
    }

    /**
     * 加载通知图标后在通知栏显示通知
     *
     * @param context
     *            上下文
     * @param pushInfo
     * @param contentIntent
     * @param notification_id
     * @param notification_title
     * @param imgUrl
     * @param pushMsg
     */
    private void showNotification(final Context context, final PushInfo pushInfo,final PendingIntent contentIntent, final int notification_id, final String notification_title, final String imgUrl, final String pushMsg){

        ImageLoader imageLoader = ImageLoaderProvider.getInstance().getImageLoader();
        // With no ImageLoader nothing is shown at all. A failed load still shows the notification
        // with the default icon, while a cancelled load shows nothing.
        if (null!=imageLoader){//使用imageLoader加载图片
            imageLoader.loadImage(imgUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    _showNotification(context,pushInfo,contentIntent,notification_id,notification_title,null,pushMsg);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    //图片加载成功，采用加载的图片显示
                    _showNotification(context,pushInfo,contentIntent,notification_id,notification_title,loadedImage,pushMsg);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }
}
