package com.ixneren.common.android;

import android.content.Intent;

/**
 * Marks intents as intended to be used from a notification, and allows tracking if launched from notification.
 * <p>
 * Usage:
 * <pre>{@code
 * FullScreenActivity.java:
 *
 * NotificationLaunchFlag launchFlag = new NotificationLaunchFlag(getIntent())
 * launchFlag.trackLaunch("executeBanner");
 *
 * ...
 * executeBanner(){
 *   if (launchFlag.isLaunchedFromNotification()){
 *     doSomething();
 *   }
 * }
 *
 * ...
 * SelectionActivity.java:
 *
 * private void openFullScreenActivity(){
 *   Intent intent = new Intent(this, FullScreenActivity.class);
 *
 *   if (launchedFromNotification){
 *     NotificationLaunchFlag.markFromNotification(intent);
 *   }
 *
 *   startActivity(intent);
 * }
 * }</pre>
 */
public class NotificationLaunchFlag {

  /**
   * Both markFromNotification and the constructor use this extra key. If they drifted apart, every
   * launch would read as not from a notification.
   */
  private static final String KEY_NOTIFICATION = "kcin";

  private boolean launchedFromNotification;

  public static void markFromNotification(Intent intent) {
    intent.putExtra(KEY_NOTIFICATION, true);
  }

  public NotificationLaunchFlag(Intent intentToFlag) {
    // An intent that was never marked has no such extra, so it counts as a normal launch.
    launchedFromNotification = intentToFlag.getBooleanExtra(KEY_NOTIFICATION, false);
  }

  public void trackLaunch(String location) {
    if (launchedFromNotification) {
      // The location is appended with no separator, so "executeBanner" logs
      // "contentNotificationexecuteBanner".
      Analytics2.getInstance().logEvent("launchedFrom", "contentNotification" + location);
    }
  }

  public boolean isLaunchedFromNotification() {
    return launchedFromNotification;
  }
}
