/*
 * Shows the rate-app and feedback dialog fragments on a launched MainActivity and clicks their
 * buttons. Started activities are read back through Robolectric's shadow, and a shared counter
 * counts dismiss-listener calls. Each test covers both the accepting button and the declining one.
 */
package com.ixneren.common.android.gallerygrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import com.ixneren.photosuite.MainActivity;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The rate-app and feedback dialogs, shown the way the README says, do their buttons' work. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
  /**
   * JUnit makes a new test instance per test, so each test gets its own activity and counter.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final AtomicInteger dismissed = new AtomicInteger();

  /**
   * Idling the main looper runs the pending fragment transaction, so the dialog exists when
   * getDialog is called.
   */
  private AlertDialog show(DialogFragment fragment) {
    fragment.show(activity.getSupportFragmentManager(), "dialog");
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) fragment.getDialog();
  }

  /** The dialog handles a button click in a message it posts. */
  private static void click(Button button) {
    button.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void rateAppOpensTheStorePageOrLater() {
    RateAppDialog rate = new RateAppDialog();
    rate.setDismissListener(dismissed::incrementAndGet);
    // The positive button opens the app's own store page with a view intent.
    click(show(rate).getButton(AlertDialog.BUTTON_POSITIVE));
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.ixneren.photosuite", store.getDataString());

    RateAppDialog later = new RateAppDialog();
    later.setDismissListener(dismissed::incrementAndGet);
    click(show(later).getButton(AlertDialog.BUTTON_NEGATIVE));
    // The negative button starts nothing.
    assertNull(shadowOf(activity).getNextStartedActivity());
    // Each of the two dialogs called its dismiss listener once.
    assertEquals(2, dismissed.get());
  }

  @Test
  public void feedbackSendsTheTypedTextByMailOnlyWhenThereIsText() {
    FeedbackDialog feedback = new FeedbackDialog();
    feedback.setDismissListener(dismissed::incrementAndGet);
    AlertDialog dialog = show(feedback);
    Button send = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    EditText input = dialog.findViewById(R.id.input);
    // Send starts disabled and stays disabled for whitespace-only text; any visible character
    // enables it.
    assertFalse(send.isEnabled());
    input.setText("  ");
    assertFalse(send.isEnabled());
    input.setText("Love the frames");
    assertTrue(send.isEnabled());

    click(send);
    ShadowActivity shadow = shadowOf(activity);
    // The typed text travels as EXTRA_TEXT of a SENDTO intent with a mailto URI.
    Intent mail = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto", mail.getData().getScheme());
    assertEquals("Love the frames", mail.getStringExtra(Intent.EXTRA_TEXT));

    FeedbackDialog noThanks = new FeedbackDialog();
    noThanks.setDismissListener(dismissed::incrementAndGet);
    click(show(noThanks).getButton(AlertDialog.BUTTON_NEGATIVE));
    assertNull(shadow.getNextStartedActivity());
    // Two dismissals: the sent dialog and the declined one.
    assertEquals(2, dismissed.get());
  }
}
