/*
 * Callback that receives four strings of pay data in one call.
 */
package com.baidu.bdgame.sdk.core;

public interface PayDataCallback {
	void onPayData(String data1, String data2, String data3, String data4);
}
