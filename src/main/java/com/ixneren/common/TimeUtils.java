/*
 * Helpers for elapsed-time arithmetic and display, based on the wall clock.
 */
package com.ixneren.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

  public static long getMillisSince(long time) {
    return System.currentTimeMillis() - time;
  }

  /**
   * For example 61,500 ms gives "1m 1.500s".
   */
  public static String formatDuration(Locale locale, long millis) {
    long minutes = millis / 60000;
    // Below one minute only seconds are shown: 500 ms gives "0.500s". The locale chooses the
    // decimal mark.
    double seconds = (millis % 60000) / 1000.0;
    if (minutes != 0) {
      return String.format(locale, "%dm %.3fs", minutes, seconds);
    }
    return String.format(locale, "%.3fs", seconds);
  }

  public static String formatTimestamp(long time) {
    // Uses the device's default time zone; the US locale only fixes the digits and symbols.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
  }
}
