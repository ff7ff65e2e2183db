/*
 * Finishes game setup once both image files are available. It loads the images into the left and
 * right views, colours the overlay from the left image, installs gesture detectors and touch
 * listeners, and links the two views. It then switches to the GAME state and starts the game. An
 * IOException while loading logs the error, calls onLoadFailed, and stops before any of that
 * setup.
 */
package com.ixneren.photosuite.games.diffgame;

import android.support.v4.view.GestureDetectorCompat;

import com.ixneren.common.android.DebugLog;
import com.ixneren.photosuite.games.ColorExtractor;

import java.io.IOException;

class ImagesLoadedRunnable implements Runnable {

    final ImagesReadyCallback holder;
    final String firstUrl;
    final String secondUrl;

    ImagesLoadedRunnable(ImagesReadyCallback holder, String firstUrl, String secondUrl) {
        this.holder = holder;
        this.firstUrl = firstUrl;
        this.secondUrl = secondUrl;
    }

    @Override
    public void run() {
        // This runs before loading, so currentUrl is set even when loading fails.
        holder.activity.currentUrl = firstUrl;
        try {
            DiffGameActivity.loadBitmap(holder.activity, firstUrl, holder.activity.leftView);
            DiffGameActivity.loadBitmap(holder.activity, secondUrl, holder.activity.rightView);
        } catch (IOException e) {
            DebugLog.logInfo(DiffGameActivity.TAG, "Error loading bitmap: " + e);
            holder.activity.onLoadFailed();
            return;
        }

        // The first extracted colour becomes the overlay background, and the second is passed to
        // applyOverlayColor with the overlay style.
        int[] colors = ColorExtractor.extractColors(holder.activity.leftView.getBitmap());
        holder.activity.overlayView.setBackgroundColor(colors[0]);
        holder.activity.applyOverlayColor(holder.activity.overlayView, holder.activity.overlayStyle, colors[1]);

        // Each listener receives this runnable, from which it can reach the activity through
        // holder.
        holder.activity.leftGestures = new GestureDetectorCompat(holder.activity, new LeftGestureListener(this));
        holder.activity.rightGestures = new GestureDetectorCompat(holder.activity, new RightGestureListener(this));
        holder.activity.leftView.setOnTouchListener(new LeftTouchListener(this));
        holder.activity.rightView.setOnTouchListener(new RightTouchListener(this));

        // pan and zoom both images together
        holder.activity.leftView.setSynchronizedView(holder.activity.rightView);
        holder.activity.rightView.setSynchronizedView(holder.activity.leftView);

        holder.activity.setupImageViews();
        holder.activity.setupOverlay();
        DiffGameActivity.setGameState(holder.activity, DiffGameActivity.GameState.GAME);

        // gameReady is set before startGame is called.
        holder.activity.gameReady = true;
        holder.activity.startGame();
    }
}
