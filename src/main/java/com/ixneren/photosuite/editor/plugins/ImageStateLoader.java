/*
 * Adapts Callback to a named hook: subclasses implement imageStateLoaded, which receives the
 * bitmap unchanged, null included.
 */
package com.ixneren.photosuite.editor.plugins;

import android.graphics.Bitmap;

import com.ixneren.common.Callback;

/**
 * Receives the bitmap of an undo state loaded back from the undo cache.
 */
abstract class ImageStateLoader implements Callback<Bitmap> {
  @Override
  public void onResult(Bitmap bitmap) {
    imageStateLoaded(bitmap);
  }

  public abstract void imageStateLoaded(Bitmap bitmap);
}
