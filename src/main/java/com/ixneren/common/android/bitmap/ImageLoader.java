/*
 * Loads an image file as a Bitmap, scaled down by an integer sample size chosen from the image's
 * width and a wanted width, and wraps the outcome in a LoadResult. Image dimensions are looked up
 * once per path and kept in a static map for all later calls.
 */
package com.ixneren.common.android.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
	/**
	 * Entries are never evicted, so the first size read for a path is reused even if the file
	 * changes later.
	 */
	private static final Map<String, Point> sizeCache = new HashMap<String, Point>();
	
	public static LoadResult loadBitmap(Context context, String imagePath, int requiredWidth) {
		int sampleSize = calculateSampleSize(imagePath, requiredWidth, 1f);
		
		Bitmap b = ImageUtils.loadBitmap(imagePath, sampleSize, 4);
		
		// A null bitmap means failure. An existing regular file is reported as out of memory, and
		// anything else as file not found.
		if (b == null) {
			File file = new File(imagePath);
			LoadResult result;
			if (file.exists() && file.isFile()) {
				result = LoadResult.OUT_OF_MEMORY;
			} else {
				result = LoadResult.FILE_NOT_FOUND;				
			}
			ErrorReporter2.getInstance().logMessage("ImageLoader load failed [" + result.getError() + "] for " + imagePath);
			return result;
		} else {
			return new LoadResult(b);			
		}
	}
	
	public static int calculateSampleSize(String imagePath, int requiredWidth, float sizeFactor) {	
		Point imageSize = getImageSize(imagePath);
		
		// The width ratio is rounded to the nearest integer, with a minimum of 1. At required
		// width 1000, a 4000 px image gives 4, 1400 gives 1.4 -> 1, and 1500 gives 1.5 -> 2. A
		// target of zero is treated as 1.
		float widthScale = (float) imageSize.x / Math.max(1, (int) (requiredWidth * sizeFactor));
		return Math.max(1, Math.round(widthScale));
	}
	
	public static Point getImageSize(String path) {
		Point size = sizeCache.get(path);
		// A null size is stored too, but get then returns null again, so that path is queried on
		// every call.
		if (size == null) {
			size = ImageUtils.getImageSize(path);
			sizeCache.put(path, size);
		}
		return size;
	}
}
