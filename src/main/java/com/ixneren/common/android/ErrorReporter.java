/*
 * Implementations take free-text messages, category and detail string pairs, and throwables;
 * ErrorReporter2 forwards all three to whichever one is set.
 */
package com.ixneren.common.android;

/**
 * A sink for error reports: messages, key/value details and exceptions.
 */
public interface ErrorReporter {
  void logMessage(String message);

  void setString(String category, String detail);

  void logException(Throwable t);
}
