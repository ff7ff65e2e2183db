/*
 * Drives the ad screens through Robolectric. The first test taps the launcher's banner, starts the
 * app-of-the-day screen from the intent the tap fired, and checks its ad content and its
 * call-to-action link. The second serves an offers list and image from a LocalServer, opens the
 * incentivized-download screen, and checks the chosen offer, the click link with its referrer and
 * the analytics hit. The third makes a fresh controller with an empty destination URL and expects
 * the screen to close itself. Waits poll with short sleeps while idling the main looper, because
 * ads load off the main thread.
 */
package com.ixneren.photosuite;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.ads.DestinationUrls;
import com.google.android.gms.analytics.Tracker;
import com.ixneren.ads.appoftheday.AppOfTheDayActivity;
import com.ixneren.ads.appoftheday.AppOfTheDayController;
import com.ixneren.ads.lib.IncentivizedDownloadActivity;
import com.ixneren.common.android.AnalyticsTracker;
import com.ixneren.photosuite.drawer.DrawerTest;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app-of-the-day screen from the launcher's banner, the incentivized-download screen. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
  /**
   * Served by LocalServer in the incentivized test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void bannerOpensAppOfTheDayWhoseActionOpensTheAdLink() throws Exception {
    MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Polls for up to 250 × 20 ms = 5 s for the banner text to appear.
    for (int i = 0; i < 250 && findText(launcher.getWindow().getDecorView(), "App of the day") == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The matched text view need not be clickable; tap climbs to the nearest clickable ancestor.
    tap(findText(launcher.getWindow().getDecorView(), "App of the day"));
    Intent started = shadowOf(launcher).getNextStartedActivity();
    assertEquals(AppOfTheDayActivity.class.getName(), started.getComponent().getClassName());

    // Started with the launcher's own intent, so the screen sees the extras the banner sent.
    AppOfTheDayActivity screen = Robolectric.buildActivity(AppOfTheDayActivity.class, started).setup().get();
    assertEquals("Face editor", text(screen, R.id.ad_title));
    assertEquals("Smooth skin, whiter teeth and a slimmer face in a few taps", text(screen, R.id.ad_description));
    assertEquals("Install", text(screen, R.id.ad_call_to_action_button));
    // The icon loads asynchronously, so it gets the same 5 s poll.
    for (int i = 0; i < 250 && ((ImageView) screen.findViewById(R.id.ad_icon)).getDrawable() == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull("icon", ((ImageView) screen.findViewById(R.id.ad_icon)).getDrawable());

    screen.findViewById(R.id.ad_call_to_action_button).performClick();
    assertEquals("https://play.google.com/store/apps/details?id=com.ixneren.faceeditor",
        shadowOf(screen).getNextStartedActivity().getDataString());
    // Tapping the action also finishes the screen.
    assertTrue(screen.isFinishing());
  }

  @Test
  public void incentivizedScreenShowsOfferAndDownloadOpensItsLink() throws Exception {
    // The server closes once the offers have loaded; the screen later works from those offers.
    try (LocalServer server = new LocalServer(folder.getRoot())) {
      // Only the opening bytes of a PNG signature.
      server.put("ads/pcm.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
      // Two offers; only the second is free, incentivized and has image and click URLs, and the
      // test expects that one to be shown.
      server.put("ads/offers.json", ("{\"offers\": [{\"id\": \".tf\", \"title\": \"Talking friends\"},"
          + " {\"id\": \".pcm\", \"title\": \"Collage maker\", \"description\": \"Photos into collages\", \"free\": true,"
          + " \"incentivized\": true, \"imageUrl\": \"http://localhost:" + LocalServer.PORT + "/ads/pcm.png\","
          + " \"clickUrl\": \"https://play.google.com/store/apps/details?id=com.ixneren.pcm\"}]}").getBytes(UTF_8));
      // Uses DrawerTest's helper to wait until both offers have loaded, before the server closes.
      DrawerTest.waitForOffers(2);
    }
    Intent intent = new Intent(app, IncentivizedDownloadActivity.class).putExtra("epi", R.string.app_name);
    IncentivizedDownloadActivity screen = Robolectric.buildActivity(IncentivizedDownloadActivity.class, intent).setup().get();
    assertEquals("Download this free app to get Photo Suite", text(screen, R.id.product_text));
    assertEquals("Collage maker", text(screen, R.id.appTitle));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.free).getVisibility());

    screen.findViewById(R.id.download).performClick();
    // The offer's clickUrl with a referrer parameter appended; its value is URL-encoded, %3D for =
    // and %26 for &.
    assertEquals("https://play.google.com/store/apps/details?id=com.ixneren.pcm"
        + "&referrer=utm_source%3DIncentivizedDownload%26utm_campaign%3Dcom.ixneren.photosuite",
        shadowOf(screen).getNextStartedActivity().getDataString());
    // Read from a private field; the hits are matched by the analytics event category, action and
    // label keys.
    Tracker adsTracker = ReflectionHelpers.getField(AnalyticsTracker.getInstance(app), "adsTracker");
    boolean installTracked = false;
    for (Map<String, String> hit : adsTracker.getHits()) {
      // The or-assignment means one matching hit among all recorded ones is enough.
      installTracked |= "IxnerenAds".equals(hit.get("&ec")) && "Installation".equals(hit.get("&ea"))
          && ".pcm".equals(hit.get("&el"));
    }
    assertTrue("install tracked", installTracked);
    assertTrue(screen.isFinishing());
  }

  @Test
  public void appOfTheDayClosesItselfWithNoLoadedAd() throws Exception {
    // Drops the singleton so getInstance below builds a controller that reads the destination URL
    // set next.
    ReflectionHelpers.setStaticField(AppOfTheDayController.class, "instance", null);
    DestinationUrls.setUrl(DestinationUrls.Destination.PIQ_APP_OF_THE_DAY, "");
    // A one-element array, because the lambda cannot assign a local variable.
    final boolean[] done = new boolean[1];
    AppOfTheDayController.getInstance(app).setListener(result -> done[0] = true);
    AppOfTheDayController.getInstance(app).load();
    for (int i = 0; i < 250 && !done[0]; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue("load ended", done[0]);
    // Launched with no loaded ad, the screen finishes at once.
    assertTrue(Robolectric.buildActivity(AppOfTheDayActivity.class).setup().get().isFinishing());
    // The next app start in this process makes the controller again, with its placement.
    ReflectionHelpers.setStaticField(AppOfTheDayController.class, "instance", null);
  }

  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void tap(View view) {
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    view.performClick();
  }

  /**
   * Returns the first view under root whose text matches, or null when none does.
   */
  private static View findText(View root, String text) {
    ArrayList<View> found = new ArrayList<>();
    root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    return found.isEmpty() ? null : found.get(0);
  }
}
