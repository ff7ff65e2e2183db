/*
 * Builds absolute paths under the app-specific external files directory, with content pack files
 * kept in its packs folder; both methods return null when that storage is unavailable.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtils;

import java.io.File;

/**
 * Resolves the app's storage and the files that content packs install into it.
 */
public abstract class UriResolver {

  /**
   * The app's external files directory, or null when storage is not available.
   */
  public static String getStorageDir(Context context) {
    // null asks for the top of the app's external files area; the platform returns null when
    // shared storage is not mounted.
    File dir = context.getExternalFilesDir(null);
    return dir == null ? null : dir.getAbsolutePath();
  }

  /**
   * A path relative to the installed packs, made absolute; null when storage is not available.
   */
  public static String resolvePath(Context context, String relativePath) {
    String storageDir = getStorageDir(context);
    if (storageDir == null) {
      return null;
    }
    return FileUtils.joinPath(storageDir, "packs", relativePath);
  }
}
