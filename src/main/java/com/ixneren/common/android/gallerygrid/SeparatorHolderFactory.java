/*
 * Creates the holder for a separator row: gallery_row_separator is inflated with the parent's
 * layout params but not attached to it, then wrapped in a plain ItemViewHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Type 2: a thin line between rows.
 */
public class SeparatorHolderFactory extends ViewHolderFactory {
	@Override
	public ItemViewHolder newHolder(ViewGroup parent) {
		return new ItemViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_row_separator, parent, false));
	}
}
