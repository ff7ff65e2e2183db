package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.bitmap.ErrorCode;

/**
 * Timeline2 and SourceCache treat sources with equal keys as one image. getError stays null until
 * a subclass calls setError.
 */
public abstract class ImageSource {
    private ErrorCode error = null;

    /**
     * Gets the bitmap for this image source.
     * @return the bitmap, or null if does not exist (yet).
     */
    public abstract Bitmap getBitmap();
    /**
     * Renders the bitmap for now, if not already present.
     * @return the bitmap, or null for failure (also reflected in {@link #getError()}).
     */
    public abstract Bitmap render(Context context, int renderWidth, int renderHeight);
    public abstract void release(Context context);

    /**
     * Get an informative key for this source, for caching.
     */
    public abstract String getKey();

    protected void setError(ErrorCode error) {
        this.error = error;
    }

    public ErrorCode getError() {
        return error;
    }

    public abstract boolean isReady();
}
