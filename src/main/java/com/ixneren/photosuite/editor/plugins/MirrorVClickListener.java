/*
 * Flips mirrorVertical the same way the horizontal mirror flips its flag: the y-scale tweens from
 * its current sign to the opposite one, with the x-scale and the angle held.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.View;

/**
 * Mirrors the image top to bottom.
 */
class MirrorVClickListener implements View.OnClickListener {
  private final RotatePlugin tool;

  MirrorVClickListener(RotatePlugin tool) {
    this.tool = tool;
  }

  @Override
  public void onClick(View v) {
    RotatePlugin.RotateState state = tool.state.copy();
    float scaleX = state.mirrorHorizontal ? -1 : 1;
    float from = state.mirrorVertical ? -1 : 1;
    tool.animation = new RotatePlugin.RotateTween(scaleX, scaleX, from, -from, state.rotation, state.rotation);
    state.mirrorVertical = !state.mirrorVertical;
    // Shares the horizontal mirror's commit step, so undo and the start of the animation behave
    // the same for both mirrors.
    MirrorHClickListener.show(tool, state);
  }
}
