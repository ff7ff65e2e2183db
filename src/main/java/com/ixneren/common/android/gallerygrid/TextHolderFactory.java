/*
 * Creates the holder for a text row: gallery_row_text is inflated without attaching to the parent
 * and wrapped in a TextViewHolder, which finds its views.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Type 0: a text row with a divider.
 */
public class TextHolderFactory extends ViewHolderFactory {
	@Override
	public ItemViewHolder newHolder(ViewGroup parent) {
		return new TextViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_row_text, parent, false));
	}
}
