/*
 * Converts between dp and pixels using densityDpi divided by the 160 dpi baseline, and reads
 * screen sizes from the application Resources' DisplayMetrics. Those sizes follow the current
 * orientation, which is why getShortSide and getLongSide exist: they give the same values in
 * portrait and landscape.
 */
package com.bridetra.platform.single.util;

import android.content.Context;

public class DensityUtil {
  private static final float ROUNDING_OFFSET = 0.5f;

  private static final float BASE_DENSITY = 160;

  public static int dpToPx(Context context, int dp) {
    // Example: densityDpi 480 gives a factor of 3.0, so 10 dp becomes 30 + 0.5 = 30.5, which is
    // truncated to 30 px; adding 0.5 makes the cast round to nearest for positive inputs.
    float density = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi / BASE_DENSITY;
    return (int) ((dp * density) + ROUNDING_OFFSET);
  }

  public static int pxToDp(Context context, int px) {
    float density = context.getApplicationContext().getResources().getDisplayMetrics().densityDpi / BASE_DENSITY;
    // Example at factor 3.0: 31 px gives 10.33 + 0.5 = 10.83, which is truncated to 10 dp.
    return (int) ((px / density) + ROUNDING_OFFSET);
  }

  public static int getScreenHeight(Context context) {
    return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth(Context context) {
    return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * 获取屏幕短边长度
   */
  public static int getShortSide(Context context) {
    return Math.min(getScreenWidth(context), getScreenHeight(context));
  }

  /**
   * 获取屏幕长边长度
   */
  public static int getLongSide(Context context) {
    return Math.max(getScreenWidth(context), getScreenHeight(context));
  }
}
