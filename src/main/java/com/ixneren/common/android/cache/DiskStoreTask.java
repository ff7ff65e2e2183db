/*
 * One AsyncTask per bitmap write: doInBackground puts the key and bitmap into the owner's
 * diskCache off the main thread and logs the outcome under the cache's tag.
 */
package com.ixneren.common.android.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixneren.common.android.DebugLog;

/**
 * Writes one cached bitmap to the disk tier on the executor. A failed write is only logged: the
 * bitmap stays in the memory tier.
 */
class DiskStoreTask extends AsyncTask<Void, Void, Void> {
  final TieredBitmapCache owner;
  final String key;
  /**
   * Held until the write ends, so the bitmap must not be recycled while the task may still run.
   */
  final Bitmap bitmap;

  DiskStoreTask(TieredBitmapCache owner, String key, Bitmap bitmap) {
    this.owner = owner;
    this.key = key;
    this.bitmap = bitmap;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      owner.diskCache.put(key, bitmap);
      DebugLog.logDebug(TieredBitmapCache.TAG, "Stored to disk: " + key);
    } catch (Exception ex) {
      DebugLog.logError(TieredBitmapCache.TAG, "error storing bitmap to disk: " + key, ex);
    }
    return null;
  }
}
