/*
 * Scales a byte count to the largest unit up to TB, shown with one decimal in US format.
 */
package com.ixneren.common;

import java.util.Locale;

public class SizeUtils {

  /**
   * For example 1536 gives "1.5 KB" and 3,145,728 gives "3.0 MB".
   */
  public static String formatBytes(long bytes) {
    if (Math.abs(bytes) < 1024) {
      return bytes + " B";
    }
    String[] units = {"KB", "MB", "GB", "TB"};
    double value = bytes;
    int unit = -1;
    do {
      value /= 1024;
      unit++;
    } while (Math.abs(value) >= 1024 && unit < units.length - 1);
    return String.format(Locale.US, "%.1f %s", value, units[unit]);
  }
}
