/*
 * Keeps the handle's position in screen pixels and moves it by touch: a down inside its circle
 * starts a drag, and each move shifts the handle by the finger's step and reports that step to the
 * tool.
 */
package com.ixneren.photosuite.editor.plugins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.ixneren.common.android.DimensUtils;

/**
 * A handle a tool puts on the screen at (x, y): it draws as a ring and can be dragged, and its tool
 * hears each move.
 */
public class Overlay {
  public enum Type {
    NORMAL
  }

  private final Type type;
  private final EditorTool tool;
  private final float radius;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float x;
  private float y;
  private boolean dragging = false;
  private float lastX;
  private float lastY;

  public Overlay(Context context, Type type, EditorTool tool, float x, float y) {
    this.type = type;
    this.tool = tool;
    this.x = x;
    this.y = y;
    // The radius is both the drawn size and the hit area, so both scale with screen density.
    radius = DimensUtils.dpToPx(context, 16);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(DimensUtils.dpToPx(context, 2));
    paint.setColor(Color.WHITE);
  }

  public Type getType() {
    return type;
  }

  public void draw(Canvas canvas) {
    canvas.drawCircle(x, y, radius, paint);
  }

  /**
   * Takes a touch that starts on the ring, and the rest of that gesture.
   */
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // The whole disc counts as a hit, not only the stroke: a ring at (100, 100) with a 48 px
      // radius takes a down at (130, 130), because hypot gives 42.4.
      dragging = Math.hypot(event.getX() - x, event.getY() - y) <= radius;
      break;
    case MotionEvent.ACTION_MOVE:
      if (dragging) {
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        x += dx;
        y += dy;
        tool.onOverlayMoved(this, dx, dy, 1f, 0f);
        tool.invalidateHost();
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // Up and cancel end the gesture; the event is reported as handled only when it ended a drag,
      // and they skip the position update below.
      boolean wasDragging = dragging;
      dragging = false;
      return wasDragging;
    }
    // Every down and move stores its point, so the first move measures its step from the down
    // point and each later move from the move before it.
    lastX = event.getX();
    lastY = event.getY();
    // Returning true keeps the rest of a drag coming to this handle.
    return dragging;
  }
}
