/*
 * Flips mirrorHorizontal on a copy of the rotate tool's state and animates the x-scale from its
 * current sign to the opposite one, with the y-scale and the angle held.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.View;

/**
 * Mirrors the image left to right.
 */
class MirrorHClickListener implements View.OnClickListener {
  private final RotatePlugin tool;

  MirrorHClickListener(RotatePlugin tool) {
    this.tool = tool;
  }

  @Override
  public void onClick(View v) {
    RotatePlugin.RotateState state = tool.state.copy();
    float scaleY = state.mirrorVertical ? -1 : 1;
    float from = state.mirrorHorizontal ? -1 : 1;
    // Example: with no mirroring, the x-scale tweens from 1 to -1; if the image is already
    // mirrored, it tweens from -1 back to 1.
    tool.animation = new RotatePlugin.RotateTween(from, -from, scaleY, scaleY, state.rotation, state.rotation);
    state.mirrorHorizontal = !state.mirrorHorizontal;
    show(tool, state);
  }

  /**
   * Makes the new transform the tool's state, saves it for undo and starts its animation.
   */
  static void show(RotatePlugin tool, RotatePlugin.RotateState state) {
    tool.state = state;
    // The undo stack gets its own copy, so later changes to tool.state cannot alter a saved undo
    // step.
    tool.undoStack.saveState(state.copy());
    tool.animStartMillis = System.currentTimeMillis();
    tool.applied = false;
    tool.setImageChanged(true);
    tool.invalidateHost();
  }
}
