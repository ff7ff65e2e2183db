/*
 * When the overlay animation ends, hides the overlay with INVISIBLE, which keeps its layout space,
 * and switches the activity to the END_GAME state.
 */
package com.ixneren.photosuite.games.diffgame;

import android.view.View;
import android.view.animation.Animation;

class OverlayAnimationListener implements Animation.AnimationListener {
    
    final DiffGameActivity activity;
    
    OverlayAnimationListener(DiffGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.overlayView.setVisibility(View.INVISIBLE);
        DiffGameActivity.setGameState(activity, DiffGameActivity.GameState.END_GAME);
    }

    @Override public void onAnimationRepeat(Animation animation) {}
    @Override public void onAnimationStart(Animation animation) {}
}
