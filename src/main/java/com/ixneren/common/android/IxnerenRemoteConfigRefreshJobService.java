/*
 * Runs the remote config refresh as a JobDispatcher job: onStartJob hands the work to a
 * RefreshThread built with this service and the job, and downloadConfig fetches the config from a
 * url and stores it. createExtras builds the bundle that carries the job's two switches. Stored
 * values are only replaced after a download and parse have both succeeded.
 */
package com.ixneren.common.android;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.ixneren.common.FileUtils;
import com.ixneren.common.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The job RemoteConfig schedules: RefreshThread downloads the remote config, a flat JSON object,
 * and its values replace those stored in the "remotePrefs" that RemoteConfig reads.
 */
public class IxnerenRemoteConfigRefreshJobService extends JobService {
  static final String TAG = "RemoteConfigRefresh";

  /**
   * @param useDebugConfig        fetch the test config instead of the production one
   * @param onlyIfMeteredDisabled skip the download while the network is metered
   */
  static Bundle createExtras(boolean useDebugConfig, boolean onlyIfMeteredDisabled) {
    // Both switches travel as booleans under short keys, and whatever reads the bundle must use
    // the same keys.
    Bundle extras = new Bundle();
    extras.putBoolean("kudc", useDebugConfig);
    extras.putBoolean("kilmt", onlyIfMeteredDisabled);
    return extras;
  }

  @Override
  public boolean onStartJob(JobParameters job) {
    new RefreshThread(this, TAG, job).start();
    // true tells the dispatcher the job is still running on the thread, so it is not treated as
    // finished when this returns.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters job) {
    // true asks for the job to be rescheduled when the dispatcher stops it early.
    return true;
  }

  /**
   * @return true when the config was fetched and stored; false to try again later.
   */
  boolean downloadConfig(String url, boolean onlyIfMeteredDisabled) {
    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    // Checked only when asked; with the switch off the download runs on any network.
    if (onlyIfMeteredDisabled && connectivity.isActiveNetworkMetered()) {
      DebugLog.logError(TAG, "Network is metered, not downloading " + url);
      return false;
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      try {
        // Any status other than 200 counts as a failure to retry later.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          DebugLog.logError(TAG, "Remote config " + url + ": HTTP " + connection.getResponseCode());
          return false;
        }
        String json;
        try (InputStream in = connection.getInputStream()) {
          json = FileUtils.readUtf8String(in);
        }
        Map<String, String> values = JsonParser.parseMap(json);
        // clear() drops keys the new config no longer has; nothing is cleared unless download and
        // parse both succeeded, so a failure keeps the old values.
        SharedPreferences.Editor editor = getSharedPreferences("remotePrefs", MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> value : values.entrySet()) {
          editor.putString(value.getKey(), value.getValue());
        }
        // commit writes synchronously and returns false if the write failed, which then counts as
        // a failed refresh.
        return editor.commit();
      } finally {
        connection.disconnect();
      }
    } catch (IOException | RuntimeException e) {
      // RuntimeException is caught as well, so an unexpected failure while parsing or storing is
      // reported with the url instead of ending the thread.
      ErrorReporter2.getInstance().logException(new IllegalStateException("could not refresh remote config: " + url, e));
      return false;
    }
  }
}
