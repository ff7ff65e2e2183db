/*
 * Fetches the images of a DiffGame into a "diffGame" subfolder of the external cache and reports
 * the outcome through a Callback. loadImages resolves one or both image URLs by ImageMode and
 * hands them to a FileDownloader together with an ImagesDownloadListener built around this loader,
 * the callback and the mode. deliver turns a download outcome into a Callback call: local file
 * paths on success, the resolved URLs on failure.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.FileDownloader;
import com.ixneren.photosuite.games.UrlResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiffGameImageLoader {
    
    public static enum ImageMode {
        ALL, FIRST_IMAGE_ONLY;
    }
    
    public static interface Callback {
        public void onUrlsOnly(List<String> imageUrls);
        public void onFilesReady(String firstImagePath, String secondImagePath);
    }
    
    private final Context appContext;
    private final String cacheDir;

    public DiffGameImageLoader(Context context) {
        // Uses the passed context rather than appContext, which has not been assigned yet at this
        // point.
        cacheDir = createCacheDir(context);
        appContext = context.getApplicationContext();
    }
    
    private String createCacheDir(Context context) {
        String rootCacheDir = context.getExternalCacheDir().getAbsolutePath();
        String subCacheDir = FileUtils.joinPath(rootCacheDir, "diffGame");
        FileUtils.createDirectory(subCacheDir, false);
        return subCacheDir;
    }

    /**
     * On success, files must hold at least one entry, and at least two in ALL mode; in
     * FIRST_IMAGE_ONLY mode the second path is always null.
     */
    final void deliver(boolean success, Callback callback, List<String> urls, List<FileDownloader.DownloadedFile> files, ImageMode mode) {
        if (!success) {
            callback.onUrlsOnly(urls);
        } else {
            String firstImagePath = files.get(0).getPath();
            String secondImagePath = null;
            if (mode==ImageMode.ALL) {
                secondImagePath = files.get(1).getPath();
            }
            callback.onFilesReady(firstImagePath, secondImagePath);
        }
    }
    
    public void loadImages(DiffGame game, ImageMode mode, Callback callback) {
        UrlResolver urlResolver = UrlResolverProvider.get(appContext);
        List<String> urls = new ArrayList<String>(2);
        // Only the two named modes add URLs, so the list holds one URL for FIRST_IMAGE_ONLY and
        // two for ALL.
        if (mode == ImageMode.FIRST_IMAGE_ONLY) {
            urls.add(urlResolver.resolve(game.getImageUrls()[0]));
        } else if (mode == ImageMode.ALL){
            urls.add(urlResolver.resolve(game.getImageUrls()[0]));
            urls.add(urlResolver.resolve(game.getImageUrls()[1]));
        }
        File cacheFolder = appContext.getExternalCacheDir();
        new FileDownloader(cacheFolder).download(appContext, urls, cacheDir, 2, 30000L, new ImagesDownloadListener(this, callback, mode));
    }
}
