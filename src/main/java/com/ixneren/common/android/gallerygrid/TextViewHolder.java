/*
 * Wraps an inflated text row and looks up its text and divider views once, in the constructor, so
 * binding code reaches them through the getters; a missing id leaves that getter returning null.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holder of a text row (type 0): the text and the divider under it.
 */
public class TextViewHolder extends ItemViewHolder {
	private TextView textView;
	private View dividerView;

	public TextViewHolder(ViewGroup container) {
		super(container);
		textView = container.findViewById(R.id.text);
		dividerView = container.findViewById(R.id.divider);
	}

	public TextView getTextView() {
		return textView;
	}

	public View getDividerView() {
		return dividerView;
	}
}
