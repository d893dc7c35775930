package com.bridetra.platform.single.util;

/**
 * Game-plus settings: the app key that GamePlusAPI.init was given.
 */
public class GamePlusSettings {

	public static String appKey = "";
}
