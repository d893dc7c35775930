package com.bridetra.platform.controller;

/**
 * Where a login stands.
 */
public enum LoginStatus {
	STARTED, LOGGED_IN, FAILED
}
