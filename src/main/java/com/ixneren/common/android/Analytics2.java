/*
 * The single instance is created eagerly, and set swaps the Analytics behind it. The field is
 * volatile, so a value set on one thread is seen by calls on other threads. Events logged before
 * set are dropped, not queued.
 */
package com.ixneren.common.android;

import android.content.Context;

/**
 * Holds the app's Analytics and hands events on to it. Until the app sets one, events go nowhere.
 */
public class Analytics2 {
  private static final Analytics2 instance = new Analytics2();
  private volatile Analytics analytics;

  private Analytics2() {
  }

  public static Analytics2 getInstance() {
    return instance;
  }

  public static void set(Analytics analytics) {
    instance.analytics = analytics;
  }

  /**
   * A user event without params.
   */
  public void logEvent(String event) {
    // A call with only an event name binds here rather than to the varargs overload, so it reaches
    // logUserAction and not logUserEvent.
    if (analytics != null) {
      analytics.logUserAction(event);
    }
  }

  /**
   * A user event with params, as Analytics.logUserEvent takes them.
   */
  public void logEvent(String event, String... params) {
    if (analytics != null) {
      analytics.logUserEvent(event, params);
    }
  }

  public void logEvent(Analytics.EventType eventType, String event) {
    if (analytics != null) {
      analytics.logEvent(eventType, event);
    }
  }

  /**
   * An activity of the app has started.
   */
  public void onStart(Context context) {
    if (analytics != null) {
      analytics.onStart(context);
    }
  }

  public void logExperiment(int experiment, String description) {
    if (analytics != null) {
      analytics.logExperiment(experiment, description);
    }
  }
}
