/*
 * Runs DocumentStorage.saveImage off the main thread, then posts the rest to the main looper, so
 * the cache and the callback are touched only on the main thread.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ixneren.common.Callback;

/**
 * Writes the edited image for saveImageAsync. On the main thread it then drops the cached bitmap,
 * unless a newer save replaced it, and hands the written path (null on failure) to the callback.
 */
class SaveImageThread extends Thread {
  private final Context context;
  private final String documentId;
  private final Bitmap image;
  private final Callback<String> callback;

  SaveImageThread(String name, Context context, String documentId, Bitmap image, Callback<String> callback) {
    super(name);
    this.context = context;
    this.documentId = documentId;
    this.image = image;
    this.callback = callback;
  }

  @Override
  public void run() {
    final String path = DocumentStorage.saveImage(context, documentId, image);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // Compares by identity: if a newer save under the same id cached a different bitmap, that
        // entry stays.
        if (DocumentStorage.bitmapCache.get(documentId) == image) {
          DocumentStorage.bitmapCache.remove(documentId);
        }
        // The callback may be null, and the path is then dropped.
        if (callback != null) {
          callback.onResult(path);
        }
      }
    });
  }
}
