/*
 * Forwards every touch on the left view to the activity's leftGestures detector; returning false
 * leaves the event unconsumed, so the view's own handling still receives it.
 */
package com.ixneren.photosuite.games.diffgame;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the left picture's touches to its tap detector; the view itself still pans and zooms.
 */
class LeftTouchListener implements View.OnTouchListener {

  final ImagesLoadedRunnable runnable;

  LeftTouchListener(ImagesLoadedRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    runnable.holder.activity.leftGestures.onTouchEvent(event);
    return false;
  }
}
