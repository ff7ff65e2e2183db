/*
 * Dialog fragment asking the user to rate the app. It inflates a layout into an AlertDialog whose
 * positive and negative buttons are handled by helper listeners that receive this fragment.
 */
package com.ixneren.common.android.gallerygrid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

public class RateAppDialog extends DialogFragment {

	/**
	 * Package-private, so classes in this package can read it directly.
	 */
	Runnable dismissListener;
	public void setDismissListener(Runnable dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent because setView places it in the dialog.
		View layout = inflater.inflate(R.layout.gallery_dialog_rate_app, null);		
        builder.setView(layout);
		builder.setPositiveButton(R.string.sure, new RateSureClickListener(this));		
		builder.setNegativeButton(R.string.later, new RateLaterClickListener(this));

		return builder.create();
	}
}
