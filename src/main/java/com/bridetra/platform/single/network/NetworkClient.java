package com.bridetra.platform.single.network;

/**
 * Request ids returned here are the values passed back to cancelRequest and to the listener
 * callbacks.
 */
public interface NetworkClient {
	int sendSimpleRequest(String urlStr, String postData,
			DownloadListener lis);

	/**
	 * @param urlStr
	 * @param type - 请求类型
	 * @param postData
	 * @param lis - 处理异步消息的事件
	 * @return
	 */
	int sendRequest(String urlStr, int type, String postData,
			DownloadListener lis);

	void cancelRequest(int id);

	void release();
}
