/*
 * Stores each undo bitmap size passed to trackBitmapSize, and the largest seen so far in the
 * process, as formatted strings under two error reporter keys.
 */
package com.ixneren.photosuite.editor;

import com.ixneren.common.SizeUtils;
import com.ixneren.common.android.ErrorReporter2;

/**
 * Keeps the size of the latest and the largest undo bitmap with the error reports, so a report of
 * running out of memory tells how much the editor held.
 */
public class MemoryTracker {
  private static int largestBitmapSize = 0;

  /**
   * Synchronized so callers on different threads keep the largest value consistent.
   */
  public static synchronized void trackBitmapSize(int bytes) {
    largestBitmapSize = Math.max(largestBitmapSize, bytes);
    ErrorReporter2.getInstance().setString("undo_bitmap_size", SizeUtils.formatBytes(bytes));
    ErrorReporter2.getInstance().setString("undo_bitmap_size_largest", SizeUtils.formatBytes(largestBitmapSize));
  }
}
