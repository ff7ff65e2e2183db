/*
 * Handles the rate dialog's "Later" button by running the dialog's dismissListener, read at click
 * time, when one is set; nothing else happens.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.DialogInterface;

/**
 * "Later": the dialog closes and nothing else happens.
 */
class RateLaterClickListener implements DialogInterface.OnClickListener {
	private RateAppDialog dialog;

	RateLaterClickListener(RateAppDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		if (dialog.dismissListener != null) {
			dialog.dismissListener.run();
		}
	}
}
