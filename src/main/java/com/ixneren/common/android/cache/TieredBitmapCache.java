/*
 * Combines a byte-budgeted memory cache with a bucketed disk cache. cacheBitmap puts a bitmap in
 * memory under a new random key and writes it to disk through DiskStoreTask on the given executor;
 * load answers from memory synchronously or else starts a DiskLoadTask, which reads the file and
 * puts the result back into memory. Before decoding, ensureAvailableMemory evicts memory entries
 * when the runtime reports too little free memory.
 */
package com.ixneren.common.android.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.Callback;
import com.ixneren.common.SizeUtils;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * This class implements a two-tier bitmap cache, consisting of a memory cache and a disk cache.
 */
public class TieredBitmapCache {
  static final String TAG = "TieredBitmapCache";
  
  public interface FileSizeProvider {
    int getSizeInBytes(String filepath);
  }

  protected BitmapMemoryCache memoryCache;
  protected BitmapDiskCache diskCache;

  public TieredBitmapCache(double memoryCacheSizePercent, String diskCacheRoot) {
    memoryCache = BitmapMemoryCache.createWithPercent(memoryCacheSizePercent);
    diskCache = new BitmapDiskCache(diskCacheRoot);
  }
  
  /**
   * The key is resolved through pathFor. On success the bitmap also enters the memory tier. On
   * OutOfMemoryError the result is null and nothing is cached.
   */
  Bitmap loadFromDisk(String key, int sizeInBytes) throws IOException {
    DebugLog.logDebug(TAG, "Loading from disk: " + key);
    String diskpath = diskCache.pathFor(key);
    Bitmap result = null;
    try {
      // Raw-format files reserve twice the stored pixel byte count; other image files are
      // estimated at four bytes per pixel, so a 1000x800 image reserves 3200000 bytes.
      if (BitmapFileIo.isValid(diskpath)) {
        ensureAvailableMemory(BitmapFileIo.readHeader(diskpath).byteCount*2);
        result = BitmapFileIo.readBitmap(diskpath);
      } else {
        Point p = ImageUtils.getImageSize(diskpath);
        ensureAvailableMemory(4*p.x*p.y);
        result = ImageUtils.loadBitmap(diskpath, sizeInBytes, 1);
      }
      memoryCache.put(key, result);
    } catch (OutOfMemoryError e) {
      DebugLog.logDebug(TAG, "Oom: ", e);
      result = null;
    }
    return result;
  }
  
  final String getFilePath(String key) {
    return diskCache.pathFor(key);
  }

  private Bitmap getFromMemory(String key) {
    return memoryCache.get(key);
  }

  /**
   * The returned key is needed for a later load or remove; the disk write may still be pending
   * when this returns, so exists can be false for a while.
   */
  public String cacheBitmap(Bitmap bitmap, Executor executor) {
    String key = BitmapDiskCache.randomKey();
    DebugLog.logVerbose(key);
    memoryCache.put(key, bitmap);
    DebugLog.logDebug(TAG, 
        "Cached bitmap to memory: " + key + " cache size: " + SizeUtils.formatBytes(memoryCache.size()));
    storeAsync(key, bitmap, executor);
    return key;
  }

  /**
   * Evicts only when the runtime's available memory is below the need, and then frees the full
   * bytesNeeded from the memory cache, not just the shortfall.
   */
  public void ensureAvailableMemory(int bytesNeeded) {
    // check there is enough space
    long availableMemory = ConfigKeys.getAvailableMemory();
    if (availableMemory < bytesNeeded) {
      DebugLog.logDebug(TAG, 
          String.format("Ensuring available memory. needed %s, available: %s, evicting entries.", 
              SizeUtils.formatBytes(bytesNeeded), SizeUtils.formatBytes(availableMemory)));
      memoryCache.ensureFreeSpace(bytesNeeded);
    }    
  }
  
  @SuppressLint("NewApi")
  protected void storeAsync(final String key, final Bitmap bitmap, final Executor executor) {
    new DiskStoreTask(
        this, key, bitmap).executeOnExecutor(executor, new Void[0]);
  }
  
  /**
   * A memory hit calls the callback on the calling thread before returning; a miss calls it later
   * on the main thread from DiskLoadTask, with null on failure.
   */
  public void load(final String key, Executor executor, 
      FileSizeProvider sizer, final Callback<Bitmap> callback) {
    Bitmap bitmap = getFromMemory(key);
    if (bitmap != null) {
      // already in the memory cache, no disk load needed
      DebugLog.logDebug(TAG, "Loaded from memory: " + key);
      callback.onResult(bitmap);
      return;
    }
   
    new DiskLoadTask(this, sizer, key, callback).executeOnExecutor(executor);
  }

  public boolean exists(String key) {
    return new File(getFilePath(key)).exists();
  }

  public void clearMemory() {
    memoryCache.removeAll();
  }

  public void remove(String key) {
    memoryCache.remove(key);
    diskCache.remove(key);
  }
}
