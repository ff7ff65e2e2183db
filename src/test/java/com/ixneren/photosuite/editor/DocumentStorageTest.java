/*
 * Exercises DocumentStorage against real files under Robolectric. Every edit is written through
 * save, which stores an image and then a Document that points at it. The tests then read the edit
 * back, corrupt the current "def2" to force recovery from the single backup pair, and check the
 * exact file names left in an edit's folder. They also check the order of listed ids, deletion,
 * and where temporary folders are created.
 */
package com.ixneren.photosuite.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.cache.BitmapFileIo;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.model.DocumentParser;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Saved edits: written, listed and read back, from the backup when "def2" is broken. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentStorageTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Writes an 8×8 image of one colour and then a Document naming the returned path, in that order
   * so the document can refer to the image. It returns the image path. Saving again under the same
   * id moves the previous def2 and image.rbf to their ".1" backups, as the second test shows.
   */
  private String save(String id, int color, String frameId) {
    Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    image.eraseColor(color);
    String imagePath = DocumentStorage.saveImage(context, id, image);
    DocumentStorage.saveDocument(context, id, DocumentParser.serialize(new Document("/in.jpg", imagePath, frameId)));
    return imagePath;
  }

  @Test
  public void savedEditLoadsBackAndFromBackupWhenDefIsBroken() throws Exception {
    String id = DocumentStorage.generateDocumentId(context);
    String imagePath = save(id, Color.RED, "frame1");
    Document doc = DocumentStorage.loadDocumentWithBackup(context, id);
    assertEquals("/in.jpg", doc.getOriginalImagePath());
    assertEquals(imagePath, doc.getEditedImagePath());
    assertEquals("frame1", doc.getFrameId());

    // The second save (blue, "frame2") turns the red "frame1" pair into the backup.
    save(id, Color.BLUE, "frame2");
    String def = DocumentStorage.getDocumentDefFile(context, id);
    // The JSON is cut off inside a string, so parsing the current def2 fails and the load has to
    // fall back.
    FileUtils.writeUtf8File(def, "{\"editedImagePath\":\"/tr");
    doc = DocumentStorage.loadDocumentWithBackup(context, id);
    assertEquals("frame1", doc.getFrameId());
    // The backup pair is restored: "def2" parses again and the image is the earlier one.
    assertEquals("frame1", DocumentParser.parse(FileUtils.readFileAsString(def)).getFrameId());
    assertEquals(Color.RED, BitmapFileIo.readBitmap(imagePath).getPixel(0, 0));
    // The image path stays the same through both saves and the restore, because the backup is
    // copied back under the original name.
    assertEquals(imagePath, DocumentStorage.getEditedImagePath(context, id));
  }

  @Test
  public void saveKeepsOneBackupAndListingSkipsFoldersWithoutDef() throws Exception {
    // Three saves with frames "1", "2" and "3" leave def2 holding "3" and def2.1 holding "2"; the
    // first save keeps no file, so only one backup generation survives.
    save("aaaaaa", Color.RED, "1");
    save("aaaaaa", Color.RED, "2");
    save("aaaaaa", Color.RED, "3");
    File dir = new File(DocumentStorage.getDocumentDirPath(context, "aaaaaa"));
    assertEquals(Arrays.asList(".nomedia", "def2", "def2.1", "image.rbf", "image.rbf.1"), sorted(dir.list()));
    assertEquals("2", DocumentParser.parse(FileUtils.readFileAsString(dir + "/def2.1")).getFrameId());

    // "nodef0" gets a folder but no def2, so the listing must leave it out.
    DocumentStorage.ensureDocumentDir(context, "nodef0");
    save("bbbbbb", Color.RED, null);
    // Moving aaaaaa's folder time back to 1,000,000 ms after the epoch makes it older than bbbbbb,
    // so the expected order is newest folder first.
    dir.setLastModified(1_000_000L);
    assertEquals(Arrays.asList("bbbbbb", "aaaaaa"), DocumentStorage.listDocumentIds(context));

    DocumentStorage.deleteDocument(context, "bbbbbb");
    assertFalse(DocumentStorage.documentExists(context, "bbbbbb"));
    // Temporary folders go under the app's external files directory in "tmp/", not inside any
    // edit's folder.
    assertTrue(DocumentStorage.createTempDir(context).startsWith(context.getExternalFilesDir(null) + "/tmp/"));
  }

  /**
   * File.list gives no fixed order, so the names are sorted in place before they are compared with
   * an ordered list.
   */
  private static java.util.List<String> sorted(String[] names) {
    Arrays.sort(names);
    return Arrays.asList(names);
  }
}
