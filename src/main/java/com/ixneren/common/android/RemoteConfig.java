/*
 * Serves typed config values. Each getter reads the string stored under the key in the
 * "remotePrefs" preferences file and falls back to the default given to setDefaults when the key
 * is absent or its text fails to parse. setDefaults must run before any getter, because it is what
 * opens the preferences. scheduleRefresh registers a Firebase JobDispatcher job that runs
 * IxnerenRemoteConfigRefreshJobService.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Remote configuration with local defaults.
 */
public class RemoteConfig implements ConfigReader {

  private static final String TAG = RemoteConfig.class.getSimpleName();
  /**
   * Defaults are held as strings and parsed on every read. A key read by the boolean or numeric
   * getters needs a default that parses as that type, or the getter throws.
   */
  private Map<String, Object> defaultValues = new HashMap<>();
  private SharedPreferences prefs;

  /**
   * Sets the default values, given as key/value pairs.
   */
  public void setDefaults(Context context, final String[]... defaults) {
    DebugLog.flushLogs();
    prefs = context.getSharedPreferences("remotePrefs", Context.MODE_PRIVATE);
    // Each inner array holds flattened pairs, e.g. {"a","1","b","2"} gives a=1 and b=2; an inner
    // array of odd length throws at its last key. A repeated key keeps its last value, and the
    // whole map replaces any earlier defaults rather than merging with them.
    Map<String, Object> defaultValues = new HashMap<>();
    for (String[] sa : defaults) {
      for (int i = 0; i < sa.length; i += 2) {
        defaultValues.put(sa[i], sa[i + 1]);
      }
    }
    this.defaultValues = defaultValues;
  }

  /**
   * Schedules (or re-schedules) downloading of remote config.
   *
   * @param debugSchedule True to schedule a single, non-recurring debug refresh.
   */
  public void scheduleRefresh(Context context, boolean debugSchedule, boolean useDebugConfig, boolean onlyIfMeteredDisabled) {
    DebugLog.flushLogs();

    FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

    Job job;
    // A normal refresh runs in a window of 8 to 12 hours (28800 to 43200 seconds) and recurs;
    // debug replaces this with a one-off run 3 to 5 seconds out.
    JobTrigger.ExecutionWindowTrigger trigger = Trigger.executionWindow((int) TimeUnit.HOURS.toSeconds(8),
        (int) TimeUnit.HOURS.toSeconds(12));
    String tag;
    boolean periodic;
    if (debugSchedule) {
      tag = "ixneren-debug-remote-config-refresh";
      trigger = Trigger.executionWindow(3, 5);
      periodic = false;
    } else {
      tag = "ixneren-remote-config-refresh";
      periodic = true;
    }

    // The two modes use different tags, so a debug job does not replace the recurring one, while
    // setReplaceCurrent lets a new call with the same tag replace the pending job. The job waits
    // for any network and retries with exponential back-off.
    job = jobDispatcher.newJobBuilder()
        .setService(IxnerenRemoteConfigRefreshJobService.class)
        .setTag(tag)
        .setRecurring(periodic)
        .setLifetime(Lifetime.FOREVER)
        .setTrigger(trigger)
        .setReplaceCurrent(true)
        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
        .setConstraints(Constraint.ON_ANY_NETWORK)
        .setExtras(IxnerenRemoteConfigRefreshJobService.createExtras(useDebugConfig, onlyIfMeteredDisabled))
        .build();

    // Scheduling errors are reported, not thrown, so app start-up continues without a refresh.
    try {
      DebugLog.logError(TAG, "Scheduled: " + tag);
      jobDispatcher.schedule(job);
    } catch (Exception e) {
      ErrorReporter2.getInstance().logException(e);
    }
  }

  private void checkKey(String name) {
  }

  @Override
  public boolean getBoolean(String name) {
    checkKey(name);
    // A default of "1" counts as true, and "true" in any case reads as true; any other text reads
    // as false. Only the default gets this mapping, so a stored "1" reads as false.
    String defaultString = (String) defaultValues.get(name);
    if (defaultString.equals("1")) {
      defaultString = "true";
    }
    boolean defaultValue = Boolean.parseBoolean(defaultString);
    // Stored values are strings, and a key that is present wins over the default.
    String settingStr = prefs.getString(name, null);
    if (settingStr == null) {
      return defaultValue;
    } else {
      try {
        return Boolean.parseBoolean(settingStr);
      } catch (Exception e) {
        ErrorReporter2.getInstance().logException(new IllegalStateException("could not parse boolean: " + name, e));
        return defaultValue;
      }
    }
  }

  @Override
  public float getFloat(String name) {
    checkKey(name);
    String settingStr = prefs.getString(name, null);
    float defaultValue = Float.parseFloat((String) defaultValues.get(name));
    if (settingStr == null) {
      return defaultValue;
    } else {
      try {
        return Float.parseFloat(settingStr);
      } catch (Exception e) {
        ErrorReporter2.getInstance().logException(new IllegalStateException("could not parse float: " + name, e));
        return defaultValue;
      }
    }
  }

  @Override
  public int getInt(String name) {
    checkKey(name);
    String settingStr = prefs.getString(name, null);
    int defaultValue = Integer.parseInt((String) defaultValues.get(name));
    if (settingStr == null) {
      return defaultValue;
    } else {
      try {
        return Integer.parseInt(settingStr);
      } catch (Exception e) {
        ErrorReporter2.getInstance().logException(new IllegalStateException("could not parse int: " + name, e));
        return defaultValue;
      }
    }
  }

  @Override
  public long getLong(String name) {
    checkKey(name);
    String settingStr = prefs.getString(name, null);
    long defaultValue = Long.parseLong((String) defaultValues.get(name));
    if (settingStr == null) {
      return defaultValue;
    } else {
      try {
        return Long.parseLong(settingStr);
      } catch (Exception e) {
        ErrorReporter2.getInstance().logException(new IllegalStateException("could not parse long: " + name, e));
        return defaultValue;
      }
    }
  }

  @Override
  public String getString(String name) {
    checkKey(name);
    // prefs.getString applies the default itself when the key is absent.
    String defaultValue = String.valueOf(defaultValues.get(name));
    try {
      return prefs.getString(name, defaultValue);
    } catch (Exception e) {
      ErrorReporter2.getInstance().logException(new IllegalStateException("could not parse string: " + name, e));
      return defaultValue;
    }
  }
}
