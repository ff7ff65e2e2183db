/*
 * Stretches or squeezes the image along one axis at a time, driven by a 0–100 seek bar on which 50
 * means unchanged. Two toolbar buttons pick whether the bar edits the horizontal or the vertical
 * factor. Seek progress writes that factor into the live DietState and redraws, and each seek
 * release pushes a copy of the state onto the undo stack. onDraw previews the scaling on screen
 * once the entry animation ends, and onDispose builds the final bitmap from the same factors and
 * hands it over as the preview bitmap. createToolbarView has to run before onActivate, because
 * activation uses the buttons and seek bar it creates.
 */
package com.ixneren.photosuite.editor.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.photosuite.editor.UndoManager;
import com.ixneren.photosuite.editor.ui.ToolSeekBar;
import com.ixneren.photosuite.editor.ui.ToolbarTabButton;

import photosuite.editor.res.R;

/**
 * Changes the width or height of the image by simple scaling
 */
public class DietTool extends EditorTool implements ToolSeekBar.OnProgressChangeListener, View.OnClickListener {
    /**
     * Live settings, edited in place by the seek bar and replaced wholesale on activation or undo.
     */
    private DietState state;
    private ToolSeekBar factorSeekBar;
    private ToolbarTabButton horizontalButton;
    private ToolbarTabButton verticalButton;
    private View secondaryView;

    /**
     * While true, onDraw paints nothing; it is cleared only when the entry animation ends.
     */
    boolean previewHidden = true;

    /**
     * Maps seek progress to a scale factor around 1, with 1/400 per step: 50 gives 1.0, 0 gives
     * 0.875, 100 gives 1.125, and 70 gives 1.05.
     */
    private static float toScale(int progress) {
        return 1.0f + (progress - 50) / 400f;
    }

    /**
     * Shared by onDraw and onDispose; each one rebuilds it from scratch before use.
     */
    private Matrix matrix = new Matrix();

