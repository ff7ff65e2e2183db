/*
 * Runs the caller's callback when the dialog is cancelled without a button press. The shared
 * cancelled flag is left untouched, so DownloadTask still finishes, dismisses the dialog and
 * reports its result.
 */
package app.content;

import android.content.DialogInterface;

/**
 * The install dialog was cancelled (e.g. with back): the caller is told. The install goes on.
 */
class CancelListener implements DialogInterface.OnCancelListener {
    private final PackManager packManager;
    private final Runnable canceledCallback;

    CancelListener(PackManager packManager, Runnable canceledCallback) {
        this.packManager = packManager;
        this.canceledCallback = canceledCallback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (canceledCallback != null) {
            canceledCallback.run();
        }
    }
}
