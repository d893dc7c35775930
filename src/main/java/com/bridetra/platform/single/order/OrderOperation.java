/*
 * Defines two order actions, where only submit takes a DownloadListener and query takes nothing.
 */
package com.bridetra.platform.single.order;

import com.bridetra.platform.single.network.DownloadListener;

public interface OrderOperation {
	
	/** 提交订单 */
	 void submit(DownloadListener listener);
	 
	 /** 查询订单 */
	 void query();
        
}
