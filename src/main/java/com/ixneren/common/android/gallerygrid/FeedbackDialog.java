/*
 * Dialog fragment asking the user for feedback. It inflates a layout with a text input into an
 * AlertDialog. It then wires a send button, a decline button, a show listener and a text watcher,
 * each built from a helper class that receives this fragment.
 */
package com.ixneren.common.android.gallerygrid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class FeedbackDialog extends DialogFragment {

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
		View layout = inflater.inflate(R.layout.gallery_dialog_feedback, null);
		final EditText input = layout.findViewById(R.id.input);

		builder.setView(layout);
		builder.setPositiveButton(R.string.send_feedback, new SendFeedbackClickListener(this, input));		
		builder.setNegativeButton(R.string.no_thanks, new NoThanksClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new FeedbackShowListener(this));

		// Added after create() because the watcher is given the built dialog.
		input.addTextChangedListener(new FeedbackTextWatcher(this, dialog));

		return dialog;
	}
}
