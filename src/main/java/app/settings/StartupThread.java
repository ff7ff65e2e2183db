/*
 * Keeps the application context rather than the caller's, so the running thread does not hold on
 * to an activity. run loads the settings through AppSettings.getInstance on this thread.
 */
package app.settings;

import android.content.Context;

/**
 * StartupTasks' background work: starts the settings' worker once the settings are loaded, without
 * holding up the main thread while they load.
 */
class StartupThread extends Thread {
  private final Context context;

  StartupThread(Context context) {
    super("StartupThread");
    this.context = context.getApplicationContext();
  }

  @Override
  public void run() {
    AppSettings.getInstance(context).startBackgroundWork(context);
  }
}
