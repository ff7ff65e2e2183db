/*
 * Helpers around BitmapFactory: a retrying, down-sampling decode, a header-only size read and the
 * byte count of a bitmap.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

public class ImageUtils {

  public static int getBitmapSize(Bitmap bitmap) {
    // Bytes of pixel memory: a 100×100 ARGB_8888 bitmap gives 40,000.
    return bitmap.getByteCount();
  }

  /**
   * Decodes the file at 1/sampleSize of its size. On OutOfMemoryError the sample size is doubled
   * and the decode tried again, up to attempts times in all. Returns null when the file can't be
   * decoded or memory never suffices.
   */
  public static Bitmap loadBitmap(String path, int sampleSize, int attempts) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Values below 1 become 1, the full size. E.g. sampleSize 2 and attempts 3 try 2, 4 and 8;
    // attempts 0 returns null without decoding.
    options.inSampleSize = Math.max(1, sampleSize);
    for (int i = 0; i < attempts; i++) {
      try {
        // A null result (missing file or not an image) is returned at once and not retried.
        return BitmapFactory.decodeFile(path, options);
      } catch (OutOfMemoryError e) {
        DebugLog.logWarning("ImageUtils", "Out of memory decoding " + path + " at sample size " + options.inSampleSize);
        options.inSampleSize *= 2;
      }
    }
    return null;
  }

  /**
   * Reads only the image header. A missing or undecodable file gives (-1, -1).
   */
  public static Point getImageSize(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // No pixel memory is allocated; only outWidth and outHeight are filled in.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return new Point(options.outWidth, options.outHeight);
  }
}
