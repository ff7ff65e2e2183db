/*
 * Warps the image with single-finger strokes in three modes, plus a MOVE mode that pans the view
 * instead of editing. All edits go into workBitmap, a mutable copy of the current bitmap made in
 * onActivate, and onDispose paints it back over the current bitmap. For a stroke, captureRegion
 * copies a square around the touch point and builds a grid of mesh vertices over it, and
 * warpRegion moves vertices and draws the region through drawBitmapMesh back onto workBitmap at
 * the same spot. SMUDGE captures on finger down and warps on every move, while ENLARGE and SHRINK
 * capture and warp once when the finger lifts. Each ACTION_UP in an editing mode saves workBitmap
 * as an undo state, and onUndoRestored swaps in the restored bitmap. createToolbarView must run
 * before onActivate, which uses its buttons and seek bar.
 */
package com.ixneren.photosuite.editor.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.ixneren.common.android.DimensUtils;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.common.math.LineMath;
import com.ixneren.common.math.RangeMapper;
import com.ixneren.common.math.Vector2;
import com.ixneren.photosuite.editor.UndoManager;
import com.ixneren.photosuite.editor.ui.ToolSeekBar;
import com.ixneren.photosuite.editor.ui.ToolbarTabButton;

import photosuite.editor.res.R;

/**
 * A tool that reshapes regions of the image by smudging, enlarging or shrinking them.
 */
public class ReshapeTool extends EditorTool implements ToolSeekBar.OnProgressChangeListener {
    enum ReshapeMode { SMUDGE, ENLARGE, SHRINK, MOVE };

    /**
     * Vertices per side of the ENLARGE and SHRINK mesh, which makes 49 x 49 cells; SMUDGE uses a
     * 3-vertex grid instead.
     */
    private static final int MESH_SCALE_ENLARGE_SHRINK = 50;

    ReshapeMode mode = ReshapeMode.SMUDGE;


    private View secondaryView;
    private ToolSeekBar radiusSeekBar;

    private ToolbarTabButton smudgeButton;
    private ToolbarTabButton enlargeButton;
    private ToolbarTabButton shrinkButton;
    private ToolbarTabButton moveButton;

    /**
     * Holds every edit until onDispose copies it onto the current bitmap; workCanvas draws into
     * it.
     */
    Bitmap workBitmap;
    Canvas workCanvas;

    /**
     * Brush radius in screen pixels, kept between minRadius and maxRadius by the seek bar mapping.
     */
    private int radius;
    private int minRadius;
    private int maxRadius;

    /**
     * Fraction by which one pinch step moves each affected vertex: ENLARGE uses 0.96 and SHRINK
     * 1.04.
     */
    private static final float STRENGTH = 0.04f;

    private Rect dirtyRect = new Rect();
    private Matrix displayMatrix = new Matrix();

    /**
     * Touch position, overwritten with bitmap coordinates once mapped through the screen-to-bitmap
     * matrix.
     */
    private float[] touchPoint = new float[2];

    private float[] meshVerts;
    private Bitmap regionBitmap;
    /**
     * Bitmap-space point of the last applied warp, used to measure how far the smudge has moved.
     */
    private float lastX, lastY;
    /**
     * Screen-space point of the previous event in MOVE mode, used for panning deltas.
     */
    private Vector2 lastTouch = new Vector2();
    /**
     * Minimum smudge step, in bitmap pixels, before the mesh is nudged again.
     */
    private float minDistance = 5f;

    boolean previewHidden = true;

    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    // caches the region around the touch point and builds a fresh mesh for it
    private void captureRegion() {
        // The screen radius is divided by the image scale to get bitmap pixels; a 100 px radius at
        // scale 2 gives a half-side of 50, so a square up to 100 x 100.
        updateRect(dirtyRect, touchPoint[0], touchPoint[1], radius / getImageScale());

        // SMUDGE needs only a 3 x 3 grid whose centre vertex moves; the pinch modes need a fine
        // grid to bend smoothly.
        if (mode == ReshapeMode.SMUDGE) {
            buildMesh(dirtyRect.width(), dirtyRect.height(), 3);
        } else {
            buildMesh(dirtyRect.width(), dirtyRect.height(), MESH_SCALE_ENLARGE_SHRINK);
        }

        lastX = touchPoint[0];
        lastY = touchPoint[1];

        // A touch outside the bitmap yields an empty rect, and no region is copied then.
        if(dirtyRect.width() > 0 && dirtyRect.height() > 0) {
            regionBitmap = Bitmap.createBitmap(workBitmap, dirtyRect.left, dirtyRect.top, dirtyRect.width(), dirtyRect.height());
        }
    }

