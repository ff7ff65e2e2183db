/*
 * Runs the app's one-time startup work in the main process only. runStartupTasks skips separate
 * processes and repeat calls, flushes logs, sets the ready flag and releases a latch. It then
 * starts StartupThread, resumes pending content downloads, reloads installed fonts and schedules
 * the cleanup broadcast alarm. isReady and awaitLock let other code check for, or wait for, the
 * point where the guards have passed.
 */
package app.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.content.ContentPacks;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.DevMode;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.textrendering.FontManager;
import com.ixneren.common.concurrency.Latch;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.photosuite.editor.CleanUpIntentService;
import com.ixneren.photosuite.editor.DocumentStorage;
import com.ixneren.textpicker.DynamicFontCatalog;

import java.util.concurrent.atomic.AtomicBoolean;

public class StartupTasks {
  static final String TAG = "StartupTasks";
  private static AtomicBoolean started = new AtomicBoolean(false);
  private static boolean ready = false;
  private static Latch lock = new Latch();

  public static void runStartupTasks(Context context) {
    // Other processes return here before the started flag is touched, so the main process can
    // still run the tasks.
    if (ConfigKeys.isSeparateProcess(context)) {
      DebugLog.logVerbose(TAG, ConfigKeys.getProcessName(context) + " is a separate process, shouldn't perform startup tasks");
      return;
    }

    // getAndSet lets exactly one caller through even if calls race; each later call reports an
    // IllegalStateException and returns.
    boolean alreadyStarted = started.getAndSet(true);
    if (alreadyStarted) {
      ErrorReporter2.getInstance().logException(new IllegalStateException("Can't perform startup tasks more than once"));
      return;
    }

    DebugLog.flushLogs();

    // Readiness is signalled before the remaining tasks run, so waiters in awaitLock resume
    // without waiting for the thread, downloads or fonts.
    ready = true;
    lock.release();

    new StartupThread(context).start();

    ContentPacks.getInstance().getDownloader().startPendingDownloads();

    // Install previously installed fonts
    String packsDir = DocumentStorage.getPacksDir(context);
    FontManager.getInstance().loadFontsFromDir(FileUtils.joinPath(packsDir, ContentItem.ContentType.FONT.getValue()));
    DynamicFontCatalog.installPreviouslyInstalledDynamicFonts(context);

    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Request code 0 gives the same PendingIntent for the same action, so scheduling again replaces
    // the earlier alarm. Targeting SDK 31 and later requires the immutability flag.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(CleanUpIntentService.getCleanupAlarmAction(context)).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
    // In dev mode a one-shot alarm at the current time runs cleanup at once. Otherwise the alarm
    // repeats about daily, and RTC alarms do not wake the device.
    if (DevMode.isEnabled()) {
      alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
      DebugLog.logVerbose(TAG, "Scheduled cleanup for right now.");
    } else {
      alarmManager.setInexactRepeating(AlarmManager.RTC, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
  }

  public static boolean isReady() {
    return ready;
  }

  public static void awaitLock() throws InterruptedException {
    lock.await();
  }
}
