/*
 * Sets the MOVE tool on the WhitenPlugin it was built with whenever its view is clicked.
 */
package com.ixneren.photosuite.editor.plugins;

import android.view.View;

class MoveClickListener implements View.OnClickListener {
  final WhitenPlugin tool;

  MoveClickListener(WhitenPlugin tool) {
    this.tool = tool;
  }

  @Override
  public void onClick(View v) {
    tool.setTool(WhitenPlugin.WhitenTool.MOVE);
  }
}
