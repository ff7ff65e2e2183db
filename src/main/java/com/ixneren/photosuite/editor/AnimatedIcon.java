/*
 * Draws the logo bitmap centred and rotating, driven by wall-clock time since the view was created
 * or attached. For the first 11.5 seconds onDraw runs a timeline that sets a spin speed in
 * rotations per minute and a size factor, picks a frame by speed and invalidates itself to keep
 * redrawing. Once the timeline is over and the rotation wraps to 0, startTime is cleared and
 * frame0 is drawn still at full size.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.math.RangeMapper;
import com.ixneren.common.math.MathUtils;
import com.ixneren.faceeditor.R;

/**
 * A view that shows an animated version of the logo, when it starts up.
 */
public class AnimatedIcon extends View {

	private Bitmap frame0;
	private Bitmap frame10;
	private Bitmap frame20;
	private Bitmap frame40;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float rotation = 0;
	private long startTime = 0;
	private long lastFrameTime = 0;

	public AnimatedIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadFrames(context);
	}

	public AnimatedIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadFrames(context);
	}

	private void loadFrames(Context context) {
		startTime = System.currentTimeMillis();
		frame0 = BitmapFactory.decodeResource(getResources(), R.drawable.animated_logo_0);
		frame10 = BitmapFactory.decodeResource(getResources(), R.drawable.animated_logo_10);
		frame20 = BitmapFactory.decodeResource(getResources(), R.drawable.animated_logo_20);
		frame40 = BitmapFactory.decodeResource(getResources(), R.drawable.animated_logo_40);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timeline and rotation each time the view is attached to a window.
		startTime = System.currentTimeMillis();
		rotation = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = frame0;
		float factor = 1;
		// A zero startTime means the animation is over, so frame0 is drawn at factor 1 and no
		// further frame is scheduled.
		if (startTime > 0) {
			long now = System.currentTimeMillis();
			int timePassed = (int) (System.currentTimeMillis() - startTime);
			// The first frame adds no rotation, as there is no earlier frame time.
			int timePassedSinceLastFrame = (lastFrameTime == 0) ? 0 : (int) (System.currentTimeMillis() - lastFrameTime);
			lastFrameTime = now;

			float rpm = 10; // how many rotations in a minute
			// Timeline: hold still at 0.4 size for 1 s, map speed from 0 to 400 rpm by 4 s, grow
			// from 0.4 to full size by 8 s at 400 rpm, slow from 400 to 10 rpm by 11.5 s, then
			// spin at 10 rpm and factor 1.
			if (timePassed < 1000) {
				rpm = 0;
				factor = 0.4f;
			}
			else if (timePassed < 4000) {
				rpm = RangeMapper.map(1000, 4000, timePassed, 0, 400);
				factor = 0.4f;
			}
			else if (timePassed < 8000) {
				factor = RangeMapper.map(4000, 8000, timePassed, 0.4f, 1.0f);
				rpm = 400;
			}
			else if (timePassed < 11500) {
				rpm = RangeMapper.map(8000, 11500, timePassed, 400, 10);
			}

			// angle by the fraction of a minute passed since the last frame:
			float angle = (360 * timePassedSinceLastFrame * rpm) / 60000;
			// Example: at 400 rpm with 16 ms between frames the angle is 360 × 16 × 400 / 60000 =
			// 38.4 degrees. Above 200 rpm frame40 is drawn, above 100 frame20, above 50 frame10,
			// otherwise frame0.
			if (rpm > 200) {
				bitmap = frame40;
			}
			else if (rpm > 100) {
				bitmap = frame20;
			}
			else if (rpm > 50) {
				bitmap = frame10;
			}

			rotation += angle;

			// After the timeline, passing 360 snaps the rotation to exactly 0, which the stop
			// check below needs; at 10 rpm one turn takes 6 s.
			if (timePassed >= 11500 && rotation > 360) {
				rotation = 0;
			}

			rotation = rotation % 360;
			if (timePassed >= 11500 && rotation == 0) {
				startTime = 0;
			}
			else {
				invalidate();
			}
		}

		// Moves the bitmap centre to the origin, rotates about it, scales by factor times the
		// smaller view-to-bitmap ratio, then moves it to the view centre; a 100×100 bitmap in a
		// 200×100 view gets scale factor × 1, so 40×40 at factor 0.4.
		matrix.reset();
		matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
		matrix.postRotate(rotation);
		float ratioX = (float) getWidth() / (float) bitmap.getWidth();
		float ratioY = (float) getHeight() / (float) bitmap.getHeight();
		float scale = factor * MathUtils.min(ratioX, ratioY);
		matrix.postScale(scale, scale);
		matrix.postTranslate(getWidth() / 2, getHeight() / 2);

		canvas.drawBitmap(bitmap, matrix, paint);
	}

}
