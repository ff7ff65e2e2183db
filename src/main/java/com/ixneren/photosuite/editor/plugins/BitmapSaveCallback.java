/*
 * Measures a stored undo bitmap by the length of its file on disk, cast to int; a missing file
 * measures 0.
 */
package com.ixneren.photosuite.editor.plugins;

import com.ixneren.common.android.cache.TieredBitmapCache;

import java.io.File;

/**
 * Tells the bitmap cache how large a stored undo bitmap's file is.
 */
class BitmapSaveCallback implements TieredBitmapCache.FileSizeProvider {
  BitmapSaveCallback(EditorTool tool) {
  }

  @Override
  public int getSizeInBytes(String filepath) {
    return (int) new File(filepath).length();
  }
}
