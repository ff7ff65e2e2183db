/*
 * Downloads one url through FileDownloader.fetch into a sibling .part file, then renames it to the
 * target path.
 */
package com.ixneren.common.android;

import java.io.File;
import java.io.IOException;

/**
 * Network helpers.
 */
public class NetworkUtils {

  /**
   * Fetches the file at url (http or file) to path. The file appears there only once it is
   * complete; a failed download leaves nothing behind.
   */
  public static void downloadToFile(String url, String path) throws IOException {
    File partFile = new File(path + FileDownloader.PARTIAL_SUFFIX);
    try {
      FileDownloader.fetch(url, partFile, null);
      if (!partFile.renameTo(new File(path))) {
        throw new IOException("Cannot move the download to " + path);
      }
    } finally {
      // After a successful rename there is nothing left to delete; after a failure this removes
      // the partial file.
      partFile.delete();
    }
  }
}
