/*
 * Resolves the host app's resources by name at run time with Resources.getIdentifier in the app's
 * own package, so code needs no compile-time R constants. getIdentifier returns 0 when nothing
 * matches, and the value helpers pass that id straight on to getString or getColor. Styleable
 * arrays cannot be reached this way, so getStyleableArray reads the generated R$styleable class by
 * reflection. The lower block holds alias methods that forward to the typed lookups.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtil {
	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	public static int getAttrId(Context context, String name) {
		return context.getResources().getIdentifier(name, "attr", context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public final static int[] getStyleableArray(Context context, String name) {
		try {
			// The class name is built from the package name, so this works only when the R class
			// lives in a package equal to the application's package name.
			Class<?> cls = Class.forName(context.getPackageName() + ".R$styleable");
			Field[] fields = cls.getFields();
			for (Field f : fields) {
				if (f.getName().equals(name)) {
					// The field is static, hence get(null); the cast expects the field to hold an
					// int[].
					return (int[]) f.get(null);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Returns null when the class or the named field is not found.
		return null;
	}

	public static int getStyleableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDimenId(Context context, String name) {
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

	public static int getRawId(Context context, String name) {
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}

	public static String getStringValue(Context context, String name) {
		// An unknown name yields id 0, and getString then throws Resources.NotFoundException.
		return context.getString(ResourceUtil.getStringId(context, name));
	}

	public static String getFormattedString(Context context, String name, Object... args) {
		return context.getString(ResourceUtil.getStringId(context, name), args);
	}

	public static int getColorValue(Context context, String name) {
		// Resolves the name to an id first, then reads the color value through Resources.getColor.
		return context.getResources().getColor(ResourceUtil.getColorId(context, name));
	}

	// The names that the other versions of the SDK's screens look resources up by.

	public static int getId(Context context, String name) {
		return getViewId(context, name);
	}

	public static int getIdRes(Context context, String name) {
		return getViewId(context, name);
	}

	public static int getLayout(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getLayoutRes(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getDrawable(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getDrawableRes(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getStringRes(Context context, String name) {
		return getStringId(context, name);
	}

	public static int getResourceId(Context context, String name) {
		// Like getStringRes and getIdentifier, this looks only in the string type, not in every
		// resource type.
		return getStringId(context, name);
	}

	public static int getIdentifier(Context context, String name) {
		return getStringId(context, name);
	}

	public static String getString(Context context, String name) {
		return getStringValue(context, name);
	}

	public static int getStyleRes(Context context, String name) {
		return getStyleId(context, name);
	}

	public static int getColorRes(Context context, String name) {
		return getColorId(context, name);
	}

	public static int getColor(Context context, String name) {
		return getColorValue(context, name);
	}

	public static int getDimenRes(Context context, String name) {
		// Performs the same lookup as getDimenId.
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}
}
