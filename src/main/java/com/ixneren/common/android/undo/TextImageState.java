/*
 * Records a text overlay on an image. It copies the frame and bitmap ids of a base state and keeps
 * the text spec together with width, rotation, uniform scale, a separate vertical scale and the
 * center point.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.textrendering.TextSpec;

/**
 * State of a text.
 */
public class TextImageState extends ImageState implements UndoState, Proguard.Keep{

    private TextSpec textSpec;
    private float width;
    private float rotate;
    private float scale;
    private float centerX;
    private float centerY;
    /**
     * This stays 1.0 only when the no-argument constructor is used; the full constructor sets it
     * from its argument.
     */
    private float scaleY = 1.0f;

    /**
     * Constructs an empty object.
     */
    public TextImageState() {
    }

    /**
     * Constructs a copy of a state with additional data about the text.
     */
    public TextImageState(ImageState baseState, TextSpec textSpec,float width, float rotate, float scale, float centerX, float centerY, float scaleY) {
        this.frameId = baseState.getFrameId();
        this.bitmapId = baseState.getBitmapId();
        // As with stickers, the creation time is new and not inherited from the base state, and
        // the text spec reference is stored as given.
        this.timestamp = System.currentTimeMillis();
        this.textSpec=textSpec;
        this.width=width;
        this.rotate=rotate;
        this.scale=scale;
        this.centerX=centerX;
        this.centerY=centerY;
        this.scaleY = scaleY;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScale() {
        return scale;
    }

    public float getScaleY() {
        return scaleY;
    }

    public TextSpec getTextSpec() {
        return textSpec;
    }

    public float getWidth() {
        return width;
    }
}
