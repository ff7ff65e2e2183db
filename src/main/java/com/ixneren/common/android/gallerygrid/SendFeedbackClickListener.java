/*
 * Handles the feedback dialog's send button. It builds a SENDTO intent whose mailto address comes
 * from the gallery_feedback_email string, puts the EditText's text in as the body, starts a mail
 * app, then runs the dialog's dismissListener if one is set.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

/**
 * "Send feedback": hands the typed text to a mail app, addressed to the gallery_feedback_email
 * setting.
 */
class SendFeedbackClickListener implements DialogInterface.OnClickListener {
	private FeedbackDialog dialog;
	private EditText input;

	SendFeedbackClickListener(FeedbackDialog dialog, EditText input) {
		this.dialog = dialog;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		Context context = dialog.getActivity();
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.gallery_feedback_email)));
		// The field is read when the button is pressed, so it holds whatever was typed last; an
		// empty field sends an empty body.
		intent.putExtra(Intent.EXTRA_TEXT, input.getText().toString());
		context.startActivity(intent);
		if (dialog.dismissListener != null) {
			dialog.dismissListener.run();
		}
	}
}
