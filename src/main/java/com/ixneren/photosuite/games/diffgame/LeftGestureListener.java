/*
 * Reports a single tap to the activity's onImageTapped with the left view and the tap's position,
 * reaching the activity through the runnable's holder; returning true claims the tap.
 */
package com.ixneren.photosuite.games.diffgame;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A tap on the left picture. */
class LeftGestureListener extends GestureDetector.SimpleOnGestureListener {

  final ImagesLoadedRunnable runnable;

  LeftGestureListener(ImagesLoadedRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    DiffGameActivity activity = runnable.holder.activity;
    activity.onImageTapped(activity.leftView, event.getX(), event.getY());
    return true;
  }
}
