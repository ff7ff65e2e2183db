/*
 * Reads and writes bitmaps in a raw format: a 24-byte header of six big-endian ints (magic,
 * version, byte count, width, height, config ordinal) followed by the uncompressed pixel bytes.
 * writeBitmap copies the pixels into a buffer sized from the header; readBitmap reads the header,
 * then exactly byteCount bytes, and rebuilds a bitmap of the stored size and config. readHeader
 * and isValid check only the magic, which lets callers tell this format from other image files.
 */
package com.ixneren.common.android.cache;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.ImageUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class BitmapFileIo {
  private static final String TAG = "BitmapFileIo";
  
  static class BitmapFileHeader {
    int magic; // ascii 'SRBF'
    int version;
    int byteCount;
    int width;
    int height;
    int configOrdinal;

    private BitmapFileHeader(int magic, int version, int byteCount, int width,
        int height, int configOrdinal) {
      this.magic = magic;
      this.version = version;
      this.byteCount = byteCount;
      this.width = width;
      this.height = height;
      this.configOrdinal = configOrdinal;
    }

    /**
     * The byte count comes from ImageUtils.getBitmapSize and must cover what copyPixelsToBuffer
     * writes, since writeBitmap allocates its buffer to exactly that size.
     */
    BitmapFileHeader(Bitmap bitmap) {
      this.magic = MAGIC;
      this.version = 1;
      this.byteCount = ImageUtils.getBitmapSize(bitmap);
      this.width = bitmap.getWidth();
      this.height = bitmap.getHeight();
      this.configOrdinal = bitmap.getConfig().ordinal();
    }

    /**
     * Reads the six ints in the order write emits them; a file shorter than 24 bytes makes readInt
     * throw EOFException.
     */
    static BitmapFileHeader read(DataInputStream stream) throws IOException {
      int magic = stream.readInt();
      int version = stream.readInt();
      int byteCount = stream.readInt();
      int width = stream.readInt();
      int height = stream.readInt();
      int configOrdinal = stream.readInt();
      return new BitmapFileHeader(magic, version, byteCount, width, height, configOrdinal);
    }

    void write(DataOutputStream stream) throws IOException {
      // writeBytes emits the low byte of each char, so these four ASCII bytes read back with
      // readInt as MAGIC.
      stream.writeBytes("SRBF");
      stream.writeInt(1);
      stream.writeInt(byteCount);
      stream.writeInt(width);
      stream.writeInt(height);
      stream.writeInt(configOrdinal);
    }
  }

  /**
   * The four ASCII bytes as one int; ByteBuffer is big-endian by default, matching
   * DataInputStream.readInt.
   */
  private static final int MAGIC = ByteBuffer.wrap("SRBF".getBytes()).getInt();

  public static void writeBitmap(String filepath, Bitmap bitmap) throws IOException {
    BitmapFileHeader bfh = new BitmapFileHeader(bitmap);
    DebugLog.logDebug(TAG, "Saving " + bfh.byteCount + " bytes, to: " + filepath);
    
    ByteBuffer buffer = ByteBuffer.allocate(bfh.byteCount);
    bitmap.copyPixelsToBuffer(buffer);
    DataOutputStream out = new DataOutputStream(new FileOutputStream(filepath));
    try {
      bfh.write(out);
      out.write(buffer.array());
    } finally {
      out.close();
    }
  }

  /**
   * Throws rather than returning false when the file cannot be opened or is shorter than a header,
   * since readHeader wraps those errors.
   */
  public static boolean isValid(String filepath) throws IOException {
    return readHeader(filepath) != null;
  }

  /**
   * Reads the bitmap dimensions from the SRBF header without loading the pixels.
   */
  public static Point readSize(String filepath) throws IOException {
    BitmapFileHeader bfh = readHeader(filepath);
    if (bfh == null) {
      throw new IOException("Failed loading header for: " + filepath);
    }
    return new Point(bfh.width, bfh.height);
  }

  public static Bitmap readBitmap(String filepath) throws IOException {
    Bitmap result = null;
    
    DataInputStream in = null;
    DebugLog.logDebug(TAG, "Loading " + filepath);
    try {
      in = new DataInputStream(new FileInputStream(filepath));
      BitmapFileHeader bfh = BitmapFileHeader.read(in);
      // The ordinal indexes the platform's Config enum, so the enum order must match the writer's;
      // the magic is not checked on this path.
      Bitmap.Config config = Bitmap.Config.values()[bfh.configOrdinal];
      ErrorReporter2.getInstance().logMessage(String.format(Locale.ENGLISH, 
          "meta-data: byte count: %d dimensions: %dx%d config: %s", 
          bfh.byteCount, bfh.width, bfh.height, config.name()));
      
      byte[] data = new byte[bfh.byteCount];
      in.readFully(data, 0, bfh.byteCount);
      
      ByteBuffer buffer = ByteBuffer.wrap(data);
      result = Bitmap.createBitmap(bfh.width, bfh.height, config);
      result.copyPixelsFromBuffer(buffer);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
    
    return result;
  }
  
  /**
   * Returns a SRBF file header or null, if the magic is not found.
   * Throws IOException if an error occurs reading the file.
   */
  static BitmapFileHeader readHeader(String filepath) throws IOException {
    DataInputStream in = null;
    BitmapFileHeader result = null;
    try {
      in = new DataInputStream(new FileInputStream(filepath));
      BitmapFileHeader bfh = BitmapFileHeader.read(in);
      result = (bfh.magic == MAGIC) ? bfh : null;
    } catch (Exception e) {
      throw new IOException(e);
    } finally {
      if (in != null) {
        in.close();
      }
    }
    
    return result;
  }
}
