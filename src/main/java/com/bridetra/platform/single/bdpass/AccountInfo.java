/*
 * Plain holder for a username, password and captcha string, with a getter and setter per field and
 * whatever BaseEntity adds; nothing here validates or reads the values.
 */
package com.bridetra.platform.single.bdpass;

import com.bridetra.platform.single.entity.base.BaseEntity;

public class AccountInfo extends BaseEntity {
	private String username;
	private String password;
	private String captcha;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

}
