/*
 * Single callback for BDGameSDK results: an int code, a text description and typed extra data
 * (Void when there is none).
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
