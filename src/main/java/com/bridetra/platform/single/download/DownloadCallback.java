/*
 * Receives download events for each game, keyed by game ID; DownloadManager calls it on its
 * callback Handler's thread.
 */
package com.bridetra.platform.single.download;

public interface DownloadCallback {                    // 下载监听器接口
    public void onProgress(String itemTag, long progress); 
                                                       // 发送进度的回调

    public void onComplete(String itemTag);    // 完成下载时会回调
    
    public void onPaused(String itemTag);              // 下载暂停时回调
}
