package com.ixneren.common.android.cache;

import android.graphics.Bitmap;

import com.ixneren.common.FileUtils;
import com.ixneren.common.RandomStringGenerator;
import com.ixneren.common.android.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This cache handles storing bitmaps on disk and removing bitmaps from the cache.
 * It is also possible to compress the bitmaps to PNG files to save disk space.
 * Use {@link #compressAll()} to do so, although this operation might last a long time.
 */
public class BitmapDiskCache {
  private static final String TAG = "BitmapDiskCache";
  /**
   * Number of bucket directories the constructor creates; pathFor spreads keys over them.
   */
  private final int bucketCount = 5;
  private final String cacheDir;

  public BitmapDiskCache(String diskRootDir) {
    this.cacheDir = diskRootDir;
    for (int i = 0; i < bucketCount; i++) {
      FileUtils.createDirectory(FileUtils.joinPath(diskRootDir, String.valueOf(i)), true);
    }
  }
  
  /**
   * Overwrites the file in place, so after compressAll the file has no SRBF header. Readers must
   * fall back to generic image decoding.
   */
  private void writePng(File file, Bitmap bitmap) throws IOException {
    file.getParentFile().mkdirs();
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (FileNotFoundException e) {
      throw new IOException(e);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * This is quite an expensive operation. It takes each SRBF bitmap file in the disk cache
   * hierarchy and re-encodes it as a PNG file.
   * Note that if a file does not contain a SRBF header, it will not be re-encoded.
   */
  public void compressAll() throws IOException {
    // Missing bucket directories are skipped. Decode or write failures skip only that file, but an
    // IOException from isValid ends the whole pass.
    for (int i = 0; i < bucketCount; i++) {
      String bucketDir = FileUtils.joinPath(cacheDir, String.valueOf(i));
      File f = new File(bucketDir);
      File[] children = f.listFiles();
      if (children == null) {
        continue;
      }
      for (File bitmapFile : children) {
        String filepath = bitmapFile.getAbsolutePath();
        // PNG or other non-SRBF files are left as they are, which makes repeated runs cheap.
        if (!BitmapFileIo.isValid(filepath)) {
          continue;
        }
        DebugLog.logDebug(TAG, "PNG Compressing: " + filepath);
        try {
          Bitmap bitmap = BitmapFileIo.readBitmap(filepath);
          writePng(bitmapFile, bitmap);
        } catch (Throwable t) {
          DebugLog.logWarning(TAG, "Got Error, skipping: ", t);
        }
      }
    }
  }

  public void put(String key, Bitmap bitmap) throws IOException {
    String filePath = pathFor(key);
    new File(filePath).getParentFile().mkdirs();
    BitmapFileIo.writeBitmap(filePath, bitmap);
  }

  public boolean contains(String key) {
    return FileUtils.exists(pathFor(key));
  }
  
  public String pathFor(String key) {
    // Bucket is |hashCode| mod 5. For example, a key hashing to 12 lands in cacheDir/2/key. The
    // key is used directly as the file name.
    int bucketNumber = Math.abs(key.hashCode())%bucketCount;
    String bucketDir = FileUtils.joinPath(cacheDir, String.valueOf(bucketNumber));
    return FileUtils.joinPath(bucketDir, key);
  }
  
  public void clear() {
    for (int i = 0; i < bucketCount; i++) {
      FileUtils.deletePathRecursively(FileUtils.joinPath(cacheDir, String.valueOf(i)));
    }
  }

  /**
   * The argument is a cache key and is resolved through pathFor.
   */
  public void remove(String key) {
    FileUtils.deleteFile(pathFor(key));
  }

  public static String randomKey() {
    // Six alphanumeric characters. Uniqueness is not checked, so a repeated key overwrites the
    // earlier file.
    return RandomStringGenerator.generateRandom(RandomStringGenerator.Alphabet.ALPHANUMERIC, 6);
  }
}
