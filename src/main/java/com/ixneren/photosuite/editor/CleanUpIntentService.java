/*
 * Runs a maintenance pass over the app's stored documents in the background: an alarm broadcast
 * enqueues this work, and onHandleWork calls runCleanup with the application context. runCleanup
 * works in a fixed order. It removes directories lacking a definition file and rebuilds missing
 * thumbnails, deletes old left-over zip files, and deletes documents unreadable even from backup
 * while dropping stale mix data. Next it compresses each undo bitmap cache and removes stale
 * temporary and camera files, then hands off to the pack manager and the registered cleanup tasks.
 * Several steps catch their own failures so that later steps still run.
 */
package com.ixneren.photosuite.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.JobIntentService;

import com.ixneren.common.FileUtils;
import com.ixneren.common.StopWatch;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.cache.BitmapDiskCache;
import com.ixneren.common.android.cache.BitmapFileIo;
import com.ixneren.photosuite.editor.cleanup.CleanupTasks;
import com.ixneren.photosuite.editor.model.Document;

import java.io.File;
import java.util.List;

import app.content.ContentPacks;

public class CleanUpIntentService extends JobIntentService {

  private static final String TAG = "CleanUpIntentService";
  /**
   * Passed to enqueueWork; JobIntentService expects every enqueue for this service to use the same
   * job id.
   */
  private static final int JOB_ID = 1001;

