/*
 * Rotates and mirrors the image by keeping a RotateState: an angle and two mirror flags. onDraw
 * previews that state on the canvas, and onDispose bakes it into the current bitmap. Both build
 * the transform in the same order about the center: rotate, then flip horizontally, then flip
 * vertically. onActivate resets the state and animates the image into place, and onUndoRestored
 * swaps in a stored or fresh state. While applied is false, onDraw draws the final transform or,
 * for 200 ms after animStartMillis, a RotateTween interpolation.
 */
package com.ixneren.photosuite.editor.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.TextView;

import app.photosuite.resources.R;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.photosuite.editor.UndoManager;

/**
 * Rotate an image.
 */
public class RotatePlugin extends EditorTool {
	/**
	 * Undo snapshot for this tool; copy relies on Object.clone, and since the class implements
	 * Cloneable the catch branch returning null is not reached.
	 */
	static class RotateState implements UndoState, Cloneable {
		/**
		 * Degrees, as Matrix.postRotate expects; zero skips the rotate step in both onDraw and
		 * onDispose.
		 */
		float rotation = 0;
		boolean mirrorVertical = false;
		boolean mirrorHorizontal = false;

		private RotateState() {
		}
		
		public RotateState copy() {
			try {
				return (RotateState) clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	RotateState state = new RotateState();
	/**
	 * onDraw draws nothing while this is true.
	 */
	boolean applied = true;
	private Matrix matrix = new Matrix();
	private TextView rotateButton;
	private TextView mirrorHButton;
	private TextView mirrorVButton;
	
	/**
	 * Zero means no animation is running; onDraw resets it to zero once the 200 ms window has
	 * passed.
	 */
	long animStartMillis = 0;
	/**
	 * Read only inside the animation window, so it must be set whenever animStartMillis holds a
	 * recent start time.
	 */
	RotateTween animation = null;
	
	@Override
	public void onAttach() {
		setEnabled(true);
	}
	
	@Override
	public void onDetach() {
		if (rotateButton!=null) {
			rotateButton.setOnClickListener(null);
		}
		
		if (mirrorHButton!=null) {
			mirrorHButton.setOnClickListener(null);
		}
		
		if (mirrorVButton!=null) {
			mirrorVButton.setOnClickListener(null);
		}

		super.onDetach();
	}
	
	@Override
	public void onActivate() {
		super.onActivate();
		setTouchMode(EditorTool.TouchMode.BLOCK);
		animStartMillis = 0;
		state = new RotateState();
		applied = true;
		setEnabled(true);

		float scale = fitScale(12);
		host().animateToPlace(getScreenWidth() / 2, getScreenHeight() / 2, scale, new RotateStartCallback(this));
		host().setHelp(null, null);
	}

	@Override
	public boolean isAutoApplyEnabled() {
		return true;
	}

	@Override
	public void onUndoRestored(UndoState state) {
		// The initial state restores an identity transform and marks the image unchanged; any
		// other state must be a RotateState, which is kept by reference rather than copied.
		if (state instanceof UndoManager.InitialPluginState) {
			this.state = new RotateState();
			setImageChanged(false);
		} else {
			DebugLog.assertTrue(state instanceof RotateState);
			this.state = (RotateState)state;
			setImageChanged(true);
		}

		invalidateHost();
	}

	@Override
	public void onDispose() {
		Bitmap bitmap = getCurrentBitmap();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The matrix is shared with onDraw, so it must be cleared before building the bake
		// transform.
		matrix.reset();
		if (state.rotation!=0) {
			// Pivots use integer division, e.g. w = 1001 pivots at x = 500.
			matrix.postRotate(state.rotation, w/2, h/2);
		}
		if (state.mirrorHorizontal) {
			matrix.postScale(-1, 1, w/2, h/2);
		}
		if (state.mirrorVertical) {
			matrix.postScale(1, -1, w/2, h/2);
		}
		// With a 90 degree rotation the result takes the rotated bounds, so a 400x300 bitmap
		// becomes 300x400.
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		setPreviewBitmap(rotatedBitmap);
	}
	@Override
	public void onDraw(Canvas preview) {
		DebugLog.flushLogs();
		if (!applied) {
			// This overwrites the matrix with the image-to-screen mapping; the post operations
			// below then apply in screen space about the preview center.
			applyImageMatrix(matrix);

			long ts = System.currentTimeMillis();
			long animDuration = 200;

			// Integer division happens before the float conversion, so a width of 1081 gives
			// 540.0.
			float halfW = preview.getWidth() / 2;
			float halfH = preview.getHeight() / 2;
			if (animStartMillis==0 || ts - animStartMillis >= animDuration) {
				animStartMillis = 0;
				if (state.rotation!=0) {
					matrix.postRotate(state.rotation, halfW, halfH);
				}
				if (state.mirrorHorizontal) {
					matrix.postScale(-1, 1, halfW, halfH);
				}
				if (state.mirrorVertical) {
					matrix.postScale(1, -1, halfW, halfH);
				}
				preview.drawBitmap(getCurrentBitmap(), matrix, null);
			} else {
				// For example, 50 ms after the start the progress is 0.25, and a tween from 0 to
				// 90 degrees draws at 22.5 degrees.
				float progress = (float)(ts - animStartMillis) / animDuration;
				float scaleX = animation.scaleX(progress);
				float rotation = animation.rotation(progress);
				float scaleY = animation.scaleY(progress);
				if (rotation!=0) {
					matrix.postRotate(rotation, halfW, halfH);
				}
				// A scale passing from 1 to -1 mirrors the image through a zero-width frame
				// halfway through.
				matrix.postScale(scaleX, 1, halfW, halfH);
				matrix.postScale(1, scaleY, halfW, halfH);
				preview.drawBitmap(getCurrentBitmap(), matrix, null);
				// Requests the next frame, so the animation keeps running until the 200 ms window
				// ends.
				invalidateHost();
			}

		}
	}

	@Override
	public View createToolbarView() {
		View toolbar = getLayoutInflater().inflate(R.layout.plugin_rotate, null);
		rotateButton = toolbar.findViewById(R.id.button_rotate_clockwise);
		rotateButton.setOnClickListener(new RotateClickListener(this));

		mirrorHButton = toolbar.findViewById(R.id.button_mirror_h);
		mirrorHButton.setOnClickListener(new MirrorHClickListener(this));
		mirrorVButton = toolbar.findViewById(R.id.button_mirror_v);
		mirrorVButton.setOnClickListener(new MirrorVClickListener(this));

		return toolbar;
	}

	/**
	 * Linear interpolation: fraction 0 gives the from value and fraction 1 gives the to value;
	 * fractions outside that range are not clamped.
	 */
	static class RotateTween {
		private float scaleXFrom;
		private float scaleXTo;
		private float scaleYFrom;
		private float scaleYTo;
		private float rotationFrom;
		private float rotationTo;

		public RotateTween(float scaleXFrom, float scaleXTo, float scaleYFrom,
				float scaleYTo, float rotationFrom, float rotationTo) {
			this.scaleXFrom = scaleXFrom;
			this.scaleXTo = scaleXTo;
			this.scaleYFrom = scaleYFrom;
			this.scaleYTo = scaleYTo;
			this.rotationFrom = rotationFrom;
			this.rotationTo = rotationTo;
		}

		public float scaleX(float fraction) {
			return scaleXFrom + (scaleXTo - scaleXFrom) * fraction;
		}

		public float rotation(float fraction) {
			return rotationFrom + (rotationTo - rotationFrom) * fraction;
		}

		public float scaleY(float fraction) {
			return scaleYFrom + (scaleYTo - scaleYFrom) * fraction;
		}

	}
}
