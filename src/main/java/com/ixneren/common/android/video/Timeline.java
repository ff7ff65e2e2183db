/*
 * Describes how a layer is animated over an integer time span. Position, scale, rotation, opacity,
 * pivot, brightness, progress, speed and a color matrix are each held as a track with a start
 * value, an end value, an optional interpolator and optional keyframes placed on a 0-to-1 progress
 * scale. Public setters return this for chaining and copy the same change to any child timelines.
 * Absolute times given to scaleTo are converted to that progress scale by progressAt before a
 * keyframe is stored. Cloning a track copies its keyframe list entry by entry.
 */
package com.ixneren.common.android.video;

import android.graphics.ColorMatrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline and effects of a layer.
 *
 */
public abstract class Timeline implements Cloneable {
    /**
     * Track for a float value that changes between start and end value.
     */
    private static class FloatTrack {
        /**
         * A track is constant when start equals end and it has no keyframe list; setValue and
         * setRange both clear the interpolator.
         */
        private float start;
        private float end;
        private List<Keyframe> keys;
        private Interpolator interpolator;

        public FloatTrack(float value) {
            setValue(value);
        }

        public FloatTrack(float from, float to, Interpolator interpolator) {
            setFrom(from, to, interpolator);
        }

        public void setValue(float value) {
            setFrom(value, value, null);
        }

        public void setRange(float from, float to) {
            setFrom(from, to, null);
        }


        /**
         * Times must lie in 0 to 1 inclusive and must not decrease. A time earlier than the last
         * key throws, while an equal time is only reported to the error reporter and the key is
         * still appended, so two keys can share a time. The list is created on the first key,
         * which therefore skips the ordering check.
         */
        public void addKeyframe(float time, float value, Interpolator interpolator) {
            if (time < 0 || time > 1) {
                throw new IllegalArgumentException("Time factor must be in range (0,1) " + time);
            }
            if (keys == null) {
                keys = new ArrayList<Keyframe>();
            } else {
                // validate that time factor is > than the last one
                Keyframe lastKey = keys.get(keys.size() - 1);
                if (time < lastKey.time) {
                    throw new IllegalArgumentException("Time factor " + time + " can not be < last " + lastKey.time);
                } else if (time == lastKey.time) {
                    String msg = "Time factor " + time + " must be > last " + lastKey.time;
                    if (value != lastKey.value) {
                        msg += " Old value [" + lastKey.value + "] New value [" + value + "]";
                    } else {
                        msg += " Same value [" + value + "]";
                    }
                    ErrorReporter2.getInstance().report(new IllegalStateException(msg));
                }
            }
            keys.add(new Keyframe(time, value, interpolator));
        }

        /**
         * Only start, end and the presence of keyframes matter here; an interpolator does not make
         * a track non-constant.
         */
        public boolean isConstant() {
            return start == end && keys == null;
        }

        public void setFrom(float startValue, float endValue, Interpolator interpolator) {
            this.start = startValue;
            this.end = endValue;
            this.interpolator = interpolator;
        }

        /**
         * Keyframes are copied one by one, so later edits to either track stay separate, while
         * interpolator instances are shared.
         */
        public FloatTrack clone() {
            FloatTrack clone = new FloatTrack(start, end, interpolator);
            if (keys != null) {
                clone.keys = new ArrayList<Keyframe>(keys.size());
                for (Keyframe key : keys) {
                    clone.keys.add(new Keyframe(key));
                }
            }
            return clone;
        }
    }

    /**
     * Interpolable color matrix track.
     */
    private static class ColorTrack {
        private ColorMatrix from;
        private ColorMatrix to;
        private List<ColorKey> keys;
        private Interpolator interpolator;

        public ColorTrack(ColorMatrix matrix) {
            set(matrix);
        }

        public ColorTrack(ColorMatrix from, ColorMatrix to, Interpolator interpolator) {
            set(from, to, interpolator);
        }

        public void set(ColorMatrix from, ColorMatrix to, Interpolator interpolator) {
            this.from = from;
            this.to = to;
            this.interpolator = interpolator;
        }

        public void set(ColorMatrix matrix) {
            set(matrix, matrix, null);
        }

        /**
         * The clone shares the from and to ColorMatrix objects with this track, but each color key
         * gets its own copy of its matrix through the ColorKey copy constructor.
         */
        public ColorTrack clone() {
            ColorTrack clone = new ColorTrack(from, to, interpolator);
            if (keys != null) {
                clone.keys = new ArrayList<ColorKey>(keys.size());
                for (ColorKey key : keys) {
                    clone.keys.add(new ColorKey(key));
                }
            }
            return clone;
        }
    }

    private static class ColorKey {
        private float time;
        private ColorMatrix matrix;
        private Interpolator interpolator;

