/*
 * Runs PackManager.install on the AsyncTask's background thread and turns its percent callbacks
 * into progress-bar updates on the UI thread. Once install returns, it closes the dialog and
 * reports success. The AtomicBoolean shared with CancelButtonListener is read at three points:
 * before starting, on each progress report, and after finishing.
 */
package app.content;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.ixneren.common.Callback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Installs a pack for the install dialog and moves its progress bar. A cancel from the dialog's
 * button stops the download (the task interrupts its own thread) and nothing is reported.
 */
class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
    private final PackManager packManager;
    private final Activity activity;
    private final String packId;
    private final AtomicBoolean userCancelled;
    private final Dialog dialog;
    private final Callback<Boolean> completionTask;
    private final ProgressBar progressBar;

    DownloadTask(PackManager packManager, Activity activity, String packId, AtomicBoolean userCancelled,
                 Dialog dialog, Callback<Boolean> completionTask, ProgressBar progressBar) {
        this.packManager = packManager;
        this.activity = activity;
        this.packId = packId;
        this.userCancelled = userCancelled;
        this.dialog = dialog;
        this.completionTask = completionTask;
        this.progressBar = progressBar;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The user may have cancelled while the task waited for the download thread.
        if (userCancelled.get()) {
            return false;
        }
        return packManager.install(activity, packId, new Callback<Integer>() {
            @Override
            public void onResult(Integer percent) {
                if (userCancelled.get()) {
                    // cancel(true) interrupts the thread running doInBackground; AsyncTask then
                    // calls onCancelled instead of onPostExecute, so no result reaches
                    // completionTask.
                    cancel(true);
                } else {
                    publishProgress(percent);
                }
            }
        });
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used, because each publishProgress call carries a single
        // percent.
        progressBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Covers a cancel that came before the task started, or after the last progress report:
        // the button has already dismissed the dialog, so nothing more is done.
        if (userCancelled.get()) {
            return;
        }
        dialog.dismiss();
        if (completionTask != null) {
            completionTask.onResult(success);
        }
    }
}