    // warps the cached region and draws it back onto the work bitmap
    private void warpRegion() {
        Canvas canvas;
        Bitmap bitmap;
        float curX = touchPoint[0];
        float curY = touchPoint[1];

        // The region is copied once per stroke, so every warp redraws the original pixels through
        // the accumulated mesh instead of warping already warped pixels.
        if(regionBitmap!=null) {
            // A fresh bitmap starts fully transparent, and the warped region is drawn into it.
            bitmap = Bitmap.createBitmap(regionBitmap.getWidth(),regionBitmap.getHeight(),regionBitmap.getConfig());
            canvas = new Canvas(bitmap);

            if (mode == ReshapeMode.SMUDGE) {
                //define the amount that the pixels have to move since the last call to this method  (based on the mouse (finger) location) to decide whether new mesh will be calculated
                // optimized with ^2 because sqrt is a bit slow..
                float x = curX - lastX;
                // Early returns below skip the lastX/lastY update, so small moves add up until the
                // total since the last warp reaches 5 bitmap pixels.
                float y = curY - lastY;
                float optimizationDistance2 = x*x + y*y;
                boolean isEnoughMoved= optimizationDistance2 >= minDistance * minDistance;
                if (!isEnoughMoved) return;

                //skip when the touch point has left the cached region
                if (!dirtyRect.contains((int)curX, (int)curY))return;

                //only the center vertex of the mesh moves
                nudgeMesh(x, y);

                // Two cells per side match the 3 x 3 vertices, 18 floats, built in captureRegion.
                canvas.drawBitmapMesh(regionBitmap, 2, 2, meshVerts, 0, null, 0, paint);
            } else {
                //enlarge or shrink
                pinchMesh();
                // The cell count is one less than the vertex count, so the 50 x 50 grid of 5000
                // floats exactly fills the 49 x 49 cells.
                canvas.drawBitmapMesh(regionBitmap, MESH_SCALE_ENLARGE_SHRINK - 1, MESH_SCALE_ENLARGE_SHRINK - 1, meshVerts, 0, null, 0, paint);
            }

            // Written back at the same offset the region was copied from.
            workCanvas.drawBitmap(bitmap, dirtyRect.left, dirtyRect.top, null);
        }

        // Reached after a warp, or when no region is held.
        lastX = curX; lastY = curY;
    }

    final void updateModeButtons() {
        smudgeButton.setChecked(mode == ReshapeMode.SMUDGE);
        enlargeButton.setChecked(mode == ReshapeMode.ENLARGE);
        shrinkButton.setChecked(mode == ReshapeMode.SHRINK);
        moveButton.setChecked(mode == ReshapeMode.MOVE);

        // MOVE has no use for the radius slider, so the secondary toolbar is hidden; the other
        // modes show it.
        if (mode == ReshapeMode.MOVE) {
            hideToolbarAnimated();
        } else {
            int toolbarSize = getContext().getResources().getDimensionPixelSize(R.dimen.photosuite_editor_toolbar_secondary_small);
            showToolbar(secondaryView, toolbarSize);
        }
    }

