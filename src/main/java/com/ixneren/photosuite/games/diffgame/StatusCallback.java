/*
 * Wraps each status message in a ShowMessageRunnable posted to the activity's UI thread, so
 * onResult may be called from a background thread.
 */
package com.ixneren.photosuite.games.diffgame;

import com.ixneren.common.Callback;

/**
 * Shows a status message in place of the progress view, from any thread.
 */
class StatusCallback implements Callback<String> {

  final DiffGameActivity activity;

  StatusCallback(DiffGameActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(String message) {
    activity.runOnUiThread(new ShowMessageRunnable(this, message));
  }
}
