/*
 * Sends system broadcasts and starts services the way Android would, then inspects the shadow
 * alarm and notification managers. Before each test, setUp points the content-pack catalog at the
 * local server's port.
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.content.ContentPacks;

import com.ixneren.common.android.NotificationService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The global receiver's broadcasts and the new-content notification, as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
public class NewContentTest {
  private Application app;
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Runs before every test so the catalog singleton has its base URL before any receiver or
    // service uses it.
    ContentPacks.getInstance().init(app, "http://localhost:" + LocalServer.PORT + "/packs/", null, null);
    notifications = shadowOf(app.getSystemService(NotificationManager.class));
  }

  @Test
  public void bootReArmsAlarmWhichPostsNewContentOnce() throws Exception {
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    // The boot receiver schedules a repeating alarm, and the shadow returns the one scheduled.
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
    assertNotNull("alarm armed", alarm);
    // Four hours: 4 × 60 × 60 × 1000 = 14,400,000 ms.
    assertEquals(4 * 60 * 60 * 1000L, alarm.getIntervalMs());

    // The catalog's packs came after the install, and none is installed.
    alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    List<Notification> posted = notifications.getAllNotifications();
    assertEquals(1, posted.size());
    assertEquals("default", posted.get(0).getChannelId());
    assertEquals(app.getString(R.string.new_content_notification_title),
        posted.get(0).extras.getString(Notification.EXTRA_TITLE));

    // Clearing first means the next count measures only the second firing.
    app.getSystemService(NotificationManager.class).cancelAll();
    alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("nothing newer", 0, notifications.getAllNotifications().size());
  }

  @Test
  public void referrerLinkIsHandedOnAndOpened() {
    Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
    // The value is URL-encoded. The receiver decodes it and opens the link with ACTION_VIEW, as
    // the two asserts check.
    referrer.putExtra("referrer", "ixnerenLink%3Dhttps%3A%2F%2Fexample.com%2Fpack%3Fid%3D7");
    app.sendBroadcast(referrer);
    shadowOf(Looper.getMainLooper()).idle();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(Uri.parse("https://example.com/pack?id=7"), opened.getData());
  }

  @Test
  public void notificationServicePostsNewContentNotification() {
    // Starts the service with flags 0 and start id 1.
    Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class))
        .create().startCommand(0, 1);
    // Every looper is idled, not only the main one, so work the service hands to another looper
    // thread also runs.
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      shadowOf(looper).idle();
    }
    List<Notification> posted = notifications.getAllNotifications();
    assertEquals(1, posted.size());
    assertEquals("default", posted.get(0).getChannelId());
    // A content intent makes the notification open something when tapped.
    assertNotNull(posted.get(0).contentIntent);
  }
}
