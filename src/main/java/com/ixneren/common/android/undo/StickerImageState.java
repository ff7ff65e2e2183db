/*
 * Records a sticker placed on an image. It copies the frame and bitmap ids of a base state and
 * adds the sticker's image reference, width, rotation, center, opacity, vertical scale and mirror
 * flag, all read back through getters.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * State of a sticker.
 */
public class StickerImageState extends ImageState implements UndoState, Proguard.Keep {

    private String imageUri;
    private float width;
    private float rotate;
    private float centerX;
    private float centerY;
    private float opacity;
    /**
     * These defaults of 1.0 and false apply only to the no-argument constructor; the full
     * constructor overwrites both from its arguments.
     */
    private float scaleY = 1.0f;
    private boolean mirror = false;

    /**
     * Constructs an empty object.
     */
    public StickerImageState() {
    }

    /**
     * Constructs a copy of a state with additional data about the sticker.
     */
    public StickerImageState(ImageState baseState, String imageUri,float width, float rotate, float centerX, float centerY, float opacity, float scaleY, boolean mirror) {
        this.frameId = baseState.getFrameId();
        this.bitmapId = baseState.getBitmapId();
        // The timestamp is taken now rather than copied from the base state, so each sticker state
        // carries its own creation time.
        this.timestamp = System.currentTimeMillis();
        this.imageUri = imageUri;
        this.width=width;
        this.rotate=rotate;
        this.centerX=centerX;
        this.centerY=centerY;
        this.opacity=opacity;
        this.scaleY = scaleY;
        this.mirror = mirror;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public String getImageUri() {
        return imageUri;
    }

    public float getOpacity() {
        return opacity;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Returns true if this is a mirrored sticker.
     */
    public boolean isMirror() {
        return mirror;
    }

    public float getWidth() {
        return width;
    }
}
