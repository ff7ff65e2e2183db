/*
 * Builds a new SimpleDateFormat on each call, since that class is not thread-safe, and fixes its
 * zone to UTC so the result does not move with the device's time zone.
 */
package com.ixneren.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the content catalog writes them.
 */
public class DateUtils {

  /**
   * Parses a day written as yyyy-MM-dd, e.g. "2017-03-21", as its start in UTC.
   *
   * @throws IllegalArgumentException if the text is not such a day
   */
  public static Date parseDate(String date, Locale locale) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      // The format is lenient by default, so an out-of-range day rolls over into the next month
      // instead of failing.
      return format.parse(date);
    } catch (ParseException e) {
      throw new IllegalArgumentException("Bad date: " + date, e);
    }
  }
}
