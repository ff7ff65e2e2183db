/*
 * Reads a colour attribute from the context's current theme.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.util.TypedValue;

/**
 * Values of the current theme.
 */
public class ThemeUtil {

  /**
   * The theme's android:colorBackground.
   */
  public static int getDefaultBackgroundColor(Context context) {
    TypedValue value = new TypedValue();
    // true resolves references, so a theme that points colorBackground at a colour resource still
    // yields the colour value in data.
    context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
    return value.data;
  }
}
