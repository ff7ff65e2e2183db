/*
 * Draws one bitmap that can be panned and pinch-zoomed, for the two side-by-side images of the
 * game. The view state is a scale plus a focus point in bitmap pixels that is drawn at the view
 * centre. GestureHandler callbacks change that state and then clamp it, so the image never zooms
 * out below fitting the view and never leaves a gap at an edge while it is larger than the view.
 * animateZoomTo stores start and target values, and onDraw interpolates between them over 200 ms.
 * A linked synchronizedView receives the same touch events, so two views pan and zoom together.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.math.MathUtils;
import com.ixneren.common.math.RangeMapper;
import com.ixneren.photosuite.editor.ui.GestureHandler;

public class DiffGameImageView extends View implements GestureHandler.Listener {

    private GestureHandler gestureHandler;
    /**
     * Start and target values of a zoom animation, set by animateZoomTo and read in onDraw.
     */
    private float endScale;
    private float startFocusX;
    private float targetFocusX;
    private float startFocusY;
    private float targetFocusY;

    private float scale = 0;
    private float focusX;
    private float focusY;
    private Bitmap bitmap = null;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Matrix imageMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    private float[] points = new float[4];

    private float minScale = 1;
    private float maxScale = 2.5f;
    /**
     * Non-zero only while a zoom animation runs; onDraw uses it as the running flag, and each
     * gesture resets it to cancel the animation.
     */
    private long animationStartTime = 0;
    private float startScale;
    
    private DiffGameImageView synchronizedView;

    public DiffGameImageView(Context context) {
        super(context);
        initGestureHandler(context);
    }

    public DiffGameImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initGestureHandler(context);
    }

    public DiffGameImageView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        initGestureHandler(context);
    }

    private void initGestureHandler(Context context) {
        gestureHandler = new GestureHandler(context, this);
    }

    /**
     * Maps the focus to the view centre. Example: focus (100, 50), scale 2, view 400x300 gives
     * (100, 50) → (0, 0) → (0, 0) → (200, 150).
     */
    private void computeImageMatrix(Matrix matrix) {
        matrix.reset();
        matrix.postTranslate(-focusX, -focusY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2, getHeight() / 2);
    }

    /**
     * Requires a non-null bitmap. If the scale is at or below the fit scale, it snaps to fit and
     * centres the image.
     */
    private void clampFocus() {
        float minScale = getScaleFit();
        if (scale <= minScale) {
            scale = minScale;
            focusX = bitmap.getWidth() / 2;
            focusY = bitmap.getHeight() / 2;
            return;
        }

        computeImageMatrix(imageMatrix);
        points[0] = 0;
        points[1] = 0;
        points[2] = bitmap.getWidth();
        points[3] = bitmap.getHeight();
        // Turns the bitmap's top-left and bottom-right corners into view coordinates, so the edges
        // can be compared with the view bounds.
        imageMatrix.mapPoints(points);

        float left = points[0];
        float top = points[1];
        float right = points[2];
        float bottom = points[3];

        // perform a second clamping:
        // if the image is smaller than the view, clamp to center
        // if it's outside of the view, clamp to nearest edge

        if (right - left < getWidth()) {
            // center horizontally:
            focusX = bitmap.getWidth() / 2;
        } else {
            // A gap on the left means the focus must move right by that gap in bitmap pixels.
            // Example: left = 20 at scale 2 adds 10 to focusX, which moves the image 20 view
            // pixels left so its edge sits at 0.
            if (left > 0) {
                focusX += left / scale;
            } else if (right < getWidth()) {
                focusX -= (getWidth() - right) / scale;
            }
        }

        if (bottom - top < getHeight()) {
            // center vertically
            focusY = bitmap.getHeight() / 2;
        } else {
            if (top > 0) {
                focusY += top / scale;
            } else if (bottom < getHeight()) {
                focusY -= (getHeight() - bottom) / scale;
            }
        }
    }

    /**
     * Skips the fit until both a bitmap and a laid-out size exist; onSizeChanged retries once the
     * size is known.
     */
    public void fitToView() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = getScaleFit();
        focusX = bitmap.getWidth() / 2;
        focusY = bitmap.getHeight() / 2;
        invalidate();
    }

    /**
     * The scale argument is a multiple of the fit scale, and the coordinates are fractions (0 to
     * 1) of the bitmap size. A bitmap must be set. The values are not clamped here; onDraw clamps
     * each animation frame.
     */
    public void animateZoomTo(float normalizedX, float normalizedY, float scale) {
        startScale = this.scale;
        endScale = getScaleFit() * scale;
        startFocusX = focusX;
        startFocusY = focusY;
        targetFocusX = normalizedX * bitmap.getWidth();
        targetFocusY = normalizedY * bitmap.getHeight();
        animationStartTime = System.currentTimeMillis();
        invalidate();
    }

    public void handleTouch(MotionEvent event) {
        gestureHandler.onTouchEvent(event);
    }

    @Override
    public void onGestureStarted(GestureHandler handler) {}

    @Override
    public void onMove(GestureHandler handler, float translationX,
            float translationY) {
        if (bitmap == null) {
            return;
        }
        animationStartTime = 0;
        // Divides by scale to turn a view-pixel drag into bitmap pixels; the focus moves against
        // the drag so the image follows the finger.
        focusX -= translationX / scale;
        focusY -= translationY / scale;
        clampFocus();
        invalidate();
    }

    @Override
    public void onScale(GestureHandler handler, float scaleDiff, float px, float py,
            float totalScale) {
        if (bitmap == null) {
            return;
        }
        animationStartTime = 0;
        scale *= scaleDiff;
        float minScale = getScaleFit();
        // maxScale is relative to the fit scale. Example: fit 0.5 and maxScale 2.5 allow scales
        // from 0.5 to 1.25.
        scale = RangeMapper.clamp(scale, minScale, minScale * maxScale);
        clampFocus();
        invalidate();
    }

    @Override
    public boolean onTouch(GestureHandler handler, MotionEvent event) {
        return false;
    }

    @Override
    public void onGestureEnded(GestureHandler handler) {
    }

    @Override
    public void onMoveEnded(GestureHandler handler, float translationX,
            float translationY) {
    }

    @Override
    public void onGestureCancelled(GestureHandler handler) {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Gets the image matrix. Only use the image matrix for drawing and 
     * clamping calculations. Do not modify it (if you'd like to get a matrix to play with, copy it first)
     * 
     * This method uses a single Matrix instance for all calls, which is not thread safe.
     * @return the image matrix
     */
    Matrix getImageMatrix() {
        // computed into a separate matrix so the drawing matrix is not modified.
        computeImageMatrix(tempMatrix);
        return tempMatrix;
    }

    /**
     * The smaller ratio makes the whole bitmap fit. Example: view 1080x800 and bitmap 2160x1200
     * give min(0.5, 0.667) = 0.5.
     */
    float getScaleFit() {
        float scaleX = (float) getWidth() / bitmap.getWidth();
        float scaleY = (float) getHeight() / bitmap.getHeight();
        return MathUtils.min(scaleX, scaleY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null) {
            return;
        }

        if (animationStartTime != 0) {
            int diff = (int) (System.currentTimeMillis() - animationStartTime);
            // Progress is the fraction of 200 ms elapsed; at 100 ms it is 0.5, so scale and focus
            // are halfway between start and target.
            float value = diff / 200.0f;

            if (value >= 1) {
                animationStartTime = 0;
                value = 1;
            } else {
                // Requests the next frame until the animation ends; on the last frame the progress
                // is capped at 1 and the flag is cleared.
                invalidate();
            }
            scale = RangeMapper.map(0, 1, value, startScale, endScale);
            focusX = RangeMapper.map(0, 1, value, startFocusX, targetFocusX);
            focusY = RangeMapper.map(0, 1, value, startFocusY, targetFocusY);

            clampFocus();
        }

        computeImageMatrix(imageMatrix);

        canvas.drawBitmap(bitmap, imageMatrix, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null || w == 0 || h == 0) {
            return;
        }
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The partner receives the event through handleTouch, which feeds its GestureHandler
        // directly and skips its onTouchEvent, so the event is not sent back here.
        if (synchronizedView != null) {
            synchronizedView.handleTouch(event);
        }
        return gestureHandler.onTouchEvent(event);
    }

    public void setBitmap(Bitmap bitmap) {
        // Fitting right away takes effect only if the view is already laid out; otherwise
        // onSizeChanged fits it later.
        this.bitmap = bitmap;
        fitToView();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setSynchronizedView(DiffGameImageView synchronizedView) {
        this.synchronizedView = synchronizedView;
    }
}
