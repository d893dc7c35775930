/*
 * Serializable holder for a user's id, session id, user name and nickname. The nickname upload
 * listener reads the id and session id from a stored instance to authenticate its request.
 */
package com.bridetra.platform.single.account;

import java.io.Serializable;

public class UserSession implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -8607094753750035306L;
	protected String userId;
	protected String sessionId;
	protected String userName;
	protected String nickName;

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String u8Nickname)
	{
		this.nickName = u8Nickname;
	}

	@Override
	public String toString()
	{
		// Builds a debug string from every field; a null field prints as the text null.
		return "{userId==" + userId + ", sessionId == " + sessionId
				+ ", userName == " + userName + ", nickName == " + nickName
				+ "}";
	}
}
