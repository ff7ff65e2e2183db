/*
 * Updates the send button after each edit and shares updateSendButton with FeedbackShowListener,
 * so both apply one rule.
 */
package com.ixneren.common.android.gallerygrid;

import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * "Send feedback" is enabled while the input holds text other than blanks. The feedback dialog
 * is not needed: the watcher works on the AlertDialog it built.
 */
class FeedbackTextWatcher implements TextWatcher {
	private AlertDialog dialog;

	FeedbackTextWatcher(FeedbackDialog feedbackDialog, AlertDialog dialog) {
		this.dialog = dialog;
	}

	static void updateSendButton(AlertDialog dialog, CharSequence text) {
		// Blanks are trimmed first: "   " leaves the button disabled and " hi " enables it; the
		// dialog must already be shown so the positive button exists.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(text.toString().trim()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateSendButton(dialog, s);
	}
}
