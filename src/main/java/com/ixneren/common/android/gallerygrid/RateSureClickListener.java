/*
 * Handles the rate dialog's "Sure" button. It builds a market details link from the hosting
 * activity's own package name, starts a view intent for it, and then runs the dialog's
 * dismissListener when one is set.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Sure": opens the app's page in the store.
 */
class RateSureClickListener implements DialogInterface.OnClickListener {
	private RateAppDialog dialog;

	RateSureClickListener(RateAppDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		Context context = dialog.getActivity();
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		if (dialog.dismissListener != null) {
			dialog.dismissListener.run();
		}
	}
}
