/*
 * Wraps one AppEventsLogger, created lazily behind getInstance, and passes it plain and
 * parameterised events, plus the activation call made on each activity resume.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

/**
 * Sends the app's events to Facebook app events.
 */
class FacebookTracker {
  private static FacebookTracker instance;
  private final AppEventsLogger logger;

  /**
   * Initializes the SDK first if nothing has yet; it reads the app id from the manifest.
   */
  @SuppressWarnings("deprecation")
  private FacebookTracker(Context context) {
    // The application context is used here and for the logger, so the singleton never holds on to
    // an activity.
    if (!FacebookSdk.isInitialized()) {
      FacebookSdk.sdkInitialize(context.getApplicationContext());
    }
    logger = AppEventsLogger.newLogger(context.getApplicationContext());
  }

  /**
   * Synchronized so two first calls still make one tracker; only the first caller's context is
   * ever used.
   */
  static synchronized FacebookTracker getInstance(Context context) {
    if (instance == null) {
      instance = new FacebookTracker(context);
    }
    return instance;
  }

  void logEvent(String event) {
    logger.logEvent(event);
  }

  void logEvent(String event, Map<String, String> params) {
    // Each parameter becomes a String extra under its own key; an empty map sends the event with
    // an empty bundle.
    Bundle bundle = new Bundle();
    for (Map.Entry<String, String> param : params.entrySet()) {
      bundle.putString(param.getKey(), param.getValue());
    }
    logger.logEvent(event, bundle);
  }

  /**
   * Facebook counts sessions from resumed activities, so a start has nothing to report.
   */
  void onStart(Context context) {
  }

  void onResume(Context context) {
    AppEventsLogger.activateApp(context);
  }
}
