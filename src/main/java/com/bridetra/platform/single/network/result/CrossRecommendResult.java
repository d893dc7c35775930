/*
 * Result wrapping one CrossRecommendData and marked Serializable; its toString lists that data
 * before the base fields.
 */
package com.bridetra.platform.single.network.result;

import java.io.Serializable;

import com.bridetra.platform.single.item.CrossRecommendData;

public class CrossRecommendResult extends BaseResult implements Serializable {
	private CrossRecommendData data;

	public CrossRecommendData getData() {
		return data;
	}

	public void setData(CrossRecommendData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Reads the protected base fields directly, so it prints the same values as
		// BaseResult.toString.
		return "CrossRecommendResult [data=" + data + ", mErrorCode="
				+ errorCode + ", mErrorString=" + errorString
				+ ", mAccepTime=" + acceptTime
				+ ", mTag=" + tag + "]";
	}

}
