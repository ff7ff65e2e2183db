/*
 * Defines the surface that tools use to reach the editor screen: they read the image and where it
 * sits on the screen, move it with animateToPlace or setPlace, and drive the toolbars, undo
 * controls, tips and help. Tools in this package reach it through host(); UpdateTask, for example,
 * posts its redraw ticks on getView().
 */
package com.ixneren.photosuite.editor.plugins;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.ixneren.photosuite.editor.UndoManager;

/**
 * The editor screen as the tools see it: the image, its place on the screen, the toolbars, the
 * undo controls, tips and help. Screen coordinates are those of getView().
 */
public interface ToolHost {
  /**
   * The view mode while a secondary toolbar shows: the image keeps clear of it.
   */
  int VIEW_MODE_SECONDARY_TOOLBAR = 1;

  String getFrameId();

  UndoManager getUndoManager();

  /**
   * Puts the image back in its default place.
   */
  void reset();

  /**
   * The tool's help pages (layouts) with their video keys; null for none.
   */
  void setHelp(int[] layouts, String[] videoKeys);

  void clearUndo();

  void invalidate();

  void setUndoControlsEnabled(boolean enabled, boolean visible);

  ViewGroup getSecondaryToolbarContainer();

  View getSecondaryToolbarAndShadowContainer();

  void refreshTool();

  Bitmap getImageBitmap();

  int getImageBitmapWidth();

  int getImageBitmapHeight();

  /**
   * Shows the magnifier for a touch at (x, y) with a brush of the given radius, both in screen
   * pixels; it follows the touch until it ends.
   */
  void showMagnifier(int brushRadius, float x, float y);

  void setImageChangedDuringPlugin(boolean changed);

  /**
   * Tools post timed work on this view, as UpdateTask does every 200 ms, and its coordinates are
   * the screen coordinates the other methods use.
   */
  View getView();

  void setUndoViews(View okView, View cancelView);

  void clearUndoViews();

  void setTip(String text);

  /**
   * Unlike setTip, this takes a position, and that position is given in window coordinates rather
   * than the coordinates of getView().
   */
  void showTip(String text, float windowX, float windowY);

  void setImageBitmap(Bitmap bitmap);

  void refreshButtons();

  /**
   * Takes a view mode such as VIEW_MODE_SECONDARY_TOOLBAR.
   */
  void setViewMode(int mode);

  void hideToolbar();

  float getImageScale();

  /**
   * The centre of the image as drawn, in screen coordinates; animateToPlace and setPlace take
   * their centre in the same terms.
   */
  float getImageScreenCenterX();

  float getImageScreenCenterY();

  float getImageScreenWidth();

  float getImageScreenHeight();

  int getScreenWidth();

  int getScreenHeight();

  /**
   * Moves the image's centre to (centerX, centerY) at the given scale, animated; the listener
   * hears the animation's end.
   */
  void animateToPlace(float centerX, float centerY, float scale, Animation.AnimationListener listener);

  /**
   * Moves the image's centre to (centerX, centerY) at the given scale, at once (a pan step).
   */
  void setPlace(float centerX, float centerY, float scale);

  /**
   * The pan has ended.
   */
  void endPlaceChange();

  /**
   * Maps screen points to the bitmap's pixels.
   */
  Matrix getScreenToBitmapMapping();

  /**
   * Whether the magnifier shows the brush's outline.
   */
  void setShowBrushSize(boolean show);

  /**
   * The brush's radius in bitmap pixels.
   */
  void setBrushSize(int size);
}
