/*
 * Login response that adds one string, bduid, to what ResponseData carries, and whose toString
 * prints only that field.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.ResponseData;
import java.io.Serializable;

public class DKLoginResult extends ResponseData implements Serializable{

	private String bduid;

	public String getBduid() {
		return bduid;
	}

	public void setBduid(String bduid) {
		this.bduid = bduid;
	}

	@Override
	public String toString() {
		return "DKLoginResult{" +
				"bduid='" + bduid + '\'' +
				'}';
	}
}
