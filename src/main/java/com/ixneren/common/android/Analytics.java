/*
 * Fans each analytics call out to several back ends: Flurry always receives it, while Google
 * Analytics, Facebook and a fallback sink receive it only when their enabled flags are on. The
 * constructor opens the Flurry session. startFacebook and startGoogleAnalytics then fetch the
 * shared tracker singletons and set their flags only if startup did not throw, so every later send
 * checks the flag rather than null. Event methods also record the latest event of each type
 * through ErrorReporter2, and toParamMap turns parameter lists into maps for the map-based sinks.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Gateway to all analytics.
 */
public class Analytics {

  /**
   * Each tracker is only called while its flag is true, and a flag turns true only after its start
   * method has succeeded.
   */
  private boolean gaEnabled = false;
  private AnalyticsTracker gaTracker = null;

  private boolean fbEnabled = false;
  private FacebookTracker fbTracker = null;
  private boolean fallbackEnabled = false;
  private FallbackSink fallbackSink;

  /**
   * Builds the Flurry session with uncaught-exception capture and SDK logging switched off; no
   * reference is kept because the Flurry calls below are static.
   */
  public Analytics(Context context, String flurryApiKey) {
    new FlurryAgent.Builder()
        .withCaptureUncaughtExceptions(false)
        .withLogEnabled(false)
        .build(context, flurryApiKey);
  }

  /**
   * Wraps a single value under the key "value", e.g. "x" gives {value=x}.
   */
  public static Map<String, String> toParamMap(String just) {
    Map<String, String> params = new HashMap<>(1);
    params.put("value", just);
    return params;
  }

  /**
   * Reads params as key, value, key, value, and hands a single element to the one-value form
   * instead. With an odd count above one, the trailing key has no value and is not added, e.g.
   * ("a","1","b") gives {a=1}. An empty array gives an empty map.
   */
  public static Map<String, String> toParamMap(String... params) {
    if (params.length == 1) {
      return toParamMap(params[0]);
    }
    Map<String, String> map = new HashMap<>((params.length + 1) / 2);
    for (int i = 0; i < params.length - 1; i += 2) {
      map.put(params[i], params[i + 1]);
    }
    return map;
  }

  /**
   * @param experiment  the ID of the experiment.
   * @param description details of the experiment, the experiment's variant
   */
  public void logExperiment(int experiment, String description) {
    if (gaEnabled) {
      gaTracker.sendExperiment(experiment, description);
    }
  }

  public void trackReferrer(Context context, String referrer) {

    // Parses the referrer into a map for Flurry, Facebook and the fallback sink, while GA gets the
    // whole string, or "NA" when it is null.
    Map<String, String> params = new HashMap<>();
    String referrerForGa = "NA";
    if (referrer != null) {
      referrerForGa = referrer.replaceAll("&amp;", "&");
      // Fields split on a raw or URL-encoded ampersand and pairs split on a raw or encoded equals
      // sign, e.g. "a=1%26b=x%20y" gives {a=1, b=x y}. Parsing stops at the first field that is
      // not exactly one pair, so "a=1&b&c=2" keeps only a.
      String[] gaFields = referrerForGa.split("%26|&");
      for (String s : gaFields) {
        String[] gaPair = s.split("%3D|=");
        if (gaPair.length != 2) {
          break;
        }
        params.put(gaPair[0], gaPair[1].replaceAll("%20", " "));
      }
    }
    FlurryAgent.logEvent("Referrer", params);
    if (fbEnabled) {
      fbTracker.logEvent("Referrer", params);
    }
    if (gaEnabled) {
      gaTracker.setReferrer(referrerForGa);
    }
    if (fallbackEnabled) {
      fallbackSink.logEvent("Referrer", params);
    }
  }

  public void logEvent(EventType eventType, String event) {
    DebugLog.logDebug("onCreate",
        "tracking events from onCreate will not work as expected " + "if you don't have a valid flurry session");
    // Keeps the latest event of each type as a string under the type name, so an error report
    // shows the last user and non-user event.
    ErrorReporter2.getInstance().setString(eventType.name(), event);
    FlurryAgent.logEvent(event);

    if (gaEnabled) {
      gaTracker.logEvent(eventType, event);
    }
    if (fbEnabled) {
      fbTracker.logEvent(event);
    }
    if (fallbackEnabled) {
      fallbackSink.logEvent(event);
    }
  }

