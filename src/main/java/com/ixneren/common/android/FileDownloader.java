package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.Callback;
import com.ixneren.common.FileUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

/**
 * Downloads files and unpacks them.
 */
public class FileDownloader {
  private static final String TAG = "FileDownloader";

  /**
   * Ends the name of a download that is still being written in the destination folder; it is
   * deleted when the download ends.
   */
  public static final String PARTIAL_SUFFIX = ".part";

  private static final int CHECKSUM_LENGTH = 32;

  public enum Format {
    /**
     * A .czip file: the MD5 of the zip as 32 hex digits in ASCII (as FileUtils.md5Hex writes it),
     * followed by the zip itself. The download is unpacked only when the checksum matches.
     */
    CHECKSUMMED_ZIP
  }

  /**
   * Fetches the file at url (http or file), checks it and unpacks it into destPath. An interrupt of
   * the calling thread stops the download.
   *
   * @param overwrite whether files already in destPath are replaced
   * @param progressListener told the percentage done as it grows; may be null
   * @return true if the file was fetched, checked and unpacked
   */
  public static boolean download(Context context, String url, Format format, String destPath,
                                 boolean overwrite, Callback<Integer> progressListener) {
    new File(destPath).mkdirs();
    File partFile = new File(destPath, FileUtils.getFileName(url) + PARTIAL_SUFFIX);
    try {
      fetch(url, partFile, progressListener);
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedIOException("Download cancelled: " + url);
      }
      unpackChecksummedZip(partFile, destPath, overwrite);
      return true;
    } catch (Exception e) {
      DebugLog.logWarning(TAG, "Download of " + url + " failed", e);
      return false;
    } finally {
      partFile.delete();
    }
  }

  static void fetch(String url, File file, Callback<Integer> progressListener) throws IOException {
    URLConnection connection = new URL(url).openConnection();
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(30000);
    long length = connection.getContentLengthLong();
    InputStream in = connection.getInputStream();
    OutputStream out = new FileOutputStream(file);
    try {
      byte[] buffer = new byte[8192];
      long done = 0;
      int lastPercent = -1;
      int count;
      while ((count = in.read(buffer)) != -1) {
        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedIOException("Download cancelled: " + url);
        }
        out.write(buffer, 0, count);
        done += count;
        int percent = length > 0 ? (int) (done * 100 / length) : 0;
        if (progressListener != null && percent != lastPercent) {
          lastPercent = percent;
          progressListener.onResult(percent);
        }
      }
    } finally {
      out.close();
      in.close();
    }
  }

  private static void unpackChecksummedZip(File file, String destPath, boolean overwrite) throws Exception {
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    byte[] checksum = new byte[CHECKSUM_LENGTH];
    in.readFully(checksum);
    // md5Hex reads the rest of the stream and closes it.
    String actual = FileUtils.md5Hex(in);
    String expected = new String(checksum, Charset.forName("US-ASCII"));
    if (!expected.equalsIgnoreCase(actual)) {
      throw new IOException("Checksum mismatch in " + file.getName() + ": expected " + expected + ", got " + actual);
    }

    in = new DataInputStream(new FileInputStream(file));
    try {
      in.readFully(checksum);
      FileUtils.unzip(in, destPath, overwrite);
    } finally {
      in.close();
    }
  }
}
