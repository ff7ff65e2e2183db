/*
 * Checks the cleanup path end to end under Robolectric: it saves one readable edit (image plus
 * serialized Document) and one edit whose document text is unparseable, then sends the alarm's
 * broadcast. It confirms that a pending JobScheduler job names CleanUpIntentService, and then runs
 * the service's work by hand. Afterwards the unparseable edit must be gone, while the readable one
 * must have a thumbnail and still have its image file.
 */
package com.ixneren.photosuite.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import com.ixneren.common.FileUtils;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.model.DocumentParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The cleanup alarm's broadcast queues the service, which mends the saved edits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanUpServiceTest {
  @Test
  public void alarmRemovesBrokenEditAndRegeneratesMissingThumbnail() throws Exception {
    // The storage state is set before anything is saved, so every DocumentStorage call in the test
    // sees external storage as mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Context context = RuntimeEnvironment.getApplication();
    // A small solid-colour bitmap is enough to give the readable edit a real image file, and
    // NATIVE graphics mode backs it with real pixels.
    Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.GREEN);
    String good = DocumentStorage.generateDocumentId(context);
    String imagePath = DocumentStorage.saveImage(context, good, image);
    // The image is saved first because the Document must carry the path that saveImage returns.
    DocumentStorage.saveDocument(context, good, DocumentParser.serialize(new Document("/in.jpg", imagePath, null)));
    String broken = DocumentStorage.generateDocumentId(context);
    // The broken edit gets only a document that cannot be parsed and no image file.
    DocumentStorage.saveDocument(context, broken, "{broken");

    // setPackage makes the broadcast explicit to this app, so only its own receiver for the
    // cleanup alarm action gets it.
    context.sendBroadcast(new Intent(CleanUpIntentService.getCleanupAlarmAction(context)).setPackage(context.getPackageName()));
    // Idling the main looper delivers the broadcast, and its receiver schedules the job during
    // this call.
    shadowOf(Looper.getMainLooper()).idle();
    boolean queued = false;
    for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
      // The |= keeps the flag true once any pending job targets the service, whatever the job's
      // id.
      queued |= job.getService().getClassName().equals(CleanUpIntentService.class.getName());
    }
    assertTrue("cleanup queued by the alarm", queued);
    // Robolectric runs no jobs: the queued work is handed to the service as JobScheduler would.
    Robolectric.buildService(CleanUpIntentService.class).create().get().onHandleWork(new Intent(context, CleanUpIntentService.class));

    assertFalse(DocumentStorage.documentExists(context, broken));
    assertTrue(DocumentStorage.hasThumbnail(context, good));
    assertTrue(FileUtils.exists(imagePath));
  }
}
