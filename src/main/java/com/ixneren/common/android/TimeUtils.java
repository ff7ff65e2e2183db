/*
 * Turns a millisecond timestamp into a localized greeting or a weekday name, using the device's
 * default time zone and locale.
 */
package com.ixneren.common.android;

import android.content.Context;

import library.common.android.resources.values.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {

  public static String getTimeOfDayGreeting(Context context, long time) {
    Calendar c = Calendar.getInstance();

    c.setTimeInMillis(time);
    int hour = c.get(Calendar.HOUR_OF_DAY);
    // Hour ranges are half-open: 5–11 morning, 12–14 noon, 15–18 afternoon, 19–20 evening, and
    // 21–4 night; 14:59 gives noon and 15:00 gives afternoon.
    if (hour >= 5 && hour < 12) {
      return context.getString(R.string.morning);
    } else if (hour >= 12 && hour < 15) {
      return context.getString(R.string.noon);
    } else if (hour >= 15 && hour < 19) {
      return context.getString(R.string.afternoon);
    } else if (hour >= 19 && hour < 21) {
      return context.getString(R.string.evening);
    } else {
      return context.getString(R.string.night);
    }
  }

  public static String formatWeekday(long time){
    // "EEEE" gives the full weekday name in the default locale, such as "Monday"; a new formatter
    // is built for each call.
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
    return sdf.format(time);
  }
  
}
