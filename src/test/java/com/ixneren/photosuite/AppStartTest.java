/*
 * Launches MainActivity under Robolectric's native graphics, checks that the application is
 * PhotoSuiteApp and that the main content is visible, then draws the whole window into a bitmap
 * and writes it as a PNG.
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android does and writes the launcher screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
  @Test
  public void startShowsLauncherScreen() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoSuiteApp);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    View content = activity.findViewById(R.id.main_content);
    assertNotNull(content);
    assertTrue(content.isShown());

    View decor = activity.getWindow().getDecorView();
    // Sized to the decor view as laid out by setup; the ARGB_8888 config keeps transparency.
    Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(shot));
    // Relative to the working directory; FileOutputStream throws if the target directory does not
    // exist.
    try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
