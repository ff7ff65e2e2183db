/*
 * Paints translucent white over the image. Each touch stroke is stamped into a full-size stroke
 * layer, merged into a persistent whiten layer on ACTION_UP, and saved as an undo bitmap;
 * onDispose composites that layer onto the current bitmap. Touch points go through the host's
 * screen-to-bitmap mapping, and the brush radius is divided by the image scale, so stamps land in
 * bitmap pixels. CLEAR paints the current bitmap's own pixels into the stroke layer, and MOVE pans
 * instead of painting. onActivate creates both layers and resetUndo drops them.
 */
package com.ixneren.photosuite.editor.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import app.photosuite.resources.R;

import com.ixneren.common.android.DimensUtils;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.common.math.Vector2;
import com.ixneren.photosuite.editor.UndoManager;
import com.ixneren.photosuite.editor.ui.ToolbarTabButton;

public class WhitenPlugin extends EditorTool {
	enum WhitenTool {
		WHITEN, 
		CLEAR,
		MOVE
	}
	private WhitenTool tool;
	private ToolbarTabButton whitenButton;
	private ToolbarTabButton removeButton;
	private ToolbarTabButton moveButton;

	private Bitmap strokeBitmap;
	private Canvas strokeCanvas;
	private Paint brushPaint;
	private Paint overlayPaint;
	private Paint restorePaint;
	private float lastX;
	private float lastY;

	private float brushRadius;
	private float stepSize;

	Bitmap whitenBitmap;
	Canvas whitenCanvas;

	private Matrix matrix = new Matrix();
	private float[] point = new float[2];
	private Vector2 lastTouch = new Vector2();

	/**
	 * Needs createToolbarView to have run first, since the buttons are dereferenced and onActivate
	 * calls this.
	 */
	void setTool(WhitenTool tool) {
		this.tool = tool;
		whitenButton.setChecked(tool == WhitenTool.WHITEN);
		removeButton.setChecked(tool == WhitenTool.CLEAR);
		moveButton.setChecked(tool == WhitenTool.MOVE);
	}
	
	private void stampAt(float x, float y) {
		// Null after resetUndo and before the next onActivate, so stamps are dropped in
		// that window.
		if (strokeCanvas == null) {
			return;
		}

		point[0] = x;
		point[1] = y;
		host().getScreenToBitmapMapping().mapPoints(point);
		float r = brushRadius / getImageScale();
		// A new blur filter is made per stamp because the radius follows the zoom; e.g. a 72 px
		// brush at scale 2 gives r = 36 bitmap pixels with a 10.8 blur.
		brushPaint.setMaskFilter(new BlurMaskFilter(r * 0.3f, BlurMaskFilter.Blur.INNER));
		if (tool == WhitenTool.CLEAR) {
			restoreAt(point[0], point[1]);
		} else {
			strokeCanvas.drawCircle(point[0], point[1], r, brushPaint);
		}
		// Kept in screen coordinates, which is what stampLine measures against.
		lastX = x;
		lastY = y;
	}

	private boolean stampLine(float x, float y) {
		float dx = x - lastX;
		float dy = y - lastY;
		float distanceSquared = dx * dx + dy * dy;

		// The step is a quarter of the brush radius, at least 1 px. Moves shorter than one step
		// stamp nothing and leave lastX and lastY unchanged, so small moves accumulate.
		stepSize = Math.max(1, brushRadius / 4);
		if (distanceSquared < stepSize * stepSize) {
			return false;
		}

		double distance = Math.sqrt(distanceSquared);
		// Rounded to the nearest count, e.g. a 40 px move with an 18 px step gives (int)(2.22 +
		// 0.5) = 2 steps of 20 px each.
		int steps = (int) (distance / stepSize + 0.5);
		dx = dx / steps;
		dy = dy / steps;
		for (int i = 0; i < steps; i++) {
			// Each stampAt updates lastX and lastY, so lastX + dx advances along the segment on
			// every iteration.
			stampAt(lastX + dx, lastY + dy);
		}
		return true;
	}

