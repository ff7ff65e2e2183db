/*
 * Decodes bitmaps for collage items, reading "sticker:" paths from app resources, an external file
 * or the sticker catalog, and all other paths from disk. Disk images are first resolved against
 * the album directory, then decoded at a sample size chosen by ImageLoader and kept in a shared
 * memory cache keyed by path and sample size. The remaining helpers resolve paths the same way and
 * delegate size and metadata reads to ImageLoader.
 */
package com.ixneren.common.android.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.ImageUtils;
import com.ixneren.common.android.UriResolver;
import com.ixneren.common.android.bitmap.ImageLoader;
import com.ixneren.common.android.bitmap.LoadResult;
import com.ixneren.common.android.cache.BitmapMemoryCache;
import com.ixneren.common.android.collagemaker.model.StickerCatalog;
import com.ixneren.common.android.media.model.AssetUri;

public abstract class BitmapLoader {
	
	/**
	 * Shared by every loadBitmap call on disk paths; sticker bitmaps are decoded on each call and
	 * never stored here.
	 */
	private static BitmapMemoryCache cache = BitmapMemoryCache.createWithPercent(0.25);
	
	public static Bitmap loadBitmap(Context context, String path, int maxSize, float maxMemoryRatio, String albumDir, final StickerCatalog stickerCatalog) {
		Bitmap b = null;
		
		if (path.startsWith("sticker:")) {
			String stickerId = path.substring("sticker:".length());

            AssetUri assetUri = AssetUri.fromString(stickerId);
            if (assetUri.isFromResources()) {
                b = BitmapFactory.decodeResource(context.getResources(), assetUri.getResourceId(context));
            } else if (assetUri.isExternal()) {
                String filePath = UriResolver.resolve(context, assetUri);
                b = BitmapFactory.decodeFile(filePath);
            } else {
                // The id is neither a resource nor an external URI, so the catalog must map it; an
                // unknown id is reported and yields null rather than a bitmap.
                assetUri = stickerCatalog.getStickerUri(context, stickerId);
                if (assetUri == null) {
                    ErrorReporter2.getInstance().report(
                            new IllegalStateException(stickerId + " is supposedly a stickerid ," +
                                    "but it couldn't be found"));
                    return null;
                }
                b = BitmapFactory.decodeResource(context.getResources(), assetUri.getResourceId(context));
            }
		} else {
			// "file:" paths are relative to the album directory
			if (path.startsWith("file:")) {
				// For example "file:img.jpg" with albumDir "/sdcard/album" becomes
				// "/sdcard/album/img.jpg"; resolving before sampling makes the cache key use the
				// full path.
				path = albumDir + "/" + path.substring("file:".length());
			}

            int sampleSize = ImageLoader.calculateSampleSize(path, maxSize, maxMemoryRatio);
			// The sample size is part of the key, so the same file requested at sizes 1 and 2 is
			// cached as two entries, such as "/a.jpg:1" and "/a.jpg:2".
			String key = path + ":" + sampleSize;
			Bitmap cachedB = cache.get(key);
			// A recycled bitmap can no longer be drawn, so it is decoded again and the new bitmap
			// replaces it under the same key.
			if (null != cachedB && !cachedB.isRecycled()) {
				b = cachedB;
			} else {
				b = ImageUtils.decodeSampled(path, sampleSize, 4);
				if (b != null) {
					cache.put(key, b);
				}
			}
		}
		
		return b;
	}
	
	
	public static LoadResult getImageMetadata(Context context, String filePath, int maxSize) {
		return ImageLoader.loadBitmap(context, filePath, maxSize);
	}
	
	/**
	 * Only "file:" paths are rewritten; any other path is returned unchanged.
	 */
	public static String resolvePath(String path, String albumDir) {
		if (path.startsWith("file:")) {
			path = albumDir + "/" + path.substring("file:".length());
		} 
			
		return path;
	}
	
	
	public static Point getImageSize(String path, String albumDir) {
		return ImageLoader.getImageSize(resolvePath(path, albumDir));
	}
	
	
}
