/*
 * On IntentService's worker thread, finds the app's drawable named 'notification_icon' and has the
 * notification helper singleton show a notification with it.
 */
package com.ixneren.common.android;

import android.app.IntentService;
import android.content.Intent;

/**
 * IntentService that hands the application's 'notification_icon' drawable to the notification helper.
 */
public class NotificationService extends IntentService {

  public NotificationService() {
    super("NotificationService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {

    // getIdentifier returns 0 when no such drawable exists in the package ConfigKeys gives, which
    // the assertion below checks.
    int iconResId = getResources().getIdentifier("notification_icon", "drawable",
        ConfigKeys.getPackageName(this));
    DebugLog.assertTrue(iconResId != 0, "Application must include a notification icon name 'notification_icon'");

    NotificationManagerHelper.getInstance().show(this, iconResId);
  }

}