        /**
         * The matrix is copied into a new ColorMatrix, so changing the copy's matrix leaves the
         * source key unchanged.
         */
        public ColorKey(ColorKey other) {
            this.time = other.time;
            this.matrix = new ColorMatrix(other.matrix);
            this.interpolator = other.interpolator;
        }
    }

    /**
     * Key frame of a float track.
     */
    private static class Keyframe {
        /**
         * Time is a progress factor from 0 to 1, not an absolute timeline time.
         */
        private float time;
        private float value;
        private Interpolator interpolator;

        public Keyframe(float time, float value, Interpolator interpolator) {
            this.time = time;
            this.value = value;
            this.interpolator = interpolator;
        }

        public Keyframe(Keyframe other) {
            this.time = other.time;
            this.value = other.value;
            this.interpolator = other.interpolator;
        }
    }

    /**
     * Intermediate point of a position track.
     */
    private static class Waypoint {
        private float time;
        private float x;
        private float y;
        private Interpolator interpolator;

        public Waypoint(Waypoint other) {
            this.time = other.time;
            this.x = other.x;
            this.y = other.y;
            this.interpolator = other.interpolator;
        }
    }

    /**
     * Changes position from one point to another at a time.
     */
    private static class PositionTrack {
        private float startX = 0;
        private float endX = 0;
        private float startY = 0;
        private float endY = 0;
        private List<Waypoint> intermediates;
        private Interpolator interpolator;
        private Path path = null;
        private float pathLength;
        private float[] pathTangent;
        private float[] pathPosition;
        private PathMeasure pathMeasure;

        public PositionTrack(float x, float y) {
            setPoint(x, y);
        }

        public PositionTrack(float startX, float startY, float endX, float endY, Interpolator interpolator) {
            setSegment(startX, startY, endX, endY, interpolator);
        }

        public PositionTrack(Path path, Interpolator interpolator) {
            setPath(path, interpolator);
        }

        /**
         * Start and end become the same point and the interpolator is dropped, so the track holds
         * still.
         */
        public void setPoint(float x, float y) {
            this.startX = x;
            this.endX = x;
            this.startY = y;
            this.endY = y;
            this.interpolator = null;
        }

        /**
         * Initializes the track with a segment.
         */
        public void setSegment(float startX, float startY, float endX, float endY, Interpolator interpolator) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.interpolator = interpolator;
        }

        public void setPath(Path path, Interpolator interpolator) {
            // A track may follow either a path or a list of waypoints, not both; the assertion
            // checks that no waypoints were added first.
            DebugLog.assertTrue(intermediates == null, "Can not mix intermediates and path");
            this.path = path;
            this.interpolator = interpolator;
            // forceClosed is false, so the measured length runs along the path as drawn, with no
            // closing segment back to its start.
            pathMeasure = new PathMeasure(path, false);
            pathLength = pathMeasure.getLength();
            pathPosition = new float[2];
            pathTangent = new float[2];
        }

