/*
 * Writes events to the debug log under its own tag, with parameters appended in the Map's toString
 * form, e.g. "open {screen=home}".
 */
package com.ixneren.common.android;

import java.util.Map;

/**
 * Where events go when no analytics service takes them: the debug log.
 */
class FallbackSink {
  private static final String TAG = "FallbackSink";

  void logEvent(String event) {
    DebugLog.logDebug(TAG, event);
  }

  void logEvent(String event, Map<String, String> params) {
    DebugLog.logDebug(TAG, event + " " + params);
  }
}
