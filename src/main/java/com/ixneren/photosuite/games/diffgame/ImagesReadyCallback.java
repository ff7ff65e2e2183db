/*
 * Receives the image loader's result. A failure, where only the URLs are known, is logged and
 * reported to the activity directly on the calling thread. Two ready file paths are handed to an
 * ImagesLoadedRunnable run on the activity's UI thread.
 */
package com.ixneren.photosuite.games.diffgame;

import com.ixneren.common.android.DebugLog;

import java.util.List;

/**
 * Told by the image loader on its thread; the pictures are put in place on the main thread.
 */
class ImagesReadyCallback implements DiffGameImageLoader.Callback {

  final DiffGameActivity activity;

  ImagesReadyCallback(DiffGameActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onUrlsOnly(List<String> imageUrls) {
    DebugLog.logInfo(DiffGameActivity.TAG, "Download failed: " + imageUrls);
    activity.onLoadFailed();
  }

  @Override
  public void onFilesReady(String firstImagePath, String secondImagePath) {
    activity.runOnUiThread(new ImagesLoadedRunnable(this, firstImagePath, secondImagePath));
  }
}
