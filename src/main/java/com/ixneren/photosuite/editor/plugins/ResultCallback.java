/*
 * Clears the brightness tool's suppressPreview flag when the host's placement animation ends, then
 * redraws it.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.animation.Animation;

/**
 * Once the image is in place, the brightness tool shows its preview.
 */
class ResultCallback implements Animation.AnimationListener {
  private final BrightnessPlugin tool;

  ResultCallback(BrightnessPlugin tool) {
    this.tool = tool;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    tool.suppressPreview = false;
    // Clearing the flag alone does not redraw anything, so without this call the preview would
    // wait for some unrelated redraw.
    tool.invalidateHost();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
