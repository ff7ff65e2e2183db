/*
 * Loads one cached bitmap off the main thread: doInBackground asks the sizer for a target size for
 * the key's file and calls TieredBitmapCache.loadFromDisk, and onPostExecute hands the result to
 * the callback on the main thread. Any exception is logged and delivered as null.
 */
package com.ixneren.common.android.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixneren.common.Callback;
import com.ixneren.common.android.DebugLog;

class DiskLoadTask extends AsyncTask<Void, Void, Bitmap> {
  final TieredBitmapCache owner;
  final TieredBitmapCache.FileSizeProvider sizer;
  final String key;
  final Callback<Bitmap> callback;
  
  DiskLoadTask(TieredBitmapCache owner, TieredBitmapCache.FileSizeProvider sizer, 
      String key, Callback<Bitmap> callback) {
    this.owner = owner;
    this.sizer = sizer;
    this.key = key;
    this.callback = callback;
  }
  
  @Override
  protected Bitmap doInBackground(Void... params) {
    Bitmap result = null;
    try {
      int sizeInBytes = sizer.getSizeInBytes(owner.getFilePath(key));
      result = owner.loadFromDisk(key, sizeInBytes);
    } catch (Exception ex) {
      DebugLog.logDebug(TieredBitmapCache.TAG, "error loading bitmap from disk: " + key, ex);
    }
    return result;
  }
  
  @Override
  protected void onPostExecute(Bitmap result) {
    callback.onResult(result);
  }
}