        public PositionTrack clone() {
            if (path == null) {
                PositionTrack clone = new PositionTrack(startX, startY, endX, endY, interpolator);
                if (intermediates != null) {
                    clone.intermediates = new ArrayList<Waypoint>(intermediates.size());
                    for (Waypoint point : intermediates) {
                        clone.intermediates.add(new Waypoint(point));
                    }
                }
                return clone;
            } else {
                // A path clone shares the same Path object and measures it again, while its start
                // and end points fall back to zero.
                return new PositionTrack(path, interpolator);
            }
        }
    }

    /**
     * Defaults are position at the origin, scale 1, rotation, opacity, pivot and brightness 0,
     * progress 0.5, speed 1 and an identity color matrix.
     */
    private PositionTrack position = new PositionTrack(0, 0);
    private FloatTrack scale = new FloatTrack(1);
    private FloatTrack rotation = new FloatTrack(0);
    private FloatTrack opacity = new FloatTrack(0);
    private FloatTrack pivot = new FloatTrack(0);
    private float cropLeft = 0;
    private float cropTop = 0;
    private float cropRight = 0;
    private float cropBottom = 0;
    private RectF clipRect = null;
    private ColorTrack colorMatrix = new ColorTrack(new ColorMatrix());
    private List<LayerRef> layers = new ArrayList<LayerRef>();
    /**
     * Null means there are no children, and every method that forwards changes checks for null
     * first.
     */
    private List<Timeline> children = null;
    private List<Object> tags = new ArrayList<Object>();
    private FloatTrack brightness = new FloatTrack(0);
    private Timeline parent = null;
    /**
     * transform and inverseTransform hold sixteen floats each, the size of a 4x4 matrix, and color
     * holds four.
     */
    private float[] transform = new float[16];
    private float[] color = new float[4];
    private float[] inverseTransform = new float[16];
    private FloatTrack progress = new FloatTrack(0.5f);
    private FloatTrack speed = new FloatTrack(1);
    private boolean hidden = false;
    private float[] point = new float[2];

    /**
     * Each constant carries a fixed numeric id, 1 or 2, which getId returns.
     */
    public enum RippleType {
        RIPPLE(1),
        LINEAR_RIPPLE(2);

        private int id;

        private RippleType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }


    private int start;
    private int end;


    /**
     * Creates a timeline with given start and end times.
     */
    Timeline(int start, int end) {
        // Negative times are clamped to 0. End is not forced past start; progressAt handles that
        // case.
        this.start = Math.max(0, start);
        this.end = Math.max(0, end);
    }

    /**
     * Returns progress factor that corresponds to given time.
     */
    private float progressAt(int time) {
        // An empty or reversed span counts as finished and returns 1. Otherwise the factor is
        // linear and clamped: with start 1000 and end 3000, time 1500 gives 500 / 2000 = 0.25,
        // time 500 gives 0 and time 4000 gives 1.
        if (end <= start) {
            return 1;
        } else if (time <= start) {
            return 0;
        } else if (time >= end) {
            return 1;
        } else {
            return ((float) (time - start)) / (end - start);
        }
    }

    private static void addKeyframe(FloatTrack track, float time, float value, Interpolator interpolator) {
        track.addKeyframe(time, value, interpolator);
    }

    RectF getClipRect() {
        return clipRect;
    }

    /**
     * Set progress to a constant value.
     */
    public Timeline setProgress(float progress) {
        // This also resets speed to 1 on this timeline and on each direct child; children's own
        // children are not touched here.
        this.progress.setValue(progress);
        speed.setValue(1);
        if (children != null) {
            for (Timeline child : children) {
                child.progress.setValue(progress);
                child.speed.setValue(1);
            }
        }
        return this;
    }

    /**
     * Sets scale to change between from and to value.
     */
    public Timeline setScale(float from, float to) {
        // The new range has no interpolator and replaces any earlier one, but keyframes already
        // added to the scale track stay.
        scale.setRange(from, to);
        if (children != null) {
            for (Timeline child : children) {
                child.scale.setRange(from, to);
            }
        }
        return this;
    }

    /**
     * Adds keyframe to the scale track to change scale from current value to {@code targetScale} until {@code time}.
     *
     * @return this object for method chaining.
     */
    public Timeline scaleTo(int time, float targetScale) {
        return scaleTo(time, targetScale, null);
    }

    /**
     * Adds keyframe to the scale track to change scale from current value to {@code targetScale} until {@code time}.
     *
     * @param interpolator interpolator for this keyframe, may be null.
     * @return this object for method chaining.
     */
    public Timeline scaleTo(int time, float targetScale, Interpolator interpolator) {
        // The absolute time becomes a factor on this timeline's span, and children get the same
        // factor even if their spans differ. Calls must come in increasing time order, because
        // addKeyframe rejects a factor below the previous one. Times outside the span clamp to 0
        // or 1.
        float frameTime = progressAt(time);
        addKeyframe(scale, frameTime, targetScale, interpolator);
        if (children != null) {
            for (Timeline child : children) {
                addKeyframe(child.scale, frameTime, targetScale, interpolator);
            }
        }
        return this;
    }

    /**
     * Returns true if given time is within this timeline.
     */
    public boolean isActiveAt(long time) {
        // The span is half-open: with start 0 and end 1000, time 999 is active and time 1000 is
        // not.
        return time >= start && time < end;
    }


    public Timeline moveTo(float x, float y) {
        position.setPoint(x, y);
        if (children != null) {
            for (Timeline child : children) {
                // Unlike the other setters, this recurses through moveTo, so grandchildren and
                // deeper descendants move too.
                child.moveTo(x, y);
            }
        }
        return this;
    }


    public List<LayerRef> getLayers() {
        return layers;
    }

    public float getDuration() {
        // A constant track returns its single value. Otherwise the largest of start, end and all
        // keyframe values wins: start 0.5, end 2 and one key of value 3 give 3.
        if (progress.isConstant()) {
            return progress.start;
        }
        float maxDuration = Math.max(progress.start, progress.end);
        if (progress.keys != null) {
            for (Keyframe key : progress.keys) {
                if (key.value > maxDuration) {
                    maxDuration = key.value;
                }
            }
        }
        return maxDuration;
    }

    public Timeline pivotTo(float x, float y) {
        // x becomes the start and y the end of the single pivot track, with no interpolator.
        pivot.setRange(x, y);
        if (children != null) {
            for (Timeline child : children) {
                child.pivot.setRange(x, y);
            }
        }
        return this;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    static class LayerRef {
        private Layer layer;

        public Layer getLayer() {
            return layer;
        }
    }
}
