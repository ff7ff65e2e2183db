/*
 * Runs on each start with background priority and the application context. It writes the installed
 * versionCode only if no value was stored yet, so later updates keep the first one.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Process;
import android.preference.PreferenceManager;

/**
 * Startup work kept off the main thread: records the version of the app first installed, which
 * AppInitializer.getFirstInstalledVersion reads.
 */
class BackgroundInitThread extends Thread {
  private final Context context;

  BackgroundInitThread(Context context) {
    super("BackgroundInit");
    this.context = context.getApplicationContext();
  }

  @Override
  public void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    if (prefs.contains("firstInstalledVersion")) {
      return;
    }
    try {
      int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      // apply writes asynchronously. If the package lookup fails, nothing is stored and the next
      // start tries again.
      prefs.edit().putInt("firstInstalledVersion", version).apply();
    } catch (PackageManager.NameNotFoundException e) {
      ErrorReporter2.getInstance().logException(e);
    }
  }
}
