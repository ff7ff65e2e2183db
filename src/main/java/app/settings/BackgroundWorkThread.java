/*
 * Runs a single save of the settings on a thread named SettingsWork, so the write stays off the
 * caller's thread.
 */
package app.settings;

import android.content.Context;

/**
 * Writes the loaded settings back, so that values PrefsLoader filled in for missing keys (the
 * install time) are stored and stay the same on later loads.
 */
class BackgroundWorkThread extends Thread {
  private final AppSettings settings;
  private final Context context;

  BackgroundWorkThread(AppSettings settings, Context context) {
    super("SettingsWork");
    this.settings = settings;
    this.context = context;
  }

  @Override
  public void run() {
    settings.save(context);
  }
}
