/*
 * Checks the launcher's grid of saved edits. Documents are written straight to DocumentStorage
 * with chosen folder times, then MainActivity is started and the grid's rows and cells are read
 * for order, thumbnails and clicks. Thumbnails arrive asynchronously, so the test polls until the
 * last one is set.
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.photosuite.editor.DocumentStorage;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.model.DocumentParser;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher screen shows the saved edits, newest first, after the buttons ("new edit", the game). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
  /**
   * Writes all the parts of a saved edit (image, serialized document, thumbnail) and returns the
   * new id. It then backdates the document folder, because the grid orders edits by that time.
   */
  static String saveEdit(Context context, int color, long modified) {
    String id = DocumentStorage.generateDocumentId(context);
    Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    image.eraseColor(color);
    String imagePath = DocumentStorage.saveImage(context, id, image);
    DocumentStorage.saveDocument(context, id, DocumentParser.serialize(new Document("/sdcard/in.jpg", imagePath, null)));
    DocumentStorage.saveThumbnail(context, id, image);
    // This is done last, because writing files into the folder updates the folder's time.
    new File(DocumentStorage.getDocumentDirPath(context, id)).setLastModified(modified);
    return id;
  }

  @Test
  public void savedEditsShowAsCellsNewestFirst() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    saveEdit(context, Color.RED, 1_000_000L);
    saveEdit(context, Color.BLUE, 2_000_000L);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup content = activity.findViewById(R.id.main_content);
    ContentGridView grid = (ContentGridView) content.getChildAt(0);
    ViewGroup row = (ViewGroup) grid.getChildAt(0);
    // Row 0 holds the two buttons plus the newest edit. With three cells per row, the blue edit
    // (time 2,000,000) is cell 2, and the older red one wraps to cell 0 of row 1.
    assertEquals(3, row.getChildCount());
    ViewGroup nextRow = (ViewGroup) grid.getChildAt(1);
    // Thumbnails load on the loader's threads and are set on the main thread.
    for (int i = 0; i < 100 && pixel(nextRow, 0) == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(Color.BLUE, (int) pixel(row, 2));
    assertEquals(Color.RED, (int) pixel(nextRow, 0));
    assertTrue(row.getChildAt(2).isClickable());

    // Cell 0 is the new-edit button, which asks the system picker for an image of any type.
    row.getChildAt(0).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    assertEquals("image/*", pick.getType());
  }

  /**
   * Returns null until the cell holds a loaded bitmap. Otherwise it reads the centre pixel, which
   * for a solid image is its colour.
   */
  private static Integer pixel(ViewGroup row, int cell) {
    ImageView image = row.getChildAt(cell).findViewById(com.ixneren.common.android.gallerygrid.R.id.image);
    if (!(image.getDrawable() instanceof BitmapDrawable)) {
      return null;
    }
    Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }
}
