package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * State of a cropped image.
 */
public class CropImageState extends SizeChangeImageState implements UndoState, Proguard.Keep{

    private float centerX;
    private float centerY;
    private float rotate;

    /**
     * Constructs an empty object.
     */
    public CropImageState() {
    }

    /**
     * Constructs a copy of a state with additional data about the location of the image.
     */
    public CropImageState(ImageState baseState, float width, float height, float centerX, float centerY, float rotate) {
        // The base state's ids and the new width and height go to the superclass constructor; only
        // the crop center and rotation are kept here.
        super(baseState, width, height);
        this.centerX = centerX;
        this.centerY = centerY;
        this.rotate = rotate;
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

}
