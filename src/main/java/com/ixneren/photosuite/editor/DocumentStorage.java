/*
 * Maps each document id to a directory doc_<id> under the storage root from UriResolver and reads
 * and writes the files in it: def2 for the serialized document, image.rbf for the edited bitmap,
 * thumb.png, and a mix subdirectory for the mix restore layers and background path. Before def2 or
 * image.rbf is overwritten, the old file is kept with a .1 suffix. loadDocumentWithBackup falls
 * back to those copies when def2 cannot be parsed and copies them back. Paths under the shared
 * packs directory are derived here as well.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixneren.common.Callback;
import com.ixneren.common.FileUtils;
import com.ixneren.common.RandomStringGenerator;
import com.ixneren.common.StopWatch;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.UriResolver;
import com.ixneren.common.android.cache.BitmapFileIo;
import com.ixneren.photosuite.editor.model.Frame;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.model.DocumentParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.main.R;

/**
 * DocumentStorage docId/-specific files should go in their own dir.
 */
public abstract class DocumentStorage extends UriResolver {
  private static final String TAG = "DocumentStorage";

  /**
   * CURRENT reads def2, BACKUP reads def2.1.
   */
  private enum DocumentFileType {
    CURRENT, BACKUP
  }

  /**
   * Filled by saveImageAsync; nothing in this class removes entries, so getBitmap returns the last
   * bitmap put for an id, or null.
   */
  static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
  private static String docPrefix = "doc_";

  public static Bitmap getBitmap(String id) {
    return bitmapCache.get(id);
  }

  /**
   * Returns null, after reporting, when the directory is missing, the file reads as null, or
   * reading or parsing throws; loadDocumentWithBackup takes null as the signal to try the backup.
   */
  private static Document loadDocument(Context context, String documentId, DocumentFileType fileType) {
    if (!documentExists(context, documentId)) {
      ErrorReporter2.getInstance().logMessage(documentId + " doesn't exist. File Type: " + fileType);
      return null;
    }
    String path = getDocumentDirPath(context, documentId);
    if (path == null) {
      ErrorReporter2.getInstance().logMessage(documentId + " path is null. File Type: " + fileType);
      return null;
    }
    try {
      String filePath = path + "/def2";
      if (fileType == DocumentFileType.BACKUP) {
        filePath = getBackupPath(filePath);
      }
      String fileContents = FileUtils.readFileAsString(filePath);
      if (fileContents == null) {
        ErrorReporter2.getInstance().logMessage(documentId + " serialization returned null. File Type: " + fileType);
        return null;
      }
      return DocumentParser.parse(fileContents);
    } catch (Exception e) {
      DebugLog.logError(TAG, "Error: ", e);
      ErrorReporter2.getInstance().logException(e);
      return null;
    }

  }

  public static String getFrameIconPath(Context context, Frame frame) {
    return FileUtils.joinPath(getFramesDir(context), frame.getIconUri().getName());
  }

  /**
   * The current image.rbf is copied to image.rbf.1 before the write. Returns the written path, or
   * null for a null image, an unknown storage root or any IOException, including one from the
   * backup copy, in which case nothing new is written.
   */
  public static String saveImage(Context context, String documentId, Bitmap image) {
    if (image == null) {
      return null;
    }
    String path = ensureDocumentDir(context, documentId);
    if (path == null) {
      return null;
    }

    try {
      StopWatch stopWatch = StopWatch.start("save");
      String imagePath = path + "/image.rbf";

      if (FileUtils.exists(imagePath)) {
        FileUtils.copyFileByPath(imagePath, getBackupPath(imagePath));
      }
      BitmapFileIo.writeBitmap(imagePath, image);
      stopWatch.stop();

      DebugLog.logDebug(TAG, stopWatch.toString());

      return imagePath;
    } catch (IOException e) {
      ErrorReporter2.getInstance().logMessage(TAG + ":saveImage:" + e.getMessage());
      DebugLog.logWarning(TAG, "Error saving image to: " + path);
      return null;
    }
  }

  /**
   * Only the storage root matters here; the file itself need not exist.
   */
  public static String getDocumentFilePath(Context context, String documentId, String filename) {
    String path = getDocumentDirPath(context, documentId);
    if (path == null) {
      return null;
    }
    return path + '/' + filename;
  }

