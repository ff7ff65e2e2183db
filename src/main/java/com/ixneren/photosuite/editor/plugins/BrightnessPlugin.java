package com.ixneren.photosuite.editor.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import app.res.photosuite.R;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.photosuite.editor.UndoManager;
import com.ixneren.photosuite.editor.ui.ToolSeekBar;
import com.ixneren.photosuite.editor.ui.ToolbarTabButton;

/**
 * Image intensity plugin.
 */
public class BrightnessPlugin extends EditorTool implements ToolSeekBar.OnProgressChangeListener, View.OnClickListener {
	private static class BrightnessState implements UndoState, Cloneable {
		int brightness = 50;
		int contrast = 50;
		int saturation = 50;
		
		/**
		 * The class implements Cloneable, so the catch branch is not reached in practice. Callers
		 * still get null if clone ever throws.
		 */
		public BrightnessState copy() {
			try {
				return (BrightnessState) clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private Paint paint;

	private Bitmap filteredBitmap;
	private Canvas filteredCanvas;
	
	private ToolbarTabButton brightnessTab;
	private ToolbarTabButton contrastTab;
	private ToolbarTabButton saturationTab;

	private View secondaryView;
	private ToolSeekBar seekBar;	
	
	private BrightnessState state = new BrightnessState();


	private Matrix matrix = new Matrix();
	
	boolean suppressPreview = true;

	private void updatePreview() {
		if (!isActive()) {
			return;
		}
		// Maps each 0..100 slider value so that 50 is neutral: contrast 50 gives a 1.0 scale
		// (range 0.5 to 1.5), brightness 50 gives a 0 offset (range -50 to +50), and saturation 50
		// gives 1.0 (range 0 to 2). So the defaults produce an identity matrix.
		applyColorMatrix((float)state.contrast / 100.0f + 0.5f, (float)state.brightness - 50.0f, (float)state.saturation / 50.0f);
		invalidateHost();
	}
	
	private void updateSeekBar() {
		
		if (brightnessTab.isChecked()) {
			seekBar.setProgress(state.brightness);
		} else if (contrastTab.isChecked()) {
			seekBar.setProgress(state.contrast);
		} else if (saturationTab.isChecked()) {
			seekBar.setProgress(state.saturation);
		}
		
		invalidateHost();
	}
	
	// Scales by contrast, offsets by brightness and blends each channel with the luminance weights for saturation.
	private void applyColorMatrix(float contrast, float brightness, float saturation) {
		// With saturation 1 the weights below are all 0 and the diagonal is just contrast. With
		// saturation 0 every row gets the same luminance weights, which gives grey.
		float saturationComplement = 1.f - saturation;
		float red = 0.213f * saturationComplement;
		float green = 0.715f * saturationComplement;
		float blue = saturationComplement * 0.072f;	
		
		float[] colorMatrix = new float[] {
				(red+saturation)*contrast, contrast*green, contrast*blue, 0, brightness,
				red*contrast, (green+saturation)*contrast, contrast*blue, 0, brightness,
				red*contrast, contrast*green, contrast*(blue+saturation), 0, brightness,
				0, 0, 0, 1, 0 
		};

		paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(colorMatrix)));
		// Always filters from the current bitmap rather than filteredBitmap, so repeated calls don't
		// stack. Needs filteredCanvas, which onActivate creates.
		filteredCanvas.drawBitmap(getCurrentBitmap(), 0, 0, paint);
	}

	private void setState(BrightnessState newState) {
		if (state==null) {
			this.state = new BrightnessState();
		}
		// Compares against the defaults the tool starts from, so the image counts as changed
		// whenever a value differs from them.
		BrightnessState startState = new BrightnessState();
		boolean imageChanged = startState.brightness != newState.brightness ||
				startState.contrast != newState.contrast ||
				startState.saturation != newState.saturation;
		this.state = newState;
		setImageChanged(imageChanged);
	}


	@Override
	public void onAttach() {
		paint = new Paint();
	}


	@Override
	public void onDetach() {
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(null);
		}
		
		if (brightnessTab != null) {
			brightnessTab.setOnClickListener(null);
		}
		
		if (contrastTab != null) {
			contrastTab.setOnClickListener(null);
		}
		
		if (saturationTab != null) {
			saturationTab.setOnClickListener(null);
		}
				
		super.onDetach();
	}


	@Override
	public void onActivate() {
		super.onActivate();
		setTouchMode(TouchMode.BLOCK);
		// The filtered result is drawn into this copy, which must exist before updatePreview
		// runs at the end of this method.
		filteredBitmap = getCurrentBitmap().copy(getCurrentBitmap().getConfig(), true);
		filteredCanvas = new Canvas(filteredBitmap);
		
		brightnessTab.setChecked(true);
		contrastTab.setChecked(false);
		saturationTab.setChecked(false);
		
		setState(new BrightnessState());
		showToolbar(secondaryView, getContext().getResources().getDimensionPixelSize(R.dimen.photosuite_editor_toolbar_secondary_small));
		suppressPreview = true;

		setEnabled(true);
		float newScale = fitScale(48);
		host().animateToPlace( getScreenWidth()/2,  getScreenHeight()/2, newScale, new ResultCallback(this));
		updateSeekBar();
		updatePreview();
	}

