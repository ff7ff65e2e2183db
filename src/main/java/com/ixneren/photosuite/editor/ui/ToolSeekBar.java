/*
 * Records the x of every touch and, when the centre is sticky, moves a touch near the middle onto
 * the track's centre before SeekBar sees it. The listener interface turns SeekBar's three
 * callbacks into ToolSeekBar ones by casting, so it works only when set on a ToolSeekBar.
 */
package com.ixneren.photosuite.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The seek bar of the editor tools. Its listener gets the tool's own calls; with a sticky centre, a
 * touch near the middle of the track snaps to the middle value.
 */
public class ToolSeekBar extends SeekBar {
  /**
   * A touch within this share of the track's width from its middle snaps to the middle.
   */
  private static final float STICKY_SHARE = 0.03f;

  public interface OnProgressChangeListener extends SeekBar.OnSeekBarChangeListener {
    void onSeekStart(ToolSeekBar seekBar);

    void onSeekProgress(ToolSeekBar seekBar, int progress, boolean fromUser);

    void onSeekStop(ToolSeekBar seekBar);

    @Override
    default void onStartTrackingTouch(SeekBar seekBar) {
      onSeekStart((ToolSeekBar) seekBar);
    }

    @Override
    default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      onSeekProgress((ToolSeekBar) seekBar, progress, fromUser);
    }

    @Override
    default void onStopTrackingTouch(SeekBar seekBar) {
      onSeekStop((ToolSeekBar) seekBar);
    }
  }

  private boolean stickyCenter = false;
  private float touchX = 0;

  public ToolSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setStickyCenter(boolean stickyCenter) {
    this.stickyCenter = stickyCenter;
  }

  /**
   * Where the last touch was, from the bar's left edge.
   */
  public float getTouchX() {
    return touchX;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Stored before any snapping, so getTouchX gives the finger's real position.
    touchX = event.getX();
    if (stickyCenter) {
      int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
      float center = getPaddingLeft() + trackWidth / 2f;
      // Example: a width of 520 with 10 px of padding on each side gives a 500 px track centred at
      // 260, so touches from 245 to 275 land at 260.
      if (Math.abs(event.getX() - center) <= trackWidth * STICKY_SHARE) {
        event.setLocation(center, event.getY());
      }
    }
    return super.onTouchEvent(event);
  }
}
