/*
 * Checks, after Robolectric has created the Application and run its start, every effect that start
 * leaves behind. These are the preference flags, the dud setting, the remote-config defaults, one
 * scheduled refresh job and the notification channel.
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import app.settings.AppSettings;
import com.ixneren.common.android.AppPreferences;
import com.ixneren.common.android.IxnerenRemoteConfigRefreshJobService;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application's start runs every startup step. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startRunsEveryStep() {
    Application app = RuntimeEnvironment.getApplication();

    // feu1, hra and ins are written by the start. For ins, only its presence is checked.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("feu1", false));
    SharedPreferences prefs = app.getSharedPreferences("photosuite", Context.MODE_PRIVATE);
    assertTrue(prefs.getBoolean("hra", false));
    assertTrue(prefs.contains("ins"));
    assertTrue(AppSettings.getInstance(app).isDudEnabled());

    AppPreferences config = AppPreferences.getInstance();
    // These are the defaults in force before any fetch; the refresh test later replaces
    // export_size_small with 512.
    assertEquals(400, config.getInt("export_size_small"));
    // 30 minutes, or 1,800,000 ms, between launch interstitials.
    assertEquals(TimeUnit.MINUTES.toMillis(30), config.getLong("on_load_interstitial_show_interval_ms"));
    assertFalse(config.getBoolean("show_interstitial_on_load"));
    // ex_defs defaults to empty, so no experiment is set remotely yet.
    assertEquals("", config.getString("ex_defs"));

    List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
    // There is exactly one job, and the refresh test relies on this when it takes the first
    // pending job.
    assertEquals(1, jobs.size());
    JobInfo job = jobs.get(0);
    assertEquals(IxnerenRemoteConfigRefreshJobService.class.getName(), job.getService().getClassName());
    assertTrue(job.isPeriodic());
    // Runs every 12 hours (43,200,000 ms) on any network.
    assertEquals(TimeUnit.HOURS.toMillis(12), job.getIntervalMillis());
    assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

    // "default" is the channel the new-content notifications are posted to.
    assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("default"));
  }
}