	@Override
	public void resetUndo() {
		// With the filtered copy cleared, onDispose has nothing to copy back onto the current bitmap.
		filteredCanvas = null;
		filteredBitmap = null;
		super.resetUndo();
	}


	@Override
	public boolean isAutoApplyEnabled() {
		return true;
	}


	@Override
	public void onUndoRestored(UndoState undoState) {
		if (undoState instanceof UndoManager.InitialPluginState) {			
			// The initial state means the defaults, with no pending change.
			setState(new BrightnessState());
			setImageChanged(false);
		} else {
			DebugLog.assertTrue(undoState instanceof BrightnessState);
			// A copy, because the next drag changes the live state in place.
			setState(((BrightnessState) undoState).copy());
		}
		
		updateSeekBar();
		updatePreview();
	}

	@Override
	public void onSeekStart(ToolSeekBar seekBar) {
		setTip(null);
	}


	@Override
	public void onSeekProgress(ToolSeekBar seekBar, int progress, boolean fromUser) {
		// Also runs when updateSeekBar sets the progress from code. The image is only re-rendered
		// for user changes.
		if (brightnessTab.isChecked()) {
			state.brightness = progress;
		} else if (contrastTab.isChecked()) {
			state.contrast = progress;
		} else if (saturationTab.isChecked()) {
			state.saturation = progress;
		}
		
		if (fromUser) {
			showSeekBarTip(seekBar, formatPercent(progress));
			updatePreview();
		}
	}


	@Override
	public void onDispose() {
		// Commits the filtered preview into the current bitmap.
		if (filteredBitmap != null) {
			Canvas c = new Canvas(getCurrentBitmap());
			c.drawBitmap(filteredBitmap, 0, 0, null);	
		}
	}


	@Override
	public void onSeekStop(ToolSeekBar seekBar) {
		// Saves a copy, because the next drag mutates state in place. The top of the undo stack
		// is the current state, as for the image states, so an undo returns to the one before.
		undoStack.saveState(state.copy());
		setImageChanged(true);
		if (brightnessTab.isChecked()) {
			showSeekBarTip(seekBar, formatPercent(state.brightness));
		} else if (contrastTab.isChecked()) {
			showSeekBarTip(seekBar, formatPercent(state.contrast));
		} else if (saturationTab.isChecked()) {
			showSeekBarTip(seekBar, formatPercent(state.saturation));
		} else {
			return;
		}
		invalidateHost();
	}


	@Override
	public void onDraw(Canvas canvas) {
		if (!suppressPreview) {
			if (filteredBitmap != null) {
				applyImageMatrix(matrix);
				canvas.drawBitmap(filteredBitmap, matrix, null);
			}
		}
	}


	@Override
	public View createToolbarView() {
		View view = getLayoutInflater().inflate(
				R.layout.plugin_brightness, null);
		
		secondaryView = getLayoutInflater().inflate(
				R.layout.plugin_brightness_secondary, null);
		
		seekBar = secondaryView.findViewById(R.id.factor);
		seekBar.setMax(100);
		// The slider range of 0..100 matches the state fields, and its center of 50 is the neutral
		// value.
		seekBar.setStickyCenter(true);
		seekBar.setOnSeekBarChangeListener(this);
		
	
		brightnessTab = view.findViewById(R.id.mode_brightness);
		brightnessTab.setOnClickListener(this);
		brightnessTab.setDimmedWhenNotChecked(true);
		
		contrastTab = view.findViewById(R.id.mode_contrast);
		contrastTab.setOnClickListener(this);
		contrastTab.setDimmedWhenNotChecked(true);
		
		saturationTab = view.findViewById(R.id.mode_saturation);
		saturationTab.setOnClickListener(this);
		saturationTab.setDimmedWhenNotChecked(true);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v==brightnessTab && !brightnessTab.isChecked()) {
			brightnessTab.setChecked(true);
			contrastTab.setChecked(false);
			saturationTab.setChecked(false);
		} else if (v==contrastTab && !contrastTab.isChecked()) {
			brightnessTab.setChecked(false);
			contrastTab.setChecked(true);
			saturationTab.setChecked(false);
		} else if (v==saturationTab && !saturationTab.isChecked()) {
			brightnessTab.setChecked(false);
			contrastTab.setChecked(false);
			saturationTab.setChecked(true);
		}
		
		// Moves the slider to the value of the newly selected tab.
		updateSeekBar();
	}

}
