/*
 * Enables or disables the dialog's send button from the input's text at the moment the dialog
 * appears.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * When the feedback dialog shows, "Send feedback" is enabled only if text is already typed (as
 * after a rotation); FeedbackTextWatcher keeps it so.
 */
class FeedbackShowListener implements DialogInterface.OnShowListener {
	private FeedbackDialog dialog;

	FeedbackShowListener(FeedbackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface d) {
		// Done on show because the AlertDialog's buttons exist only once it is shown; the dialog's
		// layout must hold a view with the id input.
		AlertDialog alertDialog = (AlertDialog) dialog.getDialog();
		EditText input = alertDialog.findViewById(R.id.input);
		FeedbackTextWatcher.updateSendButton(alertDialog, input.getText());
	}
}