  /**
   * With ensure set, the mix directory is created if absent; without it the path is only computed,
   * so deleteStaleMixBackground can check a document without creating directories.
   */
  private static String getMixDir(Context context, String documentId, boolean ensure) {
    String path = FileUtils.joinPath(getDocumentDirPath(context, documentId), "mix");

    if (ensure) {
      if (!FileUtils.exists(path)) {
        FileUtils.createDirectory(path, false);
      }
    }

    return path;
  }

  /**
   * The bitmap is cached before the thread starts, so getBitmap returns it even while the write is
   * in progress; the cleanup service relies on this when rebuilding thumbnails.
   */
  public static void saveImageAsync(Context context, String documentId, Bitmap image, Callback<String> callback) {
    bitmapCache.put(documentId, image);
    new SaveImageThread("SaveImageThread", context, documentId, image, callback).start();
  }

  /**
   * An existing marker is left as is; failure to create one is only reported.
   */
  public static void createNoMediaFile(File dir) {
    File f = new File(dir, ".nomedia");
    if (!f.exists()) {
      try {
        f.createNewFile();
      } catch (IOException e) {
        ErrorReporter2.getInstance().logMessage(TAG + ":createNoMediaFile:" + e.getMessage());
        // since we couldn't create the file, ignore
      }
    }
  }

  /**
   * Null when the storage root is unknown; the frames, demo photos and videos directories derive
   * from this path.
   */
  public static String getPacksDir(Context context) {
    String path = UriResolver.getStorageDir(context);
    if (path != null) {
      return FileUtils.joinPath(path, "packs");
    }
    return null;
  }

  public static String getFrameImagePath(Context context, Frame frame) {
    return FileUtils.joinPath(getFramesDir(context), frame.getImageUri().getName());
  }

  /**
   * mkdir creates only the last level, so the storage root must already exist; the .nomedia marker
   * is added only when the directory is newly made.
   */
  public static String ensureDocumentDir(Context context, String documentId) {
    String path = getDocumentDirPath(context, documentId);

    if (path == null) {
      return null;
    }

    File dir = new File(path);
    if (!dir.exists()) {
      dir.mkdir();
      createNoMediaFile(dir);
    }

    return path;
  }

  /**
   * For example ".../doc_x/def2" becomes ".../doc_x/def2.1".
   */
  private static String getBackupPath(String path) {
    return path + ".1";
  }

  /**
   * A null drawing is ignored; the layer goes to mix/mix_drawing.rbf, with the mix directory
   * created if needed, and a write failure is only logged.
   */
  public static void saveMixRestoreDrawing(Context context, String documentId, Bitmap drawing) {
    if (drawing == null) {
      return;
    }

    String mixDir = getMixDir(context, documentId, true);
    String path = FileUtils.joinPath(mixDir, "mix_drawing.rbf");
    try {
      BitmapFileIo.writeBitmap(path, drawing);
    } catch (IOException e) {
      ErrorReporter2.getInstance().logMessage(e.getMessage());
      DebugLog.logWarning(TAG, "Error saving mix restore drawing layer image to: " + path);
      return;
    }
  }

