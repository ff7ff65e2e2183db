package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * State of a mixed image.
 */
public class MixImageState extends SizeChangeImageState implements UndoState, Proguard.Keep{

    private float centerX;
    private float centerY;
    private float rotate;
    private float scale;

    /**
     * Constructs an empty object.
     */
    public MixImageState() {
    }

    /**
     * Constructs a copy of a state with additional data about the location of the image.
     */
    public MixImageState(ImageState baseState, float width, float height, float centerX, float centerY, float rotate, float scale) {
        // The base ids and the new size go to the superclass constructor; the center, rotation and
        // scale are kept here.
        super(baseState, width, height);
        this.centerX = centerX;
        this.centerY = centerY;
        this.rotate = rotate;
        this.scale = scale;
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
}
