/*
 * Forwards every touch on the right view to the activity's rightGestures detector; returning false
 * leaves the event unconsumed, so the view's own handling still receives it.
 */
package com.ixneren.photosuite.games.diffgame;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the right picture's touches to its tap detector; the view itself still pans and zooms.
 */
class RightTouchListener implements View.OnTouchListener {

  final ImagesLoadedRunnable runnable;

  RightTouchListener(ImagesLoadedRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    runnable.holder.activity.rightGestures.onTouchEvent(event);
    return false;
  }
}
