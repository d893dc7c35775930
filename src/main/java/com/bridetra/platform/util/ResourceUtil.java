package com.bridetra.platform.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the host package; DkResources holds the lookups, this adds
 * the names its other callers use.
 */
public class ResourceUtil extends DkResources {

	public static int getId(Context context, String resname) {
		return getViewId(context, resname);
	}

	public static int getResourceId(Context context, String resname) {
		return getViewId(context, resname);
	}

	public static int getAnimId(Context context, String resname) {
		return context.getResources().getIdentifier(resname, "anim", context.getPackageName());
	}
}
