package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.bitmap.ErrorCode;
import com.ixneren.common.math.MathUtils;

public class CroppedSource extends ImageSource {

    private String key;
    private ImageSource source;
    private Bitmap bitmap = null;
    private float cutLeft;
    private float cutTop;
    private float cutRight;
    private float cutBottom;

    /**
     * Creates a cropped source from a given image source and cropping rectangle.
     * @param source the source image to crop
     * @param cropLeft the crop rectangle in the range [0,1].  The actual point will be cropLeft * width
     * @param cropTop the crop rectangle top bound, in the range [0,1].  The actual point will be cropTop * height
     * @param cropRight the crop rectangle right bound, in the range [0,1].  The actual point will be cropRight * width
     * @param cropBottom the crop rectangle bottom bound the range [0,1].  The actual point will be cropBottom * height
     */
    public CroppedSource(ImageSource source, float cropLeft, float cropTop, float cropRight, float cropBottom) {
        this.source = source;

        DebugLog.assertTrue(cropLeft >= 0 && cropLeft <= 1.0f);
        DebugLog.assertTrue(cropTop >= 0 && cropTop <= 1.0f);
        // Right must exceed left and bottom exceed top, so the crop is never empty.
        DebugLog.assertTrue(cropRight > cropLeft && cropRight <= 1.0f);
        DebugLog.assertTrue(cropBottom > cropTop && cropBottom <= 1.0f);


        cutLeft = cropLeft;
        cutTop = cropTop;
        cutRight = cropRight;
        cutBottom = cropBottom;

        // The crop fractions are part of the key, so different crops of one source cache
        // separately, while the wrapped source keeps its own key.
        key = source.getKey() + "-cut:" + cropLeft + "," + cropTop + "," + cropRight + "," + cropBottom;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public synchronized Bitmap render(Context context, int renderWidth, int renderHeight) {
        if (bitmap != null) {
            return bitmap;
        }

        Bitmap sourceBitmap = source.render(context, renderWidth, renderHeight);
        if (sourceBitmap == null) {
            setError(source.getError());
            return null;
        }

        try {
            // Size is the source size times the crop fraction, e.g. 1000 px wide cut 0.25–0.75
            // gives 500.
            int virtualWidth = MathUtils.toInt(sourceBitmap.getWidth() * (cutRight - cutLeft) + .1f);
            int virtualHeight = MathUtils.toInt(sourceBitmap.getHeight() * (cutBottom - cutTop) + .1f);

            Bitmap resultBitmap = Bitmap.createBitmap(virtualWidth, virtualHeight, sourceBitmap.getConfig());
            if (resultBitmap == null) {
                return null;
            }
            Canvas c = new Canvas(resultBitmap);

            // Negative offsets shift the source so the crop's top-left lands at the origin, e.g.
            // -250 for the example above.
            c.drawBitmap(sourceBitmap,
                    -MathUtils.toInt(sourceBitmap.getWidth() * this.cutLeft),
                    -MathUtils.toInt(sourceBitmap.getHeight() * this.cutTop),
                    null);
            this.bitmap = resultBitmap;
        } catch (OutOfMemoryError ex) {
            setError(ErrorCode.OUT_OF_MEMORY);
            return null;
        }
        return bitmap;
    }

    @Override
    public void release(Context context) {
        // Only drops this bitmap; the wrapped source is not released, and the next render rebuilds
        // the crop.
        if (bitmap != null) {
            bitmap = null;
            return;
        }
        return;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean isReady() {
        return bitmap != null;
    }

    public ImageSource getSource() {
        return source;
    }
}
