package com.bridetra.platform.single.download;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.gameplus.app.GamePlusAPI;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.http.client.HttpDownloader;
import com.bridetra.platform.single.gameplus.http.client.callback.RequestCallback;
import com.bridetra.platform.single.gameplus.model.GameAppInfo;
import com.bridetra.platform.single.gameplus.sysinfo.StorageUtil;
import com.bridetra.platform.single.util.DKStringUtil;
import com.bridetra.platform.single.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载辅助类, 提供文件下载、下载前置条件检测以及下载项转换等方法。
 */
public class DownloadHelper {
   
    /**
     * 下载文件
     * @param context 上下文对象(未使用)
     * @param finalUrl 下载链接
     * @param savePath 存储路径
     * @param reportProgress 标志(未使用)
     */
    public static void downloadFile(Context context, final String finalUrl, 
            final String savePath, boolean reportProgress) {
        // Either empty argument ends the call silently: no downloader is created and no callback
        // fires, so the caller gets no signal that the download was skipped.
        if (DKStringUtil.isEmpty(finalUrl) || DKStringUtil.isEmpty(savePath)) { // 如果下载路径或保存路径为空
            return;
        }
        
        // A new HttpDownloader is made on every call; download(...) only sets up the request, and
        // the chained start() on what it returns is what launches the transfer.
        HttpDownloader task = new HttpDownloader();   // 创建下载器
        
        // 发起下载请求并开始执行
        task.download(finalUrl, savePath, true, new RequestCallback<File>() {    // 设置请求监听器
            
            // Progress updates arrive here but are dropped, so nothing is reported while the
            // transfer runs.
            @Override
            public void onProgress(long current, long count) {                   // 进度回调
            }
            
            @Override
            public void onSuccess(File file) {                                   // 下载完成时回调
                // Success and failure only reach the RequestCallback base behaviour; the
                // downloaded File is not handed back to whoever called downloadFile.
                super.onSuccess(file);
            }
        
            @Override
            public void onFailure(Throwable error, int errorCode,
                    String errorStr) {                                           // 下载失败时回调
                super.onFailure(error, errorCode, errorStr);
            }

        }).start();
    }
    
    /**
     * The checks run in a fixed order and the first failure sets the result: 1003 when storage is
     * not mounted, 1002 when space is short, then 2000, 2002, 2001 and 2003 for the field checks;
     * -1 means every check passed. Once storage is mounted, item must be non-null, since its
     * getters are called directly.
     */
    public static int checkDownloadPreconditions(GPDownloadItemInput item) {  // 检测下载前置条件
        int code = -1;                                   // 默认状态码为-1(检测通过)
        String state = Environment.getExternalStorageState();                    // 获得SD卡状态
        if (!Environment.MEDIA_MOUNTED.equals(state)) {                          // 如果SD卡状态没有加载
            return 1003;                                                 // 返回错误码1003(外存不可用)
        } else {                                                                 // 否则(如果SD卡准备就绪)
            File sdcardDir = Environment
                    .getExternalStorageDirectory();                              // 获取SD卡目录
            // The download directory is created under the external storage root before free space
            // is measured, so it exists even when a later check fails.
            File cacheFile = new File(sdcardDir.getAbsolutePath() + "/"
                    + DateUtils.downloadDir);                                 // 构造目录
            if (!cacheFile.exists()) {                                           // 如果目录不存在
                cacheFile.mkdirs();                                               // 创建文件夹
            }
            
            long availableSpace = StorageUtil.getExternalFreeSpace();            // 获得SD卡剩余空间
            // The space check is skipped when the APK size is zero or negative. Free space equal
            // to the size still fails: with apkSize 100 and 100 bytes free, 100 <= 100 gives 1002.
            if (item.getApkSize() > 0                                            // 如果安装包大小存在
                    && availableSpace <= item.getApkSize()) {                    // 并且剩余空间不足
                code = 1002;                                                 // 设置错误码为1002(存储空间不足)
                return code;                                                 // 返回错误码
            }
            
            boolean isLegal = true;                                              // 默认参数是合法的
            // Only the first empty field is reported, so an item missing both its record id and
            // its package name gets 2000, not 2002.
            if (DKStringUtil.isEmpty(item.getRecordId())) {                      // 如果记录id为空
                code = 2000;                                                     // 设置错误码为2000
                isLegal = false;                                                 // 设置为合法性检测为不通过
            } else if (DKStringUtil.isEmpty(item.getPackageName())) {            // 如果安装包名称不合法
                code = 2002;                                                     // 设置错误码为2002
                isLegal = false;                                                 // 设置为合法性检测为不通过
            } else if (DKStringUtil.isEmpty(item.getGameId())) {                 // 如果游戏ID不合法
                code = 2001;                                                     // 设置错误码为2001
                isLegal = false;                                                 // 设置为合法性检测为不通过
            } else if (DKStringUtil.isEmpty(item.getDownloadUrl())
                    || item.getFileLength() <= 0) {     // 如果下载地址和apk大小不合法
                // A download URL that is present still fails with 2003 when fileLength is 0,
                // because both conditions are tested together.
                isLegal = false;                                                 // 设置为合法性检测为不通过
                code = 2003;                                                     // 设置错误码为2003
            }            
            
            // isLegal stays true only when no branch above matched, which puts code back to -1;
            // after a failed check, code keeps that branch's value.
            if (isLegal) {                                                       // 如果合法性检测通过
                code = -1;                                                       // 设置状态码为-1(检测通过)
            }
            
        }
        
        return code;                                                             // 状态码
    }
    
