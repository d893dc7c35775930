package com.bridetra.platform.single.network;

import com.bridetra.platform.single.network.result.BaseResult;

/**
 * Callbacks for one request; tag is handed back unchanged so one listener can tell several
 * requests apart.
 */
public interface DownloadListener {

	/**
	 * @param result
	 * result 返回值
	 * @param requestId
	 * 标签
	 */
	void onTaskResult(int type, BaseResult result, int requestId);
	
	/**
	 * 返回错误。
	 */
	void onError(int type, int httpStatus, int errorCode, String message);
	
	/** 
	 * 下载状态
	 */
	static enum DownloadState{
		EDlsInit,	//初始化
		EDlsDownLoading, //下载当中
		EDlsDownLoadComplete, //下载完成
		EDlsDownLoadErr	//错误
	}
	
	void onStateChanged(DownloadState state, int tag);
	
	/**
	 * 下载进度
	 * @param current - 当前下载值
	 * @param total - 总大小
	 */
	void onProgressUpdate(long current, long total, int tag);
}
