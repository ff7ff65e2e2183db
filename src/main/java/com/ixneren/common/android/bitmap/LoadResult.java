/*
 * Outcome of an image load, holding either a bitmap or an error code but never both.
 */
package com.ixneren.common.android.bitmap;

import android.graphics.Bitmap;

public class LoadResult {
	
	/**
	 * Every failure result is one of these shared instances, because the error constructor is
	 * private. For these, getBitmap returns null.
	 */
	public static LoadResult OUT_OF_MEMORY = new LoadResult(ErrorCode.OUT_OF_MEMORY);
	public static LoadResult FILE_NOT_FOUND = new LoadResult(ErrorCode.FILE_NOT_FOUND);
	public static LoadResult CANCELLED = new LoadResult(ErrorCode.CANCELLED);
	
	private Bitmap bitmap;
	private ErrorCode error;

	
	public LoadResult(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	private LoadResult(ErrorCode error) {
		this.error = error;
	}
		
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public ErrorCode getError() {
		return error;
	}
}
