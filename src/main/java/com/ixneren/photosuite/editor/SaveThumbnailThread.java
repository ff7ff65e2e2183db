/*
 * Calls DocumentStorage.saveThumbnail on its own named thread so the caller never waits; nothing
 * reports whether the write succeeded.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Writes a document's thumbnail for saveThumbnailAsync.
 */
class SaveThumbnailThread extends Thread {
  private final Context context;
  private final String documentId;
  private final Bitmap image;

  SaveThumbnailThread(Context context, String documentId, Bitmap image) {
    super("SaveThumbnailThread");
    this.context = context;
    this.documentId = documentId;
    this.image = image;
  }

  @Override
  public void run() {
    DocumentStorage.saveThumbnail(context, documentId, image);
  }
}