  /**
   * Logs an event with parameters.
   *
   * @param eventType The type of event.
   * @param mainEvent The name of the event
   * @param params    Field/value pairs.
   */
  public void logEvent(EventType eventType, String mainEvent, String... params) {
    DebugLog.logDebug("onCreate",
        "tracking events from onCreate will not work as expected " + "if you don't have a valid flurry session");

    ErrorReporter errorReporter = ErrorReporter2.getInstance();
    errorReporter.setString(eventType.name(), mainEvent);
    errorReporter.logMessage("Tracked Event: " + eventType.name() + " : " + mainEvent + " : " + Arrays.toString(params));
    // Flurry and the other map sinks get toParamMap(params): one param becomes {value=p}, and more
    // params become key/value pairs.
    FlurryAgent.logEvent(mainEvent, toParamMap(params));

    if (gaEnabled) {
      // GA reads the same params by position instead: one is the action, two are action and label,
      // and three are action, label and a numeric value, e.g. ("play","level","3") sends value 3.
      // Any other count, including none, fails the debug assertion. An unparsable third value
      // drops only the GA hit.
      switch (params.length) {
        case 1:
          gaTracker.logEvent(eventType, mainEvent, params[0]);
          break;
        case 2:
          gaTracker.logEvent(eventType, mainEvent, params[0], params[1]);
          break;
        case 3:
          try {
            Long value = Long.parseLong(params[2]);
            gaTracker.logEvent(eventType, mainEvent, params[0], params[1], value);
          } catch (NumberFormatException nfe) {
            DebugLog.logWarning("Analytics", "Could not send GA event, expecting numerical value, but got: " + params[2]);
          }
          break;
        default:
          DebugLog.failAssertion("Invalid event sent to GA");
      }
    }
    if (fbEnabled) {
      fbTracker.logEvent(mainEvent, toParamMap(params));
    }
    if (fallbackEnabled) {
      fallbackSink.logEvent(mainEvent, toParamMap(params));
    }
  }

  /**
   * Log a user event with parameters.
   */
  public void logUserEvent(String event, String... params) {
    logEvent(EventType.USER_EVENT, event, params);
  }

  /**
   * Returns whether Facebook tracking is now on; any Throwable from the SDK leaves it off rather
   * than reaching the caller.
   */
  public boolean startFacebook(Context context) {
    try {
      fbTracker = FacebookTracker.getInstance(context);
      FacebookSdk.setIsDebugEnabled(false);
      fbEnabled = true;
    } catch (Throwable t) {
      fbEnabled = false;
      DebugLog.logError("Analytics", "Failed to start FBA", t);
    }
    return fbEnabled;
  }

  /**
   * Returns whether GA is on; a failure in getInstance or startAppTracking leaves gaEnabled false,
   * so later events skip GA.
   */
  public boolean startGoogleAnalytics(Context context, String googleAnalytics2TrackingId, double sampleRate) {
    try {
      gaTracker = AnalyticsTracker.getInstance(context);
      gaTracker.startAppTracking(googleAnalytics2TrackingId, sampleRate);
      gaEnabled = true;
    } catch (Throwable t) {
      gaEnabled = false;
      DebugLog.logError("Analytics", "Failed to start GA", t);
    }
    return gaEnabled;
  }

  public void onStart(Context context) {
    try {
      if (fbEnabled) {
        fbTracker.onStart(context);
      }
    } catch (Throwable t) {
      DebugLog.logInfo("Analytics", "Analitics exception: " + t);
    }
  }

  public void setUserId(String userId) {
    FlurryAgent.setUserId(userId);
  }

  public void onResume(Context context) {
    try {
      // Names the screen after the context's class, so an Activity passed here is tracked under
      // its simple class name. Errors are logged and never thrown to the lifecycle caller.
      trackScreen(context.getClass().getSimpleName());
      if (fbEnabled) {
        fbTracker.onResume(context);
      }
    } catch (Throwable t) {
      DebugLog.logInfo("Analytics", "Analytics exception: " + t);
    }
  }

  /**
   * Log a user event
   */
  public void logUserAction(String event) {
    logEvent(EventType.USER_EVENT, event);
  }

  /**
   * Log a non-user event
   */
  public void logNonUserEvent(String event) {
    logEvent(EventType.NON_USER_EVENT, event);
  }

  /**
   * Track a screen view
   */
  public void trackScreen(String screenName) {
    ErrorReporter2.getInstance().setString("Screen View", screenName);

    // Screen views go to the sinks as an event named "ScreenView_" plus the screen name, e.g.
    // "ScreenView_Main"; GA also gets a real screen hit.
    String categoryEvent = "ScreenView_" + screenName;
    FlurryAgent.logEvent(categoryEvent);
    if (gaEnabled) {
      gaTracker.logUserCategory(categoryEvent);
      gaTracker.trackAppScreen(screenName);
    }
    if (fbEnabled) {
      fbTracker.logEvent(categoryEvent);
    }
    if (fallbackEnabled) {
      fallbackSink.logEvent(categoryEvent);
    }
  }

  public enum EventType {
    USER_EVENT, NON_USER_EVENT
  }

}
