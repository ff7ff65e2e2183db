/*
 * Holds the ids of a bitmap and a frame, plus the wall-clock time in milliseconds when the state
 * was built. The no-argument constructor leaves both ids null and the timestamp zero.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

/**
 * State of an image.
 */
public class ImageState implements UndoState, Proguard.Keep{

    protected String bitmapId;
    protected String frameId;
    protected long timestamp;


    public ImageState() {
    }

    public ImageState(String bitmapId, String frameId) {
        this.bitmapId = bitmapId;
        this.frameId = frameId;
        this.timestamp = System.currentTimeMillis();
    }

    public String getBitmapId() {
        return bitmapId;
    }

    public String getFrameId() {
        return frameId;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
