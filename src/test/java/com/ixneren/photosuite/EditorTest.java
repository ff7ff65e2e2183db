/*
 * Drives the photo editor end to end under Robolectric with native graphics, so bitmaps hold real
 * pixels. Each test builds a solid picture and hands it to the launcher as if the picker had
 * returned it. It then clicks the tool, undo, apply and save buttons and drags the seek bar
 * through the real views. Every click and drag is followed by settle, so each step lands past the
 * editor's save-merging window and counts as its own change. Assertions read the edited bitmap
 * back from the editor or from a saved document that is opened again.
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.ixneren.common.android.gallerygrid.ContentGridView;
import com.ixneren.photosuite.editor.DocumentStorage;
import com.ixneren.photosuite.editor.EditorActivity;
import com.ixneren.photosuite.editor.ui.ToolSeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The editor opened from the launcher; the rotate, brightness and slim tools, their undo, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
  /**
   * Opaque mid grey: each channel is 0x80 (128), the base that the brightness results are measured
   * from.
   */
  static final int GREY = 0xFF808080;

  /** Opens a picture in the editor as the launcher does once the picker returns it. */
  static EditorActivity openPicture(Bitmap picture) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The file is overwritten on each call. PNG is lossless and ignores the quality argument, so
    // the editor sees exactly these pixels.
    File file = new File(context.getCacheDir(), "picked.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // MainActivity records the intent it starts instead of launching it. That intent is used to
    // build the editor, so the editor gets the same extras the launcher would send.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.onPicturePicked(Uri.fromFile(file));
    return Robolectric.buildActivity(EditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  static Bitmap solid(int width, int height, int color) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    return bitmap;
  }

  /** Lets animations end and puts the next step past the 500 ms in which saves collapse. */
  static void settle() {
    // The wait is 600 ms rather than 500, so the next step falls clearly after the merge window
    // and not on its edge.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }

  static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    settle();
  }

  static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // The down time and event time are both now, and metaState is 0.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Drags the seek bar's thumb to the given share of its track. */
  static void drag(ToolSeekBar bar, float share) {
    // Maps share 0..1 onto the track between the paddings, where 0 is the left end and 1 the right
    // end. For example, share 0.8 on a 200 px track gives x = left padding + 160.
    float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    float y = bar.getHeight() / 2f;
    // Down, move and up at one point make a single gesture, and the tests treat each call as one
    // undo step.
    touch(bar, MotionEvent.ACTION_DOWN, x, y);
    touch(bar, MotionEvent.ACTION_MOVE, x, y);
    touch(bar, MotionEvent.ACTION_UP, x, y);
    settle();
  }

  @Test
  public void rotateTurnsAndMirrorsTheSavedEditAndUndoesInsideTheTool() throws Exception {
    Bitmap picture = solid(40, 30, Color.BLUE);
    Paint red = new Paint();
    red.setColor(Color.RED);
    new Canvas(picture).drawRect(0, 0, 20, 15, red);
    EditorActivity editor = openPicture(picture);

    click(editor, R.id.editor_tool_rotate);
    click(editor, R.id.button_rotate_clockwise);
    click(editor, R.id.button_mirror_v);
    click(editor, R.id.button_mirror_h);
    // Undo removes only the last step, the left-right mirror. Apply then commits the turn and the
    // top-to-bottom mirror before the save.
    click(editor, R.id.editor_undo);
    click(editor, R.id.editor_apply);
    click(editor, R.id.editor_save);
    Context context = RuntimeEnvironment.getApplication();
    List<String> ids = DocumentStorage.listDocumentIds(context);
    // Saving finishes off the main thread. The loop polls up to 100 times at 20 ms, about two
    // seconds, idling the main looper each round. It stops once the editor is finishing and the
    // document's thumbnail exists.
    for (int i = 0; i < 100 && !(editor.isFinishing() && DocumentStorage.hasThumbnail(context, ids.get(0))); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      ids = DocumentStorage.listDocumentIds(context);
    }
    assertTrue(editor.isFinishing());
    assertEquals(1, ids.size());

    // The gallery shows the saved edit and opens it again.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Row 0 of the grid holds the two buttons in cells 0 and 1, so the only saved edit sits in
    // cell 2.
    ViewGroup row = (ViewGroup) ((ContentGridView) ((ViewGroup) main.findViewById(R.id.main_content)).getChildAt(0)).getChildAt(0);
    row.getChildAt(2).performClick();
    EditorActivity reopened = Robolectric.buildActivity(EditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    Bitmap saved = reopened.getImageBitmap();
    // Turned right, width and height swap and the red corner goes top right; mirrored top to
    // bottom, it is bottom right. The left-right mirror was undone.
    assertEquals(30, saved.getWidth());
    assertEquals(40, saved.getHeight());
    // In the 40 by 30 source, the red block covers x 0-19 and y 0-14. Turning right maps it to x
    // 15-29, y 0-19 of the 30 by 40 result, and the top-to-bottom mirror moves it to y 20-39. So
    // (22,30) is red, while (7,30) to its left and (22,10) above it are blue.
    assertEquals(Color.RED, saved.getPixel(22, 30));
    assertEquals(Color.BLUE, saved.getPixel(7, 30));
    assertEquals(Color.BLUE, saved.getPixel(22, 10));
  }

  /** Drag to 80, to 100, Undo, to 20, Undo: the tool is back at 80. */
  static void dragUndoDragUndo(EditorActivity editor, ToolSeekBar bar) {
    // The first undo drops 100 and returns to 80. Dragging to 20 and undoing drops 20, so the bar
    // ends at 80 both times.
    drag(bar, 0.8f);
    drag(bar, 1f);
    click(editor, R.id.editor_undo);
    drag(bar, 0.2f);
    click(editor, R.id.editor_undo);
    assertEquals(80, bar.getProgress());
  }

  /** Drag to 80 twice and Undo: the tool stays at 80, which is still a change. */
  static void dragTwiceUndo(EditorActivity editor, ToolSeekBar bar) {
    // The two drags record 80 twice, so undo removes only the second one. The first 80 stays, and
    // the tool is still left changed.
    drag(bar, 0.8f);
    drag(bar, 0.8f);
    click(editor, R.id.editor_undo);
  }

  @Test
  public void brightnessChangesPixelsAndUndoReturnsToThePreviousValue() throws Exception {
    EditorActivity editor = openPicture(solid(40, 30, GREY));
    click(editor, R.id.editor_tool_brightness);
    ToolSeekBar bar = editor.findViewById(R.id.factor);
    dragUndoDragUndo(editor, bar);
    // Apply commits 80 into the picture, so the grey red channel goes from 128 to 158.
    click(editor, R.id.editor_apply);
    // Brightness 80 adds 30 to each channel.
    assertEquals(0x80 + 30, Color.red(editor.getImageBitmap().getPixel(20, 15)));

    click(editor, R.id.editor_tool_brightness);
    // The tool now works on the already brightened picture, so a second 80 adds another 30: 128 +
    // 30 + 30 = 188.
    dragTwiceUndo(editor, (ToolSeekBar) editor.findViewById(R.id.factor));
    click(editor, R.id.editor_apply);
    assertEquals(0x80 + 60, Color.red(editor.getImageBitmap().getPixel(20, 15)));
  }

  @Test
  public void slimNarrowsTheImageAndUndoReturnsToThePreviousWidth() throws Exception {
    EditorActivity editor = openPicture(solid(80, 60, GREY));
    click(editor, R.id.editor_tool_slim);
    ToolSeekBar bar = editor.findViewById(R.id.factor);
    dragUndoDragUndo(editor, bar);
    click(editor, R.id.editor_apply);
    // Slim 80 scales the width by 1 - 30/400.
    assertEquals(74, editor.getImageBitmap().getWidth());
    assertEquals(60, editor.getImageBitmap().getHeight());

    click(editor, R.id.editor_tool_slim);
    dragTwiceUndo(editor, (ToolSeekBar) editor.findViewById(R.id.factor));
    click(editor, R.id.editor_apply);
    // The second pass scales the already slimmed 74 px: 74 × 0.925 = 68.45, kept as 68.
    assertEquals(68, editor.getImageBitmap().getWidth());
  }

  @Test
  public void undoStopsAtTheToolsInitialState() throws Exception {
    EditorActivity editor = openPicture(solid(40, 30, GREY));
    click(editor, R.id.editor_tool_brightness);
    View undo = editor.findViewById(R.id.editor_undo);
    // Undo is disabled while the tool is still at its initial state.
    assertFalse(undo.isEnabled());
    drag((ToolSeekBar) editor.findViewById(R.id.factor), 1f);
    assertTrue(undo.isEnabled());
    click(editor, R.id.editor_undo);
    assertFalse(undo.isEnabled());
    // A further undo with nothing to undo changes nothing. Apply then commits the initial state,
    // so the grey is unchanged.
    click(editor, R.id.editor_undo);
    click(editor, R.id.editor_apply);

    assertEquals(GREY, editor.getImageBitmap().getPixel(20, 15));
  }
}
