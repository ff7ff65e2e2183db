/*
 * Drives DiffGameActivity end to end under Robolectric. Before each test a LocalServer is started
 * on a temporary folder. openFromLauncher optionally puts the two round pictures on the server,
 * clicks the game's cell in MainActivity and builds the activity from the intent that click
 * started. The tests then tap differences, pinch and drag both pictures, or wait for a failed
 * load. They advance the main looper by hand, because Robolectric runs posted work only when the
 * looper is idled. tap and touch build MotionEvents, and tap turns picture pixels into view
 * coordinates through the view's image matrix.
 */
package com.ixneren.photosuite.games.diffgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ixneren.common.android.ReferrerSource;
import com.ixneren.photosuite.LocalServer;
import com.ixneren.photosuite.MainActivity;
import com.ixneren.photosuite.R;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A spot-the-difference round opened from the launcher, its pictures from the local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiffGameTest {
  /**
   * Root folder that the LocalServer serves files from; JUnit gives each test a fresh one and
   * deletes it afterwards.
   */
  @Rule public TemporaryFolder serverRoot = new TemporaryFolder();
  private LocalServer server;
  /**
   * Down time for synthetic touches. tap moves it forward one second per tap, and the pan-and-zoom
   * test uses its starting value unchanged.
   */
  private long eventTime;

  @Before
  public void setUp() throws Exception {
    server = new LocalServer(serverRoot.getRoot());
    eventTime = SystemClock.uptimeMillis();
  }

  @After
  public void tearDown() {
    // Each test makes its own server, so each one is closed again even when the test fails.
    server.close();
  }

  @Test
  public void roundFromLauncherEndsWhenEveryDifferenceIsFound() throws Exception {
    // Registers an app that resolves ACTION_SEND for "text/plain", so the end screen lists exactly
    // one share target, "com.example.chat".
    ResolveInfo chat = new ResolveInfo();
    chat.activityInfo = new ActivityInfo();
    chat.activityInfo.name = "Chat";
    chat.activityInfo.applicationInfo = new ApplicationInfo();
    chat.activityInfo.packageName = chat.activityInfo.applicationInfo.packageName = "com.example.chat";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
    DiffGameActivity activity = openFromLauncher(true);
    Bitmap left = activity.leftView.getBitmap();
    // left is the bitmap that the view draws marks into, so an unmarked copy is kept to compare
    // against after the miss.
    Bitmap untouched = left.copy(Bitmap.Config.ARGB_8888, false);

    // Picture pixel (120, 100) is expected to lie outside all three differences.
    tap(activity.leftView, 120, 100);
    // new boolean[3] is three false flags, one per difference, so nothing counts as found yet.
    assertArrayEquals(new boolean[3], activity.found);
    assertTrue("a tap off the differences marks nothing", untouched.sameAs(left));

    int mark = ContextCompat.getColor(activity, R.color.game_mark);
    DiffGame.Difference[] differences = activity.game.getDifferences();
    // Each difference is tapped at its centre: difference 1 on the right picture and the others on
    // the left, so a find from either side is shown to mark both. The mark colour is checked one
    // radius right of the centre, truncated to int. For example, a difference at (50.0, 40.0) with
    // radius 10 is checked at pixel (60, 40) in both bitmaps.
    for (int i = 0; i < differences.length; i++) {
      DiffGame.Difference d = differences[i];
      tap(i == 1 ? activity.rightView : activity.leftView, d.x, d.y);
      assertTrue(activity.found[i]);
      int x = (int) (d.x + d.radius);
      assertEquals(mark, left.getPixel(x, (int) d.y));
      assertEquals(mark, activity.rightView.getBitmap().getPixel(x, (int) d.y));
    }
    // The overlay is already visible right after the last find, before any looper time passes.
    assertEquals(View.VISIBLE, activity.overlayView.getVisibility());
    // Three seconds of main-looper time let the delayed switch to END_GAME run and hide the
    // overlay again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(DiffGameActivity.GameState.END_GAME, activity.gameState);
    assertEquals(View.INVISIBLE, activity.overlayView.getVisibility());

    // The end offers to share through the app the player picks; a second tap clears the pick.
    View chatCell = ((ViewGroup) activity.findViewById(R.id.game_share_apps)).getChildAt(0);
    View share = activity.findViewById(R.id.game_share);
    chatCell.performClick();
    chatCell.performClick();
    assertFalse(share.isEnabled());
    // The third click picks the chat app again, so share is enabled and starts an intent aimed at
    // that package, whose text carries the DIFF_GAME_SHARE referrer string.
    chatCell.performClick();
    share.performClick();
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.example.chat", sent.getPackage());
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(ReferrerSource.DIFF_GAME_SHARE.getReferrerString()));
  }

  /**
   * Shows that a gesture on either picture moves both: a pinch on the right view, then a drag on
   * the left, must leave the two image matrices equal and changed from the fitted start.
   */
  @Test
  public void bothPicturesPanAndZoomTogether() throws Exception {
    DiffGameActivity activity = openFromLauncher(true);
    // ImageView.getImageMatrix returns the view's own matrix, so a copy is needed to keep the
    // starting value.
    Matrix fit = new Matrix(activity.leftView.getImageMatrix());

    // A pinch on the right picture, then a drag on the left one.
    float[][] from = {{40, 100}, {120, 100}};
    // The fingers start 80 px apart around x 80 and end 120 px apart around the same centre, a
    // pinch-out by a factor of 1.5.
    float[][] to = {{20, 100}, {140, 100}};
    long down = eventTime;
    activity.rightView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, from[0]));
    // The second finger's pointer index, 1, is packed into the action's index bits, and its id in
    // touch is also 1.
    activity.rightView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
    activity.rightView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, to));
    activity.rightView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
    activity.rightView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, to[0]));
    activity.leftView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, new float[] {80, 100}));
    // The drag moves one finger by (-30, -20) view pixels.
    activity.leftView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, new float[] {50, 80}));
    activity.leftView.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, new float[] {50, 80}));

    Matrix left = activity.leftView.getImageMatrix();
    assertFalse(fit.equals(left));
    // Equal matrices after gestures on different views show that each gesture was applied to both
    // pictures.
    assertEquals(left, activity.rightView.getImageMatrix());
  }

  /**
   * Nothing is put on the server, so the picture downloads fail. The activity must stay in LOADING
   * with the progress view gone and the failure text showing.
   */
  @Test
  public void failedDownloadShowsFailureMessage() throws Exception {
    DiffGameActivity activity = openFromLauncher(false);
    TextView message = activity.findViewById(R.id.game_message);
    waitFor(() -> message.getVisibility() == View.VISIBLE);
    assertEquals(activity.getString(R.string.game_load_failed), message.getText().toString());
    assertEquals(View.GONE, activity.progressView.getVisibility());
    assertEquals(DiffGameActivity.GameState.LOADING, activity.gameState);
  }

  /**
   * Pictures are read from the test resources under "/diffgame/" and served at "diffgame/<name>".
   * The first child of main_content is taken as the grid, and child 1 of that grid's first child
   * is clicked as the game's cell. With pictures it waits for GAME and checks gameReady; without
   * them it returns as soon as the activity is set up.
   */
  private DiffGameActivity openFromLauncher(boolean servePictures) throws Exception {
    if (servePictures) {
      for (String name : new String[] {"game1_left.png", "game1_right.png"}) {
        try (InputStream in = getClass().getResourceAsStream("/diffgame/" + name)) {
          server.put("diffgame/" + name, in.readAllBytes());
        }
      }
    }
    // setup() takes MainActivity through create, start and resume, so its grid exists before the
    // click.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup grid = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0);
    ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    // The activity is built from the intent that MainActivity actually started, so it gets
    // whatever extras the launcher passed.
    DiffGameActivity activity = Robolectric.buildActivity(DiffGameActivity.class, intent).setup().get();
    if (servePictures) {
      waitFor(() -> activity.gameState == DiffGameActivity.GameState.GAME);
      assertTrue(activity.gameReady);
    }
    return activity;
  }

  /**
   * Polls up to 250 times, 20 ms apart (about 5 seconds). The sleep gives the download threads
   * time to run, and idling the main looper runs what they post back. A timeout returns silently,
   * so the caller's next assertion is what reports the failure.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** A tap on the view where the picture's pixel (x, y) shows; taps are a second apart. */
  private void tap(DiffGameImageView view, float x, float y) {
    float[] point = {x, y};
    // The image matrix maps picture pixels to view coordinates; for example, a scale of 2 with a
    // shift of (10, 0) sends (30, 20) to (70, 40).
    view.getImageMatrix().mapPoints(point);
    eventTime += 1000;
    view.dispatchTouchEvent(touch(eventTime, MotionEvent.ACTION_DOWN, point));
    view.dispatchTouchEvent(touch(eventTime, MotionEvent.ACTION_UP, point));
  }

  /**
   * Builds one pointer per point, with ids 0, 1 and so on in array order, all sharing downTime,
   * and gives the event a time 50 ms later. The trailing arguments are metaState 0, buttonState 0,
   * x and y precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
   */
  private static MotionEvent touch(long downTime, int action, float[]... points) {
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
    for (int i = 0; i < points.length; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = points[i][0];
      coords[i].y = points[i][1];
    }
    return MotionEvent.obtain(downTime, downTime + 50, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }
}
