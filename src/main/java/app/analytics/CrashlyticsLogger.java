/*
 * Forwards diagnostics to the Crashlytics core kit as an ErrorReporter. Each method first writes a
 * local debug line under AnalyticsSetup.TAG, then sends one of three things: a breadcrumb message,
 * a string key/value attached to later crash reports, or a non-fatal throwable. Throwables are
 * logged locally at info level and the other two at verbose level.
 */
package app.analytics;

import com.crashlytics.android.Crashlytics;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter;

final class CrashlyticsLogger implements ErrorReporter {
  @Override
  public void log(final String message) {
    DebugLog.logVerbose(AnalyticsSetup.TAG, "Sent to crashlytics: " + message);
    Crashlytics.getInstance().core.log(message);
  }

  @Override
  public void setValue(final String key, final String value) {
    DebugLog.logVerbose(AnalyticsSetup.TAG, "Traced in crashlytics: key [" + key + "] + value [" + value + "]");
    Crashlytics.getInstance().core.setString(key, value);
  }

  @Override
  public void logException(final Throwable throwable) {
    DebugLog.logInfo(AnalyticsSetup.TAG, "Sent to crashlytics: " + throwable);
    Crashlytics.getInstance().core.logException(throwable);
  }
}
