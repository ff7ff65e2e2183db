// Stand-in for Google Analytics v4's Logger (com.google.android.gms.analytics): holds the log level
// that the app sets; the trackers log each hit with it.
package com.google.android.gms.analytics;

public class Logger {
  private volatile int logLevel = 1;

  public void setLogLevel(int level) {
    logLevel = level;
  }

  public int getLogLevel() {
    return logLevel;
  }
}
