/*
 * Inflates the same frame layout as ClickHolderFactory but wraps it in a LayoutViewHolder, keeping
 * the two row types apart.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Type 4: an empty frame for LayoutItem's content.
 */
public class LayoutHolderFactory extends ViewHolderFactory {
	@Override
	public ItemViewHolder newHolder(ViewGroup parent) {
		return new LayoutViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_row_frame, parent, false));
	}
}
