/*
 * Sits between the undo cache and a tool's own callback and filters every loaded bitmap before the
 * tool sees it.
 */
package com.ixneren.photosuite.editor.plugins;

import android.graphics.Bitmap;

import com.ixneren.common.Callback;
import com.ixneren.common.android.ErrorReporter2;

/**
 * Hands a bitmap loaded from the undo cache to the tool as a copy of its own, which it may draw on
 * while the cached one stays as saved. A failed load is reported, and a result that comes after
 * the tool closed is dropped.
 */
class BitmapLoadCallback implements Callback<Bitmap> {
  private final EditorTool tool;
  private final Callback<Bitmap> callback;

  BitmapLoadCallback(EditorTool tool, Callback<Bitmap> callback) {
    this.tool = tool;
    this.callback = callback;
  }

  @Override
  public void onResult(Bitmap bitmap) {
    // A null result is logged with the tool's class name whether or not the tool is still open.
    if (bitmap == null) {
      ErrorReporter2.getInstance().logException(new IllegalStateException("Undo bitmap could not be loaded in " + tool.getClass().getName()));
      return;
    }
    if (!tool.active) {
      return;
    }
    // The second argument makes the copy mutable, so the tool can draw into it through a Canvas.
    callback.onResult(bitmap.copy(Bitmap.Config.ARGB_8888, true));
  }
}
