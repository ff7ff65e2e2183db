/*
 * Runs the feedback dialog's dismiss listener, if one is set, when its button is tapped.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.DialogInterface;

/**
 * "No thanks": the feedback dialog closes without sending.
 */
class NoThanksClickListener implements DialogInterface.OnClickListener {
	private FeedbackDialog dialog;

	NoThanksClickListener(FeedbackDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// dismissListener is optional; with none set, the tap only closes the dialog.
		if (dialog.dismissListener != null) {
			dialog.dismissListener.run();
		}
	}
}
