/*
 * Resolves resource ids by name at run time instead of through compiled R fields, with one method
 * per resource type. Every lookup searches the calling context's own package, so the name must
 * exist in that app's resources. getIdentifier returns 0 when nothing matches.
 */
package com.bridetra.platform.util;

import android.content.Context;

public class DkResources {

	/**
	 * find layout resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局layout资源id
	 */
	public static int getLayoutId(Context context, String resname) {
		// getIdentifier searches by name on every call, which costs more than reading an R field.
		// A caller that needs the same id often can keep it, because the id does not change while
		// the app runs.
		return context.getResources().getIdentifier(resname, "layout", context.getPackageName());
	}

	/**
	 * find string resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局string资源id
	 * 
	 */
	public static int getStringId(Context context, String resname) {
		// If the name is missing, the 0 result makes Context.getString throw
		// Resources.NotFoundException, so callers depend on the name being present.
		return context.getResources().getIdentifier(resname, "string", context.getPackageName());
	}

	/**
	 * find drawable resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局drawable资源id
	 */
	public static int getDrawableId(Context context, String resname) {
		return context.getResources().getIdentifier(resname, "drawable", context.getPackageName());
	}

	/**
	 * find style resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局style资源id
	 * 
	 */
	public static int getStyleId(Context context, String resname) {
		return context.getResources().getIdentifier(resname, "style", context.getPackageName());
	}

	/**
	 * find id resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局id资源id
	 * 
	 */
	public static int getViewId(Context context, String resname) {
		// Type id covers ids declared in layout or values files, which are the ids used with
		// findViewById.
		return context.getResources().getIdentifier(resname, "id", context.getPackageName());
	}

	/**
	 * find color resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局color资源id
	 * 
	 */
	public static int getColorId(Context context, String resname) {
		return context.getResources().getIdentifier(resname, "color", context.getPackageName());
	}

	/**
	 * find attr resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局attr资源id
	 * 
	 */
	public static int getAttrId(Context context, String resname) {
		return context.getResources().getIdentifier(resname, "attr", context.getPackageName());
	}

	/**
	 * find styleable resource id
	 * 
	 * @param context
	 *            内容上下文
	 * @param resname
	 *            资源名字
	 * @return 布局styleable资源id
	 * 
	 */
	public static int getStyleableId(Context context, String resname) {
		return context.getResources().getIdentifier(resname, "styleable", context.getPackageName());
	}
}
