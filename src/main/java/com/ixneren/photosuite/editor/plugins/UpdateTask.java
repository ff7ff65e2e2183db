/*
 * A self-reposting tick that stops once it is no longer tool.updateTask, once indicatorPath is
 * null, or once the tool goes inactive.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.View;

/**
 * Redraws the dashed indicator every 200 ms while the tool shows one, so its dashes crawl.
 */
class UpdateTask implements Runnable {
  private final EditorTool tool;

  UpdateTask(EditorTool tool) {
    this.tool = tool;
  }

  @Override
  public void run() {
    if (tool.updateTask != this || tool.indicatorPath == null || !tool.active) {
      return;
    }
    tool.invalidateHost();
    View view = tool.host().getView();
    // Removing before posting keeps at most one pending post on the view.
    view.removeCallbacks(this);
    view.postDelayed(this, 200);
  }
}
