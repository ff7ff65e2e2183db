/*
 * Restores the whitening tool's layer from an undo load, then marks the image as changed and
 * redraws it.
 */
package com.ixneren.photosuite.editor.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixneren.common.Callback;

/**
 * Puts a whitening layer loaded back from the undo cache in place of the current one.
 */
class ImageLoadCallback implements Callback<Bitmap> {
  private final WhitenPlugin tool;

  ImageLoadCallback(WhitenPlugin tool) {
    this.tool = tool;
  }

  @Override
  public void onResult(Bitmap bitmap) {
    tool.whitenBitmap = bitmap;
    // The canvas is rebuilt on the new bitmap; otherwise later strokes would still go into the
    // replaced layer.
    tool.whitenCanvas = new Canvas(bitmap);
    tool.setImageChanged(true);
    tool.invalidateHost();
  }
}
