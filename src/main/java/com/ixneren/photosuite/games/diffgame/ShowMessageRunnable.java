/*
 * Hides the progress view with GONE, which frees its layout space, and then shows the message
 * through the activity reached via the StatusCallback owner.
 */
package com.ixneren.photosuite.games.diffgame;

import android.view.View;

class ShowMessageRunnable implements Runnable {
    
    final StatusCallback owner;
    final String message;
    
    ShowMessageRunnable(StatusCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.progressView.setVisibility(View.GONE);
        DiffGameActivity.showMessage(owner.activity, message);
    }
}
