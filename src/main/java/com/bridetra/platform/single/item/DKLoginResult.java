/*
 * Login response that adds one bduid string to BaseResponse; toString wraps it in single quotes,
 * so an unset value prints as 'null'.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.network.response.BaseResponse;
import java.io.Serializable;

public class DKLoginResult extends BaseResponse implements Serializable
{
	private String bduid;

	public String getBduid()
	{
		return bduid;
	}

	public void setBduid(String bduid)
	{
		this.bduid = bduid;
	}

	@Override
	public String toString()
	{
		return "DKLoginResult{" +
				"bduid='" + bduid + '\'' +
				'}';
	}

}
