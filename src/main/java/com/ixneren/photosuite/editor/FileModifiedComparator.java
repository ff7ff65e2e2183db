/*
 * Orders files newest first: comparing b to a reverses Long.compare, so times 100 and 200 put the
 * 200 file first.
 */
package com.ixneren.photosuite.editor;

import java.io.File;
import java.util.Comparator;

/**
 * Newest first, by last-modified time.
 */
class FileModifiedComparator implements Comparator<File> {
  @Override
  public int compare(File a, File b) {
    return Long.compare(b.lastModified(), a.lastModified());
  }
}
