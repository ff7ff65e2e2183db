/*
 * Static helpers without state, except the user bucket kept in the private "config_keys"
 * preferences. The package name serves both as the app id and as the main process's name.
 */
package com.ixneren.common.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * Static facts about the app, its process and the device.
 */
public class ConfigKeys {

  /**
   * Each call starts a new unnamed thread; there is no pool or queue.
   */
  public static void runInBackground(Runnable runnable) {
    new Thread(runnable).start();
  }

  public static String getPackageName(Context context) {
    return context.getPackageName();
  }

  /**
   * Finds this process by pid among the running ones. When the list is null or has no match, the
   * process name from the app's ApplicationInfo is used.
   */
  public static String getProcessName(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    if (processes != null) {
      for (ActivityManager.RunningAppProcessInfo process : processes) {
        if (process.pid == Process.myPid()) {
          return process.processName;
        }
      }
    }
    return context.getApplicationInfo().processName;
  }

  /**
   * True in any process other than the app's main one, which is named after the package.
   */
  public static boolean isSeparateProcess(Context context) {
    // In a process named "com.ixneren.x:remote" of the package "com.ixneren.x", this returns true.
    return !getPackageName(context).equals(getProcessName(context));
  }

  /**
   * The remote config's path on the config server, e.g. "config/com.ixneren.photosuite.json".
   */
  public static String getRemoteConfigPath(Context context) {
    return "config/" + getPackageName(context) + ".json";
  }

  /**
   * A bucket from 0 to 99, drawn once per install and then kept.
   */
  public static int getUserBucket(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("config_keys", Context.MODE_PRIVATE);
    // -1 marks a bucket not yet drawn. nextInt(100) gives 0 to 99, so a stored value is never
    // below zero, and the draw happens once until the app's data is cleared.
    int bucket = prefs.getInt("user_bucket", -1);
    if (bucket < 0) {
      bucket = new Random().nextInt(100);
      prefs.edit().putInt("user_bucket", bucket).apply();
    }
    return bucket;
  }

  public static boolean isExternalStorageAvailable(Context context) {
    // Only MEDIA_MOUNTED counts, so a read-only mount reports false.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Bytes the heap can still grow by.
   */
  public static long getAvailableMemory() {
    Runtime runtime = Runtime.getRuntime();
    // The maximum heap minus the part in use: a max of 256 MB, a total of 100 MB and 40 MB free
    // give 196 MB.
    return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
  }

  public static String getAppId(Context context) {
    return getPackageName(context);
  }

  public static File getAvailableAdsFile(Context context) {
    return new File(context.getFilesDir(), "available_ads.json");
  }

  public static boolean isPackageInstalled(Context context, String packageName) {
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Opens the launcher screen of another installed app, with the given Intent flags added.
   *
   * @return false when that app has no launcher screen
   */
  public static boolean startInstalledApp(Context context, String packageName, int flags) {
    // Null when the app is not installed or declares no launcher activity.
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent == null) {
      return false;
    }
    intent.addFlags(flags);
    // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK among the flags.
    context.startActivity(intent);
    return true;
  }

  /**
   * Whether the app runs its repeating alarm task; the app's bool setting "alarm_task_enabled"
   * decides.
   */
  public static boolean isAlarmTaskEnabled(Context context) {
    int id = context.getResources().getIdentifier("alarm_task_enabled", "bool", getPackageName(context));
    // getIdentifier returns 0 when the app defines no such resource, which reads as disabled.
    return id != 0 && context.getResources().getBoolean(id);
  }

  /**
   * Broadcasts the action to this app after initTime ms and then about every timeGap ms, also
   * while the device sleeps. Scheduling the same action again replaces the alarm.
   */
  public static void scheduleRepeatingAlarm(Context context, String action, long initTime, long timeGap) {
    Intent intent = new Intent(action);
    intent.setPackage(getPackageName(context));
    // Request code 0 with the same action matches the earlier PendingIntent, and
    // FLAG_UPDATE_CURRENT keeps that one, which is why scheduling again replaces the alarm.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // The times count from boot, not from the wall clock, and the inexact variant lets the system
    // batch deliveries.
    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + initTime, timeGap, pendingIntent);
  }
}
