/*
 * Keeps bitmaps in an LruCache whose entry sizes are measured in bytes, so its capacity is a byte
 * budget. Removals and evictions are logged and passed to an optional listener, and
 * ensureFreeSpace evicts entries on demand to free a given number of bytes.
 */
package com.ixneren.common.android.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.ixneren.common.SizeUtils;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ImageUtils;

import java.util.Set;

/**
 * An LRU memory cache wrapper class for bitmaps which allows trimming
 * the size of the cache at runtime and supports eviction listeners.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BitmapMemoryCache {
  private static final String TAG = "BitmapMemoryCache";
  
  public static class LruBitmapCache extends LruCache<String, Bitmap> {
    public interface EvictionListener {
      void onEntryRemoved(boolean evicted, String key, Bitmap oldValue);
    }
    private EvictionListener listener;
    public LruBitmapCache(int maxCacheSizeInBytes) {
      super(maxCacheSizeInBytes);
    }
    
    @Override
    protected int sizeOf(String key, Bitmap value) {
      return ImageUtils.getBitmapSize(value);
    }
    
    public void setListener(EvictionListener listener) {
      this.listener = listener;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
      DebugLog.logDebug(TAG, "Entry " + (evicted ? "evicted: " : "removed: ") + key + " current memory consumption: " + SizeUtils
          .formatBytes(size()));
      if (listener != null) {
        listener.onEntryRemoved(evicted, key, oldValue);
      }
    }
  }

  private LruBitmapCache cache;

  public BitmapMemoryCache(int maxCacheSizeInByte) {
    cache = new LruBitmapCache(maxCacheSizeInByte);
  }

  /**
   * percent is a fraction, not a percentage: 0.25 of 64 MiB available gives 16777216 bytes; the
   * product is truncated to int.
   */
  public static BitmapMemoryCache createWithPercent(double percent) {
    long totalMemory = ConfigKeys.getAvailableMemory();
    int sizeInBytes = (int)(totalMemory*percent);
    DebugLog.logDebug(TAG, "Create bitmap memory cache with size: " + SizeUtils.formatBytes(sizeInBytes));
    return new BitmapMemoryCache(sizeInBytes);
  }

  public Bitmap get(String key) {
    return cache.get(key);    
  }

  /**
   * Evicts least recently used entries down to inBytes below the current size, e.g. 10 MB used and
   * 4 MB needed trims to 6 MB; a larger request gives a negative target and evicts every entry.
   */
  public void ensureFreeSpace(int inBytes) {
    int currentSize = cache.size();
    int newCacheSize = currentSize-inBytes;
    DebugLog.logDebug(TAG, String.format("Current size: %s, needed: %s, newSizeInBytes: %s", 
        SizeUtils.formatBytes(currentSize), SizeUtils.formatBytes(inBytes), SizeUtils.formatBytes(newCacheSize)));
    cache.trimToSize(newCacheSize);
  }

  public void setEvictionListener(LruBitmapCache.EvictionListener listener) {
    cache.setListener(listener);
  }

  /**
   * An existing entry is kept and the new bitmap dropped; the get also marks the key as recently
   * used.
   */
  public void put(String key, Bitmap bitmap) {
    if (get(key) == null) {
      cache.put(key, bitmap);
    }
  }

  /**
   * Removes keys one by one from a snapshot so the map is not changed while iterated; the listener
   * sees evicted false here, whereas removeAll reports true.
   */
  public void clear() {
    DebugLog.flushLogs();
    Set<String> keys = cache.snapshot().keySet();
    for (String key: keys) {
      cache.remove(key);
    }
  }

  public void remove(String key) {
    cache.remove(key);
  }

  public void removeAll() {
    cache.evictAll();
  }

  public int size() {
    return cache.size();
  }



}
