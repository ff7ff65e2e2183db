package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.DrawingStroke;

import java.util.ArrayList;
import java.util.List;

/**
 * State of a drawing.
 */
public class DrawImageState extends ImageState implements UndoState, Proguard.Keep{

    private List<DrawingStroke> strokes = new ArrayList<DrawingStroke>();

    /**
     * Constructs an empty object.
     */
    public DrawImageState() {
    }

    /**
     * Constructs a copy of a state without strokes.
     */
    public DrawImageState(ImageState baseState) {
        this(baseState, null);
    }

    /**
     * Constructs a copy of a state with copies of the given strokes.
     */
    public DrawImageState(ImageState baseState, List<DrawingStroke> strokes) {
        // Only the frame and bitmap ids are copied from the base, so the timestamp stays 0.
        this.frameId = baseState.getFrameId();
        this.bitmapId = baseState.getBitmapId();
        // A null list leaves the state with no strokes. Each stroke is cloned so later edits by
        // the caller do not change the saved state.
        if (strokes != null) {
            for (DrawingStroke s : strokes) {
                this.strokes.add((DrawingStroke)s.clone());
            }
        }
    }

    public void addStroke(DrawingStroke stroke) {
        // Stored as given, not cloned; getStrokes returns this same live list.
        strokes.add(stroke);
    }

    public List<DrawingStroke> getStrokes() {
        return strokes;
    }

}
