/*
 * Accepts names ending in .zip in any letter case, such as PACK.ZIP; the directory argument is
 * ignored.
 */
package com.ixneren.photosuite.editor;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Zip files, e.g. "pack.zip", that runCleanup finds in the external files directory.
 */
class ZipFileFilter implements FilenameFilter {
  @Override
  public boolean accept(File dir, String name) {
    return name.toLowerCase().endsWith(".zip");
  }
}
