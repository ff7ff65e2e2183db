/*
 * Fetches files from any URL that URLConnection opens (http or file) into a partial file with the
 * .part suffix, then either moves them into place or checks and unpacks them. fetch is the shared
 * copy loop: the blocking static download uses it and then verifies and unzips a checksummed zip,
 * while the batch download runs fetchTo for each url on a thread pool inside its own background
 * thread and reports through Listener. Cancelling works only through the thread's interrupt flag,
 * which fetch checks between chunks, so an interrupt of the caller or shutdownNow on the pool ends
 * a download with InterruptedIOException.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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

  /**
   * An MD5 digest is 16 bytes, so its hex form takes 32 ASCII characters at the start of a .czip
   * file.
   */
  private static final int CHECKSUM_LENGTH = 32;

  /** Told on a background thread once a list of downloads is done. */
  public interface Listener {
    /**
     * @param files on success, one per url in the same order; empty on failure
     */
    void onDownloadFinished(boolean success, List<String> urls, List<DownloadedFile> files);
  }

  /**
   * Pairs a requested url with the path its file was moved to, so a listener can match results to
   * requests.
   */
  public static class DownloadedFile {
    private final String url;
    private final String path;

    DownloadedFile(String url, String path) {
      this.url = url;
      this.path = path;
    }

    public String getUrl() {
      return url;
    }

    public String getPath() {
      return path;
    }
  }

  /** Holds the downloads while they are written. */
  private final File partDir;

  /**
   * partDir holds only the batch downloads' partial files and is created when a batch starts.
   */
  public FileDownloader(File partDir) {
    this.partDir = partDir;
  }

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
    // The folder must exist before the partial file, which lives in destPath itself, can be opened
    // for writing.
    new File(destPath).mkdirs();
    File partFile = new File(destPath, FileUtils.getFileName(url) + PARTIAL_SUFFIX);
    try {
      fetch(url, partFile, progressListener);
      // fetch checks the flag only between chunks, so an interrupt that arrives after the last
      // chunk is caught here, before anything is unpacked.
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedIOException("Download cancelled: " + url);
      }
      unpackChecksummedZip(partFile, destPath, overwrite);
      return true;
    } catch (Exception e) {
      DebugLog.logWarning(TAG, "Download of " + url + " failed", e);
      return false;
    } finally {
      // Runs on success and failure alike: the partial file is never left behind, while anything
      // already unpacked into destPath stays.
      partFile.delete();
    }
  }

  /**
   * Fetches each url (http or file) into destPath, named as the url ends, on background threads,
   * at most threadCount at once. Succeeds only when every file has arrived within timeoutMillis;
   * downloads still running then are interrupted.
   */
  public void download(Context context, final List<String> urls, final String destPath, final int threadCount,
                       final long timeoutMillis, final Listener listener) {
    // All the work runs on this new thread, so the method returns at once and the listener is
    // called from it, never from the caller's thread.
    new Thread(TAG) {
      @Override
      public void run() {
        new File(destPath).mkdirs();
        partDir.mkdirs();
        // threadCount must be at least 1; with 3 urls and 2 threads, the third fetch starts when
        // one of the first two ends.
        ExecutorService executor = Executors.newFixedThreadPool(threadCount);
        List<Future<DownloadedFile>> futures = new ArrayList<Future<DownloadedFile>>();
        for (final String url : urls) {
          futures.add(executor.submit(new Callable<DownloadedFile>() {
            @Override
            public DownloadedFile call() throws IOException {
              return fetchTo(url, destPath);
            }
          }));
        }
        // shutdown lets the submitted fetches finish and lets the pool terminate once they have;
        // without it awaitTermination would always wait out the full timeout and report failure.
        executor.shutdown();
        List<DownloadedFile> files = new ArrayList<DownloadedFile>();
        boolean success;
        try {
          // false when the timeout ran out first; with an empty url list the pool terminates at
          // once and the batch succeeds with no files.
          success = executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
          // Futures are read in submission order, so files lines up with urls; a failed fetch
          // makes get throw ExecutionException, which fails the whole batch.
          for (int i = 0; success && i < futures.size(); i++) {
            files.add(futures.get(i).get());
          }
        } catch (Exception e) {
          DebugLog.logWarning(TAG, "Download of " + urls + " failed", e);
          success = false;
        }
        if (!success) {
          // Interrupts fetches still running, which fetch notices at its next chunk; files that
          // finished fetches already moved into destPath are not removed.
          executor.shutdownNow();
          files.clear();
        }
        listener.onDownloadFinished(success, urls, files);
      }
    }.start();
  }

  private DownloadedFile fetchTo(String url, String destPath) throws IOException {
    // createTempFile adds a unique part to the name, so two urls ending in the same file name
    // never write to the same partial file.
    File partFile = File.createTempFile(FileUtils.getFileName(url), PARTIAL_SUFFIX, partDir);
    try {
      fetch(url, partFile, null);
      File file = new File(destPath, FileUtils.getFileName(url));
      // The file appears under its final name only once it is complete; renameTo fails, for
      // example, when partDir and destPath lie on different file systems.
      if (!partFile.renameTo(file)) {
        throw new IOException("Can't move " + partFile + " to " + file);
      }
      return new DownloadedFile(url, file.getPath());
    } finally {
      // After a successful rename the partial file no longer exists and this delete does nothing;
      // after a failure it removes the partial download.
      partFile.delete();
    }
  }

  /**
   * Copies the url's content to file in 8 KB chunks and tells progressListener the percentage done
   * only when that number changes.
   */
  static void fetch(String url, File file, Callback<Integer> progressListener) throws IOException {
    URLConnection connection = new URL(url).openConnection();
    // A URLConnection waits forever by default; here connecting may take at most 15 s and each
    // read at most 30 s before an IOException.
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(30000);
    // -1 when the server sends no length; progress is then reported once, as 0.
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
        // E.g. 8192 of 819200 bytes gives 1; the long arithmetic keeps done * 100 from overflowing
        // for files over about 21 MB.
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

  /**
   * Reads the file twice: first to compare the stored checksum with the MD5 of everything after
   * it, then to unzip, so nothing reaches destPath unless the checksum matches.
   */
  private static void unpackChecksummedZip(File file, String destPath, boolean overwrite) throws Exception {
    DataInputStream in = new DataInputStream(new FileInputStream(file));
    byte[] checksum = new byte[CHECKSUM_LENGTH];
    // A file shorter than 32 bytes ends here with an EOFException.
    in.readFully(checksum);
    // md5Hex reads the rest of the stream and closes it.
    String actual = FileUtils.md5Hex(in);
    String expected = new String(checksum, Charset.forName("US-ASCII"));
    // The comparison ignores case, so upper- and lower-case hex digits both match.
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
