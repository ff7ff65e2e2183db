/*
 * Adds 90 degrees to a copy of the rotate state and animates the angle while both mirror scales
 * stay as they are.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.View;

/**
 * Turns the image a quarter clockwise more.
 */
class RotateClickListener implements View.OnClickListener {
  private final RotatePlugin tool;

  RotateClickListener(RotatePlugin tool) {
    this.tool = tool;
  }

  @Override
  public void onClick(View v) {
    RotatePlugin.RotateState state = tool.state.copy();
    float scaleX = state.mirrorHorizontal ? -1 : 1;
    float scaleY = state.mirrorVertical ? -1 : 1;
    // RotateTween(x-scale from, to, y-scale from, to, angle from, to), as onDraw reads it.
    tool.animation = new RotatePlugin.RotateTween(scaleX, scaleX, scaleY, scaleY, state.rotation, state.rotation + 90);
    // The tween runs to the unwrapped angle while the stored angle wraps: from 270 the image
    // animates to 360, and the state stores 0.
    state.rotation = (state.rotation + 90) % 360;
    MirrorHClickListener.show(tool, state);
  }
}
