/*
 * Acts only when the host's animation ends: it clears the tool's applied flag and asks the host to
 * redraw.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.animation.Animation;

/**
 * Once the image is in place, the rotate tool draws it with its pending transform.
 */
class RotateStartCallback implements Animation.AnimationListener {
  private final RotatePlugin tool;

  RotateStartCallback(RotatePlugin tool) {
    this.tool = tool;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    tool.applied = false;
    // Without this call the cleared flag would not show until some unrelated redraw.
    tool.invalidateHost();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