	private void restoreAt(float x, float y) {
		// The shader samples the current bitmap at the same canvas coordinates, so CLEAR stamps
		// the unwhitened pixels at 0.75 of the brush radius and alpha 64.
		Shader shader = new BitmapShader(getCurrentBitmap(), 
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		restorePaint.setShader(shader);
		float r = brushRadius / getImageScale() * 0.75f;
		restorePaint.setMaskFilter(new BlurMaskFilter(r * 0.3f, BlurMaskFilter.Blur.NORMAL));
		strokeCanvas.drawCircle(x, y, r, restorePaint);
	}

	@Override
	public boolean hasChanges() {
		return super.hasChanges();
	}

	@Override
	public void onAttach() {
		Context context = getContext();
		brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The alpha byte is 0x05, so a single stamp is faint and overlapping stamps build up
		// gradually.
		brushPaint.setColor(0x05FFFFF0);
		overlayPaint = new Paint();
		overlayPaint.setAlpha(128);
		restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		restorePaint.setAlpha(64);
		// 24 dp converted to pixels and truncated to a whole number.
		brushRadius = (int)DimensUtils.dpToPx(context, 24);
	}

	@Override
	public void onDetach() {
		if (whitenButton!=null) {
			whitenButton.setOnClickListener(null);
		}
		
		if (removeButton!=null) {
			removeButton.setOnClickListener(null);
		}
		
		if (moveButton!=null) {
			moveButton.setOnClickListener(null);
		}
		super.onDetach();
	}
	@Override
	public void onActivate() {
		super.onActivate();
		host().setHelp(new int[] {R.layout.help_plugin_whiten_1}, new String[]{"help_video_whiten"});
		setTool(WhitenTool.MOVE);
		// Both layers match the full-size bitmap, so mapped bitmap coordinates can be drawn into
		// them directly.
		strokeBitmap = getFullSizeBitmap();
		strokeCanvas = new Canvas(strokeBitmap);
		whitenBitmap = getFullSizeBitmap();
		whitenCanvas = new Canvas(whitenBitmap);

		setTouchMode(TouchMode.SINGLE_FINGER);
	}

	@Override
	public void resetUndo() {
		strokeCanvas = null;
		whitenCanvas = null;
		strokeBitmap = null;
		whitenBitmap = null;
		super.resetUndo();
	}

	@Override
	public void onDrawAt(float screenX, float screenY, Canvas preview) {
		// Places the bitmap point (screenX, screenY) at the preview center, scaled by the image
		// scale. The image, the whiten layer and the stroke layer at alpha 128 are then drawn
		// through the same matrix.
		matrix.reset();
		matrix.postTranslate(-screenX, -screenY);
		matrix.postScale(getImageScale(), getImageScale());
		matrix.postTranslate(preview.getWidth()/2, preview.getHeight()/2);

		preview.drawBitmap(getCurrentBitmap(), matrix, null);
		preview.drawBitmap(whitenBitmap, matrix, null);
		preview.drawBitmap(strokeBitmap, matrix, overlayPaint);
	}

	@Override
	public void onUndoRestored(UndoState state) {
		if (state instanceof UndoManager.InitialPluginState) {
			// Returning to the initial state clears the whiten layer in place; other states reload
			// a saved bitmap asynchronously through ImageLoadCallback.
			whitenBitmap.eraseColor(Color.TRANSPARENT);
			setImageChanged(false);
			invalidateHost();
		} else {
			loadBitmap(((ImageState) state).getBitmapId(), new ImageLoadCallback(this));
		}
	}

	@Override
	public void onDispose() {
		Bitmap bitmap = getCurrentBitmap();
		Canvas canvas = new Canvas(bitmap);
		// The whiten layer is drawn at full opacity here; its translucency comes from the brush
		// colour and the overlay alpha used when strokes were merged.
		canvas.drawBitmap(whitenBitmap, 0, 0, null);
	}

	@Override
	public boolean onUnhandledTouch(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (tool == WhitenTool.MOVE) {
				lastTouch.x = event.getX();
				lastTouch.y = event.getY();
			} else {
				// Each new stroke starts on an empty stroke layer.
				strokeBitmap.eraseColor(Color.TRANSPARENT);
				stampAt(event.getX(), event.getY());
				showMagnifier((int) brushRadius, event.getX(), event.getY());
				invalidateHost();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (tool == WhitenTool.MOVE) {
				float dx = event.getX() - lastTouch.x;
				float dy = event.getY() - lastTouch.y;
				// Pans by the finger's movement since the last event and keeps the current scale.
				host().setPlace(getImageScreenCenterX() + dx, getImageScreenCenterY() + dy, getImageScale());
				lastTouch.x = event.getX();
				lastTouch.y = event.getY();
			} else {
				// Batched historical samples are stamped in order, so fast moves leave no gaps.
				for (int h = 0; h < event.getHistorySize(); h++) {
					stampLine(event.getHistoricalX(h), event.getHistoricalY(h));
				}
				stampLine(event.getX(), event.getY());
				invalidateHost();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (tool == WhitenTool.MOVE) {
				host().endPlaceChange();
			} else {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					// Only a completed stroke is merged into the whitening layer
					whitenCanvas.drawBitmap(strokeBitmap, 0, 0, overlayPaint);
					saveBitmapState(whitenBitmap);
					setImageChanged(true);
				} else {
					// A cancelled stroke is dropped without merging or saving.
					refreshButtons();
				}
				strokeBitmap.eraseColor(Color.TRANSPARENT);
				invalidateHost();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Only the two layers are drawn here; the base image is not drawn by this method.
		applyImageMatrix(matrix);
		canvas.drawBitmap(whitenBitmap, matrix, null);
		canvas.drawBitmap(strokeBitmap, matrix, overlayPaint);
	}

	@Override
	public View createToolbarView() {
		View toolbar = getLayoutInflater().inflate(R.layout.plugin_whiten, null);
		whitenButton = toolbar.findViewById(R.id.whiten);
		whitenButton.setDimmedWhenNotChecked(true);
		whitenButton.setOnClickListener(new WhitenClickListener(this));

		removeButton = toolbar.findViewById(R.id.remove);
		removeButton.setDimmedWhenNotChecked(true);
		removeButton.setOnClickListener(new ClearClickListener(this));
		
		moveButton = toolbar.findViewById(R.id.move);
		moveButton.setDimmedWhenNotChecked(true);
		moveButton.setOnClickListener(new MoveClickListener(this));
		
		return toolbar;
	}
}