  /**
   * Queues the cleanup as work, which holds a wake lock while it runs and may start from the
   * background. A SecurityException is only logged, and no cleanup runs for that alarm.
   */
  public static class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      Intent cleanUpIntent = new Intent(context, CleanUpIntentService.class);
      try {
        enqueueWork(context, CleanUpIntentService.class, JOB_ID, cleanUpIntent);
      } catch (SecurityException se) {
        DebugLog.logError(TAG, se.toString(), se);
      }
    }

  }

  /**
   * Action of the cleanup alarm broadcast, scoped by package name: a package name p gives
   * "p.CLEANUP_ALARM".
   */
  public static String getCleanupAlarmAction(Context context) {
    return ConfigKeys.getPackageName(context) + ".CLEANUP_ALARM";
  }

  /**
   * The system instantiates services through a public no-argument constructor.
   */
  public CleanUpIntentService() {

  }

  /**
   * Deletes only regular files directly inside path whose names start with camera_ and whose
   * modification time is before limit, in epoch milliseconds. Subdirectories are not entered, a
   * directory that cannot be listed is skipped, and delete results are ignored.
   */
  private static void deleteOldCameraFiles(String path, long limit) {
    File dir = new File(path);
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        if (!f.isDirectory() && (f.lastModified() < limit) && f.getName().startsWith("camera_")) {
          DebugLog.logDebug(TAG, "Deleting old camera file: " + f.getAbsolutePath());
          f.delete();
        }
      }
    }
  }

  /**
   * Aborts without external storage. It writes only to the app's own external files directory,
   * which needs no permission. Each document pass re-lists ids, because an earlier pass may have
   * deleted directories.
   */
  public static void runCleanup(Context context) {
    ErrorReporter reporter = ErrorReporter2.getInstance();

    if (!ConfigKeys.isExternalStorageAvailable(context)) {
      // in case external storage is not available, can't clean up where files are located.
      DebugLog.logWarning(TAG, "Aborting cleanup, external storage not available.");
      return;
    }

    ErrorReporter2.getInstance().logMessage("Started clean up task");

    StopWatch stopWatch = StopWatch.start("clean up");

    // A .nomedia marker in the external files root tells media scanners to skip the stored images.
    DocumentStorage.createNoMediaFile(context.getExternalFilesDir(null));

    List<String> documentIds = DocumentStorage.listDocumentIds(context);

    // A directory without def2 is removed whole; otherwise a missing thumbnail is rebuilt from the
    // in-memory bitmap cache or, failing that, from the edited image path stored in the document.
    for (String documentId : documentIds) {
      if (!DocumentStorage.hasDocumentDef(context, documentId)) {
        String msg = "Deleting directory without a def file: " + documentId;
        DebugLog.logInfo(TAG, msg);
        reporter.logMessage(msg);
        DocumentStorage.deleteDocument(context, documentId);
      } else if (!DocumentStorage.hasThumbnail(context, documentId)) {
        try {
          Bitmap image = DocumentStorage.getBitmap(documentId);
          // If the file read also yields null, saveThumbnail still writes a plain black thumbnail.
          if (image == null) {
            image = BitmapFileIo.readBitmap(DocumentStorage.getEditedImagePath(context, documentId));
          }
          String msg = "Generating missing thumbnail: " + documentId;
          DebugLog.logInfo(TAG, msg);
          reporter.logMessage(msg);
          DocumentStorage.saveThumbnail(context, documentId, image);
        } catch (Throwable e) {
          DebugLog.logError(TAG, "Error creating thumbnail", e);
          reporter.logException(e);
        }
      }
    }

    try {
      File externalDir = context.getExternalFilesDir(null);
      if (externalDir != null) {
        // A zip modified less than 900,000 ms (fifteen minutes) ago is kept; only older ones are
        // deleted.
        String[] list = externalDir.list(new ZipFileFilter());
        for (String filename : list) {
          File file = new File(externalDir, filename);
          long timeSinceLastModification = System.currentTimeMillis() - file.lastModified();
          long fifteenMinutes = 15 * 60 * 1000;
          if (timeSinceLastModification < fifteenMinutes) {
            String msg = "Not deleting left-over zip file, its too new: " + filename;
            DebugLog.logInfo(TAG, msg);
          } else {
            String msg = "Deleting left-over zip file: " + filename;
            DebugLog.logInfo(TAG, msg);
            file.delete();
          }
        }
      }
    } catch (Throwable t) {
      DebugLog.logError(TAG, "error deleting zip files: ", t);
    }

    // Re-listed because the first pass may have deleted directories. Loading falls back to def2.1
    // and restores it, so only documents unreadable from both files are deleted here.
    documentIds = DocumentStorage.listDocumentIds(context);
    for (String documentId : documentIds) {
      try {
        Document doc = DocumentStorage.loadDocumentWithBackup(context, documentId);
        if (doc == null) {
          // already reported by loadDocument
          String msg = "Deleting un-loadable document: " + documentId;
          DebugLog.logInfo(TAG, msg);
          DocumentStorage.deleteDocument(context, documentId);
        } else {
          DocumentStorage.deleteStaleMixBackground(context, documentId);
        }
      } catch (Throwable t) {
        DebugLog.logError(TAG, "Error in cleanup ", t);
      }
    }

    // Each document gets its own try, so a cache that fails to compress does not stop the others.
    documentIds = DocumentStorage.listDocumentIds(context);
    for (String documentId : documentIds) {
      String undoBitmapsDir = DocumentStorage.getUndoBitmapsDir(context, documentId);
      try {
        BitmapDiskCache undoDiskCache = new BitmapDiskCache(undoBitmapsDir);
        undoDiskCache.compressAll();
      } catch (Throwable t) {
        DebugLog.logError(TAG, "failed compressing disk storage: " + undoBitmapsDir, t);
      }
    }

    try {
      String tmpDirPath = FileUtils.joinPath(context.getExternalFilesDir(null).getAbsolutePath(), "tmp");
      // The cutoff is 3,600,000 ms back; tmp files and camera files older than this are removed.
      long nowMinusAnHour = System.currentTimeMillis() - 1000 * 60 * 60;
      deleteStaleFiles(tmpDirPath, nowMinusAnHour);

      // delete old camera files
      deleteOldCameraFiles(context.getExternalFilesDir(null).getAbsolutePath(), nowMinusAnHour);
    } catch (Throwable t) {
      DebugLog.logError(TAG, "Error deleting unused plugin undo stack files: ", t);
    }

    // These last steps run outside any try, so an exception here ends the job before the timing
    // log.
    ContentPacks.getInstance().getPackManager().cleanUp(context);

    for (Runnable task : CleanupTasks.getCleanupTasks()) {
      task.run();
    }

    stopWatch.stop();
    DebugLog.logDebug(TAG, stopWatch.toString());
  }

  /**
   * Walks path recursively, deleting files modified before limit, and tries to remove each
   * subdirectory after emptying it. A directory that still holds a newer file survives. Example:
   * with a one-hour cutoff, tmp/x holding one two-hour-old file loses the file and then the
   * directory.
   */
  private static void deleteStaleFiles(String path, long limit) {
    File dir = new File(path);
    File[] files = dir.listFiles();
    if (files != null) {
      for (File f : files) {
        if (!f.isDirectory() && (f.lastModified() < limit)) {
          DebugLog.logDebug(TAG, "Deleting stale file: " + f.getAbsolutePath());
          f.delete();
        }
        if (f.isDirectory()) {
          deleteStaleFiles(f.getAbsolutePath(), limit);
          f.delete(); // will only delete if dir is empty
        }
      }
    }
  }

  /**
   * JobIntentService calls this on a background thread, so the disk work here stays off the main
   * thread.
   */
  @Override
  public void onHandleWork(Intent intent) {
    runCleanup(this.getApplicationContext());
  }
}
