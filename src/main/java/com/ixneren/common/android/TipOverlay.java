/*
 * Shows a tip over an activity's content view as a dimmed full-screen FrameLayout. The FrameLayout
 * holds either an inflated layout resource or a supplied custom view, fades in on show and fades
 * out on dismiss. setLayoutResId or setCustomView must be called before show, and the resource
 * wins if both are set. overlayView doubles as the showing flag, so a second show is ignored and
 * dismiss does nothing while hidden. Touches within 500 ms of showing are consumed without
 * dismissing.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import library.common.android.resources.values.Ids;

public class TipOverlay extends Overlay {
  private int layoutResId = 0;
  private View customView = null;
  private FrameLayout overlayView;
  /**
   * Time of the last show, checked by the touch and click handlers.
   */
  long shownAt = 0;
  
  public TipOverlay(Activity activity) {
    super(activity);
  }

  public void setLayoutResId(int layoutResId) {
    this.layoutResId = layoutResId;
  }
  
  public void setCustomView(View customView) {
    this.customView = customView;
  }
  
  @Override
  protected void dismiss(boolean animate) {
    if (overlayView == null) {
      return;
    }
    
    // Removal waits the same 200 ms as the fade. The view is captured in viewToHide because
    // overlayView is cleared right away.
    AlphaAnimation hideAnimation = new AlphaAnimation(1, 0);
    hideAnimation.setDuration(200);
    overlayView.startAnimation(hideAnimation);
    
    
    final View viewToHide = overlayView;
    overlayView.postDelayed(new Runnable() {
      @Override
      public void run() {
        viewToHide.setVisibility(View.GONE);
        ViewGroup p = (ViewGroup) viewToHide.getParent();
        if (p != null) {
          p.removeView(viewToHide);
          viewToHide.destroyDrawingCache();
        }
      }
    }, 200);
    // Cleared before onDismissed, so isShowing is already false and show can run again at once.
    overlayView = null;
    onDismissed(animate);
  }

  @Override
  public boolean isShowing() {
    return overlayView != null;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void show() {
    if (overlayView != null) {
      return;
    }
    
	  if (layoutResId == 0 && customView == null) {
	    return;
	  }
		  
    final Activity activity = getActivity();
    ViewGroup root = ConfigKeys.getContentView(activity);
    
    if (root == null) {
      //we can't add the overlay, fail silently, by indicating a closed overlay
      onDismissed(true);
      return;
    }
    
    overlayView = new FrameLayout(activity);
    // Black with alpha 0xD0, about 82% opaque.
    overlayView.setBackgroundColor(0xD0000000);
    overlayView.setKeepScreenOn(true);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    
	  View layout = null;
	  if (layoutResId != 0) {
	    layout = activity.getLayoutInflater().inflate(layoutResId, overlayView, false);
	  } else {
	    layout = customView;
	  }
	  // Leaves the overlay unshown without calling onDismissed, unlike the missing-root case.
	  if (layout == null) {
	    overlayView = null;
	    return;
	  }
    
	  overlayView.addView(layout);
	  
    root.addView(overlayView, params);
    shownAt = System.currentTimeMillis();
    // Applies the "onboard" font entry to every TextView in the tip content.
    FontManager.getInstance().applyToView(layout, "onboard");
  
    // A clickable backdrop consumes touches, so views beneath the tip don't receive them.
    overlayView.setClickable(true);
    
    // Without an overlay_tip_close view, any touch on the overlay dismisses it, and the listener
    // consumes every event; with one, only a button click dismisses.
    View closeButton = layout.findViewById(Ids.overlay_tip_close);
    if (closeButton == null) {
      overlayView.setOnTouchListener(new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (System.currentTimeMillis() - shownAt < 500) {
            return true;
          }
          dismiss(true);
          return true;
        }
      });
    } else {
      closeButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (System.currentTimeMillis() - shownAt < 500) {
            return;
          }
          dismiss(true);
        }
      });
    }
    
    AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
    showAnimation.setDuration(600);
    overlayView.startAnimation(showAnimation);
  }
}
