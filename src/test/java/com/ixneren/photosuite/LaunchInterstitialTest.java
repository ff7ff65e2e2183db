/*
 * Walks MainActivity's launch interstitial through its gates one at a time. For each gate, the
 * gate is closed, a launch is shown to open nothing, and the gate is opened before the next one.
 * Remote values are written as strings into the remotePrefs store that RemoteConfig reads. Once
 * every gate is open, one launch starts the interstitial and the next is held back.
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import app.ads.AdSettings2;
import com.cyleno.mediation.InterstitialActivity;
import com.ixneren.common.PersistentTimeMark;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity shows the launch interstitial once, gated, then throttled. */
@RunWith(RobolectricTestRunner.class)
public class LaunchInterstitialTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void showsOnceWhenEveryGateIsOpenThenThrottles() {
    SharedPreferences remote = app.getSharedPreferences("remotePrefs", Context.MODE_PRIVATE);
    assertNull("off by the remote default", launch());
    remote.edit().putString("show_interstitial_on_load", "true").commit();

    remote.edit().putString("ex_defs", "{\"DONT_SHOW_INTERSTITIAL_ON_LAUNCH\":\"not_shown_on_load\"}").commit();
    assertNull("experiment variant", launch());
    remote.edit().putString("ex_defs", "{\"DONT_SHOW_INTERSTITIAL_ON_LAUNCH\":\"shown_on_load\"}").commit();

    AdSettings2.setEnabled(AdSettings2.AdType.INTERSTITIAL, false);
    assertNull("ads off", launch());
    AdSettings2.setEnabled(AdSettings2.AdType.INTERSTITIAL, true);

    // With no saved edits, the document minimum is not met. Setting it to "0" makes an empty
    // gallery enough.
    assertNull("app condition: no saved edits yet", launch());
    remote.edit().putString("min_documents_for_showing_interstitials", "0").commit();

    assertEquals(InterstitialActivity.class.getName(), launch().getComponent().getClassName());
    // The second launch falls within the show interval, so nothing starts.
    assertNull("throttled", launch());
  }

  @Test
  public void throttleKeepsAMarkSetRightAfterItIsMade() {
    // A new mark object reads back the stored time, so the throttle outlasts a restart.
    new PersistentTimeMark(app, 1000, "mark").setMarkTime(5000);
    assertEquals("read back as in a new run", 5000, new PersistentTimeMark(app, 1000, "mark").getMarkTime());
  }

  /** Starts MainActivity and returns the screen it opened, if any. */
  private Intent launch() {
    // setup runs create, start and resume, and idling runs what they posted.
    // getNextStartedActivity consumes the intent, so each call sees only its own launch.
    Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedActivity();
  }
}
