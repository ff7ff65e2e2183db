/*
 * Keeps its own checked flag and feeds it both into the drawable state, where a checked-state
 * background can show it, and into the view's alpha.
 */
package com.ixneren.photosuite.editor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * A tab of a tool's toolbar: checked shows in the background's checked state, and a dimmed tab
 * fades while it is not checked.
 */
public class ToolbarTabButton extends TextView implements Checkable {
  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
  private static final float DIMMED_ALPHA = 0.5f;

  private boolean checked = false;
  private boolean dimmedWhenNotChecked = false;

  public ToolbarTabButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    refreshDrawableState();
    // Alpha depends on both flags, so each of the two setters recomputes it.
    updateAlpha();
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  public void setDimmedWhenNotChecked(boolean dimmed) {
    this.dimmedWhenNotChecked = dimmed;
    updateAlpha();
  }

  private void updateAlpha() {
    setAlpha(dimmedWhenNotChecked && !checked ? DIMMED_ALPHA : 1f);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Asks for one extra slot so that mergeDrawableStates has room for state_checked; without it
    // the merge would run out of space in the array.
    int[] state = super.onCreateDrawableState(extraSpace + 1);
    if (checked) {
      mergeDrawableStates(state, CHECKED_STATE_SET);
    }
    return state;
  }
}
