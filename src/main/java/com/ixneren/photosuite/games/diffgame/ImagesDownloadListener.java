/*
 * Bridges a finished file download back to the diff-game image loader: it passes the success flag,
 * URLs and downloaded files, with the callback and image mode fixed at construction, to the
 * loader's deliver method.
 */
package com.ixneren.photosuite.games.diffgame;

import com.ixneren.common.android.FileDownloader;

import java.util.List;

class ImagesDownloadListener implements FileDownloader.Listener {

  final DiffGameImageLoader loader;
  final DiffGameImageLoader.Callback callback;
  final DiffGameImageLoader.ImageMode mode;

  ImagesDownloadListener(DiffGameImageLoader loader, DiffGameImageLoader.Callback callback, DiffGameImageLoader.ImageMode mode) {
    this.loader = loader;
    this.callback = callback;
    this.mode = mode;
  }

  @Override
  public void onDownloadFinished(boolean success, List<String> urls, List<FileDownloader.DownloadedFile> files) {
    loader.deliver(success, callback, urls, files, mode);
  }
}
