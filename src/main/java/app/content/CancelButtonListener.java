/*
 * Wires the install dialog's cancel button to the AtomicBoolean that DownloadTask reads. The same
 * flag object is handed to both classes, and setting it is what stops the task. The dialog is
 * closed here, not by the task.
 */
package app.content;

import android.app.Dialog;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The install dialog's cancel button: marks the install cancelled, so the download task stops,
 * closes the dialog and tells the caller.
 */
class CancelButtonListener implements View.OnClickListener {
    private final PackManager packManager;
    private final Dialog dialog;
    private final AtomicBoolean userCancelled;
    private final Runnable canceledCallback;

    CancelButtonListener(PackManager packManager, Dialog dialog, AtomicBoolean userCancelled, Runnable canceledCallback) {
        this.packManager = packManager;
        this.dialog = dialog;
        this.userCancelled = userCancelled;
        this.canceledCallback = canceledCallback;
    }

    @Override
    public void onClick(View v) {
        // Set before dismissing so that DownloadTask.onPostExecute, which checks the same flag,
        // returns early instead of dismissing again or reporting a result.
        userCancelled.set(true);
        dialog.dismiss();
        // A null callback is allowed; the click then only sets the flag and closes the dialog.
        if (canceledCallback != null) {
            canceledCallback.run();
        }
    }
}
