/*
 * Runs the remote-config refresh job, scheduled by the Application at start, against the local
 * server and checks what it stores. The job is taken from JobScheduler's pending list and handed
 * to a freshly built service with hand-made JobParameters. It is then polled until it reports
 * finished, and the shadow tells whether it asked to be retried.
 */
package com.ixneren.photosuite;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import com.ixneren.common.android.AppPreferences;
import com.ixneren.common.android.IxnerenRemoteConfigRefreshJobService;
import com.ixneren.common.android.experiments.ExperimentList.ExperimentId;
import com.ixneren.common.android.experiments.Experiments;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

/** The refresh job that the start scheduled fetches the remote config, which RemoteConfig then returns. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRefreshTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void refreshJobStoresFetchedValues() throws Exception {
    try (LocalServer server = new LocalServer(folder.getRoot())) {
      // The file path carries the app's package name, under the config folder.
      server.put("config/com.ixneren.photosuite.json", ("{\"export_size_small\": 512, \"show_interstitial_on_load\": true,"
          + " \"ex_defs\": {\"DONT_SHOW_INTERSTITIAL_ON_LAUNCH\": \"not_shown_on_load\"}}").getBytes(UTF_8));
      // This runs inside the try, so the server is still up; a successful fetch needs no
      // reschedule.
      assertFalse("retry?", runScheduledJob().getIsRescheduleNeeded());
    }
    AppPreferences config = AppPreferences.getInstance();
    // 512 replaces the start default of 400. export_size_medium is not in the file, so its default
    // of 800 remains.
    assertEquals(512, config.getInt("export_size_small"));
    assertTrue(config.getBoolean("show_interstitial_on_load"));
    assertEquals(800, config.getInt("export_size_medium"));
    // The fetched ex_defs replace the bucket-based choice for this experiment.
    assertEquals("not_shown_on_load", Experiments.getVariant(app, ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH));

    // With the server gone the job asks to be retried and the fetched values stay.
    assertTrue("retry?", runScheduledJob().getIsRescheduleNeeded());
    assertEquals(512, config.getInt("export_size_small"));
  }

  /** Delivers the pending job to its service, as JobScheduler does, and waits until it finishes. */
  private ShadowJobService runScheduledJob() throws InterruptedException {
    // The start schedules exactly one job, the refresh job, so index 0 is that job.
    JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
    // JobParameters has no public constructor, so this calls the hidden one with the job's id and
    // extras and with null, 0 or false elsewhere. The argument types must match that constructor
    // on the SDK the tests run against, or the reflective call throws.
    JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class, from(IBinder.class, null),
        from(String.class, null), from(int.class, job.getId()), from(PersistableBundle.class, job.getExtras()),
        from(Bundle.class, null), from(ClipData.class, null), from(int.class, 0), from(boolean.class, false),
        from(boolean.class, false), from(boolean.class, false), from(Uri[].class, null), from(String[].class, null),
        from(Network.class, null));
    IxnerenRemoteConfigRefreshJobService service =
        Robolectric.buildService(IxnerenRemoteConfigRefreshJobService.class).create().get();
    // True means the work goes on elsewhere and the service calls jobFinished itself.
    assertTrue(service.onStartJob(params));
    ShadowJobService shadow = shadowOf(service);
    // Waits up to 500 rounds of 20 ms, about ten seconds. The main looper is not idled here.
    for (int i = 0; i < 500 && !shadow.getIsJobFinished(); i++) {
      Thread.sleep(20);
    }
    assertTrue("finished", shadow.getIsJobFinished());
    return shadow;
  }
}