    private void updateRect(Rect rect, float x, float y, float radius) {
        // Left and top are clamped at 0, and right and bottom at the bitmap size but never below
        // left and top, so the rect may be empty but is never inverted.
        int left = (int)Math.max(x - radius, 0);
        int top = (int)Math.max(y - radius, 0);
        int right = (int)Math.max(left, Math.min(x + radius, getImageBitmapWidth()));
        int bottom = (int)Math.max(top, Math.min(y + radius, getImageBitmapHeight()));

        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    private void buildMesh(float width, float height, int meshSize){
        meshVerts = new float[2 * meshSize * meshSize];

        for(int i = 0; i < meshSize; i++){
            // Vertices are spaced evenly: a width of 100 with 3 vertices gives x values 0, 50 and
            // 100.
            float locX = width / (meshSize - 1) * i;
            float locY = height / (meshSize - 1) * i;
            for(int j = 0; j < meshSize; j++){
                // column i gets x = locX, row i gets y = locY
                meshVerts[(meshSize * j + i) * 2] = locX;
                meshVerts[(meshSize * i + j) * 2 + 1] = locY;
            }
        }

    }


    /**
     * Pulls mesh vertices within half the region width of the region's middle, along their line
     * from that middle. One call is one step of STRENGTH, and vertices at or past the radius stay
     * put.
     */
    private void pinchMesh() {
        // The centre is taken as (radius, radius), half the width on both axes.
        float radius = dirtyRect.width() * 0.5f;
        Vector2 center = new Vector2(radius, radius);
        LineMath lineMath = new LineMath();
        Vector2 buffer = new Vector2();
        Vector2 point = new Vector2();

        for (int x = 0; x < MESH_SCALE_ENLARGE_SHRINK; x++) {
            for (int y = 0; y < MESH_SCALE_ENLARGE_SHRINK; y++) {
                int i = (x + y * MESH_SCALE_ENLARGE_SHRINK) * 2;
                point.set(meshVerts[i], meshVerts[i + 1]);
                lineMath.set(center.x, center.y, point.x, point.y);
                float pointDist = lineMath.length();

                if (pointDist < radius) {
                    // Finds the point at the full radius on the line from the centre through the
                    // vertex, then uses the line from that point to the vertex.
                    lineMath.getPointAtDistance(radius, buffer, false);
                    lineMath.set(buffer.x, buffer.y, point.x, point.y);
                    // The vertex's distance from that edge point is scaled: with a radius of 50
                    // and a vertex 10 from the centre, ENLARGE turns the edge distance 40 into
                    // 38.4, pushing the vertex out to 11.6.
                    float factor = mode == ReshapeMode.ENLARGE ? (1 - STRENGTH) : (1 + STRENGTH);
                    lineMath.getPointAtDistance(lineMath.length() * factor, point, false);
                    meshVerts[i] = point.x;
                    meshVerts[i + 1] = point.y;
                }
            }
        }
    }

    /**
     * Moves only the centre vertex by a fifth of the finger movement, so a move of (10, -5) shifts
     * it by (2, -1); the shift builds up over the stroke because the mesh is rebuilt only on the
     * next capture.
     */
    private void nudgeMesh(float x, float y){
        //indices 8 and 9 hold the center vertex of the 3x3 mesh
        meshVerts[8] += x / 5;
        meshVerts[9] += y / 5;
    }

    @Override
    public void onDetach() {
        if (radiusSeekBar != null) {
            radiusSeekBar.setOnSeekBarChangeListener(null);
        }

        if (smudgeButton != null) {
            smudgeButton.setOnClickListener(null);
        }

        if (enlargeButton != null) {
            enlargeButton.setOnClickListener(null);
        }

        if (shrinkButton != null) {
            shrinkButton.setOnClickListener(null);
        }

        if (moveButton != null) {
            moveButton.setOnClickListener(null);
        }

        super.onDetach();
    }
    @Override
    public void onActivate() {
        super.onActivate();

        // Registers a single help layout and its matching video key for this tool.
        host().setHelp(new int[] {R.layout.help_plugin_reshape_1},
                new String[] {"help_video_reshape"});

        mode = ReshapeMode.SMUDGE;
        updateModeButtons();

        // The minimum radius is the smaller of 24dp and 5% of the shorter screen side; the maximum
        // is 30% of that side.
        int defaultRadius = (int) DimensUtils.dpToPx(getContext(), 36f);
        minRadius = (int) Math.min(DimensUtils.dpToPx(getContext(), 24f), Math.min(getScreenHeight(), getScreenWidth()) * 0.05f);
        maxRadius = (int) (Math.min(getScreenHeight(), getScreenWidth()) * 0.3f);
        radius = defaultRadius;
        // The seek bar position is derived from the default radius; with limits of 54 and 324 px,
        // a 108 px radius maps to progress 20.
        radiusSeekBar.setProgress((int) RangeMapper.map(minRadius, maxRadius, radius, 0f, 100f));

        // A mutable copy, so strokes never touch the current bitmap until onDispose.
        workBitmap = getCurrentBitmap().copy(getCurrentBitmap().getConfig(), true);
        workCanvas = new Canvas(workBitmap);
        // Only single-finger touches reach onUnhandledTouch for editing or panning.
        setTouchMode(TouchMode.SINGLE_FINGER);

        // Keeps onDraw blank until the animation into place ends.
        previewHidden = true;
        setEnabled(true);

        host().animateToPlace(getImageScreenCenterX(), getImageScreenCenterY(), getImageScale(), new AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewHidden = false;
                invalidateHost();
            }
        });
    }

    @Override
    public void resetUndo() {
        // Drops the work bitmaps and the cached region before the base class resets undo.
        workCanvas = null;
        workBitmap = null;
        regionBitmap = null;
        super.resetUndo();
    }

    @Override
    public void onDrawAt(float centerX, float centerY, Canvas canvas) {
        // Maps bitmap point (centerX, centerY) to the canvas centre at image scale; with centerX
        // 200, scale 2 and width 400, x goes 200 → 0 → 0 → 200.
        displayMatrix.reset();
        displayMatrix.postTranslate(-centerX, -centerY);
        displayMatrix.postScale(getImageScale(), getImageScale());
        displayMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);

        canvas.drawBitmap(workBitmap, displayMatrix, null);
    }


    @Override
    public void onUndoRestored(UndoState prevImageState) {
        // The initial plugin state means undo went past every stroke; the untouched current bitmap
        // is redrawn into the work bitmap.
        if (prevImageState instanceof UndoManager.InitialPluginState) {
            // Cleared first so transparent areas of the source don't keep old stroke pixels.
            workBitmap.eraseColor(Color.TRANSPARENT);
            workCanvas.drawBitmap(getCurrentBitmap(), 0, 0, null);
            setImageChanged(false);
            invalidateHost();
        } else {
            // A saved state replaces workBitmap entirely with the loaded bitmap, and workCanvas is
            // rebuilt to draw into it.
            loadBitmap(((ImageState) prevImageState).getBitmapId(), new ImageStateLoader() {
                @Override
                public void imageStateLoaded(Bitmap bitmap) {
                    workBitmap = bitmap;
                    workCanvas = new Canvas(workBitmap);
                    setImageChanged(true);
                    invalidateHost();
                }
            });
        }
    }


    @Override
    public void onSeekStart(ToolSeekBar seekBar) {
        host().setShowBrushSize(false);
    }

    @Override
    public void onSeekProgress(ToolSeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar's own progress, mapping 0–100 onto minRadius–maxRadius.
        radius = (int)RangeMapper.map(0f, 100f, radiusSeekBar.getProgress(), minRadius, maxRadius);
        // The brush size is given in bitmap pixels, the screen radius divided by the image scale.
        host().setBrushSize((int)(radius / getImageScale()));
        invalidateHost();
    }

    @Override
    public void onSeekStop(ToolSeekBar seekBar) {
        host().setBrushSize((int)(radius / getImageScale()));
        host().setShowBrushSize(true);
    }

    @Override
    public void onDispose() {
        // Writes the edits back by painting workBitmap over the current bitmap without any
        // transform.
        Bitmap bitmap = getCurrentBitmap();
        Canvas canvas = new Canvas(bitmap);
        displayMatrix.reset();
        canvas.drawBitmap(workBitmap, displayMatrix, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (previewHidden) {
            return;
        }

        // displayMatrix is refilled from the image's screen mapping on every frame, so values left
        // by onDrawAt or onDispose don't carry over.
        applyImageMatrix(displayMatrix);
        canvas.drawBitmap(workBitmap, displayMatrix, null);
    }

    @Override
    public boolean onUnhandledTouch(MotionEvent event) {
        // Maps screen coordinates to bitmap coordinates for the editing modes; MOVE works in raw
        // screen coordinates.
        Matrix viewToWorldMatrix = host().getScreenToBitmapMapping();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // MOVE only remembers the screen point and shows no magnifier.
                if(mode == ReshapeMode.MOVE){
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                }else {
                    // ENLARGE and SHRINK do not capture on down; their region is taken where the
                    // finger lifts.
                    if (mode == ReshapeMode.SMUDGE) {
                        touchPoint[0] = event.getX();
                        touchPoint[1] = event.getY();
                        viewToWorldMatrix.mapPoints(touchPoint);

                        captureRegion();
                    }
                    // The magnifier follows the raw screen position with the screen-pixel radius.
                    showMagnifier(radius, event.getX(), event.getY());
                    invalidateHost();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if(mode == ReshapeMode.MOVE){
                    // Pans by the change since the previous event, then stores this event so
                    // deltas don't add up twice.
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    host().setPlace(getImageScreenCenterX() + dx, getImageScreenCenterY() + dy, getImageScale());
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                }else if (mode == ReshapeMode.SMUDGE) {
                    // Batched historical samples are warped one by one, so a fast stroke follows
                    // the finger's path rather than jumping between events.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        touchPoint[0] = event.getHistoricalX(i);
                        touchPoint[1] = event.getHistoricalY(i);

                        viewToWorldMatrix.mapPoints(touchPoint);
                        warpRegion();
                    }

                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                    viewToWorldMatrix.mapPoints(touchPoint);

                    warpRegion();
                    invalidateHost();
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mode == ReshapeMode.MOVE) {
                    host().endPlaceChange();
                } else {
                    // Only a real lift applies and saves work; a cancel refreshes the buttons and
                    // saves no undo state.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A tap in ENLARGE or SHRINK applies exactly one pinch step at the lift
                        // point.
                        if (mode == ReshapeMode.ENLARGE || mode == ReshapeMode.SHRINK) {
                            touchPoint[0] = event.getX();
                            touchPoint[1] = event.getY();
                            viewToWorldMatrix.mapPoints(touchPoint);

                            captureRegion();
                            warpRegion();
                        }

                        // Every completed stroke, including one that moved too little to warp, is
                        // saved as a new undo state.
                        saveBitmapState(workBitmap);
                        setImageChanged(true);
                    } else {
                        refreshButtons();
                    }

                    // Releasing the cached region makes the next stroke capture afresh.
                    regionBitmap = null;
                    invalidateHost();
                }

                return true;
        }
        // Other actions, such as extra pointers, are left unhandled.
        return false;
    }

    @Override
    public View createToolbarView() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.plugin_reshape, null);
        secondaryView = inflater.inflate(R.layout.plugin_reshape_secondary, null);

        radiusSeekBar = secondaryView.findViewById(R.id.brush_radius);
        // The 0–100 range matches the mapping used in onActivate and onSeekProgress.
        radiusSeekBar.setMax(100);
        radiusSeekBar.setOnSeekBarChangeListener(this);

        // Each mode button sets the mode and resyncs all four buttons and the secondary toolbar
        // through updateModeButtons.
        smudgeButton = view.findViewById(R.id.mode_smudge);
        smudgeButton.setDimmedWhenNotChecked(true);
        smudgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = ReshapeMode.SMUDGE;
                updateModeButtons();
            }
        });

        enlargeButton = view.findViewById(R.id.mode_enlarge);
        enlargeButton.setDimmedWhenNotChecked(true);
        enlargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = ReshapeMode.ENLARGE;
                updateModeButtons();
            }
        });

        shrinkButton = view.findViewById(R.id.mode_shrink);
        shrinkButton.setDimmedWhenNotChecked(true);
        shrinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = ReshapeMode.SHRINK;
                updateModeButtons();
            }
        });

        moveButton = view.findViewById(R.id.mode_move);
        moveButton.setDimmedWhenNotChecked(true);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = ReshapeMode.MOVE;
                updateModeButtons();
            }
        });

        return view;
    }
}