    @Override
    public void onActivate() {
        super.onActivate();

        // Touch input is blocked, so the seek bar and buttons are the only way to change the
        // result.
        setTouchMode(TouchMode.BLOCK);
        Context context = getContext();
        // Shows the secondary toolbar, which holds the factor seek bar, at the small secondary
        // height.
        int toolbarSize = context.getResources().getDimensionPixelSize(R.dimen.photosuite_editor_toolbar_secondary_small);
        showToolbar(secondaryView, toolbarSize);

        // Every activation starts from the neutral state, which also syncs the buttons and seek
        // bar to it.
        setState(new DietState());

        setEnabled(true);

        // The view is animated to the screen centre, and the preview stays hidden until the
        // animation completes.
        float scale = fitScale(48);
        previewHidden = true;
        host().animateToPlace(getScreenWidth() / 2, getScreenHeight() / 2, scale, new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                previewHidden = false;
                invalidateHost();
            }
        });
    }

    @Override
    public boolean isAutoApplyEnabled() {
        return true;
    }

    private void setState(DietState newState) {
        // The baseline is the default state the tool starts from, so a state with defaults
        // reports no change.
        DietState startState = new DietState();

        // Only the two factors count as a change; the mode flags are ignored, so switching
        // direction alone leaves the image unchanged.
        boolean imageChanged = (startState.horizontalFactor != newState.horizontalFactor ||
                startState.verticalFactor != newState.verticalFactor);


        state = newState;

        horizontalButton.setChecked(state.horizontalMode);
        verticalButton.setChecked(state.verticalMode);
        // The seek bar shows the factor of whichever direction the state marks as active.
        factorSeekBar.setProgress(state.horizontalMode ? state.horizontalFactor : state.verticalFactor);

        setImageChanged(imageChanged);
    }

    @Override
    public void onDetach() {
        if (factorSeekBar != null) {
            factorSeekBar.setOnSeekBarChangeListener(null);
        }
        if (horizontalButton != null) {
            horizontalButton.setOnClickListener(null);
        }
        if (verticalButton != null) {
            verticalButton.setOnClickListener(null);
        }

        super.onDetach();
    }

    @Override
    public void onAttach() {
        setEnabled(true);
    }

    @Override
    public void onUndoRestored(UndoState undoState) {
        // The initial plugin state means undo went back past every seek, so the neutral defaults
        // are restored.
        if (undoState instanceof UndoManager.InitialPluginState) {
            setState(new DietState());
            setImageChanged(false);
        } else {
            // Any other state on this stack is expected to be a DietState saved by onSeekStop.
            DebugLog.assertTrue(undoState instanceof DietState);

            // A copy, because the next drag changes the live state in place.
            DietState newState = ((DietState) undoState).copy();
            setState(newState);
        }
    }

    @Override
    public void onSeekStart(ToolSeekBar seekBar) {
    }

    @Override
    public void onSeekProgress(ToolSeekBar seekBar, int progress, boolean fromUser) {
        // The checked button, not the state's mode flags, decides which factor the progress goes
        // into.
        if (horizontalButton.isChecked()) {
            state.horizontalFactor = progress;
        } else {
            state.verticalFactor = progress;
        }

        // Redraws only; the undo entry is saved when the drag stops.
        invalidateHost();
    }

    @Override
    public void onSeekStop(ToolSeekBar seekBar) {
        // The next drag mutates state's fields in place, so a separate copy is saved. Otherwise
        // the saved entry would follow the live values. The top of the undo stack is the current
        // state, as for the image states, so an undo returns to the one before.
        undoStack.saveState(state.copy());
        // Any completed seek marks the image changed, even one that ends back at 50.
        setImageChanged(true);
    }

    @Override
    public void onDispose() {
        Bitmap newBitmap;
        Bitmap currentBitmap = getCurrentBitmap();
        int bitmapWidth = currentBitmap.getWidth();
        int bitmapHeight = currentBitmap.getHeight();

        // Starts from identity, so scales from an earlier onDraw pass are dropped.
        matrix.reset();

        // A factor of exactly 50 is neutral and adds no scale step.
        if (state.horizontalFactor != 50) {
            // The horizontal factor is mirrored: a factor of 70 gives toScale(30) = 0.95, so
            // moving right narrows the image, while the vertical factor of 70 gives 1.05 and makes
            // it taller.
            float scale = toScale(100 - state.horizontalFactor);
            matrix.postScale(scale, 1.0f, bitmapWidth/2, bitmapHeight/2);
        }

        if (state.verticalFactor != 50) {
            float scale = toScale(state.verticalFactor);
            matrix.postScale(1.0f, scale, bitmapWidth/2, bitmapHeight/2);
        }

        // The output size follows the scale factors; for example, a 1000 x 800 bitmap with a
        // horizontal factor of 70 becomes about 950 x 800.
        newBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        setPreviewBitmap(newBitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the entry animation has finished.
        if (previewHidden) {
            return;
        }

        // Begins from the matrix filled by applyImageMatrix, then applies the same scales as
        // onDispose around the canvas centre rather than the bitmap centre.
        applyImageMatrix(matrix);

        float middleX = canvas.getWidth() / 2;
        float middleY = canvas.getHeight() / 2;

        if (state.horizontalFactor != 50) {
            float scale = toScale(100 - state.horizontalFactor);
            matrix.postScale(scale, 1.0f, middleX, middleY);
        }

        if (state.verticalFactor != 50) {
            float scale = toScale(state.verticalFactor);
            matrix.postScale(1.0f, scale, middleX, middleY);
        }

        // The source bitmap is left as is; only the drawing matrix shows the scale.
        canvas.drawBitmap(getCurrentBitmap(), matrix, null);
    }

    @Override
    public View createToolbarView() {
        LayoutInflater inflater = getLayoutInflater();
        // The main toolbar holds the direction buttons, and the secondary view holds the factor
        // seek bar shown by onActivate.
        View toolbarView = inflater.inflate(R.layout.plugin_diet, null);
        secondaryView = inflater.inflate(R.layout.plugin_diet_secondary, null);

        factorSeekBar = secondaryView.findViewById(R.id.factor);
        // A maximum of 100 puts the neutral value 50 in the middle of the bar.
        factorSeekBar.setMax(100);
        factorSeekBar.setStickyCenter(true);
        factorSeekBar.setOnSeekBarChangeListener(this);

        horizontalButton = toolbarView.findViewById(R.id.mode_horizontal);
        horizontalButton.setOnClickListener(this);
        horizontalButton.setDimmedWhenNotChecked(true);
        verticalButton = toolbarView.findViewById(R.id.mode_vertical);
        verticalButton.setOnClickListener(this);
        verticalButton.setDimmedWhenNotChecked(true);

        return toolbarView;
    }

    @Override
    public void onClick(View v) {
        // Clicking the already checked button does nothing; otherwise the seek bar jumps to the
        // stored factor of the newly chosen direction, while the state's mode flags stay as they
        // were.
        if (v == horizontalButton && !horizontalButton.isChecked()) {
            horizontalButton.setChecked(true);
            verticalButton.setChecked(false);
            factorSeekBar.setProgress(state.horizontalFactor);
        } else if (v == verticalButton && !verticalButton.isChecked()) {

            horizontalButton.setChecked(false);
            verticalButton.setChecked(true);
            factorSeekBar.setProgress(state.verticalFactor);
        }
    }

    /**
     * Undo entry and live settings in one. Factors run from 0 to 100 with 50 as neutral, and the
     * mode flags record which direction the seek bar edits.
     */
    private static class DietState implements UndoState, Cloneable {
        boolean horizontalMode = true;
        boolean verticalMode = false;

        int horizontalFactor = 50;
        int verticalFactor = 50;

        /**
         * clone copies all four primitive fields, so the returned copy shares nothing with the
         * original.
         */
        public DietState copy() {
            try {
                return (DietState) clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
