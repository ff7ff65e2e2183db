/*
 * An animation listener that does its work only when the tool's toolbar slide-out ends.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Hides the tool's toolbar container when its slide-out ends, unless another toolbar took it
 * meanwhile.
 */
class HideAnimationListener implements Animation.AnimationListener {
  private final EditorTool tool;
  private final ViewGroup container;

  HideAnimationListener(EditorTool tool, ViewGroup container) {
    this.tool = tool;
    this.container = container;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // The container is shared between tools: if the tool's view has already left it, another
    // toolbar now fills it and must stay visible.
    if (container.indexOfChild(tool.toolView) >= 0) {
      container.setVisibility(ViewGroup.GONE);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
