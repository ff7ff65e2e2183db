/*
 * Gives tools their undo states. createImageState stores the bitmap in a TieredBitmapCache under a
 * temp dir, then wraps the returned id with the frame id. InitialPluginState carries no data and
 * only marks a stack's start.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixneren.common.android.cache.TieredBitmapCache;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoState;

/**
 * The editor screen's undo states: each tool's stack starts from an InitialPluginState, and an
 * ImageState keeps a copy of a bitmap in a cache of its own under a temp directory.
 */
public class UndoManager {
  /**
   * The state a tool starts from, before any change of it.
   */
  public static class InitialPluginState implements UndoState {
  }

  private final Context context;
  private TieredBitmapCache cache;

  public UndoManager(Context context) {
    this.context = context;
  }

  public ImageState createImageState(Bitmap bitmap, String frameId) {
    if (cache == null) {
      // The cache and its temp dir are created on the first state only.
      cache = new TieredBitmapCache(0.25, DocumentStorage.createTempDir(context));
    }
    // SERIAL_EXECUTOR runs the cache's background work one task at a time, in submission order.
    String bitmapId = cache.cacheBitmap(Bitmap.createBitmap(bitmap), AsyncTask.SERIAL_EXECUTOR);
    return new ImageState(bitmapId, frameId);
  }
}
