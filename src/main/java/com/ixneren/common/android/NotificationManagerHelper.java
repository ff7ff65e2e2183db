/*
 * Builds the new-content notification with the given small icon and the app's title and text
 * strings, and posts it through the single shared instance.
 */
package com.ixneren.common.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import app.resources.generated.android.values.R;

/**
 * Posts the app's new-content notification, on the "default" channel that the app's start makes.
 * Tapping it opens the app.
 */
public class NotificationManagerHelper {
  public static final String CHANNEL_ID = "default";
  public static final int NEW_CONTENT_NOTIFICATION_ID = 1;

  private static final NotificationManagerHelper instance = new NotificationManagerHelper();

  private NotificationManagerHelper() {
  }

  public static NotificationManagerHelper getInstance() {
    return instance;
  }

  public void show(Context context, int iconResId) {
    // Targets the package's launcher activity, so a tap starts or resumes the app at its entry
    // point.
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(ConfigKeys.getPackageName(context));
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls;
    // FLAG_IMMUTABLE stops other apps from changing it and is required when targeting Android 12
    // or later.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(iconResId)
        .setContentTitle(context.getString(R.string.new_content_notification_title))
        .setContentText(context.getString(R.string.new_content_notification_text))
        .setContentIntent(contentIntent)
        .setAutoCancel(true)
        .build();
    // The fixed id means a second call replaces the shown notification instead of adding another;
    // on Android 8 and later it shows only if the channel already exists.
    NotificationManagerCompat.from(context).notify(NEW_CONTENT_NOTIFICATION_ID, notification);
  }
}