  /**
   * Synchronized on the class, as getEditedImagePath is. The old backup is deleted and def2
   * renamed to def2.1 before the new text is written, so an interrupted write leaves the previous
   * definition in def2.1. If that rotation fails, the write still goes ahead.
   */
  public static synchronized void saveDocument(Context context, String documentId, String document) {

    String path = ensureDocumentDir(context, documentId);

    if (path == null) {
      ErrorReporter2.getInstance().logException(new IllegalStateException("Failed to create path for document:" + documentId));
      return;
    }

    BufferedWriter writer = null;
    try {
      String filePath = path + "/def2";
      if (FileUtils.exists(filePath)) {
        String backupPath = getBackupPath(filePath);
        try {
          FileUtils.deleteFile(backupPath);
          FileUtils.renameFile(filePath, backupPath);
        } catch (Exception e) {
          DebugLog.logError(TAG, "Failed to keep a backup, ignoring.", e);
        }
      }
      writer = new BufferedWriter(new FileWriter(filePath));
      writer.write(document);
      writer.flush();
    } catch (IOException e) {
      DebugLog.logError(TAG, "Error:", e);
      ErrorReporter2.getInstance().logException(e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          // ignore error
        }
      }
    }

  }

  /**
   * Returns the last 100 characters: a 250-character file yields characters 150 to 249. Shorter
   * text comes back whole, null passes through, and a read error gives a fixed message.
   */
  private static String readTail(String filePath) {
    String end = null;
    try {
      end = FileUtils.readFileAsString(filePath);
      if (end != null) {
        int l = end.length();
        if (l > 100) {
          end = end.substring(l - 100);
        }
      }
    } catch (Exception e) {
      end = "failed to read file.";
    }

    return end;
  }

  /**
   * Removes the whole doc_<id> directory, backups, mix and undo bitmaps included.
   */
  public static void deleteDocument(Context context, String documentId) {
    String path = getDocumentDirPath(context, documentId);
    if (path == null) {
      return;
    }
    FileUtils.deletePathRecursively(path);
  }

  /**
   * Same handling as the drawing layer, written to mix/mix_patch.rbf.
   */
  public static void saveMixRestorePatch(Context context, String documentId, Bitmap patch) {
    if (patch == null) {
      return;
    }

    String mixDir = getMixDir(context, documentId, true);
    String path = FileUtils.joinPath(mixDir, "mix_patch.rbf");
    try {
      BitmapFileIo.writeBitmap(path, patch);
    } catch (IOException e) {
      ErrorReporter2.getInstance().logMessage(e.getMessage());
      DebugLog.logWarning(TAG, "Error saving mix restore patch image to: " + path);
      return;
    }
  }

  /**
   * Overwrites mix/mix_background_path.txt; deleteStaleMixBackground ages this file by its
   * modification time, so each save restarts the three-hour window.
   */
  public static void saveMixBackgroundPath(Context context, String documentId, String backgroundPath) {
    String mixDir = getMixDir(context, documentId, true);
    String path = FileUtils.joinPath(mixDir, "mix_background_path.txt");

    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(path));
      writer.write(backgroundPath);
      writer.flush();
    } catch (IOException e) {
      DebugLog.logError(TAG, e.getMessage(), e);
      ErrorReporter2.getInstance().logException(e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          // ignore error
        }
      }
    }

  }

  /**
   * Draws 6-character alphanumeric ids until one has no directory. When the storage root is
   * unknown, documentExists is false, so the first draw is returned.
   */
  public static String generateDocumentId(Context context) {
    RandomStringGenerator randomStringGenerator = new RandomStringGenerator(RandomStringGenerator.Alphabet.ALPHANUMERIC);

    while (true) {
      String id = randomStringGenerator.generate(6);
      if (!documentExists(context, id)) {
        return id;
      }
    }
  }

  /**
   * Deletes the mix directory of a document when its background path file is older than three hours.
   */
  static void deleteStaleMixBackground(Context context, String documentId) {
    String mixDir = getMixDir(context, documentId, false);
    String backgroundPath = FileUtils.joinPath(mixDir, "mix_background_path.txt");
    if (FileUtils.exists(backgroundPath)) {
      long now = System.currentTimeMillis();
      // 3 * 60 * 60 * 1000 is 10,800,000 ms, well within int range before it is subtracted as a
      // long.
      long threeHoursAgo = now - (3 * 60 * 60 * 1000);
      File backgroundFile = new File(backgroundPath);
      if (backgroundFile.lastModified() < threeHoursAgo) {
        FileUtils.deletePathRecursively(mixDir);
      }
    }
  }

  /**
   * Center-crops the image into a square whose side is the gallery_thumbnail_size dimension. The
   * image center is moved to the origin, scaled by side over the shorter image side, then moved to
   * the thumbnail center. Example: side 200 and an 800x600 image give s = 200/600, about 267x200,
   * with the overflowing left and right edges clipped. A null image leaves a black square.
   */
  public static void saveThumbnail(Context context, String documentId, Bitmap image) {

    int thumbnailSize = (int) context.getResources().getDimension(R.dimen.gallery_thumbnail_size);
    Bitmap thumbnail = Bitmap.createBitmap(thumbnailSize, thumbnailSize, Bitmap.Config.ARGB_8888);
    thumbnail.eraseColor(Color.BLACK);

    Canvas thumbnailCanvas = new Canvas(thumbnail);
    if (image != null) {
      Matrix matrix = new Matrix();
      Paint p = new Paint();
      p.setFilterBitmap(true);
      matrix.postTranslate(-image.getWidth() / 2, -image.getHeight() / 2);
      float s = thumbnailSize / (float) Math.min(image.getWidth(), image.getHeight());
      matrix.postScale(s, s);
      matrix.postTranslate(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
      thumbnailCanvas.drawBitmap(image, matrix, p);
    }

    String path = ensureDocumentDir(context, documentId);
    if (path == null) {
      return;
    }

    FileOutputStream out;
    try {
      // A thumbnail-changed broadcast follows a successful write; PNG is lossless, so the quality
      // argument has no effect.
      out = new FileOutputStream(path + "/thumb.png");
      thumbnail.compress(Bitmap.CompressFormat.PNG, 90, out);
      out.close();
      context.sendBroadcast(new Intent("com.ixneren.faceeditor.thumbnailchanged"));
    } catch (IOException e) {
      DebugLog.logWarning(TAG, "Error saving thumbnail in: " + path);
    }
  }

  public static String getDemoPhotosDir(Context context) {
    String path = getPacksDir(context);
    if (path != null) {
      return FileUtils.joinPath(path, "demo_photos");
    }
    return null;
  }

  /**
   * Unlike saveImageAsync, nothing is cached before the thread starts.
   */
  public static void saveThumbnailAsync(Context context, String documentId, Bitmap image) {
    new SaveThumbnailThread(context, documentId, image).start();
  }

  /**
   * Only the directory is checked, not that def2 exists inside it.
   */
  public static boolean documentExists(Context context, String documentId) {
    String documentDirPath = getDocumentDirPath(context, documentId);
    if (documentDirPath == null) {
      return false;
    }

    return (new File(documentDirPath)).exists();
  }

  public static String getFramesDir(Context context) {
    String path = getPacksDir(context);
    if (path != null) {
      return FileUtils.joinPath(path, "frames");
    }
    return null;
  }

  /**
   * Points into the demo photos directory, not into the document's own directory.
   */
  public static String getDocumentJpgPath(Context context, String documentId) {
    return FileUtils.joinPath(getDemoPhotosDir(context), documentId + ".jpg");
  }

  public static String getVideosDir(Context context) {
    String path = getPacksDir(context);
    if (path != null) {
      return FileUtils.joinPath(path, "videos");
    }
    return null;
  }

  public static String getDocumentDefFile(Context context, String documentId) {
    return getDocumentFilePath(context, documentId, "def2");
  }

  /**
   * Creates tmp/<8 random characters> under the external files directory; the cleanup service
   * later deletes files there older than an hour and any directories left empty.
   */
  public static String createTempDir(Context context) {
    String tmpDir = FileUtils.joinPath(context.getExternalFilesDir(null).getAbsolutePath(), "tmp");
    String path = FileUtils.joinPath(tmpDir,
        RandomStringGenerator.generateRandom(RandomStringGenerator.Alphabet.ALPHANUMERIC, 8));
    FileUtils.createDirectory(path, true);
    return path;
  }

  public static String getVideoPath(Context context, String documentId) {
    return FileUtils.joinPath(getVideosDir(context), documentId + ".mp4");
  }

  /**
   * Counts only directories holding def2, because listDocumentIds filters on it.
   */
  public static int countDocuments(Context context) {
    return listDocumentIds(context).size();
  }

  /**
   * Sharing the class lock with saveDocument means this read cannot overlap a def2 rewrite made
   * through saveDocument; loading may also restore backup files.
   */
  public static synchronized String getEditedImagePath(Context context, String documentId) {
    Document doc = loadDocumentWithBackup(context, documentId);
    if (doc != null) {
      return doc.getEditedImagePath();
    }
    return null;
  }

  /**
   * Returns null for a missing document or a failed read; the mix directory is created even though
   * this only reads.
   */
  public static String readMixBackgroundPath(Context context, String documentId) {
    if (!documentExists(context, documentId)) {
      return null;
    }
    String mixDir = getMixDir(context, documentId, true);
    String path = FileUtils.joinPath(mixDir, "mix_background_path.txt");

    String backgroundPath = null;
    try {
      backgroundPath = FileUtils.readFileAsString(path);
    } catch (IOException e) {
      DebugLog.logDebug(TAG, e.getMessage());
      ErrorReporter2.getInstance().logException(e);
    }
    return backgroundPath;
  }

  /**
   * Keeps doc_ directories that contain def2, ordered by FileModifiedComparator, and strips the
   * prefix, so doc_x gives x. A null root or an unlistable directory gives an empty list.
   */
  public static List<String> listDocumentIds(Context context) {
    List<String> documentIds = new ArrayList<String>();
    String docsDir = UriResolver.getStorageDir(context);
    if (docsDir != null) {
      File[] files = (new File(docsDir)).listFiles();
      if (files == null) {
        return documentIds;
      }
      ArrayList<File> docFiles = new ArrayList<File>();
      for (File file : files) {
        if (file.getName().startsWith(docPrefix) && file.isDirectory()) {
          docFiles.add(file);
        }
      }
      Collections.sort(docFiles, new FileModifiedComparator());
      for (File docFile : docFiles) {
        String documentId = docFile.getName().substring(docPrefix.length());
        String defFile = getDocumentDefFile(context, documentId);
        if ((new File(defFile)).exists()) {
          documentIds.add(documentId);
        }
      }
    }
    return documentIds;
  }

  /**
   * Returns null when the layer cannot be read; the mix directory is created if missing.
   */
  public static Bitmap loadMixDrawing(Context context, String documentId) {
    Bitmap drawing = null;
    String mixDir = getMixDir(context, documentId, true);
    String path = FileUtils.joinPath(mixDir, "mix_drawing.rbf");
    try {
      drawing = BitmapFileIo.readBitmap(path);
    } catch (IOException e) {
      DebugLog.logWarning(TAG, "Error loading mix restore drawing layer image from: " + path);
    }

    return drawing;
  }

  /**
   * Same lookup as loadMixDrawing, for mix/mix_patch.rbf.
   */
  public static Bitmap loadMixPatch(Context context, String documentId) {
    Bitmap patch = null;
    String mixDir = getMixDir(context, documentId, true);
    String path = FileUtils.joinPath(mixDir, "mix_patch.rbf");
    try {
      patch = BitmapFileIo.readBitmap(path);
    } catch (IOException e) {
      DebugLog.logWarning(TAG, "Error loading mix restore patch image from: " + path);
    }

    return patch;
  }

  /**
   * Produces <root>/doc_<id> with no check that it exists; null only when the storage root is
   * unknown.
   */
  public static String getDocumentDirPath(Context context, String documentId) {
    String docsDir = UriResolver.getStorageDir(context);
    if (docsDir == null) {
      return null;
    }
    return docsDir + '/' + docPrefix + documentId;
  }

  public static String getThumbnailPath(Context context, String documentId) {
    return getDocumentFilePath(context, documentId, "thumb.png");
  }

  /**
   * The cleanup service compresses the bitmap cache kept in this directory.
   */
  public static String getUndoBitmapsDir(Context context, String documentId) {
    return FileUtils.joinPath(getDocumentDirPath(context, documentId), "undo_bitmaps");
  }

  public static boolean hasDocumentDef(Context context, String documentId) {
    String defFile = getDocumentDefFile(context, documentId);
    if (defFile == null) {
      return false;
    }
    return (new File(defFile)).exists();
  }

  public static boolean hasThumbnail(Context context, String documentId) {
    String thumbFile = getThumbnailPath(context, documentId);
    if (thumbFile == null) {
      return false;
    }
    return (new File(thumbFile)).exists();
  }

  /**
   * Tries def2, then def2.1. When only the backup parses, def2.1 is copied over def2 and the .1
   * copy of the document's edited image path over that image, so definition and image roll back
   * together. When both fail, null is returned after reporting.
   */
  public static Document loadDocumentWithBackup(Context context, String documentId) {

    Document document = loadDocument(context, documentId, DocumentFileType.CURRENT);
    if (document == null) {
      document = loadDocument(context, documentId, DocumentFileType.BACKUP);

      if (document != null) {
        String path = getDocumentDirPath(context, documentId);
        if (path != null) {
          String filePath = path + "/def2";
          if (FileUtils.exists(filePath)) {
            // Captured before the copy overwrites def2, so the report shows the tail of the
            // unparseable file.
            String end = readTail(filePath);
            try {
              FileUtils.copyFileByPath(getBackupPath(filePath), filePath);
            } catch (IOException e) {
              DebugLog.logError(TAG, e.getMessage(), e);
              ErrorReporter2.getInstance().logException(e);
            }
            // the current document file could not be parsed; report it with its tail.
            Exception e = new Exception("Deleted corrupted document file. end of file: " + end);
            DebugLog.logError(TAG, e.getMessage(), e);
            ErrorReporter2.getInstance().logException(e);
          }
        }

        String imagePath = document.getEditedImagePath();
        String imageBackupPath = getBackupPath(imagePath);
        if (FileUtils.exists(imageBackupPath)) {
          try {
            FileUtils.copyFileByPath(imageBackupPath, imagePath);
          } catch (Exception e) {
            DebugLog.logError(TAG, e.getMessage(), e);
            ErrorReporter2.getInstance().logException(e);
          }
        }
      } else {
        ErrorReporter2.getInstance().logException(new IllegalStateException("Couldn't load document even from backup file"));
      }
    }

    return document;
  }
}