    /** 
     * 是否确认需要升级
     * @param context
     *         上下文对象
     * @param packageName
     *         安装包名
     * @param version
     *         本地版本
     * @param serverVersion
     *         应用版本
     * @return  总是返回false
     */
    public static boolean isUpgradeNeeded(Context context, // 是否确认需要升级
            String packageName, String version, String serverVersion) {
        return false;                                                            // 默认返回false
    } 
    
    /** 
     * 获得下载文件
     * @param context
     *         上下文对象
     * @param fileName
     *         文件名
     * @return      文件
     */
    public static File getDownloadFile(Context context, String fileName) {       // 获得下载文件
        // The directory comes from ActivityStarter for the given context and is created if it is
        // missing. Only the directory is created; the returned File for fileName is not created on
        // disk.
        String path = ActivityStarter.getInstance(context).getDownloadDir();
                                                                                 // 获得安装包存放路径
        File file = new File(path);                             // 生成文件对象
        if (!file.exists()) {                                                    // 如果文件夹不存在
            file.mkdirs();                                                       // 创建文件夹
        }
        
        return new File(file, fileName);                      // 生成文件对象
    }
    
    /** 
     * 转换为GP下载项
     * @param item       游戏应用信息
     * @return  GP下载项, item为null时返回null
     */
    public static GPDownloadItemInput toDownloadItem(GameAppInfo item) { // 转换为GP下载项
        GPDownloadItemInput gP = null;                                               // GP下载项
        
        if (item != null) {                                   // 如果参数item不为null
            gP = new GPDownloadItemInput();                                              // 生成GP下载项对象
            gP.setGameId(item.getGameId());                                             // 设置游戏id
            gP.setPackageName(item.getPackageName());                                    // 设置包名
            gP.setGameName(item.getGameName());                                      // 设置游戏名称
            gP.setVersion(item.getVersion());                                            // 设置游戏版本号
            // The save path joins the download directory, a slash and the APK file name, so game
            // name Chess ends in /Chess.apk and an empty name ends in a bare slash. The directory
            // comes from the GamePlusAPI context, not from an argument.
            gP.setSavePath(ActivityStarter.getInstance(GamePlusAPI.getInstance().getContextInstance()).getDownloadDir() + "/" +getApkFileName(item.getGameName()));
            gP.setGameSize(item.getGameSize());               // 设置游戏大小
            gP.setApkName(getApkFileName(item.getGameName()));
                                                                                 // 设置apk名称
            String payback_apkurl = item.getPayback();
            // An empty payback string gives amount 0 and empty info. Otherwise the string is
            // parsed as an int and also kept as text, so payback 30 gives amount 30L and info 30.
            // Non-numeric text makes parseInt throw NumberFormatException out of this method.
            if (DKStringUtil.isEmpty(payback_apkurl)) {
                gP.setPaybackAmount(0L);
                gP.setPaybackInfo("");
            }
            else {
                gP.setPaybackAmount((long)Integer.parseInt(payback_apkurl));
                gP.setPaybackInfo(payback_apkurl);
            }
            gP.setDownloadUrl(item.getDownloadUrl());
            String payback_isneed = item.getPaybackIsNeed();
            // The payback-needed flag follows the same rule: empty gives 0, otherwise the parsed
            // int.
            if (DKStringUtil.isEmpty(payback_isneed)) {
                gP.setPaybackNeeded(0);
            }
            else {
                gP.setPaybackNeeded(Integer.parseInt(payback_isneed));
            }
            gP.setDownloadCount(item.getDownloadCount());
            gP.setPriority(item.getPriority());
            gP.setUpdateTime(item.getUpdateTime());
            gP.setSourceType(item.getSourceType());
            gP.setCategory(item.getCategory());
            gP.setIconUrl(item.getIconUrl());
            gP.setSummary(item.getSummary());
        }
        return gP;                                                               // 返回GP下载项
    }
    
    /**
     * Appends .apk to the name as given, with no filtering, so Chess becomes Chess.apk; a null or
     * empty name gives an empty string.
     */
    public static String getApkFileName(String app_name) {
        if(DKStringUtil.isEmpty(app_name))
            return "";
        return app_name+".apk";
    }
    
    /** 
     * 转换为GP下载项的列表
     * @param list       游戏应用信息列表
     * @return  GP下载项列表
     */
    public static List<GPDownloadItemInput> toDownloadItems(
            List<GameAppInfo> list) {                                        // 转换为GP下载项的列表
        // The output keeps the input's order and length, and a null entry becomes a null element.
        // The list itself must be non-null, since size() is called on it directly.
        List<GPDownloadItemInput> items = new ArrayList<GPDownloadItemInput>();              // 创建一个GP下载列表
       
        for (int i = 0; i < list.size(); i++) {                                  // 循环列表中所有实体
            GameAppInfo item = list.get(i);                                        // 获取实体
            items.add(toDownloadItem(item));                                     // 添加到列表中
        }
        
        return items;                                                            // 返回列表
    }
    
}
