/*
 * Re-sets the container's own layout params object, which makes Android lay the container out
 * again, and then redraws the host.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.ViewGroup;

/**
 * Lays the secondary toolbar out again after its height was changed.
 */
class ToolbarResizeTask implements Runnable {
  private final EditorTool tool;
  private final ViewGroup container;

  ToolbarResizeTask(EditorTool tool, ViewGroup container) {
    this.tool = tool;
    this.container = container;
  }

  @Override
  public void run() {
    container.setLayoutParams(container.getLayoutParams());
    tool.invalidateHost();
  }
}
