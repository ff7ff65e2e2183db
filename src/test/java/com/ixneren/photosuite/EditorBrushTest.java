/*
 * Tests the editor's whiten brush, its eraser and the reshape tool by driving touch strokes given
 * in bitmap coordinates. Strokes are mapped to screen points, sent as down, move and end events,
 * then left to settle. The checks read pixels of the applied image. They also show that undo
 * removes exactly the last stroke, that a cancelled stroke saves nothing, and that saves within
 * 500 ms collapse into one undo step.
 */
package com.ixneren.photosuite;

import static com.ixneren.photosuite.EditorTest.GREY;
import static com.ixneren.photosuite.EditorTest.click;
import static com.ixneren.photosuite.EditorTest.openPicture;
import static com.ixneren.photosuite.EditorTest.settle;
import static com.ixneren.photosuite.EditorTest.solid;
import static com.ixneren.photosuite.EditorTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import com.ixneren.photosuite.editor.EditorActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The whiten brush and the reshape tool on the picture, their undo, and the rules of strokes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBrushTest {
  /**
   * A stroke through the given bitmap points, ended by endAction (up or cancel).
   */
  static void stroke(EditorActivity editor, int endAction, float... bitmapPoints) {
    // The editor maps screen to bitmap, so its inverse turns bitmap points into the screen points
    // that touch events need.
    Matrix toScreen = new Matrix();
    editor.getScreenToBitmapMapping().invert(toScreen);
    // Cloned because mapPoints overwrites its array in place.
    float[] points = bitmapPoints.clone();
    toScreen.mapPoints(points);
    View view = editor.getView();
    // The first point is the down event; at least one x, y pair is required.
    touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
    for (int i = 2; i < points.length; i += 2) {
      touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
    }
    // Ends at the last point; with a single pair the stroke is down then end at the same spot.
    touch(view, endAction, points[points.length - 2], points[points.length - 1]);
    settle();
  }

  static void whitenRow(EditorActivity editor, int endAction, float y) {
    // 15 points from x = 30 to 30 + 10 × 14 = 170, all at the given y.
    float[] points = new float[30];
    for (int i = 0; i < 15; i++) {
      points[2 * i] = 30 + 10 * i;
      points[2 * i + 1] = y;
    }
    stroke(editor, endAction, points);
  }

  /** Waits out, in real time, the 500 ms in which a save replaces the one before. */
  static void pastCollapse() throws InterruptedException {
    // 550 ms leaves a 50 ms margin over that window.
    Thread.sleep(550);
  }

  static int red(Bitmap image, int x, int y) {
    return Color.red(image.getPixel(x, y));
  }

  @Test
  public void whitenBrightensTheStrokeTheEraserBringsItBackAndUndoRemovesTheLastStroke() throws Exception {
    EditorActivity editor = openPicture(solid(200, 150, GREY));
    click(editor, R.id.editor_tool_whiten);
    click(editor, R.id.whiten);
    whitenRow(editor, MotionEvent.ACTION_UP, 30);
    whitenRow(editor, MotionEvent.ACTION_UP, 75);
    click(editor, R.id.remove);
    whitenRow(editor, MotionEvent.ACTION_UP, 30);
    click(editor, R.id.whiten);
    pastCollapse();
    // After the wait this stroke's save is kept on its own, so the single undo below removes only
    // this row.
    whitenRow(editor, MotionEvent.ACTION_UP, 120);
    click(editor, R.id.editor_undo);
    click(editor, R.id.editor_apply);

    Bitmap image = editor.getImageBitmap();
    // The row at y = 75 was whitened and never erased, so its red channel rose above 0x80 + 3.
    assertTrue(red(image, 100, 75) > 0x80 + 3);
    // The row at y = 5 was never stroked.
    assertEquals(GREY, image.getPixel(100, 5));
    // The eraser pass at y = 30 brought that row back toward grey, below the untouched whitened
    // row.
    assertTrue(red(image, 100, 30) < red(image, 100, 75));
    // The undone row at y = 120 is back to the original grey.
    assertEquals(GREY, image.getPixel(100, 120));
  }

  @Test
  public void cancelledStrokeSavesNoUndoStateAndFastStrokesAreOneStep() throws Exception {
    EditorActivity editor = openPicture(solid(200, 150, GREY));
    click(editor, R.id.editor_tool_whiten);
    click(editor, R.id.whiten);
    View undo = editor.findViewById(R.id.editor_undo);
    whitenRow(editor, MotionEvent.ACTION_CANCEL, 30);
    // A cancelled stroke saves no undo state, so undo stays disabled.
    assertFalse(undo.isEnabled());

    whitenRow(editor, MotionEvent.ACTION_UP, 30);
    // Sent with no wait, so its save replaces the previous one and both strokes form one undo
    // step.
    whitenRow(editor, MotionEvent.ACTION_UP, 75);
    assertTrue(undo.isEnabled());
    click(editor, R.id.editor_undo);
    // One undo removes both quick strokes and leaves nothing more to undo.
    assertFalse(undo.isEnabled());
    click(editor, R.id.editor_apply);
    assertEquals(GREY, editor.getImageBitmap().getPixel(100, 75));
  }

  /** Red and blue halves on top, two black squares on white below. */
  static Bitmap reshapePicture() {
    // Red covers x 0–100 and blue x 100–200 for y 0–60; the black squares span y 100–120 at x
    // 40–60 and 140–160, centred on (50, 110) and (150, 110).
    Bitmap picture = solid(200, 150, Color.WHITE);
    Canvas canvas = new Canvas(picture);
    Paint paint = new Paint();
    paint.setColor(Color.RED);
    canvas.drawRect(0, 0, 100, 60, paint);
    paint.setColor(Color.BLUE);
    canvas.drawRect(100, 0, 200, 60, paint);
    paint.setColor(Color.BLACK);
    canvas.drawRect(40, 100, 60, 120, paint);
    canvas.drawRect(140, 100, 160, 120, paint);
    return picture;
  }

  /**
   * Counts pixels with red below 0x80 in the 50 × 50 box from (cx − 25, cy − 25), excluding its
   * far edges; the box must lie inside the image.
   */
  static int darkPixelsAround(Bitmap image, int cx, int cy) {
    int count = 0;
    for (int x = cx - 25; x < cx + 25; x++) {
      for (int y = cy - 25; y < cy + 25; y++) {
        count += red(image, x, y) < 0x80 ? 1 : 0;
      }
    }
    return count;
  }

  /**
   * Selects the mode, then applies it as single-point strokes at one spot.
   */
  static void tap(EditorActivity editor, int mode, float x, float y, int times) {
    click(editor, mode);
    for (int i = 0; i < times; i++) {
      stroke(editor, MotionEvent.ACTION_UP, x, y);
    }
  }

  @Test
  public void reshapeSmudgesEnlargesAndShrinksAndUndoRestores() throws Exception {
    EditorActivity editor = openPicture(reshapePicture());
    // The 20 × 20 square gives 400 dark pixels before reshaping.
    int square = darkPixelsAround(editor.getImageBitmap(), 50, 110);
    click(editor, R.id.editor_tool_reshape);
    // A short rightward drag across the red–blue border at x = 100, in 6-pixel steps.
    stroke(editor, MotionEvent.ACTION_UP, 100, 30, 106, 30, 112, 30, 118, 30);
    tap(editor, R.id.mode_enlarge, 50, 110, 3);
    tap(editor, R.id.mode_shrink, 150, 110, 3);
    click(editor, R.id.editor_apply);

    // The red half is pushed right along the stroke; the squares grow and shrink.
    Bitmap reshaped = editor.getImageBitmap().copy(Bitmap.Config.ARGB_8888, false);
    // At x = 102, just right of the border, red now outweighs blue.
    assertTrue(red(reshaped, 102, 30) > Color.blue(reshaped.getPixel(102, 30)));
    // More than square + 20 dark pixels, for example over 420 of the 2,500 in the box.
    assertTrue(darkPixelsAround(reshaped, 50, 110) > square + 20);
    assertTrue(darkPixelsAround(reshaped, 150, 110) < square - 20);

    click(editor, R.id.editor_tool_reshape);
    // One more enlarge, undone at once, must leave the image exactly as the snapshot.
    tap(editor, R.id.mode_enlarge, 150, 110, 1);
    click(editor, R.id.editor_undo);
    click(editor, R.id.editor_apply);
    // sameAs compares every pixel, so the undo must restore the image exactly.
    assertTrue(reshaped.sameAs(editor.getImageBitmap()));
  }
}
