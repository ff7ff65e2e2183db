/*
 * The handler keeps the fingers' last centre and span between events, plus totals for the whole
 * gesture, which are reset when the first finger goes down. The listener's onTouch sees every
 * event first and can take it whole; otherwise every event is consumed. A gesture ends with
 * onMoveEnded followed by onGestureEnded, or with onGestureCancelled alone, which reports no
 * totals.
 */
package com.ixneren.photosuite.editor.ui;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns touch events into drags and pinches for its listener. Moves are the change of the
 * fingers' centre since the last event, in view pixels; a pinch's scale is the change of the
 * distance between the first two fingers. A finger going down or up starts the measures afresh,
 * so the picture does not jump.
 */
public class GestureHandler {

  public interface Listener {
    void onGestureStarted(GestureHandler handler);

    void onMove(GestureHandler handler, float translationX, float translationY);

    void onScale(GestureHandler handler, float scaleDiff, float px, float py, float totalScale);

    /** Sees each event first; returning true consumes it. */
    boolean onTouch(GestureHandler handler, MotionEvent event);

    void onGestureEnded(GestureHandler handler);

    /** The translation of the whole gesture, told when its last finger goes up. */
    void onMoveEnded(GestureHandler handler, float translationX, float translationY);

    void onGestureCancelled(GestureHandler handler);
  }

  private final Listener listener;
  /**
   * lastX, lastY and lastSpan come from the latest call to measure; each ACTION_MOVE compares the
   * new values against them to get its step.
   */
  private float lastX;
  private float lastY;
  private float lastSpan;
  /**
   * The product of all scale steps in the gesture, starting at 1.
   */
  private float totalScale;
  /**
   * totalX and totalY add up every move step since ACTION_DOWN, so onMoveEnded can report the net
   * drag.
   */
  private float totalX;
  private float totalY;

  public GestureHandler(Context context, Listener listener) {
    this.listener = listener;
  }

  public boolean onTouchEvent(MotionEvent event) {
    if (listener.onTouch(this, event)) {
      return true;
    }
    switch (event.getActionMasked()) {
      // Resetting the totals here keeps one gesture's numbers from carrying into the next.
      case MotionEvent.ACTION_DOWN:
        totalScale = 1;
        totalX = 0;
        totalY = 0;
        measure(event, -1);
        listener.onGestureStarted(this);
        break;
      // A new finger shifts both the centre and the span; measuring again without reporting makes
      // that shift count as neither a move nor a scale.
      case MotionEvent.ACTION_POINTER_DOWN:
        measure(event, -1);
        break;
      // The lifting finger is still in this event, so it is skipped in order to measure only the
      // fingers that stay.
      case MotionEvent.ACTION_POINTER_UP:
        measure(event, event.getActionIndex());
        break;
      case MotionEvent.ACTION_MOVE:
        float previousX = lastX;
        float previousY = lastY;
        float previousSpan = lastSpan;
        measure(event, -1);
        // Both spans must be non-zero, and a single finger has span 0, so scaling starts only with
        // the second move after a second finger lands. Example: a span of 200 followed by 220
        // gives a scaleDiff of 1.1, and totalScale grows from 1 to 1.1.
        if (lastSpan > 0 && previousSpan > 0) {
          float scaleDiff = lastSpan / previousSpan;
          totalScale *= scaleDiff;
          listener.onScale(this, scaleDiff, lastX, lastY, totalScale);
        }
        totalX += lastX - previousX;
        totalY += lastY - previousY;
        listener.onMove(this, lastX - previousX, lastY - previousY);
        break;
      // No measure happens on up: the last finger's final move was already counted by ACTION_MOVE.
      case MotionEvent.ACTION_UP:
        listener.onMoveEnded(this, totalX, totalY);
        listener.onGestureEnded(this);
        break;
      case MotionEvent.ACTION_CANCEL:
        listener.onGestureCancelled(this);
        break;
    }
    return true;
  }

  /**
   * Takes the centre of the fingers and the distance between the first two (0 for one finger),
   * leaving out the finger at index skip (-1 for none).
   */
  private void measure(MotionEvent event, int skip) {
    // All kept fingers count toward the centre, but only the first two are stored for the span.
    // Example: three fingers at x 0, 100 and 200 on one line give a centre x of 100 and a span of
    // 100.
    float[] x = new float[2];
    float[] y = new float[2];
    float sumX = 0;
    float sumY = 0;
    int count = 0;
    for (int i = 0; i < event.getPointerCount(); i++) {
      if (i != skip) {
        if (count < 2) {
          x[count] = event.getX(i);
          y[count] = event.getY(i);
        }
        sumX += event.getX(i);
        sumY += event.getY(i);
        count++;
      }
    }
    // count is never 0 here: the only skip comes from ACTION_POINTER_UP, which carries at least
    // two pointers.
    lastX = sumX / count;
    lastY = sumY / count;
    lastSpan = count < 2 ? 0 : (float) Math.hypot(x[1] - x[0], y[1] - y[0]);
  }
}
